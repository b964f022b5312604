// Stand-in for the Android support library's TabItem: a placeholder a layout puts inside a
// TabLayout; the TabLayout turns it into a tab with its android:text, android:icon and
// android:layout (custom view) and never shows the item itself.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class TabItem extends View {
    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.layout, android.R.attr.text};

    final CharSequence text;
    final Drawable icon;
    final int customLayout;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        icon = a.getDrawable(0);
        customLayout = a.getResourceId(1, 0);
        text = a.getText(2);
        a.recycle();
    }
}
