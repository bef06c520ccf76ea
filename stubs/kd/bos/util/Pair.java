/*
 * Stand-in for the host platform's pair: two values, read back by getKey and getValue.
 */
package kd.bos.util;

public class Pair<K, V> {

    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
