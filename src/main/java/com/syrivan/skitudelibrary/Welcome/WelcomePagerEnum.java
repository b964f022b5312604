/*
 * Lists the welcome slides in display order. Each constant holds the resource ids for its title,
 * subtitle, background image and page layout, which WelcomePagerAdapter reads by position.
 */
package com.syrivan.skitudelibrary.Welcome;

import com.syrivan.skitudelibrary.R;

public enum WelcomePagerEnum {
    /**
     * Declaration order is page order, because the adapter uses values()[position]. Only SLIDE1
     * uses the intro layout; the rest share one slide layout.
     */
    SLIDE1 (R.string.WELCOME_BRATADEX_TITLE1, R.string.WELCOME_BRATADEX_SUBTITLE1, R.drawable.welcome_myskitude_resource_slide1, R.layout.welcome_slide_layout_intro_bratadex),
    SLIDE2 (R.string.WELCOME_BRATADEX_TITLE2, R.string.WELCOME_BRATADEX_SUBTITLE2, R.drawable.welcome_myskitude_resource_slide2, R.layout.welcome_slide_layout_bratadex),
    SLIDE3 (R.string.WELCOME_BRATADEX_TITLE3, R.string.WELCOME_BRATADEX_SUBTITLE3, R.drawable.welcome_myskitude_resource_slide3, R.layout.welcome_slide_layout_bratadex),
    SLIDE4 (R.string.WELCOME_BRATADEX_TITLE4, R.string.WELCOME_BRATADEX_SUBTITLE4, R.drawable.welcome_myskitude_resource_slide4, R.layout.welcome_slide_layout_bratadex);

    private int mTitleResId;
    private int mSubtitleResId;
    private int mImageResId;
    private int mLayoutResId;

    WelcomePagerEnum(int titleResId, int subtitleResId, int imageResId, int layoutResId) {
        mTitleResId = titleResId;
        mSubtitleResId = subtitleResId;
        mImageResId = imageResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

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
