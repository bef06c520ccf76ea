/*
 * Stand-in for the host platform's query service: flat rows of an entity from the store, one row
 * per selected entry row or multi-basedata item, columns named by the select text or its alias.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<Query.Column> columns = Query.columns(selectFields);
        return Query.collection(columns, Query.rows(entityName, columns, filters, orderBys, top));
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.records(entityName, filters, null).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }

    /** The same rows as query, as a data set; a column's type is that of its first non-null value. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Query.Column> columns = Query.columns(selectFields);
        List<Object[]> rows = Query.rows(entityName, columns, filters, orderBys, -1);
        String[] names = new String[columns.size()];
        DataType[] types = new DataType[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).name;
            types[i] = DataType.AnyType;
            for (Object[] row : rows) {
                if (row[i + 1] != null) {
                    types[i] = DataType.of(row[i + 1]);
                    break;
                }
            }
        }
        RowMeta meta = new RowMeta(names, types);
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(meta);
        for (Object[] row : rows) {
            builder.append(new Row(meta, Arrays.copyOfRange(row, 1, row.length)));
        }
        return builder.build();
    }
}
