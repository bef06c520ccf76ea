/*
 * Stand-in for the host platform's parsed formula: the field names it reads.
 */
package kd.bos.entity.formula;

import java.util.Set;

import kd.bos.stub.Expr;

public class BOSExpression {

    private final String expression;

    public BOSExpression(String expression) {
        this.expression = expression;
    }

    public Set<String> getVars() {
        return Expr.fields(expression);
    }
}
