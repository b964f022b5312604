/*
 * Carries one resort through the resort lists and is built by one of two constructors. One fills
 * location, size and image fields; the other fills only the id and the live snow and weather
 * fields. Whatever a constructor does not set keeps its field default, so an item from the weather
 * constructor has an empty name, coordinates of 0 and an unknown distance. The leader fields are
 * set only through setters and start null, unlike the other strings. ItemResortSort supplies the
 * three orderings used to sort these items.
 */
package com.syrivan.skitudelibrary.Resorts;

import java.util.Comparator;

/**
 * A resort as read from the resorts database (name, place, figures and images) or from the snow
 * conditions of the app database (opening state, weather and snow summary), plus the leader of
 * its ranking. Strings start as "" and the distance in metres as Integer.MAX_VALUE ("unknown"),
 * so a bare item can be shown. The list avatar is the 322x250 image, the cover the 625x250 one.
 */
public class ResortItem {

    /**
     * The only field that both constructors set.
     */
    private int id;
    private String name = "";
    private String country = "";
    private int countryId;
    private String countryCode = "";
    private double lat;
    private double lon;
    private String continent = "";
    private String area = "";
    private String subArea = "";
    private int base;
    private int top;
    private int kmslopes;
    private int lifts;
    private String avatar = "";
    private String listAvatar = "";
    private String cover = "";
    private String timeofyear = "";
    /**
     * Any non-negative distance sorts before this default under DISTANCE, so resorts with an
     * unknown distance go last.
     */
    private int distance = Integer.MAX_VALUE;

    private int openState;
    private String snowType = "";
    private String weather = "";
    private String weatherSymbol = "";
    private String weatherTemperature = "";
    private int windAlert;
    private String windSpeed = "";
    private int recentSnowfallAlert;
    private int futureSnowfallAlert;
    private String percentSkiable = "";
    private String summary = "";
    private String summarySymbol = "";

    /**
     * The leader fields start null rather than "", so a resort whose leader was never set returns
     * null from these getters.
     */
    private String leaderId;
    private String leaderUsername;
    private String leaderAvatar;
    private String leaderDistance;
    private String leaderDistanceMetric;
    private String leaderDistanceImperial;

    /**
     * ASC and DESC order by name, ignoring case; DISTANCE from the nearest to the farthest.
     */
    public enum ItemResortSort implements Comparator<ResortItem> {
        ASC {
            @Override
            public int compare(ResortItem o1, ResortItem o2) {
                return compareNames(o1, o2);
            }
        },
        DESC {
            @Override
            public int compare(ResortItem o1, ResortItem o2) {
                // Swapping the arguments makes DESC the exact reverse of ASC; names that are equal
                // apart from case still compare as 0.
                return compareNames(o2, o1);
            }
        },
        DISTANCE {
            @Override
            public int compare(ResortItem o1, ResortItem o2) {
                // Integer.compare never overflows, whereas subtraction would overflow with a
                // negative distance against MAX_VALUE. For 1200 against MAX_VALUE it returns a
                // negative value, so the known distance comes first; two unknown distances tie.
                return Integer.compare(o1.distance, o2.distance);
            }
        };

        private static int compareNames(ResortItem o1, ResortItem o2) {
            // A null name, which a constructor or setName can store, compares as "", so under ASC
            // it sorts before any non-empty name.
            String n1 = o1.name != null ? o1.name : "";
            String n2 = o2.name != null ? o2.name : "";
            return n1.compareToIgnoreCase(n2);
        }
    }

    /**
     * All fields keep their defaults: "" strings, 0 numbers, null leader fields and MAX_VALUE
     * distance.
     */
    public ResortItem() {
    }

    /**
     * Values are stored as given, so a null string argument replaces the "" default.
     */
    public ResortItem(int id, String name, String country, int countryId, String countryCode, double lat, double lon, String continent, String area, String subArea, int base, int top, int kmslopes, int lifts, String avatar, String listAvatar, String cover, String timeofyear, int distance) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.countryId = countryId;
        this.countryCode = countryCode;
        this.lat = lat;
        this.lon = lon;
        this.continent = continent;
        this.area = area;
        this.subArea = subArea;
        this.base = base;
        this.top = top;
        this.kmslopes = kmslopes;
        this.lifts = lifts;
        this.avatar = avatar;
        this.listAvatar = listAvatar;
        this.cover = cover;
        this.timeofyear = timeofyear;
        this.distance = distance;
    }

    /**
     * The location, size and image fields keep their defaults here, so the name is "", lat and lon
     * are 0 and the distance is MAX_VALUE.
     */
    public ResortItem(int id, int openState, String snowType, String weather, String weatherSymbol, String weatherTemperature, int windAlert, String windSpeed, int recentSnowfallAlert, int futureSnowfallAlert, String percentSkiable, String summary, String summarySymbol) {
        this.id = id;
        this.openState = openState;
        this.snowType = snowType;
        this.weather = weather;
        this.weatherSymbol = weatherSymbol;
        this.weatherTemperature = weatherTemperature;
        this.windAlert = windAlert;
        this.windSpeed = windSpeed;
        this.recentSnowfallAlert = recentSnowfallAlert;
        this.futureSnowfallAlert = futureSnowfallAlert;
        this.percentSkiable = percentSkiable;
        this.summary = summary;
        this.summarySymbol = summarySymbol;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getListAvatar() {
        return listAvatar;
    }

    public void setListAvatar(String listAvatar) {
        this.listAvatar = listAvatar;
    }

    public String getCover() {
        return cover;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Replacing MAX_VALUE here is what moves a resort out of the unknown group when the list is
     * sorted by DISTANCE.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public String getSnowType() {
        return snowType;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeatherSymbol() {
        return weatherSymbol;
    }

    public String getWeatherTemperature() {
        return weatherTemperature;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummarySymbol() {
        return summarySymbol;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderUsername() {
        return leaderUsername;
    }

    public void setLeaderUsername(String leaderUsername) {
        this.leaderUsername = leaderUsername;
    }

    public String getLeaderAvatar() {
        return leaderAvatar;
    }

    public void setLeaderAvatar(String leaderAvatar) {
        this.leaderAvatar = leaderAvatar;
    }

    public void setLeaderDistance(String leaderDistance) {
        this.leaderDistance = leaderDistance;
    }

    public String getLeaderDistanceMetric() {
        return leaderDistanceMetric;
    }

    public void setLeaderDistanceMetric(String leaderDistanceMetric) {
        this.leaderDistanceMetric = leaderDistanceMetric;
    }

    public String getLeaderDistanceImperial() {
        return leaderDistanceImperial;
    }

    public void setLeaderDistanceImperial(String leaderDistanceImperial) {
        this.leaderDistanceImperial = leaderDistanceImperial;
    }
}
