/*
 * Stand-in for the host platform's base data set: rows held in memory and read once through a
 * cursor; copy, groupBy, join, splitByFilter and cache work on the rows not yet read and leave
 * this set as it is. Every use of a closed set fails.
 */
package kd.bos.algo.dataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.sql.tree.calc.Calc;
import kd.bos.algo.sql.tree.calc.CalcCompiler;
import kd.bos.stub.Expr;

public abstract class AbstractDataSet implements DataSet {

    private final Algo environment;
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;
    private boolean closed;

    protected AbstractDataSet(Algo environment, RowMeta rowMeta, List<Object[]> rows) {
        this.environment = environment;
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public Algo getEnvironment() {
        return environment;
    }

    public void checkClosed() {
        if (closed) {
            throw new AlgoException("DataSet is closed");
        }
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        checkClosed();
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return AbstractDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return AbstractDataSet.this.next();
            }
        };
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The rows not yet read. */
    private List<Row> rest() {
        checkClosed();
        List<Row> rest = new ArrayList<>();
        for (int i = cursor; i < rows.size(); i++) {
            rest.add(new Row(rowMeta, rows.get(i)));
        }
        return rest;
    }

    private DataSet build(RowMeta meta, List<Row> content) {
        DataSetBuilder builder = environment.createDataSetBuilder(meta);
        content.forEach(builder::append);
        return builder.build();
    }

    @Override
    public DataSet copy() {
        return build(rowMeta, rest());
    }

    @Override
    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(environment, rest(), groupFields);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        List<Row> right = new ArrayList<>();
        other.forEach(right::add);
        return new JoinDataSet(environment, rest(), right);
    }

    @Override
    public DataSet[] splitByFilter(String[] filters, boolean includeOthers) {
        Calc[] calcs = new Calc[filters.length];
        for (int i = 0; i < filters.length; i++) {
            calcs[i] = CalcCompiler.compile(rowMeta, new ExprParser(rowMeta, null).parse(filters[i]));
        }
        List<List<Row>> parts = new ArrayList<>();
        for (int i = 0; i <= filters.length; i++) {
            parts.add(new ArrayList<>());
        }
        for (Row row : rest()) {
            boolean taken = false;
            for (int i = 0; i < calcs.length; i++) {
                if (Expr.truth(calcs[i].execute(row, null))) {
                    parts.get(i).add(row);
                    taken = true;
                }
            }
            if (!taken) {
                parts.get(filters.length).add(row);
            }
        }
        DataSet[] result = new DataSet[includeOthers ? filters.length + 1 : filters.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = build(rowMeta, parts.get(i));
        }
        return result;
    }

    @Override
    public CachedDataSet cache(CacheHint cacheHint) {
        checkClosed();
        return new CachedDataSet(rowMeta, new ArrayList<>(rows.subList(cursor, rows.size())));
    }
}
