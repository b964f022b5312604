/*
 * Shows one user's photos and videos as a vertically scrolling list. On the user's own profile,
 * photos saved locally but not yet synced come first, followed by pages fetched from a remote
 * timeline endpoint. onCreate reads the fragment arguments and prepares the Base64 username, and
 * onCreateView wires the adapter, swipe-to-refresh, endless scroll and item taps before calling
 * getNewPhotoList, which resets paging and starts the first request. makeMediaRequestWithUrl runs
 * the GET in an AsyncTask and appends each parsed item both to the adapter and to the shared list
 * held by Globalvariables. Tapping an item opens a pager fragment that reports deletions back
 * through onReceiveResult, and two notification observers, registered between onStart and onStop,
 * patch ids after an upload or prepend a newly saved local photo.
 */
package com.syrivan.skitudelibrary.Images;

import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Challenges.ChallengeIntro;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.EndlessRecyclerViewScrollListener;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.NotificationCenter;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BratadexGallery extends BratadexFragment implements DetachableResultReceiver.Receiver{
	/**
	 * Used twice: as the preference key whose false value triggers the intro, and as the article
	 * id handed to ChallengeIntro.
	 */
	private static final String CHALLENGE_INTRO_ARTICLE = "challenge_recomendation_geophotos";
	private View view;
	private boolean isFABOpen = false;
	/**
	 * Sent to the pager as "ResultCode" and compared in onReceiveResult, so both sides must carry
	 * the same value.
	 */
	private final int ONBACKSTACKRETURNCODE = 17;
	protected static final String TYPE_VIDEO = "video";
	protected static final String TYPE_FOTO = "foto";
	private RecyclerView timelineRecyclerView;
	/**
	 * Page size sent as "limit" and also the step added to offset on each load-more, so with 15
	 * the second page asks for offset 15 and the third for offset 30.
	 */
	private int limit = 15;
	/**
	 * Local photos prepended by onPhotoSavedToBDD; when no shared gallery list exists yet, this
	 * list itself becomes that shared list.
	 */
	ArrayList<TimelineItem> localPhotos;
	FloatingActionButton  fab;
	private String username;
	private boolean isOwnProfile = false;
	// User, type and time
	String base64Username, filter, type;
	GalleryAdapter adapter;
	long timestamp;
	JSONArray responseArray = null;
	/**
	 * selectedPosition is the item index of the last tapped row with the header excluded, kept for
	 * onReceiveResult; offset counts items already requested from the server.
	 */
	int selectedPosition, offset;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	LinearLayoutManager mLayoutManager;
	EndlessRecyclerViewScrollListener scrollListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendScreenNameToAnalytics("Bratadex Profile - Geophoto Gallery");
		mReceiver = new DetachableResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		localPhotos = new ArrayList<TimelineItem>();
		Bundle bundle= this.getArguments();
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments bundle.
		isOwnProfile = bundle.getBoolean("isOwnProfile");
		// The fallback is the current field, which is still null at this point, so a missing
		// "username" argument leaves username null.
		this.username= bundle.getString("username", this.username);
		
		if(isOwnProfile){
			// On the own profile the argument is overridden by the stored logged-in username, and
			// any queued geophotos are handed off for upload.
			username = SharedPreferencesHelper.getInstance(context).getString("username", "");
			DataBaseHelperBratadexGeophotos.getInstance(activity).uploadGeophotosInCue(activity);
			
			if(Utils.isInternetActive(getActivity().getApplicationContext())){
				// The intro is pushed onto the back stack only while online and while the flag
				// stored under the same key is still false.
				if(!SharedPreferencesHelper.getInstance(context).getBoolean(CHALLENGE_INTRO_ARTICLE, false)){
					ChallengeIntro fragment = new ChallengeIntro();
					fragment.setArticleId(CHALLENGE_INTRO_ARTICLE);
					FragmentTransaction ft = mainFM.beginTransaction();
				    ft.replace(R.id.main_container, fragment, "fragmentChallengeIntro");
				    ft.addToBackStack(null);
				    ft.commit();
				}			
			}
		}

		filter="media";
		checkConnectionQuality =true;
		type= "own";
		// username must be non-null here, or getBytes() throws; NO_WRAP keeps the encoded value
		// free of line breaks for use as a URL parameter.
		base64Username = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
		timestamp = System.currentTimeMillis() / 1000L;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cloud_geophotos_options, menu);
		// The video item is hidden without a null check, while the grid item is checked first, so
		// the menu resource must contain video_option.
		menu.findItem(R.id.video_option).setVisible(false);
		MenuItem item = menu.findItem(R.id.grid_option);
		if(item!=null){
			item.setVisible(false);
		}
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.video_option) {
	        	((MainActivity)getActivity()).captureVideo();
	        	return true;
        }
        return 	super.onOptionsItemSelected(item);
    }
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
		view= inflater.inflate(R.layout.gallery, container, false);
		// Clears the shared gallery list before the new adapter starts filling it, so items from
		// an earlier gallery are not mixed in.
		Globalvariables.setGalleryPhotos(null);
		// Definimos exactamente todos los elementos de la interfaz de usuario	 
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		timelineRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
		// layout manager
		mLayoutManager = new LinearLayoutManager(activity);
		timelineRecyclerView.setLayoutManager(mLayoutManager);
		
		// showHeader decides whether adapter position 0 is a header row; the click handler and
		// onPhotoUploaded subtract that row when they map positions to items.
		adapter= new GalleryAdapter(activity, BratadexHeader.showHeader(context), 
				mainFM, Globalvariables.getScreenWidth(), username, SharedPreferencesHelper.getInstance(context).getSP());
		timelineRecyclerView.setAdapter(adapter);
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		
		if(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")){			
			// Masking with 0x00ffffff drops the alpha byte, so a white colour such as 0xFFFFFFFF
			// becomes "ffffff"; in that case phone_number is used instead, so the button still
			// contrasts with the background.
			String color = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer ) & 0x00ffffff );
			if (!color.equals("ffffff")) {
				fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color_summer)));
			} else {
				fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
			}
		}else if(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("winter")){
			String color = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff);
			if (!color.equals("ffffff")) {
				fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
			} else {
				fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
			}
		}
		
		if(isOwnProfile){			
			fab.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        ((MainActivity)getActivity()).askStoragePermission(3);
			    }
			});
		}else{
			fab.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				BratadexGallery.this.getNewPhotoList();
			}
		});
		
		// Infinite scroll
		scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Paging starts only when online and the list holds more than one row; offset is
				// advanced before the request, and no progress bar is shown for later pages.
				if(Utils.isInternetActive(activity) && adapter.getItemCount()>1){
					offset = offset + limit;
					makeMediaRequestWithUrl("https://data.timeline-service.example/timeline/timelineActivity.php", getMediaParams(), false, true);
				}				
			};
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// On the own profile the button hides while scrolling down and reappears, brought
				// above the list, on any other scroll.
				if(isOwnProfile){
					if(dy>0){
						fab.hide();
					}else{
						fab.bringToFront();
						fab.show();
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		};
		timelineRecyclerView.addOnScrollListener(scrollListener);
		// OnClickListener definition
		GalleryAdapter.TimelineOnItemClickListener timelineClickListener = new GalleryAdapter.TimelineOnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if ( adapter!=null && adapter.getItemCount() > 0 ) {
				// Obtenemos el TimelineItem que se encuentra en esa posicion (teniendo en cuenta el encabezado del Bratadex que ocupa la posicion 0)
				TimelineItem item;
				// With a header, a tap on adapter position 5 maps to item index 4; without one,
				// the position is used unchanged.
				if ( BratadexHeader.showHeader(context)) {
					item = adapter.getItemAtPosition(position-1);
					selectedPosition=position-1;
				} else {
					item = adapter.getItemAtPosition(position);
					selectedPosition=position;
				}
				openDetail(item,view);
			}
		}
		};
		adapter.setTimelineOnItemClickListener(timelineClickListener);
		// Loads the first page as soon as the view exists, so the first screen needs no user
		// action.
		getNewPhotoList();
		activity.setTitle(getString(R.string.SN_GALLERY_IMAGE));
		return view;
	}
	
	public void onStart() {
	    super.onStart();
	    // Observers are active only between onStart and onStop, so notifications arrive only while
	    // the fragment is started.
	    NotificationCenter.defaultCenter().addObserver(NotificationCenter.NOTIFICATION_IMAGE_UPLOAD, onPhotoUploaded);
	    NotificationCenter.defaultCenter().addObserver(NotificationCenter.NOTIFICATION_IMAGE_SAVED_LOCAL, onPhotoSavedToBDD);
	}
	 
	public void onStop() {
	    super.onStop();
	    NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_IMAGE_UPLOAD, onPhotoUploaded);
	    NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_IMAGE_SAVED_LOCAL, onPhotoSavedToBDD);
	}
	
	
	@SuppressWarnings("deprecation")
	public void getLocalPhotos(){		
		// Fetches this user's geophotos that are not yet synced and appends them; the same list
		// then becomes the shared gallery list, but only when it holds at least one photo.
		ArrayList<TimelineItem> galleryPhotos= DataBaseHelperBratadexGeophotos.getInstance(activity).getNotSynchroGeophotos(username);
		if(galleryPhotos.size()>=1){
			for(int i = 0;i<galleryPhotos.size(); i++){
				adapter.addItem(galleryPhotos.get(i));
			}
			Globalvariables.setGalleryPhotos(galleryPhotos);
		}
	}
	
	public void getNewPhotoList() {
		LinearLayout noInternetAlert=(LinearLayout)view.findViewById(R.id.no_internet_alert);
		
		// Starting again at offset 0 and clearing both the adapter and the shared list makes a
		// refresh rebuild everything, local photos first and then remote ones.
		offset=0;		
		timestamp=System.currentTimeMillis()/1000L;
		adapter.clear();	
		Globalvariables.setGalleryPhotos(null);

		if(isOwnProfile){
			getLocalPhotos();
		}

		if(Utils.isInternetActive(activity)){
			noInternetAlert.setVisibility(View.GONE);
			makeMediaRequestWithUrl("https://data.timeline-service.example/timeline/timelineActivity.php", getMediaParams(), true, false);
		}else{
			// When offline, only the own profile shows the alert, stops the refresh spinner and
			// resets the endless-scroll state so that paging can trigger again later.
			if(isOwnProfile){
				noInternetAlert.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				if(mSwipeRefreshLayout.isRefreshing()){
					mSwipeRefreshLayout.setRefreshing(false);
				}
				scrollListener.resetState();			
			}
		}
	}

	public void manageNoEmptyPlaceholer() {
		// Acts only on an empty list: online it hides the empty message, and offline it shows the
		// no-internet alert with its title.
		if (adapter.getItemCount() < 1) {
			if ( view != null ) {
				if(Utils.isInternetActive(activity)){
					view.findViewById(R.id.empty_message).setVisibility(View.GONE);
				}else{
					view.findViewById(R.id.no_internet_alert).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.no_internet_title)).setText(R.string.GUA_INTERNET_NOT_AVAILABLE);
				}
			}
		}
	}
	
	
	/**
	 * Builds the query for the current page from fields set in onCreate and the current offset;
	 * username, logged-in user and package name are all sent Base64-encoded.
	 */
	public HashMap<String,String> getMediaParams() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("filter", this.filter);
		params.put("username", this.base64Username);
		params.put("lang", Utils.getLang(activity));
		params.put("timeofyear",SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
		params.put("limit", String.valueOf(limit));
		params.put("offset", String.valueOf(offset));
		params.put("type", this.type);
		params.put("v", "3");
		params.put("timestamp", String.valueOf(System.currentTimeMillis()/1000L));
		String usr = SharedPreferencesHelper.getInstance(context).getString("username","");
		// "userlogged" is added only when a username is stored, so a logged-out request omits the
		// key.
		if (!usr.isEmpty()) {
			String base64user = Base64.encodeToString( usr.getBytes(), Base64.NO_WRAP );
			params.put("userlogged", base64user);
		}
		
		String toEncodePackage = activity.getPackageName();
		String packageCodified = String.valueOf( Base64.encodeToString( toEncodePackage.getBytes(), Base64.NO_WRAP )); 
		params.put("app_id", packageCodified);
		return params;
	}
	
	public void makeMediaRequestWithUrl(final String url, final HashMap<String, String> httpParams, final boolean showProgressIndicator, final boolean loadMore) {
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected void onPreExecute() {
				// Only the first-page load shows the central progress bar; load-more requests pass
				// false.
				if(showProgressIndicator) {
				view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				}
			}
			@Override
			protected JSONObject doInBackground(Integer... params) {
				Thread.currentThread().setPriority( Thread.MAX_PRIORITY );
				JSONObject obj = HTTPFunctions.makeGetUrlRequestJsonObject(url, httpParams, context, false);
				
				return obj;
			}
			
			@Override
			protected void onPostExecute(JSONObject obj) {
				if ( adapter != null ) {
					
					try {
						responseArray=null;
						// getJSONArray throws JSONException when "content" is missing, which skips
						// parsing; the UI updates after the catch still run.
						if ( obj != null && obj.getJSONArray("content") != null ) { 
							responseArray = obj.getJSONArray("content");
							if ( responseArray != null ) {
								
								// username, avatar, url_thumbnail, type and timestamp are read
								// with strict getters, so a missing one throws and stops the loop,
								// while items already added stay in the list.
								for(int i = 0; i < responseArray.length(); i++){
									JSONObject geophoto = responseArray.getJSONObject(i);								
									TimelineItem item = new TimelineItem();
									item.setUserName(geophoto.getString("username"));
									item.setUserImageUrlOrPath(geophoto.getString("avatar"));
									item.setActivityThumbnail(geophoto.getString("url_thumbnail"));
									item.setType(geophoto.getString("type"));
									item.setLat(geophoto.optDouble("lat", 0.0));
									item.setLon(geophoto.optDouble("lon", 0.0));
									item.setTimestamp(geophoto.getInt("timestamp"));
									item.setResort_id(geophoto.optInt("id_resort", 0));
									item.setShareUrl(geophoto.optString("share_url",""));
									item.setPrivacy(geophoto.optInt("privacity"));
									item.setResortName(geophoto.optString("resort_name", ""));
									item.setCity(geophoto.optString("city", ""));
									item.setCountry(geophoto.optString("country", ""));
									item.setId(geophoto.optInt("photo_id", 0));
									// A date is first formatted from the timestamp; then, since
									// optString returns an empty string rather than null for a
									// missing key, the checks below always pass and overwrite
									// photo URL, resort name, date, time and layout with the
									// server's values or with "".
									item.setDate(DateAndTimeHelper.getDateTimeline(geophoto.getLong("timestamp"), context));
									item.setActivityName("");
									item.setLayout("");
									item.setTime("");
									item.setPhotoUrl("");
									if(geophoto.optString("url_photo")!=null){
										item.setPhotoUrl(geophoto.optString("url_photo"));
									}
									
									if(geophoto.optString("resort_name")!=null){
										item.setResortName(geophoto.optString("resort_name"));
									}
									if(geophoto.optString("date")!=null){
										item.setDate(geophoto.optString("date"));
									}
									if(geophoto.optString("time")!=null){
										item.setTime(geophoto.optString("time"));
									}
									if(geophoto.optString("layout")!=null){
										item.setLayout(geophoto.optString("layout"));
									}	
									
									item.setLayoutVisivility(View.GONE);
									
									adapter.addItem(item);
									// Each parsed item is also appended to the shared gallery
									// list, which is created on the first item if none exists.
									if(Globalvariables.getGalleryPhotos()==null){
										ArrayList<TimelineItem> gallery= new ArrayList<TimelineItem>();
										gallery.add(item);
										Globalvariables.setGalleryPhotos(gallery);
									}else{
										ArrayList<TimelineItem> gallery = Globalvariables.getGalleryPhotos();
										gallery.add(item);
										Globalvariables.setGalleryPhotos(gallery);
									}
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// On a first-page load the spinner is hidden and the scroll state reset so
					// that paging restarts; a load-more only refreshes the adapter.
					if(showProgressIndicator && view!=null){
						view.findViewById(R.id.progressBar).setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						scrollListener.resetState();
					}else{
					adapter.notifyDataSetChanged();
					}

					if(mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()){
						mSwipeRefreshLayout.setRefreshing(false);
					}
					
					// An empty result shows a styled empty state when online, with OpenSans fonts
					// loaded from assets and an empty-state background, or the no-internet alert
					// when offline.
					if (adapter.getItemCount() < 1) {
						if ( view != null ) {
							if(Utils.isInternetActive(activity)){
								TextView title = ((TextView)view.findViewById(R.id.empty_title));
								TextView subtitle = ((TextView)view.findViewById(R.id.empty_subtitle));
								view.findViewById(R.id.empty_message).setVisibility( View.VISIBLE );
								
								subtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));
								subtitle.setVisibility(View.VISIBLE);
								
								
								title.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf"));
								title.setVisibility(View.VISIBLE);

								view.findViewById(R.id.content_frame).setBackgroundResource(R.drawable.background_emptystate);
								
							}else{
								view.findViewById(R.id.no_internet_alert).setVisibility(View.VISIBLE);
								((TextView)view.findViewById(R.id.no_internet_title)).setText(R.string.GUA_INTERNET_NOT_AVAILABLE);
							}
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Packs the tapped item's fields into a bundle and replaces the main container with the pager,
	 * pushed onto the back stack so Back returns to this list.
	 */
	public void openDetail(TimelineItem item,View view){
			ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
		    Bundle args = new Bundle();
		    args.putString("imageUrl", item.getPhotoUrl());
			 args.putString("shareUrl", item.getShareUrl());
			 args.putDouble("lat", item.getLat());
			 args.putDouble("lon", item.getLon());
			 args.putString("thumb", item.getActivityThumbnail());
			 args.putInt("idResort", item.getResort_id());
			 args.putBoolean("shouldLoadImageFromUrl", true);
			 args.putInt("privacity", item.getPrivacy());
			 args.putInt("selectedPosition", selectedPosition);
				
			 Bitmap image = null;
			// Reuses the bitmap already shown in the thumbnail: taken directly, from layer 1 (the
			// end layer) of a transition, or from the drawable's current state; otherwise "IMAGE"
			// is null.
			if(imageView.getDrawable() instanceof  BitmapDrawable){
				image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			} else if (imageView.getDrawable() instanceof  TransitionDrawable){
				if (((TransitionDrawable)imageView.getDrawable()).getDrawable(1) instanceof BitmapDrawable) {
					image = ((BitmapDrawable) (((TransitionDrawable)imageView.getDrawable()).getDrawable(1))).getBitmap();
				}
			}else if (imageView.getDrawable() instanceof BitmapDrawable) {
				image = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
			} else if (imageView.getDrawable() instanceof Drawable && imageView.getDrawable().getCurrent() instanceof BitmapDrawable) {
				image = ((BitmapDrawable)imageView.getDrawable().getCurrent()).getBitmap();
			}
				 
			 args.putParcelable("IMAGE", image);
			 args.putString("username", item.getUserName());
			 args.putInt("id", item.getId());
			 
			String resort= item.getResortName();
			String city = item.getCity();
			String date=DateAndTimeHelper.getDateTimeline(item.getTimestamp(),activity);
			// Resort name is preferred over city, and the literal string "null" counts as missing;
			// city "X" gives "X, <date>", and with neither present no "location" key is set.
			if(resort!=null && !resort.equals("null") && !resort.isEmpty()){
				args.putString("location", resort+", "+date);
			}else if(city!=null && !city.equals("null") && !city.isEmpty()){
				args.putString("location", city+", "+date);
			}
				 			 
		    args.putString("date", date);
			// Passes the adapter's row count as the page count, together with the receiver and
			// result code the pager uses to report back.
			args.putInt("numpages", adapter.getItemCount());
			args.putParcelable("receiver", mReceiver);
		    args.putInt( "ResultCode", ONBACKSTACKRETURNCODE );
			
		    ScreenSlidePagerFragment slidePagerFragment = new ScreenSlidePagerFragment();
		    FragmentTransaction ft = mainFM.beginTransaction();
		    slidePagerFragment.setArguments(args);
		    ft.replace(R.id.main_container, slidePagerFragment, "screenSlidePagerFragment");
		    ft.addToBackStack(null);
		    ft.commit();
	}
	
	/**
	 * Only the matching code together with an "OK" result counts as a deletion; the removed row is
	 * selectedPosition, so it relies on that value staying unchanged since openDetail.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {	
		String data = resultData.getString("Result");
		if ( resultCode == ONBACKSTACKRETURNCODE && data != null ) {
			if(data.equals("OK")){
				Toast.makeText(activity, R.string.LAB_DELETED_PHOTO, Toast.LENGTH_SHORT).show();
				adapter.removeItem(selectedPosition);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * After an upload, finds the item whose id equals "idObject" and gives it the server's id and
	 * share URL; both id strings must parse as integers or parseInt throws.
	 */
	NotificationCenter.NotificationRunnable onPhotoUploaded= new NotificationCenter.NotificationRunnable(){

		public void run(final JSONObject notification){
			if ( notification != null ) {
				activity.runOnUiThread(new Runnable() {
					public void run() {						
						final int objectId = Integer.parseInt( notification.optString("idObject") );
						final int newId = Integer.parseInt( notification.optString("id") );
						final String shareUrl = notification.optString("url");
						int header = BratadexHeader.showHeader(context) ? 1 : 0;
						// i is an item index, bounded by the row count minus the header; i +
						// header converts it back to the adapter position for the change
						// notification.
						for ( int i = 0; i<adapter.getItemCount() - header; i++) {
							if(adapter.getItemAtPosition(i).getId()== objectId){
								TimelineItem activity= adapter.getItemAtPosition(i);
								activity.setId( newId );
								activity.setShareUrl( shareUrl );
								adapter.notifyItemChanged(i + header);

							}
						}
						manageNoEmptyPlaceholer();						
						((RelativeLayout)view.findViewById(R.id.empty_message)).setVisibility(View.GONE);
					}
				});
			}
			//Remove observer for IMAGE_UPLOAD notification because is no longer needed 
			NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_IMAGE_UPLOAD, this);
		}
		
	};
	
	/**
	 * Builds a local photo item from a saved-image notification; "app_timestamp" serves as both id
	 * and timestamp, and that id is what onPhotoUploaded later compares with "idObject".
	 */
	NotificationCenter.NotificationRunnable onPhotoSavedToBDD= new NotificationCenter.NotificationRunnable(){

		public void run(final JSONObject notification){
			if ( notification != null ) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						TimelineItem activity = new TimelineItem();
						try {
							activity.setId(Integer.parseInt(notification.getString("app_timestamp")));
							activity.setImageUri(Uri.parse(notification.getString("path")));
							activity.setLayout("vertical");
							activity.setLat(Double.parseDouble(notification.getString("lat")));
							activity.setLon(Double.parseDouble( notification.getString("long")));
							activity.setTimestamp(Integer.parseInt( notification.getString("app_timestamp")));
							activity.setActivityName(notification.getString("name"));
							activity.setIsLocal(true);
							activity.setUserName(SharedPreferencesHelper.getInstance(context).getString("username",""));
							activity.setType("foto");
							activity.setResort_id( notification.optInt("id_resort", 0 ));
							
							// Inserts the photo at the top of the adapter, scrolls there, and
							// records it in localPhotos as well.
							adapter.addItemAtPosition(activity, 0);
							adapter.notifyItemInserted(0);
							timelineRecyclerView.scrollToPosition(0);
							localPhotos.add(0, activity);
							
							// If no shared list exists, localPhotos itself becomes it; otherwise
							// the photo is prepended to the existing list.
							if(Globalvariables.getGalleryPhotos()==null){
								Globalvariables.setGalleryPhotos(localPhotos);
							}else{
								ArrayList<TimelineItem> gallery = Globalvariables.getGalleryPhotos();
								gallery.add(0, activity);
								Globalvariables.setGalleryPhotos(gallery);
							}
						
						} catch (JSONException e) {
							// Any missing key aborts before the adapter insert, so a partial item
							// is never shown.
							e.printStackTrace();
							Log.i("Tram", "Exception: "+e);
						}
						manageNoEmptyPlaceholer();						
					}
				});
			}
			// Like the upload observer, it removes itself after the first notification it
			// receives.
			NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_IMAGE_SAVED_LOCAL, this);
		}
	};
}
