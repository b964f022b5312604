/*
 * Shows the QR route scanning screen with two shortcuts, one to a tutorial page and one to the
 * list of timed routes. onCreateView inflates the layout on every call and wires both buttons;
 * openMoreInfo opens a Page fragment with a title, a reference and a database name, and
 * openRoutesList opens Challenges filtered to one route type. Each shortcut replaces the main
 * container and adds the change to the back stack.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

public class QrScanRoutes extends BratadexFragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics and the portrait lock happen only on the first creation; the layout is
        // inflated on each, so the scanner fragment it holds comes back with its view.
        if (view == null) {
            // Analytics
            sendScreenNameToAnalytics("Gamification - Timed Route QR Scan");
            // Force portrait orientation
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Inflated on every call, so the two button listeners below are set again on each new
        // view.
        view = inflater.inflate(R.layout.qr_scan_routes, container, false);
        view.findViewById(R.id.button_timed_routes_info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { openMoreInfo(); }
        });
        view.findViewById(R.id.button_timed_routes_list).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { openRoutesList(); }
        });

        // Set on every call, so the title comes back when the user returns to this screen.
        getActivity().setTitle(getText(R.string.CATMINI_LAB_MENU_SCANQR));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void openMoreInfo(){
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES));
        // The reference and database name travel as plain strings for the Page fragment to read.
        bundle.putString("reference", "timed_routes_tutorial");
        bundle.putString("database", "appData");

        //open the information window
        Page fragment = new Page();
        fragment.setArguments(bundle);

        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, fragment, "fragmentMoreInfo");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRoutesList(){
        Bundle bundle = new Bundle();
        //Set tab title
        bundle.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES));
        // An empty user name is passed in the arguments along with the title.
        bundle.putString("userName", "");
        //set filters to fragment
        bundle.putString("types", "'skimo'");

        Challenges fragment = new Challenges();
        fragment.setArguments(bundle);

        // Adding to the back stack lets Back return from the routes list to this scanning screen.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, fragment, "fragmentChallenges");
        ft.addToBackStack(null);
        ft.commit();
    }

}
