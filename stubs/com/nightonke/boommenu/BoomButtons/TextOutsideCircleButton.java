// Stand-in for BoomMenu's TextOutsideCircleButton and its Builder
// (com.nightonke.boommenu.BoomButtons): a coloured circle with an image, and its text below.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.Util;

/**
 * Builds a vertical layout holding an 80 dp circle above the text, with the image inset by a
 * quarter of the diameter plus the builder's padding. A tap calls the builder's listener with the
 * index and then afterClick.
 */
public class TextOutsideCircleButton extends LinearLayout {

    private TextOutsideCircleButton(Context context, final Builder builder, final int index, final Runnable afterClick) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int diameter = Util.dp2px(80);
        ImageView image = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(builder.normalColor);
        image.setBackground(circle);
        if (builder.normalImageRes != 0) {
            image.setImageResource(builder.normalImageRes);
        }
        int inner = diameter / 4;
        Rect pad = builder.imagePadding;
        image.setPadding(inner + pad.left, inner + pad.top, inner + pad.right, inner + pad.bottom);
        addView(image, new LayoutParams(diameter, diameter));

        TextView text = new TextView(context);
        text.setText(builder.normalText);
        text.setTextColor(builder.normalTextColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        text.setGravity(builder.textGravity);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.onBoomButtonClick(index);
                }
                afterClick.run();
            }
        });
    }

    public static class Builder {
        private int normalImageRes;
        private String normalText = "";
        private Rect imagePadding = new Rect();
        private int normalColor = 0xff888888;
        private int pieceColorRes;
        private int textSize = 10;
        private boolean rotateText = true;
        private int normalTextColor = 0xffffffff;
        private int textGravity = Gravity.CENTER;
        private OnBMClickListener listener;

        public Builder normalImageRes(int res) {
            normalImageRes = res;
            return this;
        }

        public Builder normalText(String text) {
            normalText = text;
            return this;
        }

        public Builder imagePadding(Rect padding) {
            imagePadding = padding;
            return this;
        }

        public Builder normalColor(int color) {
            normalColor = color;
            return this;
        }

        /** The colour resource of this button's dot on the closed menu button. */
        public Builder pieceColorRes(int res) {
            pieceColorRes = res;
            return this;
        }

        public Builder textSize(int sizeSp) {
            textSize = sizeSp;
            return this;
        }

        /** The stand-in never rotates the text. */
        public Builder rotateText(boolean rotate) {
            rotateText = rotate;
            return this;
        }

        public Builder normalTextColor(int color) {
            normalTextColor = color;
            return this;
        }

        public Builder textGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Used by BoomMenuButton. */
        public int getPieceColorRes() {
            return pieceColorRes;
        }

        /** Used by BoomMenuButton: the button at this index; afterClick runs after the listener. */
        public TextOutsideCircleButton build(Context context, int index, Runnable afterClick) {
            return new TextOutsideCircleButton(context, this, index, afterClick);
        }
    }
}
