/*
 * Stand-in for the host platform's data-set expression parser: takes an expression over the
 * columns of a row meta, with named parameters (written "@name" or by bare name).
 */
package kd.bos.algo.dataset;

import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algo.sql.tree.Expr;

public class ExprParser {

    private final Map<String, Object> params;

    public ExprParser(RowMeta rowMeta, Map<String, Object> params) {
        this.params = params;
    }

    public Expr parse(String text) {
        return new Expr(text, params);
    }
}
