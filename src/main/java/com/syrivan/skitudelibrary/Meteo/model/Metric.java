package com.syrivan.skitudelibrary.Meteo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One measure of a forecast: the key it has in the forecast JSON, the string resource that names
 * it (0 when the app has no string for that key) and the value already formatted for display.
 */
public class Metric implements Parcelable {

    private String key;
    /**
     * A string resource id, or 0 when the key has none. Resources.getString(0) would throw, so
     * check before resolving it.
     */
    private int name;
    private String value;

    public Metric(String key, int name, String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them (key, name, value). Change both
     * together.
     */
    protected Metric(Parcel in) {
        key = in.readString();
        name = in.readInt();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public int getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        // There are no file descriptors to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(name);
        dest.writeString(value);
    }

    public static final Creator<Metric> CREATOR = new Creator<Metric>() {
        @Override
        public Metric createFromParcel(Parcel in) {
            return new Metric(in);
        }

        @Override
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };
}
