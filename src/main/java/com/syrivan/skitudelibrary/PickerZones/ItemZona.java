package com.syrivan.skitudelibrary.PickerZones;

/**
 * A zone of the zone picker: its id, its name (the name of a string resource), how many resorts
 * it holds (as text) and the URL of its cover image.
 */
public class ItemZona {

    private String id;
    private String name;
    /**
     * The resort count stays text, ready to show. It is never parsed here.
     */
    private String numResorts;
    private String urlCover;

    /**
     * No argument is checked. A null is stored and returned as it was given.
     */
    public ItemZona(String id, String name, String numResorts, String urlCover) {
        this.id = id;
        this.name = name;
        this.numResorts = numResorts;
        this.urlCover = urlCover;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumResorts() {
        return numResorts;
    }

    public String getUrlCover() {
        return urlCover;
    }
}
