/*
 * Holds one day's weather forecast: provider details, an updated date and a timestamp, a today
 * flag and up to three PartsOfTheDay. Each part carries icon and description resource ids, min and
 * max temperature Metrics and a list of further Metrics. Both classes implement Parcelable.
 * Forecast writes each part with writeParcelable and reads it back through the PartsOfTheDay class
 * loader, so both write orders and their Parcel constructors must stay aligned field for field.
 * PartsOfTheDay also scans its metric list for the entry keyed "temperature" to tell whether a
 * mean value exists and what it is.
 */
package com.syrivan.skitudelibrary.Meteo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.ArrayList;

public class Forecast implements Parcelable {
    @NonNull
    private String providerURL;
    @NonNull
    private String providerName;
    @NonNull
    private String providerImage;
    private long updatedDate;
    @NonNull
    private String dayName;
    @Nullable
    private PartsOfTheDay morning;
    @Nullable
    private PartsOfTheDay afternoon;
    @Nullable
    private PartsOfTheDay night;

    private long timestamp;

    private boolean isTheTodayForecast;


    public Forecast(){
        providerURL = "";
        providerName = "";
        providerImage = "";
        dayName = "";
    }

    /**
     * Stores each argument by reference as given, with no copying or checks.
     */
    public Forecast(@NonNull String dayName, @NonNull PartsOfTheDay morning,
                    @Nullable PartsOfTheDay afternoon, @Nullable PartsOfTheDay night,
                    @NonNull String providerName, @NonNull String providerURL, String providerImage,
                    long updatedDate, long timestamp, boolean isTheTodayForecast) {
        this.dayName = dayName;
        this.morning = morning;
        this.afternoon = afternoon;
        this.night = night;
        this.providerName = providerName;
        this.providerURL = providerURL;
        this.providerImage = providerImage;
        this.updatedDate = updatedDate;
        this.timestamp = timestamp;
        this.isTheTodayForecast = isTheTodayForecast;
    }


    @NonNull
    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(@NonNull String providerURL) {
        this.providerName = providerURL;
    }

    @NonNull
    public String getProviderURL() {
        return providerURL;
    }

    public void setProviderURL(@NonNull String providerURL) {
        this.providerURL = providerURL;
    }

    @NonNull
    public String getProviderImage() {
        return providerImage;
    }

