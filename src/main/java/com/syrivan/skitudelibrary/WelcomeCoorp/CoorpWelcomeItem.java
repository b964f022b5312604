/*
 * Holds the string, image and layout resource ids that describe one welcome slide, read by both
 * pager adapters.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

public class CoorpWelcomeItem {

    private int mTitleResId;
    private int mSubtitleResId;
    private int mImageResId;
    private int mColorResId;
    private int mLayoutResId;

    public CoorpWelcomeItem(int mTitleResId, int mSubtitleResId, int mImageResId, int mLayoutResId) {
        this.mTitleResId = mTitleResId;
        this.mSubtitleResId = mSubtitleResId;
        this.mImageResId = mImageResId;
        this.mLayoutResId = mLayoutResId;
    }

    /**
     * Leaves the layout id at 0, so getLayoutResId returns 0 for items built this way.
     */
    public CoorpWelcomeItem(int mTitleResId, int mSubtitleResId, int mImageResId) {
        this.mTitleResId = mTitleResId;
        this.mSubtitleResId = mSubtitleResId;
        this.mImageResId = mImageResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    /**
     * AdapterDetailPager treats 0 as no subtitle and keeps the layout's own description text.
     */
    public int getmSubtitleResId() {
        return mSubtitleResId;
    }

    public int getmImageResId() {
        return mImageResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
