/*
 * Shows the SOS screen: the emergency and other phone numbers for the current resort, language and
 * season, and the device position in degrees, minutes and seconds. onCreateView inflates the
 * layout, wires the phone buttons through setSosButtons and shows the last known location from
 * Globalvariables. Between onStart and onStop the fragment is registered on the default EventBus,
 * so LocationChanged events refresh the coordinates. onStart also posts a location-update request,
 * and onStop posts another with different parameters when fine location permission is granted.
 * Tapping a number opens the dialer, either directly for a single number or through a chooser list
 * for several.
 */
package com.syrivan.skitudelibrary;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.SOS.Phone;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Sos extends BratadexFragment {

    boolean showSosButton = false;
    protected View view;
    protected TextView text_lat, text_long;

    /**
     * Clears the coordinate views on detach; mostraPosicio writes to them, so it works only while
     * the view from onCreateView exists.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        text_lat = null;
        text_long = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment is registered only while started, matching the unregister in onStop, so
        // location events arrive only in that window.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new  EventBusEvents.UpdateLocationUpdates(2, 2000, 2000, 100));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without fine location permission, the snackbar is hidden instead. This assumes the host
        // is a BratadexActivity.
        if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity))
            EventBus.getDefault().post(new  EventBusEvents.UpdateLocationUpdates(0, 30000, 30000, 102));
        else
            ((BratadexActivity)getActivity()).hideSettingsSnackBar();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sos, container, false);

        text_lat = (TextView) view.findViewById(R.id.textView_coords_lat);
        text_long = (TextView) view.findViewById(R.id.textView_coords_long);

        // Fonts
        Utils.setFontToViewOpenSansRegular(context, view);

        getActivity().setTitle(R.string.LAB_TITLE_SOS);

        // Google Analytics Screen Name
        sendScreenNameToAnalytics("Tools - SOS");

        setSosButtons();

        // Shows the last known location right away, or dashes if there is none, before any
        // LocationChanged event arrives.
        mostraPosicio(Globalvariables.getmLastLocation());


        return view;
    }

    /**
     * Loads the phones, with season mode defaulting to "winter" when unset, and splits them by
     * getIsSos into an SOS list and an other list, keeping database order.
     */
    protected void setSosButtons() {

        RelativeLayout callToSos = (RelativeLayout) view.findViewById(R.id.button_callSos);
        LinearLayout layoutOtherPhones = (LinearLayout) view.findViewById(R.id.layout_other_phones);
        LinearLayout buttonClientSupport = (LinearLayout) view.findViewById(R.id.layout_client_support);

        int idResort = Globalvariables.getIdResort();
        String lang = Utils.getLang(context);
        String seasonMode = SharedPreferencesHelper.getInstance(context).getSP().getString("seasonMode", "winter");

        final ArrayList<Phone> phoneAL = DataBaseHelperAppData.getInstance(context).getPhones(idResort, lang, seasonMode);

        final ArrayList<Phone> sosPhoneAL = new ArrayList<>();
        final ArrayList<Phone> otherPhoneAL = new ArrayList<>();

        for(int i = 0; i < phoneAL.size(); i++) {

            Phone phone = phoneAL.get(i);

            if(phone.getIsSos()) {
                sosPhoneAL.add(phone);
            } else {
                otherPhoneAL.add(phone);
            }
        }

        // With no SOS phone the button is hidden, so its click handler, which reads item 0 when
        // there are not several phones, never runs on an empty list.
        if(sosPhoneAL.size() < 1) {
            callToSos.setVisibility(RelativeLayout.GONE);
        }
        callToSos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Several SOS phones open a chooser whose labels are the titles resolved as string
                // resource names, falling back to the raw title; a single phone is dialled at
                // once.
                if(sosPhoneAL.size() > 1) {

                    ArrayList<CharSequence> charslist = new ArrayList<>();
                    for(int i=0; i<sosPhoneAL.size(); i++){
                        String name = sosPhoneAL.get(i).getTitle();
                        String nameTransformed = byIdName(context, name);
                        if(nameTransformed == null) {
                            charslist.add(name);
                        } else {
                            charslist.add(nameTransformed);
                        }
                    }
                    CharSequence[] chars = charslist.toArray(new CharSequence[charslist.size()]);
                    createAlertList(sosPhoneAL, chars);

                } else {
                    tryCalling(sosPhoneAL.get(0).getNumber());
                }
            }
        });

        // Exactly one other phone shows the client support row with its title and number. More
        // than one shows the other-phones layout, which opens a chooser. With none, this method
        // changes neither visibility.
        if(otherPhoneAL.size() == 1) {

            buttonClientSupport.setVisibility(RelativeLayout.VISIBLE);
            layoutOtherPhones.setVisibility(RelativeLayout.GONE);

            TextView titleClientSupport = (TextView) view.findViewById(R.id.text_client_support);
            TextView telephoneNumber = (TextView) view.findViewById(R.id.text_telephone);

            // A title with no matching resource is shown as it is, as in the phone lists.
            String title = byIdName(context, otherPhoneAL.get(0).getTitle());
            titleClientSupport.setText(title != null ? title : otherPhoneAL.get(0).getTitle());
            telephoneNumber.setText(otherPhoneAL.get(0).getNumber());


            buttonClientSupport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    tryCalling(otherPhoneAL.get(0).getNumber());
                }
            });
        } else if(otherPhoneAL.size() > 1) {

            layoutOtherPhones.setVisibility(RelativeLayout.VISIBLE);

            layoutOtherPhones.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ArrayList<CharSequence> charslist = new ArrayList<>();
                    for(int i=0; i<otherPhoneAL.size(); i++){
                        String name = otherPhoneAL.get(i).getTitle();
                        String nameTransformed = byIdName(context, name);
                        if(nameTransformed == null) {
                            charslist.add(name);
                        } else {
                            charslist.add(nameTransformed);
                        }
                    }
                    CharSequence[] chars = charslist.toArray(new CharSequence[charslist.size()]);
                    createAlertList(otherPhoneAL, chars);

                }
            });

        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; if no app
     * can handle it, a short toast is shown instead.
     */
    private void tryCalling(String number) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
            startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.rss_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * chars must follow the order of phoneAList, because the tapped index which selects the phone
     * to dial.
     */
    private void createAlertList(final ArrayList<Phone> phoneAList, CharSequence[] chars) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(chars, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                tryCalling(phoneAList.get(which).getNumber());

            }
        });

        AlertDialog dialogList = builder.create();

        dialogList.show();
    }
    /**
     * Obtiene el texto de un recurso string a partir de su nombre; null si no existe.
     */
    public String byIdName(Context context, String name){

        // getIdentifier returns 0 for an unknown name and getString(0) then throws; the catch
        // turns that into the null result.
        String result = null;

        Resources resources = context.getResources();

        try{
            result = resources.getString(resources.getIdentifier(name, "string", context.getPackageName() ) );

        } catch (Exception ee){

        }
        return result;
    }

    /**
     * A null location shows "-" in both fields; otherwise each coordinate is formatted separately.
     */
    protected void mostraPosicio(Location location) {

        if (location != null) {
            double latitud;
            double longitud;
            latitud = location.getLatitude();
            longitud = location.getLongitude();

            String strLatitud = formatLocationDegreesMinSec(latitud);
            String strLongitud = formatLocationDegreesMinSec(longitud);

            text_lat.setText(strLatitud);
            text_long.setText(strLongitud);
        } else {
            text_lat.setText("-");
            text_long.setText("-");
        }
    }

    /**
     * Degrees keep the coordinate's sign and are truncated toward zero, while minutes and seconds
     * come from its absolute value. Example: 41.5 gives 41 degrees, 2490 % 60 = 30 minutes and
     * 149400 % 60 = 0 seconds, so "41° 30' 0''". Seconds keep at most two decimals and use the
     * default locale's separator.
     */
    private String formatLocationDegreesMinSec(double coordinate)
    {
        // Degrees
        int degrees = (int)coordinate;
        // Minutes
        int minutes = (int)(Math.abs(coordinate) * 60) % 60;
        // Seconds
        double seconds = Math.abs(coordinate) * 3600 % 60;

        // Format coordinate
        DecimalFormat secondsFormat = new DecimalFormat("#.##");
        String secondsStr = secondsFormat.format(seconds);
        // Between -1 and 0 the int cast gives 0 and drops the sign, so a "-" is prefixed; for
        // example, -0.5 becomes "-0° 30' 0''".
        String coordinateString = (coordinate < 0 && degrees == 0 ? "-" : "") + degrees+"° "+minutes+"' "+secondsStr+"''";

        return coordinateString;
    }

    /**
     * EventBus calls this for each LocationChanged event while the fragment is registered; any
     * exception while updating the views is printed and ignored.
     */
    @Subscribe
    public void ChangedLocation(EventBusEvents.LocationChanged event) {
        try {
            mostraPosicio(event.getmLastLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
