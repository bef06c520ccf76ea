/*
 * Stand-in for the host platform's filterable field of an entity: its name within its entry or
 * header, and its full name from the header ("entry.e_amount").
 */
package kd.bos.entity.filter;

public class FilterField {

    private final String fieldName;
    private final String fullFieldName;

    public FilterField(String fieldName, String fullFieldName) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }
}
