/*
 * Turns a stored forecast JSON text into one Forecast per day and hands the list to a Callback.
 * The constructor keeps the text, and getForecasts parses it again on every call. It reads the
 * provider fields, the update date and the "days" array, then builds each day from the "tod"
 * object of that day's first "heights" entry. For each part of the day it walks a "report" array
 * of keyed entries. The requested units decide which value field of an entry is read. Any
 * exception is passed to onError, and both callbacks run on the calling thread before getForecasts
 * returns.
 */
package com.syrivan.skitudelibrary.Meteo.data.repository;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Meteo.data.Callback;
import com.syrivan.skitudelibrary.Meteo.model.Forecast;
import com.syrivan.skitudelibrary.Meteo.model.Metric;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a forecast JSON document and maps all the JSON values
 * to a list of domain {@link Forecast}.
 */
public class OnDiskJsonForecastRepository implements ForecastRepository {

    /**
     * The days are flagged by position, so the first element of the "days" array is always treated
     * as today, whatever its timestamp; an empty array yields no today entry.
     */
    private static final int INDEX_TODAY_FORECAST = 0;

    /**
     * Needed for the day-name locale, the string-resource lookups and the translation map from
     * DataBaseHelperStrings.
     */
    private Context context;
    private String jsonString;

    public OnDiskJsonForecastRepository(@NonNull Context context, String document) {
        this.context = context;
        // A null document fails here with a NullPointerException, so a repository never holds null
        // text.
        jsonString = new String(document);

    }

    @Override
    public void getForecasts(Callback<List<Forecast>> callback, TypeUnitsForTemperature typeUnitsForTemperature, TypeUnitsSystem typeUnitsSystem) {
        try {
            // Malformed text throws JSONException here, which the catch below reports through
            // onError.
            JSONObject rawJson = new JSONObject(jsonString);
            // The provider fields go through toString, so numbers become text and a JSON null
            // becomes "null"; the update date must be an Integer, so a fractional or
            // out-of-int-range number fails the cast and goes to onError, as does any missing key.
            callback.onSuccess(getListOfForecastForEachDay(rawJson.get(ForecastJsonContract.PROVIDER).toString(),
                    rawJson.get(ForecastJsonContract.PROVIDER_URL).toString(),
                    rawJson.get(ForecastJsonContract.PROVIDER_IMAGE).toString(),
                    (Integer)rawJson.get(ForecastJsonContract.UPDATED_DATE),
                    (JSONArray)rawJson.get(ForecastJsonContract.DAYS),
                    typeUnitsForTemperature,
                    typeUnitsSystem));
        } catch (Exception e) {
            // Catches every exception type, including ClassCastException and NullPointerException
            // from the parsing helpers; an exception thrown inside onSuccess also lands here, so
            // onError can follow an onSuccess call.
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Return a list of forecasts, one for each day of the input array
     *
     * @param providerName  name of the provider
     * @param providerUrl   url of the provider
     * @param providerImage image of the provider
     * @param updatedDate   update date
     * @param days  JSONArray
     * @return a list of forecast of days
     * @throws JSONException if the JSON does not have the expected fields
     */
    private List<Forecast> getListOfForecastForEachDay(String providerName,
                                                       String providerUrl,
                                                       String providerImage,
                                                       int updatedDate,
                                                       JSONArray days,
                                                       TypeUnitsForTemperature typeUnitsForTemperature,
                                                       TypeUnitsSystem typeUnitsSystem) throws JSONException {
        // The list keeps the order of the JSON array, and an empty "days" array gives an empty
        // list passed to onSuccess.
        List<Forecast> forecasts = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int x = 0; x < days.length(); x++) {
            Forecast forecast = createForecastBy(days.getJSONObject(x), typeUnitsForTemperature, typeUnitsSystem);
            // The timestamp is in seconds and is required; getLong throws if it is missing or not
            // numeric.
            long timeStamp = days.getJSONObject(x).getLong(ForecastJsonContract.TIMESTAMP);
            forecast.setTimestamp(timeStamp);
            forecast.setProviderName(providerName);
            forecast.setProviderURL(providerUrl);
            forecast.setProviderImage(providerImage);
            forecast.setUpdatedDate(updatedDate);
            // getDayName is computed from the same timestamp, so the stored timestamp and day name
            // always agree.
            forecast.setDayName(getDayName(timeStamp));
            if(x==INDEX_TODAY_FORECAST) forecast.setTheTodayForecast(true);
            forecasts.add(forecast);
        }
        return forecasts;
    }


    /**
     * Get the readable day of the forecast returning value
     * seen in the timestamp FORECAST field.
     *
     * @param timeStamp in seconds
     * @return day (MONDAY,TUESDAY...)
     */
    private String getDayName(long timeStamp) {
        // The calendar uses the device's default time zone, so a timestamp near midnight can map
        // to a different weekday on devices in different zones.
        Calendar calendar = GregorianCalendar.getInstance();
        // Multiplying by 1000L as a long keeps large second values from overflowing int
        // arithmetic; for example, 1505980800 becomes 1505980800000 milliseconds.
        calendar.setTimeInMillis(timeStamp * 1000L); //* 1000 for changing to milliseconds
        // The name is localized with the locale that Utils.stringToLocale returns for
        // Utils.getLang(context), not the device default.
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, Utils.stringToLocale(Utils.getLang(context)));
        // Only the first character is upper-cased, so "lunes" becomes "Lunes"; the length check
        // keeps substring from failing on an empty name.
        return dayName.length() > 0 ? dayName.substring(0, 1).toUpperCase() + dayName.substring(1) : dayName;
    }

