/*
 * Stand-in for the host platform's data-set row: the values of one row by column name (ignoring
 * case) or index, converted by the typed getters; a null value stays null.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.stub.Expr;

public class Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /** The values in column order (the row's own array). */
    Object[] values() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = get(field);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : Expr.truth(value);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }
}
