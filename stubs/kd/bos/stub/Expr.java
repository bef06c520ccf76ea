/*
 * Part of the stand-in for the host platform: the one small expression evaluator that filters,
 * formulas, conditions and data-set expressions share. It reads literals (numbers, 'text',
 * "text", true/false, null), field names (dotted), parameters (? in order, or @name),
 * comparisons (= == != <> > >= < <=, in (...), not in, like, is [not] null), and/or/not (also
 * && || !), + - * / and parentheses, and the functions len, trim, upper, lower, abs, isnull.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class Expr {

    private final String text;
    private final Object[] params;
    private final Map<String, Object> named;
    private final List<String> tokens = new ArrayList<>();
    private int pos;
    private int paramIndex;
    private Function<String, Object> vars;

    private Expr(String text, Object[] params, Map<String, Object> named) {
        this.text = text;
        this.params = params == null ? new Object[0] : params;
        this.named = named;
        tokenize();
    }

    /** Evaluates the expression with field values read through vars. */
    public static Object eval(String text, Function<String, Object> vars, Object[] params, Map<String, Object> named) {
        Expr expr = new Expr(text, params, named);
        expr.vars = vars;
        Object value = expr.or();
        if (expr.pos < expr.tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + expr.tokens.get(expr.pos) + "' in " + text);
        }
        return value;
    }

    /** The field names the expression reads. */
    public static Set<String> fields(String text) {
        Set<String> names = new LinkedHashSet<>();
        Expr expr = new Expr(text, null, null);
        for (int i = 0; i < expr.tokens.size(); i++) {
            String t = expr.tokens.get(i);
            boolean call = i + 1 < expr.tokens.size() && "(".equals(expr.tokens.get(i + 1));
            if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
                if (!call && !isWord(t)) {
                    names.add(t);
                }
            }
        }
        return names;
    }

    private static boolean isWord(String t) {
        switch (t.toLowerCase()) {
            case "and":
            case "or":
            case "not":
            case "in":
            case "like":
            case "is":
            case "null":
            case "true":
            case "false":
                return true;
            default:
                return false;
        }
    }

    private void tokenize() {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                int end = text.indexOf(c, i + 1);
                tokens.add(text.substring(i, end + 1));
                i = end + 1;
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c > 127) {
                int j = i + 1;
                while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
                        || text.charAt(j) == '.' || text.charAt(j) > 127)) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            } else {
                String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
                if (two.equals(">=") || two.equals("<=") || two.equals("!=") || two.equals("<>") || two.equals("==")
                        || two.equals("&&") || two.equals("||")) {
                    tokens.add(two);
                    i += 2;
                } else {
                    tokens.add(String.valueOf(c));
                    i++;
                }
            }
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean accept(String token) {
        if (peek().equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private Object or() {
        Object left = and();
        while (accept("or") || accept("||")) {
            Object right = and();
            left = truth(left) || truth(right);
        }
        return left;
    }

    private Object and() {
        Object left = not();
        while (accept("and") || accept("&&")) {
            Object right = not();
            left = truth(left) && truth(right);
        }
        return left;
    }

    private Object not() {
        if (accept("not") || accept("!")) {
            return !truth(not());
        }
        return comparison();
    }

    private Object comparison() {
        Object left = sum();
        String op = peek().toLowerCase();
        switch (op) {
            case "=":
            case "==":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
                pos++;
                return compare(left, op, sum());
            case "is":
                pos++;
                boolean negate = accept("not");
                accept("null");
                return negate != (left == null);
            case "like":
                pos++;
                return compare(left, "like", sum());
            case "in":
                pos++;
                return compare(left, "in", list());
            case "not":
                pos++;
                if (accept("like")) {
                    return !compare(left, "like", sum());
                }
                accept("in");
                return compare(left, "not in", list());
            default:
                return left;
        }
    }

    private List<Object> list() {
        List<Object> items = new ArrayList<>();
        accept("(");
        while (!accept(")")) {
            Object item = sum();
            if (item instanceof Collection) {
                items.addAll((Collection<?>) item);
            } else {
                items.add(item);
            }
            accept(",");
        }
        return items;
    }

    private Object sum() {
        Object left = product();
        while (peek().equals("+") || peek().equals("-")) {
            String op = tokens.get(pos++);
            Object right = product();
            if ("+".equals(op) && (left instanceof String || right instanceof String)) {
                left = String.valueOf(left) + right;
            } else {
                BigDecimal a = number(left);
                BigDecimal b = number(right);
                left = a == null || b == null ? null : "+".equals(op) ? a.add(b) : a.subtract(b);
            }
        }
        return left;
    }

    private Object product() {
        Object left = unary();
        while (peek().equals("*") || peek().equals("/")) {
            String op = tokens.get(pos++);
            BigDecimal a = number(left);
            BigDecimal b = number(unary());
            left = a == null || b == null ? null : "*".equals(op) ? a.multiply(b) : a.divide(b, 10, RoundingMode.HALF_UP);
        }
        return left;
    }

    private Object unary() {
        if (accept("-")) {
            BigDecimal value = number(unary());
            return value == null ? null : value.negate();
        }
        return primary();
    }

    private Object primary() {
        String t = tokens.get(pos++);
        if ("(".equals(t)) {
            Object value = or();
            accept(")");
            return value;
        }
        char c = t.charAt(0);
        if (c == '\'' || c == '"') {
            return t.substring(1, t.length() - 1);
        }
        if (Character.isDigit(c)) {
            return new BigDecimal(t);
        }
        if ("?".equals(t)) {
            return params[paramIndex++];
        }
        if (c == '@') {
            return named == null ? null : named.get(t.substring(1));
        }
        switch (t.toLowerCase()) {
            case "null":
                return null;
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            default:
                break;
        }
        if (accept("(")) {
            List<Object> args = new ArrayList<>();
            while (!accept(")")) {
                args.add(or());
                accept(",");
            }
            return call(t.toLowerCase(), args);
        }
        if (named != null && named.containsKey(t)) {
            return named.get(t);
        }
        return vars == null ? null : vars.apply(t);
    }

    private static Object call(String name, List<Object> args) {
        Object a = args.isEmpty() ? null : args.get(0);
        switch (name) {
            case "len":
                return a == null ? 0 : a.toString().length();
            case "trim":
                return a == null ? null : a.toString().trim();
            case "upper":
                return a == null ? null : a.toString().toUpperCase();
            case "lower":
                return a == null ? null : a.toString().toLowerCase();
            case "abs":
                return a == null ? null : number(a).abs();
            case "isnull":
                return a == null ? args.get(1) : a;
            default:
                throw new IllegalArgumentException("Unknown function " + name);
        }
    }

    public static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    private static BigDecimal number(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Compares a field value with a filter value by the host's rules for numbers, dates, flags and text. */
    public static boolean compare(Object left, String op, Object right) {
        switch (op) {
            case "in":
            case "not in":
                boolean found = false;
                for (Object item : items(right)) {
                    found |= equal(left, item);
                }
                return found == "in".equals(op);
            case "like":
                if (left == null || right == null) {
                    return false;
                }
                String regex = ("\\Q" + right + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return left.toString().matches("(?s)" + regex);
            case "is null":
                return left == null;
            case "is not null":
                return left != null;
            case "=":
            case "==":
                return equal(left, right);
            case "!=":
            case "<>":
                return !equal(left, right);
            default:
                Integer order = order(left, right);
                if (order == null) {
                    return false;
                }
                switch (op) {
                    case ">":
                        return order > 0;
                    case ">=":
                        return order >= 0;
                    case "<":
                        return order < 0;
                    default:
                        return order <= 0;
                }
        }
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        List<Object> one = new ArrayList<>();
        one.add(value);
        return one;
    }

    private static boolean equal(Object left, Object right) {
        if (left == null || right == null) {
            return left == right;
        }
        Integer order = order(left, right);
        return order != null && order == 0;
    }

    private static Integer order(Object left, Object right) {
        if (left == null || right == null) {
            return null;
        }
        if (left instanceof Character) {
            left = left.toString();
        }
        if (right instanceof Character) {
            right = right.toString();
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(truth(left), truth(right));
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal a = number(left);
            BigDecimal b = number(right);
            if (a != null && b != null) {
                return a.compareTo(b);
            }
        }
        return left.toString().compareTo(right.toString());
    }
}
