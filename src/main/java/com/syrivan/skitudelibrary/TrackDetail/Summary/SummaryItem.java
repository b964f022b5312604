package com.syrivan.skitudelibrary.TrackDetail.Summary;

/**
 * One line of a track summary: a label and its value, both ready to show.
 */
public class SummaryItem {

    private String key;
    private String value;

    /**
     * Both strings are kept as given, so they must already be translated and formatted for
     * display.
     */
    public SummaryItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
