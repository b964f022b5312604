package com.syrivan.skitudelibrary.Meteo.data;

import android.support.annotation.Nullable;

/**
 * Allow providing a Repository with a callback to return a value asynchronously.
 */
public interface Callback<T> {

    /**
     * Called once with the result; the JSON repository may pass null elements for missing parts of
     * the day.
     */
    void onSuccess(@Nullable T t);

    void onError(Throwable e);
}
