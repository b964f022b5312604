package com.syrivan.skitudelibrary.Media;

/**
 * A webcam or video: its type ("streaming", "photo", "video" or ""), name, URL, preview image
 * URL and the time it was last updated.
 */
public class MediaItem {

    /**
     * Compared as plain strings. "" means the type is unknown.
     */
    private String type;
    private String name;
    private String url;
    private String image_url;
    /**
     * Kept as received. Nothing here parses it into a time.
     */
    private String updated;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
