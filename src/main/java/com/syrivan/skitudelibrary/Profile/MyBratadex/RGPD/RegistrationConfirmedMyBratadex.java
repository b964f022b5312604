/*
 * Shows the registration-confirmed screen. It greets the user by the name argument and logs a
 * screen view to analytics. Its single OK button replaces the main container with the newsletter
 * consent screen and puts that step on the back stack, and customOnBackPressed keeps back from
 * leaving this screen.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

public class RegistrationConfirmedMyBratadex extends BratadexFragment {

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_validation_mail, container, false);

        // Logged on each view creation, so coming back here through the back stack logs the screen
        // again.
        sendScreenNameToAnalytics("Bratadex Profile - Register Confirmed");

        initTextWatchers();

        return view;
    }

    private void initTextWatchers() {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        // The button's id is submit; tapping it is the only way forward from this screen.
        Button btnOK = (Button) view.findViewById(R.id.submit);
        btnOK.setTypeface(tf);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new NewsLetterPermissionMyBratadex();
                FragmentTransaction transaction = mainFM.beginTransaction();

                // Replace whatever is in the main container with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.main_container, newFragment);
                // Back from the newsletter screen pops this entry and returns here.
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });

        TextView textTitle = (TextView) view.findViewById(R.id.welcomeUser);
        textTitle.setTypeface(tf);
        // Needs an arguments bundle: without one, getArguments returns null and this line throws.
        // With name Marta, the text is the welcome label, a space, then Marta!. A bundle lacking
        // name prints null in its place.
        textTitle.setText(getString(R.string.LAB_WELCOME)+" "+getArguments().getString("name")+"!");

        TextView textBottom = (TextView) view.findViewById(R.id.text1);
        textBottom.setTypeface(tf);

        TextView textBottom2 = (TextView) view.findViewById(R.id.text2);
        textBottom2.setTypeface(tf);
    }

    /**
     * Returns true, so the host does not pop this confirmation screen on back.
     */
    @Override
    public boolean customOnBackPressed(){
        return true;
    }
}
