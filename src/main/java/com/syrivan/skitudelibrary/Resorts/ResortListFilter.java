/*
 * Builds the resort list settings screen from an XML preference layout and adds two parts at run
 * time. One is a list for choosing the sort order. The other, only when the legal_name resource
 * matches the single value checked in setScreen, is one on/off switch per country. onCreate loads
 * the XML and then runs setScreen, which registers the fragment for shared preference changes;
 * onDestroyView removes that registration. Changing the order key updates the list's title, and
 * toggling allCountries removes or adds the per-country switches from three parallel lists loaded
 * from the local database for the saved season.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class ResortListFilter extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private  ListPreference customListPref;
    private PreferenceScreen screen;
    /**
     * Parallel lists from the database, where index i in each belongs to the same country. They
     * stay null unless setScreen loads them.
     */
    ArrayList<String> countryList;
    ArrayList<String> countryIDs;
    ArrayList<String> countryCodes;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Establim el nom de la Activity
        getActivity().setTitle(getString(R.string.LAB_RESORTSELECTOR_FILTER_TITLE));

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.picker_estacions_filter);

        // Set Screen
        setScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sets a white background and applies the regular font across the view tree returned by
        // the base class.
        view.setBackgroundColor(Color.WHITE);
        Utils.setFontToViewOpenSansRegular(FacebookSdk.getApplicationContext(), view);
        return view;
    }

    private void setScreen(){
        screen = getPreferenceScreen();
        Preference preference = findPreference("allCountries");  //Switch Component
        PreferenceCategory capping = (PreferenceCategory)findPreference("pref_countries");

        // Country options exist only when legal_name is "Bratadex"; otherwise the country category
        // is removed.
        if(getString(R.string.legal_name).equals("Bratadex")){
            DataBaseHelperBratadexData db = DataBaseHelperBratadexData.getInstance(getActivity());
            // The season comes from the saved "seasonMode" value, defaulting to "winter", so the
            // set of countries follows the current season.
            String season = SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter");
            CountryItem countryItem = db.getCountriesString(season,FacebookSdk.getApplicationContext());
            countryList = countryItem.getCountryList();
            countryIDs = countryItem.getCountryIDs();
            countryCodes = countryItem.getCountryCodes();
            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to true, so on a fresh install no country switches are added until the user
            // turns allCountries off.
            boolean allCountries = mSharedPref.getBoolean("allCountries", true);
            if(!allCountries) addCountries();
        }else{
            // When the legal name differs, the allCountries switch and its whole category are
            // removed; both steps are skipped if the switch is not in the XML.
            if (preference != null)
            {
                capping.removePreference(preference);
                getPreferenceScreen().removePreference(capping);
            }
        }

        //per recollir l'ordre per el qual volem ordenar les estacions
        PreferenceCategory cat = (PreferenceCategory) findPreference("pref_key_order");
        // Built in code rather than in XML so that the offered orders can depend on the location
        // permission.
        customListPref = new ListPreference(getActivity());

        //Per el cas en que no tingui activada la geolocalització, ens ocultarà l'opció d'ordre per DISTANCIA
        String[] entries;
        // Distance order is only offered when fine location is granted. The title shows the saved
        // order, defaulting to the distance label here and to A–Z otherwise.
        if(PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getActivity())) {
            customListPref.setTitle(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("orderPickerEstacions", getString(R.string.SN_LAB_DISTANCE)));
            entries = new String[] {getString(R.string.LAB_RESORTSELECTOR_FILTER_DISTANCE), getString(R.string.LAB_RESORTSELECTOR_FILTER_AZ), getString(R.string.LAB_RESORTSELECTOR_FILTER_ZA)};
        }else{
            customListPref.setTitle(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("orderPickerEstacions", getString(R.string.LAB_RESORTSELECTOR_FILTER_AZ)));
            entries = new String[] {getString(R.string.LAB_RESORTSELECTOR_FILTER_AZ), getString(R.string.LAB_RESORTSELECTOR_FILTER_ZA)};
        }

        customListPref.setEntries(entries);
        // The values equal the display labels, so the saved preference is the label text itself in
        // the current language.
        customListPref.setEntryValues(entries);
        customListPref.setKey("orderPickerEstacions");
        customListPref.setIcon(R.drawable.arrow_drop_down_black);
        // Persisted under "orderPickerEstacions", so the choice survives and is what the title
        // reads back.
        customListPref.setPersistent(true);
        cat.addPreference(customListPref);

        //listener de shared preferences
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The title is read back from the stored value; the fallback here is always the distance
        // label, whatever the permission.
        if (key.equals("orderPickerEstacions") && customListPref!=null)
        {
            customListPref.setTitle(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("orderPickerEstacions", getString(R.string.SN_LAB_DISTANCE)));
        }
        else if(key.equals("allCountries")){
            // Switch on means every country is included, so the individual switches are removed;
            // switch off adds one switch per country.
            boolean allCountries = sharedPreferences.getBoolean("allCountries", false);
            if(allCountries) deleteCountries();
            else {
                // Needs countryList from setScreen, which only loads it in the Bratadex build.
                addCountries();
            }
        }
    }

    private void deleteCountries(){
        // Removes by ID, so a switch that was never added is simply not found and is skipped.
        for(int i = 0; i<countryIDs.size();i++){
            deleteCountrySelector(countryIDs.get(i));
        }
    }

    private void deleteCountrySelector(String countryID){
        PreferenceCategory capping = (PreferenceCategory)findPreference("pref_countries");
        Preference preference = findPreference(countryID);
        if (preference != null)
        {
            capping.removePreference(preference);
        }
    }

    private void addCountries(){
        // The loop bound is countryList's size, and countryIDs and countryCodes are indexed with
        // the same i, so all three must have at least that many entries.
        for(int i = 0; i<countryList.size();i++){
            addCountrySelector(countryIDs.get(i),countryList.get(i),countryCodes.get(i));
        }
    }

    private void addCountrySelector(String countryID,String country, String countryCode){
        PreferenceCategory capping = (PreferenceCategory)findPreference("pref_countries");
        SwitchPreference switchPref = new SwitchPreference(getActivity());
        // The country ID is the preference key, so each switch's on/off state is saved in shared
        // preferences under that ID.
        switchPref.setKey(countryID);
        switchPref.setTitle(country);

        TelephonyManager tm = (TelephonyManager) FacebookSdk.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();

        capping.addPreference(switchPref);
    }


    /**
     * Builds a different selector: one multi-select list keyed "pref_countries_id" that shows
     * country names and stores the chosen IDs as a set. It reloads the countries from the database
     * itself instead of using the fields.
     */
    private void addCountriesSelector(){
        PreferenceCategory capping = (PreferenceCategory)findPreference("pref_countries");
        DataBaseHelperBratadexData db = DataBaseHelperBratadexData.getInstance(getActivity());
        String season = SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter");
        CountryItem countryItem = db.getCountriesString(season,FacebookSdk.getApplicationContext());
        ArrayList<String> countryList = countryItem.getCountryList();
        ArrayList<String> countryIDs = countryItem.getCountryIDs();

        CharSequence[] entries = countryList.toArray(new CharSequence[countryList.size()]);
        CharSequence[] entriesValues = countryIDs.toArray(new CharSequence[countryIDs.size()]);

        MultiSelectListPreference mltSelectListPreference = new MultiSelectListPreference(getActivity());
        mltSelectListPreference.setKey("pref_countries_id");
        mltSelectListPreference.setTitle("Seleccioni pais");
        mltSelectListPreference.setEntries(entries);
        mltSelectListPreference.setEntryValues(entriesValues);
        capping.addPreference(mltSelectListPreference);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops change callbacks once the view is gone; registration happened in setScreen during
        // onCreate.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
