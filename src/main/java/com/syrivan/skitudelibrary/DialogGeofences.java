/*
 * Asks the user whether to turn on geofencing in a full-screen dialog with a transparent
 * background. Yes closes the dialog and then, on a background thread, saves pref_geofencing = true
 * in the default shared preferences. No only closes the dialog.
 */
package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Utils.Utils;

public class DialogGeofences extends DialogFragment {

	public DialogGeofences() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = ((Activity) getActivity()).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_geofences, null);

		Button dialogButtonYes = (Button) view.findViewById(R.id.btnYes);
		dialogButtonYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the preference is written, so the fragment may
				// already be detached by the time the thread runs.
				dismiss();

				Thread thread = new Thread(new Runnable(){

					@Override
					public void run(){
						SharedPreferences settings = null;

						// getActivity returns null once the fragment is detached, and in that case
						// the choice is not saved.
						if (getActivity() != null){
							settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

							SharedPreferences.Editor editor = settings.edit();

							// Save geofences state (pref_geofencing = true):
							editor.putBoolean("pref_geofencing", true);
							// apply updates the in-memory preferences at once and writes to disk
							// asynchronously.
							editor.apply();
						}

						// Close the dialog:
						dismiss();									
					}
				});					

				// Start the thread:
				thread.start();
			}
		});

		TextView textNO = (TextView)view. findViewById (R.id.textNO);
		textNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});

		Utils.setFontToViewOpenSansRegular(getActivity(), view);

		new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window fills the screen both ways, and the transparent background leaves only the
		// inflated layout visible.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");
		return dialog;
	}
}
