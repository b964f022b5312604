/*
 * Adds the same pixel gap on all four sides of every item in a RecyclerView, sized as a fraction
 * of the screen width so it scales with the device.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ResortListMargins extends RecyclerView.ItemDecoration {
    protected int numColumns;
    protected int screenWidth;
    protected Resources res;
    /**
     * Same ratio as the adapter's cell reduction, so 11 px per side at 1080 px matches the 2×11 px
     * per column that the adapter subtracts from each card's width.
     */
    private double PickerEstacionsCellGeneralPaddingAspectRatio = 0.0106;
    protected int arrayListSize;

    public ResortListMargins(int numColumns, int arrayListSize, int screenWidth, Resources res){
        this.numColumns = numColumns;
        this.res = res;
        this.screenWidth = screenWidth;
        this.arrayListSize = arrayListSize;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Recomputed on each call; truncation turns 1080 × 0.0106 = 11.448 into 11.
        double paddingDoublePxEstacions = screenWidth * PickerEstacionsCellGeneralPaddingAspectRatio;
        int paddingPxPickerEstacions = (int) paddingDoublePxEstacions;

        parent.getChildLayoutPosition(view);

        //mateix marge a tots els costats de cada item
        outRect.left = paddingPxPickerEstacions;
        outRect.top = paddingPxPickerEstacions;
        outRect.right = paddingPxPickerEstacions;
        outRect.bottom = paddingPxPickerEstacions;
    }

}
