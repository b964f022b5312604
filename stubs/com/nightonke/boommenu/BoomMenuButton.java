// Stand-in for BoomMenu's BoomMenuButton (com.nightonke.boommenu): a round button showing one dot
// per boom button. A tap opens the menu: the listener's onBoomWillShow, then a dimmed layer over
// the window with the buttons in rows. A tap on a button calls that button's listener with its
// index and closes the menu; a tap on the dimmed layer calls onBackgroundClick and closes it.
// Closing calls onBoomWillHide. There are no animations.
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the open menu anew from the builders on each tap, so a builder added later appears the
 * next time the menu opens. shownLayer is the only open-state: while it is set, a further tap does
 * nothing, and reboom clears it.
 */
public class BoomMenuButton extends FrameLayout {

    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnBoomListenerAdapter onBoomListener;
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_4_2;
    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.SC_4_2;
    private FrameLayout shownLayer;

    public BoomMenuButton(Context context) {
        super(context);
        init();
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void setOnBoomListener(OnBoomListenerAdapter listener) {
        onBoomListener = listener;
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
        invalidate();
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    private void boom() {
        View root = getRootView();
        if (shownLayer != null || !(root instanceof ViewGroup) || root == this) {
            return;
        }
        if (onBoomListener != null) {
            // Only the will-show, will-hide and background callbacks are made here. The library's
            // listener is also told when opening and closing finish, and which boom button was
            // clicked; this stub never does either.
            onBoomListener.onBoomWillShow();
        }
        Context context = getContext();
        shownLayer = new FrameLayout(context);
        shownLayer.setBackgroundColor(0x55000000);
        shownLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoomListener != null) {
                    onBoomListener.onBackgroundClick();
                }
                reboom();
            }
        });

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < builders.size(); i++) {
            if (i % buttonPlaceEnum.perRow == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                rows.addView(row);
            }
            TextOutsideCircleButton button = builders.get(i).build(context, i, new Runnable() {
                @Override
                public void run() {
                    reboom();
                }
            });
            int margin = Util.dp2px(8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        shownLayer.addView(rows, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) root).addView(shownLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void reboom() {
        if (shownLayer == null) {
            return;
        }
        if (onBoomListener != null) {
            onBoomListener.onBoomWillHide();
        }
        ((ViewGroup) shownLayer.getParent()).removeView(shownLayer);
        shownLayer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, size / 2, paint);

        int pieces = piecePlaceEnum.pieces;
        int perRow = (pieces + piecePlaceEnum.rows - 1) / piecePlaceEnum.rows;
        float gap = size / 6;
        float dot = size / 18;
        for (int i = 0; i < pieces; i++) {
            int row = i / perRow;
            int inRow = Math.min(perRow, pieces - row * perRow);
            float x = cx + (i % perRow - (inRow - 1) / 2f) * gap;
            float y = cy + (row - (piecePlaceEnum.rows - 1) / 2f) * gap;
            int colorRes = i < builders.size() ? builders.get(i).getPieceColorRes() : 0;
            paint.setColor(colorRes != 0 ? getContext().getColor(colorRes) : Color.WHITE);
            canvas.drawCircle(x, y, dot, paint);
        }
    }
}