    /**
     * Builds a day's three parts from the same "tod" object; any part absent from "tod" is stored
     * as null.
     */
    private Forecast createForecastBy(JSONObject currentDay, TypeUnitsForTemperature typeUnitsForTemperature, TypeUnitsSystem typeUnitsSystem) throws JSONException {
        Forecast forecastDay = new Forecast();

        JSONArray heights = currentDay.getJSONArray(ForecastJsonContract.HEIGHTS);

        // Only the first element of "heights" is read; a missing or empty array makes
        // getJSONObject throw, failing the whole request.
        JSONObject tod = heights.getJSONObject(0).getJSONObject(ForecastJsonContract.TOD);


        Forecast.PartsOfTheDay morning =
                createPartOfTheDay(tod, ForecastJsonContract.PartOfTheDay.MORNING, typeUnitsForTemperature, typeUnitsSystem);
        Forecast.PartsOfTheDay afternoon =
                createPartOfTheDay(tod, ForecastJsonContract.PartOfTheDay.AFTERNOON, typeUnitsForTemperature, typeUnitsSystem);
        Forecast.PartsOfTheDay night =
                createPartOfTheDay(tod, ForecastJsonContract.PartOfTheDay.NIGHT, typeUnitsForTemperature, typeUnitsSystem);

        forecastDay.setMorning(morning);
        forecastDay.setAfternoon(afternoon);
        forecastDay.setNight(night);
        return forecastDay;
    }

