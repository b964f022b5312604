/*
 * Shows the full list of key–value summary lines for a track. onCreate takes the "summary" array
 * from the shared global object. onCreateView then runs once per fragment instance and turns each
 * entry into a SummaryItem whose key is replaced through the strings database. The items are shown
 * with a SummaryAdapter in bold-value mode.
 */
package com.syrivan.skitudelibrary.TrackDetail.Summary;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryLoadMore extends BratadexFragment {

    View view;

    JSONArray summary_array;

    RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the whole summary array
        try {
            // If the key is missing, the JSONException is printed and summary_array stays null.
            summary_array = Globalvariables.getObject().getJSONArray("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = 0;
        // The view is cached, so the list is built from the JSON only on the first call.
        if ( view == null) {
            layout = R.layout.recycler_view_summary;
            view = inflater.inflate(layout, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

            ArrayList<SummaryItem> summary_array_list = new ArrayList<>();
                try {
                // Any exception while building the list, including a null array, is logged, and
                // the items read before it are still shown.
                if (summary_array.length() > 0 ) {
                        for (int i = 0; i < summary_array.length(); i++) {

                            JSONObject json_obj = summary_array.getJSONObject(i);

                            String key = json_obj.optString("key", "");
                            DataBaseHelperStrings dbstrings = DataBaseHelperStrings.getInstance(context);
                            // Each raw JSON key is passed through the strings database, and the
                            // row shows the text that lookup returns.
                            key = dbstrings.getString(context, key);
                            String value = json_obj.optString("value", "");

                            SummaryItem item = new SummaryItem(key, value);
                            summary_array_list.add(item);
                        }
                    }
                } catch (Exception ex) {
                        Log.e("while summary_array", ex.getMessage());
                    }

                // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(activity);
                // set the layout manager
            recyclerView.setLayoutManager(llm);
            // Passing true selects the simple_item layout and the semibold font for values in
            // SummaryAdapter.
            SummaryAdapter adapter = new SummaryAdapter(activity, summary_array_list, true);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }



}
