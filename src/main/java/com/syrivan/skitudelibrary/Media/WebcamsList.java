/*
 * Fragment listing webcams for the current season mode, optionally restricted to the types passed
 * in its arguments, and opening a detail pager at the tapped webcam. onAttach takes the host
 * activity as AdsBratadex, onCreate reads title and types, onCreateView shows ads and builds the
 * list once, caching the view, and onDestroyView removes the ads again. A tap on a webcam with a
 * URL stores the whole list in Globalvariables, passes the position in arguments to
 * MediaDetailViewpager, and replaces main_container with it on the back stack.
 */
package com.syrivan.skitudelibrary.Media;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.AdsBratadex.AdsBratadex;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.Media.MediaDetail.MediaDetailViewpager;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.ArrayList;

public class WebcamsList extends BratadexFragment {
    private ArrayList<MediaItem> webcamArray;
    private String title;
    private View view;
    private AdsBratadex adsBratadex;

    /**
     * Argument keys; newInstance only writes the title, so types stays null unless the arguments
     * also carry a "types" string array.
     */
    private static final String ARG_TITLE = "title", ARG_TYPES = "types";
    /**
     * Null or empty means every webcam for the season; otherwise only the listed types are
     * queried.
     */
    private String[] types;

    public WebcamsList() {
        // Keeps setTitle supplied with a value when the fragment has no arguments.
        title = "";
    }

    public static WebcamsList newInstance(String title) {
        WebcamsList f = new WebcamsList();
        Bundle b = new Bundle();
        b.putString(ARG_TITLE, title);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement AdsBratadex leaves the field null, and onCreateView
            // and onDestroyView then throw.
            this.adsBratadex = (AdsBratadex) activity;
        } catch (ClassCastException ignored) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);

        sendScreenNameToAnalytics("Real Time - Webcams");

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(ARG_TITLE);
            types = args.getStringArray(ARG_TYPES);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called on every onCreateView, including when the cached view is reused.
        adsBratadex.showAdsBratadex();

        if (view == null) {
            view = inflater.inflate(R.layout.webcams_recycler, container, false);
            AppCompatActivity appCompatActivity = (AppCompatActivity) this.activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                // Decided only when the view is first built: landscape hides the action bar, any
                // other orientation shows it.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }


            String query = "";
            if (types != null && types.length != 0) {
                // Builds a quoted, comma separated list; for types "a" and "b" the builder holds
                // 'a','b', and the trailing comma is removed, giving ('a','b') for the query.
                StringBuilder builder = new StringBuilder();
                for (int x = 0; x < types.length; x++) {
                    builder.append("'");
                    builder.append(types[x]);
                    builder.append("'");
                    builder.append(",");
                }
                String strTypes = builder.toString();
                // A non-empty array always leaves a trailing comma, so this always trims one
                // character here.
                if (strTypes.endsWith(",")) {
                    strTypes = strTypes.substring(0, strTypes.length() - 1);
                }
                query = QueryHelper.getWebcamsWithTypeQuery("(" + strTypes + ")", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
            } else
                query = QueryHelper.getListWebcams(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));

            // Runs the chosen query against the RTDATA database.
            webcamArray = DataBaseHelperBratadexRTDATA.getInstance(context).getResortWebcams(query, context);

            RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerWebcams);
            if (!webcamArray.isEmpty()) {
                MediaAdapter adapter = new MediaAdapter(getActivity(), webcamArray, "webcam");
                rv.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(activity);
                rv.setLayoutManager(llm);
                rv.setAdapter(adapter);
                ItemClickSupport.addTo(rv).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Webcams with a null or empty URL only show the unavailable toast and do
                        // not open the detail pager.
                        if (webcamArray.get(position).getUrl() == null || webcamArray.get(position).getUrl().isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.SN_UNVAILABLE), Toast.LENGTH_LONG).show();
                        } else {
                            Bundle args = new Bundle();
                            // The detail pager receives the tapped index under this key, spelled
                            // exactly as written here.
                            args.putInt("postionClicked", position);
                            // The list goes through a global holder rather than the Bundle, and
                            // the position argument indexes into it.
                            Globalvariables.setWebcamArray(webcamArray);
                            MediaDetailViewpager fragmentWebcams = new MediaDetailViewpager();
                            fragmentWebcams.setArguments(args);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Added to the back stack so Back returns to this list, whose cached
                            // view is then reused.
                            transaction.replace(R.id.main_container, fragmentWebcams, "fragmentWebcams");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }
                });
            } else {
                view = inflater.inflate(R.layout.placeholder, container, false);
                TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
                placeholder.setText(getString(R.string.LAB_PLACEHOLDER_NO_WEBCAMS));
            }
        }
        // Set on every onCreateView, so returning from the detail pager restores this title.
        activity.setTitle(title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with showAdsBratadex in onCreateView.
        adsBratadex.removeAdsSktiude();
    }
}
