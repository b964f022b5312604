/*
 * Shows a grid of ski resorts read from the local databases, narrowed by zone, selected countries,
 * favourites, snow-condition switches and the search box, and lets the user pick one. onCreateView
 * builds the view once, then either fetches the user's favourites over HTTP or calls setOrder
 * directly. setOrder runs both query builders, merges their rows by resort id, sorts, and installs
 * a new adapter. generateQueryAllresort writes orderBy and setOrder reads it, and
 * getFavouriteResorts writes favouriteIds before calling setOrder, so these fields must be set
 * before each reload. The host activity must implement OnResortSelectedListener, which is told
 * once the selected resort's databases are unzipped.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements OnQueryTextListener so typing in the action-bar search box filters the current
 * adapter.
 */
public class ResortList extends BratadexFragment implements SearchView.OnQueryTextListener {
	/**
	 * Read from the "favouritesFilter" argument when the view is first built; when true, the zone
	 * is ignored, the search item is hidden and the favourites list is always fetched.
	 */
	private boolean favouritesFilter = false;
	/**
	 * Zone id from preferences, left empty in favourites mode; a non-empty value limits the list
	 * to that zone and hides the filter menu.
	 */
	private String idZona = "";
	/**
	 * Comma-joined resort ids for idZona, filled by setOrder and used in generateQueryAllresort in
	 * place of the country and favourite clauses.
	 */
	private String idResortsZona = "";
	private GridLayoutManager mLayoutManager;
	/**
	 * Last known location captured at view creation; when null, every matched resort gets
	 * Integer.MAX_VALUE as its distance.
	 */
	Location loc;
	Menu menuObject;

	/**
	 * Rows from resort_conditions_summary, enriched and sorted by setOrder and handed to the
	 * adapter.
	 */
	private ArrayList<ResortItem> resorts;
	/**
	 * Resort_data rows keyed by resort id, used only as a lookup while merging in setOrder.
	 */
	private SparseArray<ResortItem> resortsList;
	private ResortListAdapter adapter;
	private int screenWidth;
	private View view;
	RecyclerView recyclerEstacions;
	RelativeLayout noStationsView;

	/**
	 * Quoted, comma-separated ids such as "'12','34'", ready to drop into an SQL IN clause; empty
	 * means no favourites restriction.
	 */
	private String favouriteIds = "";
	/**
	 * Sort label written by generateQueryAllresort and compared by setOrder against the A-Z and
	 * Z-A labels; any other value sorts by distance.
	 */
	private String orderBy = "";

	int columnsNumber = 2;

	/**
	 * Padding as a fraction of screen width, e.g. a 1080 px screen gives (int)(1080 × 0.0106) = 11
	 * px on every side of the grid.
	 */
	double PickerEstacionsGeneralPaddingAspectRatio = 0.0106; // relacio amb el screenWidth

    // Container Activity must implement this interface
    public interface OnResortSelectedListener {
        /**
         * Called after the selected resort's databases are unzipped and the resort menu is shown.
         */
        void onResortSelected();
    }
    /**
     * Set in onAttach; used from the click task's onPostExecute.
     */
    OnResortSelectedListener mCallback;

