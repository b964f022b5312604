// Stand-in for MPAndroidChart's RadarData (com.github.mikephil.charting.data): the data sets of a
// radar chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadarData {

    private final List<RadarDataSet> dataSets;

    public RadarData(RadarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<RadarDataSet> getDataSets() {
        return new ArrayList<>(dataSets);
    }

    /** Turns the value labels of every data set on or off. */
    public void setDrawValues(boolean enabled) {
        for (RadarDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }
}
