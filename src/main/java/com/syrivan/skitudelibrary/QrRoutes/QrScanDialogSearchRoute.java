/*
 * Offers a route-scanning action whose target depends on the arguments it is given. onCreateDialog
 * fills the two texts and the start and end QR codes from the arguments; the OK handler then opens
 * the general QR route scanner when no start code was given, or the QrScan fragment for one marked
 * route when it was. Opening the marked-route scanner first clears the from-QR flag in
 * RouteMapGlobalvariables, then passes both codes on.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

public class QrScanDialogSearchRoute extends DialogFragment {
    /**
     * Stays empty unless the arguments carry a start code, and that emptiness is what selects the
     * search path on OK.
     */
    private String startQrCode = "";
    private String endQrCode = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_search_route, null);

        final Button btnCancelDialog = (Button) view.findViewById(R.id.btnCancel);
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        final Button btnOkDialog = (Button) view.findViewById(R.id.btnOK);
        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fields are read at click time, after onCreateDialog has filled them from the
                // arguments further down, so the setup order does not matter.
                dismiss();
                // Validating start or end QR?
                if (startQrCode.isEmpty()) {
                    openScanQRSearch();
                } else {
                    openScanQR();
                }
            }
        });

        // Set data to the dialog controls
        Bundle bundle = getArguments();
        String timedRoutes = bundle.getString("text1");
        String scanQr = bundle.getString("text2");
        // Missing keys default to empty, so a dialog shown without codes takes the search path.
        startQrCode = bundle.getString("startQrCode", "");
        endQrCode = bundle.getString("endQrCode", "");
        TextView textScanQr = (TextView) view.findViewById(R.id.textScan2);
        textScanQr.setText(scanQr);
        Utils.setFontToViewOpenSansRegular(getActivity(), view);     // Apply font to controls
        TextView textTimedRoutes = (TextView) view.findViewById(R.id.textTimedRoutes);
        // Loaded from the app's assets each time the dialog is built; the font file must exist
        // there or this call throws.
        Typeface robotoLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        textTimedRoutes.setText(timedRoutes);
        textTimedRoutes.setTypeface(robotoLightFont);

        //create layout for the dialog
        new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Set dimensions
        int dialogHeight = UnitConverter.dpToPx(505, getResources());
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);

        return mDialog;
    }

    private void openScanQRSearch() {
        //open the view qr scan
        QrScanRoutes qrScanRoutes = new QrScanRoutes();
        // Uses the fragment manager this dialog is attached to, and adds to the back stack so Back
        // returns from the scanner.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, qrScanRoutes, "fragmentQrScanRoutes");
        ft.addToBackStack(null);
        // A plain commit, whereas openScanQR below uses commitAllowingStateLoss.
        ft.commit();
    }

    private void openScanQR() {
        // Set !fromQR global var, since we're opening the QR scan from "start marked route" option.
        RouteMapGlobalvariables.setIsFromQR(false);
        // Pass the startQr / endQr codes to scan view
        Bundle bundle = new Bundle();
        bundle.putString("startQrCode", startQrCode);
        bundle.putString("endQrCode", endQrCode);

        // The scanner compares each scan result against these two codes to mark the route's start
        // or end.
        QrScan fragment = new QrScan();
        fragment.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, fragment, "QrScanFragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

}
