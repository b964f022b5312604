// Stand-in for the Android support library's LongSparseArray (used by android-maps-utils): the
// framework's android.util.LongSparseArray under the support name.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {

    public LongSparseArray() {
        super();
    }
}
