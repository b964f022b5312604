/*
 * Offers to make all of the logged-in user's activities public through a web service. On OK with a
 * connection, a POST carrying the username is queued on the shared Volley queue. A "success"
 * result saves the new privacy settings and shows a confirmation, and any parsed response or error
 * closes the dialog. Offline, an alert is shown and the dialog stays open, while Later just closes
 * it.
 */
package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogPrivateActivities extends DialogFragment {
	
	/**
	 * The shared Volley queue, fetched in onCreateDialog before any click can use it.
	 */
	private RequestQueue requestQueue;

	// Web service that makes all the user's activities public:
	String urlPublicTracks = "https://data.resortservice.example/users/makePublicAllTracks.php";

	public DialogPrivateActivities() {
		// Empty constructor required for DialogFragment
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater inflater = ((Activity) getActivity()).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_private_activities, null);
		
		requestQueue = VolleyHelper.getInstance().getRequestQueue();
		
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(Utils.isInternetActive(getActivity())){
					// getParams runs when the request is built, so the username is read at the
					// moment of the tap.
					VolleyRequestHelper jsonReq = new VolleyRequestHelper(Request.Method.POST, urlPublicTracks, getParams(), new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{		
							try
							{					
								// A response without a result key throws JSONException, which is
								// caught and logged; dismiss is then skipped and the dialog stays
								// open.
								if(response.getString("result").equals("success"))
								{
									SharedPreferences settings = null;
									
									settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
									
									// Editor object to make preference changes:
									SharedPreferences.Editor editor = settings.edit();
									
									// Saves tracks privacy as "2" and turns the private-activities
									// flag off, so the local settings match the server after
									// success.
									editor.putString(ProfileHelper.PRIVACY_TRACKS_PREF, "2");
									editor.putBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, false);
									editor.apply();
									
									// The confirmation is built before dismiss, while getActivity
									// still returns the host activity.
									new AlertDialog.Builder(getActivity())
									.setMessage(getActivity().getString(R.string.LAB_ALL_PUBLIC_ACTIVITIES))
									.setCancelable(false)
									.setPositiveButton(getActivity().getString(R.string.LAB_OK),
											new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface arg0, int arg1){
										}
									})
									.show();
								}
								// Reached for any result value that was read, so a non-success
								// answer also closes the dialog, but without saving.
								dismiss();
							}catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					},new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) 
						{
							dismiss();
						}
					});
					
					// Each attempt waits 7500 ms. retry rethrows the error at once, so a timeout
					// or failure goes straight to the error listener with no second attempt.
					jsonReq.setRetryPolicy(new RetryPolicy() 
					{
						
						@Override
						public void retry(VolleyError error) throws VolleyError 
						{									
							throw error;
						}
						
						@Override
						public int getCurrentTimeout() 
						{					
							return 7500;
						}
						
						@Override
						public int getCurrentRetryCount() 
						{					
							return 1;
						}
					});

					// Adding request to request queue:
					requestQueue.add(jsonReq	);
				}else{
					// Without a connection nothing is sent, and this dialog stays open under the
					// alert.
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					alert.setMessage(getActivity().getString(R.string.LAB_PLACEHOLDER_NO_INTERNET))
					.setCancelable(false)
					.setPositiveButton(getActivity().getString(R.string.LAB_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
	
								}
	
							}).show();
				}
				
			}
		});
		
		Button btnLater = (Button) view.findViewById(R.id.btnLater);
		btnLater.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		
		
		new RelativeLayout(getActivity()).setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The window is full width but fixed at 460 dp high, converted to pixels for the current
		// screen.
		int height = UnitConverter.dpToPx(460, getResources());
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
		Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");
		return dialog;
		
	}
	
	/**
	 * Builds the POST body. A logged-out user, whose stored username is empty, gets an empty map.
	 * Otherwise the map holds the username as is, plus a Base64 copy of its bytes in the platform
	 * default charset with no line breaks, e.g. "abc" is sent as userlogged = "YWJj".
	 */
	public Map<String, String> getParams()
	{				
		Map<String, String> params=new HashMap<String, String>();				
		
		// Check if user is logged in:	
		String username =  SharedPreferencesHelper.getInstance(getActivity()).
				getString("username", "");

		// If user is logged, then set the username:
		if (!username.isEmpty()){
			params.put("username", username);
			params.put("userlogged", Base64.encodeToString(username.getBytes(), Base64.NO_WRAP));
		}
		
		return params;
	}
}
