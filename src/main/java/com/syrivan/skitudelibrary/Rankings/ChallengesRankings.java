/*
 * Fetches the standings of one challenge from the backend and lists them in a RecyclerView, with a
 * category switch and a tap that opens the tapped user's timeline. onCreate reads the user,
 * challenge and joined flag from the arguments. onCreateView inflates once and starts the request,
 * and the reply is cached in standingsResult so a recreated view can rebuild the list without
 * fetching again. setRankingsList builds the adapter from the ranking that
 * getRankingsListWithCategory picks. That lookup also overwrites the shared field me, which the
 * adapter and the click listener then read.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment de rankings
 */
public class ChallengesRankings extends BratadexFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated and the request sent only once per
     * fragment instance.
     */
    private View view;
    RecyclerView rankingsRecyclerView;
    NewRankingsAdapter rankingsAdapter;
    /**
     * The current user's own entry for the selected category, replaced as a side effect of each
     * category lookup; may be null.
     */
    JSONObject me = null;

    private static final String urlStandings = "https://data.app-backend.example/getStandings.php";
    public HashMap<String, String> strings =  new HashMap<String, String>();
    /**
     * Cached server reply, stored even while the fragment is inactive, so onCreateView can build
     * the list later.
     */
    JSONObject standingsResult = null;
    String username = "";
    String challengeId;
    boolean challengeUserJoined = false;


    /**
     * Category keys in server order; an index here matches the dialog position and the label list
     * built alongside it.
     */
    ArrayList<String> categoryKeys;
    Button btnGender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a fragment created without them fails here on the getString calls.
        Bundle extras = getArguments();
        username = extras.getString("username");
        challengeId = extras.getString("challengeId");
        challengeUserJoined = extras.getBoolean("challengeUserJoined", false);
        categoryKeys = new ArrayList<>();
        String screenName = extras.getString("screenName");
        sendScreenNameToAnalytics(screenName, challengeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates and fetches. Later calls, for example after returning from the
        // back stack, reuse the existing view.
        if (view == null) {
            //Si no s'ha generat el layout inicialitzem els objectes
            view = inflater.inflate(R.layout.challenges_rankings, container, false);
            rankingsRecyclerView = (RecyclerView) view.findViewById(R.id.my_recyclerview);
            rankingsRecyclerView.setHasFixedSize(true);
            rankingsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            getChallengeranking();
        } else if (rankingsAdapter == null && standingsResult != null) {
            setRankingsList(standingsResult);
        }

        activity.setTitle(getString(R.string.LAB_CHALLENGES_STANDINGS));

        return view;
    }

    public void getChallengeranking() {
        if (Utils.isInternetActive(activity)) {
            new AsyncTask<Integer, Integer, JSONObject>() {
                @Override
                protected void onPreExecute() {
                    view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected JSONObject doInBackground(Integer... params) {
                    JSONObject result = null;
                    // With no username or challenge id nothing is sent, and the null result shows
                    // the no-data toast.
                    if (username != null && challengeId != null) {
                        String usernameForJson = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
                        ContentValues paramsKeyValue = new ContentValues();
                        paramsKeyValue.put("challenge_id", challengeId);
                        // The ranked username is only sent when the user has joined; both it and
                        // userlogged are Base64 without line breaks.
                        if (challengeUserJoined) {
                            paramsKeyValue.put("username", usernameForJson);
                        }
                        String me = SharedPreferencesHelper.getInstance(context).getString("username", "");
                        if (!me.isEmpty())
                            paramsKeyValue.put("userlogged", Base64.encodeToString(me.getBytes(), Base64.NO_WRAP));
                        result = HTTPFunctions.makePostUrlRequestJsonObject(urlStandings, paramsKeyValue, activity, true);
                    }
                    return result;
                }


                @Override
                protected void onPostExecute(JSONObject result) {
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    if (result != null) {
                        standingsResult = result;
                        // The result is cached before the active check so it is not lost when the
                        // fragment is off screen.
                        if (isFragmentActive)
                        setRankingsList(standingsResult);
                    } else {
                        Toast.makeText(context, R.string.LAB_NO_DATA, Toast.LENGTH_SHORT).show();
                    }

                }
            }.execute();
        } else {
            // Offline there is no request and no retry; only the placeholder message is shown.
            TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
            placeholderText.setVisibility(View.VISIBLE);
            placeholderText.setText(R.string.LAB_PLACEHOLDER_NO_INTERNET);
        }
    }

    public void setRankingsList(JSONObject result) {
        ArrayList<JSONObject> list = new ArrayList<>();

        String type, value1_type, value2_type;
        int showorder = 1;
        if (result != null) {
            type = result.optString("type");
            // "rankings" is read both ways because it is an object when there are no categories
            // and an array of per-category entries otherwise; the opt call for the wrong type
            // returns null.
            JSONObject rankingsObject = result.optJSONObject("rankings");
            JSONArray rankings = result.optJSONArray("rankings");
            JSONArray categories = result.optJSONArray("categories");
            value1_type = result.optString("value1_type", "");
            value2_type = result.optString("value2_type", "");
            // Defaults to 1 when the reply has no showorder.
            showorder = result.optInt("showorder", 1);

            Log.i("Rankings", "list not null: ");


            if (categories != null) {
                setSpinnerCategories(categories, rankingsObject, rankings);
            }

            // Index 0 picks the first category, matching the label setSpinnerCategories puts on
            // the button.
            JSONArray ranking = getRankingsListWithCategory(rankingsObject, rankings, categories, 0);

            if (ranking != null) {
                JSONObject rankingInfo;
                for (int j = 0; j < ranking.length(); j++) {
                    rankingInfo = ranking.optJSONObject(j);
                    list.add(rankingInfo);
                }

                rankingsAdapter = new NewRankingsAdapter(activity, BratadexHeader.showHeader(context), list, username, value1_type, value2_type, showorder, me, challengeUserJoined);
                rankingsRecyclerView.setAdapter(rankingsAdapter);
                NewRankingsAdapter.OnItemClickListener listener = new NewRankingsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // With the header shown, adapter position 0 is the header, so position 3
                        // maps to ranking row 2.
                        int row = BratadexHeader.showHeader(context) ? position - 1 : position;
                        // Row 0 is treated as the current user's own entry, so its username comes
                        // from me rather than from the adapter list.
                        String user = (row == 0 ? me : rankingsAdapter.getRankingsObject(row)).optString("username");
                        if (user != null) {
                            Bundle extras = new Bundle();
                            extras.putBoolean("isProfileView", true);
                            extras.putString("username", user);
                            // Tells the timeline whether the tapped user is already a contact.
                            extras.putBoolean("shouldRemoveAddContactButton", DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(user));
                            Timeline fragmentTimeline = new Timeline();
                            fragmentTimeline.setArguments(extras);
                            FragmentTransaction fts = getFragmentManager().beginTransaction();
                            fts.replace(R.id.main_container, fragmentTimeline, "fragmentTimelineProfile");
                            fts.addToBackStack(null);
                            fts.commit();
                        }
                    }
                };
                rankingsAdapter.setOnItemClickListener(listener);
            }
        }
    }


    public void setSpinnerCategories(final JSONArray categories, final JSONObject rankings, final JSONArray rankingsCategoryArray) {
        // Fills strings with the localized labels used for category keys; a key with no label
        // gives a null entry.
        strings = DataBaseHelperStrings.getInstance(context).getBratadexStrings(context, strings);
        final ArrayList<String> llistaCategory = new ArrayList<>();
        try {
            for (int i = 0; i < categories.length(); i++) {
                categoryKeys.add(categories.getString(i));
                llistaCategory.add(strings.get(categories.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);
        btnGender = (Button) view.findViewById(R.id.btnGender);
        // The button starts on the first category, which is the one setRankingsList loaded.
        btnGender.setText(llistaCategory.get(0));
        btnGender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CharSequence[] items = llistaCategory.toArray(new CharSequence[llistaCategory.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnGender.setText(llistaCategory.get(which));
                        // The same adapter is cleared and refilled rather than replaced, so the
                        // click listener set in setRankingsList keeps working.
                        rankingsAdapter.clear();
                        JSONObject rankingInfo;
                        // Returns null when no category matches, which leaves the list empty.
                        JSONArray rankingList = getRankingsListWithCategory(rankings, rankingsCategoryArray, categories, which);
                        // The lookup above also set me to this category's own entry.
                        rankingsAdapter.me = me;
                        for (int j = 0; rankingList != null && j < rankingList.length(); j++) {
                            rankingInfo = rankingList.optJSONObject(j);
                            rankingsAdapter.addItem(rankingInfo);
                        }
                        // A single notify after all items are added refreshes the whole list at
                        // once.
                        rankingsAdapter.notifyDataSetChanged();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * Without categories, the ranking and me come from the general object. Otherwise every entry
     * whose "category" equals categoryKeys.get(which) is taken, so the last match wins. For
     * example, which = 1 selects the second key the server listed. With no match, null is returned
     * and me keeps its previous value.
     */
    public JSONArray getRankingsListWithCategory(JSONObject rankingsGeneral, JSONArray rankingsCategoryArray, JSONArray categories, int which){
        JSONArray rankingArray = null;
        if (categories == null) {
            rankingArray    =   rankingsGeneral.optJSONArray("ranking");
            me              =   rankingsGeneral.optJSONObject("me");
        } else {
            if (rankingsCategoryArray != null && rankingsCategoryArray.length() > 0){
                for (int i=0; i<rankingsCategoryArray.length(); i++){
                    JSONObject category = rankingsCategoryArray.optJSONObject(i);
                    if (category.optString("category").equals(categoryKeys.get(which))) {
                        rankingArray = category.optJSONArray("ranking");
                        me = category.optJSONObject("me");
                    }
                }
            }
        }
        return rankingArray;
    }


}
