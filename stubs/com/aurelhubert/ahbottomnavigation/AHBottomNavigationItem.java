// Stand-in for AHBottomNavigation's AHBottomNavigationItem (com.aurelhubert.ahbottomnavigation): a
// tab with its title (a string resource until a title is set), icon and colour resources.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AHBottomNavigationItem {

    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;
    private String title;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public String getTitle(Context context) {
        return title != null ? title : context.getString(titleRes);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getDrawable(Context context) {
        return context.getDrawable(drawableRes);
    }

    public int getColor(Context context) {
        return context.getColor(colorRes);
    }
}
