/*
 * A switch preference that draws its row from one of two custom layouts and keeps the switch in
 * step with the default shared preferences. withSummary picks the layout, and withSeparator shows
 * a separator only in the summary layout. Each bind clears stale switch listeners, sets the switch
 * from the stored boolean under the preference key, and installs a change listener that writes the
 * new value back.
 */
package com.syrivan.skitudelibrary.Profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.syrivan.skitudelibrary.R;

public class SwitchSettingsItem extends SwitchPreference {

    /**
     * Both flags default to true, so the four standard constructors get the summary layout with
     * its separator shown.
     */
    boolean withSummary = true, withSeparator = true;
    String key = "";
    SharedPreferences defaultSharedPrefs;

    public SwitchSettingsItem(Context context) {
        super(context);
    }

    public SwitchSettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchSettingsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchSettingsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchSettingsItem(Context context, boolean withSummary, boolean withSeparator, String key) {
        super(context);
        this.withSummary = withSummary;
        this.withSeparator = withSeparator;
        this.key = key;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but discarded; the custom layout inflated below is what gets
        // returned.
        super.onCreateView(parent);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        if (withSummary) {
            view = layoutInflater.inflate(R.layout.profile_switch_item_with_summary, parent, false);
            if(withSeparator) {
                View menuItemSeperator = view.findViewById(R.id.separator);
                menuItemSeperator.setVisibility(View.VISIBLE);
            }
        }
        else {
            view = layoutInflater.inflate(R.layout.profile_switch_item, parent, false);

        }

        return view;
    }

    @Override
    protected void onBindView(View view) {
        // Runs before the base binding and before setChecked, so a listener left on a reused view
        // cannot react to the state set here.
        clearListenerInViewGroup((ViewGroup) view);
        super.onBindView(view);
        Switch listItemSwitch = (Switch) view.findViewById(R.id.custom_switch_item);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A key with no stored value reads as false.
        listItemSwitch.setChecked(defaultSharedPrefs.getBoolean(getKey(), false));

        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the preference accept the change; the cast assumes the new
                // value is a Boolean.
                defaultSharedPrefs.edit().putBoolean(preference.getKey(), (boolean) newValue).apply();
                Log.i("General", "New value: " + newValue);
                return true;
            }
        });

    }

    // Removes the checked-change listener of the first Switch found in the hierarchy
    private void clearListenerInViewGroup(ViewGroup viewGroup) {

        if(viewGroup == null)
            return;

        int childCount = viewGroup.getChildCount();
        // The search is depth-first. A return only exits the current group, so with children
        // [A(Switch1), Switch2] both switches are cleared.
        for (int i=0; i<childCount; i++) {
            View view = viewGroup.getChildAt(i);

            if(view instanceof Switch) {
                Switch aSwitch = (Switch) view;
                aSwitch.setOnCheckedChangeListener(null);
                return;

            } else if (view instanceof ViewGroup) {
                clearListenerInViewGroup((ViewGroup) view);
            }
        }

    }
}
