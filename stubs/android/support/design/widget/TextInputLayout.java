// Stand-in for the Android support library's TextInputLayout: a vertical LinearLayout around an
// EditText (getEditText) that shows the error text set with setError below it, and hides it
// when the error is cleared.
package android.support.design.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the first EditText child; unlike the library, it draws no floating hint, colours errors a
 * fixed red instead of the theme's colour, and accepts a second EditText instead of throwing.
 */
public class TextInputLayout extends LinearLayout {
    private EditText editText;
    private TextView errorView;
    private CharSequence error;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setError(CharSequence error) {
        this.error = TextUtils.isEmpty(error) ? null : error;
        if (this.error == null) {
            if (errorView != null) {
                errorView.setText(null);
                errorView.setVisibility(GONE);
            }
            return;
        }
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(0xFFD50000);
            super.addView(errorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        errorView.setText(this.error);
        errorView.setVisibility(VISIBLE);
    }

    public CharSequence getError() {
        return error;
    }
}
