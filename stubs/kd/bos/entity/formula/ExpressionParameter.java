/*
 * Stand-in for the host platform's formula over a row model.
 */
package kd.bos.entity.formula;

public class ExpressionParameter {

    private final BOSExpression expression;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.expression = new BOSExpression(expression);
    }

    public BOSExpression getBOSExpression() {
        return expression;
    }
}
