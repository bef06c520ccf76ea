/*
 * One record's value for one property: the record id and the value. Equal when both id and value
 * are equal, since the engine keeps these in hash sets and removes them by element.
 */
package kd.fi.cas.compare.data;

import java.util.Objects;

public class ComparePropValue {

    private final Object id;
    private final Object data;

    public ComparePropValue(Object id, Object data) {
        this.id = id;
        this.data = data;
    }

    public Object getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComparePropValue)) {
            return false;
        }
        ComparePropValue other = (ComparePropValue) o;
        return Objects.equals(id, other.id) && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
