/*
 * Draws one dot per page of a bound ViewPager and marks the current one. setViewPager registers
 * this view as a page-change listener and reads the current item. onPageSelected and
 * setCurrentItem then update currentPage and redraw. onMeasure and onDraw take the page count from
 * the pager's adapter, so nothing is drawn before binding or while there is no adapter. Sizes
 * scale with screen density.
 */
package com.syrivan.skitudelibrary.ViewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles under a ViewPager, one per page, centred; the circle of the page shown
 * is filled with the fill colour (white unless set), the others are drawn as pale outlines. It
 * follows the pager once bound with setViewPager.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * paintFill marks the current page; paintPage and paintStroke draw every dot as a translucent
     * disc with a grey outline.
     */
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Three dp: a density of 2 gives a 6 px radius. The outline is one dp wide.
        radius = 3 * density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(0x44FFFFFF);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(density);
        paintStroke.setColor(0xFFDDDDDD);
    }

    public void setFillColor(int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is never added twice to it.
        if (viewPager == view) {
            return;
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Shows the given page in the bound pager and marks it here.
     */
    public void setCurrentItem(int item) {
        // Throws until setViewPager has been called.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dot centres are three radii apart, leaving a one-radius gap. With 3 pages, radius 6 and
        // width 100 with no padding, rowWidth is 36 and left is 32, so the centres are 32, 50 and
        // 68.
        float spacing = radius * 3;
        float rowWidth = (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            canvas.drawCircle(cx, cy, radius, paintPage);
            canvas.drawCircle(cx, cy, radius, paintStroke);
        }
        // The filled dot is drawn last, over the outline of the current page.
        canvas.drawCircle(left + currentPage * spacing, cy, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count diameters plus count-1 one-radius gaps plus 2 px: 3 pages at radius 6
        // give 36 + 12 + 2 = 50, plus padding.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius + 2);
        // Height is one diameter plus the stroke width plus 2 px, so the outline is not clipped.
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth() + 2);
        // resolveSize keeps the wanted size unless the parent's spec requires otherwise.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
