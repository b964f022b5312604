/*
 * Shows a resort map with point-of-interest markers, contact markers with profile pictures, and
 * map lines, and can follow the user's position and compass heading. onCreate reads the fragment
 * arguments and loads the POI list and the logged-in user's contacts from local databases;
 * onCreateView builds the MapView and requests the map asynchronously, and onMapReady then places
 * all markers and wires the buttons and click handlers. Two concurrent maps from marker to item
 * (POI or contact) are shared between drawing and click handling. Accelerometer and magnetometer
 * events keep a heading in degrees, and location events from the EventBus move the camera in the
 * two following modes.
 */
package com.syrivan.skitudelibrary.Maps;

import android.Manifest.permission;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.FamilyAndFriends.ContactFF;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.POIs.POIDetails;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Extends the layer map with the map lifecycle forwarding, a sensor listener for the heading and
 * an EventBus subscriber for location, so each of these must be registered and unregistered in
 * matching lifecycle callbacks.
 */
public class ResortMap extends CustomLayerMap implements OnMapReadyCallback, SensorEventListener {

    protected static double DISTANCIA_MINIMA = 100;
    protected MapView mapView;
    // Markers of the POIs shown on the map
    protected Map<Marker, InstalationItem> markerPOI = new ConcurrentHashMap<>();

    /**
     * Filled only from Glide callbacks, so entries appear one by one after each profile image
     * loads; it is looked up on marker clicks and read to fit the camera around all contacts.
     */
    private Map<Marker,ContactFF> markersContacts = new ConcurrentHashMap<>();

    /**
     * Chosen in onCreate by the argument flags; it stays empty when only slopes and lifts are
     * shown, and then no POI markers are drawn.
     */
    protected ArrayList<InstalationItem> arrayPois = new ArrayList<>();
    /**
     * One inflated layout shared by every contact marker; each callback sets its image and renders
     * it to a bitmap straight away, before the next load can change it.
     */
    View mCustomMarkerView;

    /**
     * Left as the empty list when no username is stored, which makes puDataInMap skip the
     * contacts.
     */
    ArrayList<ContactFF> contactArrayList = new ArrayList<>();
    // We keep the current location
    Location myLocation;

    protected boolean showSlopesAndLifts = false;
    protected boolean filterShops = false;
    public String titleScreen = "";

    private SensorManager mSensorManager;

    // current compass heading in degrees
    private float currentHeading = 0f;

    private Sensor  magneticSensor;
    private Sensor  accelerometerSensor;
    /**
     * The latest accelerometer and magnetometer readings; the heading is only computed once both
     * have arrived at least once.
     */
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;
    private ProgressBar progressBar;

    /**
     * The contact whose username matches this value is drawn with a z-index of 100, above the
     * other contact markers.
     */
    protected String usernameCenterMap = "";

    protected boolean accessingFromNavigator = false;

    /**
     * Contact markers are only added when this argument flag is true, even if contacts were
     * loaded.
     */
    boolean showContacts = false;

    /**
     * Read from the arguments with "0" as the default when the key is missing.
     */
    String reference = "0";

