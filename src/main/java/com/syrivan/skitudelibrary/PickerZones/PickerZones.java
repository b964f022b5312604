/*
 * Lists zones from the app-data database in a two-column grid, narrowed by search text through the
 * adapter's filter. Clicking a zone stores its id in shared preferences. If the zone has exactly
 * one resort and that resort is found in the resort database, goToResort runs. Otherwise, and also
 * when the resort is not found, ResortList replaces this screen. goToResort sets the global resort
 * state, stores launcher data when the app type is "Bratadex", and unzips two databases in a
 * background task behind a progress dialog. It then clears the back stack, shows ResortMenu and
 * notifies the activity. onAttach requires the activity to implement
 * ResortList.OnResortSelectedListener.
 */
package com.syrivan.skitudelibrary.PickerZones;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syrivan.skitudelibrary.Resorts.ResortItem;
import com.syrivan.skitudelibrary.Resorts.ResortList;
import com.syrivan.skitudelibrary.Resorts.ResortListMargins;
import com.syrivan.skitudelibrary.Resorts.ResortMenu;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Fitxer que carrega del pickerzones i que amb un GridLayoutManager
 */

public class PickerZones extends BratadexFragment implements SearchView.OnQueryTextListener {

    // Propietats
    int columnsNumber = 2;
    /**
     * Padding is this fraction of the screen width: on a 1080 px screen, (int)(1080 * 0.0106) =
     * (int)11.448 = 11 px. PickerZonesAdapter uses the same ratio, so both must change together.
     */
    double PickerZonesGeneralPaddingAspectRatio = 0.0106;

    TextView textViewNoResults;
    RecyclerView recyclerZones;

    private GridLayoutManager mLayoutManager;

    // Propites de les Zones
    private ArrayList<ItemZona> zonesList;
    /**
     * Created once with zonesList; all clicks look items up through it, so they follow the
     * filtered order.
     */
    private PickerZonesAdapter adapter;
    /**
     * Screen width in pixels, shared with the adapter and the margin decoration for cell sizing.
     */
    private int screenWidth;
    /**
     * Kept across onCreateView calls and never cleared here, so the grid, adapter and click
     * listener are built once per fragment instance.
     */
    private View view;

    // Escuchador del resort list
    ResortList.OnResortSelectedListener mCallback;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // Unlike Page, a missing interface is fatal, because the click path calls mCallback
            // without a null check.
            mCallback = (ResortList.OnResortSelectedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");

        }

