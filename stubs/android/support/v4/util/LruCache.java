// Stand-in for the Android support library's LruCache (used by android-maps-utils for its image
// and cluster caches): the framework's android.util.LruCache under the support name.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
