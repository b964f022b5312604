/*
 * Shows one challenge in a fragment: onCreateView renders the challenge's HTML description in a
 * WebView and sets up a standings button and an action button whose label and behavior depend on
 * the challenge's status, type, join state and connectivity. The challenge must be handed in
 * through setChallenge before the view is created; without it the fragment pops itself off the
 * back stack. The action button either joins through JoinChallengeTask, which posts to the backend
 * off the main thread and then rebuilds the button and options menu, or opens the tracker, gallery
 * or route map matching the challenge type. The options menu offers leaving the challenge, which
 * runs the same task with the unjoin action.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.ChallengesHelper;
import com.syrivan.skitudelibrary.Helpers.ChangeResortTask;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.BratadexGallery;
import com.syrivan.skitudelibrary.Profile.MyBratadex.WelcomeMyBratadex;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.ChallengesRankings;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment built around a single ChallengeItem that every handler reads; JoinChallengeTask is the
 * only code here that changes its joined flag.
 */
public class ChallengeDetail extends BratadexFragment {
	
	private static final String TAG = "Challenges";
	/**
	 * Values of ChallengeItem.getType() that choose the action button label and the section
	 * openSection navigates to.
	 */
	private static final String TYPE_TRACKING = "tracking";
	private static final String TYPE_GEOPHOTOS = "geophotos";
	private static final String TYPE_MIXED = "mixed";
	private static final String TYPE_SKIMO = "skimo";
	/**
	 * Sent as the "action" field of the backend request; joinChallenge treats any action other
	 * than this one as leaving.
	 */
	protected static final String ACTION_JOIN = "join";
	private static final String ACTION_UNJOIN = "unjoin";
	/**
	 * Values of ChallengeItem.getStatus(): only open shows a section button, and closed hides the
	 * action button entirely.
	 */
	private static final String STATE_OPEN = "open";
	private static final String STATE_NOT_STARTED = "notstarted";
	private static final String STATE_CLOSED = "closed";
	
	
	/**
	 * Kept as a field because configureActionButton looks up its buttons here, both during
	 * onCreateView and again from JoinChallengeTask.onPostExecute.
	 */
	protected View view;
	private ChallengeItem challenge;
	/**
	 * Created only when the challenge has a description, and dismissed in onPageFinished.
	 */
	private ProgressDialog progressBar;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.challenge_detail_webview, container, false);
		
		// The screen name differs for the skimo type; the id is appended as a string label.
		if (challenge!=null) {
			if (challenge.getType().equals(TYPE_SKIMO)) {
				sendScreenNameToAnalytics("Gamification - Timed routes Detail", "" + challenge.getId());
			} else {
				sendScreenNameToAnalytics("Gamification - Challenge Detail", "" + challenge.getId());
			}
		}
		
		// Hides the logo bar when the legal_name resource equals this fixed value.
		if (res.getString(R.string.legal_name).equals("Bratadex")) {
			RelativeLayout logoBar = (RelativeLayout) view.findViewById(R.id.bar_bratadex);
			logoBar.setVisibility(View.GONE);
		}
		
		if (challenge!=null) {
			activity.setTitle(challenge.getTitle());
			
			// Both buttons are configured before the WebView starts loading, so they respond while
			// the description is still loading.
			configureViewStandingsButton();
			configureActionButton();
			
			// Inicializar WebView
			if (challenge.getDescription()!=null) {
				// Shown until onPageFinished; if the description is null no dialog is created and
				// the WebView is left empty.
				progressBar = ProgressDialog.show(activity, "", getString(R.string.SN_WEBCAMS_LOADING));
				WebView webView = (WebView) view.findViewById(R.id.webView_window);
				WebSettings webSettings = webView.getSettings();
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
				// JavaScript is needed so onPageFinished can call webViewLoaded inside the loaded
				// description.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				WebViewClient webViewClient = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if ((url != null) && (url.startsWith("http://"))) {
							view.getContext().startActivity(
									new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						} else {
							return false;
						}
					}
					@Override
					public void onPageFinished(WebView view,String url){
						// Webview ready
						if (progressBar.isShowing()){
							progressBar.dismiss();
						}
						// Runs the page's own webViewLoaded function after loading, once the
						// progress dialog is gone.
						view.loadUrl("javascript:webViewLoaded()");
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Shows the WebView error text in an alert whose only button just closes
						// it.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						builder.setTitle("Error")
						.setMessage(description)
						.setPositiveButton(getText(R.string.FFSU_ALERTOKBUTTON), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Do nothing
							}
						})
						.show();
					}
				};
				webView.setWebViewClient(webViewClient);
				// With a null base URL the description string itself is rendered as UTF-8 HTML
				// rather than fetched from a URL.
				webView.loadDataWithBaseURL(null, challenge.getDescription(), "text/html", "UTF-8", null);
			}

		} else {
			// Without a challenge there is nothing to show, so the screen is left and the buttons
			// and WebView are never set up.
			popBackStack();
		}
		
		// Applied on both paths, after all text has been set.
		Utils.setFontToViewOpenSansRegular(context, view);

		return view;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The abandon item appears only when the user is joined, online, and the status is open or
		// notstarted; a closed challenge or an offline device gets no menu.
		if ( challenge.isUserJoined() 
				&& Connections.isOnline(getActivity().getApplicationContext())
				&& (challenge.getStatus().equals(STATE_OPEN) || challenge.getStatus().equals(STATE_NOT_STARTED)) ) {

			inflater.inflate(R.menu.challenge_detail_settings, menu);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.action_abandon) {
	        	// Leaves in the background; onPostExecute calls invalidateOptionsMenu, which
	        	// rebuilds this menu so the item disappears once the joined flag is false.
	        	new JoinChallengeTask().execute(ACTION_UNJOIN);
	            return true;
	    }
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Wires the standings button to open ChallengesRankings, or hides it when the challenge has no
     * rankings.
     */
    private void configureViewStandingsButton() {
		Button viewRankings = (Button) view.findViewById(R.id.view_standings);
		if (challenge.isHaveRankings()) {
			viewRankings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Bundle args = new Bundle();
					// The id is passed as a string; the join flag lets the rankings screen know
					// whether the user takes part.
					args.putString("challengeId", String.valueOf(challenge.getId()));
					args.putString("challengeTitle", challenge.getTitle());
					args.putBoolean("challengeUserJoined", challenge.isUserJoined());
					if (challenge.getType().equals(TYPE_SKIMO)) {
						args.putString("screenName", "Gamification - Timed routes Standings");
					} else {
						args.putString("screenName", "Gamification - Challenge Standings");
					}
					
					String loggedUser = SharedPreferencesHelper.getInstance(context).getString("username", "");
					// A username in this fragment's arguments wins; without arguments, or without
					// that key, the logged-in username is used, which may be empty.
					args.putString("username", getArguments() != null ? getArguments().getString("username", loggedUser) : loggedUser);
					
					ChallengesRankings rankings = new ChallengesRankings();
					rankings.setArguments(args);
					FragmentTransaction ft = mainFM.beginTransaction();
					// Added to the back stack so Back returns to this detail screen.
					ft.replace(R.id.main_container, rankings, "rankingFragment");
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		} else {
			viewRankings.setVisibility(View.GONE);
		}
	}
    
    
	/**
	 * Decides the action button: hidden for closed challenges, a join button when online and not
	 * yet joined, otherwise the type-specific button from setSpecificActionButton. It runs again
	 * after every join or unjoin.
	 */
	private void configureActionButton() {

		Button actionButton = (Button) view.findViewById(R.id.action_button);
		
		if (challenge.getStatus().equals(STATE_CLOSED)) {
			actionButton.setVisibility(View.GONE);
    	} else {
			// Set visible explicitly because an earlier pass may have hidden it;
			// setSpecificActionButton can still hide it again.
			actionButton.setVisibility(View.VISIBLE);

			// Offline users who have not joined also fall through to setSpecificActionButton
			// instead of seeing a join button.
			if ((Connections.isOnline(getActivity().getApplicationContext())) && !challenge.isUserJoined()) {
				if (challenge.isSponsored()) {
					actionButton.setBackgroundResource(R.color.background_button_sponsored);
					actionButton.setText(res.getString(R.string.LAB_CHALLENGE_SPONSORED_JOIN));
				} else {
					actionButton.setBackgroundColor(Color.parseColor("#22c064"));
					actionButton.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
				}
				actionButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						
						// A non-empty stored username is the login check used throughout this
						// fragment.
						if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
							String name = preferences.getString(ProfileHelper.USER_NAME_PREF, "");
							String surname = preferences.getString(ProfileHelper.USER_SURNAME_PREF, "");
							
							// Sponsored challenges ask once for acceptance of the conditions, then
							// require name and surname, and only then send the join.
							if (challenge.isSponsored()) {
								if (!SharedPreferencesHelper.getInstance(context).getBoolean("hasAcceptedCahllengesSponsoredConditions", false)) {
	
									AlertDialog.Builder dialogo= new AlertDialog.Builder(getActivity());
									dialogo.setTitle(res.getString(R.string.LAB_CHALLENGE_SPONSORED));
									dialogo.setMessage(res.getString(R.string.LAB_CHALLENGE_SPONSORED_ALERT));
									dialogo.setCancelable(true);
									dialogo.setPositiveButton(res.getString(R.string.LAB_YES),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogo1, int id) {
											
											// Storing the flag with commit means the conditions
											// dialog is skipped on later taps; accepting here
											// joins at once, without the name check of the next
											// branch.
											SharedPreferences.Editor edit = SharedPreferencesHelper.getInstance(context).getEditor();
											edit.putBoolean("hasAcceptedCahllengesSponsoredConditions", true);
											edit.commit();
											
											if (Utils.isInternetActive(getActivity().getApplicationContext())) {
												// The join is sent only while the user is not yet
												// joined and internet is active; otherwise the tap
												// does nothing visible.
												if (!challenge.isUserJoined()) {
													new JoinChallengeTask().execute(ACTION_JOIN);
												}
											}
	
										}
									});
	
									dialogo.setNegativeButton(res.getString(R.string.LAB_RESPONSE_NOT_NOW),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogo1, int id) {
											// Do nothing
										}
									});
									dialogo.show();
									
								} else if (name.isEmpty() || surname.isEmpty()) {
									
									AlertDialog.Builder dialogo= new AlertDialog.Builder(getActivity());
									dialogo.setTitle(res.getString(R.string.LAB_LOGIN_REGISTER_COMPLETE_DATA));
									dialogo.setMessage(res.getString(R.string.LAB_ALERT_NAME_SURNAME_REQUIRED));
									dialogo.setCancelable(true);
									dialogo.setPositiveButton(res.getString(R.string.LAB_ALERT_CONFIGURE), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogo1, int id) {
											ProfileSettingsFilter fProfileSettings = new ProfileSettingsFilter();
											FragmentTransaction ft = mainFM.beginTransaction();
											ft.replace(R.id.main_container, fProfileSettings, "fragmentProfileSettingsFilter");
											ft.addToBackStack(null);
											ft.commit();
										}
									});
									dialogo.setNegativeButton(res.getString(R.string.LAB_RESPONSE_NOT_NOW),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogo1, int id) {
											
										}
									});
									dialogo.show();
								} else {
									// All sponsored prerequisites are met, so the join goes out
									// directly.
									if (Utils.isInternetActive(getActivity().getApplicationContext())) {
										if (!challenge.isUserJoined()) {
											new JoinChallengeTask().execute(ACTION_JOIN);
										}
									}
								}
							} else {
								// Non-sponsored challenges need only login and internet to join.
								if (Utils.isInternetActive(getActivity().getApplicationContext())) {
									if (!challenge.isUserJoined()) {
										new JoinChallengeTask().execute(ACTION_JOIN);
									}
								}
							}
						} else {
							// Logged-out users get a toast and the welcome screen, with this
							// screen kept on the back stack.
							Toast.makeText(getActivity(), R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG).show();
							WelcomeMyBratadex fWelcomeMySki = new WelcomeMyBratadex();
							FragmentTransaction ft = mainFM.beginTransaction();
							ft.replace(R.id.main_container, fWelcomeMySki, "fragmentWelcomeBratadex");
							ft.addToBackStack(null);
							ft.commit();  
						}
					}
				});
			} else {
				setSpecificActionButton(challenge);
			}
		}
	}
	
	/**
	 * Used when the user has joined or is offline; the button shows only for open challenges,
	 * labelled by type, and every click goes to openSection.
	 */
	private void setSpecificActionButton(ChallengeItem challenge) {
		
		Button actionButton = (Button) view.findViewById(R.id.action_button);
		
		// Closed was handled by the caller, so the hidden case here is mainly notstarted.
		if (challenge.getStatus().equals(STATE_OPEN)) {

			String type = challenge.getType();

			if (type.equals(TYPE_GEOPHOTOS)) {
				actionButton.setText(res.getString(R.string.SN_TRACKER_GEOLOCATED));
				actionButton.setBackgroundResource(R.color.bratadex_blau);
			} else if (type.equals(TYPE_TRACKING) || type.equals(TYPE_MIXED)) {
				actionButton.setText(res.getString(R.string.LAB_RECORD_TRACK));
				actionButton.setBackgroundResource(R.color.bratadex_blau);
			} else if (challenge.getType().equals(TYPE_SKIMO)) {
				actionButton.setText(res.getString(R.string.ALERT_TRACK_INVALID_CONTINUE));
				// The eight-digit form carries an alpha byte first, as Color.parseColor reads
				// #AARRGGBB.
				actionButton.setBackgroundColor(Color.parseColor("#e622c064"));
				actionButton.setTextColor(Color.WHITE);
			} else {
				actionButton.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
				actionButton.setBackgroundResource(R.color.bratadex_blau);
			}
			
			actionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openSection();
				}
			});
		} else {
			actionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires login and high-accuracy GPS; otherwise it shows the welcome screen or the GPS
	 * dialog instead of a section.
	 */
	private void openSection() {
		if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
			
			if (Connections.isGPSEnabledHighAccuracy(getActivity().getApplicationContext())) {
				
				// A running tracking service is told to stop through the "order" extra before any
				// challenge section opens.
				if (Utils.isMyServiceRunning(TrackingService.class, activity)) {
					Intent serviceIntent = new Intent(activity, TrackingService.class);
					serviceIntent.putExtra("order", "stop");
					activity.startService(serviceIntent);
				}
				
				String type = challenge.getType();
				if (type.equals(TYPE_GEOPHOTOS)) {
					openGeophotoSection(challenge);
				} else if (type.equals(TYPE_TRACKING) || type.equals(TYPE_MIXED)) {
					openTrackingSection(challenge);
				} else if (type.equals(TYPE_SKIMO)) {
					openSkimoSection(challenge);
				}
				
			} else {
				showGpsDialog();
			}
			
		} else {
			Toast.makeText(getActivity().getApplicationContext(), R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG).show();
			WelcomeMyBratadex fWelcomeMySki = new WelcomeMyBratadex();
			FragmentTransaction ft = mainFM.beginTransaction();
			ft.replace(R.id.main_container, fWelcomeMySki, "fragmentWelcomeBratadex");
			// This transaction is not added to the back stack, so Back does not return to the
			// detail screen from here.
			ft.commit();  
		}
	}
	
	private void openTrackingSection(ChallengeItem challenge) {
		// Opens the tracker with no arguments; the challenge is not passed on.
		Tracker fTracker = new Tracker();
		FragmentTransaction ft = mainFM.beginTransaction();
		ft.replace(R.id.main_container, fTracker, "fragmentTracker");
		ft.addToBackStack(null);
		ft.commit();
	}

	private void openGeophotoSection(ChallengeItem challenge) {
		Bundle args = new Bundle();
		// Opens the gallery as the user's own profile.
		args.putBoolean("isOwnProfile", true);

		BratadexGallery fGallery = new BratadexGallery();
		fGallery.setArguments(args);
		FragmentTransaction ft = mainFM.beginTransaction();
		ft.replace(R.id.main_container, fGallery, "fragmentBratadexGallery");
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Skimo routes need a gender in the profile; once one is set, the challenge's resort must
	 * match the current one before the route map opens.
	 */
	private void openSkimoSection(final ChallengeItem challenge) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String gender = preferences.getString(ProfileHelper.GENDER_PREF, "");
		// An empty gender or the "undefined" label both count as missing; the dialog has only a
		// configure button and can be cancelled.
		if(gender.isEmpty() || gender.equals(res.getString(R.string.LAB_GENDER_UNDEFINED))){
			AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        		dialogo.setTitle(res.getString(R.string.LAB_ATTENTION));
        		dialogo.setMessage(res.getString(R.string.ALERT_NO_GENDER));
        		dialogo.setCancelable(true);
        		dialogo.setPositiveButton(res.getString(R.string.LAB_ALERT_CONFIGURE), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
					ProfileSettingsFilter fProfileSettings = new ProfileSettingsFilter();
					FragmentTransaction ft = mainFM.beginTransaction();
			           ft.replace(R.id.main_container, fProfileSettings, "fragmentProfileSettingsFilter");
			           ft.addToBackStack(null);
			           ft.commit();	  
				}
			});
        		dialogo.show();
		}else{

			Log.i("Temp","Challenge id resort: "+challenge.getIdResort());
			Log.i("Temp","id launcher: "+Globalvariables.getIdResort());
			// Builds the RouteMap arguments from the challenge and opens it; called directly or
			// handed to ChangeResortTask.
			ChangeResortTask.ChangeResortListener listener = new ChangeResortTask.ChangeResortListener() {
					@Override
					public void onChangeResort() {
						Bundle args= new Bundle();
						args.putBoolean("mustCenterMap", true);
						args.putString("layout_type","B");
						args.putString("challengeId", String.valueOf(challenge.getId()));
						args.putString("routeType", challenge.getActivity());
						args.putString("title", String.valueOf(challenge.getTitle()));
						args.putBoolean("challengeUserJoined", challenge.isUserJoined());
						RouteMap fRoutes = new RouteMap();
						fRoutes.setArguments(args);
						FragmentTransaction ft = mainFM.beginTransaction();
						ft.replace(R.id.main_container, fRoutes, "fragmentRutes");
						ft.addToBackStack(null);
						ft.commit();
					}
				};
		    int gID=challenge.getIdResort();
		    // Same resort as the current global one opens the map at once; otherwise
		    // ChangeResortTask receives the listener and the challenge's resort id.
		    if(gID==Globalvariables.getIdResort()){
		    	    listener.onChangeResort();
		    }else{
				// Challenge resort not set on launcher
    	    			new ChangeResortTask(this, listener, gID).execute();
    	    		}
				
			}
    }
	
	/**
	 * Posts the join or unjoin form to the backend and, only when the JSON "result" is "success",
	 * sets the challenge's joined flag to match the action. A null response, a "fail" result or
	 * any other value leaves the flag unchanged. It blocks on the network, so JoinChallengeTask
	 * calls it from a background thread.
	 */
	protected void joinChallenge(String username, String challengeId, String action, Context context) throws JSONException {

		ContentValues body = new ContentValues();
		body.put("username", username);
		body.put("challenge_id", challengeId);
		body.put("action", action); 

		String userLoggedIn = SharedPreferencesHelper.getInstance(context).getString("username", "");
		if (!userLoggedIn.isEmpty()) {
			// The logged-in name is Base64-encoded with NO_WRAP so the value holds no line breaks;
			// getBytes uses the platform default charset.
			body.put("userlogged", Base64.encodeToString(userLoggedIn.getBytes(), Base64.NO_WRAP));
		}

		String url = "https://data.challenges-backend.example/challenges/inputChallenges.php?";
		JSONObject jsonObject = HTTPFunctions.makePostUrlRequestJsonObject(url, body, context, false);

		if (jsonObject != null) {
			// Starts empty so a missing "result" key matches neither branch below.
			String apiResponse = "";
			try {
				apiResponse = jsonObject.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (apiResponse.equals("success")) {
				Log.i(TAG,"JSON response is SUCCESS");
				if (action.equals(ACTION_JOIN)) {
					// The flag is changed on the background thread and read later by onPostExecute
					// on the main thread.
					challenge.setUserJoined(true);
				} else {
					challenge.setUserJoined(false);
				}
			} else if (apiResponse.equals("fail")) {
				Log.i(TAG,"JSON response is FAIL");
			}
		}
	}
	
	/**
	 * Runs joinChallenge off the main thread with params[0] as the action, then refreshes the
	 * screen and notifies any receiver the caller supplied.
	 */
	class JoinChallengeTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {

			Activity activity = getActivity();
			// If the fragment is no longer attached, no request is sent.
			if (activity != null) {

				String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
				String action = params[0];

				try {
					// Send the join or unjoin action to the backend
					joinChallenge(username, String.valueOf(challenge.getId()), action, activity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if (getActivity() != null) {
				// The join message appears only when the user ended up joined; leaving shows none.
				if (challenge.isUserJoined()) {
					ChallengesHelper.showJoinMessage(ChallengeDetail.this, mainFM, getActivity(), challenge, true);
				}
				
				Bundle resultBundle = new Bundle();
				resultBundle.putString("Result", "OK");
				
				if (getArguments() != null) {
					// The receiver and result code come from this fragment's arguments; the bundle
					// says "OK" whether or not the request changed the joined flag.
					DetachableResultReceiver receiver = getArguments().getParcelable("receiver");
					if (receiver != null) {
						receiver.send(getArguments().getInt("ResultCode"), resultBundle);
					}
				}
				
				// Rebuilds the action button from the updated flag and asks the activity to
				// recreate the options menu.
				configureActionButton();
				getActivity().invalidateOptionsMenu();
				
			}
			
		}
	}


	public ChallengeItem getChallenge() {
		return challenge;
	}


	/**
	 * Must be called before onCreateView; a null challenge makes the fragment pop itself.
	 */
	public void setChallenge(ChallengeItem challenge) {
		this.challenge = challenge;
	}
	
	
}
