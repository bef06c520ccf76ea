/*
 * Stand-in for the host platform's query filter: "property operator value", or an expression
 * made by of(); and/or join further filters to the receiver (evaluated left to right) and return
 * it. The stand-in's query engine evaluates it on each row through test().
 * Serialized, a filter is the Base64 text of its Java serialized form.
 */
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.stub.Database;
import kd.bos.stub.Expr;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;
    private String cp;
    private Object value;
    private String expression;
    private Object[] params;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = plain(value);
    }

    private QFilter() {
    }

    public static QFilter of(String expression, Object... params) {
        QFilter filter = new QFilter();
        filter.expression = expression;
        filter.params = params;
        return filter;
    }

    /**
     * "property cp (sql)": the value is the first column of the SQL's rows, read from the
     * stand-in's database each time the filter is tested.
     */
    public static QFilter sqlExpress(String property, String cp, String sql) {
        QFilter filter = new QFilter();
        filter.property = property;
        filter.cp = cp.trim().toLowerCase();
        filter.value = new SubSelect(sql);
        return filter;
    }

    /** The first column of a sub-select's rows, queried when iterated. */
    private static final class SubSelect extends AbstractCollection<Object> implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String sql;

        SubSelect(String sql) {
            this.sql = sql;
        }

        private List<Object> read() {
            return Database.query(sql, null, rs -> {
                List<Object> items = new ArrayList<>();
                while (rs.next()) {
                    items.add(rs.getObject(1));
                }
                return items;
            });
        }

        @Override
        public Iterator<Object> iterator() {
            return read().iterator();
        }

        @Override
        public int size() {
            return read().size();
        }

        @Override
        public String toString() {
            return "(" + sql + ")";
        }
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Whether a row whose field values vars gives meets the filter; a null check ("= null", "is
     * null", ...) reads the field through nullVars, which gives an unset reference as null.
     */
    public boolean test(Function<String, Object> vars, Function<String, Object> nullVars) {
        boolean result = expression != null ? Expr.truth(Expr.eval(expression, vars, params, null))
                : Expr.compare((value == null ? nullVars : vars).apply(property), cp, value);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(vars, nullVars);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** The field names the filter and its nested filters read. */
    public Set<String> fields() {
        Set<String> names = new LinkedHashSet<>();
        if (expression != null) {
            names.addAll(Expr.fields(expression));
        } else {
            names.add(property);
        }
        for (Object[] nest : nests) {
            names.addAll(((QFilter) nest[1]).fields());
        }
        return names;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Collection) {
            List<Object> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(plain(item));
            }
            return items;
        }
        if (value instanceof Object[]) {
            List<Object> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(plain(item));
            }
            return items;
        }
        return value;
    }

    /** The filter as text that fromSerializedString reads back (Base64 of its Java serialized form). */
    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a serialized filter", e);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(expression != null ? expression : property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
