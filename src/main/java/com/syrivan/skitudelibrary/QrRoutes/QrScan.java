package com.syrivan.skitudelibrary.QrRoutes;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Scans QR codes and compares each result with the start and end codes of a marked route.
 */
public class QrScan extends BratadexFragment implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private String startQrCode = "";
    private String endQrCode = "";


    @Override
    public void onStart() {
        super.onStart();
        // register EventBus object to receive events
        EventBus.getDefault().register(this);
        // dispatch event requesting camera permission to implementing activity
        EventBus.getDefault().post(new EventBusEvents.GetCameraPermission(5));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must exist; missing codes fall back to empty strings.
        startQrCode = bundle.getString("startQrCode", "");
        endQrCode = bundle.getString("endQrCode", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view

        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        // This also runs in onResume, so returning from the permission prompt restarts the camera
        // when permission was already granted.
        mScannerView.startCamera();          // Start camera
    }

    @Subscribe
    public void CameraPermissionResponse(EventBusEvents.CameraPermissionViewed event) {
        if (event.isCameraPermisionGranted()) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister EventBus object to stop receiving events
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleResult(Result rawResult) {
        String scanResult = rawResult.getText();
        // The start code is checked first, so if both codes are the same, a scan is always read as
        // the start.
        if (scanResult.equals(startQrCode)) {
            // Comprobar si es el QR de inicio de marca
            popBackStack();//  volvemos al menu de Rutas
            // If there is no tracking service running, set valid start qr code to activate countdown automatically
            boolean isServiceRunning = Utils.isMyServiceRunning(TrackingService.class, activity);
            // The countdown is armed only when no tracking service is running, so an ongoing track
            // is not restarted.
            if(!isServiceRunning){
                // if fragment exists
                Fragment fragment = mainFM.findFragmentByTag("fragmentRutes");
                if (fragment != null && fragment instanceof RouteMap) {
                    // Set the global variable to start countdown when tracking view becomes visible
                    RouteMapGlobalvariables.setCountdownEnabled(true);
                }
            }
        } else if (scanResult.equals(endQrCode)) {
            // Comprobar si es el QR de fin de marca
            popBackStack();//  volvemos al menu de Rutas
            // if fragment exists
            Fragment fragment = mainFM.findFragmentByTag("fragmentRutes");
            if (fragment != null && fragment instanceof RouteMap && Utils.isMyServiceRunning(RouteTrackingService.class, activity)) {
                // Set the global variable to stop countdown and disable tracking buttons
                RouteMap rMap = (RouteMap) fragment;
                // The route is marked finished only when the routes map fragment is still in the
                // fragment manager and a route is running.
                RouteMapGlobalvariables.setRouteFinished(true);
            }
        } else {
            // Si no coincide con ningun QR, mostrar un aviso al usuario
            new AlertDialog.Builder(getActivity())
                    .setMessage(getText(R.string.LAB_INVALID_QR))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    })
                    .show();
        }
        // Wait 2 seconds to resume the camera preview
        Handler handler = new Handler();
        // The camera preview is paused after each result, so it needs resuming; 2000 ms allows the
        // dialog or the navigation to happen first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(QrScan.this);
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped when paused, because onResume starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }
}
