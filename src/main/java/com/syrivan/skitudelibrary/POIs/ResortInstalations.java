/*
 * Shows a list of resort installations of one type (slopes, lifts, links, activities and others)
 * read from the real-time database, filtered by season and an optional report type, with a legend
 * bar, zone headers and a zone selector. The fragment's arguments are read in onCreate, and
 * onCreateView then builds the SQL query, adjusts the legend to the states and difficulties
 * actually present, and inserts the header rows into the list before the adapter sees it. Tapping
 * a slope or lift row opens it on the resort map, and picking a zone in the selector scrolls to
 * that zone's first row.
 */
package com.syrivan.skitudelibrary.POIs;

import android.animation.LayoutTransition;
import android.app.FragmentTransaction;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.Maps.ResortMap;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.ArrayList;

public class ResortInstalations extends BratadexFragment implements InstalationsAdapterRecycler.ZoneSelectorListener {

    /**
     * Set as the fragment title when non-empty, so a header visible only in the arguments does not
     * leak to the action bar.
     */
    private static final String ARG_TITLE = "title";
    private View view;
    String type;
    String title;
    String report_type = "";
    String query;
    Bundle bundle;
    ArrayList<InstalationItem> instalationsArrayList;
    RecyclerView recyclerView;
    ArrayList<String> arrayZones;
    LinearLayout barLegends;
    /**
     * Cleared when the season's conditions-updated text is empty, which drops the "updatedDate"
     * header row.
     */
    boolean existUpdateDate = true;
    /**
     * True only when the installations span more than one zone; a single zone gets no headers or
     * selector.
     */
    boolean existZones;
    /**
     * State codes compared with InstalationItem.getState() to decide whether the forecast and
     * partial legend entries show.
     */
    private final int EXPECTED = 3 ;
    private final int PARTIAL = 2 ;
    /**
     * Keys compared with InstalationItem.getDifficultyTextKey(); PARTIAL and HARD share the value
     * 2 but are read from different getters.
     */
    private final int EASY = 0 ;
    private final int INTERMEDIATE = 1 ;
    private final int HARD = 2 ;
    private final int VERY_HARD = 3 ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Missing arguments fall back to empty strings, so the equals calls on type and title
        // below do not see null.
        type = bundle.getString("type", "");
        title = bundle.getString("title", "");
        report_type = bundle.getString("report_type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused, so report_type is rewritten into an SQL fragment only
        // on the first pass.
        if (this.view == null) {
            view = inflater.inflate(R.layout.instalations_list, container, false);
            String mode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "");
            if (report_type != null && !report_type.isEmpty()) {
                // The value is escaped and quoted by DatabaseUtils before being appended to the
                // WHERE clause; an empty value becomes a single space so the query still ends
                // cleanly.
                report_type = "AND report_type = " + DatabaseUtils.sqlEscapeString(report_type);
            }else {
                report_type = " ";
            }
            query = getQueryInstallations(type, mode, report_type);

            sendInstallationsScreenNameToAnalytics(type);


            barLegends =(LinearLayout) view.findViewById(R.id.bar_legends);
            animateButtonContainer(barLegends);
            LinearLayout barLegendDificulty =(LinearLayout) view.findViewById(R.id.barLegendDificulty);

            // Only slopes and bike park rows carry a difficulty, so the difficulty legend is
            // hidden for every other type.
            if(type.equals("slope") || type.equals("bikepark")) barLegendDificulty.setVisibility(View.VISIBLE);
            else barLegendDificulty.setVisibility(View.GONE);

            String seasonMode = SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter");
            ArrayList<InstalationItem> instalations = DataBaseHelperBratadexRTDATA.getInstance(context).getResortSlopesOrLifts(type,seasonMode);

            // Every legend entry starts hidden and is shown below only if at least one
            // installation needs it, e.g. no row in state 3 keeps the forecast note hidden.
            this.view.findViewById(R.id.text_view_prevision).setVisibility(View.GONE);
            this.view.findViewById(R.id.text_view_partial).setVisibility(View.GONE);
            this.view.findViewById(R.id.layoutTextEasy).setVisibility(View.GONE);
            this.view.findViewById(R.id.layoutTextIntermediate).setVisibility(View.GONE);
            this.view.findViewById(R.id.layoutTextHard).setVisibility(View.GONE);
            this.view.findViewById(R.id.layoutTextVeryHard).setVisibility(View.GONE);
            for (InstalationItem instalation : instalations){
                if(instalation.getState() == EXPECTED){
                    this.view.findViewById(R.id.text_view_prevision).setVisibility(View.VISIBLE);
                }if (instalation.getState() == (PARTIAL)){
                    this.view.findViewById(R.id.text_view_partial).setVisibility(View.VISIBLE);
                }
                switch (instalation.getDifficultyTextKey()){
                    case EASY:
                        this.view.findViewById(R.id.layoutTextEasy).setVisibility(View.VISIBLE);
                        break;
                    case INTERMEDIATE:
                        this.view.findViewById(R.id.layoutTextIntermediate).setVisibility(View.VISIBLE);
                        break;
                    case HARD:
                        this.view.findViewById(R.id.layoutTextHard).setVisibility(View.VISIBLE);
                        break;
                    case VERY_HARD:
                        this.view.findViewById(R.id.layoutTextVeryHard).setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The difficulty style stored in the database swaps the slope legend labels and icons;
            // any other style keeps the layout's defaults.
            if(type.equals("slope")) {
                String difficulty_style = DataBaseHelperBratadexRTDATA.getInstance(context).getDifficultyStyle();
                if(difficulty_style.equals("usa_style")){
                    TextView easy = (TextView) view.findViewById(R.id.TextEasy);
                    easy.setText(R.string.SN_LUSA_easy);
                    TextView intermediate = (TextView) view.findViewById(R.id.TextIntermediate);
                    intermediate.setText(R.string.SN_LUSA_intermediate);
                    intermediate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pista_bluesquare, 0, 0, 0);
                    TextView hard = (TextView) view.findViewById(R.id.TextHard);
                    hard.setText(R.string.SN_LUSA_hard);
                    hard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pista_blackrhomb, 0, 0, 0);
                    TextView very_hard = (TextView) view.findViewById(R.id.TextVeryHard);
                    very_hard.setText(R.string.SN_LUSA_very_hard);
                    very_hard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pista_blackdoblerhomb, 0, 0, 0);
                }else if(difficulty_style.equals("international_style")){
                    TextView easy = (TextView) view.findViewById(R.id.TextEasy);
                    easy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_small_a, 0, 0, 0);
                    TextView intermediate = (TextView) view.findViewById(R.id.TextIntermediate);
                    intermediate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_small_r, 0, 0, 0);
                    TextView hard = (TextView) view.findViewById(R.id.TextHard);
                    hard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_small_n, 0, 0, 0);
                    TextView very_hard = (TextView) view.findViewById(R.id.TextVeryHard);
                    very_hard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pista_blackrhomb, 0, 0, 0);
                }
            }

            instalationsArrayList = DataBaseHelperBratadexRTDATA.getInstance(context).getResortInstalations(query,type,context);
            InstalationItem separator = new InstalationItem();

            String season = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
            if(season.equals("summer") ) {
                if(Globalvariables.getSummerConditionsUpdated().isEmpty())  existUpdateDate = false;
            } else {
                if(Globalvariables.getSnowConditionsUpdated().isEmpty())  existUpdateDate = false;
            }

            // The raw report_type argument is read again here, because the field now holds the SQL
            // fragment.
            arrayZones = DataBaseHelperBratadexRTDATA.getInstance(context).getInstalationsZonesByType(type, bundle.getString("report_type", ""), SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
            existZones =  arrayZones.size() > 1;

            // Headers are prepended in this order, so the final list starts with the updated-date
            // row, then the zone selector, then the first zone separator.
            if(existZones) {
                addZones();
                separator = new InstalationItem();
                separator.setType("zoneSelector");
                // The selector row gets the text "null" as its zone, so getZone() returns a string
                // and the zone search below can call equals on it.
                separator.setZone("null");
                instalationsArrayList.add(0, separator);
            }

            if(existUpdateDate) {
                separator = new InstalationItem();
                separator.setType("updatedDate");
                instalationsArrayList.add(0, separator);
            }

             final InstalationsAdapterRecycler adapter = new InstalationsAdapterRecycler(getActivity(), instalationsArrayList, arrayZones, existUpdateDate);
            recyclerView = (RecyclerView) view.findViewById(R.id.listViewInstalations);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager  = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setCustomButtonListner(this);
            recyclerView.setAdapter(adapter);
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The position indexes instalationsArrayList directly, which already contains
                    // the header and separator rows.
                    openMapSection(instalationsArrayList.get(position));
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                    super.onScrolled(recyclerView, dx, dy);

                    // Scrolling down reveals the legend bar; scrolling up, or a purely horizontal
                    // scroll with dy of 0, hides it.
                    if(dx != 0 || dy != 0){
                        if(dy > 0) {
                            barLegends.setVisibility(View.VISIBLE);
                        } else {
                            barLegends.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recycleView, int newState){
                    super.onScrollStateChanged(recycleView, newState);
                }
            });
        }
          // The title is applied on every call, including when the cached view is returned.
          if (!title.isEmpty()) {
            activity.setTitle(title);
         }
        return view;
    }

    private void sendInstallationsScreenNameToAnalytics(String type) {
        // Screen names for slope, lift, link and activity come from the first chain; the second
        // chain sends a name for bike park, itinerary, or a generic "Real Time - <type> Status"
        // for anything else.
        if(type.equals("slope")){
            sendScreenNameToAnalytics("Real Time - Slope Status");
        }else if(type.equals("lift")){
            sendScreenNameToAnalytics("Real Time Lift/Slope/Activities Status");
        }else if(type.equals("link")){
            sendScreenNameToAnalytics("Real Time - Link Status");
        }else if(type.equals("activity")){
            sendScreenNameToAnalytics("Real Time - Activities Status");
        }
        if(type.equals("bikepark")){
            sendScreenNameToAnalytics("Content - Bike Park Conditions");
        }else if(type.equals("itinerary")){
            sendScreenNameToAnalytics("Real Time - Itinerary Status");
        }else {
            sendScreenNameToAnalytics("Real Time - " + type + " Status");
        }
    }

    private void animateButtonContainer(ViewGroup button) {
        LayoutTransition lt = button.getLayoutTransition();
        if (lt == null) {
            lt = new LayoutTransition();
        }
        // The CHANGING transition ends up disabled and the duration set to 600 ms applies to the
        // remaining transition types of the legend bar.
        lt.enableTransitionType(LayoutTransition.CHANGING);
        lt.disableTransitionType(LayoutTransition.CHANGING);
        lt.setDuration(600);
        button.setLayoutTransition(lt);
    }

    private String getQueryInstallations(String type, String mode, String report_type) {
           // Rows match the current season, season-independent rows ('always') or rows with no
           // season, and the mode and type values are escaped before concatenation.
           String query = "SELECT * FROM ResortSlopes WHERE (timeofyear = 'always' OR timeofyear = " + DatabaseUtils.sqlEscapeString(mode) + " OR timeofyear IS NULL) AND type = " + DatabaseUtils.sqlEscapeString(type) + " "  + report_type;
        // Links use a narrower query that selects only name and state and ignores the season
        // filter.
        if(type.equals("link"))  query = "SELECT name, state FROM ResortSlopes  where type = " + DatabaseUtils.sqlEscapeString(type) + " "  +  report_type;

        return query;
    }

    // Inserts a zone separator before each run of installations that share a zone
    private void addZones() {
        // Points at the same list as instalationsArrayList, so separators are inserted into the
        // list being iterated.
        ArrayList<InstalationItem> instalationsWhithZones = instalationsArrayList;
        if(instalationsArrayList != null && instalationsArrayList.size() > 0) {

            String zone = instalationsArrayList.get(0).getZone();
            InstalationItem separator = new InstalationItem();
            separator.setType("separatorZone");
            separator.setZone(zone);
            instalationsWhithZones.add(0, separator);
            for (int i = 0; i < instalationsArrayList.size(); i++) {

                InstalationItem item = instalationsArrayList.get(i);

                // A change of zone inserts a separator at i; the loop then moves to i + 1, which
                // is the shifted item whose zone now matches. For zones [z1, z1, z2] the list
                // becomes [sep z1, A, B, sep z2, C]. Every item must have a non-null zone, and
                // rows are expected to be grouped by zone.
                if (!item.getZone().equals(zone)) {
                    zone = item.getZone();
                    separator = new InstalationItem();
                    separator.setType("separatorZone");
                    separator.setZone(zone);
                    instalationsWhithZones.add(i, separator);
                }
            }
            instalationsArrayList = instalationsWhithZones;
        }
    }

    public void openMapSection(InstalationItem item) {
        // Only slopes and lifts can open the map; the table name picks pistes or aerial ways for
        // the availability check.
        if (type.equals("slope") || type.equals("lift")) {
            String tableType = "Piste";
            if (type.equals("lift")) {
                tableType = "AerialWay";
            }
            // Rows the map does not contain are ignored, so the tap does nothing.
            if (DataBaseHelperBratadexPois_Dynamic.getInstance(activity).isInstalationAvailableInMap(tableType, item.getReference())) {

                FragmentTransaction transaction = mainFM.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("reference", item.getReference());
                bundle.putDouble("lat", item.getLat());
                bundle.putDouble("lon", item.getLon());
                bundle.putString("title", getString(R.string.LAB_INTERACTIVE_MAP));

                ResortMap mapFragment = new ResortMap();
                mapFragment.setArguments(bundle);

                transaction.replace(R.id.main_container, mapFragment, "fragmentPois");
                // Added to the back stack so the back button returns from the map to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public void onZoneClickListner(String zoneSelected) {
        boolean find = false;

        // Stops at the first match. Because separators carry their zone and sit before their rows,
        // that match is normally the zone header. Link rows also match by a case-insensitive name
        // prefix. If nothing matches, no scroll happens.
        for(int i = 0; !find && i < instalationsArrayList.size(); i++){
            if(instalationsArrayList.get(i).getZone().equals(zoneSelected) || type.equals("link") && instalationsArrayList.get(i).getName().toUpperCase().startsWith(zoneSelected.toUpperCase())) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                    // Snaps the target row to the top of the list rather than just bringing it
                    // into view.
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(i);
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                find = true;

            }
        }

    }
}
