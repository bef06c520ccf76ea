/*
 * Stand-in for the host platform's parsed data-set expression: the expression text with its
 * named parameters, read by the shared evaluator kd.bos.stub.Expr when compiled.
 */
package kd.bos.algo.sql.tree;

import java.util.Map;

public class Expr {

    private final String text;
    private final Map<String, Object> params;

    public Expr(String text, Map<String, Object> params) {
        this.text = text;
        this.params = params;
    }

    public String getText() {
        return text;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
