// Stand-in for the Android support library's BottomSheetDialogFragment: a framework
// DialogFragment (the app's fragments are framework ones) whose dialog is a BottomSheetDialog.
// setupDialog(dialog, style) runs when the dialog is made, so subclasses fill the sheet there;
// the framework DialogFragment applies the style afterwards.
package android.support.design.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class BottomSheetDialogFragment extends DialogFragment {
    private int style = STYLE_NORMAL;

    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, theme);
        this.style = style;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new BottomSheetDialog(getActivity(), getTheme());
        setupDialog(dialog, style);
        return dialog;
    }

    public void setupDialog(Dialog dialog, int style) {
    }
}
