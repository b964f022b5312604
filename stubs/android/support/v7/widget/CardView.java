// Stand-in for the Android support library's CardView: a FrameLayout on a rounded card
// background (white unless the layout gives a background) whose colour setCardBackgroundColor
// changes; the shadow is the framework's elevation.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private float radius;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always 2dp; the support CardView also reads cardCornerRadius and other card attributes
        // here.
        radius = 2 * context.getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            setBackground(card(0xFFFFFFFF));
        }
    }

    private GradientDrawable card(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public void setCardBackgroundColor(int color) {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            setBackground(card(color));
        }
    }
}
