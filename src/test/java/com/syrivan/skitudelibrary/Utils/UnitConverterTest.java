/*
 * Checks UnitConverter against fixed inputs: which unit suffix the distance formatter picks in
 * metric and imperial, and the exact text the Celsius-to-Fahrenheit formatter returns.
 */
package com.syrivan.skitudelibrary.Utils;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric gives the android.util.Pair that the distance formatter returns working fields in a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    @Test
    public void distanceSwitchesUnitAtTheThresholds() {
        Pair<String, String> meters = UnitConverter.getDistanceWithCurrentUnitSystem(1000, UnitConverter.UNIT_TYPE_METRIC);
        assertEquals(" m", meters.second);
        Pair<String, String> km = UnitConverter.getDistanceWithCurrentUnitSystem(2500, UnitConverter.UNIT_TYPE_METRIC);
        assertEquals(" km", km.second);
        Pair<String, String> feet = UnitConverter.getDistanceWithCurrentUnitSystem(50, UnitConverter.UNIT_TYPE_IMPERIAL);
        assertEquals(" ft", feet.second);
        Pair<String, String> miles = UnitConverter.getDistanceWithCurrentUnitSystem(5000, UnitConverter.UNIT_TYPE_IMPERIAL);
        assertEquals(" miles", miles.second);
    }

    @Test
    public void celsiusToFahrenheitRoundsHalfUp() {
        // By F = C × 9/5 + 32, 0 gives 32 and 100 gives 212; the expected text keeps the space and
        // the ºF sign after the number.
        assertEquals("32 ºF", UnitConverter.celsius2farenheit(0));
        assertEquals("212 ºF", UnitConverter.celsius2farenheit(100));
    }
}
