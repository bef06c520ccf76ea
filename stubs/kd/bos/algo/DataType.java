/*
 * Stand-in for the host platform's data-set column type: a named kind of value.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public final class DataType {

    public static final DataType StringType = new DataType("String");
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType DateType = new DataType("Date");
    public static final DataType AnyType = new DataType("Any");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    /** The type of a value read from the store or the database. */
    public static DataType of(Object value) {
        if (value instanceof String) {
            return StringType;
        }
        if (value instanceof Long) {
            return LongType;
        }
        if (value instanceof Integer) {
            return IntegerType;
        }
        if (value instanceof BigDecimal) {
            return BigDecimalType;
        }
        if (value instanceof Boolean) {
            return BooleanType;
        }
        return value instanceof Date ? DateType : AnyType;
    }

    @Override
    public String toString() {
        return name;
    }
}
