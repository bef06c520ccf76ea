/*
 * Stand-in for the host platform's grouping of a data set: one row per distinct combination of
 * the group columns (in order of first appearance), followed by the aggregated columns, each
 * keeping its source column's name.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.stub.Expr;

public class GroupbyDataSet {

    private final Algo environment;
    private final List<Row> rows;
    private final String[] groupFields;
    private final List<String> maxFields = new ArrayList<>();

    public GroupbyDataSet(Algo environment, List<Row> rows, String[] groupFields) {
        this.environment = environment;
        this.rows = rows;
        this.groupFields = groupFields;
    }

    /** Adds the largest non-null value of a column in each group. */
    public GroupbyDataSet max(String field) {
        maxFields.add(field);
        return this;
    }

    public DataSet finish() {
        RowMeta source = rows.isEmpty() ? null : rows.get(0).getRowMeta();
        int width = groupFields.length + maxFields.size();
        String[] names = new String[width];
        DataType[] types = new DataType[width];
        for (int i = 0; i < width; i++) {
            names[i] = i < groupFields.length ? groupFields[i] : maxFields.get(i - groupFields.length);
            types[i] = source == null ? DataType.AnyType : source.getDataTypes()[source.getFieldIndex(names[i])];
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Row row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            Object[] group = groups.computeIfAbsent(key, k -> {
                Object[] values = new Object[width];
                k.toArray(values);
                return values;
            });
            for (int i = groupFields.length; i < width; i++) {
                Object value = row.get(names[i]);
                if (value != null && (group[i] == null || Expr.compare(value, ">", group[i]))) {
                    group[i] = value;
                }
            }
        }
        RowMeta meta = new RowMeta(names, types);
        DataSetBuilder builder = environment.createDataSetBuilder(meta);
        for (Object[] values : groups.values()) {
            builder.append(new Row(meta, values));
        }
        return builder.build();
    }
}
