/*
 * Shows a borderless dialog asking the user to validate their email, with a close button and a
 * resend button. Resend starts a background thread that calls resendEmail. That method builds a
 * POST request from stored user values and the dialog's arguments, then reports the outcome by
 * posting a ValidationEmailSended event on the default EventBus. The dialog dismisses itself right
 * after starting the thread, so listeners learn the result only through that event. The fragment's
 * arguments must be set before the dialog is created, since both methods read them.
 */
package com.syrivan.skitudelibrary;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogValidateMail extends DialogFragment {

    /**
     * Read from the "app_version" argument in onCreateDialog and sent with the resend request; it
     * falls back to "-" when the argument is missing.
     */
    private String app_version;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_validate_mail, null);

        Button btnReenviar = (Button)rootView.findViewById(R.id.btnReenviar);
        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs off the main thread because Android does not allow network
                // calls on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resendEmail();
                    }
                }).start();
                dismiss();
            }
        });

        ImageView btnClose = (ImageView)rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.app_version = getArguments().getString("app_version", "-");

        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The height comes from UnitConverter.dpToPx applied to 415 with this fragment's
        // resources, while the width fills the parent.
        int height = UnitConverter.dpToPx(415, getResources());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // Applies the regular font to the whole view tree first, then replaces the title's face
        // with the semibold one.
        Utils.setFontToView(getActivity(), rootView, "fonts/OpenSans-Regular.ttf");
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        TextView textTitle1 = (TextView)rootView.findViewById(R.id.textTitle1);
        textTitle1.setTypeface(face);

        return dialog;
    }

    /**
     * Called on the worker thread started by the resend button, and blocks until the POST returns.
     */
    public void resendEmail(){
        String usernameBratadex = SharedPreferencesHelper.getInstance(getActivity()).getString("username", "");

        ContentValues mContentValues = new ContentValues();
        mContentValues.put("device_platform", "Android");
        mContentValues.put("username", usernameBratadex);
        mContentValues.put("id_certificados", SharedPreferencesHelper.getInstance(getActivity()).getString("id_certificados", ""));

        String usernameLogged = SharedPreferencesHelper.getInstance(getActivity()).getString("username", "");
        // The "userlogged" field is added only for a non-empty name, and is Base64-encoded with
        // NO_WRAP so the value contains no line breaks.
        if (!usernameLogged.isEmpty()) {
            mContentValues.put("userlogged", Base64.encodeToString(usernameLogged.getBytes(), Base64.NO_WRAP));
        }

        mContentValues.put("app_version", app_version);
        mContentValues.put("lang", getArguments().getString("lang"));

        try {
            JSONObject mJObject = HTTPFunctions.makePostUrlRequestJsonObject(
                    "https://data.resort-app.example/users/resendValidation.php?",
                    mContentValues, getActivity(), false);

            // A null response posts no event at all, and a non-null one posts true only when its
            // "result" equals "success".
            if (mJObject != null) {
                if(mJObject.get("result").equals("success")){
                    EventBus.getDefault().post(new EventBusEvents.ValidationEmailSended(true));
                }
                else{
                    EventBus.getDefault().post(new EventBusEvents.ValidationEmailSended(false));
                }
            }
        } catch (Exception e) {
            // Any exception here posts false, including a JSONException thrown when the response
            // has no "result" key.
            e.printStackTrace();
            EventBus.getDefault().post(new EventBusEvents.ValidationEmailSended(false));
            Log.i("ResendEmail", "Exception: "+e);
        }

    }
}
