/*
 * One property column of one side of a comparison: the property name and every record's value
 * for it.
 */
package kd.fi.cas.compare.data;

import java.util.Collection;

public class CompareData {

    private final String propName;
    private final Collection<ComparePropValue> propValues;

    public CompareData(String propName, Collection<ComparePropValue> propValues) {
        this.propName = propName;
        this.propValues = propValues;
    }

    public String getPropName() {
        return propName;
    }

    public Collection<ComparePropValue> getPropValues() {
        return propValues;
    }
}
