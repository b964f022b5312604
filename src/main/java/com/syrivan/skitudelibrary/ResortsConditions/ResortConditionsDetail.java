/*
 * Shows one conditions row in full. onCreate reads the "key" and "value" arguments, using an empty
 * string for any that is missing, and onCreateView puts the value in the text view and the key in
 * the activity title.
 */
package com.syrivan.skitudelibrary.ResortsConditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

public class ResortConditionsDetail extends BratadexFragment {

    public View view;
    private String value;
    private String key;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Real Time - Snow Report");

        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key", "");
            value = args.getString("value", "");
        } else {
            key = "";
            value = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across calls so Back reuses it; the title is still set again each time
        // it is shown.
        if (view == null) {

            view = inflater.inflate(R.layout.resort_conditions_detail, container, false);

            TextView textView = (TextView) view.findViewById(R.id.value);
            textView.setText(value);

        }

        activity.setTitle(key);

        return view;

    }

}
