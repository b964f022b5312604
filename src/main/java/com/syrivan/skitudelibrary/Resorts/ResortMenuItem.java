/*
 * Represents one row of the resort menu list, where itemType decides which fields matter: header
 * uses resortItem and isFavorite, coorp_menu uses the menu list, title uses title and sometimes
 * resortItem, leader uses resortItem, and photo uses photoItem. Fields a type does not set stay
 * null or false.
 */
package com.syrivan.skitudelibrary.Resorts;

import com.syrivan.skitudelibrary.Menu.CoorpResortMenuItem;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;

import java.util.ArrayList;

public class ResortMenuItem {

    TimelineItem photoItem;
    private String title;
    /**
     * ResortMenu sets it to one of "header", "coorp_menu", "title", "leader" or "photo".
     */
    private String itemType;
    ResortItem resortItem;
    ArrayList<CoorpResortMenuItem> coorpResortMenuList;
    private boolean isFavorite;

    public ResortItem getResortItem() {
        return resortItem;
    }

    public void setResortItem(ResortItem resortItem) {
        this.resortItem = resortItem;
    }

    public TimelineItem getPhotoItem() {
        return photoItem;
    }

    public void setPhotoItem(TimelineItem photoItem) {
        this.photoItem = photoItem;
    }

    public ArrayList<CoorpResortMenuItem> getCoorpResortMenuList() {
        return coorpResortMenuList;
    }

    public void setCoorpResortMenuList(ArrayList<CoorpResortMenuItem> coorpResortMenuList) {
        this.coorpResortMenuList = coorpResortMenuList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
