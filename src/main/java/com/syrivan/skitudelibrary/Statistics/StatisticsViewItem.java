/*
 * Holds one statistics entry as a string resource id for its name and a ready-made value string,
 * both replaceable through setters.
 */
package com.syrivan.skitudelibrary.Statistics;

public class StatisticsViewItem {

    private int nameResId;
    private String value;

    public StatisticsViewItem(int nameResId, String value) {
        this.nameResId = nameResId;
        this.value = value;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
