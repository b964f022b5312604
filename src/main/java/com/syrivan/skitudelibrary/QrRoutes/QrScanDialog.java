/*
 * Asks the user to confirm before opening the QR scanner for a marked route. Cancel only closes
 * the dialog; OK closes it and replaces the main container with a QrScan fragment, copying the
 * start and end QR codes from this dialog's own arguments, so the caller must set those arguments
 * before showing it.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;

public class QrScanDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_qr_route, null);

        final Button btnCancelDialog = (Button) view.findViewById(R.id.btnCancel);
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // OK both closes the dialog and opens the scanner; Cancel above only closes it.
        final Button btnOkDialog = (Button) view.findViewById(R.id.btnOK);
        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                openScanQR();
            }
        });

        //create layout for the dialog
        new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Set dimensions
        int dialogHeight = UnitConverter.dpToPx(520, getResources());
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);

        return mDialog;
    }

    private void openScanQR() {
        // Pass the startQr / endQr codes to scan view
        Bundle bundle = new Bundle();
        // A missing key passes null along; QrScan reads these codes with an empty-string default,
        // so the null becomes an empty code there.
        bundle.putString("startQrCode", getArguments().getString("startQrCode"));
        bundle.putString("endQrCode", getArguments().getString("endQrCode"));

        QrScan fragment = new QrScan();
        fragment.setArguments(bundle);

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        // Added to the back stack, so Back from the scanner returns to the screen below.
        ft.replace(R.id.main_container, fragment, "QrScanFragment");
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost of losing this transaction if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

}