    /**
     * The MapView needs every lifecycle callback forwarded to it, including low-memory events.
     */
    @Override
    public final void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
        Log.i("Lifecycle", "onLowMemory()");
    }

    /**
     * Unregistering here pairs with the two registrations in onResume, so no sensor events arrive
     * while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("Lifecycle", "onPause()");
        mSensorManager.unregisterListener(this);
        mapView.onPause();
    }

    /**
     * Both marker maps are cleared and set to null; the Glide callback checks the contact map for
     * null so an image that arrives after destruction adds no marker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("Lifecycle", "onDestroy()");
        if(markerPOI!=null){
            markerPOI.clear();
            markerPOI = null;
        }

        if(markersContacts!=null){
            markersContacts.clear();
            markersContacts = null;
        }

        mapView.onDestroy();
    }

    /**
     * Registering here lets onLocationChanged receive location events while the fragment is
     * started; it also posts a location-update request with its own parameters, which onStop
     * replaces with different ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(3,4000,4000,100));
    }

    /**
     * The slower request from onStart's counterpart is only posted when fine location permission
     * is held, and the bus registration from onStart is always undone.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(PermissionsHelper.checkPermission(permission.ACCESS_FINE_LOCATION, activity)) {

            EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(0,30000,30000,102));
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * The connection-quality flag is set before the superclass onCreate runs. Arguments are read
     * first because the POI query below depends on the filter flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String screenName = "";

        Bundle extras = getArguments();

        if (extras != null)
        {
            // Bundle.getDouble returns 0.0 for a missing key, so without arguments the centre
            // stays at whatever the superclass holds, and with arguments but no coordinates it
            // becomes 0,0.
            lat = extras.getDouble("lat");
            lon = extras.getDouble("lon");
            titleScreen = extras.getString("title");
            filterActivities = extras.getBoolean("filterActivities");
            showSlopesAndLifts = extras.getBoolean("showSlopesAndLifts", false);
            filterShops = extras.getBoolean("filterShops", false);
            reference = extras.getString("reference", "0");
            screenName = extras.getString("screenName", "");

            usernameCenterMap = extras.getString("usernameCenterMap", "");

            showContacts = extras.getBoolean("showContacts", false);

        }

        sendScreenNameToAnalytics(screenName);

        // we start the progressBar
        showProgressBar(true);

        // we load the sensors to know the myPosition direction
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor  = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        // we get the slopes or the lifts
        getSlopesLiftsLines();

        // Contacts are looked up by the username stored in shared preferences; an empty string
        // means nobody is logged in.
        String username = SharedPreferencesHelper.getInstance(context).getString("username", "");

        if (!username.isEmpty()) {// Contacts are only loaded when the user is logged in
            contactArrayList = DataBaseHelperBratadexFF.getInstance(context).getMyContacts(username);

        }

        // The filters take precedence in order: activities, then shops, then all POIs; with
        // showSlopesAndLifts set and neither filter, the list stays empty.
        if (filterActivities) { // we filter the activities (events)
            arrayPois = poisDbHelper.getPoiActivities(activity, res);
        }
        else if(filterShops){ // We filter the shops
            arrayPois = DataBaseHelperBratadexRTDATA.getInstance(context).getShopsFromDatabase(arrayPois, context);

        }
        else if(!this.showSlopesAndLifts){ // We  show all the POIs of the resort
            // we get the information about the POIS from the local database
            arrayPois = poisDbHelper.getPoisFromDatabase(context);
        }



    }


    /**
     * The inflated view is kept and reused, so on a second call the MapView is not created again
     * and the same view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        if(view == null) {

            view = inflater.inflate(R.layout.resort_map, container, false);

            // Gets the MapView from the XML layout and creates it
            mapView = (MapView) view.findViewById(R.id.mapview);
            // The MapView must receive onCreate with the saved state before getMapAsync; the async
            // call later invokes onMapReady on this object.
            mapView.onCreate(savedInstanceState);
            // The activity title is only changed when a non-empty title came in the arguments.
            if (titleScreen != null && !titleScreen.equals("")) {
                getActivity().setTitle(titleScreen);
            }

            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.getMapAsync(this);

        }
        return view;

    }

   /**
    * Runs once the map is ready: contacts start loading asynchronously, an optional bitmap passed
    * as the "image" argument becomes a marker at the centre coordinates, then the POI markers, the
    * click listener and the lines are added in that order.
    */
   public void puDataInMap() {

        if(!contactArrayList.isEmpty()) {
            putContactsToMap(contactArrayList);
        }

       if ( getArguments() != null && getArguments().getParcelable("image") != null ) {

           Bitmap bitmap = (Bitmap) getArguments().getParcelable("image");

           map.addMarker(new MarkerOptions()
                   .position(new LatLng(lat, lon))
                   .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
       }

       // we insert the POI icons on the map, and then the slopes and lifts lines
       drawPoisOnMap();

       setOnClickActionsPois();


       drawMapLines();

    }




    // Enable GPS following on map
    private void activateGpsFollowing(Location newLocation) {
        // Centres on the new fix two zoom levels closer than the base zoom; the bearing keeps the
        // builder default, so the map is not rotated to the heading.
        double lat = newLocation.getLatitude();
        double lon = newLocation.getLongitude();
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom+2).build();
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(update);
    }

    // Enable GPS following with heading on map
    private void activateGpsFollowingHeading(Location newLocation) {
        // Same as the plain following mode but rotates the camera to the latest compass heading,
        // so the map turns with the device.
        double lat = newLocation.getLatitude();
        double lon = newLocation.getLongitude();
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom+2).bearing(currentHeading).build();
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(update);
    }

    /**
     * Sensors are registered at normal delay here and unregistered in onPause, so heading updates
     * only run while the screen is visible.
     */
    @Override
    public void onResume() {
        Log.i("Lifecycle", "onResume()");
        super.onResume();
        mapView.onResume();
        mSensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Adds two buttons to the ones set by the superclass: one recentres on the resort and one on
     * the user.
     */
    @Override
    public void setButtons(){
        super.setButtons();

        ImageView buttonMyEnterPosition = (ImageView)view.findViewById(R.id.buttonMyEnterPosition);

        buttonMyEnterPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow mode is changed with -1 before the camera moves to the resort
                // coordinates stored as strings in shared preferences; missing values default to
                // "0.0".
                changeMapGpsFollowingMode(-1);
                lat = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLat", "0.0"));
                lon = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLng", "0.0"));
                setMapCenterTo(lat, lon);
            }
        });

        // Passes the current map mode to the mode switch, then centres on the last known location
        // only when one exists.
        ImageView buttonMyPosition = (ImageView)view.findViewById(R.id.buttonMyPosition);

        buttonMyPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch for activating GPS following on map
                changeMapGpsFollowingMode(mapMode);

                myLocation = Globalvariables.getmLastLocation();
                if (myLocation != null) {
                    setMapCenterTo(myLocation.getLatitude(), myLocation.getLongitude());
                }

            }
        });



    }

    // Convert a view to bitmap
    private Bitmap getMarkerBitmapFromView(View view, Bitmap bitmap) {
        // Measuring with UNSPECIFIED lets the view take its natural size, and layout at the origin
        // gives it that size so it can be drawn; the bitmap is ARGB_8888 of exactly the measured
        // width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background is painted first and the view content on top of it, matching normal view
        // drawing order.
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

    //This method is used to add customized marker
    //It receives the position of the marker and the contact whose profile image is loaded
    private void addCustomMarkerFromURL(final LatLng position, final ContactFF ObjectContact) {
        // Glide loads the contact image as a centre-cropped bitmap with a default profile drawable
        // for errors; the marker is only created when the image is ready, so contacts appear
        // asynchronously and in no fixed order.
        String url = ObjectContact.getCurrentImage();
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.icon_profile);

        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // Guards against a load that finishes after onDestroy has nulled the map
                        // of contacts.
                        if (markersContacts == null) {
                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);

                        ImageView mImageViewMarker = (ImageView) mCustomMarkerView.findViewById(R.id.profile_image);
                        mImageViewMarker.setImageDrawable(circularBitmapDrawable);

                        // The contact named by usernameCenterMap gets z-index 100 so it stays on
                        // top when markers overlap; both branches use the username as the title
                        // shown in the info window.
                        Marker marker = ObjectContact.getContactUsername().equals(usernameCenterMap) ?
                                map.addMarker(new MarkerOptions()
                                .title(ObjectContact.getContactUsername())
                                .position(position)
                                .zIndex(100)
                                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, resource)))) :

                                map.addMarker(new MarkerOptions()
                                        .position(position)
                                        .title(ObjectContact.getContactUsername())
                                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, resource))));

                        // Recording the marker lets clicks find the contact, and the camera is
                        // re-fitted after each arrival so every contact loaded so far stays
                        // visible.
                        markersContacts.put(marker, ObjectContact);

                        mapZoomToShowAllContacts();

                    }
                });
    }


    // This method loads the contacts to the map
    public void putContactsToMap(ArrayList<ContactFF> contactArrayList) {
        // Does nothing unless contacts are enabled and the list is non-empty; the marker layout is
        // inflated once with no parent and then reused for every contact.
        if(showContacts && contactArrayList.size() > 0) {

            // This is our customized view of MarkerInfo ImageView PLus TextView

            mCustomMarkerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_marker, null);


            // We pass the contact object, so we can calculate the position of the markers and obtain the profile image to load the icons
            for (int i = 0; i < contactArrayList.size(); i++) {
                ContactFF contactObject = contactArrayList.get(i);

                double lat = contactObject.getLat();
                double lon = contactObject.getLon();
                addCustomMarkerFromURL(new LatLng(lat, lon), contactObject);
            }
        }
    }

    // This Method set the Zoom of the Screen so as the friend Icons positions are all visibles
    public void mapZoomToShowAllContacts(){
        // The key set is copied first so later Glide callbacks can add markers while the bounds
        // are built. Every contact position is included and the camera fits them with 200 pixels
        // of padding.
        if (markersContacts != null && markersContacts.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            Set<Marker> copy = new HashSet<>(markersContacts.keySet());
            Iterator it = copy.iterator();

            while (it.hasNext()) {
                builder.include(((Marker) it.next()).getPosition());
            }

            LatLngBounds bounds = builder.build();
            int padding = 200; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.animateCamera(cu);

        }
    }

    /** Borra la pista seleccionada anteriormente */
    @Override
    public void resetSlopeLiftSelection() {
        // Restores the line colour stored on the selected slope and halves its current width, so a
        // width of 16 becomes 8; the selection marker is removed, but the selected slope itself is
        // kept.
        if ( pistaSeleccionada != null && pistaSeleccionada.line!=null ) {
            float wDefault = pistaSeleccionada.line.getWidth();

            pistaSeleccionada.line.setColor(pistaSeleccionada.getColor());
            pistaSeleccionada.line.setWidth(wDefault/2);

            if (markerPistaSeleccionada != null) {
                markerPistaSeleccionada.remove();
                markerPistaSeleccionada = null;
            }
        }
    }

    // definimos las acciones al tocar los marcadores (detalles del POI o información del contacto)
    public void setOnClickActionsPois() {

        // Setting the listener again replaces any earlier one. Returning true stops the map's
        // default click behaviour, so contact markers show their info window explicitly, and POI
        // markers open the details screen in the main container on the back stack so Back returns
        // to the map.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if ( markerPOI.containsKey(marker) ) {
                    InstalationItem itemPOI = markerPOI.get(marker);

                    Bundle args = new Bundle();
                    args.putBoolean("showOnMap", true);
                    POIDetails fragment = new POIDetails();
                    fragment.setItemPoi(itemPOI);
                    fragment.setArguments(args);

                    FragmentTransaction transaction = mainFM.beginTransaction();
                    transaction.replace(R.id.main_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else if(markersContacts.containsKey(marker)) {

                    marker.showInfoWindow();

                }
                return true;
            }
        });

    }

    // This method paint the POIs on the map, it is the place where we load the markers:
    public void drawPoisOnMap() {


        // For each POI the icon comes from its type resource and its distance from the map centre
        // is computed and truncated to a long. The distance is set even if adding the marker
        // fails, and the try block lets the loop go on with the next item.
        for (int i = 0; i < arrayPois.size(); i = i + 1) {

            InstalationItem item = arrayPois.get(i);

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(item.getTypeResource());

            item.setDistance((long) Utils.distanceBetween(lat, lon, item.getLat(), item.getLon()));

            try {
                Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(item.getLat(), item.getLon())).icon(markerIcon));
                // Each marker is keyed to its item so the click listener can open that POI's
                // details.
                markerPOI.put(marker, item);
            }catch (Exception e){e.printStackTrace();}
        }



    }

    /**
     * Only a getter and setter read or write this flag in this class.
     */
    public boolean isAccessingFromNavigator() {
        return accessingFromNavigator;
    }

    public void setAccessingFromNavigator(boolean accessingFromNavigator) {
        this.accessingFromNavigator = accessingFromNavigator;
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // The map is loaded first, before markers, buttons and listeners use it, and the custom
        // tile provider is installed last.
        carregarMapa(map, true);
        puDataInMap();
        setButtons();
        setOnClickActionsPois();

        /* Here we customize the tileProvider of Google Maps */
        createTileProvider();

    }





    public void showProgressBar(boolean onCreate){
        // Only touches views while the fragment is active; the progress bar is looked up once and
        // cached, then true shows it and false hides it.
        if(isFragmentActive) {
            if (progressBar == null)
                 progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));

            if (onCreate)
                progressBar.setVisibility(View.VISIBLE);

            else
                progressBar.setVisibility(View.GONE);


        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Each sensor type overwrites only its own array, so the heading is recomputed from the
        // newest reading of one sensor and the last reading of the other.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;
        if (mGravity != null && mGeomagnetic != null) {

            float R[] = new float[9];
            float I[] = new float[9];

            // getRotationMatrix returns false when the readings can't produce a matrix, and the
            // previous heading is then kept; azimuth is in radians from -π to π, so the heading
            // ranges from about -180 to 180.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
                    mGeomagnetic);
            if (success) {
                float[] orientation = SensorManager.getOrientation(R, new float[3]);
                // Converts azimuth from radians to degrees. For example,
                // azimuth 1.5708 gives about 90. The result is used as the camera bearing in
                // heading-following mode.
                currentHeading = (float)  (orientation[0]*360/(2*3.14159f));  // orientation contains: azimuth, pitch and roll
            }
        }

    }

    // Make that the event bus catch the current Location to set the position of the user on the map
    @Subscribe
    public void onLocationChanged(EventBusEvents.LocationChanged currentLocation) {

        // The last location is always stored, but the camera only moves when the map exists and
        // the mode is 2 (follow) or 3 (follow with heading); any other mode leaves the camera
        // where it is.
        myLocation = currentLocation.getmLastLocation();

        if(map!=null && myLocation!=null){
            // If enable GPS following mode
            if (mapMode == 2) {
                activateGpsFollowing(myLocation);
            }

            // Enable GPS following with heading mode
            else if (mapMode == 3) {
                activateGpsFollowingHeading(myLocation);
            }

        }

    }

}
