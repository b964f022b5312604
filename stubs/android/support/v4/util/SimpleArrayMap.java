// Stand-in for the Android support library's SimpleArrayMap: a small map kept in two parallel
// arrays, reached by key or by index (Glide's option and cache maps build on it).
package android.support.v4.util;

import java.util.ArrayList;
import java.util.Objects;

public class SimpleArrayMap<K, V> {
    private final ArrayList<K> keys = new ArrayList<>();
    private final ArrayList<V> values = new ArrayList<>();

    public SimpleArrayMap() {
    }

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    /**
     * Keys are searched one by one and new pairs are appended, so keyAt and valueAt index entries
     * in insertion order, unlike the support class, which keeps entries sorted by key hash code
     * and finds them by binary search.
     */
    public int indexOfKey(Object key) {
        for (int i = 0; i < keys.size(); i++) {
            if (Objects.equals(keys.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return values.contains(value);
    }

    public V get(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? values.get(i) : null;
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    public V valueAt(int index) {
        return values.get(index);
    }

    public V setValueAt(int index, V value) {
        return values.set(index, value);
    }

    public V put(K key, V value) {
        int i = indexOfKey(key);
        if (i >= 0) {
            return values.set(i, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        for (int i = 0; i < map.size(); i++) {
            put(map.keyAt(i), map.valueAt(i));
        }
    }

    public V remove(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? removeAt(i) : null;
    }

    public V removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    /** Equal to another SimpleArrayMap or java.util.Map holding the same pairs, in any order. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        int otherSize;
        if (other instanceof SimpleArrayMap) {
            otherSize = ((SimpleArrayMap<?, ?>) other).size();
        } else if (other instanceof java.util.Map) {
            otherSize = ((java.util.Map<?, ?>) other).size();
        } else {
            return false;
        }
        if (otherSize != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            K key = keyAt(i);
            Object otherValue;
            boolean has;
            if (other instanceof SimpleArrayMap) {
                SimpleArrayMap<?, ?> map = (SimpleArrayMap<?, ?>) other;
                has = map.containsKey(key);
                otherValue = map.get(key);
            } else {
                java.util.Map<?, ?> map = (java.util.Map<?, ?>) other;
                has = map.containsKey(key);
                otherValue = map.get(key);
            }
            if (!has || !Objects.equals(valueAt(i), otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < size(); i++) {
            hash += Objects.hashCode(keyAt(i)) ^ Objects.hashCode(valueAt(i));
        }
        return hash;
    }
}
