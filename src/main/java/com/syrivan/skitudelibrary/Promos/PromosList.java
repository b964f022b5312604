/*
 * Shows the stored promotions as a list and opens a detail screen for the one tapped. onCreateView
 * builds the view once from the promotions read through the database helper and keeps it in a
 * field, so later calls reuse it; an empty result swaps in a placeholder message instead. A tap
 * logs an analytics event, hands the selected item to a new PromoDetail fragment and replaces the
 * main container with it, adding the change to the back stack.
 */
package com.syrivan.skitudelibrary.Promos;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.ArrayList;

public class PromosList extends BratadexFragment {

    /**
     * Cached root view; once set, later onCreateView calls return it without querying the database
     * again.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Stores - Shop Promo List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on first creation, so returning from the detail screen shows the same list
        // and adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.promocions_list, container, false);
            ListView listView = (ListView) view.findViewById(R.id.listViewPromos);
            DataBaseHelperBratadexRTDATA dbHelperRTDATA = DataBaseHelperBratadexRTDATA.getInstance(context);
            ArrayList<PromosItem> promos = dbHelperRTDATA.getpromos(context);

            // With no promotions, the cached view becomes the placeholder layout, and no adapter
            // or click listener is set.
            if (!promos.isEmpty()) {
                listView.setAdapter(new PromosItemAdapter(getActivity(), R.layout.card_promos, promos));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        // Obtain the selected promo
                        PromosItem selectedPromo = (PromosItem) adapter.getItemAtPosition(position);
                        // Send Analytics event
                        sendEventToAnalytics("Promotions", "View promotion profile", selectedPromo.getTitulo() + " | " + selectedPromo.getSlogan());
                        // open the promo detail fragment
                        PromoDetail fragment = new PromoDetail();
                        // The selected item is handed over by setter rather than through fragment
                        // arguments.
                        fragment.setPromosItem(selectedPromo);
                        // Add the fragment to the activity, pushing this transaction
                        // on to the back stack.
                        FragmentTransaction ft = mainFM.beginTransaction();
                        ft.replace(R.id.main_container, fragment, "fragmentPromoDetail");
                        // The back stack entry lets Back return from the detail screen to this
                        // list.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
            } else {
                view = inflater.inflate(R.layout.placeholder, container, false);
                TextView message = (TextView) view.findViewById(R.id.placeholder_text);
                message.setText(getString(R.string.LAB_PLACEHOLDER_NO_PROMOS));
            }
        }
        // Runs on every call, cached view or not, so the title is restored whenever the fragment's
        // view comes back.
        getActivity().setTitle(R.string.LAB_PROMOTIONS);
        return view;
    }

}