    public void setProviderImage(@NonNull String providerImage) {
        this.providerImage = providerImage;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

    @NonNull
    public String getDayName() {
        return dayName;
    }

    public void setDayName(@NonNull String dayName) {
        this.dayName = dayName;
    }

    @Nullable
    public PartsOfTheDay getMorning() {
        return morning;
    }

    public void setMorning(@Nullable PartsOfTheDay morning) {
        this.morning = morning;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public PartsOfTheDay getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(@Nullable PartsOfTheDay afternoon) {
        this.afternoon = afternoon;
    }

    @Nullable
    public PartsOfTheDay getNight() {
        return night;
    }

    public void setNight(@Nullable PartsOfTheDay night) {
        this.night = night;
    }

    public boolean isTheTodayForecast() {
        return isTheTodayForecast;
    }
    public void setTheTodayForecast(boolean isTheTodayForecast) {
        this.isTheTodayForecast = isTheTodayForecast;
    }

    /**
     * One slice of a day, used by Forecast for morning, afternoon and night; it parcels on its own
     * and is written inside a Forecast parcel.
     */
    public static class PartsOfTheDay implements Parcelable {
        private Metric maxTemperature;
        private Metric minTemperature;


        /**
         * Null after the no-argument constructor until setMetoMetrics is called, which is why both
         * temperature lookups check for null first.
         */
        private ArrayList<Metric> meteoMetrics;
        /**
         * Android resource ids kept as plain ints, so they parcel with writeInt.
         */
        @DrawableRes
        private int forecastIcon;
        @StringRes
        private int forecastDescription;


        public PartsOfTheDay(int forecastIcon, int forecastDescription, Metric maxTemperature, Metric minTemperature, ArrayList<Metric> metoMetrics) {
            this.forecastIcon = forecastIcon;
            this.forecastDescription = forecastDescription;
            this.maxTemperature = maxTemperature;
            this.minTemperature = minTemperature;
            // Copies the caller's list so later changes to it do not reach this part; a null
            // argument throws NullPointerException here.
            this.meteoMetrics = new ArrayList<>(metoMetrics);
        }

        public PartsOfTheDay() {
        }

        public int getForecastIcon() {
            return forecastIcon;
        }

        public void setForecastIcon(int forecastIcon) {
            this.forecastIcon = forecastIcon;
        }

        public int getForecastDescription() {
            return forecastDescription;
        }

        public void setForecastDescription(int forecastDescription) {
            this.forecastDescription = forecastDescription;
        }

        public Metric getMaxTemperature() {
            return maxTemperature;
        }

        public void setMaxTemperature(Metric maxTemperature) {
            this.maxTemperature = maxTemperature;
        }

        public Metric getMinTemperature() {
            return minTemperature;
        }

        public void setMinTemperature(Metric minTemperature) {
            this.minTemperature = minTemperature;
        }

        /**
         * Returns the stored list itself, not a copy, so callers that modify it change this part's
         * metrics directly.
         */
        public ArrayList<Metric> getMeteoMetrics() {
            return meteoMetrics;
        }

        /**
         * Linear scan that stops at the first metric whose key equals "temperature". It returns
         * false when the list is null or empty. A metric with a null key reached before a match
         * throws, since equals is called on the key.
         */
        public boolean isMeanTemperature(){
            boolean isMeanTemperature = false;
            if(getMeteoMetrics() != null){
                for(int i = 0; i < getMeteoMetrics().size() && !isMeanTemperature; i++){
                    if(getMeteoMetrics().get(i).getKey().equals("temperature")){
                        isMeanTemperature=true;
                    }
                }
            }
            return isMeanTemperature;
        }

        /**
         * Same scan as isMeanTemperature, but it returns the matched metric's value. The first
         * match wins: metrics keyed wind, temperature with "5" and temperature with "7" give "5".
         * An empty string comes back when there is no match or no list.
         */
        public String getMeanTemperature(){
            String value = "";
            if(getMeteoMetrics() != null){
                boolean isMeanTemperature = false;

                for(int i = 0; i < getMeteoMetrics().size() && !isMeanTemperature; i++){
                    if(getMeteoMetrics().get(i).getKey().equals("temperature")){
                        value = getMeteoMetrics().get(i).getValue();
                        isMeanTemperature=true;
                    }
                }
            }
            return value;
        }

        /**
         * Stores the given list by reference, unlike the constructor, which copies it.
         */
        public void setMetoMetrics(ArrayList<Metric> metoMetrics) {
            this.meteoMetrics = metoMetrics;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here is icon, description, max, min, then the metric list, and it must match
            // the Parcel constructor below. A null list is written as a marker that
            // createTypedArrayList reads back as null.
            dest.writeInt(forecastIcon);
            dest.writeInt(forecastDescription);
            dest.writeParcelable(maxTemperature, flags);
            dest.writeParcelable(minTemperature, flags);
            dest.writeTypedList(meteoMetrics);
        }

        public static final Parcelable.Creator<PartsOfTheDay> CREATOR = new Parcelable.Creator<PartsOfTheDay>() {
            @Override
            public PartsOfTheDay createFromParcel(Parcel in) {
                return new PartsOfTheDay(in);
            }

            @Override
            public PartsOfTheDay[] newArray(int size) {
                return new PartsOfTheDay[size];
            }
        };

        PartsOfTheDay(Parcel in) {
            forecastIcon = in.readInt();
            forecastDescription = in.readInt();
            // Metric's class loader lets the parcel rebuild Metric objects; a temperature written
            // as null comes back as null.
            maxTemperature = in.readParcelable(Metric.class.getClassLoader());
            minTemperature = in.readParcelable(Metric.class.getClassLoader());
            // Metric.CREATOR rebuilds each list element in the order writeTypedList wrote them.
            meteoMetrics = in.createTypedArrayList(Metric.CREATOR);
        }

    }

    /**
     * Returns 0 because neither class carries file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Forecast(Parcel) exactly. providerImage is
     * written too, so it survives a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayName);
        dest.writeParcelable(morning, flags);
        dest.writeParcelable(afternoon, flags);
        dest.writeParcelable(night, flags);
        dest.writeString(providerName);
        dest.writeString(providerURL);
        dest.writeString(providerImage);
        dest.writeLong(updatedDate);
        dest.writeLong(timestamp);
        // The boolean is stored as one byte, 1 or 0, and the constructor below reads any non-zero
        // byte as true.
        dest.writeByte((byte) (isTheTodayForecast ? 1 : 0));
    }

    public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {
        @Override
        public Forecast createFromParcel(Parcel in) {
            return new Forecast(in);
        }

        @Override
        public Forecast[] newArray(int size) {
            return new Forecast[size];
        }
    };

    /**
     * Used by CREATOR; it reads the fields in exactly the order writeToParcel wrote them, so a
     * change to one side needs the same change to the other.
     */
    protected Forecast(Parcel in) {
        dayName = in.readString();
        // Any part may be null, and readParcelable returns null for a part written as null,
        // matching the @Nullable fields.
        morning = in.readParcelable(PartsOfTheDay.class.getClassLoader());
        afternoon = in.readParcelable(PartsOfTheDay.class.getClassLoader());
        night = in.readParcelable(PartsOfTheDay.class.getClassLoader());
        providerName = in.readString();
        providerURL = in.readString();
        providerImage = in.readString();
        updatedDate = in.readLong();
        timestamp = in.readLong();
        isTheTodayForecast = in.readByte() != 0;
    }


}
