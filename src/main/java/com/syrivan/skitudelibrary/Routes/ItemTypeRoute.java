package com.syrivan.skitudelibrary.Routes;

/**
 * An activity type a track can have. type is the activity name (e.g. "ski"), group its season
 * group (P, H, E or O) and layout the tracker layout it uses (A, B or C). A separator row of the
 * types list has type "separator", group "S" and its label as layout.
 */
public class ItemTypeRoute {

    private String id;
    private String type;
    private String group;
    private String layout;
    /**
     * The constructor sets neither resourceId nor translatedName. They stay 0 and null until their
     * setters run.
     */
    private int resourceId;
    private String translatedName;

    public ItemTypeRoute(String id, String type, String group, String layout) {
        this.id = id;
        this.type = type;
        this.group = group;
        this.layout = layout;
    }

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }
}
