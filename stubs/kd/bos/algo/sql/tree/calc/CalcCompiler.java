/*
 * Stand-in for the host platform's expression compiler: makes a Calc of a parsed expression.
 */
package kd.bos.algo.sql.tree.calc;

import kd.bos.algo.RowMeta;
import kd.bos.algo.sql.tree.Expr;

public class CalcCompiler {

    private CalcCompiler() {
    }

    public static Calc compile(RowMeta rowMeta, Expr expr) {
        return new Calc(expr);
    }
}
