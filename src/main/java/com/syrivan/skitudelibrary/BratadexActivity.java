/*
 * Runs an activity that gathers permission handling, photo, video and avatar capture, location
 * tracking, geofencing and resort switching for the fragments it hosts. Integer codes tie these
 * flows together. Permission request codes 1 to 4 and activity result codes 1 to 4 and 7 route
 * each callback back to the right step. currentMediaRequestType and currentLocationRequestType
 * record which flow started a permission chain, so the grant or denial handler can resume it.
 * Location fixes go to Globalvariables, then to an EventBus LocationChanged post, then to a
 * throttled server upload. EventBus registration and the GoogleApiClient connection open in
 * onStart and close in onStop, so the @Subscribe handlers receive events only while the activity
 * is started.
 */
package com.syrivan.skitudelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Geofencing.CircularGeofenceIntentService;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceIntentService;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Resorts.ResortMenu;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient connection callbacks and the listener passed to
 * requestLocationUpdates. It also implements a Status result callback that toggles the stored
 * geofence flag, and the Task completion listener attached to geofence add and remove.
 */
public class BratadexActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		ResultCallback<com.google.android.gms.common.api.Status>, OnCompleteListener<Void>{

	/**
	 * Set in onCreate. captureVideo and the result handler for code 4 resolve the videos directory
	 * through it, so neither can run before onCreate.
	 */
	public Resources res;

    /**
     * Output URI handed to the camera app for photo and avatar captures. onActivityResult reads it
     * back for codes 1 and 3, and it is kept across recreation through the saved instance state.
     */
    private Uri mImageUri;

	/**
	 * File names of the pending capture. imageFileName is passed to PhotoHelper.guardarFoto, and
	 * videoFileName names the file in the videos directory.
	 */
	private String videoFileName = "";
	private String imageFileName = "";

	private Uri mVideoUri;
	/**
	 * Media flow that started the current permission chain: 3 photo, 4 video, 5 posts
	 * CameraPermissionViewed, 6 storage only. askStoragePermission and askCameraPermission set it
	 * before any request.
	 */
	private int currentMediaRequestType;
	/**
	 * Location mode from the last askLocationPermission or UpdateLocationUpdates call.
	 * triggerLocationServices maps it to an interval and priority, and the denial handler maps it
	 * to a message. It is 0 until a caller picks another mode.
	 */
	private int currentLocationRequestType;

	/**
	 * Marks a pending permission request as part of the avatar or gallery flow. The grant handlers
	 * for codes 2, 3 and 4 then open the avatar camera or the gallery instead of the regular media
	 * flow.
	 */
	private boolean changeProfilePicture = false;

	private FusedLocationProviderClient mFusedLocationClient;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Kept in a field so that hideSettingsSnackBar, and the action's own click handler, can
	 * dismiss the snackbar shown last.
	 */
	Snackbar settingsSnackbar;


	// Geofencing variables

	private ArrayList<Geofence> mGeofenceList;
    private GeofencingClient mGeofencingClient;
    /**
     * Cached by getGeofencePendingIntent so that adding and removing fences use the same
     * PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Mirrors the "<legal_name>.GEOFENCES_ADDED_KEY" preference. addGeofences loads it, and
     * onResult flips and stores it.
     */
    private boolean mGeofencesAdded;

	// Minimum time between two identical alert dialogs
	protected static final int LIMIT_NETWORK_SPEED = 40000;
	/**
	 * True between onStart and onStop. loadResortAndOpenMenuResort checks it before touching
	 * fragments from its completion callback.
	 */
	protected boolean isActivityAlive = false;

	/**
	 * Minimum gap in milliseconds between two uploads in sendLocationToServer.
	 */
	private static final int SEND_LOCATION_TO_SERVER_FREQUENCY = 20000;
	/**
	 * Time of the last upload, seeded with the creation time in onCreate. The first upload can
	 * therefore happen only after more than 20000 ms have passed since the activity was created.
	 */
	private long lastLocationSendedTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inicialitzo resources
		res = getResources();

		// Raw display size in pixels, stored globally at creation time. onConfigurationChanged in
		// this class does not update it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Globalvariables.setScreenHeight(metrics.heightPixels);
		Globalvariables.setScreenWidth(metrics.widthPixels);

		// Build the GoogleApiClient
		buildGoogleApiClient();

		lastLocationSendedTimestamp = System.currentTimeMillis();

		// Geofencing extras
		mGeofenceList = new ArrayList<Geofence>();
		// Starting from null makes getGeofencePendingIntent build the PendingIntent on first use.
		mGeofencePendingIntent = null;

		mGeofencingClient = LocationServices.getGeofencingClient(this);

