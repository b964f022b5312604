// Stand-in for the Android support library's BottomSheetDialog: a dialog filling the window
// whose content sits at the bottom in a sheet (a FrameLayout inside a CoordinatorLayout) with a
// BottomSheetBehavior; a touch outside the sheet cancels a cancelable dialog, and the sheet
// being hidden dismisses it.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
    private boolean cancelable = true;

    public BottomSheetDialog(Context context) {
        this(context, 0);
    }

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInSheet(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        super.setContentView(wrapInSheet(view));
    }

    private View wrapInSheet(View view) {
        CoordinatorLayout root = new CoordinatorLayout(getContext());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable && isShowing()) {
                    cancel();
                }
            }
        });
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        BottomSheetBehavior<FrameLayout> behavior = new BottomSheetBehavior<FrameLayout>() {
            @Override
            public void setState(int newState) {
                super.setState(newState);
                if (newState == STATE_HIDDEN && isShowing()) {
                    // Hiding the sheet dismisses the dialog, so no OnCancelListener runs; the
                    // library's BottomSheetDialog calls cancel() when its sheet reaches
                    // STATE_HIDDEN.
                    dismiss();
                }
            }
        };
        lp.setBehavior(behavior);
        sheet.addView(view);
        root.addView(sheet, lp);
        behavior.sheet = sheet;
        return root;
    }
}
