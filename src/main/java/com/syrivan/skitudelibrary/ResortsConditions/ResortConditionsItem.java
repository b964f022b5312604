package com.syrivan.skitudelibrary.ResortsConditions;

/**
 * One row of the resort conditions list: a label, its value and the layout that shows it (one
 * of the ResortConditionsAdapter layout keys). layout is package-visible because the adapter
 * reads it directly from the next row.
 */
public class ResortConditionsItem {

    private String key;
    private String value;
    String layout;

    /**
     * Values are stored as given with no null check. layout should hold one of the adapter's
     * layout keys.
     */
    public ResortConditionsItem(String key, String value, String layout) {
        this.key = key;
        this.value = value;
        this.layout = layout;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLayout() {
        return layout;
    }
}
