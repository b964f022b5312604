/*
 * Plain data holder for one entry of the resort menu: an id, an image resource, a title, a
 * background image value, a position index and an optional nested list of entries. The four
 * constructors differ only in which of the submenu flag, submenu list and index they set, and the
 * other fields keep their Java defaults.
 */
package com.syrivan.skitudelibrary.Menu;

import java.util.ArrayList;

public class CoorpResortMenuItem {

    /**
     * Fields other than hasSubmenu are package-private, so classes in this package can read and
     * write them directly as well as through the accessors.
     */
    int id;
    int imageResource;
    String title;
    /**
     * No constructor sets this, so it stays 0 until setImageBackground is called.
     */
    int imageBackground;
    private boolean hasSubmenu;
    ArrayList<CoorpResortMenuItem> subMenu;
    /**
     * Stays 0 unless a constructor taking an index, or setIndex, supplies one.
     */
    int index = 0;

    /**
     * Leaves hasSubmenu false and subMenu null.
     */
    public CoorpResortMenuItem(int id, int imageResource, String title){

        this.id = id;
        this.imageResource = imageResource;
        this.title = title;
    }

    public CoorpResortMenuItem(int id, int imageResource, String title, int index){

        this.id = id;
        this.imageResource = imageResource;
        this.title = title;
        this.index = index;
    }

    /**
     * The list is stored as given, so later changes the caller makes to it show up in this item.
     */
    public CoorpResortMenuItem(int id, int imageResource, String title, boolean hasSubmenu, ArrayList<CoorpResortMenuItem> submenu){

        this.id = id;
        this.imageResource = imageResource;
        this.title = title;
        this.hasSubmenu = hasSubmenu;
        this.subMenu = submenu;

    }

    public CoorpResortMenuItem(int id, int imageResource, String title, boolean hasSubmenu, ArrayList<CoorpResortMenuItem> submenu, int index){

        this.id = id;
        this.imageResource = imageResource;
        this.title = title;
        this.hasSubmenu = hasSubmenu;
        this.subMenu = submenu;
        this.index = index;

    }

    /**
     * Returns only the flag passed in; it does not look at whether subMenu is null or empty.
     */
    public boolean HasSubmenu() {
        return hasSubmenu;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageBackground() {
        return imageBackground;
    }

    public void setImageBackground(int imageBackground) {
        this.imageBackground = imageBackground;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
