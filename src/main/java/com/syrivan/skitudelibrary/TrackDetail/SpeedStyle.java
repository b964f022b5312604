package com.syrivan.skitudelibrary.TrackDetail;

/**
 * One band of the speed legend of a processed track: the colour ("#rrggbb") used to draw the
 * parts of the track whose speed lies between min_speed and max_speed.
 */
public class SpeedStyle {

    private String color;
    private double min_speed;
    private double max_speed;

    /**
     * Values are stored as given; nothing checks that min_speed is below max_speed or that the
     * colour is well formed.
     */
    public SpeedStyle(String color, double min_speed, double max_speed) {
        this.color = color;
        this.min_speed = min_speed;
        this.max_speed = max_speed;
    }

    public String getColor() {
        return color;
    }

    public double getMin_speed() {
        return min_speed;
    }

    public double getMax_speed() {
        return max_speed;
    }
}
