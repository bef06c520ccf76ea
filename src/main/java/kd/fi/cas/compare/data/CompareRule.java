/*
 * One comparison rule: the source and target property it compares, the operator, and how blank
 * values match: nullMatch lets a blank value on one side match every non-blank value on the
 * other, and allNullMatch lets the blanks of both sides match each other.
 */
package kd.fi.cas.compare.data;

public class CompareRule {

    public enum Symbol {
        // equal values
        EQUAL,
        // one text contains the other
        STR_MATCH
    }

    private final String propNameSrc;
    private final String propNameTgt;
    private final Symbol symbol;
    private final boolean nullMatch;
    private final boolean allNullMatch;

    public CompareRule(String propNameSrc, String propNameTgt, Symbol symbol, boolean nullMatch,
                       boolean allNullMatch) {
        this.propNameSrc = propNameSrc;
        this.propNameTgt = propNameTgt;
        this.symbol = symbol;
        this.nullMatch = nullMatch;
        this.allNullMatch = allNullMatch;
    }

    public String getPropNameSrc() {
        return propNameSrc;
    }

    public String getPropNameTgt() {
        return propNameTgt;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public boolean isNullMatch() {
        return nullMatch;
    }

    public boolean isAllNullMatch() {
        return allNullMatch;
    }
}
