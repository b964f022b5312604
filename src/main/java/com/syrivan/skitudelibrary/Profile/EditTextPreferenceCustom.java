/*
 * Edit-text preference that keeps the stock text-editing dialog but draws its row with the
 * profile_settings_item layout; the constructors only forward to the matching superclass ones.
 */
package com.syrivan.skitudelibrary.Profile;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;

public class EditTextPreferenceCustom extends EditTextPreference {
    public EditTextPreferenceCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreferenceCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public EditTextPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreferenceCustom(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is built but discarded; the row is inflated with attachToRoot false
        // because the returned view is attached to the list by the caller.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profile_settings_item, parent, false);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Each bind installs a listener that accepts every new value, replacing any change
        // listener set on this preference elsewhere.
        setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });




    }
}
