/*
 * Lists routes of the current season from the pois database, filtered by the route kind in the
 * "type" argument, and opens a route's page when its row is tapped. onCreateView first writes that
 * kind's filters into the default shared preferences and then runs getRoutesList, which reads
 * them. The built view is kept in a field and returned on later calls, so the list shows the data
 * from its first build.
 */
package com.syrivan.skitudelibrary.Routes;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.RoutesHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

/**
 * The resort's marked routes of the current season and of the kind in "type" (no-bikepark,
 * bikepark, walking or running), with length and time. The kind sets the type filters that
 * getRoutesList applies; a route with a page opens it when tapped.
 */
public class RoutesList extends BratadexFragment {

    private View view;
    /**
     * Used when there are no arguments or no "type" key, because getString with a default falls
     * back to this value.
     */
    private String type = RoutesHelper.ROUTE_BIKE_EXCEPT_PARK_TRIAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type", type);
        }
        sendScreenNameToAnalytics("Real Time - Routes List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives back-stack returns, so the query and adapter are set up only once, and
        // coming back reuses the same list without querying again.
        if (view == null) {
            view = inflater.inflate(R.layout.routes_list, container, false);
            ListView listView = (ListView) view.findViewById(R.id.list_routes);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This must run before getRoutesList, which takes its type filters from these same
            // preferences.
            RoutesHelper.setListFilterWithType(type, prefs);
            // The season is "winter" when none has been stored.
            String season = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
            final ArrayList<ItemRoute> routes = DataBaseHelperBratadexPois_Dynamic.getInstance(context)
                    .getRoutesList(QueryHelper.getRoutesQuery(season), prefs, res, context);

            // An empty result shows the placeholder, and the list still gets an adapter with no
            // rows.
            if (routes.isEmpty()) {
                TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
                placeholder.setText(R.string.LAB_NO_DATA);
                placeholder.setVisibility(View.VISIBLE);
            }
            // The base adapter fills text1, then getView overwrites it with the route name and
            // puts the formatted length and time text, joined by a middle dot, in text2.
            listView.setAdapter(new ArrayAdapter<ItemRoute>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, routes) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    ItemRoute route = getItem(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(route.getName());
                    ((TextView) row.findViewById(android.R.id.text2)).setText(route.getLength() + "  ·  " + route.getTimeText());
                    return row;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // routes is the same list the adapter holds, so the clicked position indexes
                    // it directly.
                    openRoute(routes.get(position));
                }
            });
            Utils.setFontToViewOpenSansRegular(context, view);
        }
        activity.setTitle(R.string.LAB_RUTES);
        return view;
    }

    private void openRoute(ItemRoute route) {
        String pageId = route.getPageId();
        // Tapping a route with no page, including one stored as the text "null", does nothing.
        if (pageId == null || pageId.isEmpty() || pageId.equals("null")) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("reference", pageId);
        args.putString("title", route.getName());
        args.putString("screenName", "Real Time - Route Detail");
        Page page = new Page();
        page.setArguments(args);
        // The page replaces the main container and the transaction goes on the back stack, so Back
        // returns to this list and its cached view.
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, page, "fragmentRouteDetail");
        ft.addToBackStack(null);
        ft.commit();
    }
}
