/*
 * A composite map key whose equality and hash code are those of its parts in order.
 */
package kd.fi.cas.util;

import java.util.Arrays;

public class ComboKey {

    private final Object[] keys;

    public ComboKey(Object... keys) {
        this.keys = keys;
    }

    public Object getKey(int index) {
        return keys[index];
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComboKey && Arrays.equals(keys, ((ComboKey) other).keys);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys);
    }
}
