/*
 * Plain data holder with public fields for an edge between two nodes, n1 and n2. It keeps their
 * ids and coordinates along with an id, type, subtype, name, two durations, a reference id, a
 * distance and an isCustom flag.
 */
package com.syrivan.skitudelibrary.Navigator;

public class EdgePoi {
	
	public int id;
	public String type;
	public String subtype;
	public String name;
	public int n1_id;
	public int n2_id;
	public int duration;
	public int durationsec;
	/**
	 * ref_id is a long, while the other ids are ints.
	 */
	public long ref_id;
	public double n1lat;
	public double n1lon;
	public double n2lat;
	public double n2lon;
	public double distance;
	/**
	 * Stays false unless the second constructor is used or the field is set directly.
	 */
	public boolean isCustom = false;
	
	
	// constructor
    public EdgePoi(int id, String type, String subtype, String name, int n1, int n2, int duration, int durationsec, long refid, 
    		double n1lat, double n1lon, double n2lat, double n2lon, double distance) {
        // Copies each argument into its field unchanged; n1 and n2 go to n1_id and n2_id, refid to
        // ref_id, and isCustom keeps its default of false.
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.n1_id = n1;
        this.n2_id = n2;
        this.duration = duration;
        this.durationsec = durationsec;
        this.ref_id = refid;
        this.n1lat = n1lat;
        this.n1lon = n1lon;
        this.n2lat = n2lat;
        this.n2lon = n2lon;
        this.distance = distance;
    }
    
 // constructor
    public EdgePoi(int id, String type, String subtype, String name, int n1, int n2, int duration, int durationsec, long refid, 
    		double n1lat, double n1lon, double n2lat, double n2lon, double distance, boolean isCustom) {
        // Same assignments as the first constructor, plus isCustom from the last argument.
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.n1_id = n1;
        this.n2_id = n2;
        this.duration = duration;
        this.durationsec = durationsec;
        this.ref_id = refid;
        this.n1lat = n1lat;
        this.n1lon = n1lon;
        this.n2lat = n2lat;
        this.n2lon = n2lon;
        this.distance = distance;
        this.isCustom = isCustom;
    }
}
