/*
 * Holds string constants for route types, difficulty grades, duration bands and preference keys,
 * plus three helpers. One maps combined difficulty grades onto single ones, one turns a duration
 * number into a band name, and one stores a route-type filter in SharedPreferences. The filter
 * writer uses the type strings themselves, such as "walking", as preference keys, not the
 * *_ENABLED_KEY constants.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.SharedPreferences;

public class RoutesHelper {

    public static final String ROUTE_TYPE_WALKING = "walking";
    public static final String ROUTE_TYPE_CYCLING = "cycling";
    public static final String ROUTE_TYPE_BTT = "btt";
    public static final String ROUTE_TYPE_RUNNING = "running";
    public static final String ROUTE_BIKE_PARK_TRIAL = "bikepark";
    /**
     * Accepted by setListFilterWithType as a filter choice. It is not written as a preference key.
     */
    public static final String ROUTE_BIKE_EXCEPT_PARK_TRIAL = "no-bikepark";


    public static final String ROUTE_DIFFICULTY_LOW = "low";
    public static final String ROUTE_DIFFICULTY_MEDIUM = "medium";
    public static final String ROUTE_DIFFICULTY_HARD = "hard";
    public static final String ROUTE_DIFFICULTY_VERY_HARD = "very hard";
    public static final String ROUTE_DIFFICULTY_LOW_MEDIUM = "low-medium";
    public static final String ROUTE_DIFFICULTY_MEDIUM_HARD = "medium-hard";
    public static final String ROUTE_DIFFICULTY_UNDEFINED = "undefinedDifficulty";


    public static final String ROUTE_DURATION_LESS_THAN_2 = "lessThan2";
    public static final String ROUTE_DURATION_BETWEEN_2_AND_4 = "between2And4";
    public static final String ROUTE_DURATION_BETWEEN_4_AND_8 = "between4And8";
    public static final String ROUTE_DURATION_MORE_THAN_8 = "moreThan8";
    public static final String ROUTE_DURATION_UNDEFINED = "undefinedDuration";

    public static final String ROUTE_TYPE_WALKING_ENABLED_KEY = "walkingEnabled";
    public static final String ROUTE_TYPE_CYCLING_ENABLED_KEY = "cyclingEnabled";
    public static final String ROUTE_TYPE_MTB_ENABLED_KEY = "MtbEnabled";
    public static final String ROUTE_TYPE_RUNNING_ENABLED_KEY = "runningEnabled";
    public static final String ROUTE_TYPE_BIKEPARKTRIAL_ENABLED_KEY = "bikeparktrialEnabled";


    public static final String ROUTE_DIFFICULTY_LOW_ENABLED_KEY = "lowEnabled";
    public static final String ROUTE_DIFFICULTY_MEDIUM_ENABLED_KEY = "MediumEnabled";
    public static final String ROUTE_DIFFICULTY_HARD_ENABLED_KEY = "HardEnabled";
    public static final String ROUTE_DIFFICULTY_VERY_HARD_ENABLED_KEY = "VeryHardEnabled";
    public static final String ROUTE_DIFFICULTY_UNDEFINED_ENABLED_KEY = "undefinedDifficultyEnabled";

    /**
     * Combined grades are mapped to their lower part: low-medium becomes low and medium-hard
     * becomes medium. Any other value is returned unchanged. A null argument throws
     * NullPointerException from the string switch.
     */
    public static String changeNotSupportedDifficulties(String difficulty){
        switch (difficulty){
            case ROUTE_DIFFICULTY_LOW_MEDIUM:
                difficulty = ROUTE_DIFFICULTY_LOW;
                break;
            case ROUTE_DIFFICULTY_MEDIUM_HARD:
                difficulty = ROUTE_DIFFICULTY_MEDIUM;
                break;
        }

        return difficulty;
    }

    /**
     * -1 alone means undefined. Any other value is banded with lower bounds inclusive: 119 is
     * lessThan2, 120 and 239 are between2And4, 480 is moreThan8. Other negatives such as -5 also
     * fall in lessThan2.
     */
    public static String getTimeInterval(int duration){


        if(duration == -1){
            return ROUTE_DURATION_UNDEFINED;
        }
        else if(duration < 120){
            return ROUTE_DURATION_LESS_THAN_2;
        } else if (duration >= 120 && duration < 240){
            return ROUTE_DURATION_BETWEEN_2_AND_4;
        } else if(duration >= 240 && duration < 480){
            return ROUTE_DURATION_BETWEEN_4_AND_8;
        } else{
            return ROUTE_DURATION_MORE_THAN_8;
        }
    }

    /**
     * Writes five booleans keyed by the type strings, in one editor, with an asynchronous apply. A
     * type that matches no branch writes nothing and leaves earlier values. A null type throws
     * NullPointerException.
     */
    public static void  setListFilterWithType(String type, SharedPreferences prefs){
        SharedPreferences.Editor editor;
        if(type.equals(ROUTE_TYPE_BTT)){
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,false);
            editor.putBoolean(ROUTE_TYPE_CYCLING,false);
            editor.putBoolean(ROUTE_TYPE_BTT,true);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,false);
            editor.putBoolean(ROUTE_TYPE_RUNNING,false);
            editor.apply();
        } else if(type.equals(ROUTE_TYPE_CYCLING)){
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,false);
            editor.putBoolean(ROUTE_TYPE_CYCLING,true);
            // Cycling, walking and running also leave btt enabled. Only the bikepark choice turns
            // btt off.
            editor.putBoolean(ROUTE_TYPE_BTT,true);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,false);
            editor.putBoolean(ROUTE_TYPE_RUNNING,false);
            editor.apply();
        } else if(type.equals(ROUTE_TYPE_WALKING)){
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,true);
            editor.putBoolean(ROUTE_TYPE_CYCLING,false);
            editor.putBoolean(ROUTE_TYPE_BTT,true);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,false);
            editor.putBoolean(ROUTE_TYPE_RUNNING,false);
            editor.apply();
        } else if(type.equals(ROUTE_TYPE_RUNNING)){
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,false);
            editor.putBoolean(ROUTE_TYPE_CYCLING,false);
            editor.putBoolean(ROUTE_TYPE_BTT,true);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,false);
            editor.putBoolean(ROUTE_TYPE_RUNNING,true);
            editor.apply();
        } else if(type.equals(ROUTE_BIKE_PARK_TRIAL)){
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,false);
            editor.putBoolean(ROUTE_TYPE_CYCLING,false);
            editor.putBoolean(ROUTE_TYPE_BTT,false);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,true);
            editor.putBoolean(ROUTE_TYPE_RUNNING,false);
            editor.apply();
        } else if(type.equals(ROUTE_BIKE_EXCEPT_PARK_TRIAL)){
            // no-bikepark enables walking, cycling and btt together and leaves bikepark and
            // running off.
            editor = prefs.edit();
            editor.putBoolean(ROUTE_TYPE_WALKING,true);
            editor.putBoolean(ROUTE_TYPE_CYCLING,true);
            editor.putBoolean(ROUTE_TYPE_BTT,true);
            editor.putBoolean(ROUTE_BIKE_PARK_TRIAL,false);
            editor.putBoolean(ROUTE_TYPE_RUNNING,false);
            editor.apply();
        }
    }
}
