/*
 * Stand-in for the host platform's options of serialising data objects.
 */
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {

    private boolean includeComplexProperty;

    public boolean isIncludeComplexProperty() {
        return includeComplexProperty;
    }

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }
}
