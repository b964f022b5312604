package com.syrivan.skitudelibrary.BannerWidget;

/**
 * One banner of the banner pager: the image to show, the link opened on tap and whether that
 * link opens inside the app.
 */
public class BannerItem {

    private String image;
    private String url;
    private boolean showInApp;

    /**
     * All three values are fixed here because there are no setters; a changed banner needs a new
     * item.
     */
    public BannerItem(String image, String url, boolean showInApp) {
        this.image = image;
        this.url = url;
        this.showInApp = showInApp;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowInApp() {
        return showInApp;
    }
}
