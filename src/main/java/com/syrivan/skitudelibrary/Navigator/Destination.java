/*
 * Fragment screen for choosing a navigation point. Two buttons open a POITabs list, one for slopes
 * and lifts and one for services. A third button stores the current position as the route's origin
 * or destination in Globalvariables and goes back. While started it is registered on the default
 * EventBus, keeps lat and lon current from LocationChanged events and asks for high-accuracy
 * location updates. When stopped it switches back to balanced updates. The fromorigen and
 * fromdesti arguments choose which end of the route the current position fills.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.Manifest;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.POIs.POITabs;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.google.android.gms.location.LocationRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Destination extends BratadexFragment {
	
	private View view;
	
	/**
	 * Current position; stays 0,0 if no location existed at onStart and no LocationChanged event
	 * has arrived since.
	 */
	private double lat = 0;
	private double lon = 0;
	
	/**
	 * Read from the fragment arguments; a value of 1 marks which route end the current-position
	 * button fills.
	 */
	private int fromorigen = 0;
	private int fromdesti = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Seeds the position from the last stored location before registering, so the
		// current-position button has a value even if no update event arrives.
		if(Globalvariables.getmLastLocation()!=null){lat = Globalvariables.getmLastLocation().getLatitude();lon = Globalvariables.getmLastLocation().getLongitude();}
		
		//Bus
		EventBus.getDefault().register(this);
		
		//Set real time gps
		EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(3, 4000,4000,LocationRequest.PRIORITY_HIGH_ACCURACY));
       
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		//set gps non real time
		if(PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
				activity)) {
			// Balanced-power updates are requested only when fine location permission is granted.
			// The fragment unregisters either way, so onLocationChanged stops updating lat and
			// lon.
			EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(0, 30000,30000,LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
		}
		//Bus
		EventBus.getDefault().unregister(this);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.destination, container, false);
		
		
		// Bundle.getInt returns 0 for a missing key, so absent arguments leave both flags off.
		Bundle args = getArguments();
        if (args != null) {
            fromorigen = args.getInt("fromorigen");
            fromdesti = args.getInt("fromdesti");
        }
		Button button_slopeslifts = (Button)view.findViewById(R.id.button_slopeslifts);
		button_slopeslifts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens POITabs showing slopes and lifts in the main container; adding the
				// transaction to the back stack lets Back return to this screen.
				Bundle args = new Bundle();
				args.putBoolean("showSlopesAndLifts", true);
				
				POITabs mFragment = new POITabs();
				mFragment.setArguments(args);
				
				FragmentTransaction mFTransaction = mainFM.beginTransaction();
				mFTransaction.replace(R.id.main_container, mFragment, "fragmentPoisFragment");
			    mFTransaction.addToBackStack(null);
			    mFTransaction.commit();
			}
		});
		
		Button button_services = (Button)view.findViewById(R.id.button_services);
		button_services.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Services variant of POITabs: POI filtering on, slopes-and-lifts filtering off,
				// position and selectedTab both 1. It is tagged fragmentPOIList, not
				// fragmentPoisFragment.
				Bundle args = new Bundle();
				args.putBoolean("filterPois", true);
				args.putBoolean("filterSlopesLifts", false);
				args.putInt("position", 1);
				args.putInt("selectedTab", 1);
				
				POITabs mFragment = new POITabs();
				mFragment.setArguments(args);
				
				FragmentTransaction mFTransaction = mainFM.beginTransaction();
				mFTransaction.replace(R.id.main_container, mFragment, "fragmentPOIList");
			    mFTransaction.addToBackStack(null);
			    mFTransaction.commit();
			}
		});
		
		Button button_actualposition = (Button)view.findViewById(R.id.button_actualposition);
		button_actualposition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Origin is checked first, so if both flags are 1 only the origin is set. If
				// neither is 1 nothing is stored, but the back stack is still popped.
				if(fromorigen==1){
					Globalvariables.setNameOrigen(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
					Globalvariables.setLatorigen(lat);
					Globalvariables.setLonorigen(lon);
				}
				else if(fromdesti==1){
					Globalvariables.setNameDesti(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
					Globalvariables.setLatdesti(lat);
					Globalvariables.setLondesti(lon);
				}
				// Leaves this screen and returns to the screen that put it on the back stack.
				mainFM.popBackStack();
			}
		});
		
		return view;
	}
	
	/**
	 * EventBus calls this only while the fragment is registered, from onStart to onStop; each
	 * event overwrites lat and lon.
	 */
	@Subscribe
	public void onLocationChanged(EventBusEvents.LocationChanged event) {
	   lat = event.getmLastLocation().getLatitude();
	   lon = event.getmLastLocation().getLongitude();
	}
}
