/*
 * Stand-in for the host platform's data-set row meta: the column names and types; names are
 * looked up ignoring case.
 */
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    public DataType[] getDataTypes() {
        return dataTypes.clone();
    }

    /** The index of a column; an unknown name fails. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        throw new AlgoException("Field " + name + " not found in " + String.join(",", fieldNames));
    }

    public boolean hasField(String name) {
        for (String field : fieldNames) {
            if (field.equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }
}
