package com.syrivan.skitudelibrary.Navigator;

import java.util.ArrayList;

/**
 * One stage of a navigator route. The fields are public because Directions_Adapter reads them
 * directly. distance is a numeric string in metres; state is 0 for a passed stage (grey), 2 for
 * the current one (bold) and 1 for the stages still to come. points holds lat,lon pairs in a flat
 * list.
 */
public class Direction {

    public String name;
    public String type;
    /**
     * Digits in metres. Parse it before doing any arithmetic.
     */
    public String distance;
    public String time;
    public int resPointA;
    public int resPointB;
    public int typeIcon;
    /**
     * Navigator.showDirections overwrites this from the current step every time the list is shown.
     */
    public int state;
    /**
     * An even-length list: index 2k is a latitude and 2k+1 a longitude. For example, [42.5, 1.6,
     * 42.51, 1.61] is two points.
     */
    private ArrayList<Double> points = new ArrayList<>();
    private String direction = "";

    public Direction(String name, String type, String distance, String time, int resPointA, int resPointB, int typeIcon, int state) {
        this.name = name;
        this.type = type;
        this.distance = distance;
        this.time = time;
        this.resPointA = resPointA;
        this.resPointB = resPointB;
        this.typeIcon = typeIcon;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Returns the stored list itself, so changes to it change this Direction.
     */
    public ArrayList<Double> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Double> points) {
        this.points = points;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
