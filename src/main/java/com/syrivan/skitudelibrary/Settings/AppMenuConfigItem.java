package com.syrivan.skitudelibrary.Settings;

/**
 * One entry of the action-bar menu configured in the app database: the reference of the page it
 * opens, the title (a strings key), the analytics screen name and its order, which is also the
 * menu item id.
 */
public class AppMenuConfigItem {

    private String reference;
    private String title;
    private String analyticsScreenName;
    /**
     * Also the menu item id, so each entry of one menu needs a distinct value for its clicks to be
     * told apart.
     */
    private int internalOrder;

    public AppMenuConfigItem(String reference, String title, String analyticsScreenName, int internalOrder) {
        this.reference = reference;
        this.title = title;
        this.analyticsScreenName = analyticsScreenName;
        this.internalOrder = internalOrder;
    }

    public String getReference() {
        return reference;
    }

    public String getTitle() {
        return title;
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public int getInternalOrder() {
        return internalOrder;
    }
}
