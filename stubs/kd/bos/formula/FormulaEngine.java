/*
 * Stand-in for the host platform's formula engine, over the stand-in's one expression evaluator:
 * field names are read from the given parameters.
 */
package kd.bos.formula;

import java.util.Map;

import kd.bos.stub.Expr;

public class FormulaEngine {

    private FormulaEngine() {
    }

    public static Object execExcelFormula(String expression, Map<String, Object> params) {
        return Expr.eval(expression, params::get, null, null);
    }

    public static String[] extractVariables(String expression) {
        return Expr.fields(expression).toArray(new String[0]);
    }
}
