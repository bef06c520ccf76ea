/*
 * Stand-in for the host platform's join of two data sets: an inner join on the column pairs given
 * to on(), giving, for each left row in order, one row per matching right row with the selected
 * columns (a name is looked up in the left set first, then in the right).
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.stub.Expr;

public class JoinDataSet {

    private final Algo environment;
    private final List<Row> left;
    private final List<Row> right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] fields = new String[0];

    public JoinDataSet(Algo environment, List<Row> left, List<Row> right) {
        this.environment = environment;
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < fields.length; i++) {
            types[i] = DataType.AnyType;
            for (List<Row> side : List.of(left, right)) {
                RowMeta meta = side.isEmpty() ? null : side.get(0).getRowMeta();
                if (meta != null && meta.hasField(fields[i])) {
                    types[i] = meta.getDataTypes()[meta.getFieldIndex(fields[i])];
                    break;
                }
            }
        }
        RowMeta meta = new RowMeta(fields, types);
        DataSetBuilder builder = environment.createDataSetBuilder(meta);
        for (Row l : left) {
            for (Row r : right) {
                if (keys.stream().allMatch(k -> Expr.compare(l.get(k[0]), "=", r.get(k[1])))) {
                    Object[] values = new Object[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = l.getRowMeta().hasField(fields[i]) ? l.get(fields[i]) : r.get(fields[i]);
                    }
                    builder.append(new Row(meta, values));
                }
            }
        }
        return builder.build();
    }
}
