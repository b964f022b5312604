// Stand-in for Spotlight's SpotlightView and its Builder (com.wooplr.spotlight): a one-time tip
// over the whole window: a mask with a clear circle around the target view, a line from the
// circle to a heading and a sub-heading. It is shown once per usage id (kept in preferences);
// a touch dismisses it when dismissOnTouch is set, and with performClick the target is then
// clicked. There are no animations: the durations and reveal flag are accepted and unused.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The Builder creates this view at once, and its setters write straight into it. show places the
 * texts from the target's position in the window and adds the view to the window's decor view.
 * centerX, centerY and radius are set only by placeTexts, so the target must be set and laid out
 * before show.
 */
public class SpotlightView extends FrameLayout {

    private static final String PREFS = "com.wooplr.spotlight.shown";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout texts;
    private final TextView heading;
    private final TextView subHeading;
    private View target;
    private int maskColor = 0x70000000;
    private int lineAndArcColor = 0xffeb273f;
    private boolean dismissOnTouch;
    private boolean performClick;
    private float centerX;
    private float centerY;
    private float radius;

    private SpotlightView(Context context) {
        super(context);
        setWillNotDraw(false);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(context);
        subHeading = new TextView(context);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private void placeTexts() {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        centerX = location[0] + target.getWidth() / 2f;
        centerY = location[1] + target.getHeight() / 2f;
        // For example, a 48 x 48 px target at density 2 gives a radius of 24 + 40 = 64 px, which
        // puts the texts 128 px beyond the target's centre.
        radius = Math.max(target.getWidth(), target.getHeight()) / 2f
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int gap = (int) (radius * 2);
        LayoutParams params = (LayoutParams) texts.getLayoutParams();
        if (centerY < getResources().getDisplayMetrics().heightPixels / 2f) {
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (centerY + gap);
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) (getResources().getDisplayMetrics().heightPixels - centerY + gap);
        }
        texts.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addCircle(centerX, centerY, radius, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawPath(mask, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        paint.setColor(lineAndArcColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        float textEdge = texts.getTop() > centerY ? texts.getTop() : texts.getBottom();
        float lineStart = textEdge > centerY ? centerY + radius : centerY - radius;
        canvas.drawLine(centerX, lineStart, centerX, textEdge, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (performClick) {
                target.performClick();
            }
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final SpotlightView view;
        private String usageId;
        private boolean dismissAfterShown;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long millis) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder fadeinTextDuration(long millis) {
            return this;
        }

        public Builder lineAnimDuration(long millis) {
            return this;
        }

        /** Dismissing is always possible once shown, as nothing is animated. */
        public Builder enableDismissAfterShown(boolean enable) {
            dismissAfterShown = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            view.heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder headingTvText(String text) {
            view.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            view.subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            view.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.maskColor = color;
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.lineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        /** Adds the tip over the window, unless the tip with this usage id was shown before. */
        public SpotlightView show() {
            SharedPreferences shown = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The usage id is recorded as shown as soon as show runs, before the tip is added, so
            // a tip that is never dismissed still counts as shown. A null usage id is never
            // recorded, and its tip shows every time.
            if (usageId != null && shown.getBoolean(usageId, false)) {
                return view;
            }
            if (usageId != null) {
                shown.edit().putBoolean(usageId, true).apply();
            }
            view.placeTexts();
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
