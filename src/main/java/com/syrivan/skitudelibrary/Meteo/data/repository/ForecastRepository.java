/*
 * Declares how forecasts are obtained: a list of Forecast delivered through a Callback, with one
 * enum choosing the temperature scale and another the unit system for the remaining measurements.
 */
package com.syrivan.skitudelibrary.Meteo.data.repository;

import com.syrivan.skitudelibrary.Meteo.data.Callback;
import com.syrivan.skitudelibrary.Meteo.model.Forecast;

import java.util.List;

public interface ForecastRepository {

    enum TypeUnitsForTemperature {
        FAHRENHEIT,
        CELSIUS
    }

    enum TypeUnitsSystem {
        IMPERIAL,
        METRIC
    }

    void getForecasts(Callback<List<Forecast>> callback, TypeUnitsForTemperature temperatureUnits, TypeUnitsSystem windSpeedUnits);
}
