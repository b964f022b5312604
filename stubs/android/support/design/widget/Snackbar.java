// Stand-in for the Android support library's Snackbar: a bar with a message and an optional
// action button, shown at the bottom of the nearest CoordinatorLayout or content frame above the
// given view. It goes away after its duration (never for LENGTH_INDEFINITE), on dismiss(), or
// after its action runs.
package android.support.design.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private int duration;

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Snackbar snackbar = new Snackbar(parent);
        snackbar.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public Snackbar setText(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(parent.getResources().getText(resId), listener);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (text == null || text.length() == 0 || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setText(text);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    public void show() {
        // Each Snackbar adds its own bar, so several can sit in the parent at once; in the library
        // one manager shows a single Snackbar at a time, and a new one replaces the one on screen.
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        handler.removeCallbacks(timeout);
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(timeout, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(timeout);
        if (view.getParent() != null) {
            parent.removeView(view);
        }
    }
}
