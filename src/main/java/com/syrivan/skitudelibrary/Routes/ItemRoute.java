package com.syrivan.skitudelibrary.Routes;

/**
 * A route of the routes list. time is the length in minutes or "-" when unknown, timeText the
 * same time ready to show, and length the distance already formatted with its unit.
 */
public class ItemRoute {

    private String id;
    /**
     * RoutesList treats null, empty or the text "null" as "no page", and tapping such a route then
     * does nothing.
     */
    private String pageId;
    private String name;
    private String difficulty;
    /**
     * Raw minutes kept as text and possibly "-", so parse with care before doing any arithmetic.
     */
    private String time;
    private String type;
    /**
     * timeText and length are shown as they are, as "length  ·  timeText" on the second line of a
     * RoutesList row.
     */
    private String timeText;
    private String length;

    public ItemRoute(String id, String pageId, String name, String difficulty, String time, String type, String timeText, String length) {
        this.id = id;
        this.pageId = pageId;
        this.name = name;
        this.difficulty = difficulty;
        this.time = time;
        this.type = type;
        this.timeText = timeText;
        this.length = length;
    }

    public String getId() {
        return id;
    }

    public String getPageId() {
        return pageId;
    }

    public String getName() {
        return name;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getLength() {
        return length;
    }
}
