/*
 * Shows the preference screen defined in R.xml.timeline_filter on a white background and decides
 * how a back press is handled on it.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrivan.skitudelibrary.R;

/**
 * Esta clase se encarga de mostrar renderizar los filtros activos/parametrizados.
 */
public class TimeLineFilter extends PreferenceFragment {

    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.timeline_filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paints the preference list on an opaque white background.
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Returns true when it handles the press itself and false otherwise. Outside the 4-second
     * window, an empty back stack shows the exit toast and records the time, while a non-empty one
     * is popped. A second press within 4 s of that toast returns false; only the toast branch
     * updates lastBackPressTime.
     */
    public boolean customOnBackPressed(){
        Toast toast = Toast.makeText(getActivity(), R.string.toastExit, Toast.LENGTH_SHORT);
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                if (toast != null)
                    toast.cancel();
                fm.popBackStack();
                return true;
            }
        } else {
            if (toast != null)
                toast.cancel();
            return false;
        }
    }
}
