/*
 * Stand-in for the host platform's SQL parameter: a name, a java.sql.Types code and a value;
 * parameters are bound by position.
 */
package kd.bos.db;

public class SqlParameter {

    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
