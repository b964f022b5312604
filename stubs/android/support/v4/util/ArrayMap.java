// Stand-in for the Android support library's ArrayMap: a SimpleArrayMap that is also a
// java.util.Map (Glide passes it where a Map is expected).
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    public ArrayMap() {
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    int next;
                    boolean canRemove;

                    @Override
                    public boolean hasNext() {
                        return next < ArrayMap.this.size();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        final int index = next++;
                        canRemove = true;
                        return new AbstractMap.SimpleEntry<K, V>(keyAt(index), valueAt(index)) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                return setValueAt(index, value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        if (!canRemove) {
                            throw new IllegalStateException();
                        }
                        canRemove = false;
                        removeAt(--next);
                    }
                };
            }

            @Override
            public int size() {
                return ArrayMap.this.size();
            }
        };
    }

    @Override
    public Set<K> keySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                final Iterator<Map.Entry<K, V>> it = entrySet().iterator();
                return new Iterator<K>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public K next() {
                        return it.next().getKey();
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return ArrayMap.this.size();
            }
        };
    }

    @Override
    public Collection<V> values() {
        // Unlike the support library's ArrayMap, whose values() is a live view that writes
        // through, this stub returns a copy, so removing from it leaves the map unchanged and
        // later map changes don't show in it.
        java.util.ArrayList<V> list = new java.util.ArrayList<>(size());
        for (int i = 0; i < size(); i++) {
            list.add(valueAt(i));
        }
        return list;
    }
}
