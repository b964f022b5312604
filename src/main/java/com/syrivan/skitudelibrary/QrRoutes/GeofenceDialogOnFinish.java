/*
 * Shows the end-of-route dialog, whose single button either just closes it or also opens the
 * challenge rankings. onCreateDialog decides this once: the button is relabelled and hasStandings
 * set only if the device is online and a non-empty challenge URL is stored in shared preferences.
 * The rankings screen gets the challenge id, title and joined flag from this dialog's arguments
 * plus the stored username, so the caller must supply those arguments.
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

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.ChallengesRankings;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.UnitConverter;

public class GeofenceDialogOnFinish extends DialogFragment {
    /**
     * Set in onCreateDialog and read in the click handler; while false, the button only closes the
     * dialog.
     */
    boolean hasStandings = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_geofence_finish, null);

        final Button btnOkDialog = (Button) view.findViewById(R.id.btnResults);
        // Both checks must pass; offline or without a stored challenge URL, the button keeps its
        // default label.
        if (Connections.isOnline(getActivity().getApplicationContext()) && !SharedPreferencesHelper.getInstance(getActivity()).getString("challengeUrl","").isEmpty()) {
            hasStandings = true;
            btnOkDialog.setText(getString(R.string.LAB_CHALLENGE_REDIRECT_VIEW_STANDINGS));
        }

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes on every tap; the rankings screen opens only when standings
                // are available.
                dismiss();

                if (hasStandings) {
                    // user has connection and has link for standings
                    Bundle bundle = new Bundle();
                    bundle.putString("challengeId", getArguments().getString("challengeId"));
                    bundle.putString("challengeTitle", getArguments().getString("title"));
                    bundle.putBoolean("challengeUserJoined", getArguments().getBoolean("challengeUserJoined"));
                    // Falls back to an empty string when no username is stored.
                    bundle.putString("username", SharedPreferencesHelper.getInstance(getActivity()).getString("username", ""));

                    ChallengesRankings fragment = new ChallengesRankings();
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    // Replacing the main container and adding to the back stack lets Back return
                    // to the screen below.
                    ft.replace(R.id.main_container, fragment, "rankingFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });

        //create layout for the dialog
        new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Set dimensions
        int dialogHeight = UnitConverter.dpToPx(450, getResources());
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);

        return mDialog;
    }

}
