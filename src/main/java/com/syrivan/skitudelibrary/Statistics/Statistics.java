/*
 * Loads and shows one user's per-activity totals. onCreate resolves the user and the scope, and
 * onCreateView inflates the layout once and starts StatisticsRequest. The request builds its POST
 * parameters on the UI thread, posts them in the background and turns the JSON reply into a flat
 * list of SummaryItem rows for the RecyclerView. When the device is offline, the request fails or
 * there is nothing to list, the progress bar gives way to a placeholder text.
 */
package com.syrivan.skitudelibrary.Statistics;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BratadexConstants;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryAdapter;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryItem;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's totals per activity (distance, days, time, descent, ascent) from profile_statistics.php.
 * With "selectedStatistic" = BRATADEX_STATISTICS the totals cover every app; otherwise the app id
 * is sent and only this app's activities count.
 */
public class Statistics extends BratadexFragment {

    /**
     * Cached so a later onCreateView, as when a pager page is rebuilt, returns the same view
     * without sending a new request.
     */
    private View view;
    private String username;
    /**
     * Stays false unless selectedStatistic equals BRATADEX_STATISTICS; while false, app_id is sent
     * and the totals are limited to this app.
     */
    private boolean bratadexStatistics = false;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            username = args.getString("username");
            // Calling equals on the constant keeps a missing argument from throwing.
            bratadexStatistics = StatisticsItem.BRATADEX_STATISTICS.equals(args.getString("selectedStatistic"));
        }
        // Without a username the statistics are the logged-in user's own.
        if (username == null || username.isEmpty()) {
            // Falls back to an empty name when nobody is logged in.
            username = SharedPreferencesHelper.getInstance(context).getString("username", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and starts the request.
        if (view == null) {
            view = inflater.inflate(R.layout.statistics, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            if (Utils.isInternetActive(context)) {
                new StatisticsRequest().execute();
            } else {
                showPlaceholder(R.string.GUA_INTERNET_NOT_AVAILABLE);
            }
        }
        // Opened on its own (not as a tab page), the screen names itself.
        if (getParentFragment() == null) {
            activity.setTitle(R.string.LAB_STATISTICS_BRATADEX);
            sendScreenNameToAnalytics("Bratadex Profile - Statistics");
        }
        return view;
    }

    private void showPlaceholder(int messageId) {
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
        placeholder.setText(messageId);
        placeholder.setVisibility(View.VISIBLE);
    }

    private ContentValues getParams() {
        ContentValues params = new ContentValues();
        // Sent as Base64 without line breaks, so "ana" becomes "YW5h"; getBytes uses the
        // platform's default charset.
        params.put("username", Base64.encodeToString(username.getBytes(), Base64.NO_WRAP));
        String loggedUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        // userlogged is sent only when a user is logged in.
        if (!loggedUsername.isEmpty()) {
            params.put("userlogged", Base64.encodeToString(loggedUsername.getBytes(), Base64.NO_WRAP));
        }
        // app_id is the package name in Base64, sent only for the per-app totals.
        if (!bratadexStatistics) {
            params.put("app_id", Base64.encodeToString(context.getPackageName().getBytes(), Base64.NO_WRAP));
        }
        return params;
    }

    /**
     * One title row per activity, then its totals. Descent and ascent of "0" or "null" are left
     * out, as on the profile header.
     */
    private ArrayList<SummaryItem> parseStatistics(JSONObject response) {
        ArrayList<SummaryItem> items = new ArrayList<>();
        // A null response, or one without content or activities, gives an empty list, which
        // onPostExecute turns into a placeholder.
        JSONObject content = response != null ? response.optJSONObject("content") : null;
        JSONArray activities = content != null ? content.optJSONArray("activities") : null;
        if (activities == null) {
            return items;
        }
        for (int i = 0; i < activities.length(); i++) {
            JSONObject jActivity = activities.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (jActivity == null) {
                continue;
            }
            ArrayList<StatisticsViewItem> rows = new ArrayList<>();
            // Rows follow this fixed order; only descent and ascent hide a value of 0.
            addRow(rows, jActivity, "distance", R.string.LAB_LEADERBOARD_DISTANCE, false);
            addRow(rows, jActivity, "days", R.string.LAB_DIES, false);
            addRow(rows, jActivity, "time", R.string.SN_TRACKER_SKIED_TIME, false);
            addRow(rows, jActivity, "descent", R.string.LAB_STATISTICS_DESCENT, true);
            addRow(rows, jActivity, "ascent", R.string.LAB_STATISTICS_ASCENT, true);

            String name = jActivity.optString("name", "");
            // The title row has an empty value, and it is added even when the activity has no
            // rows.
            items.add(new SummaryItem(Utils.getTrackTypeTranslated(name, res, activity.getPackageName()), ""));
            for (StatisticsViewItem row : rows) {
                items.add(new SummaryItem(getString(row.getNameResId()), row.getValue()));
            }
        }
        return items;
    }

    /**
     * Adds nothing when the key is missing or its value is empty or "null". With hideZero, "0" is
     * dropped too, so a distance of "0" shows but a descent of "0" does not.
     */
    private void addRow(ArrayList<StatisticsViewItem> rows, JSONObject jActivity, String key, int nameResId, boolean hideZero) {
        JSONObject stat = jActivity.optJSONObject(key);
        if (stat == null) {
            return;
        }
        String value = stat.optString("value", "");
        if (value.isEmpty() || value.equals("null") || (hideZero && value.equals("0"))) {
            return;
        }
        rows.add(new StatisticsViewItem(nameResId, value));
    }

    private class StatisticsRequest extends AsyncTask<Void, Void, JSONObject> {

        private ContentValues params;

        @Override
        protected void onPreExecute() {
            // Parameters are read on the UI thread before the background work starts.
            params = getParams();
            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // A null result is read as a failed request in onPostExecute.
            return HTTPFunctions.makePostUrlRequestJsonObject(BratadexConstants.PROFILE_STATISTICS_URL, params, context, true);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The request can finish after the fragment has left its activity; in that case the
            // view is not touched.
            if (!isAdded()) {
                return;
            }
            ArrayList<SummaryItem> items = parseStatistics(response);
            if (items.isEmpty()) {
                // null means the request failed; a reply with nothing to list shows the no-data
                // text.
                showPlaceholder(response == null ? R.string.MSG_ALERT_UNEXPECTED : R.string.LAB_NO_DATA);
                return;
            }
            // The progress bar is hidden only once there are rows to show.
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            recyclerView.setAdapter(new SummaryAdapter(activity, items, true));
            Utils.setFontToViewOpenSansRegular(context, view);
        }
    }
}