    @Nullable
    private Forecast.PartsOfTheDay createPartOfTheDay(JSONObject tod, ForecastJsonContract.PartOfTheDay partOfTheDay, TypeUnitsForTemperature typeUnitsForTemperature, TypeUnitsSystem typeUnitsSystem) throws JSONException {
        Forecast.PartsOfTheDay part = new Forecast.PartsOfTheDay();
        // Returning null here leaves that part unset on the Forecast instead of filling it with an
        // empty part.
        if (!tod.has(partOfTheDay.key)) return null;
        // optJSONArray yields null when "report" is missing or not an array; the loop below then
        // throws NullPointerException, which getForecasts reports through onError.
        JSONArray report = tod.getJSONObject(partOfTheDay.key).optJSONArray(ForecastJsonContract.REPORT);

        HashMap<String,String> hashMapStrings=new HashMap<>();
        // The translation map is fetched again for every part of every day, so three times per
        // day.
        hashMapStrings = DataBaseHelperStrings.getInstance(context).getBratadexStrings(context, hashMapStrings);

        for (int i = 0; i < report.length(); i++) {
            JSONObject value = report.getJSONObject(i);
            String metria = value.getString(ForecastJsonContract.KEY);
            // Both field names depend only on the requested units, so they are the same for every
            // entry; for example, CELSIUS with METRIC gives "value_celsius" and "value_metric".
            String temperature = getKeyForTemperature(typeUnitsForTemperature);
            String measureSystem = getKeyForMeasuringSystem(typeUnitsSystem);
            // Keys are matched case-sensitively. A repeated temperature key overwrites the earlier
            // one, while repeated other keys are each appended to the metrics list.
            switch (metria) {
                case "maximum_temperature":
                    // Temperatures read the field for the requested scale and get fixed label
                    // resources; getString throws if that field is missing.
                    part.setMaxTemperature(new Metric(metria, R.string.temp_max, value.getString(temperature)));
                    break;
                case "minimum_temperature":
                    part.setMinTemperature(new Metric(metria, R.string.temp_min, value.getString(temperature)));
                    break;
                case "weather_symbol":
                    // The symbol text comes from the generic "value" field, and an unrecognised
                    // symbol falls back to UNKNOWN, so a part always gets an icon and a
                    // description.
                    ForecastJsonContract.WeatherConditions weatherCondition =
                            ForecastJsonContract.WeatherConditions.getWeatherConditionFor(value.getString(ForecastJsonContract.VALUE));
                    part.setForecastIcon(weatherCondition.icon);
                    part.setForecastDescription(weatherCondition.descriptionRes);
                    break;
                default:
                    // The metrics list is created on the first entry that reaches the default
                    // branch, and later entries append to it.
                    if(part.getMeteoMetrics()==null) part.setMetoMetrics(new ArrayList<Metric>());


                    // The entry key is used as a string-resource name; when no such resource
                    // exists, getIdentifier returns 0 and the metric carries 0 as its label.
                    int identificador = context.getResources().getIdentifier(metria, "string", context.getPackageName());
                    String conversion = value.getString(ForecastJsonContract.CONVERSION);

                    // The "conversion" field picks which field supplies the value. getString turns
                    // a JSON null into "null", so both a JSON null and the text "null" take this
                    // branch; a missing "conversion" throws.
                    if(value.getString(ForecastJsonContract.CONVERSION).equals("null")) {

                        String valorString = value.getString(ForecastJsonContract.VALUE);
                        // The raw "value" is replaced by its entry in the translation map when one
                        // exists; otherwise the raw text is kept.
                        if(hashMapStrings.get(value.getString(ForecastJsonContract.VALUE))!=null) {

                            valorString = hashMapStrings.get(value.getString(ForecastJsonContract.VALUE));
                        }

                        part.getMeteoMetrics().add(new Metric(metria, identificador, valorString));
                    }else if(value.getString(ForecastJsonContract.CONVERSION).equals("temperature")) {

                        // A "temperature" conversion reads the same scale-specific field as the
                        // maximum and minimum temperatures.
                        part.getMeteoMetrics().add(new Metric(metria, identificador, value.getString(temperature)));
                    }else{

                        // Every other conversion string reads the unit-system field, for example
                        // "value_imperial" when IMPERIAL is requested.
                        part.getMeteoMetrics().add(new Metric(metria, identificador, value.getString(measureSystem)));
                    }
            }
        }
        return part;
    }

    /**
     * Maps the temperature scale to the JSON field that holds values in that scale; a null
     * argument makes the switch throw NullPointerException, which getForecasts reports through
     * onError.
     */
    private String getKeyForTemperature(TypeUnitsForTemperature typeUnitsForTemperature) {
        String valueKey = "";
        switch (typeUnitsForTemperature) {
            case FAHRENHEIT:
                valueKey = ForecastJsonContract.MetricsKeys.VALUE_FAHRENHEIT.key;
                break;
            case CELSIUS:
                valueKey = ForecastJsonContract.MetricsKeys.VALUE_CELSIUS.key;
                break;
        }
        return valueKey;
    }

    /**
     * Maps the unit system to the JSON field that holds values in that system; a null argument
     * throws at the switch just like the temperature variant.
     */
    private String getKeyForMeasuringSystem(TypeUnitsSystem typeUnitsSystem) {
        String valueKey = "";
        switch (typeUnitsSystem) {
            case IMPERIAL:
                valueKey = ForecastJsonContract.MetricsKeys.VALUE_IMPERIAL.key;
                break;
            case METRIC:
                valueKey = ForecastJsonContract.MetricsKeys.VALUE_METRIC.key;
                break;
        }
        return valueKey;
    }