    /**
     * Casts the host to the callback type, so a host that does not implement it fails on attach
     * rather than on the first selection.
     */
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnResortSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
		// Location updates are requested over the event bus only when fine-location permission is
		// already held.
		if(PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,activity)) {
			// Sol·licitem actualitzacions de localitzacio
			EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(1, 30000, 30000, 102));
		}
    }

	/**
	 * Adds the search item, plus the filter item for the full list only, and sets the title in
	 * favourites mode depending on the season preference.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menuObject =menu;
		inflater.inflate(R.menu.search_actionbar, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// Search is hidden in favourites mode, so onQueryTextChange is only reachable from the
		// full list.
		if(favouritesFilter) searchItem.setVisible(false);
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);

		if (favouritesFilter) {
			if(SharedPreferencesHelper.getInstance(context).getSP().getString("seasonMode", "winter").equals("winter")) activity.setTitle(context.getString(R.string.LAB_FAVOURITE_RESORTS));
			else activity.setTitle(context.getString(R.string.LAB_FAVOURITE_DESTINATIONS));
		} else if(idZona.isEmpty()) {
			// The filter item appears only when neither favourites nor a zone restricts the list.
			inflater.inflate(R.menu.filter, menu);
			menu.findItem(R.id.timeline_filter).setVisible(true);
		}
	}

	/**
	 * The filter item swaps in ResortListFilter on the back stack; returning from it builds this
	 * fragment's view again, reloading with any changed preferences.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.timeline_filter){
			final ResortListFilter frag = new ResortListFilter();
			FragmentTransaction transaction = mainFM.beginTransaction();
			transaction.replace(R.id.main_container, frag).addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Setup runs only while view is null, so a retained instance keeps its click listener and
	 * arguments; the title and data reload below run on every call.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflamos la vista que utilizara el fragmento
		if(view == null) {
			// Arguments are read only on first build, so favouritesFilter stays fixed for the life
			// of this instance.
			Bundle args = getArguments();
			if (args != null) {
				favouritesFilter = args.getBoolean("favouritesFilter");
			}
			if (!favouritesFilter) {
				idZona = SharedPreferencesHelper.getInstance(context).getString("idZona", "");
			}

			view = inflater.inflate(R.layout.picker_estacions, container, false);

			RelativeLayout RVlayout = (RelativeLayout) view.findViewById(R.id.recylerViewLayout);
			noStationsView = (RelativeLayout) view.findViewById(R.id.noStationsView);
			noStationsView.setVisibility(View.GONE);

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			// Same padding on all four sides, derived from the ratio field.
			int PickerEstacionsGeneralPadding = (int) (screenWidth * PickerEstacionsGeneralPaddingAspectRatio);

			recyclerEstacions = (RecyclerView) view.findViewById(R.id.my_recycler_view);
			recyclerEstacions.setPadding(PickerEstacionsGeneralPadding, PickerEstacionsGeneralPadding, PickerEstacionsGeneralPadding, PickerEstacionsGeneralPadding);
			recyclerEstacions.setHasFixedSize(true);

			RVlayout.setBackgroundColor(getResources().getColor(R.color.home_background));
			// Location is captured once here, so distances stay those of the first build.
			loc = Globalvariables.getmLastLocation();

			mLayoutManager = new GridLayoutManager(activity, columnsNumber);

			// Clicking a grid cell selects that resort: it stores its id, name and avatar
			// globally, then unzips its databases before leaving the list.
			ItemClickSupport.addTo(recyclerEstacions)
					.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

						@Override
						public void onItemClicked(RecyclerView recyclerView, int position, View v) {
							// With no connection the selection is refused with a toast and nothing
							// global is changed.
							if (Utils.isInternetActive(getActivity())) {
								ResortItem representantActual = adapter.getItem(position);
								int idResort = representantActual.getId();
								Globalvariables.setIdResort(idResort);
								String nomEstacio = representantActual.getName();
								Globalvariables.setResortName(nomEstacio);
								String url_avatar = representantActual.getAvatar();
								Globalvariables.setAvatarResort_url(url_avatar);

								// Only the Bratadex app type persists the chosen resort in
								// preferences, using commit so it is written synchronously.
								if (res.getString(R.string.app_type).equals("Bratadex")) {
									SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();

									editor.putInt("idLauncher", Globalvariables.getIdResort());
									editor.putString("resortLat", String.valueOf(representantActual.getLat()));
									editor.putString("resortLng", String.valueOf(representantActual.getLon()));
									editor.putString("nameResort", nomEstacio);
									editor.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url());
									editor.commit();
								}

								// The title is set to the resort name only when pais_id is empty
								// or "0" and the legal name is not Bratadex.
								if ((res.getString(R.string.pais_id).isEmpty() || res.getString(R.string.pais_id).equals("0")) && !res.getString(R.string.legal_name).equals("Bratadex")){
									activity.setTitle(nomEstacio);
								}

								//descomprimeix les bases de dades de l'estacio seleccionada
								AsyncTask<Integer, Integer, Boolean> accessTask = new AsyncTask<Integer, Integer, Boolean>() {
									// Progress dialog shown on the UI thread in onPreExecute and
									// dismissed in onPostExecute.
									ProgressDialog dialogCarrega;

									@Override
									protected void onPreExecute() {
										dialogCarrega = new ProgressDialog();
										dialogCarrega.show(mainFM, "fragment_edit_name");
									}

									// Runs on a worker thread; if the fragment is detached the
									// unzip is skipped but the task still reports true.
									@Override
									protected Boolean doInBackground(Integer... params) {
										Boolean taskCompletedOK = false;

										//descompressio 2 db
										Activity activity = getActivity();
										if (activity != null) {
											Context appContext = activity.getApplicationContext();
											DataBaseHelperBratadexRTDATA.getInstance(appContext).unzipDB(appContext);
											DataBaseHelperBratadexPois_Dynamic.getInstance(appContext).unzipDB(appContext);
										}

										taskCompletedOK = true;
										return taskCompletedOK;
									}

									@Override
									protected void onPostExecute(Boolean result) {
										// If the fragment is no longer active when unzipping ends,
										// the dialog, toast and navigation are all skipped.
										if (isFragmentActive) {
											if (dialogCarrega != null) dialogCarrega.dismissAllowingStateLoss();
											Toast.makeText(activity, R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();
											// The back stack is cleared before the resort menu
											// replaces the container, so Back does not return to
											// this list.
											clearBackStack();
											goToResortMenu();
                                            mCallback.onResortSelected();
										}
									}
								};
								accessTask.execute();
							} else {
								Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
		// Title follows the "seasonMode" preference, defaulting to winter.
		if(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) activity.setTitle(R.string.LAB_RESORTS);
		else activity.setTitle(R.string.LAB_DESTINATIONS);
		// Favourites are loaded when either the "favs_filter" preference or the argument asks for
		// them; otherwise favouriteIds is cleared first so a previous favourites restriction does
		// not carry into the full list.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("favs_filter", false) || favouritesFilter) {
			getFavouriteResorts();
		} else {
			favouriteIds = "";
			setOrder();
		}
      	Utils.setFontToViewOpenSansRegular(context, view);
		return view;
	}

	/**
	 * Uses commitAllowingStateLoss because it is reached from an async callback that may run after
	 * state is saved, where a plain commit throws IllegalStateException.
	 */
	protected void goToResortMenu() {
		ResortMenu frag = new ResortMenu();
		FragmentTransaction transaction = mainFM.beginTransaction();
		transaction.replace(R.id.main_container, frag, "fragmentMenuEstacio");
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Returning false leaves the submit to the SearchView's default handling; filtering already
	 * happens on each change.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
	    return false;
	}

	/**
	 * Filters on every keystroke; if no adapter exists yet, setOrder is tried first to create one.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		hidePlaceHolder();
		if(adapter!=null) this.adapter.getFilter().filter(newText);
		else {
			setOrder();
			// setOrder only creates the adapter when there are resorts
			if (adapter != null) this.adapter.getFilter().filter(newText);
		}
		return false;
	}

	/**
	 * Rebuilds the list: idResortsZona must be filled before generateQueryAllresort reads it, and
	 * that call sets orderBy before the sort below reads it.
	 */
	private void setOrder() {
		if (!idZona.equals("")) idResortsZona = DataBaseHelperAppData.getInstance(context).getIdResortsZona(idZona);
		// Lookup of names, coordinates, country and avatar, already limited by season, zone,
		// countries and favourites.
		resortsList = DataBaseHelperBratadexData.getInstance(context).getResorts(generateQueryAllresort());

		// The displayed rows come from this conditions query; the other query only supplies
		// details for the ids it contains.
		resorts = DataBaseHelperAppData.getInstance(context).getResortsSnowConditions(generateResortQueryWithFilters());
		for(int i = 0; i<resorts.size(); i++){
			ResortItem resort = resorts.get(i);
			int resortId = resort.getId();

			// A conditions row whose id is absent from resortsList keeps its own fields and gets
			// no distance set.
			ResortItem foundResort = resortsList.get(resortId);
			if (foundResort != null) {
				resort.setName(foundResort.getName());

				Double resortLat = foundResort.getLat();
				resort.setLat(resortLat);
				Double resortLon = foundResort.getLon();
				resort.setLon(resortLon);
				resort.setCountry(foundResort.getCountry());
				resort.setListAvatar(foundResort.getListAvatar());

				// Integer.MAX_VALUE stands for unknown distance when there is no location.
				int distance = Integer.MAX_VALUE;
				if(loc!=null){
					distance = (int) Utils.distanceBetween(resortLat, resortLon, loc.getLatitude(), loc.getLongitude());
				}
				resort.setDistance(distance);
			}
		}

		// Example: with the Z-A label stored, Resort_data is read by name DESC and the merged list
		// is also sorted with the DESC comparator; an order value of "distance" falls to the
		// DISTANCE comparator.
		if (orderBy.equals(getString(R.string.LAB_RESORTSELECTOR_FILTER_AZ))){
			Collections.sort(resorts, ResortItem.ItemResortSort.ASC);
		}else if (orderBy.equals(getString(R.string.LAB_RESORTSELECTOR_FILTER_ZA))){
			Collections.sort(resorts, ResortItem.ItemResortSort.DESC);
		}else{
			Collections.sort(resorts, ResortItem.ItemResortSort.DISTANCE);
		}

		// With no rows, the grid is hidden and the no-stations view shown; an existing adapter is
		// left in place.
		if (resorts.size()>0){
			recyclerEstacions.setVisibility(View.VISIBLE);
			noStationsView.setVisibility(View.GONE);
			hidePlaceHolder();
			// Layout manager and item decoration are attached only on the first adapter, so
			// decorations are not stacked on reload; later calls only swap the adapter.
			if(adapter == null) {
				adapter = new ResortListAdapter(getActivity(), resorts, screenWidth);
				recyclerEstacions.setLayoutManager(mLayoutManager);
				recyclerEstacions.addItemDecoration(new ResortListMargins(columnsNumber, adapter.getItemCount(), screenWidth, res));
			} else{
				adapter = new ResortListAdapter(getActivity(), resorts, screenWidth);
			}
			recyclerEstacions.setAdapter(adapter);
		} else {
			recyclerEstacions.setVisibility(View.GONE);
			noStationsView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the conditions query, for example with only "neuPols" on: " (AND snow_type = ... )
	 * AND id in (...)", then replaceFirst removes the first AND, giving " WHERE  ( snow_type = ...
	 * ) AND id in (...)".
	 */
	public String generateResortQueryWithFilters(){
		String where = "";
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("neuPols", false)){
			where = where+" (AND snow_type  = 'Pulverschnee' ";
		}
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("previsioNevades", false)){
			// The three switches are OR-ed inside one parenthesis; only the first one opens it
			// with the AND that is later removed.
			if (where.isEmpty()){
				where = where+" (AND future_snowfall_alert  = 1 ";
			}else{
				where = where+" OR future_snowfall_alert  = 1 ";
			}
		}
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("nevadesRecents", false)){
			if (where.isEmpty()){
				where = where+"( AND recent_snowfall_alert  = 1 ";
			}else{
				where = where+" OR recent_snowfall_alert  = 1 ";
			}
		}

		// Closes the parenthesis only if any switch was on.
		if (!where.isEmpty()){
			where = where+")";
		}

		where = where + " AND id in ("+ DataBaseHelperBratadexData.getInstance(context).getStringResortsIds() + ")";

		// The id clause is always appended above, so where is never empty here and WHERE is always
		// added.
		if (!where.isEmpty()){
			where=where.replaceFirst("AND", "");
			where = " WHERE " +where;
		}
		// Selects every column; the id list restricts rows to resorts known to the data database.
		String query = "SELECT * FROM resort_conditions_summary " + where ;
		return query;

	}

	/**
	 * Builds the Resort_data query and, as a side effect, stores the chosen sort label in orderBy
	 * for setOrder.
	 */
	public String generateQueryAllresort(){
		String order = "ASC";
		String where = "";
		// Default order is "distance" when fine location is granted, otherwise the A-Z label.
		if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getActivity())){
			orderBy = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("orderPickerEstacions","distance");
		}else{
			orderBy = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("orderPickerEstacions",getString(R.string.LAB_RESORTSELECTOR_FILTER_AZ));
		}

		// Only the Z-A label makes SQL order descending; A-Z and distance both use ASC.
		if (orderBy.equals(getString(R.string.LAB_RESORTSELECTOR_FILTER_ZA))) order = "DESC";

		// A zone takes precedence: when it has resort ids, country and favourite clauses are not
		// added.
		if (!idResortsZona.isEmpty()){
			where += " AND _id in ("+idResortsZona+")";
		} else {
			Boolean allCountries = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("allCountries", false);
			// Country filter: each country id whose preference switch is on is collected, e.g. ids
			// 3 and 7 on give "AND country_id in (3,7)".
			if(res.getString(R.string.legal_name).equals("Bratadex") && !allCountries) {
				ArrayList<String> countriesIDs = DataBaseHelperBratadexData.getInstance(getActivity()).getCountriesString((SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter")), context).getCountryIDs();
				where = "";
				for (int i = 0; i < countriesIDs.size(); i++) {
					if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(countriesIDs.get(i), false)) {
						if (where.isEmpty()) where = "AND country_id in (";
						where = where + countriesIDs.get(i) + ",";
					}
				}
				// The trailing comma is replaced by the closing parenthesis; with no country
				// switched on, no country clause is added.
				if (where.endsWith(",")) where = where.substring(0, where.length()-1) + ")";
			}
			// favouriteIds is already quoted, e.g. "'12','34'", so it drops straight into the IN
			// list.
			if (!favouriteIds.isEmpty()){
				where += " AND _id in ("+favouriteIds+")";
			}
		}

		String query;
		// For apps that are not Bratadex, the list is limited to one country. That country comes
		// from the "paisId" argument when arguments exist, otherwise from the pais_id resource.
		// Seasonless rows (NULL) and 'always' rows are kept in both branches.
		if (!res.getString(R.string.legal_name).equals("Bratadex") && !getString(R.string.app_type).equals("Bratadex")){
			// The country comes from the "paisId" argument, defaulting to 0 from getInt if the key
			// is absent, or from the pais_id resource.
			query = "SELECT * FROM Resorts_data WHERE country_id="+(getArguments()!=null?String.valueOf(getArguments().getInt("paisId")):res.getString(R.string.pais_id))+
					" AND (timeofyear = 'always' OR timeofyear = '"+SharedPreferencesHelper.getInstance(context).getString("seasonMode","")+"' OR timeofyear IS NULL) "+where+" ORDER BY name " + order;
		}else {
			query = "SELECT * FROM Resorts_data WHERE (timeofyear = 'always' OR timeofyear = '"+SharedPreferencesHelper.getInstance(context).getString("seasonMode","")+"' OR timeofyear IS NULL) "+where+" ORDER BY name " + order;
		}

		return query;
	}
	/**
	 * Fetches favourite ids from the server, converts them to favouriteIds, then reloads via
	 * setOrder or shows the empty placeholder.
	 */
	public void getFavouriteResorts() {
		AsyncTask<Integer, Integer, JSONObject> accessTask = new AsyncTask<Integer, Integer, JSONObject>() {
			ProgressDialog dialogCarrega;

			@Override
			protected void onPreExecute() {
				dialogCarrega = new ProgressDialog();
				dialogCarrega.show(mainFM, "fragment_edit_name");
			}

			@Override
			protected JSONObject doInBackground(Integer... params) {
				// The username is sent Base64-encoded without line breaks; an empty username is
				// still sent as "usernameb64".
				String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
				byte[] data = username.getBytes();
				String usernameb64 = Base64.encodeToString(data, Base64.NO_WRAP);

				HashMap<String, String> userData = new HashMap<String, String>();
				userData.put("usernameb64", usernameb64);
				// "userlogged" is sent only for a logged-in user.
				if(!username.isEmpty()) userData.put("userlogged", usernameb64);

				JSONObject json = HTTPFunctions.makeGetUrlRequestJsonObject("https://data.resorts-api.example/users/getFavorites.php", userData, context, false);

				return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (isFragmentActive) {
					// On a null response this returns after the dialog is dismissed. A result
					// other than "success" leaves both the list and the placeholder unchanged.
					if (dialogCarrega != null) dialogCarrega.dismissAllowingStateLoss();
					if (json == null) return;

					if (json.optString("result").equals("success")){
						JSONObject jobject = json;
						// Cleared before parsing so ids from a previous response are not kept.
						favouriteIds = "";
						String favouritesList = jobject.optString("message");
						if (favouritesList != null && !favouritesList.isEmpty()) {
							// The limit of -1 keeps empty trailing pieces. For example, "12,34,"
							// yields an empty element, which is skipped. Long.parseLong still
							// throws NumberFormatException on any non-numeric id.
							String[] favouritesIdsArray = favouritesList.split(",", -1);
							for (int i = 0; i < favouritesIdsArray.length; i++) {
								if (favouritesIdsArray[i].isEmpty()) continue;
								long idResort = Long.parseLong(favouritesIdsArray[i]);
								// Example: message "12,34" gives "12", then "12','34", and the
								// wrap after the loop makes "'12','34'".
								if (favouriteIds.isEmpty()) {
									favouriteIds = String.valueOf(idResort);
								} else {
									favouriteIds = favouriteIds + "','" + idResort;
								}
							}
							if (!favouriteIds.isEmpty()) favouriteIds="'".concat(favouriteIds).concat("'");
							// A list of only empty pieces, e.g. ",", holds no favourite.
							if (favouriteIds.isEmpty()) { showPlaceHolder(); return; }
							hidePlaceHolder();
							setOrder();
						} else {
							showPlaceHolder();
						}
					}
				}
			}
		};
		accessTask.execute();
	}

	/**
	 * Clears the global tab flag whenever this list's view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Globalvariables.setShowTabs(false);
	}

	/**
	 * Reverses showPlaceHolder: setBackgroundResource(0) drops the empty-state drawable before the
	 * plain colour is restored, and the placeholder texts and button are hidden.
	 */
	private void hidePlaceHolder(){
		recyclerEstacions.setVisibility(View.VISIBLE);
		RelativeLayout RVlayout = (RelativeLayout) view.findViewById(R.id.recylerViewLayout);
		RVlayout.setBackgroundResource(0);
		RVlayout.setBackgroundColor(activity.getResources().getColor(R.color.home_background));
		TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
		TextView placeholder1 = (TextView) view.findViewById(R.id.placeholder_text1);
		placeholder.setVisibility(View.GONE);
		placeholder1.setVisibility(View.GONE);
		Button btn = (Button) view.findViewById(R.id.buttonViewStations);
		btn.setVisibility(View.GONE);
	}

	/**
	 * Empty favourites state: hides the grid, shows the empty-state background, texts and button.
	 */
	private void showPlaceHolder(){
		recyclerEstacions.setVisibility(View.GONE);
		RelativeLayout RVlayout = (RelativeLayout) view.findViewById(R.id.recylerViewLayout);
		RVlayout.setBackgroundResource(R.drawable.background_emptystate);
		TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
		TextView placeholder1 = (TextView) view.findViewById(R.id.placeholder_text1);
		placeholder.setVisibility(View.VISIBLE);
		placeholder1.setVisibility(View.VISIBLE);
		Button btn = (Button) view.findViewById(R.id.buttonViewStations);
		btn.setVisibility(View.VISIBLE);
		noStationsView.setVisibility(View.VISIBLE);
		// The button replaces this fragment with a new ResortList without arguments, so
		// favouritesFilter is false there; it still loads favourites if the "favs_filter"
		// preference is on.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Bundle filterArg = new Bundle();
				ResortList resortListfragment = new ResortList();
				transaction.replace(R.id.main_container, resortListfragment, "fragmentResortList");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}
}