		 // Seeds the last known position only if coarse location is already granted. No permission
		 // is asked here, so without that grant this step is skipped silently.
		 if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED) {
			 mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			 mFusedLocationClient.getLastLocation()
					 .addOnSuccessListener(this, new OnSuccessListener<Location>() {
						 @Override
						 public void onSuccess(Location location) {
							 // Got last known location. In some rare situations this can be null.
							 if (location != null) {

								 Log.i("Location","Location: "+location);

								 // Follows the same path as onLocationChanged: store globally,
								 // post on EventBus, then try the throttled upload.
								 Globalvariables.setmLastLocation(location);
								 EventBus.getDefault().post(new EventBusEvents.LocationChanged(location));

								 sendLocationToServer(location);
							 }
						 }
					 });
		 }
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Cleared first, so a resort load that finishes after this point skips its fragment
		// transaction.
		isActivityAlive = false;

		// Pairs with register in onStart. EventBus throws if an already registered subscriber
		// registers again, so these two calls must stay balanced.
		EventBus.getDefault().unregister(this);

		// Disconnect the GoogleApiClient
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActivityAlive = true;

		EventBus.getDefault().register(this);

		// Connect the client.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			// connect is asynchronous. onConnected later requests location updates again with the
			// saved mode if fine location is granted.
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * Shows a non-cancelable dialog after a permission is denied. positiveAction picks the retry:
	 * 5 asks for the camera with type 5, 3 asks for the camera with type 3, 6 asks for storage
	 * with type 3, and 2 asks for location in mode 2. Any other value does nothing beyond the
	 * button's default dismissal. negativeAction 1 also pops the top back stack entry, and 2 only
	 * closes the dialog.
	 */
	public void showDeniedPermissionDialog(int message, int positiveButton, int negativeButton, int
			positiveAction, int negativeAction){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(positiveButton,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (positiveAction == 5){
					askCameraPermission(5);
				} else if (positiveAction == 6){
					askStoragePermission(3);
				} else if (positiveAction == 3){
					askCameraPermission(3);
				} else if (positiveAction == 2){
					askLocationPermission(2);
				}
			}
		});
		builder.setNegativeButton(negativeButton,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 1: leave the section, 2: just close the dialog
				if (negativeAction == 1){
					dialog.cancel();
					popBackStack();
				} else if (negativeAction == 2){
					dialog.cancel();
				}
			}
		});

		builder.show();
	}

	/**
	 * The snackbar is anchored to R.id.main_container, so the current layout must contain that
	 * view. Its action opens this app's system settings page, where a denied permission can be
	 * granted by hand.
	 */
	public void showSettingsSnackbar(int messageID, int duration){
		settingsSnackbar = Snackbar.make(findViewById(R.id.main_container), messageID, duration);
		settingsSnackbar.setAction(R.string.FFSW_LABSETTINGSTITLE, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Build intent that displays the App settings screen.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				settingsSnackbar.dismiss();
			}
		});
		settingsSnackbar.show();

	}
	public void hideSettingsSnackBar(){
		if (settingsSnackbar != null) {
			settingsSnackbar.dismiss();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Routes permission results by request code: 1 fine location, 2 camera, 3 storage for
		// media or the gallery, 4 storage for the avatar camera. An empty grantResults array,
		// which Android returns when the request is interrupted, counts as a denial. Only index 0
		// is read because each request asks for a single permission.
		Log.i("Location","onRequestPermissionsResult ");
		switch (requestCode){
			case 1:
			{
				Log.i("Permissions","case ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST ");
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i("Permissions","PERMISSION_GRANTED");
					triggerLocationServices();


				} else {
					// The reaction to a denial depends on the mode that asked. Modes 2 and 4 show
					// an indefinite snackbar, 3 shows a long one, and 1 reports the denial through
					// EventBus. Modes 0, 5 and 6 show nothing.
					if (currentLocationRequestType == 2){
						showSettingsSnackbar(R.string.ALERT_ANDROID_PERMISSION_LOCATION_REQUIRED, Snackbar.LENGTH_INDEFINITE);

					} else if (currentLocationRequestType == 3){
						showSettingsSnackbar(R.string.LAB_CONSEQUENCE_NOT_GEOLOCATE, Snackbar.LENGTH_LONG);

					} else if (currentLocationRequestType == 4){
						showSettingsSnackbar(R.string.ALERT_ANDROID_PERMISSION_LOCATION_REQUIRED, Snackbar.LENGTH_INDEFINITE);

					} else if (currentLocationRequestType == 1){
						// permission denied, boo!
						Log.i("Permissions","PERMISSION_NOT_GRANTED");

						EventBus.getDefault().post(new EventBusEvents.LocationPermissionViewed(false));
					}

				}
				return;
			}
			case 2:{

				Log.i("Permissions","case CAMERA_PERMISSIONS_REQUEST ");
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i("Permissions","PERMISSION_GRANTED. currentMediaRequestType: "+currentMediaRequestType);
					// The avatar flow sets this flag before asking for the camera. The flag is not
					// cleared here, and changeProfilePicture may go on to request storage with
					// code 4.
					if (changeProfilePicture){
						changeProfilePicture();
					} else {
						callCameraActions();
					}

				} else {

					// permission denied, boo!
					Log.i("Permissions","PERMISSION_NOT_GRANTED");

					// Only type 3 and type 5 get a retry dialog, and type 5's cancel button also
					// leaves the section. Other types show nothing.
					if (currentMediaRequestType == 3) {
						showDeniedPermissionDialog(R.string.LAB_CONSEQUENCE_TAKE_PHOTO,
								R.string.LAB_ASK_AGAIN, R.string.LAB_CANCEL,
								3, 2);

					} else if (currentMediaRequestType == 5) {
						showDeniedPermissionDialog(R.string.LAB_CONSEQUENCE_READ_QR,
								R.string.LAB_ASK_AGAIN, R.string.LAB_QUIT_SECTION,
								5, 1);
					}

				}
				return;
			}
			case 3: {

				Log.i("Permissions", "case EXTERNAL_STORAGE_PERMISSIONS_REQUEST ");
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i("Permissions", "PERMISSION_GRANTED. currentMediaRequestType: " + currentMediaRequestType);
					// In the gallery flow storage was the only requirement, so the flag is cleared
					// and the picker opens. Otherwise the chain continues with the camera check
					// for the saved type. For type 6, callCameraActions matches no branch, so
					// nothing launches.
					if (changeProfilePicture) {
						changeProfilePicture = false;
						openGallery();
					} else {
						askCameraPermission(currentMediaRequestType);
					}

				} else {

					// positiveAction 6 retries with askStoragePermission(3), so a retry resumes as
					// a photo flow whatever the original type was.
					showDeniedPermissionDialog(R.string.LAB_CONSEQUENCE_SAVE_PHOTOS,
							R.string.LAB_ASK_AGAIN, R.string.LAB_CANCEL,
							6, 2);

				}
				return;
			}
			case 4:{
				Log.i("Permissions","case EXTERNAL_STORAGE_CHANGE_PROFILE ");
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i("Permissions","PERMISSION_GRANTED. currentMediaRequestType: "+currentMediaRequestType);
					// changeProfilePicture checks camera and storage again. When both are granted
					// it launches the avatar capture with result code 1.
					if (changeProfilePicture){
						changeProfilePicture = false;
						changeProfilePicture();
					}

				} else {

					showDeniedPermissionDialog(R.string.LAB_CONSEQUENCE_SAVE_PHOTOS,
							R.string.LAB_ASK_AGAIN, R.string.LAB_CANCEL,
							6, 2);

				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These result codes match the startActivityForResult calls: 1 avatar camera, 2 gallery
		// pick, 3 photo, 4 video, 7 location settings resolution.
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The avatar name is built from the stored username, so the user "skier" gives
					// "/avatar_skier.jpg" in internal storage, and an empty username gives
					// "/avatar_.jpg".
					String avatarName = "/avatar_"+SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "")+ ".jpg";

					try {
						Log.i("Foto", "mImageUri: " + mImageUri.toString());
						PhotoHelper.guardarImatgePerfil(getApplicationContext(), StorageHelper.getInternalStorageDirectory(getApplicationContext()), avatarName, mImageUri);

						// Update Profile picture
						updateProfilePicture();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
					}

					//Enviamos la foto del usuario al servidor
					HashMap<String, String> params = new HashMap<>();
					// The upload is queued even when the save above failed. Its last argument is
					// the current time in whole seconds, so 1700000000500 ms becomes "1700000000".
					params.put("path", StorageHelper.getInternalStorageDirectory(getApplicationContext())+avatarName);
					UploadQueue.getInstance().addOperation(getApplicationContext(), "avatar", params, ""+System.currentTimeMillis()/1000);
				}
				break;

			case 2:

				// Same steps as code 1, except that the image comes from the picked content in
				// data instead of from mImageUri.
				if (resultCode == Activity.RESULT_OK) {

					String avatarName = "/avatar_"+SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "")+".jpg";

					try {
						Log.i("Foto", "Data: " + data.toString());
						PhotoHelper.guardarImatgePerfilGallery(data, getApplicationContext(), StorageHelper.getInternalStorageDirectory(getApplicationContext()), avatarName);

						//Cargamos y mostramos la imagen de perfil
						updateProfilePicture();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
					}

					HashMap<String, String> params = new HashMap<>();
					params.put("path", StorageHelper.getInternalStorageDirectory(getApplicationContext())+avatarName);
					UploadQueue.getInstance().addOperation(getApplicationContext(), "avatar", params, ""+System.currentTimeMillis()/1000);
				}
				break;

			case 3:

				if (resultCode == Activity.RESULT_OK) {

					Log.i("Photos", "crida guardar foto");

					// RUN THIS CODE AFTER RETURN TO PREVIOUS ACTIVITY
					final Handler handler = new Handler();
					// The Handler is bound to the main looper. The save waits 1000 ms and then
					// runs on the main thread, using whatever mImageUri and imageFileName hold at
					// that moment.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PhotoHelper.guardarFoto(mImageUri, imageFileName, getApplicationContext());
						}
					}, 1000);


				}
				break;

			case 4:
				if (resultCode == Activity.RESULT_OK){
					Log.i("Photos", "crida guardar foto");
					// Saves the video from the same directory and name that captureVideo used. The
					// video is tagged with the global last location, which may still be null if no
					// fix has arrived.
					PhotoHelper.guardarVideo(Globalvariables.getmLastLocation(), getApplicationContext(), new File(StorageHelper.getBratadexVideosDirectory(res), videoFileName).getPath(), videoFileName);

				} else if (resultCode == Activity.RESULT_CANCELED){
					Toast.makeText(this, "Video recording cancelled.", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Failed to record video", Toast.LENGTH_LONG).show();
				}
				break;
			case 7:
				// Result of the location settings resolution dialog
				switch (resultCode) {
					// After the user accepts the settings dialog, the whole permission and
					// settings check runs again for the same mode. A rejection is only logged.
					case Activity.RESULT_OK:
						Log.i("Location", "Location acepted");
						askLocationPermission(currentLocationRequestType);
						break;
					case Activity.RESULT_CANCELED:
						Log.i("Location", "Location rejected");
						break;
				}

		}

	}

	/**
	 * Storage is requested with code 3. Below API level 23 permissions are granted at install
	 * time, so the check is skipped there. Once storage is available, every type except 6 moves on
	 * to the camera check.
	 */
	public void askStoragePermission(int mediaType){
		currentMediaRequestType = mediaType;
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionsHelper
				.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getApplicationContext())){
			Log.i("Permissions","Storage Permision NO OK");
			ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					3);
		} else {
			Log.i("Permissions","Storage Permision OK");
			// Si estamos viendo la pantalla de la camara para hacer foto o video despues pedimos permisos de camara
			if (mediaType != 6){
				askCameraPermission(mediaType);
			}
		}
	}

	/**
	 * The camera is requested with code 2. Once it is granted, callCameraActions dispatches on the
	 * saved type.
	 */
	public void askCameraPermission(int mediaType){
		currentMediaRequestType = mediaType;
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionsHelper
				.checkPermission(Manifest.permission.CAMERA, getApplicationContext())) {
			Log.i("Permissions","Camera Permission NO OK");
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					2);

		} else {

			Log.i("Permissions","Camera Permission OK");
			callCameraActions();
		}
	}


	/**
	 * Lets fragments start the camera chain through EventBus. It runs only while the activity is
	 * registered, between onStart and onStop.
	 */
	@Subscribe
	public void AskForCamera(EventBusEvents.GetCameraPermission evt){
		Log.i("Permissions","AskFOrCamera");
		askCameraPermission(evt.getMediaType());
	}



	/*
	-----------------------------	PHOTOS ----------------------------
	 */


	public void obrirCamara() {
		// A random file name keeps each photo from overwriting an earlier one. mImageUri and
		// imageFileName must be set before launch because the handler for result code 3 reads them
		// back.
		if (!isFinishing()) {
			imageFileName = "JPEG_" + Utils.generateSecureRandom()+".jpg";
			mImageUri = PhotoHelper.getPhotoFileUri(getApplicationContext(),imageFileName);

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

			// Only launch if some app can handle the capture intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// resolveActivity returns null when no app can take pictures. In that case nothing
				// is launched and no result arrives.
				startActivityForResult(takePictureIntent, 3);
			}
		}
	}


	/*
	-----------------------------	GPS FUNCTIONS ----------------------------
	 */
	protected synchronized void buildGoogleApiClient() {
		// The client gets only the LocationServices API. triggerLocationServices uses it for the
		// settings check and for requestLocationUpdates.
		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/**
	 * Fine location is checked whatever the mode. If it is granted, the code goes straight to
	 * triggerLocationServices; otherwise the answer comes back through request code 1.
	 */
	protected void askLocationPermission(int priority) {

		currentLocationRequestType = priority;

		if (PermissionsHelper
				.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getApplicationContext())) {

			Log.i("Permissions","Location Permision OK");
			triggerLocationServices();

		} else {

			Log.i("Permissions","Location Permision NO OK");

			ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION);

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					1);
		}
	}




	protected void triggerLocationServices(){

		// Each call builds a fresh request. Modes with no branch below, including 1, keep the
		// library's default interval and priority.
		mLocationRequest = new LocationRequest();

		// Mode table: 2 and 4 every 2000 ms at high accuracy, 3 and 5 every 4000 ms at high
		// accuracy, 0 every 30000 ms balanced, 6 every 30000 ms at high accuracy (set by
		// addGeofences).
		if (currentLocationRequestType == 2){
			mLocationRequest.setInterval(2000);
			mLocationRequest.setFastestInterval(2000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		} else if (currentLocationRequestType == 3){

			mLocationRequest.setInterval(4000);
			mLocationRequest.setFastestInterval(4000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		} else if (currentLocationRequestType == 5){

			mLocationRequest.setInterval(4000);
			mLocationRequest.setFastestInterval(4000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		} else if (currentLocationRequestType == 4){

			mLocationRequest.setInterval(2000);
			mLocationRequest.setFastestInterval(2000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		} else if (currentLocationRequestType == 0){
			mLocationRequest.setInterval(30000);
			mLocationRequest.setFastestInterval(30000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		} else if (currentLocationRequestType == 6){

			mLocationRequest.setInterval(30000);
			mLocationRequest.setFastestInterval(30000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		} else if (currentLocationRequestType == 1) {
			// Mode 1 only reports the grant to subscribers. The settings check and the update
			// request below still run, with the default request.
			EventBus.getDefault().post(new EventBusEvents.LocationPermissionViewed(true));
		}



		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);

		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());


		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final com.google.android.gms.common.api.Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:

						Log.i("Location","LocationSettingsStatusCodes.SUCCESS");
						// All location settings are satisfied. The client can initialize location requests here.
						if (mGoogleApiClient.isConnected()) {

							// requestLocationUpdates needs a location permission when it is
							// called, so with neither fine nor coarse granted this callback
							// returns without requesting.
							if (android.support.v4.app.ActivityCompat.checkSelfPermission(BratadexActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
									!= PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(BratadexActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
									!= PackageManager.PERMISSION_GRANTED) {
								return;
							}
							LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, BratadexActivity.this);
						} else {
							// If the client is not connected yet, connecting leads to onConnected.
							// That runs askLocationPermission again with the saved mode and so
							// reaches this request again.
							mGoogleApiClient.connect();
						}
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						Log.i("Location","LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
						try {

							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							if (status != null){
								// The system dialog's answer returns to onActivityResult with code
								// 7. Any exception from starting it is swallowed.
								status.startResolutionForResult(
										BratadexActivity.this, 7);

							}

						} catch (Exception e) {

							// Ignore the error.
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

						Log.i("Location","LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
						// Location settings are not satisfied. However, we have no way to fix the
						// settings so we won't show the dialog.
						break;

				}
			}
		});


	}


	/**
	 * Runs when a GoogleApiClient object successfully connects.
	 */

	@Override
	public void onConnected(@Nullable Bundle bundle) {

		// Runs after each connection, including the reconnect in every onStart, so updates are
		// requested again in the last mode. Without fine location it does nothing. Both branches
		// pass the same mode.
		if (PermissionsHelper
				.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
			if (currentLocationRequestType != 0){
				askLocationPermission(currentLocationRequestType);
			} else {
				askLocationPermission(0);
			}

		}

	}


	/**
	 * Callback that fires when the location changes.
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Every fix from requestLocationUpdates arrives here. sendLocationToServer throttles the
		// upload, but the EventBus post is sent for every fix.
		Log.i("Location","Location: "+location);
		Globalvariables.setmLastLocation(location);

		EventBus.getDefault().post(new EventBusEvents.LocationChanged(location));


		sendLocationToServer(location);

	}

	@Subscribe
	public void UpdateLocationUpdates(EventBusEvents.UpdateLocationUpdates updateLocationEvt){
		// Changing the mode reruns the whole chain. The new request for this same listener
		// replaces the earlier interval and priority.
		currentLocationRequestType = updateLocationEvt.getLocationPriority();
		askLocationPermission(updateLocationEvt.getLocationPriority());
	}


	/**
	 * Flips the flag rather than setting it, so each successful Status alternates it between added
	 * and removed. The result is stored under the key that addGeofences reads.
	 */
	public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
		if (status.isSuccess()) {
			// Update state and save in shared preferences.
			mGeofencesAdded = !mGeofencesAdded;
			SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(this).getSP().edit();
			editor.putBoolean(getString(R.string.legal_name) + ".GEOFENCES_ADDED_KEY", mGeofencesAdded);
			editor.apply();

		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}


	public void callCameraActions(){
		// Type 3 opens the photo camera, 4 starts video capture, and 5 hands control back to
		// subscribers through CameraPermissionViewed. Other types do nothing.
		if (currentMediaRequestType == 3){
			obrirCamara();
		} else if (currentMediaRequestType == 4){
			captureVideo();
		} else if (currentMediaRequestType == 5){
			EventBus.getDefault().post(new EventBusEvents.CameraPermissionViewed(true));
		}
	}

	public void addGeofences() {

		// Geofencing needs both the remote "geofencing" flag and the user preference, which is
		// off until the user opts in (as the settings switch and the opt-in prompt read it).
		if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("geofencing", true)){
			Log.i("Geofencing","Geofencing activated");
			// "pref_geofencing" is read from the default shared preferences, not from the helper's
			// store.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_geofencing",false)){
				// The polygon areas are watched by their own service, which the application stops.
				startService(new Intent(getApplicationContext(), PoligonGeofenceIntentService.class));
				// Fences come from resort data near the global last location. If loading throws,
				// mGeofenceList keeps its previous contents, which is the empty list from onCreate
				// on first use.
				try {
					// Recuperamos la lista de Geofences
					mGeofenceList = DataBaseHelperAppData.getInstance(getApplicationContext()).addResortCircularGeofences(getApplicationContext(), Globalvariables.getmLastLocation());

					Log.i("Geofencing","mGeofenceList: "+mGeofenceList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mGeofenceList != null && !mGeofenceList.isEmpty()){

					mGeofencesAdded = SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean(getString(R.string.legal_name) + ".GEOFENCES_ADDED_KEY", false);

					Log.i("Geofencing","Geofencelist count: "+mGeofenceList.size());

					// Fences are registered only when coarse location is granted and the list is
					// not empty. Registering then switches location updates to mode 6, and
					// onComplete reports the outcome.
					if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
							PackageManager.PERMISSION_GRANTED) {

						mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);
						currentLocationRequestType = 6;
						triggerLocationServices();
					}
				}
			}
		}
	}


	public void removeGeofences() {
		// Removes the fences registered with the cached PendingIntent, which is why that intent is
		// reused.
		mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(this);
	}

	private GeofencingRequest getGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

		// INITIAL_TRIGGER_ENTER raises an enter transition at once for any fence the device is
		// already inside when the fence is added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(mGeofenceList);


		return builder.build();
	}

	private PendingIntent getGeofencePendingIntent() {
		// Reuse the PendingIntent if we already have it.
		if (mGeofencePendingIntent != null) {
			return mGeofencePendingIntent;
		}
		// The same explicit intent and request code 0 make getService return a matching
		// PendingIntent, so removal targets the fences that were added with it.
		Intent intent = new Intent(this, CircularGeofenceIntentService.class);
		// We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
		// calling addGeofences() and removeGeofences().
		mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.
				FLAG_UPDATE_CURRENT);
		return mGeofencePendingIntent;
	}



	protected int getAttributeColor(int id) {
		TypedValue color = new TypedValue();
		// With resolveRefs true, references are followed to their final value. Anything that
		// resolves to a non-color type, such as a drawable, returns 0.
		getTheme().resolveAttribute(id, color, true);
		// check if the drawable is either a solid color or color reference
		if (color.type >= TypedValue.TYPE_FIRST_COLOR_INT && color.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return color.data;
		} else {
			return 0;
		}
	}

	protected void showAlertDialog(String title, String message){

		// The map is keyed by message text only, so different titles with the same message share
		// one timer. With the 40000 ms limit, a message shown at 0 s is dropped at 30 s without a
		// new timestamp, then shown at 41 s and its timestamp reset.
		HashMap<String, Long> alertsMessageQueue = Globalvariables.getAlertMessageQueue();
		Long currentTimestamp = System.currentTimeMillis();

		if (alertsMessageQueue.containsKey(message)){
			Long lastTimestamp = alertsMessageQueue.get(message);

			long difference = currentTimestamp - lastTimestamp;

			if (difference > LIMIT_NETWORK_SPEED){
				showDialog(title, message);
				alertsMessageQueue.put(message, currentTimestamp);
			}
		} else {
			showDialog(title, message);
			alertsMessageQueue.put(message, currentTimestamp);

		}

	}

	public void showDialog(String title, String message){
		// Uses the framework AlertDialog with a fixed "OK" label. It is non-cancelable, so only
		// the button closes it.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Offers the system location source settings, and the cancel button only closes. showGpsDialog
	 * below has the same behaviour with different texts.
	 */
	protected void showLocationDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.AlertGPS_NETWORKTitle);
		builder.setMessage(R.string.LAB_LOCATION_REQUEST);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.LAB_OK,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				startActivity(myIntent);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.LAB_CANCEL,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	protected void showGpsDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.AlertGPSTitle);
		builder.setMessage(R.string.LAB_ALERT_GPS_ANDROID);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.LAB_OK,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				startActivity(myIntent);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.LAB_CANCEL,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	public void startHowToGet(double latitude, double longitude){
		// Concatenation uses Double.toString, so 41.5 and 1.25 become "41.5,1.25".
		String coordinates = latitude+","+longitude;
		Utils.openGoogleNavigator(getApplicationContext(), coordinates);
	}


	public void clearBackStack(){
		FragmentManager fm = getFragmentManager();

		// Popping back to the first entry inclusive empties the whole back stack. With no entries,
		// the pop is skipped.
		if(fm.getBackStackEntryCount() > 0){
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void popBackStack() {
		FragmentManager fm = getFragmentManager();
		// Uses the framework FragmentManager, whose popBackStack runs asynchronously.
		fm.popBackStack();
	}

	public void openGallery(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image comes back to onActivityResult with code 2.
		photoPickerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivityForResult(photoPickerIntent, 2);
	}


	public void askPermissionsAndOpenGallery(){

		// Storage is requested with code 3 and the changeProfilePicture flag set, so the grant
		// handler opens the gallery instead of the camera.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionsHelper
				.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getApplicationContext())){
			Log.i("Permissions","Storage Permision NO OK");
			ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			changeProfilePicture = true;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					3);
		} else {
			openGallery();
		}

	}

	public void askPermissionsAndChangeProfilePicture(){

		// The camera is requested with code 2. The grant handler sees the flag and calls
		// changeProfilePicture, which checks storage next.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionsHelper
				.checkPermission(Manifest.permission.CAMERA, getApplicationContext())) {
			Log.i("Permissions","Camera Permision NO OK");
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

			changeProfilePicture = true;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					2);

		} else {
			changeProfilePicture();
		}
	}
	public void changeProfilePicture() {
		Log.i("Permissions", "Camera Permision OK");

		// The avatar camera flow needs both camera and storage. If either is missing, only storage
		// is requested, with code 4; changeProfilePicture is set so its grant handler re-enters here.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!PermissionsHelper
				.checkPermission(Manifest.permission.CAMERA, getApplicationContext())
				|| !PermissionsHelper
				.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getApplicationContext()))) {
			Log.i("Permissions", "Storage Permision NO OK");
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			changeProfilePicture = true;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					4);
		} else {

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


			// Check to make sure the temporary file was successfully removed
			File file = PhotoHelper.createTemporaryFile("picture", ".jpg", this);

			// The temporary file is deleted at once, so only its path remains for the camera app
			// to write to. A null file means nothing is launched.
			if (file != null) {
				file.delete();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mImageUri = FileProvider.getUriForFile(
							getApplicationContext(),
							getApplicationContext().getApplicationContext().getPackageName() + ".fileprovider",
							file);

				} else {
					mImageUri = Uri.fromFile(file);
				}

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

				// The handler for result code 1 saves the captured image as the avatar and queues
				// its upload.
				startActivityForResult(takePictureIntent, 1);

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the pending capture state
		if (mImageUri != null) {

			// Saved so that results for codes 1, 3 and 4 still find their capture target if the
			// activity is recreated while the camera app is in front.
			outState.putString("imageUri", mImageUri.toString());
			outState.putString("imageFileName", imageFileName);
		}

		if (mVideoUri != null) {

			outState.putString("videoUri", mVideoUri.toString());
			outState.putString("videoFileName", videoFileName);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		if ( savedInstanceState.containsKey("imageUri") ) {

			// Each URI key is written together with its file name, so both are restored as a pair.
			mImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
			imageFileName = savedInstanceState.getString("imageFileName");
		}

		if ( savedInstanceState.containsKey("videoUri") ) {

			mVideoUri = Uri.parse(savedInstanceState.getString("videoUri"));
			videoFileName = savedInstanceState.getString("videoFileName");
		}

	}


	public void captureVideo() {
		// If external storage is not writable, only a toast is shown and no capture starts.
		if(StorageHelper.isExternalStorageWritable()) {
			long timestamp = System.currentTimeMillis()/1000;
			Intent captureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// For example, 1700000000500 ms gives the name "1700000000.mp4".
			videoFileName = timestamp+".mp4";
			// The video file is named by epoch seconds. Two captures in the same
			// second write to the same file.
			File videoFile = new File(StorageHelper.getBratadexVideosDirectory(res), videoFileName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mVideoUri = FileProvider.getUriForFile(
						getApplicationContext(),
						getApplicationContext().getPackageName() + ".fileprovider",
						videoFile);
			} else {
				mVideoUri = Uri.fromFile(videoFile);
			}
			captureVideo.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);
			startActivityForResult(captureVideo, 4);
		} else {
			Toast.makeText(getApplicationContext(), res.getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
		}
	}
	public void updateProfilePicture(){

		try {
			// A fragment of another type under this tag throws ClassCastException, which is
			// ignored. When no fragment has the tag, nothing is refreshed.
			Timeline titleFragment =	(Timeline)getFragmentManager().findFragmentByTag("fragmentTimelineProfile");
			if (titleFragment != null) {
				// Refresh the avatar shown in the profile timeline
				titleFragment.actualitzarAvatar();
			}

		} catch (ClassCastException e){

			// Si falla no hacemos nada

		}
	}



	// Allow free rotation while the webcams fragment is shown. Else Force PORTRAIT.
	/*
	* Override onConfigurationChanged to handle orientation change manually
	*/
	public void onConfigurationChanged(Configuration newConfig) {
		// This callback runs only for configuration changes the activity handles itself. The
		// requested orientation then stays in force until the next call.
		if (getFragmentManager().findFragmentByTag("fragmentWebcams") != null){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void sendLocationToServer(final Location location){

		// Uploads only when the share-position preference is on and more than 20000 ms have
		// passed. Math.abs also lets a clock set backwards trigger an upload. For example, with
		// fixes 15 s and 25 s after the last upload, the first is skipped and the second is sent
		// and restarts the window.
		if (SharedPreferencesHelper.getInstance(getApplicationContext()).getDefaultSharedPrefs().getBoolean(ProfileHelper.SHARE_POSITION_PREF, false)){
			if ((Math.abs(lastLocationSendedTimestamp - System.currentTimeMillis()) > SEND_LOCATION_TO_SERVER_FREQUENCY)){

				// The timestamp moves before the username check, so a fix with no stored username
				// still uses up the window.
				lastLocationSendedTimestamp = System.currentTimeMillis();

				final String username = SharedPreferencesHelper.getInstance(this).getString("username", "");
				if (!username.isEmpty()){
					// The network call runs on a plain background thread. Failures only print a
					// stack trace and are not retried.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								UtilsFandF.updateLocation(username,
										SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", ""),
										location.getLatitude(),
										location.getLongitude(),
										getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}




	/**
	 * Switches the current resort. The background step loads resort data for idResort and unzips
	 * the two dynamic databases, then the main thread posts ResetResort and shows ResortMenu.
	 * Cancelling the progress dialog restores the previous resort in globals and preferences.
	 */
	public void loadResortAndOpenMenuResort(final int idResort, final String newResortName){

		new AsyncTask<Integer, Integer, JSONObject>() {

			ProgressDialog progressDialog;
			// Field initializers run when the task is created on the caller's thread, so they
			// capture the resort in use before the background step runs.
			AsyncTask asyncTask = this;

			String currentNameResort = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", "-");
			int currentIdResort = Globalvariables.getIdResort();
			String currentResortAvatarUrl = Globalvariables.getAvatarResort_url();

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(BratadexActivity.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.LAB_LOADING_RESORT));
				progressDialog.show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) interrupts the background step. AsyncTask then skips
						// onPostExecute, so the menu is not opened.
						asyncTask.cancel(true);
						Globalvariables.setIdResort(currentIdResort);
						Globalvariables.setAvatarResort_url(currentResortAvatarUrl);
						SharedPreferences.Editor sp = (SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor());
						sp.putInt("idLauncher", Globalvariables.getIdResort());
						sp.putString("nameResort", currentNameResort);
						sp.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url());
						sp.apply();

						progressDialog.dismiss();
					}
				});
			}

			@Override
			protected JSONObject doInBackground(Integer... params) {

				// idResort comes from the enclosing method, not from params, which is empty
				// because execute() is called with no arguments.
				Context context = getApplicationContext();

				// Populate Resort Data to show en Menu
				DataBaseHelperBratadexData.getInstance(context).getResortDataAndResetResortGlobals(idResort, context, Globalvariables.getmLastLocation());

				// Create and unzip  rt, pois_dyn
				DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
				DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);


				// The result is always null, and onPostExecute does not use it.
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {

				// The dialog is dismissed unless the activity is already destroyed (its window is
				// gone then). The rest of the UI is changed only if the activity is still started.
				// Otherwise the fragment transaction is skipped, avoiding a commit after state loss.
				if (!isDestroyed()) {
					progressDialog.dismiss();
				}
				if (isActivityAlive){

					// Notify the resort change
					EventBus.getDefault().post(new EventBusEvents.ResetResort(newResortName));

					// Open menu Resort
					ResortMenu resortMenu = new ResortMenu();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// Replaces whatever fills main_container and records the change on the back
					// stack, so Back returns to the previous screen.
					ft.replace(R.id.main_container, resortMenu, "fragmentMenuEstacio");

					ft.addToBackStack(null);
					ft.commit();
				}
			}
		}.execute();


	}


	protected void sendScreenNameToAnalytics(String screenName){

		// Custom dimension 1 carries the resort name ("-" when none is stored) and dimension 2 the
		// app language.
		Tracker t = ((BratadexApplication) getApplication()).getTracker();
		t.setScreenName(screenName);

		String resort_name = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", "-");
		String lang = Utils.getLang(this);

		t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, resort_name)
				.setCustomDimension(2, lang)
				.build());
	}


	public void checkAppVersion(){

		// The remote thresholds default to "5.0.0" when unset. An installed version below the
		// minimum gets a non-cancelable update dialog; one below the current version gets an
		// optional one. For example, installed 5.2.0 with minimum 5.1.0 and current 5.3.0 gets the
		// optional dialog.
		Semver curr_minVersion = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("minVersion_android", "5.0.0"));

		Semver curr_version = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("currentVersion_android", "5.0.0"));


		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Semver's default strict mode expects major.minor.patch, so versionName must have that
		// form.
		Semver currentAppVersion = new Semver(pInfo.versionName);

		if (currentAppVersion.isLowerThan(curr_minVersion)){
			// Minima
			new android.app.AlertDialog.Builder(this)
					.setTitle(getString(R.string.force_update2))
					.setMessage(getString(R.string.FORCE_UPDATE_ANDROID))
					.setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String port = Utils.getPackageName(getApplicationContext());
							// The store link comes from the "linkGooglePlay" preference, falling
							// back to a market URI for the package name. FLAG_ACTIVITY_NO_HISTORY
							// keeps the opened store screen out of the history stack.
							Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay", "market://details?id="+ port)));
							browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							startActivity(browse);
						}
					})
					.setCancelable(false)
					.show();
		} else if (currentAppVersion.isLowerThan(curr_version)){
			// Actual
			new android.app.AlertDialog.Builder(this)
					.setTitle(getString(R.string.force_update2))
					.setMessage(getString(R.string.newversion))
					.setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String port = Utils.getPackageName(getApplicationContext());
							Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay", "market://details?id="+ port)));
							browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							startActivity(browse);
						}
					})
					.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(true)
					.show();
		}


	}

	/**
	 * Runs the same minimum-version check as checkAppVersion, without the optional update prompt.
	 */
	public void checkForceUpdate(){

		Semver curr_minVersion = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("minVersion_android", "5.0.0"));

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Semver currentAppVersion = new Semver(pInfo.versionName);


		if (currentAppVersion.isLowerThan(curr_minVersion)){
			// Minima
			new android.app.AlertDialog.Builder(this)
					.setTitle(getString(R.string.force_update2))
					.setMessage(getString(R.string.FORCE_UPDATE_ANDROID))
					.setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//send to google play
							String port = Utils.getPackageName(getApplicationContext());
							Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay", "market://details?id="+ port)));
							browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							startActivity(browse);
						}
					})
					.setCancelable(false)
					.show();
		}

	}

	@Override
	public void onComplete(@NonNull Task<Void> task) {

		// Reached after both adding and removing fences. Only failures are logged, and
		// mGeofencesAdded is not changed here.
		if (!task.isSuccessful()) {
			Log.e("Error geofences", task.getException().toString());

		}
	}

}
