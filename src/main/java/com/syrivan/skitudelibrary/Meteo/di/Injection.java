/*
 * Builds a ForecastRepository as an OnDiskJsonForecastRepository from the stored context and the
 * path given to provideForecastRepository.
 */
package com.syrivan.skitudelibrary.Meteo.di;

import android.content.Context;

import com.syrivan.skitudelibrary.Meteo.data.repository.ForecastRepository;
import com.syrivan.skitudelibrary.Meteo.data.repository.OnDiskJsonForecastRepository;

public class Injection {
    private final Context appContext;
    /**
     * Static, so it is shared by every Injection instance, and each provideForecastRepository call
     * replaces it with a new repository, even for the same path.
     */
    private static ForecastRepository forecastRepository;

    public Injection(Context appContext){
        this.appContext = appContext;
    }

    public ForecastRepository provideForecastRepository(String path){
        forecastRepository = new OnDiskJsonForecastRepository(appContext, path);
        return forecastRepository;
    }
}