        // The location-update event is posted only when fine location permission is already
        // granted.
        if (PermissionsHelper.checkPermission("android.permission.ACCESS_FINE_LOCATION", activity)) {

            EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(1, 30000, 30000, 102));

        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to SearchView; filtering already happens as the
        // text changes.
        return false;

    }

    @Override
    public boolean onQueryTextChange(String s) {

        // The adapter is null until onCreateView has run, so early query events are ignored.
        if (adapter != null) {

            adapter.getFilter().filter(s);

        }

        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {

            view = inflater.inflate(R.layout.picker, container, false);
            RelativeLayout r = (RelativeLayout) view.findViewById(R.id.recylerViewLayout);
            textViewNoResults = (TextView) view.findViewById(R.id.textViewNoResults);
            // Hidden at start; nothing in this class shows it again.
            textViewNoResults.setVisibility(View.GONE);

            // Padding proporcional a l'amplada de la pantalla
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;

            // Same padding is applied on all four sides of the grid.
            int columnsGeneralPadding = (int) (screenWidth * PickerZonesGeneralPaddingAspectRatio);

            recyclerZones = (RecyclerView) view.findViewById(R.id.my_recycler_view);

            recyclerZones.setPadding(columnsGeneralPadding, columnsGeneralPadding,
                    columnsGeneralPadding, columnsGeneralPadding);

            // Tells RecyclerView that item changes do not change its own size.
            recyclerZones.setHasFixedSize(true);

            r.setBackgroundColor(getResources().getColor(R.color.home_background));

            mLayoutManager = new GridLayoutManager(activity, columnsNumber);

            // Obtenim totes les Zones de la base de dades
            DataBaseHelperAppData dbApp = DataBaseHelperAppData.getInstance(context);

            // If the table is missing, zonesList stays null and the adapter reports zero items.
            if (dbApp.existTableInAppData("resortsset")) {

                zonesList = dbApp.getZones();

            }

            adapter = new PickerZonesAdapter(context, zonesList, screenWidth);

            recyclerZones.setLayoutManager(mLayoutManager);

            // The decoration receives the item count as it is now, before any filtering.
            recyclerZones.addItemDecoration(new ResortListMargins(columnsNumber, adapter.getItemCount(), screenWidth, res));

            recyclerZones.setAdapter(adapter);

            // Evento de navegar por posicion y id del elemento en TAG
            ItemClickSupport.addTo(recyclerZones).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    Globalvariables.setShowTabs(true);

                    // Position is taken from the adapter's filtered list, matching what the user
                    // sees after a search.
                    ItemZona zona = adapter.getItem(position);

                    // La guardamos en preferences
                    SharedPreferences.Editor prefs = SharedPreferencesHelper.getInstance(context).getEditor();
                    prefs.putString("idZona", zona.getId());
                    // commit writes synchronously, so the zone id is stored before any navigation
                    // below.
                    prefs.commit();

                    // Volem saber quants resorts te la Zona
                    // Si nomes te un ens directem al Resort
                    if (zona.getNumResorts().equals("1")) {

                        // Cridem a la base de dades de Bratadex per recuperar les dades
                        DataBaseHelperAppData dbApp = DataBaseHelperAppData.getInstance(context);
                        // Finds the id of the zone's single resort, used both in the query and as
                        // the lookup key below.
                        String id = dbApp.getIdResortsZona(zona.getId());

                        String query = "SELECT * FROM Resorts_data WHERE _id='" + id + "'";
                        DataBaseHelperBratadexData dbResort = DataBaseHelperBratadexData.getInstance(context);

                        // Results come back keyed by resort id, so the single row is fetched with
                        // the parsed id.
                        SparseArray<ResortItem> resultsResort = dbResort.getResorts(query);

                        // The sparse array is keyed by resort id; parseInt throws if the stored id
                        // is not numeric, and a missing row gives null.
                        ResortItem resort = resultsResort.get(Integer.parseInt(id));

                        if (resort != null) {
                            // Ens enviem al resort
                            goToResort(resort);
                        } else {
                            // Ens enviem a la llista
                            goToResortList();
                        }

                    } else {
                        // Ens enviem a la llista
                        goToResortList();

                    }

                }

            });

        }

        // Runs on every onCreateView, including when the cached view is reused, so the title is
        // restored after returning here.
        activity.setTitle(getString(R.string.ESTIBER_TITLE_ZONES));

        return view;

    }

    /**
     * Replaces the picker with ResortList on the back stack, so Back returns to the zone grid.
     */
    protected void goToResortList() {
        // ResortList Fragment
        ResortList fResorts = new ResortList();

        // Begin the transaction
        FragmentTransaction fT = mainFM.beginTransaction();
        fT.replace(R.id.main_container, fResorts, "fragmentPickerTabs");
        fT.addToBackStack(null);
        fT.commit();
    }

    protected void goToResort(ResortItem resort) {

        // When offline, only a toast is shown, though the zone id has already been saved.
        if (Utils.isInternetActive(getActivity())) {

            // The global resort id is set first because the launcher preference below reads it
            // back.
            Globalvariables.setIdResort(resort.getId());

            String nameResort = resort.getName();
            Globalvariables.setResortName(nameResort);
            Globalvariables.setAvatarResort_url(resort.getAvatar());

            // Launcher resort data is stored only for the app type "Bratadex".
            if (res.getString(R.string.app_type).equals("Bratadex")) {

                // La guardamos en preferences
                SharedPreferences.Editor prefs = SharedPreferencesHelper.getInstance(context).getEditor();
                // Launcher values are stored as strings except the id; commit makes them durable
                // before the background work starts.
                prefs.putInt("idLauncher", Globalvariables.getIdResort());
                prefs.putString("resortLat", String.valueOf(resort.getLat()));
                prefs.putString("resortLng", String.valueOf(resort.getLon()));
                prefs.putString("nameResort", nameResort);
                prefs.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url());
                prefs.commit();

            }

            // Empty or "0" country id combined with a legal name other than "Bratadex" retitles the
            // screen with the resort name.
            if (res.getString(R.string.pais_id).isEmpty() || res.getString(R.string.pais_id).equals("0")) {

                // Not Bratadex apps
                if (!res.getString(R.string.legal_name).equals("Bratadex")) {

                    // Change title
                    activity.setTitle(nameResort);

                }
            }

            // Hacer copias en AsynkTask
            new AsyncTask<Integer, Integer, Boolean>() {

                // Created in onPreExecute and dismissed in onPostExecute only if the fragment is
                // still active.
                private ProgressDialog dialogCarrega;

                @Override
                protected void onPreExecute() {

                    dialogCarrega = new ProgressDialog();
                    // Shown through mainFM, the same manager used for the fragment transactions.
                    dialogCarrega.show(mainFM, "fragment_edit_name");

                }

                @Override
                protected Boolean doInBackground(Integer... args) {

                    // getActivity can be null if the fragment detached during the work; unzipping
                    // is then skipped but true is still returned.
                    Activity context = getActivity();

                    if (context != null) {

                        Context appContext = context.getApplicationContext();

                        DataBaseHelperBratadexRTDATA db = DataBaseHelperBratadexRTDATA.getInstance(appContext);
                        // The first database is unpacked before the second, both on the background
                        // thread.
                        db.unzipDB(appContext);

                        DataBaseHelperBratadexPois_Dynamic db2 = DataBaseHelperBratadexPois_Dynamic.getInstance(appContext);
                        db2.unzipDB(appContext);

                    }

                    return true;

                }

                @Override
                protected void onPostExecute(Boolean result) {

                    // We check if the fragment is still active
                    if (isFragmentActive) {

                        if (dialogCarrega != null) {

                            // dismissAllowingStateLoss avoids an exception if the activity state
                            // was saved while the task ran.
                            dialogCarrega.dismissAllowingStateLoss();

                        }

                        Toast.makeText(activity, R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();

                        // Asegurarse de que no tengan pagino atras y lo rediriga al home
                        clearBackStack();

                        // The back stack is cleared first, so ResortMenu becomes the only screen
                        // and Back cannot return to the picker.
                        goToResortMenu();

                        // Obligar a seleccionar el Home de nuevo
                        mCallback.onResortSelected();

                    }

                }

            }.execute();

        } else {

            Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Shows ResortMenu without a back stack entry, and commits allowing state loss since it is
     * called from a task callback.
     */
    protected void goToResortMenu() {
        // ResortMenu Fragment
        ResortMenu fMenu = new ResortMenu();

        // Begin the transaction
        FragmentTransaction fT = mainFM.beginTransaction();
        fT.replace(R.id.main_container, fMenu, "fragmentMenuEstacio");
        // No back stack
        fT.commitAllowingStateLoss();

    }

}
