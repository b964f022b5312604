package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;

/** Class that displays the list of route type tracks.
 *
 */

public class TrackTypesDialog extends DialogFragment implements Comparator<ItemTypeRoute> {
    /**
     * Replaced on every onCreateDialog(); positions reported by the list map directly into it.
     */
    private ArrayList<ItemTypeRoute> trackTypesOrdered = new ArrayList<>();
    Bundle bundle = new Bundle();

    /** Method that orders the route type tracks in alphabetical order of name, which we will show
     * in list form
     * @param o1 Item 1
     * @param o2 Item 2
     * @return Returns the order in which it should be alphabetically
     */
    @Override
    public int compare(ItemTypeRoute o1, ItemTypeRoute o2) {
        // Compares case-insensitively on the translated name, so the order follows the display
        // language rather than the stored type name.
        return o1.getTranslatedName().compareToIgnoreCase(o2.getTranslatedName());
    }

    // Interface to call the initial activity
    TypeTrackSelectedCallback mmInterfaceListener;
    public interface TypeTrackSelectedCallback {
        void onValuesSet(ItemTypeRoute itemTypeRoute);
    }

    /**
     * Put the initial activity from where we are going to launch the interface.
     * So in the activity that implements the onValuesSet method, put this instruction.
     * fr.mInterfaceListener.setInterface (Class from which we call to implement the
     * onValuesSet method);
     * @param mInterfaceListener listener notified when a track type is selected
     */
    public void setInterface(TypeTrackSelectedCallback mInterfaceListener){
        mmInterfaceListener = mInterfaceListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View trackView = inflater.inflate(R.layout.dialog_type_track, null);

        // Overwrites the empty Bundle set at construction. buildQuery() runs after this and
        // branches on whether arguments were supplied, so it must not be called before
        // onCreateDialog().
        bundle= this.getArguments();

        RecyclerView listaTrackTypes = trackView.findViewById(R.id.list_track_types);
        listaTrackTypes.setLayoutManager(new LinearLayoutManager(getActivity()));

        String sql = buildQuery();
        // This dialog is passed as the Comparator, so the list order comes from compare(). The
        // click handler indexes this same list, so the adapter must receive this exact instance.
        trackTypesOrdered = DataBaseHelperAppData.getInstance(getActivity()).getTracktypesOrdered(sql, getActivity(), this);

        final TypeTrackSpinnerAdapter trackSpinnerAdapter = new TypeTrackSpinnerAdapter(getActivity(), R.layout.list_item_type_way_track, trackTypesOrdered, getResources());
        listaTrackTypes.setAdapter(trackSpinnerAdapter);

        ItemClickSupport.addTo(listaTrackTypes).setOnItemClickListener((recyclerView, position, v2) -> {
            // The listener is optional; without one, a tap only closes the dialog.
            if (mmInterfaceListener != null) {
                mmInterfaceListener.onValuesSet(trackTypesOrdered.get(position));
            }
            dismiss();
        });

        Button btnCancel = trackView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v2 -> dismiss());

        Utils.setFontToView(getActivity(), trackView, "fonts/OpenSans-Regular.ttf");

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setView(trackView);
        return ad.create();
    }

    /** Method that constructs the query in a String according if some "ways" have been selected
     * in the previous activity or if none of them, all
     * @return String with resulting query
     */
    public String buildQuery() {
        String sql = "";

        if (bundle != null){
            String track_types = "";
            ArrayList<String> list = bundle.getStringArrayList("trackTypesList");
            // If "trackTypesList" is absent from the arguments, list is null and this loop throws,
            // so any caller that passes arguments must include that key.
            for(String text : list) {
                // Escape single quotes so the value stays inside the SQL literal
                track_types = track_types + "'" + text.replace("'", "''") + "',";
            }
            if (track_types != null && !track_types.isEmpty()) {
                // Drops the trailing comma left by the loop, e.g. "'ski','road'," becomes
                // "'ski','road'". If the list is empty, the query falls back to the single type
                // 'ski'.
                track_types = track_types.substring(0, track_types.length() - 1);

            }else{
                track_types = "'ski'";
            }
            sql = "SELECT * FROM track_types WHERE name IN(" + track_types + ")";

        } else {
            // Both season branches below build the same query, so the stored season mode does not
            // change the result; only the 'unknown' type is excluded.
            String activity = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("seasonMode", "winter");
            if (activity.equals("winter")){
                sql = "SELECT * FROM track_types WHERE name != 'unknown'";
            }else{
                sql = "SELECT * FROM track_types WHERE name != 'unknown'";
            }
        }
        return sql;
    }
}
