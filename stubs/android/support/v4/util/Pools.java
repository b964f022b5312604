// Stand-in for the Android support library's Pools: small object pools that Glide uses to
// reuse its request and decode objects (Pool, SimplePool, SynchronizedPool).
package android.support.v4.util;

public final class Pools {

    public interface Pool<T> {
        /** Returns a pooled instance, or null when the pool is empty. */
        T acquire();

        /** Puts an instance back; false when the pool is full. */
        boolean release(T instance);
    }

    /** A pool holding at most a fixed number of instances; not thread-safe. */
    public static class SimplePool<T> implements Pool<T> {
        private final Object[] items;
        private int count;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            items = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (count == 0) {
                return null;
            }
            T item = (T) items[--count];
            items[count] = null;
            return item;
        }

        @Override
        public boolean release(T instance) {
            for (int i = 0; i < count; i++) {
                if (items[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (count == items.length) {
                return false;
            }
            items[count++] = instance;
            return true;
        }
    }

    /** A SimplePool whose calls are synchronized. */
    public static class SynchronizedPool<T> extends SimplePool<T> {
        private final Object lock = new Object();

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                return super.release(instance);
            }
        }
    }

    private Pools() {
    }
}
