/*
 * Stand-in for the host platform's row of a stored filter condition: a field, an operator (one of
 * the QFilter operators), a value (comma-separated for in / not in), the logic joining it to the
 * row before ("and" or "or") and optional brackets.
 */
package kd.bos.entity.filter;

public class SimpleFilterRow {

    private String fieldName;
    private String compareType;
    private String value;
    private String logic;
    private String leftBracket;
    private String rightBracket;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
