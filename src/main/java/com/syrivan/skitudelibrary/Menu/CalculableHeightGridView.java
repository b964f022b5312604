/*
 * GridView that measures itself to the full height of its content instead of clipping to a height
 * limit and scrolling.
 */
package com.syrivan.skitudelibrary.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CalculableHeightGridView extends GridView {

    public CalculableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculableHeightGridView(Context context) {
        super(context);
    }


    public CalculableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The size is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps the mode in its top two bits,
     * so a larger size would spill into the mode bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large AT_MOST height so the grid takes the full height of its content
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged; only the height limit is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
