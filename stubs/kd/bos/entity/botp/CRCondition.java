/*
 * Stand-in for the host platform's stored condition: a filter condition and an optional formula
 * expression; the full formula is both, joined by "and".
 */
package kd.bos.entity.botp;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;

public class CRCondition {

    private FilterCondition filterCondition = new FilterCondition();
    private String expression;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String buildFullFormula(MainEntityType type) {
        String filter = new FilterBuilder(type, filterCondition).buildFilterScript()[0];
        boolean hasExpression = expression != null && !expression.trim().isEmpty();
        if (filter.isEmpty()) {
            return hasExpression ? expression : "";
        }
        return hasExpression ? "(" + filter + ") and (" + expression + ")" : filter;
    }
}
