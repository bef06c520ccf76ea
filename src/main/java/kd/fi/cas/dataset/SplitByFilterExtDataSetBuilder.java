/*
 * Splits one DataSet into several using filter expressions. Each expression is compiled once
 * against the source row meta. Every source row is then tested against all of them in a single
 * pass, and a matching row is appended to that expression's builder. With includeOthers, an extra
 * last output collects rows that matched no filter. The source is read to its end and closed, so
 * it cannot be used again after split.
 */
package kd.fi.cas.dataset;

import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.ExprParser;
import kd.bos.algo.sql.tree.Expr;
import kd.bos.algo.sql.tree.calc.Calc;
import kd.bos.algo.sql.tree.calc.CalcCompiler;

public class SplitByFilterExtDataSetBuilder {
	private String[] filterExprs;
	private Map<String, Object> params;
	private boolean includeOthers;
	
	private RowMeta rowMeta;
	private DataSet dataSet;

	private static final int DEFAULT_SPLIT_BYFILTER_MAXSIZE = 100;

	public SplitByFilterExtDataSetBuilder(DataSet dataSet, String[] filterExprs, Map<String, Object> params, boolean includeOthers) {
		this.filterExprs = filterExprs;
		this.params = params;
		this.includeOthers = includeOthers;
		rowMeta = dataSet.getRowMeta();
		this.dataSet = dataSet;
	}

	public DataSet[] split() {
		int maxSize = DEFAULT_SPLIT_BYFILTER_MAXSIZE;
		// The others bucket counts toward the limit: 100 filters with includeOthers gives size
		// 101, which throws before any row is read.
		int size = includeOthers ? filterExprs.length + 1 : filterExprs.length;
		if(size > maxSize) throw new AlgoException("splitByFilter exceed max group size:" + maxSize);
		//create dataSetBuilders
		DataSetBuilder[] builders = buildDataSetBuilders(size);
		Calc[] calcs = buildCalcs(filterExprs, params);
		return buildDataSets(size, filterExprs, builders, calcs, includeOthers);
	}

	private DataSetBuilder[] buildDataSetBuilders(int size){
		DataSetBuilder[] builders = new DataSetBuilder[size];
		Algo environment;
		// The builders share the source's Algo environment when the source is an AbstractDataSet;
		// otherwise a new environment named after this class is created.
		if(dataSet instanceof AbstractDataSet){
			environment = ((AbstractDataSet)dataSet).getEnvironment();
		}else{
			environment = Algo.create(this.getClass().getName());
		}
		for(int i = 0; i < size; ++i){
			builders[i] = environment.createDataSetBuilder(rowMeta);
		}
		return builders;
	}

	private Calc[] buildCalcs(String[] filterExprs, Map<String, Object> params){
		Calc[] calcs = new Calc[filterExprs.length];
		for(int i = 0; i < filterExprs.length; ++i){
			ExprParser parser = new ExprParser(rowMeta, params);
			Expr expr = parser.parse(filterExprs[i]);
			calcs[i] = CalcCompiler.compile(rowMeta, expr);
		}
		return calcs;
	}

	private DataSet[] buildDataSets(int size, String[] filterExprs, DataSetBuilder[] builders, Calc[] calcs, boolean includeOthers){
		if(dataSet == null) return new DataSet[size];
		Row next;
		boolean allNotContain;
		while(dataSet.hasNext()){
			next = dataSet.next();
			allNotContain = true;
			// Filters are not exclusive. With filters a>1 and a>5 and includeOthers on, a row with
			// a=7 goes to outputs 0 and 1, and a row with a=0 goes only to output 2. Each filter
			// must evaluate to a Boolean, because the result is cast and unboxed.
			for(int i = 0; i < filterExprs.length; ++i){
				if((Boolean) calcs[i].execute(next, null)){
					builders[i].append(next);
					allNotContain = false;
				}
			}
			if(includeOthers && allNotContain){
				builders[size-1].append(next);
			}
		}
		DataSet[] dataSets = new DataSet[size];
		for(int i = 0; i < builders.length; ++i){
			dataSets[i] = builders[i].build();
		}
		if(dataSet != null) dataSet.close();
		return dataSets;
	}
}
