// Stand-in for the Android support library's AlertDialog: a framework android.app.AlertDialog.
// Its Builder gathers title, message, buttons and list items in the framework's own
// AlertController.AlertParams and applies them to a new dialog of this class, as the framework
// builder does for its own dialogs.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.android.internal.app.AlertController;

import java.lang.reflect.Field;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The framework dialog's controller, which AlertParams fill. */
    private AlertController controller() {
        // This reads the framework dialog's private mAlert field and throws IllegalStateException
        // if that fails; the support dialog holds its own controller and reads no field by
        // reflection.
        try {
            Field f = android.app.AlertDialog.class.getDeclaredField("mAlert");
            f.setAccessible(true);
            return (AlertController) f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final AlertController.AlertParams params;
        private final int themeResId;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * A theme id of 0 goes unchanged to the framework dialog, which resolves it from the
         * platform's android:alertDialogTheme, whereas the support dialog resolves its library's
         * own alertDialogTheme attribute.
         */
        public Builder(Context context, int themeResId) {
            this.params = new AlertController.AlertParams(context);
            this.themeResId = themeResId;
            params.mCancelable = true;
        }

        /**
         * This returns the context given to the Builder itself, while the support Builder wraps
         * that context in the dialog's resolved theme and returns the wrapped one.
         */
        public Context getContext() {
            return params.mContext;
        }

        public Builder setTitle(int titleId) {
            params.mTitle = params.mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            params.mMessage = params.mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.mPositiveButtonText = text;
            params.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.mNegativeButtonText = text;
            params.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.mOnDismissListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.mItems = items;
            params.mOnClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(params.mContext, themeResId);
            params.apply(dialog.controller());
            dialog.setCancelable(params.mCancelable);
            if (params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.mOnCancelListener);
            dialog.setOnDismissListener(params.mOnDismissListener);
            if (params.mOnKeyListener != null) {
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
