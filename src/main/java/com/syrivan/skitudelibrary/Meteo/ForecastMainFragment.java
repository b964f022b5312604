/*
 * Fragment that loads resort forecasts and shows them one day per page in a ViewPager, with a
 * CirclePageIndicator under it. It gets a ForecastRepository from the application's injection
 * object, seeded with the resort forecast from the real-time database. It reads the unit
 * preferences and asks the repository for forecasts in those units. The pager and indicator are
 * set up only when the callback succeeds, and a failure shows an error toast.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Meteo.data.Callback;
import com.syrivan.skitudelibrary.Meteo.data.repository.ForecastRepository;
import com.syrivan.skitudelibrary.Meteo.model.Forecast;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;

import java.util.List;

public class ForecastMainFragment extends Fragment{
    SharedPreferences defaultSharedPrefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.mto_fragment_main, parent, false);
        final ViewPager vpPager = (ViewPager) root.findViewById(R.id.main_view_pager);

        // Assumes the hosting application is a BratadexApplication; otherwise the cast throws
        // ClassCastException.
        ForecastRepository repo = ((BratadexApplication) getActivity().getApplication()).injection
                .provideForecastRepository(
                        DataBaseHelperBratadexRTDATA.getInstance(getContext()).getResortForecast()
                )

                ;

        //init shared preference to get the unit configs of the units that are setting for the user
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The metric/imperial choice comes from "preference_key_reference_unit_system" and the
        // Celsius/Fahrenheit choice from "preference_key_temperature_unit_system". Each falls back
        // to metric and Celsius.
        String temperatureUnitSistemAux = defaultSharedPrefs.getString("preference_key_reference_unit_system", "metric");
        String unitSystemAux = defaultSharedPrefs.getString("preference_key_temperature_unit_system", "celsius");
        // Only the exact string "fahrenheit" selects FAHRENHEIT; any other value, including
        // unknown ones, means CELSIUS.
        ForecastRepository.TypeUnitsForTemperature temperatureUnitSistem = (unitSystemAux.equals("fahrenheit")) ? ForecastRepository.TypeUnitsForTemperature.FAHRENHEIT : ForecastRepository.TypeUnitsForTemperature.CELSIUS;
        // Likewise only "imperial" selects IMPERIAL, and everything else is METRIC.
        ForecastRepository.TypeUnitsSystem UnitSystemFinal = (temperatureUnitSistemAux.equals("imperial")) ? ForecastRepository.TypeUnitsSystem.IMPERIAL : ForecastRepository.TypeUnitsSystem.METRIC;


        // The view is returned before the callback runs, so the pager stays empty until forecasts
        // arrive.
        repo.getForecasts(new Callback<List<Forecast>>() {
            @Override
            public void onSuccess(List<Forecast> fs) {
                if (getContext() == null) {
                    return;
                }
                // The pages are nested fragments, so the adapter uses the child fragment manager
                // rather than the activity's.
                vpPager.setAdapter(new DaysForecastPagerAdapter(getChildFragmentManager(), fs));

                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) root.findViewById(R.id.days);
                // The callback may arrive after the fragment is detached; then nothing above or
                // below is set up.
                if (getContext() != null) {
                    // The indicator dot uses the winter accent unless "seasonMode" holds some
                    // other value; a missing value counts as winter.
                    if (SharedPreferencesHelper.getInstance(getContext()).getString("seasonMode", "winter").equals("winter")) {
                        circlePageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.accent_color));
                    } else {
                        circlePageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.accent_color_summer));
                    }
                }
                // The indicator is bound after the pager has its adapter, so it can read the page
                // count.
                circlePageIndicator.setViewPager(vpPager);
            }

            @Override
            public void onError(Throwable e) {
                // The toast is skipped when detached, as the activity is then null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.MSG_ALERT_UNEXPECTED, Toast.LENGTH_LONG).show();
                }

            }
        }, temperatureUnitSistem ,UnitSystemFinal);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the app_config_menu items to the host's options menu.
        inflater.inflate(R.menu.app_config_menu, menu);
    }
}
