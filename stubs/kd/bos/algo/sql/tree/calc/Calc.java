/*
 * Stand-in for the host platform's compiled data-set expression: evaluates it on a row with the
 * shared evaluator kd.bos.stub.Expr; a column name that the row lacks fails.
 */
package kd.bos.algo.sql.tree.calc;

import kd.bos.algo.Row;
import kd.bos.algo.sql.tree.Expr;

public class Calc {

    private final Expr expr;

    Calc(Expr expr) {
        this.expr = expr;
    }

    /** The expression's value on row; the second row is not read. */
    public Object execute(Row row, Row other) {
        return kd.bos.stub.Expr.eval(expr.getText(), row::get, null, expr.getParams());
    }
}
