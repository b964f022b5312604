/*
 * Bottom-sheet menu of feature shortcuts. setupDialog inflates the layout and links the sheet's
 * behavior so that hiding the sheet dismisses the dialog. It then decides which rows are visible
 * and gives each row a click listener. Most listeners close the sheet and swap a feature fragment
 * into main_container on the back stack. Tracker, photos and contacts need a non-empty stored
 * username. Without one, the listener stores a destination in redirectFragment, and loginDialog
 * passes that destination to Globalvariables before opening the login screen.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs;
import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriendsList;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Navigator.PreNavigator;
import com.syrivan.skitudelibrary.QrRoutes.QrScanRoutes;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Sos;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.Utils;

public class ActionMenu extends BottomSheetDialogFragment {
    /**
     * When the user drags the sheet down to the hidden state, the dialog fragment is dismissed as
     * well, so it is removed along with its sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        // Slide progress is ignored; only the final state matters.
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * res and activity are captured in setupDialog and read later by loginDialog; redirectFragment
     * holds the target of the most recent login-gated click and is overwritten by each one.
     */
    private Resources res;
    private Activity activity;
    private String redirectFragment;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.action_menu, null);
        dialog.setContentView(contentView);
        activity = getActivity();
        res = getResources();
        // The content view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the behavior; the cast throws ClassCastException if those params are
        // of another type.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // setPeekHeight takes pixels, so the collapsed sheet shows 1200 px whatever the screen
        // density.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(1200);
        }

        //Tracker
        LinearLayout trackerLayout = (LinearLayout) contentView.findViewById(R.id.layout_tracker);
        trackerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionMenu.this.dismiss();

                // An empty string, which is also the default when the key is absent, counts as not
                // logged in.
                String username = SharedPreferencesHelper.getInstance(getActivity()
                        .getApplicationContext()).getString("username", "");

                if (!username.isEmpty()) {
                    Tracker tracker = new Tracker();

                    FragmentManager fm = getActivity().getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // addToBackStack lets Back restore the screen that was replaced.
                    ft.replace(R.id.main_container, tracker, "fragmentTracker");
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    // Fully qualified class name of the screen to open once login has finished.
                    redirectFragment = "com.syrivan.skitudelibrary.TrackingActivities.Tracker";

                    loginDialog();
                }
            }
        });

        //Photos
        LinearLayout photosLayout = (LinearLayout) contentView.findViewById(R.id.layout_photos);
        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionMenu.this.dismiss();

                String username = SharedPreferencesHelper.getInstance(getActivity()
                        .getApplicationContext()).getString("username", "");

                // The host activity must be a MainActivity, or this cast throws.
                if (!username.isEmpty()) {
                    ((MainActivity) getActivity()).askStoragePermission(3);
                } else {
                    // A keyword rather than a class name, used as the after-login destination.
                    redirectFragment = "openCamera";

                    loginDialog();
                }
            }
        });

        //Navigator
        LinearLayout navigatorLayout = (LinearLayout) contentView.findViewById(R.id.layout_navigator);
        // && binds tighter than ||, so this is true when the stored season mode (default "winter")
        // matches a season that has a navigator; e.g. mode "summer" with hasNavigatorSummer true
        // gives true.
        Boolean isNavigatorEnabled = Globalvariables.hasNavigatorWinter()
                && SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("winter")
                ||
                Globalvariables.hasNavigatorSummer()
                        && SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer");

        // The row also needs mode "winter"; in the summer example above the row is therefore GONE.
        if (isNavigatorEnabled && SharedPreferencesHelper.getInstance(getActivity()).getString("seasonMode", "winter").equals("winter")) {
            navigatorLayout.setVisibility(View.VISIBLE);
        } else
            navigatorLayout.setVisibility(View.GONE);

        navigatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resort id of 0 means none is selected; the sheet stays open and only a toast
                // is shown.
                if (Globalvariables.getIdResort() == 0) {
                    String msg = getString(R.string.ALERT_RESORT_SELECT);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    ActionMenu.this.dismiss();

                    PreNavigator navigator = new PreNavigator();

                    FragmentManager fm = getActivity().getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_container, navigator, "fragmentPreNavigator");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        //Contacts
        LinearLayout contactsLayout = (LinearLayout) contentView.findViewById(R.id.layout_contacts);
        contactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionMenu.this.dismiss();

                String username = SharedPreferencesHelper.getInstance(getActivity()
                        .getApplicationContext()).getString("username", "");

                if (!username.isEmpty()) {
                    // With at least one saved contact the tabbed screen opens; with none, the list
                    // screen under a different tag.
                    if (DataBaseHelperBratadexFF.getInstance(getActivity().getApplicationContext()).getMyContacts(username).size() > 0) {
                        FFTabs ffTabs = new FFTabs();

                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, ffTabs, "fragmentFFTabs");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        FamilyAndFriendsList ffList = new FamilyAndFriendsList();

                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, ffList, "fragmentListContacts");
                        ft.addToBackStack(null);
                        ft.commit();
                    }

                } else {
                    // The after-login destination is FFTabs, whatever the contact count turns out
                    // to be.
                    redirectFragment = "com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs";

                    loginDialog();
                }
            }
        });

        //SOS
        LinearLayout sosLayout = (LinearLayout) contentView.findViewById(R.id.layout_sos);
        // parseBoolean yields true only for "true", ignoring case; any other resource text hides
        // the row.
        boolean has_buttonSOS = Boolean.parseBoolean(getResources().getString(R.string.has_buttonSOS));

        if (has_buttonSOS) {
            sosLayout.setVisibility(View.VISIBLE);
        } else
            sosLayout.setVisibility(View.GONE);

        sosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location is checked before dismissing, so when it is off the sheet stays open
                // while the settings prompt is shown.
                if (Connections.isLocationEnabled(getActivity())) {
                    ActionMenu.this.dismiss();
                    boolean showSosCustomMenu = false;
                    String sos_custom = getActivity().getApplicationContext().getString(R.string.sos_custom);

                    // A non-empty sos_custom is taken as a fragment class name;
                    // Fragment.instantiate creates it by reflection and throws a runtime exception
                    // if the class cannot be instantiated.
                    if (!sos_custom.equals("")) {
                        showSosCustomMenu = true;
                    }

                    if (showSosCustomMenu) {
                        Fragment fragment = Fragment.instantiate(getActivity(), sos_custom);

                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Both SOS variants use the tag "fragmentSos", so a lookup by tag finds
                        // whichever one is shown.
                        ft.replace(R.id.main_container, fragment, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Sos sos = new Sos();

                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, sos, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } else {
                    showLocationDialog();
                }
            }
        });


        //Timed routes

        LinearLayout timedRoutesLayout = (LinearLayout) contentView.findViewById(R.id.layout_timed_routes);
        // Unlike tracker, photos and contacts, this row has no login check.
        timedRoutesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionMenu.this.dismiss();

                QrScanRoutes qrScanRoutes = new QrScanRoutes();

                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_container, qrScanRoutes, "fragmentQrScanRoutes");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // The row is made visible when legal_name equals a fixed name or virtual races are
        // enabled; otherwise its visibility is left as inflated.
        if (getResources().getString(R.string.legal_name).equals("Bratadex"))
            timedRoutesLayout.setVisibility(View.VISIBLE);
        else if (Globalvariables.isHasVirtualRaces())
            timedRoutesLayout.setVisibility(View.VISIBLE);



    }

    /**
     * Only a positive button is set; if the dialog is cancelled, the redirect is never passed to
     * Globalvariables and no login screen opens.
     */
    private void loginDialog() {
        new AlertDialog.Builder(getActivity())

                .setTitle(res.getString(R.string.LAB_ATTENTION))
                .setMessage(res.getString(R.string.SN_alrt_loginReqMessage))
                .setCancelable(true)
                .setPositiveButton(res.getString(R.string.LAB_ACCEPT),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored globally, so the login flow can later open the screen
                                // chosen before it.
                                Globalvariables.setRedirectAfterLogin(redirectFragment);
                                Utils.goToLoginWindow(res, activity);
                            }

                        }).show();
    }

    /**
     * Not cancelable, so the user has to pick OK, which opens the system location settings, or
     * Cancel.
     */
    protected void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.AlertGPS_NETWORKTitle);
        builder.setMessage(R.string.LAB_LOCATION_REQUEST);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from the host activity, because this sheet has already been dismissed
                // when the prompt is shown.
                getActivity().startActivity(intent);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
