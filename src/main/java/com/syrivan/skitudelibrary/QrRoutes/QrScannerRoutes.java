/*
 * Shows a full-screen camera QR scanner; a decoded code is looked up as a challenge in the local
 * app database, and a match opens that challenge's detail screen. The camera starts only after a
 * camera-permission reply arrives over EventBus, so registration in onStart and unregistration in
 * onStop bracket that exchange. When online, a background request first lists the user's
 * challenges so the item can be marked as joined before it is shown. An unknown code shows an
 * error dialog and scanning resumes when it closes.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scanner's own result handler, so every decoded code arrives in handleResult.
 */
public class QrScannerRoutes extends BratadexFragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private String startQrCode = "", endQrCode = "";
    ChallengeItem challengeItem;

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before the permission request so that the CameraPermissionViewed
        // reply can reach CameraPermissionResponse.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventBusEvents.GetCameraPermission(5));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the preview and then the camera frees the camera while the fragment is not
        // visible; onStart has to request permission again to restart it.
        mScannerView.stopCameraPreview();
        mScannerView.stopCamera();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Built in code rather than from a layout; the lifecycle methods and the permission
        // handler all use mScannerView, so it must exist before onStart runs.
        mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view

        return mScannerView;
    }

    @Subscribe
    public void CameraPermissionResponse(EventBusEvents.CameraPermissionViewed cameraPermissionViewed){
        if(cameraPermissionViewed.isCameraPermisionGranted()){
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();  // Start camera once the permission is granted
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables result delivery to this fragment after onPause stopped the preview.
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void handleResult(Result rawResult) {
        String challengeQrCode = rawResult.getText();
        // The decoded text is the lookup key; qrWork treats a null item as an invalid code.
        challengeItem = DataBaseHelperAppData.getInstance(context).getQrChallengeItemFromDB(challengeQrCode, context);
        qrWork();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCameraPreview();
    }

    /**
     * Online, the item's joined flag is refreshed from the server before the detail opens;
     * offline, the item is shown as read from the database.
     */
    public void qrWork(){
        if(challengeItem != null){
            if(Utils.isInternetActive(activity)) {
                new AsyncTask<Integer, Integer, JSONObject>() {
                    ProgressDialog dialogCarrega;

                    @Override
                    protected void onPreExecute() {
                        dialogCarrega = new ProgressDialog();
                        dialogCarrega.show(mainFM, "fragment_edit_name");
                    }

                    @Override
                    protected JSONObject doInBackground(Integer... params) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                        ContentValues paramsKeyValue = new ContentValues();
                        // The username goes in plain text, while userlogged is Base64 without line
                        // breaks and only sent when non-empty; for example "ab" becomes "YWI=".
                        paramsKeyValue.put("username", SharedPreferencesHelper.getInstance(context).getString("username", ""));
                        String me = SharedPreferencesHelper.getInstance(context).getString("username", "");
                        if (!me.isEmpty())
                            paramsKeyValue.put("userlogged", Base64.encodeToString(me.getBytes(), Base64.NO_WRAP));
                        // The result is a parsed JSON object, or null, which onPostExecute treats
                        // as a failed request.
                        return HTTPFunctions.makePostUrlRequestJsonObject("https://data.app-backend.example/challenges/listChallenges.php?", paramsKeyValue, getActivity(), true);
                    }


                    @Override
                    protected void onPostExecute(JSONObject result) {
                        // If the fragment has left the screen or the dialog is gone, nothing
                        // happens at all, not even navigation. dismissAllowingStateLoss avoids an
                        // exception when the state has already been saved.
                        if (isFragmentActive && dialogCarrega != null && dialogCarrega.isAdded()) {
                            dialogCarrega.dismissAllowingStateLoss();
                            if (result != null) {
                                try {
                                    // A response without a "challenge" array throws here and is
                                    // only logged, so the detail still opens with the database's
                                    // joined value.
                                    JSONArray resultData = result.getJSONArray("challenge");
                                    if (resultData.length() > 0) {
                                        JSONObject challenge;
                                        for (int i = 0; i < resultData.length(); i++) {
                                            challenge = resultData.getJSONObject(i);
                                            // Only ever sets joined to true on an id match; with
                                            // no match, the value read from the database is kept.
                                            if (challenge.getInt("id") == challengeItem.getId())
                                                challengeItem.setUserJoined(true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs even when the request failed, so a network error never blocks
                            // the detail screen.
                            loadQrChallenge(challengeItem);
                        }
                    }
                }.execute();
            }else{
                loadQrChallenge(challengeItem);
            }

        }else{
            // Scanning resumes once this dialog is closed, by its button or otherwise.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getText(R.string.LAB_INVALID_QR))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            mScannerView.resumeCameraPreview(QrScannerRoutes.this);
                        }
                    })
                    .show();
        }
    }

    public void loadQrChallenge(ChallengeItem item){
        // The global from-QR flag is set before the detail fragment is created and shown.
        RouteMapGlobalvariables.setIsFromQR(true);
        ChallengeDetail challengeDetail = new ChallengeDetail();
        challengeDetail.setChallenge(item);
        FragmentTransaction fts = mainFM.beginTransaction();
        fts.replace(R.id.main_container, challengeDetail);
        // Putting the transaction on the back stack lets Back return to this scanner, which
        // onResume then reactivates.
        fts.addToBackStack(null);
        fts.commit();
    }



}
