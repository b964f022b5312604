/*
 * Shows a progress layout while it posts a track id, a stored certificate value and, when set, the
 * Base64 username to a track-detail endpoint through the shared Volley queue. onCreate reads the
 * arguments that the request in onCreateView uses, so it must run first. On success the JSON goes
 * into Globalvariables, and a bundle of flags is passed to either a tabbed or a single detail
 * fragment, which replaces the main container and is added to the back stack. On failure the
 * progress bar is only hidden.
 */
package com.syrivan.skitudelibrary.TrackDetail;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTrackFromServer extends BratadexFragment{

	Bundle bundle;
	private  String urlMap3D="";
	/**
	 * Last response received; it is set before the bundle is built and is shared through
	 * Globalvariables.
	 */
	JSONObject object = null;
	String idTrack;
	int resortId;
	protected DetachableResultReceiver mReceiver;
	ProgressBar progressBar;
	String urlTrack="";
	/**
	 * Starts false and is only ever set to true, when the response has a non-empty photos array.
	 */
	private boolean hasPhotos = false;
	boolean isOwnProfile = false;
	//Volley
	private RequestQueue requestQueue;
	/**
	 * Cached root view; non-null means this fragment has already created its view once.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, idTrack stays null and resortId stays 0, and both are still passed
		// on.
		bundle=this.getArguments();
		if (bundle!=null) {
			String title = bundle.getString("title", "");
			// An empty or missing title keeps the current activity title.
			if (!title.equals("")) {
				activity.setTitle(title);
			}
			idTrack = bundle.getString("track_id");
			resortId = bundle.getInt("resort_id");
			mReceiver = getArguments().getParcelable("receiver");
			isOwnProfile = getArguments().getBoolean("isOwnProfile");
		}
		requestQueue = VolleyHelper.getInstance().getRequestQueue();
	} 

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		//Show layout with progress bar
		if (view == null) {
			view = inflater.inflate(R.layout.progress_layout, container, false);

			//Set up visual handlers
			progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			// Common app parameters are appended to the URL, while the track-specific values
			// travel in the POST body.
			String urlNoParams = HTTPFunctions.getUrlWithMainBratadexParams("https://data.resortapp.example/timeline/trackDetail.php", getActivity());
			//Get track detail
			readTrackFromServer(urlNoParams, getParams()); 
		} else {
			// On a second view creation the fragment pops the back stack instead of sending
			// another request.
			getActivity().getFragmentManager().popBackStack();
		}
		return view;
	}

	public Map<String, String> getParams() {
		
		Log.i("Tram", "Track Id: "+idTrack);
		Map<String,String> params = new HashMap<String,String>();
		params.put("id", idTrack);
		params.put("id_certificados",SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("id_certificados", ""));
		String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
		if(!username.isEmpty()){
			// NO_WRAP keeps the encoded name on one line with no trailing newline; for example
			// "ana" becomes "YW5h".
			params.put("userlogged", Base64.encodeToString(username.getBytes(),Base64.NO_WRAP));
		}
		return params;
	}

	public void readTrackFromServer(String urlNoParams, final Map<String, String> params){

		// The bar is touched only while the fragment is active and its view exists; the same guard
		// is used when hiding it.
		if (isFragmentActive && progressBar!=null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		//Request the track detail from the server
		VolleyRequestHelper request = new VolleyRequestHelper(
				com.android.volley.Request.Method.POST, urlNoParams,
				params, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							object = jsonObject;

							// The instanceof check skips a photos key holding a non-array value
							// before getJSONArray is called.
							if((object.has("photos")) && (object.get("photos") instanceof JSONArray && object.getJSONArray("photos").length() > 0))
								hasPhotos = true;

							if(object.has("map3d_url"))
								urlMap3D = object.optString("map3d_url", "");

							if (isFragmentActive && progressBar!=null) {
								progressBar.setVisibility(View.GONE);
							}
							Globalvariables.setObject(object);
							Bundle bundle = new Bundle();
							bundle.putString("track_id", idTrack);
							bundle.putInt("resort_id", resortId);
							bundle.putParcelable("receiver", mReceiver);
							bundle.putBoolean("hasPhotos", hasPhotos);
							bundle.putString("urlMap3D", urlMap3D);
							bundle.putBoolean("isOwnProfile", isOwnProfile);
							bundle.putInt("ResultCode",17);


							// Because && binds tighter than ||, any photos select the tabs. A 3D
							// map URL on its own selects them only when the legal_name string
							// resource equals the fixed name. For example, with no photos,
							// urlMap3D "x" and a different name, TrackDetail is shown.
							if (hasPhotos 
									|| (urlMap3D != null && !urlMap3D.isEmpty())
									&& res.getString(R.string.legal_name).equals("Nevada Peaks")) {

								TrackDetailTabs newFragment = new TrackDetailTabs();
								newFragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = mainFM.beginTransaction();
								// Both branches use the same tag and add to the back stack, so
								// pressing back returns to this fragment, whose cached view then
								// triggers the pop in onCreateView.
								fragmentTransaction.replace(R.id.main_container, newFragment, "fragmentOnlineTrackDetail");
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();

							} else {
								
								TrackDetail newFragment = new TrackDetail();
								newFragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = mainFM.beginTransaction();
								fragmentTransaction.replace(R.id.main_container, newFragment,"fragmentOnlineTrackDetail");
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} , 
				new Response.ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						// After an error the screen stays on the progress layout with nothing else
						// shown.
						if (isFragmentActive && progressBar!=null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
		// Each attempt waits 7500 ms; retry() rethrows, so a failed attempt goes to the error
		// listener.
		request.setRetryPolicy(new RetryPolicy() {

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}

			@Override
			public int getCurrentTimeout() {
				return 7500;
			}

			@Override
			public int getCurrentRetryCount() {
				return 1;
			}
		});
		//Add it to the Volley request queue
		requestQueue.add(request);
	}
}
