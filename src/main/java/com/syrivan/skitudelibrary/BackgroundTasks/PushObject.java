package com.syrivan.skitudelibrary.BackgroundTasks;

/**
 * A push message as shown to the user: its type (the element's "option", e.g. challenge or
 * promo), title, body text, optional link and the id of the element it points at.
 */
public class PushObject {

    /**
     * Every field starts null, and the setters store what they get without checks, so any field
     * may be null when read.
     */
    private String type;
    private String title;
    private String message;
    private String url;
    private String idPush;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdPush() {
        return idPush;
    }

    public void setIdPush(String idPush) {
        this.idPush = idPush;
    }
}
