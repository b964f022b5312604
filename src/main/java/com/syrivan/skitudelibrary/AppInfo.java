/*
 * Fills the rows of an information preference screen with version and update details taken from
 * four database helpers, the package manager, shared preferences and Globalvariables. onCreate
 * sets the values that depend only on local data and adds a hidden gesture to the app version row.
 * onCreateView runs after it and fills or blanks the live-data rows depending on whether a resort
 * is selected, which can overwrite the POI version row set earlier. The hosting activity calls
 * customOnBackPressed to pop this screen or to require a second back press within four seconds.
 */
package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.UserDatabaseExport.UserDatabaseExport;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class AppInfo extends PreferenceFragment{
	
	/**
	 * Kept from onCreate so the login dialog's click handler can reach the activity; loginDialog
	 * relies on this and res being set first.
	 */
	private Activity activity;
	
	private Resources res;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; the starting value 0
	 * makes the first press always fall outside the window.
	 */
	private long lastBackPressTime = 0;
	
	/**
	 * Counts taps on the app version row and goes back to 0 when it reaches
	 * APP_VERSION_MAX_CLICK_COUNT, so each export needs a fresh run of 10 taps.
	 */
	private int appVersionClickCount = 0;
	private int APP_VERSION_MAX_CLICK_COUNT = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_data_info);
		
		res = getActivity().getResources();
		activity =getActivity();
		
		sendCreenNameToAnalytics();
		
		final Preference prefStringsVersion = findPreference("pref_key_strings_updated");
		prefStringsVersion.setTitle(String.valueOf(DataBaseHelperStrings.getInstance(
				getActivity().getApplicationContext()).getDBVersion()));
		
		final Preference prefAppDbVersion = findPreference("pref_key_appdb_updated");
		long dbVersion = DataBaseHelperAppData.getInstance(getActivity().
				getApplicationContext()).getDBVersion();
		// The stored version is read as seconds since the epoch and scaled to milliseconds for
		// Date, e.g. 1,500,000,000 becomes 1,500,000,000,000 ms.
		String formattedDate = DateAndTimeHelper.getFormattedDate(
				new Date(dbVersion * 1000L), 0, getActivity());
		prefAppDbVersion.setTitle(formattedDate);
		
		final Preference prefSkitudedbVersion = findPreference("pref_key_skitudedb_version");
		prefSkitudedbVersion.setTitle(String.valueOf(DataBaseHelperBratadexData.getInstance(
				getActivity().getApplicationContext()).getDBVersion()));
		
		final Preference prefPoisVersion = findPreference("pref_key_pois_version");
		prefPoisVersion.setTitle(String.valueOf(DataBaseHelperBratadexPois_Dynamic.getInstance(
				getActivity().getApplicationContext()).getDBVersion()));
		
		String appVersion = "-";
		
		PackageManager manager = getActivity().getPackageManager();
		
		// Set app version to pref_app_version:
		if(manager != null){
			
			PackageInfo info;
			try {
				info = manager.getPackageInfo(
					    getActivity().getPackageName(), 0);
				appVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appVersion = null;
			}
		}
		
		final Preference appVersionPreference = findPreference("pref_key_app_version");
		appVersionPreference.setTitle(appVersion);
		appVersionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				// On the tenth tap the counter resets. Export then runs only with an active
				// connection and a stored username; without a username the login dialog is shown
				// instead.
				appVersionClickCount++;
				
				// Export user database:
				if (appVersionClickCount == APP_VERSION_MAX_CLICK_COUNT){
					appVersionClickCount = 0;
					if (Utils.isInternetActive(getActivity().getApplicationContext())) {
						SharedPreferencesHelper pref = SharedPreferencesHelper.
								getInstance(getActivity().getApplicationContext());
						
						// The user is logged, export the databases:
						if (!pref.getString("username", "").isEmpty()) {
							Toast.makeText(getActivity(), R.string.LAB_PREPARE_EXPORT_DATA,
									Toast.LENGTH_SHORT).show();
							UserDatabaseExport.getDatabases(getActivity(), getActivity().getApplicationContext());
						} else {
							loginDialog();
						}
					}else
						Toast.makeText(getActivity(), 
								AppInfo.this.getString(R.string.GUA_INTERNET_NOT_AVAILABLE),
								Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the click unhandled, so the preference's default click
				// handling still runs.
				return false;
			}
		});
		
		// Set device token to the pref_devicetoken:
		String device_token = SharedPreferencesHelper.getInstance(getActivity().
				getApplicationContext()).getString("registration_id", "");
		
		// Shows only the first 20 characters followed by "..."; an empty stored id stays empty.
		if(!device_token.isEmpty())
			device_token = device_token.subSequence(0, 20) + "...";
		
		findPreference("pref_key_devicetoken").setTitle(device_token);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().setTitle(R.string.LAB_INFO_APP);
		
		boolean hasConnection;
		
		// A resort id of 0 means no resort is selected, which is treated as having no live data to
		// show.
		if(Globalvariables.getIdResort()==0)
			hasConnection=false;
		else
			hasConnection=true;
		
		// Set real time updated date to pref_rtdata_updated:
		if (hasConnection) {

			// Like the app database version, the last real-time update is stored in seconds and
			// converted to milliseconds.
			long seconds = Globalvariables.getLastRtdataUpdate();
			String formattedDate = DateAndTimeHelper.getFormattedDate(
					new Date(seconds * 1000L), 0, getActivity());

			findPreference("pref_key_rtdata_updated").setTitle(formattedDate);

			Preference prefSnowCondData = findPreference("pref_key_snow_conditions_updated");
			
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
			// Only "summer" shows the summer conditions date; any other value, including the
			// default "winter", shows the snow conditions date.
			String seassonMode = sharedPreferencesHelper.getString("seasonMode", "winter");
			if(seassonMode.equals("summer") )
				prefSnowCondData.setTitle(String.valueOf(Globalvariables.getSummerConditionsUpdated()));
			else 
				prefSnowCondData.setTitle(String.valueOf(Globalvariables.getSnowConditionsUpdated()));
			final Preference prefWeatherData = findPreference("pref_key_weather_updated");
			prefWeatherData.setTitle(String.valueOf(Globalvariables.getWeatherDateUpdated()));

		}else{ 
				findPreference("pref_key_rtdata_updated").setTitle("-");
				findPreference("pref_key_snow_conditions_updated").setTitle("-");
				findPreference("pref_key_weather_updated").setTitle("-");
				// Without a resort the POI version row is blanked too, replacing the number set in
				// onCreate.
				findPreference("pref_key_pois_version").setTitle("-");
			 }
		
		View view =  super.onCreateView(inflater, container, savedInstanceState);
			
		return view;
	}
	
	/**
	 * On accept, records this class name as the place to return to after login, then opens the
	 * login window.
	 */
	private void loginDialog() {
		new AlertDialog.Builder(getActivity())
 		.setTitle(res.getString(R.string.LAB_ATTENTION))
 		.setMessage(res.getString(R.string.SN_alrt_loginReqMessage))
 		.setCancelable(true)
 		.setPositiveButton(res.getString(R.string.LAB_ACCEPT), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog,
 					int which){

 			Globalvariables.setRedirectAfterLogin("com.syrivan.skitudelibrary.AppInfo");
 			Utils.goToLoginWindow(res, activity);

 			}
 		}).show();
	}
	/**
	 * Sets custom dimension 1 to the stored resort name ("-" if none) and dimension 2 to the
	 * language code. The cast requires the host application to be a BratadexApplication.
	 */
	public void sendCreenNameToAnalytics() { // Send to analytics the name of this screen:

		Tracker appTracker = ((BratadexApplication) this.getActivity().getApplication()).getTracker();

		appTracker.setScreenName("Metadata - About Data");

		/* Set 2 custom dimensions: 1. Resort name, 2. Language code */
		String idResort = SharedPreferencesHelper.getInstance(this.getActivity().getApplicationContext()).getString("nameResort", "-");
		String langCode = Utils.getLang(this.getActivity());
		appTracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, idResort)
				.setCustomDimension(2, langCode)				
		.build());
	}

	
	/**
	 * Returns true when the press was consumed and false when the caller should carry on with its
	 * own back handling. Outside the 4000 ms window it pops the back stack if there are entries,
	 * without starting the window; otherwise it shows the toast and starts the window. Example:
	 * toast at 10,000 ms, then a press at 12,000 ms returns false, and a press at 15,000 ms shows
	 * the toast again.
	 */
	public boolean customOnBackPressed(){
		Toast onBackPressedToast = Toast.makeText(getActivity(), R.string.toastExit, Toast.LENGTH_SHORT);

		if (lastBackPressTime < System.currentTimeMillis() - 4000) {

			FragmentManager fm = getActivity().getFragmentManager();
			if (fm.getBackStackEntryCount() != 0) {
				if (onBackPressedToast != null) 
					onBackPressedToast.cancel();						

				fm.popBackStack();
				
				return true;
			}
			onBackPressedToast.show();

			lastBackPressTime = System.currentTimeMillis();

			return true;

		}else{
			if (onBackPressedToast != null) 
				onBackPressedToast.cancel();

			return false;
		}
	}
}
