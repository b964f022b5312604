/*
 * Shows a leaderboard screen. On first view creation it reads its arguments, adds a filter header
 * row and, for a logged-in user, a personal-position header above the ranking list. It then posts
 * the current filters to a rankings endpoint on a background task. The response fills the adapter
 * rows and the personal header, and, depending on which control started the load, the option lists
 * behind the stats, season and community buttons. Choosing an option in one of those dialogs, or a
 * track type through onValuesSet, updates a filter field and calls rankingsTask again, so those
 * fields are shared state between click handlers and the request.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.DialogPrivateActivities;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.TrackingActivities.TrackTypesDialog;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rankings extends BratadexFragment implements TrackTypesDialog.TypeTrackSelectedCallback {

    private ListView rankingsList;

    /**
     * Holds the ranking rows. It is cleared at the start of every response and refilled only when
     * the response carries a "ranking" array.
     */
    RankingsAdapter rankingsAdpter;

    /**
     * Never assigned or read in this class.
     */
    private ArrayList<ItemTypeRoute> SpinnerArrayList;
    /**
     * Inflated once and kept, so returning to this fragment reuses the same list, headers and
     * listeners instead of adding headers and fetching again.
     */
    private View view;
    private View spinnersHeader;
    /**
     * Header with the viewed user's own position. It is added only when someone is logged in, and
     * the response handler fills it under that same condition.
     */
    View meHeader;
    private Button spinnerButtonStats;
    private Button spinnerButtonSeason;
    private Button spinnerButtonComunity;
    private Button spinnerButtontrackType;
    /**
     * Sent as the "temporades" parameter on the first request. After that it holds the label
     * picked in the season dialog; the "all seasons" label stops the parameter from being sent.
     */
    private String seasonParam = "last";
    /**
     * Empty means no "tipus" parameter. The header's value formatting treats empty the same as
     * "distance".
     */
    private String statsParam = "";
    /**
     * Index of the chosen community option as a string. Only "1" adds the contacts-only parameter,
     * so "0" and empty both mean everyone.
     */
    private String comunityParam = "";
    // Number of header views added above the ranking rows
    int extralistItems = 0;
    /**
     * Avatar URL from the arguments, used in the personal header only when the viewed user is not
     * the logged-in one.
     */
    String userImageUrl = "";
    Bundle bundle;
    /**
     * Becomes true once the season button has received its initial label, so later season reloads
     * keep the user's choice.
     */
    boolean checkSeason = false;

    /**
     * User whose rankings are requested and shown in the personal header. It is empty when not
     * given, and the argument "me" is replaced by the logged-in username.
     */
    String username;
    String idResort;
    /**
     * When true the request is filtered by idResort and the title names the stored resort;
     * otherwise an app id may be sent instead.
     */
    boolean filterWithResortId;
    /**
     * Empty until the first response supplies track types. The first entry then becomes the
     * default, and a selection from TrackTypesDialog replaces it later.
     */
    String trackTypeSelected = "";
    /**
     * Filled from the response's "activities" array and handed to TrackTypesDialog as its options.
     */
    ArrayList<String> trackTypesList;

    RelativeLayout trackSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackTypesList = new ArrayList<>();
        // Kept for onCreateView, which reads every argument from it without a null check, so this
        // fragment must be created with arguments.
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this block runs once per fragment instance. On later calls only the title
        // below is refreshed.
        if (view == null) {
            view = inflater.inflate(R.layout.rankings, container, false);
            rankingsList = view.findViewById(R.id.listViewRankings);
            rankingsList.setDividerHeight(0);
            rankingsList.setDivider(null);
            // The adapter is created here but attached to the list only when a response with
            // rankings arrives.
            rankingsAdpter = new RankingsAdapter(activity, R.layout.list_item_rankings);
            spinnersHeader = inflater.inflate(R.layout.list_item_rankings_spinners, null);
            meHeader = inflater.inflate(R.layout.list_item_rankings, null);

            // When the app's legal name string equals "Bratadex", the bar_bratadex section of the
            // filter header is hidden.
            if(res.getString(R.string.legal_name).equals("Bratadex")){
                RelativeLayout bar_bratadex = spinnersHeader.findViewById(R.id.bar_bratadex);
                bar_bratadex.setVisibility(View.GONE);
            }
            Utils.setFontToView(context, spinnersHeader, "fonts/OpenSans-Regular.ttf");
            Utils.setFontToView(context, meHeader, "fonts/OpenSans-Regular.ttf");
            spinnerButtonStats = spinnersHeader.findViewById(R.id.btnStats);
            spinnerButtonSeason = spinnersHeader.findViewById(R.id.btnSeason);
            spinnerButtonComunity = spinnersHeader.findViewById(R.id.btnComunity);
            spinnerButtontrackType = spinnersHeader.findViewById(R.id.track_selector_button);
            trackSelector = spinnersHeader.findViewById(R.id.track_selector);
            username = bundle.getString("username", "");
            // Without an "idResort" argument this falls back to the globally stored resort id,
            // turned into a string.
            idResort = bundle.getString("idResort", String.valueOf(Globalvariables.getIdResort()));
            filterWithResortId = bundle.getBoolean("filterWithResortId", false);
            userImageUrl = bundle.getString("userImageUrl", "");

            if(username.equals("me")) {
                username = SharedPreferencesHelper.getInstance(context).getString("username", "");
            }

            // ListView counts header views as positions, so each added header increases
            // extralistItems. The click handler subtracts that count to reach the adapter index.
            rankingsList.addHeaderView(spinnersHeader);
            extralistItems++;
                // The personal header exists only for a logged-in user. Example: with both
                // headers, extralistItems is 2, and a tap at position 2 maps to adapter row 0.
                if(!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                    rankingsList.addHeaderView(meHeader);
                    extralistItems++;
                }

            // The dialog gets the track types loaded so far. It reports a choice back through
            // onValuesSet because this fragment is registered as its callback.
            spinnerButtontrackType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("trackTypesList",trackTypesList);
                    TrackTypesDialog dialog = new TrackTypesDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(),"trackTypesDialogFragment");
                    dialog.setInterface(Rankings.this);
                }
            });

            // An empty filter asks the response handler to rebuild every filter list.
            rankingsTask("");
            rankingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Negative values mean a header row was tapped. Those open the profile of the
                    // user whose rankings are shown, not of a ranked row.
                    int positionModificat = position-extralistItems;
                    if(positionModificat<0){
                        // True when the shown rankings belong to the logged-in user; the Timeline
                        // gets this with the profile flags.
                        boolean isContentLocal = username.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isContentLocal", isContentLocal);
                        bundle.putBoolean("isProfileView", true);
                        bundle.putString("username", username);
                        // Tells the profile whether the user is already in the local contacts
                        // table, so the add-contact button can be hidden.
                        bundle.putBoolean("shouldRemoveAddContactButton", DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(username));
                        Timeline timelineFragment = new Timeline();
                        timelineFragment.setArguments(bundle);
                        // Replacing main_container with a back-stack entry lets the back button
                        // return to this leaderboard, whose cached view is reused.
                        FragmentTransaction ft = mainFM.beginTransaction();
                        ft.replace(R.id.main_container,timelineFragment, "fragmentTimelineProfile");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else{
                        // Adapter rows are addressed without header offsets, so the corrected
                        // index is used here.
                        String clickedUsername = rankingsAdpter.getObject(positionModificat).optString("username");
                        boolean isContentLocal = clickedUsername.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""));
                        if(clickedUsername != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isContentLocal", isContentLocal);
                            bundle.putBoolean("isProfileView", true);
                            bundle.putString("username", clickedUsername);
                            bundle.putBoolean("shouldRemoveAddContactButton", DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(clickedUsername));
                            Timeline timelineFragment = new Timeline();
                            timelineFragment.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.main_container,timelineFragment, "fragmentTimelineProfile");
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                }
            });

            // The privacy reminder dialog is shown at most once per process, tracked by a global
            // flag. It is shown only when the privacy preference is on and someone is logged in.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean privacidad = prefs.getBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, false);
            // This local hides the username field inside this block and holds the logged-in user,
            // not the viewed one.
            String username = SharedPreferencesHelper.getInstance(getActivity()).getString("username", "");
            if(privacidad && !Globalvariables.isPrivacyTracksModalShowed() && !username.isEmpty()) {
                Globalvariables.setPrivacyTracksModalShowed(true);
                DialogPrivateActivities dialogPrivateActivities = new DialogPrivateActivities();
                dialogPrivateActivities.show(getFragmentManager(), "dialoggprivateActivities");
            }

        }

        // A "title" argument overrides the title. Otherwise the resort filter decides between a
        // resort-specific heading and the general leaderboard heading.
        if(bundle.getString("title", "").isEmpty()) {
            if(filterWithResortId)
                activity.setTitle(res.getString(R.string.LAB_LEADERBOARDS_IN) + " " + SharedPreferencesHelper.getInstance(context).getString("nameResort", "-"));
            else
                activity.setTitle(res.getString(R.string.LAB_LEADERBOARD));

        } else {
            activity.setTitle(bundle.getString("title", ""));

        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    /**
     * filtre names the control that started the load: "stats", "season", "comunity", "activity",
     * or empty for the first load. Only the matching option list is rebuilt, all of them when
     * empty, none for "activity". Without internet no request is made and the placeholder shows a
     * no-connection message.
     */
    public void rankingsTask(final String filtre) {

        if(Utils.isInternetActive(activity)){
        new AsyncTask<Integer, Integer, JSONObject>() {

            ProgressDialog dialogCarrega;

            @Override
            protected void onPreExecute() {
                // The progress dialog shown here is dismissed in onPostExecute, but only while the
                // fragment is active.
                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(mainFM, "fragment_edit_name");
            }

            @Override
            protected JSONObject doInBackground(Integer... urls) {

                //data to send
                String usernameCodificat = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
                ContentValues contentValues = new ContentValues();
                // A resort filter sends only resort_id. Otherwise, unless the legal name is
                // "Bratadex", the package name is sent as app_id; for "Bratadex" neither is sent.
                if(filterWithResortId)
                    contentValues.put("resort_id", idResort);
                else if (!res.getString(R.string.legal_name).equals("Bratadex"))
                    contentValues.put("app_id", activity.getPackageName());
                if (!statsParam.isEmpty()) {
                    contentValues.put("tipus", statsParam);
                }
                // Picking the "all seasons" entry stores its label in seasonParam, and this check
                // then drops the season filter from the request.
                if (!seasonParam.isEmpty() && !seasonParam.equals(res.getString(R.string.LAB_ALL_SEASONS))) {
                    contentValues.put("temporades", seasonParam);
                }
                if (!username.isEmpty()) {
                    contentValues.put("username", usernameCodificat);
                }
                // The community index "1" (the contacts entry) is the only value sent.
                if (!comunityParam.isEmpty() && comunityParam.equals("1")) {
                    contentValues.put("onlycontacts", comunityParam);
                }
                if (!trackTypeSelected.isEmpty()){
                    contentValues.put("activity", trackTypeSelected);
                }

                // Season mode from preferences, "winter" when unset, always goes with the request.
                contentValues.put("timeofyear", SharedPreferencesHelper.getInstance(context).getString("seasonMode","winter"));
                String usernameLocal = SharedPreferencesHelper.getInstance(context).getString("username","");
                if(!usernameLocal.isEmpty()) {
                    contentValues.put("userlogged", Base64.encodeToString(usernameLocal.getBytes(), Base64.NO_WRAP));
                }

                // The result may be null; onPostExecute then only clears the list and dismisses
                // the dialog.
                JSONObject JArray  = HTTPFunctions.makePostUrlRequestJsonObject("https://data.leaderboards.example/getRankings.php", contentValues, activity, true);

                return JArray;
            }

            @Override
            protected void onPostExecute(JSONObject JArray) {

                // isFragmentActive, from the base class, keeps the handler from touching views or
                // resources once the fragment is no longer active.
                if(isFragmentActive) {

                    // Clearing before looking at the response means old rows disappear even when
                    // the request returned nothing.
                    rankingsAdpter.clear();
                    rankingsAdpter.notifyDataSetChanged();

                    // State-loss-tolerant dismissal allows this to run after the activity has
                    // saved its state.
                    dialogCarrega.dismissAllowingStateLoss();

                    if (JArray != null) {
                        JSONArray trackTypes = JArray.optJSONArray("activities");
                        // A response without an "activities" array leaves the list empty. The
                        // list is cleared and refilled on every successful response.
                        int size = trackTypes != null ? trackTypes.length() : 0;
                        trackTypesList.clear();
                        for(int i=0;i<size;i++) {
                            String trackType = trackTypes.optString(i);
                            trackTypesList.add(trackType);
                        }

                        if (JArray != null) {

                            // Each "tipus" code becomes a label through a string resource named
                            // "LAB_LEADERBOARD_" plus the upper-cased code. Example: "drop" looks
                            // up LAB_LEADERBOARD_DROP. An unmatched name gives id 0, getString
                            // throws, and the catch leaves the stats button with its previous
                            // list.
                            if (filtre.equals("stats") || filtre.isEmpty()) {
                                try {

                                    JSONArray spinnerItems = JArray.getJSONArray("tipus");
                                    ArrayList<String> llist = new ArrayList<String>();
                                    for (int x = 0; x < spinnerItems.length(); x++) {
                                        String i = spinnerItems.getString(x);
                                        int id = getStringResourceByName("LAB_LEADERBOARD_" + i.toUpperCase());

                                        llist.add(getString(id));
                                    }
                                    // The label order here defines the index mapping used in
                                    // setSpinnerStats.
                                    setSpinnerStats(llist);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (filtre.equals("season") || filtre.isEmpty()) {
                                try {

                                    // Seasons arrive in server order. The "all seasons" label is
                                    // appended and the list reversed, so it comes first. Example:
                                    // ["s1","s2"] becomes ["s1","s2",All] and then
                                    // [All,"s2","s1"].
                                    JSONArray spinnerItems = JArray.getJSONArray("temporades");
                                    ArrayList<String> llist = new ArrayList<String>();
                                    for (int x = 0; x < spinnerItems.length(); x++) {
                                        String i = spinnerItems.getString(x);
                                        llist.add(i);
                                    }

                                    llist.add(res.getString(R.string.LAB_ALL_SEASONS));

                                    Collections.reverse(llist);
                                    setSpinnerSeason(llist);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // The community options are built only when viewing the logged-in
                            // user's own rankings. For another user's rankings the button gets no
                            // click listener from this method.
                            if (filtre.equals("comunity") || filtre.isEmpty()) {
                                if(username.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""))){
                                    ArrayList<String> llist = new ArrayList<String>();
                                    llist.add(getString(R.string.LAB_EVERYONE));
                                    // The contacts option is added only for a logged-in user, so a
                                    // guest sees just "everyone".
                                    if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                                        llist.add(getString(R.string.LAB_MY_BRATADEX_CONTACTS));
                                    }

                                    setSpinnerComunity(llist);

                                }
                            }

                            // On the first response the first track type becomes the default and
                            // its translated name labels the button. That request itself was sent
                            // without an "activity" parameter.
                            if(trackTypeSelected.isEmpty() && trackTypesList.size()>0){
                                trackTypeSelected = trackTypesList.get(0);
                                spinnerButtontrackType.setText(Utils.getTrackTypeTranslated(trackTypeSelected, res, activity.getPackageName()));
                            }

                            // Without a "ranking" array the handler shows an unexpected-error
                            // toast and keeps the list empty. Even then the filter lists above
                            // were already rebuilt.
                            final JSONArray rankings = JArray.optJSONArray("ranking");

                            if (rankings != null) {
                                rankingsAdpter.setData(rankings, statsParam);
                                // The adapter is set again on each response, which attaches it the
                                // first time.
                                rankingsList.setAdapter(rankingsAdpter);
                                TextView placeholderText = view.findViewById(R.id.placeholder_text);
                                // An empty ranking shows the no-rankings placeholder and hides the
                                // personal header; a non-empty one hides the placeholder and shows
                                // the header.
                                if (rankings.length() == 0) {
                                    placeholderText.setText(getString(R.string.LAB_PLACEHOLDER_NO_RANKINGS));
                                    placeholderText.setVisibility(View.VISIBLE);
                                    meHeader.setVisibility(View.GONE);
                                } else {
                                    placeholderText.setVisibility(View.GONE);
                                    meHeader.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
                                rankingsAdpter.clear();
                                rankingsAdpter.notifyDataSetChanged();
                            }

                            // ME HEADER

                            if(!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                                // The personal header is filled only when rankings exist and are
                                // non-empty. For an empty ranking just its progress bar is hidden.
                                if (rankings != null) {

                                    TextView name = meHeader.findViewById(R.id.name);
                                    ImageView profile_image = meHeader.findViewById(R.id.profile_image);
                                    TextView position = meHeader.findViewById(R.id.position);
                                    TextView data = meHeader.findViewById(R.id.data);
                                    ProgressBar progressBar = meHeader.findViewById(R.id.progressBar);
                                    TextView textView_info = meHeader.findViewById(R.id.textView_info);
                                    TextView out_of_rank = meHeader.findViewById(R.id.out_of_rank);
                                    View separator = meHeader.findViewById(R.id.separator);
                                    ImageView imagePokal = meHeader.findViewById(R.id.image_cup_winner);
                                    // The separator is hidden so this header does not draw the
                                    // divider used between rows.
                                    separator.setVisibility(View.GONE);

                                    if (rankings.length() > 0) {

                                        try {
                                            // getJSONObject throws when "me" is missing. The catch
                                            // then leaves the header as filled by the previous
                                            // response.
                                            JSONObject me = JArray.getJSONObject("me");
                                            Log.i("tram", "me object: " + me.toString());
                                            // The caption reads "your position" for the logged-in
                                            // user's own rankings and a user-leaderboard caption
                                            // otherwise.
                                            if (username.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""))) {
                                                textView_info.setText(res.getString(R.string.LAB_YOUR_POSITION));
                                            } else {
                                                textView_info.setText(res.getString(R.string.LAB_LEADERBOARDS_USER));
                                            }

                                            name.setText(me.optString("username"));
                                            // A missing or non-numeric position reads as 0.
                                            int pos = me.optInt("position");
                                            // Positions 1 to 50 count as ranked. Position 1 shows
                                            // the cup icon instead of a number. Other ranked
                                            // positions show the number, with the avatar placed
                                            // 45dp from the left. Example: position 7 shows "7".
                                            if(pos>0 && pos<51) {
                                                if(pos==1){
                                                    imagePokal.setVisibility(View.VISIBLE);
                                                    position.setVisibility(View.INVISIBLE);
                                                }else {
                                                    position.setText(me.optString("position"));
                                                    position.setVisibility(View.VISIBLE);
                                                    imagePokal.setVisibility(View.GONE);
                                                }
                                                out_of_rank.setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UnitConverter.dpToPx(60, res), UnitConverter.dpToPx(60, res));
                                                params.setMargins(UnitConverter.dpToPx(45, res), UnitConverter.dpToPx(11, res), UnitConverter.dpToPx(11, res), UnitConverter.dpToPx(11, res));
                                                profile_image.setLayoutParams(params);
                                            }else{
                                                imagePokal.setVisibility(View.GONE);
                                                position.setVisibility(View.INVISIBLE);
                                                out_of_rank.setVisibility(View.VISIBLE);
                                                out_of_rank.setText(res.getString(R.string.LAB_OUT_RANKING));
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UnitConverter.dpToPx(60, res),UnitConverter.dpToPx(60, res));
                                                params.setMargins(UnitConverter.dpToPx(15, res), UnitConverter.dpToPx(11, res),UnitConverter.dpToPx(11, res), UnitConverter.dpToPx(11, res));
                                                profile_image.setLayoutParams(params);
                                            }

                                            // Every stat type shows the raw value on one line
                                            // except "time". There "h " becomes a line break
                                            // across two lines, so "3h 20m" displays as "3h" over
                                            // "20m".
                                            if (statsParam.equals("distance") || statsParam.isEmpty()) {
                                                data.setText(me.optString("value"));
                                                data.setLines(1);
                                            } else if (statsParam.equals("drop")) {
                                                data.setText(me.optString("value"));
                                                data.setLines(1);
                                            } else if (statsParam.equals("time")) {
                                                data.setText(me.optString("value").replace("h ", "h\n"));
                                                data.setLines(2);
                                            } else {
                                                data.setText(me.optString("value"));
                                                data.setLines(1);
                                            }

                                            // The bar's maximum is the "percent" of the first
                                            // ranking row, and the viewed user's own percent is
                                            // the progress. Example: a first row of "100.0" and
                                            // me.percent 42 fill the bar to 42 of 100. A first row
                                            // without percent reads as "0.0".
                                            Double d_percent = Double.valueOf(rankings.getJSONObject(0).optString("percent", "0.0"));

                                            // A missing or non-positive own percent hides the bar
                                            // instead of showing an empty one.
                                            if (me.optInt("percent") > 0) {
                                                progressBar.setMax(d_percent.intValue());
                                                progressBar.setProgress(me.optInt("percent"));
                                                progressBar.setVisibility(View.VISIBLE);

                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            // For one's own rankings the avatar comes from the
                                            // file avatar_<username>.jpg in internal storage,
                                            // falling back to the bundled profile icon when the
                                            // file is absent. For another user it comes from
                                            // userImageUrl, again falling back to the icon.
                                            if (username.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""))) {

                                                File file = new File(StorageHelper.getInternalStorageDirectory(context) + "/" + "avatar_" + SharedPreferencesHelper.getInstance(context).getString("username", "") + ".jpg");
                                                if (file.exists()) {

                                                    RequestOptions requestOptions = new RequestOptions();
                                                    requestOptions = requestOptions.centerCrop();
                                                    // Glide loads with centre crop. Each target below
                                                    // then wraps the bitmap in a circular drawable and
                                                    // puts it on the personal header's profile image.
                                                    Glide.with(Rankings.this)
                                                            .asBitmap()
                                                            .load(file)
                                                            .apply(requestOptions)
                                                            .into(new BitmapImageViewTarget(profile_image) {
                                                                @Override
                                                                protected void setResource(Bitmap resource) {
                                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                                            RoundedBitmapDrawableFactory.create(Rankings.this.getResources(), resource);
                                                                    circularBitmapDrawable.setCircular(true);
                                                                    ImageView view = meHeader.findViewById(R.id.profile_image);
                                                                    view.setImageDrawable(circularBitmapDrawable);
                                                                }
                                                            });

                                                } else {

                                                    RequestOptions requestOptions = new RequestOptions();
                                                    requestOptions = requestOptions.centerCrop().error(R.drawable.icon_profile);
                                                    Glide.with(Rankings.this)
                                                            .asBitmap()
                                                            .load(R.drawable.icon_profile)
                                                            .apply(requestOptions)
                                                            .into(new BitmapImageViewTarget(profile_image) {
                                                                @Override
                                                                protected void setResource(Bitmap resource) {
                                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                                            RoundedBitmapDrawableFactory.create(Rankings.this.getResources(), resource);
                                                                    circularBitmapDrawable.setCircular(true);
                                                                    ImageView view = meHeader.findViewById(R.id.profile_image);
                                                                    view.setImageDrawable(circularBitmapDrawable);
                                                                }
                                                            });
                                                }
                                            } else {

                                                if (userImageUrl != null && !userImageUrl.isEmpty()) {
                                                    RequestOptions requestOptions = new RequestOptions();
                                                    requestOptions = requestOptions.centerCrop();
                                                    Glide.with(Rankings.this)
                                                            .asBitmap()
                                                            .load(userImageUrl)
                                                            .apply(requestOptions)
                                                            .into(new BitmapImageViewTarget(profile_image) {
                                                                @Override
                                                                protected void setResource(Bitmap resource) {
                                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                                            RoundedBitmapDrawableFactory.create(Rankings.this.getResources(), resource);
                                                                    circularBitmapDrawable.setCircular(true);
                                                                    ImageView view = meHeader.findViewById(R.id.profile_image);
                                                                    view.setImageDrawable(circularBitmapDrawable);
                                                                }
                                                            });
                                                } else {

                                                    RequestOptions requestOptions = new RequestOptions();
                                                    requestOptions = requestOptions.centerCrop();
                                                    Glide.with(Rankings.this)
                                                            .asBitmap()
                                                            .load(R.drawable.icon_profile)
                                                            .apply(requestOptions)
                                                            .into(new BitmapImageViewTarget(profile_image) {
                                                                @Override
                                                                protected void setResource(Bitmap resource) {
                                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                                            RoundedBitmapDrawableFactory.create(Rankings.this.getResources(), resource);
                                                                    circularBitmapDrawable.setCircular(true);
                                                                    ImageView view = meHeader.findViewById(R.id.profile_image);
                                                                    view.setImageDrawable(circularBitmapDrawable);
                                                                }
                                                            });
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }else{
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.execute();
        }else{
            // Only the placeholder changes here; any rows and filter lists from an earlier load
            // stay as they were.
            TextView placeholderText = view.findViewById(R.id.placeholder_text);
            placeholderText.setText(getString(R.string.GUA_INTERNET_NOT_AVAILABLE));
            placeholderText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called on each stats rebuild. It replaces the button's listener, so the dialog always offers
     * the latest labels.
     */
    public void setSpinnerStats(final ArrayList<String> llistaStats) {

        spinnerButtonStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence[] sTypes = llistaStats.toArray(new CharSequence[llistaStats.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(sTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spinnerButtonStats.setText(llistaStats.get(which));
                        // The stat is chosen by position, not label: 0 is distance, 1 is drop, 2
                        // is time, and any later index is days. This holds only while the server's
                        // "tipus" order matches that sequence.
                        if (which == 0) {
                            statsParam = "distance";
                        } else if (which == 1) {
                            statsParam = "drop";
                        } else if (which == 2) {
                            statsParam = "time";
                        } else {
                            statsParam = "days";
                        }
                        Log.i("Rankings", "statsParam: " + statsParam);

                        // Only the stats list is rebuilt by this reload; the season and community
                        // choices stay.
                        rankingsTask("stats");
                    }
                });
                builder.create().show();
            }
        });
    }


    /**
     * Receives the reversed season list, with "all seasons" first.
     */
    public void setSpinnerSeason(final ArrayList<String> llistaSeason) {

        // The initial label is set only once, so later season reloads do not overwrite the user's
        // choice. It needs at least two entries, so it is skipped when the server returns no
        // seasons and only the "all" entry is present.
        if (!checkSeason && llistaSeason.size() > 1) {
            spinnerButtonSeason.setText(llistaSeason.get(1));
            checkSeason = true;
        }
        // The listener reads the list passed in this call, so a later season rebuild replaces the
        // options the dialog shows.
        spinnerButtonSeason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CharSequence[] seasons = llistaSeason.toArray(new CharSequence[llistaSeason.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(seasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String season = llistaSeason.get(which);
                        if (season.equals(getString(R.string.LAB_ALL_SEASONS))) {
                        } else {
                        }
                        spinnerButtonSeason.setText(season);
                        // The displayed label is also the request value; for the "all seasons"
                        // label rankingsTask then leaves the season parameter out.
                        seasonParam = llistaSeason.get(which);
                        Log.i("Rankings", "seasonParam: " + seasonParam);

                        rankingsTask("season");
                    }
                });
                builder.create().show();

            }
        });
    }

    /**
     * Options come from the community rebuild: index 0 is everyone, and index 1, present only when
     * logged in, is contacts only.
     */
    public void setSpinnerComunity(final ArrayList<String> llistaComunity) {

        spinnerButtonComunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                CharSequence[] sLlistaComunity = llistaComunity.toArray(new CharSequence[llistaComunity.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(sLlistaComunity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        spinnerButtonComunity.setText(llistaComunity.get(position));
                        // The tapped index becomes the parameter string, so picking contacts
                        // stores "1", which rankingsTask sends as onlycontacts.
                        comunityParam = String.valueOf(position);
                        Log.i("Rankings", "comunityParam: " + comunityParam);

                        rankingsTask("comunity");
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Resolves a string resource id by name in this app's package. getIdentifier already yields 0
     * when nothing matches, and that 0 is returned unchanged.
     */
    private int getStringResourceByName(String aString) {
        String packageName = activity.getPackageName();
        int resId = res.getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return 0;
        } else {
            return resId;
        }
    }

    /**
     * Callback from TrackTypesDialog when a track type is chosen.
     */
    @Override
    public void onValuesSet(ItemTypeRoute itemMetas) {
        // The type string is stored and sent as "activity" on every later request until another
        // choice replaces it.
        trackTypeSelected = itemMetas.getType();
        spinnerButtontrackType.setText(Utils.getTrackTypeTranslated(trackTypeSelected, res, activity.getPackageName()));
        // The "activity" filter rebuilds none of the stats, season or community lists, so their
        // current choices and options are kept.
        rankingsTask("activity");
    }
}
