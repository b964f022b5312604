package com.syrivan.skitudelibrary.AdsBratadex;

/**
 * Implemented by the host activity that owns the bottom ad banner (the "ads" banners of app.db).
 * Screens that want the banner ask for it when they open and remove it when their view goes away.
 */
public interface AdsBratadex {

    /**
     * Called by a screen when it opens; removeAdsSktiude is its counterpart.
     */
    void showAdsBratadex();

    void removeAdsSktiude();
}
