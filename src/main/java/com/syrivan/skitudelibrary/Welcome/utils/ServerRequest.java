/*
 * Runs one Retrofit call for the welcome screens and hands its parsed body to a subclass. The
 * constructor does all the work. When the network is up, it builds a spinner dialog, shows it only
 * if isPdShow is set, and enqueues the call; with no network, nothing is enqueued. Only a
 * successful response with a non-null body reaches onCompletion. Other outcomes end in an error
 * dialog, and when isPdShow is false most of them end silently.
 */
package com.syrivan.skitudelibrary.Welcome.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.syrivan.skitudelibrary.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ServerRequest<T> {


    private final Context mContext;
    private Call<T> call;

    /**
     * Called only for a successful reply with a non-null body. It is not called when the request
     * fails or is never sent.
     */
    public abstract void onCompletion(@NonNull T response);

    public ServerRequest(final Context c, Call<T> call, final boolean isPdShow) {

        mContext = c;
        this.call = call;

        // When the device is offline, no call is made, and isPdShow also decides whether the
        // no-internet message appears.
        if (UtilsNewWelcomeBratadex.isNetworkConnected(c)) {

            final ProgressDialog pd = new ProgressDialog(c);

            pd.setTitle(c.getString(R.string.LAB_LOGIN_REGISTER_PLEASE_WAIT));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (isPdShow) pd.show();

            call.enqueue(new Callback<T>() {

                @Override
                public void onResponse(Call<T> call, Response<T> response) {


                    if (pd.isShowing()) pd.dismiss();


                    if (response.isSuccessful()){

                        if (response.body() !=null){

                            onCompletion(response.body());

                        } else {
                            // Unlike the other error paths, an empty body shows its dialog whether
                            // or not isPdShow is set.
                            UtilsNewWelcomeBratadex.showMessageDialog(c, "", "Invalid Server Response", null);
                        }

                    } else {
                        if (isPdShow) UtilsNewWelcomeBratadex.showMessageDialog(c, "", "Invalid Server Response", null);
                    }

                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {

                    if (pd.isShowing()) pd.dismiss();
                    if (isPdShow) UtilsNewWelcomeBratadex.showMessageDialog(c, "", "Something went wrong !!", null);
                }
            });






        } else {
            if (isPdShow) UtilsNewWelcomeBratadex.showMessageDialog(c, "", c.getString(R.string.ERR_NO_INTERNET_LOGIN), null);
        }

    }


    /**
     * result must not be null, since matches is called on it. Matching uses "success" as a regex,
     * which here amounts to an exact, case-sensitive comparison. Any other result shows message in
     * a dialog and returns false.
     */
    public boolean responseValid (String result, String message) {

        if (result.matches(Constants.JSON_SUCCESS)) {
           return true;
        } else {
            UtilsNewWelcomeBratadex.showMessageDialog(mContext, "", message, null);
            return false;
        }
    }


}
