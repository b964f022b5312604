/*
 * Lists challenges from the local bratadex_challenges table, filtered by the fragment arguments
 * (scope, types, resort ids), the app language and the optional season setting. The list is then
 * reordered and filtered using the web service's record of which challenges the user has joined.
 * onCreate reads the arguments. onCreateView builds the SQL query, loads challengesList and starts
 * a background task. That task calls getChallengesFromWS, which marks joined items and fills
 * filteredList. onPostExecute then picks which list to show or shows a placeholder. Tapping an
 * item opens ChallengeDetail with this fragment's receiver; a result code of 17 with "OK"
 * refreshes the adapter. The inflated view is kept in a field, so coming back from the back stack
 * reuses it without querying again.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.DialogPrivateActivities;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.QrRoutes.QrScanDialogSearchRoute;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Challenges extends BratadexFragment implements DetachableResultReceiver.Receiver {
    /**
     * Holds the items to show after the web service answers. It is recreated in onPreExecute,
     * filled on the worker thread and read in onPostExecute.
     */
    private ArrayList<ChallengeItem> filteredList;

    protected View view;

    /**
     * Holds the rows loaded from the database. filteredList holds these same objects, so joined
     * and header flags set here show up in both lists.
     */
    protected ArrayList<ChallengeItem> challengesList;

    /**
     * When true, only joined challenges are listed. An empty result then leads to a placeholder
     * instead of the full list.
     */
    private boolean showOnlyUser;

    private String username;

    private String scope;
    private String types;
    private String title;
    private String idResort;
    private String idResortsArrayString;
    private final int ONBACKSTACKRETURNCODE = 18;

    /**
     * Holds the adapter index of the last tapped item, reduced by one when the header row is
     * shown.
     */
    int selectedPosition = 0;
    private boolean barBratadex = true;

    private static final String STATE_OPEN = "open";
    private static final String STATE_NOT_STARTED = "notstarted";
    private static final String STATE_CLOSED = "closed";

    ChallengesAdapter challengesAdapter;

    RecyclerView rv;
    private int numUserChallengesJoined = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkConnectionQuality = true;

        super.onCreate(savedInstanceState);

        // The receiver travels to ChallengeDetail in the item arguments, and its results come back
        // through onReceiveResult.
        mReceiver = new DetachableResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        Bundle arguments = getArguments();
        scope = arguments.getString("scope");
        idResort = arguments.getString("idResort");
        String[] idResortsArray = arguments.getStringArray("idResortsArray");
        idResortsArrayString = formatResortIdArray(idResortsArray);
        showOnlyUser = arguments.getBoolean("showOnlyUser", false);
        // Defaults to false when the argument is absent.
        barBratadex = arguments.getBoolean("barBratadex");
        title = arguments.getString("title");
        types = arguments.getString("types");

        // The logged-in username is used only when the "username" argument is absent. An explicit
        // value, even an empty one, wins.
        username = arguments.getString("username",
                SharedPreferencesHelper.getInstance(context).getString("username", ""));

        // Normalising null to "" keeps the later equals and isEmpty calls on types from throwing.
        if (types == null) {
            types = "";
        }

        String screenName = arguments.getString("screenName");
        sendScreenNameToAnalytics(screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per fragment instance. Returning from ChallengeDetail reuses
        // it and skips the database query and the web service call.
        if (view == null) {

            DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(activity);
            if (bratadexAppData.existTableInAppData("bratadex_challenges")) {

                view = inflater.inflate(R.layout.challenges, container, false);

                rv = view.findViewById(R.id.my_recyclerview);

                // buildQuery can rewrite types and scope, so it must run before the skimo check
                // below.
                String query = buildQuery(Utils.getLang(activity));

                // The value includes the single quotes because it is pasted straight into the SQL
                // IN clause. buildQuery can set it to this too, so the query is built before this
                // check.
                if (types.equals("'skimo'")) {

                    RelativeLayout btnScan = view.findViewById(R.id.btnScan);

                    // The list is anchored above the scan button so the button does not cover the
                    // last rows.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv.getLayoutParams();
                    params.addRule(RelativeLayout.ABOVE, R.id.btnScan);

                    rv.setLayoutParams(params);

                    btnScan.setVisibility(View.VISIBLE);

                    btnScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putString("text1", getString(R.string.LAB_RUTES_CRONOMETRADES));
                            args.putString("text2", getString(R.string.LAB_ROUTE_INFO));
                            QrScanDialogSearchRoute myFragment = new QrScanDialogSearchRoute();
                            myFragment.setArguments(args);
                            myFragment.show(getFragmentManager(), "QrScanDialogSearchRoute");
                        }
                    });
                }

                challengesList = DataBaseHelperAppData.getInstance(activity).getChallengesFromDB(query);

                // An empty query result swaps in the placeholder layout, and the web service is
                // then never called.
                if (challengesList.size() > 0) {

                    rv.setHasFixedSize(true);
                    rv.setLayoutManager(new LinearLayoutManager(activity));

                    configureAndShowChallenges();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    boolean showAlert = preferences.getBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, false);
                    String username = SharedPreferencesHelper.getInstance(getActivity()).getString("username", "");
                    // The privacy dialog appears at most once per process, through the global
                    // flag. It needs the preference enabled and a logged-in user.
                    if (showAlert && !Globalvariables.isPrivacyTracksModalShowed() && !username.isEmpty()) {
                        Globalvariables.setPrivacyTracksModalShowed(true);
                        DialogPrivateActivities dialogPrivateActivities = new DialogPrivateActivities();
                        dialogPrivateActivities.show(getFragmentManager(), "dialoggprivateActivities");
                    }


                } else {
                    view = inflater.inflate(R.layout.placeholder, container, false);
                    TextView textPlaceholder = (TextView) view.findViewById(R.id.placeholder_text);
                    String text = getString(R.string.LAB_PLACEHOLDER_NO_CHALLENGES);
                    textPlaceholder.setText(text);
                }
            } else {

                view = inflater.inflate(R.layout.placeholder, container, false);
                TextView textPlaceholder = (TextView) view.findViewById(R.id.placeholder_text);
                String text = getString(R.string.LAB_PLACEHOLDER_NO_CHALLENGES);
                textPlaceholder.setText(text);
                if (rv != null) {
                    rv.setVisibility(View.GONE);
                }
            }
        }

        if (title != null && !title.isEmpty()) {
            activity.setTitle(title);
        } else {
            activity.setTitle(R.string.LAB_CHALLENGES);
        }

        // The font is applied to whichever layout ended up in view, whether the list or a
        // placeholder.
        Utils.setFontToViewOpenSansRegular(context, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the skimo list gets the info menu. types may have been set to "'skimo'" by
        // buildQuery from a "skimo" scope.
        if (types.equals("'skimo'")) {
            inflater.inflate(R.menu.qr_info, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.routesInfo) {
            openMoreInfo();
            return true;

        } else return super.onOptionsItemSelected(item);
    }

    public void openMoreInfo() {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES));
        args.putString("reference", "timed_routes_tutorial");
        args.putString("database", "appData");
        Fragment myFragment = new Page();
        myFragment.setArguments(args);
        FragmentManager fragmentManager = mainFM;
        // Create new fragment and transaction

        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, myFragment, "fragmentMoreInfo");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void configureAndShowChallenges() {
        // onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a
        // worker thread, so filteredList is only touched between those two points.
        new AsyncTask<Integer, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                ProgressBar progress = view.findViewById(R.id.progressBarChallenges);
                progress.setVisibility(View.VISIBLE);

                // A fresh list on each run keeps entries from an earlier run from being shown
                // twice.
                filteredList = new ArrayList<ChallengeItem>();
            }

            @Override
            protected Void doInBackground(Integer... params) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                if (activity != null) {
                    getChallengesFromWS(username);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The view check guards against the task finishing after the view has been
                // dropped.
                if (view != null) {

                    ProgressBar progress = view.findViewById(R.id.progressBarChallenges);
                    progress.setVisibility(View.GONE);

                    // Falls back to the unfiltered local list when the service gave nothing, unless
                    // only the user's challenges are wanted; otherwise shows the placeholder.
                    if (filteredList.size() > 0) {
                        // For example, if the service answers but none of the user's challenges
                        // are joined and showOnlyUser is true, filteredList is empty and the
                        // placeholder with the own or other message is shown.
                        setAdapter(true);
                    } else if (!showOnlyUser && challengesList.size() > 0) {
                        setAdapter(false);
                    } else {
                        setPlaceholderUI();
                    }
                }
            }
        }.execute();

    }

    private void setAdapter(boolean filtered) {
        // When the header row is shown, adapter positions are shifted by one relative to the list.
        boolean headerVisible = BratadexHeader.showHeader(context);

        if (filtered) {
            // Only the filtered adapter receives the username. The fallback list gets "" because
            // no join data applies to it.
            challengesAdapter = new ChallengesAdapter(activity, headerVisible, filteredList, mainFM, username);
        } else {
            challengesAdapter = new ChallengesAdapter(activity, headerVisible, challengesList, mainFM, "");
        }

        challengesAdapter.setOnItemClickListener(new ChallengesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                Bundle args = new Bundle();
                args.putString("username", username);
                args.putParcelable("receiver", mReceiver);
                // Code 17 is the value onReceiveResult checks before refreshing.
                args.putInt("ResultCode", 17);
                if (BratadexHeader.showHeader(context)) {
                    // For example, a tap at position 3 with the header shown stores 2. The item
                    // itself is still fetched with the raw position.
                    selectedPosition = position - 1;
                } else {
                    selectedPosition = position;
                }
                Fragment challenge = new ChallengeDetail();
                ((ChallengeDetail) challenge).setChallenge(challengesAdapter.getItemAtPosition(position));

                challenge.setArguments(args);

                FragmentTransaction transaction = mainFM.beginTransaction();
                transaction.replace(R.id.main_container, challenge);
                transaction.addToBackStack(null);

                transaction.commit();
            }
        });

        rv.setAdapter(challengesAdapter);
    }

    //insert all the challenges with a given state in the filtered list (to be shown)
    public void getChallengesByStatus(String status) {

        Log.i("tram", "status: " + status);

        boolean existsHeader = false;

        Iterator<ChallengeItem> iterator = challengesList.iterator();

        while (iterator.hasNext()) {
            ChallengeItem challenge = iterator.next();
            String challengeStatus = challenge.getStatus();
            // Items with a null status never match, so they are left out of the filtered list.
            if ((challengeStatus != null) && (challengeStatus.equals(status))) {
                if (!existsHeader) {

                    challenge.setHeader(true);

                    existsHeader = true;
                }
                // contains compares with ChallengeItem.equals.
                if (!filteredList.contains(challenge)) {
                    filteredList.add(challenge);
                }
            }
        }
    }

    void filterByMyUserJoinStatus() {
        // Adds joined items in challengesList order, skipping any that are already present.
        for (ChallengeItem challengeItem : challengesList) {
            if (challengeItem.isUserJoined()) {
                if (!filteredList.contains(challengeItem)) {
                    filteredList.add(challengeItem);
                }
            }
        }
    }

    /**
     * iterate through challengeslist to find the user joined field of the challenge with the
     * id specified, and set its value to true
     *
     * @param id
     */
    public void setUserJoinedStatus(int id) {
        // A linear search that stops at the first matching id. An id not in the list changes
        // nothing, and no item is ever set back to not joined.
        int i = 0;
        boolean found = false;
        while (!found && i < challengesList.size()) {
            ChallengeItem challengeItem = challengesList.get(i);
            if (challengeItem.getId() == id) {
                challengeItem.setUserJoined(true);
                found = true;
            }
            i++;
        }
    }

    public void setPlaceholderUI() {
        // Shows the empty state inside the list layout: a new background, the list hidden and the
        // text shown.
        view.findViewById(R.id.content_frame).setBackgroundResource(R.drawable.background_emptystate);

        view.findViewById(R.id.my_recyclerview).setVisibility(View.GONE);

        TextView textPlaceholder = (TextView) view.findViewById(R.id.placeholder_text);
        String text;
        if (showOnlyUser) {

            String username = SharedPreferencesHelper.getInstance(activity).getString("username", "");

            // The local username shadows the field. this.username is the user being viewed, so a
            // match picks the own-challenges message.
            if (this.username.equals(username)) {
                text = getString(R.string.LAB_PLACEHOLDER_NO_OWN_CHALLENGES);
            } else {
                text = getString(R.string.LAB_PLACEHOLDER_NO_OTHER_CHALLENGES);
            }
            textPlaceholder.setText(text);
        } else {
            text = getString(R.string.LAB_PLACEHOLDER_NO_CHALLENGES);
            textPlaceholder.setText(text);
        }

        view.findViewById(R.id.placeholder_text).setVisibility(View.VISIBLE);
    }

    private void getChallengesFromWS(String user) {

        ContentValues urlParameters = new ContentValues();
        // This may be another user's name when the fragment shows someone else's challenges. The
        // logged-in user is sent separately below.
        urlParameters.put("username", user);
        //logged user username is sent base64-encoded
        String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!userLogged.isEmpty()) {
            urlParameters.put("userlogged", Base64.encodeToString(userLogged.getBytes(), Base64.NO_WRAP));
        }
        String url = "https://data.resort-app.example/challenges/listChallenges.php?";

        // The request is made on the worker thread, so this call is allowed to block.
        JSONObject jRes = HTTPFunctions.makePostUrlRequestJsonObject(url, urlParameters, activity, true);

        if (jRes != null) {
            try {

                // A missing "challenge" array throws a JSONException that is caught below.
                // filteredList then stays empty and onPostExecute falls back.
                JSONArray jsonArray = jRes.getJSONArray("challenge");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int id = Integer.parseInt(jsonObject.getString("id"));

                        //set user join status
                        setUserJoinedStatus(id);

                        // The filter runs again after every id. Without showOnlyUser, the first id
                        // already adds every item with a matching status, grouped as open, then
                        // not started, then closed. With showOnlyUser, ids 4 then 2 give item 4
                        // before item 2, whatever their order in the table.
                        if (showOnlyUser) {
                            filterByMyUserJoinStatus();
                        } else {
                            getChallengesByStatus(STATE_OPEN);
                            getChallengesByStatus(STATE_NOT_STARTED);
                            getChallengesByStatus(STATE_CLOSED);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String buildQuery(String lang) {
        // With lang "en", this starts as "SELECT * FROM bratadex_challenges WHERE language =
        // 'en'", and each filter below appends an AND clause.
        String query = "SELECT * FROM bratadex_challenges WHERE language = '" + lang + "'";
        String query2 = "";

        if (scope != null && !scope.isEmpty()) {
            // A skimo scope is turned into a type filter and the scope is cleared, which also lets
            // global challenges in below.
            if (scope.equals("skimo") || scope.equals("'skimo'")) {
                types = "'skimo'";
                scope = "";
            } else {
                query2 += " AND scope = '" + scope + "'";
            }
        }

        if (types != null && !types.isEmpty()) {
            // types is pasted in as-is, so it must already be a quoted, comma-separated list such
            // as "'skimo'".
            query2 += " AND type IN (" + types + ")";
        } else {
            // Without a type filter, skimo challenges are excluded.
            query2 += " AND type != 'skimo'";
        }

        String queryGlobalResort = "";
        //Global challenges has not scope or scope in empty string or null
        if (scope == null || scope.isEmpty()) {
            // Global challenges, those with no resort id, are only included when no scope is set.
            queryGlobalResort = " OR id_resort = '' OR id_resort IS NULL ";
        }

        if (idResortsArrayString != null && !idResortsArrayString.isEmpty()) {
            // The id array takes precedence over idResort. With "(3,5)" and no scope, this appends
            // " AND (id_resort in (3,5) OR id_resort = '' OR id_resort IS NULL )".
            query2 += " AND (id_resort in " + idResortsArrayString + queryGlobalResort + ")";
        } else if (idResort != null && !idResort.isEmpty()) {
            query2 += " AND (id_resort = '" + idResort + "'" + queryGlobalResort + ")";
        }

        boolean checkSeason = SharedPreferencesHelper.getInstance(context).getBoolean("check_season", false);
        // Summer mode drops winter-only rows. Any other mode, including the default "winter",
        // drops summer-only rows.
        if (checkSeason) {
            String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
            if (seasonMode.equals("summer")) {
                query2 += " AND timeofyear != 'winter'";
            } else {
                query2 += " AND timeofyear != 'summer'";
            }
        }

        query += query2;
        // GROUP BY id collapses duplicate rows for the same challenge, and the list follows
        // internal_order.
        query += " GROUP BY id ORDER BY internal_order ASC ";
        return query;
    }

    /**
     * Returns "" for a null or empty array. Otherwise the joined text loses one trailing comma and
     * is wrapped in parentheses, so "3,5," becomes "(3,5)".
     */
    private String formatResortIdArray(String[] resortsIdArray) {
        String idResortsArrayString = "";

        if (resortsIdArray != null && resortsIdArray.length != 0) {
            idResortsArrayString = Utils.stringArrayToString(resortsIdArray);

            if (idResortsArrayString != null && !idResortsArrayString.isEmpty()) {
                //remove last comma
                if (idResortsArrayString.endsWith(",")) {
                    idResortsArrayString = idResortsArrayString.substring(0, idResortsArrayString.length() - 1);
                }

                idResortsArrayString = "(" + idResortsArrayString + ")";
            }
        }

        return idResortsArrayString;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String message = resultData.getString("Result");
        if ((resultCode == 17) && (message != null) && (message.equals("OK"))) {
            Log.i("tram", "message received");
            if (challengesAdapter != null) {
                // Both the single item and the whole list are refreshed, so flags changed on any
                // item are redrawn.
                challengesAdapter.notifyItemChanged(selectedPosition);
                challengesAdapter.notifyDataSetChanged();
            }
        }
    }
}
