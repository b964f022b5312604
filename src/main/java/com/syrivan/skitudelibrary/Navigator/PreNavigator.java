/*
 * Start screen for route navigation: the user picks an origin and a destination, chooses a route
 * priority and whether opening state counts, then opens the Navigator fragment or its demo.
 * Choices are written to Globalvariables, not kept in fields, and read back each time the view is
 * requested so the button labels match. Every screen change replaces the main container and is
 * added to the back stack, so going back returns here and reuses the cached view.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Connections;

public class PreNavigator extends BratadexFragment {

    /**
     * Captured in onCreate from the host activity; used for the "no destination" toast.
     */
    private Context context;
    /**
     * Value of the "customPoisFragment" argument; forwarded to Destination only when it is
     * non-null and non-empty.
     */
    String fragmentCustom;
    private Button button_origen;
    private Button button_desti;
    private Button button_type_route;
    /**
     * Inflated once; later onCreateView calls return this same view, so the listeners below are
     * attached only once per fragment instance.
     */
    private View view;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = getActivity();
        // A true "notification" argument opens the Navigator at once, before this fragment builds
        // its view.
        if(getArguments()!=null && getArguments().getBoolean("notification")) {
            Navigator fragmentNavigator = new Navigator();
            FragmentTransaction transactionInstalation = mainFM.beginTransaction();
            transactionInstalation.replace(R.id.main_container,fragmentNavigator,"fragmentNavigator");
            transactionInstalation.addToBackStack(null);
            transactionInstalation.commit();
        }
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		if (view==null) {
			view = inflater.inflate(R.layout.prenavigator, container, false);
            sendScreenNameToAnalytics("Tools - Navigator Home");
            getActivity().setTitle(R.string.LAB_NAVIGATOR);

            // With any arguments present, the title set just above is overwritten by "title", even
            // when that key is missing.
            Bundle args = getArguments();
            if (args != null) {
                getActivity().setTitle(args.getString("title"));
                fragmentCustom = args.getString("customPoisFragment");
            }
            // The disclaimer shows each time the layout is built until the user has pressed OK
            // once.
            if(!Globalvariables.isNavigatorDisclamerSeen())
                showDisclaimer();

            button_origen = view.findViewById(R.id.button_origen);
            button_desti = view.findViewById(R.id.button_desti);
            button_type_route = view.findViewById(R.id.button_tipus_ruta);
            CheckBox considerOpeningStateCheckbox = view.findViewById(R.id.considerOpeningStateCheckbox);
            button_origen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Destination fragmentDestination = new Destination();
                    Bundle bundle = new Bundle();
                    // The pair fromorigen=1, fromdesti=0 marks an origin pick; the destination
                    // button sends the opposite pair.
                    bundle.putInt("fromorigen", 1);
                    bundle.putInt("fromdesti", 0);
                    if(fragmentCustom!=null && !fragmentCustom.isEmpty())
                        bundle.putString("customPoisFragment", fragmentCustom);
                    fragmentDestination.setArguments(bundle);
                    FragmentTransaction transactionInstalation = mainFM.beginTransaction();
                    transactionInstalation.replace(R.id.main_container,fragmentDestination,"fragmentDestination");
                    transactionInstalation.addToBackStack(null);
                    transactionInstalation.commit();
                    // Navigation state 1 is stored for an origin pick and 2 for a destination
                    // pick.
                    Globalvariables.setEstatNavegacio(1);
                }
            });
            button_desti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Destination fragmentDestination = new Destination();
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromorigen", 0);
                    bundle.putInt("fromdesti", 1);
                    if(fragmentCustom!=null && !fragmentCustom.equals(""))
                        bundle.putString("customPoisFragment", fragmentCustom);
                    fragmentDestination.setArguments(bundle);
                    FragmentTransaction transactionInstalation = mainFM.beginTransaction();
                    transactionInstalation.replace(R.id.main_container, fragmentDestination, "fragmentDestination");
                    transactionInstalation.addToBackStack(null);
                    transactionInstalation.commit();
                    Globalvariables.setEstatNavegacio(2);
                }
            });

            // The label shows the priority Globalvariables already holds.
            button_type_route.setText(getString(Globalvariables.getRoutepriority().equals("time") ? R.string.PICKER_NAVIGATION_MIN_TIME
                    : Globalvariables.getRoutepriority().equals("difficulty") ? R.string.PICKER_NAVIGATION_MIN_DIFFICULTY : R.string.PICKER_NAVIGATION_MIN_DISTANCE));
            button_type_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dialog rows map by position: 0 distance, 1 time, 2 difficulty; the handler
                    // below depends on this order.
                    final CharSequence[] types = {getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE),getString(R.string.PICKER_NAVIGATION_MIN_TIME),getString(R.string.PICKER_NAVIGATION_MIN_DIFFICULTY)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(types, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The label and the stored priority change together, using the same
                            // strings the initial label test compares against.
                            if(item==0) {
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE));
                                Globalvariables.setRoutepriority("distance");
                            }
                            else if(item==1) {
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_TIME));
                                Globalvariables.setRoutepriority("time");
                            }
                            else if (item == 2){
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_DIFFICULTY));
                                Globalvariables.setRoutepriority("difficulty");
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });

            // The checkbox starts from the stored flag, and every toggle is written straight back
            // to Globalvariables.
            considerOpeningStateCheckbox.setChecked(Globalvariables.isConsiderOpeningState());
            considerOpeningStateCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Globalvariables.setConsiderOpeningState(isChecked);
                }
            });

			Button button_continuar = view.findViewById(R.id.button_calcular_ruta);
			button_continuar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                    // A destination at exactly latitude 0 and longitude 0 counts as not chosen, so
                    // a toast appears and nothing opens.
                    if(Globalvariables.getLatdesti()==0 && Globalvariables.getLondesti()==0)
                        Toast.makeText(context, R.string.NAVIGATOR_ALERT_DESTINATION, Toast.LENGTH_SHORT).show();
                    else {
                        // An empty origin name is filled with the current-location label, the same
                        // text the origin button shows in that case.
                        if(Globalvariables.getNameorigen().isEmpty())
                            Globalvariables.setNameOrigen(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));

                        // With location services off, the dialog is shown and the Navigator is not
                        // opened; otherwise the demo flag is cleared first.
                        if (!Connections.isLocationEnabled(getActivity()))
                            showLocationDialog();
                        else {
                            Globalvariables.setIsNavigatorDemo(false);
                            Navigator fragmentNavigator = new Navigator();
                            FragmentTransaction transactionInstalation = mainFM.beginTransaction();
                            transactionInstalation.replace(R.id.main_container, fragmentNavigator, "fragmentNavigator");
                            transactionInstalation.addToBackStack(null);
                            transactionInstalation.commit();
                        }
                    }
				}
			});
            Button button_example = view.findViewById(R.id.button_example);

            SpannableString content_example = new SpannableString(getString(R.string.BUT_NAVIGATOR_EXAMPLE));
            // The underline spans the whole label, from index 0 to its length.
            content_example.setSpan(new UnderlineSpan(), 0, content_example.length(), 0);
            button_example.setText(content_example);
            button_example.setTypeface(null, Typeface.ITALIC);
            // The example opens the Navigator in demo mode without the destination or location
            // checks that the calculate button makes.
            button_example.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globalvariables.setIsNavigatorDemo(true);
                    Navigator fragmentNavigator = new Navigator();
                    FragmentTransaction transactionInstalation = mainFM.beginTransaction();
                    transactionInstalation.replace(R.id.main_container,fragmentNavigator,"fragmentNavigator");
                    transactionInstalation.addToBackStack(null);
                    transactionInstalation.commit();
                }
            });

		}

        // Runs on every onCreateView, outside the cache check. Only latitude is tested: 0 means no
        // origin yet, so the last known location fills both coordinates; with no location the
        // origin stays at 0.
        if(Globalvariables.getLatorigen() == 0) {
            Location loc = Globalvariables.getmLastLocation();
            if (loc != null) {
                Globalvariables.setLatorigen(loc.getLatitude());
                Globalvariables.setLonorigen(loc.getLongitude());
            }
        }

        // Labels are refreshed on each call so a name chosen in Destination shows once the user
        // comes back to this screen.
        if(Globalvariables.getNamedesti().isEmpty())
            button_desti.setText(getResources().getString(R.string.BUT_NAVIGATOR_CHOOSE_END));
        else
            button_desti.setText(Globalvariables.getNamedesti());

        if(Globalvariables.getNameorigen().isEmpty())
            button_origen.setText(getResources().getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
        else
            button_origen.setText(Globalvariables.getNameorigen());

		return view;
	}

    private void showDisclaimer() {

        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.LAB_DISCLAIMER_NAVIGATOR_ANDROID),res.getString(R.string.legal_name)))
                .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The seen flag is set only when OK is pressed, so closing the dialog any
                        // other way leaves it to be shown again.
                        Globalvariables.setNavigatorDisclamerSeen(true);
                    }
                }).show();

    }
}
