/*
 * Item decoration that spaces the cells of a grid RecyclerView. Every margin is a fraction of the
 * screen width, read from string resources. When hasHeader is set, the cell at layout position 0
 * is treated as a header and pulled outward with negative offsets, and every other cell gets an
 * even margin with extra space above the first row. The isPerfectGrid, isLastRow, isFirstColum,
 * isFirstRow and isLastColum helpers compute grid positions from numbers their callers pass in,
 * independent of this decoration's fields.
 */
package com.syrivan.skitudelibrary.Menu;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

public class CoorpResortMenuMargins extends RecyclerView.ItemDecoration {
    protected boolean hasHeader = false;
    protected int numColumns = 0;
    protected Resources res;
    protected int screenWidth;
    protected int arrayListSize;
    /**
     * Number of leading cells that are not part of the grid: 1 when there is a header, otherwise
     * 0.
     */
    protected int initialCellPosition = 0;

    public CoorpResortMenuMargins(int numColums, int arrayListSize, int screenWidth, boolean hasHeader, Resources res) {
        this.numColumns = numColums;
        this.hasHeader = hasHeader;
        this.res = res;
        this.screenWidth = screenWidth;
        this.arrayListSize = arrayListSize;
        initialCellPosition = 0;
        if (hasHeader)
            initialCellPosition = 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The ratio strings are parsed on every call; a value that is not a number throws
        // NumberFormatException. For example, a width of 1080 and a ratio of 0.02 give 21.6, which
        // the int cast truncates to 21.
        int largeMargin = (int) (screenWidth * Float.valueOf(res.getString(R.string.homeGeneralPaddingAspectRatio)));

        // Negative left, top and right offsets let the header extend past the parent's padding by
        // largeMargin on those three sides.
        if (hasHeader && parent.getChildLayoutPosition(view) < initialCellPosition){
            outRect.left = largeMargin * -1;
            outRect.top =  largeMargin * -1;
            outRect.right =  largeMargin * -1;
            outRect.bottom = 0;
        } else {
            int generalMargin = (int) (screenWidth * Float.valueOf(res.getString(R.string.homeCellGeneralPaddingAspectRatio)));
            int firstRowPositionSum = (int) (screenWidth * Float.valueOf(res.getString(R.string.homeCellPolePaddingAspectRatio)));

            // The layout position is passed 1-based, so the first grid cell after a header has
            // position 2.
            int top = Utils.isFirstRow((parent.getChildLayoutPosition(view) + 1), numColumns, initialCellPosition) ? generalMargin + firstRowPositionSum : generalMargin;

            outRect.left = generalMargin;
            outRect.top = top;
            outRect.right = generalMargin;
            outRect.bottom = generalMargin;
        }


    }

    /**
     * True when the width left after subtracting generalConfigurationId divides evenly among the
     * columns: 1080 - 60 = 1020 and 1020 / 3 = 340, so three columns give true. A numColumns of 0
     * throws ArithmeticException.
     */
    public boolean isPerfectGrid(int numColumns, int generalConfigurationId, int screenWidth) {

        int reminder = screenWidth-generalConfigurationId;
        int divider = reminder/numColumns;
        return reminder==(divider*numColumns);

    }

    /**
     * Positions are counted without the leading cells. Length 8 with one header and 3 columns
     * gives length_ 7 and limit 6, so only position 7 is in the last row. Without a header the
     * 0-based position is shifted to 1-based first.
     */
    public boolean isLastRow(int gridViewPosition, int numColumns, int initialCellPosition, int length) {
        int length_ = length-initialCellPosition;
        int limit = (length_/numColumns)*numColumns;

        if (initialCellPosition == 0)
            gridViewPosition = gridViewPosition + 1;

        return gridViewPosition<=length_ && gridViewPosition>limit ;
    }

    /**
     * Checks positions against fixed lists: with two columns it knows positions up to 20, with
     * three columns up to 29, and any other column count returns false. A header shifts each list
     * up by one.
     */
    public boolean isFirstColum(int gridViewPosition, int numColums, int initialCellPosition) {

        if (numColums == 2){
            if (initialCellPosition == 1){
                return gridViewPosition == 2 || gridViewPosition == 4 || gridViewPosition == 6 || gridViewPosition == 8 ||  gridViewPosition == 10 || gridViewPosition == 12 || gridViewPosition == 14 || gridViewPosition == 16 || gridViewPosition == 18 || gridViewPosition == 20;
            } else
                return gridViewPosition == 1 || gridViewPosition == 3 || gridViewPosition == 5 || gridViewPosition == 7 ||  gridViewPosition == 9 || gridViewPosition == 11 || gridViewPosition == 13 || gridViewPosition == 15 || gridViewPosition == 17 || gridViewPosition == 19;

        } else {
            if (numColums == 3)
                if (initialCellPosition == 1)
                    return gridViewPosition == 2 || gridViewPosition == 5 || gridViewPosition == 8 ||  gridViewPosition == 11 || gridViewPosition == 14 || gridViewPosition == 17 || gridViewPosition == 20 || gridViewPosition == 23 || gridViewPosition == 26 || gridViewPosition == 29;
                else
                    return gridViewPosition == 1 || gridViewPosition == 4 || gridViewPosition == 7 ||  gridViewPosition == 10 || gridViewPosition == 13 || gridViewPosition == 16 || gridViewPosition == 19 || gridViewPosition == 22 || gridViewPosition == 25 || gridViewPosition == 28;
            else
                return false;
        }
    }

    /**
     * The first row runs through position initialCellPosition + numColums: with one header and 3
     * columns, positions up to 4 count.
     */
    public boolean isFirstRow(int gridViewPosition, int numColums, int initialCellPosition) {
        return (initialCellPosition + numColums) >= gridViewPosition;

    }

    public boolean isLastColum(int gridViewPosition, int numColums, int initialCellPosition) {

        int position = gridViewPosition-initialCellPosition;
        // Each term numColums*k - numColums equals numColums*(k-1), so the test matches 0 and the
        // first nine multiples of numColums. With 3 columns and a header, position 7 becomes 6 =
        // 3*2, so it is a last-column cell.
        if(position == 0 || position == numColums*2-numColums  || position == numColums*3-numColums
                || position == numColums*4-numColums  || position == numColums*5-numColums || position == numColums*6-numColums
                || position == numColums*7-numColums  || position == numColums*8-numColums  || position == numColums*9-numColums
                || position == numColums*10-numColums){

            return true;
        }

        return false;
    }
}
