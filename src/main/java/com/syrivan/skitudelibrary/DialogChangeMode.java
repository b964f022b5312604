package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Settings.Settings;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * Full-screen confirmation dialog; Yes opens the Settings fragment, No only closes the dialog.
 */
public class DialogChangeMode extends DialogFragment {

	public DialogChangeMode() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = ((Activity) getActivity()).getLayoutInflater();
		// No parent view, since the inflated view becomes the dialog's whole content.
		View view = inflater.inflate(R.layout.dialog_change_mode, null);

		Button dialogButtonYes = (Button) view.findViewById(R.id.btnYes);
		dialogButtonYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){

				Thread thread = new Thread(new Runnable(){

					@Override
					public void run(){

						Looper.prepare();

						// Obtain an object instance Settings:
						Settings fragmentSettings = new Settings();

						// Validate the fragment manager:
						if (getFragmentManager() != null){
							// Get the fragment manager instance and start a transition:
							FragmentTransaction transaction = getFragmentManager().
											beginTransaction();

							// Replace the fragment holder frame layout with the Settings fragment:
							transaction.replace(R.id.main_container,
									fragmentSettings, "fragmentSettings");

							// Add the transition to the back stack:
							transaction.addToBackStack(null);

							transaction.commit(); // Execute pending transactions on the fragment manager.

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
			public void onClick(View v) {
				dismiss();
			}
		});



		new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The transparent window background lets the layout's own background fill the full-screen
		// window.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");

		return dialog;
	}
}
