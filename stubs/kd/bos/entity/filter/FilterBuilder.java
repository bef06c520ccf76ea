/*
 * Stand-in for the host platform's filter builder: turns a stored filter condition into a formula
 * script and a QFilter over the entity's fields.
 */
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Joins the condition's rows into one script, each row after the first prefixed by its own and/or,
 * and parses it into a QFilter, null when empty; the type argument is ignored.
 */
public class FilterBuilder {

    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.condition = condition;
    }

    public FilterBuilder(MainEntityType type, FilterCondition condition, boolean buildWithLogicEntity) {
        this(type, condition);
    }

    public void buildFilter(boolean ignoreEmpty) {
        String script = buildFilterScript()[0];
        qFilter = script.isEmpty() ? null : QFilter.of(script);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public String[] buildFilterScript() {
        StringBuilder script = new StringBuilder();
        if (condition != null) {
            for (SimpleFilterRow row : condition.getFilterRow()) {
                if (script.length() > 0) {
                    script.append("or".equalsIgnoreCase(row.getLogic()) ? " or " : " and ");
                }
                script.append(row.getLeftBracket() == null ? "" : row.getLeftBracket());
                String op = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
                script.append(row.getFieldName()).append(' ').append(op);
                if (op.endsWith("in")) {
                    script.append(" (");
                    String[] values = row.getValue() == null ? new String[0] : row.getValue().split(",");
                    for (int i = 0; i < values.length; i++) {
                        script.append(i > 0 ? ", " : "").append(literal(values[i].trim()));
                    }
                    script.append(')');
                } else if (!op.endsWith("null")) {
                    script.append(' ').append(literal(row.getValue()));
                }
                script.append(row.getRightBracket() == null ? "" : row.getRightBracket());
            }
        }
        return new String[]{script.toString()};
    }

    private static String literal(String value) {
        return value == null ? "null" : "'" + value.replace("'", "") + "'";
    }
}
