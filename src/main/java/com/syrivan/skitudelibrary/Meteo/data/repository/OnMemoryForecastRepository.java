/*
 * Supplies six fixed forecasts, one for each day from Monday to Saturday, that differ only in
 * their day name. The unit arguments are ignored, and the list is passed to onSuccess before
 * getForecasts returns. onError is never called.
 */
package com.syrivan.skitudelibrary.Meteo.data.repository;

import android.content.Context;

import com.syrivan.skitudelibrary.Meteo.data.Callback;
import com.syrivan.skitudelibrary.Meteo.model.Forecast;
import com.syrivan.skitudelibrary.Meteo.model.Metric;
import com.syrivan.skitudelibrary.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Provides fixed dummy forecasts for the days from Monday to Saturday.
 */
public class OnMemoryForecastRepository implements ForecastRepository {

    private final Context context;

    public OnMemoryForecastRepository(Context context) {
        this.context = context;
    }

    @Override
    public void getForecasts(Callback<List<Forecast>> callback, TypeUnitsForTemperature temperatureUnits, TypeUnitsSystem windSpeedUnits) {

        // The initial capacity of 6 matches the six days added below.
        List<Forecast> forecasts = new ArrayList<>(6);
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Setting only the day of week is enough because only the day's display name is read; the
        // week the calendar lands in does not matter. Names use the device default locale.
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.WEDNESDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.THURSDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.FRIDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
        forecasts.add(getDummyForecastFor(calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault())));

        callback.onSuccess(forecasts);
    }

    private Forecast getDummyForecastFor(String dayOfWeek) {
        Forecast.PartsOfTheDay morning = new Forecast.PartsOfTheDay(
                R.drawable.mto_ic_sunny,
                R.string.sunny,
                new Metric("maximum_temperature",R.string.temp_max,"25\u00ba"),
                new Metric("minimum_temperature",R.string.temp_min,"19\u00ba"),
                new ArrayList<Metric>());

        Forecast.PartsOfTheDay afternoon = new Forecast.PartsOfTheDay(
                R.drawable.mto_ic_snowing,
                R.string.snowing,
                new Metric("maximum_temperature",R.string.temp_max,"9\u00ba"),
                new Metric("minimum_temperature",R.string.temp_min,"2\u00ba"),
                new ArrayList<Metric>());

        Forecast.PartsOfTheDay night = new Forecast.PartsOfTheDay(
                R.drawable.mto_ic_storm,
                R.string.storm,
                new Metric("maximum_temperature",R.string.temp_max,"9\u00ba"),
                new Metric("minimum_temperature",R.string.temp_min,"2\u00ba"),
                new ArrayList<Metric>());

        // The provider name, URL, empty image and trailing numeric and boolean arguments are
        // constants, so every day in the list carries identical values for them.
        return new Forecast(
                dayOfWeek,
                morning,
                afternoon,
                night,
                "snowforecast.com",
                "http://snowforecast.com/",
                "",
                1L, 1505980800L, false);

    }

}
