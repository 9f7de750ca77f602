package jbcl.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Descriptive entries (e.g. of a structure or a sequence) stored under keys.
 *
 * @param <K> the type of the keys
 */
public class Metadata<K extends Key> implements Serializable, Iterable<Map.Entry<K, String>> {

    private static final long serialVersionUID = 1L;

    private final Map<K, String> entries = new TreeMap<K, String>();

    /**
     * @return the value stored under the key, or null when there is none
     */
    public String get(K key) {
        return entries.get(key);
    }

    public void put(K key, String value) {
        entries.put(key, value);
    }

    /**
     * Copies every entry of the other metadata into this one.
     */
    public void put(Metadata<K> other) {
        entries.putAll(other.entries);
    }

    @Override
    public Iterator<Map.Entry<K, String>> iterator() {
        return entries.entrySet().iterator();
    }
}