    /**
     * Holds the JSON key names and lookup tables shared by the parsing methods, so the expected
     * document layout is defined in one place.
     */
    static class ForecastJsonContract {

        /**
         * Each constant's key is the property name under "tod". The parts are built one by one in
         * createForecastBy, so the declaration order does not affect the output.
         */
        enum PartOfTheDay {
            AFTERNOON("after"),
            MORNING("morn"),
            NIGHT("night");

            private final String key;

            PartOfTheDay(String key) {
                this.key = key;
            }
        }

        /**
         * Names of the per-entry fields that hold the same measurement expressed in each unit.
         */
        enum MetricsKeys {
            VALUE_METRIC("value_metric"),
            VALUE_IMPERIAL("value_imperial"),
            VALUE_CELSIUS("value_celsius"),
            VALUE_FAHRENHEIT("value_fahrenheit");

            private final String key;

            MetricsKeys(String key) {
                this.key = key;
            }
        }

        /**
         * Maps a weather symbol string to a drawable and a description string resource, used for
         * each part's icon and text.
         */
        enum WeatherConditions {
            SUNNY("sunny", R.drawable.mto_ic_sunny, R.string.sunny),
            HALF_SUNNY("halfsunny", R.drawable.mto_ic_halfsunny, R.string.halfsunny),
            RAIN("rain", R.drawable.mto_ic_rain, R.string.rain),
            STORM("storm", R.drawable.mto_ic_storm, R.string.storm),
            SNOWING("snowing", R.drawable.mto_ic_snowing, R.string.snowing),
            CLOUD("cloud", R.drawable.mto_ic_cloud, R.string.cloud),
            CLOUDY("cloudy", R.drawable.mto_ic_cloudy, R.string.cloudy),
            NIGHT_CLEAR("nightclear", R.drawable.mto_ic_nightclear, R.string.nightclear),
            NIGHT_PART_CLOUD("nightpartcloud", R.drawable.mto_ic_nightpartcloud, R.string.nightpartcloud),
            SLEET("sleet", R.drawable.mto_ic_sleet, R.string.sleet),
            FOGGY("foggy", R.drawable.mto_ic_foggy, R.string.foggy),
            //FALLBACK
            UNKNOWN("unknown_weather", R.drawable.mto_ic_unknown, R.string.unknown_weather);

            private final String key;
            @DrawableRes
            private int icon;
            @StringRes
            private int descriptionRes;

            WeatherConditions(String key, @DrawableRes int icon, @StringRes int descriptionRes) {
                this.key = key;
                this.icon = icon;
                this.descriptionRes = descriptionRes;
            }

            /**
             * Return the key with the input value or the unknown key if the input value is invalid
             *
             * @param conditionKey to get the key
             * @return a key with a value
             */
            public static WeatherConditions getWeatherConditionFor(String conditionKey) {
                // Scans all constants and compares case-insensitively, so "SUNNY" maps to SUNNY. A
                // null or unmatched input such as "hail" leaves the result null and returns
                // UNKNOWN. Because the keys are distinct, at most one constant can match.
                WeatherConditions key = null;
                WeatherConditions[] keys = WeatherConditions.values();

                for (WeatherConditions k : keys) {
                    if (k.key.equalsIgnoreCase(conditionKey)) key = k;
                }
                return key == null ? UNKNOWN : key;
            }
        }

        /**
         * Its value selects the field a metric is read from: "null" for the raw value,
         * "temperature" for the scale field, and anything else for the unit-system field.
         */
        public static final String CONVERSION = "conversion";
        static final String KEY = "key";
        static final String VALUE = "value";
        static final String PROVIDER = "provider";
        static final String PROVIDER_URL = "provider_url";
        static final String PROVIDER_IMAGE = "provider_image";
        static final String UPDATED_DATE = "updated";
        static final String REPORT = "report";
        static final String TIMESTAMP = "timestamp";
        static final String TOD = "tod";
        static final String HEIGHTS = "heights";
        static final String DAYS = "days";


    }

    private String rawToString(Context context, @RawRes int id) throws Exception {
        InputStream inputStream = context.getResources().openRawResource(id);

        byte[] b = new byte[inputStream.available()];
        inputStream.read(b);
        inputStream.close();
        return new String(b, "UTF-8");

    }

}
