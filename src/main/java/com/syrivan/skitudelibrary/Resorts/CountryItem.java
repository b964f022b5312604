package com.syrivan.skitudelibrary.Resorts;

import java.util.ArrayList;

/**
 * The countries of the resorts database as three parallel lists: names, ids and ISO codes, in
 * the same order (the device's network country first).
 */
public class CountryItem {

    private ArrayList<String> countryList;
    private ArrayList<String> countryIDs;
    private ArrayList<String> countryCodes;

    /**
     * The lists are stored as passed, not copied. Index i in one list belongs with index i in the
     * others, so all three must have the same length.
     */
    public CountryItem(ArrayList<String> countryList, ArrayList<String> countryIDs, ArrayList<String> countryCodes) {
        this.countryList = countryList;
        this.countryIDs = countryIDs;
        this.countryCodes = countryCodes;
    }

    public ArrayList<String> getCountryList() {
        return countryList;
    }

    public ArrayList<String> getCountryIDs() {
        return countryIDs;
    }

    public ArrayList<String> getCountryCodes() {
        return countryCodes;
    }
}
