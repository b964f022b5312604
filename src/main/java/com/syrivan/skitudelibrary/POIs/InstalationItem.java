/*
 * Mutable record for one item in the POIs package: contact text, position, difficulty keys, state
 * and display fields, each read and written through plain accessors. Items order naturally by
 * name, and the nested InstalationItemSort offers ascending, descending and distance comparators
 * for sorting lists of them.
 */
package com.syrivan.skitudelibrary.POIs;

import java.util.Comparator;

public class InstalationItem implements Comparable<InstalationItem> {

    /**
     * Difficulty names as plain strings; this class only declares them and stores difficulty as
     * resource keys and a letter code.
     */
    public static final String DIFFICULTY_EASY = "easy";
    public static final String DIFFICULTY_NOVICE = "novice";
    public static final String DIFFICULTY_INTERMEDIATE = "intermediate";
    public static final String DIFFICULTY_ADVANCED = "advanced";
    public static final String DIFFICULTY_EXPERT = "expert";
    public static final String DIFFICULTY_FREERIDE = "freeride";

    private String reference;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getDestacado() {
        return destacado;
    }

    public void setDestacado(int destacado) {
        this.destacado = destacado;
    }

    private int destacado;

    private String telf;
    private String email;
    private String direccio;
    private String web;
    private String descripcio;

    private int id;
    private String name="";
    private String type="";
    private String typeIcon ="";
    private String icon="";
    private int typeResource;
    private int typeResourceList;
    private double lat;
    private double lon;
    /**
     * Boxed so an item can lack a distance: it stays null until setDistance runs, and the DISTANCE
     * sort places such items last.
     */
    private Double distance;
    private int difficultyColorKey;
    private int difficultyTextKey;

    private String lift_type;
    private String url_info = "";
    private String url_image = "";
    private String thumb = "";
    private String difficultyLetterCode = "";
    /**
     * Defaults to 1 for items whose data never sets a state.
     */
    private int state = 1;

    private String distanceText="";
    private String zone="";
    private String report_type="";

    public String getGroomed() {
        return groomed;
    }

    public void setGroomed(String groomed) {
        this.groomed = groomed;
    }

    /**
     * Stored as a string, defaulting to "0" when never set.
     */
    private String groomed="0";

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * getReport_type and getReportType, with their setters, read and write the same report_type
     * field.
     */
    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getTelf() {
        return telf;
    }

    public void setTelf(String telf) {
        this.telf = telf;
    }

    public String getDireccio() {
        return direccio;
    }

    public void setDireccio(String direccio) {
        this.direccio = direccio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public int getTypeResourceList() {
        return typeResourceList;
    }

    public void setTypeResourceList(int typeResourceList) {
        this.typeResourceList = typeResourceList;
    }



    public String getUrl_info() {
        return url_info;
    }

    public void setUrl_info(String url_info) {
        this.url_info = url_info;
    }

    public String getUrl_image() {
        return url_image;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    /**
     * The double is boxed into the Double field, so after this call the item counts as having a
     * distance for the DISTANCE sort.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public int getDifficultyColorKey() {
        return difficultyColorKey;
    }

    public void setDifficultyColorKey(int difficultyColorKey) {
        this.difficultyColorKey = difficultyColorKey;
    }

    public String getDifficultyLetterCode() {
        return difficultyLetterCode;
    }

    public void setDifficultyLetterCode(String difficultyLetterCode) {
        this.difficultyLetterCode = difficultyLetterCode;
    }

    public int getDifficultyTextKey() {return difficultyTextKey;}

    public void setDifficultyTextKey(int difficultyTextKey) {this.difficultyTextKey = difficultyTextKey;}

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLift_type() {
        return lift_type;
    }

    public void setLift_type(String lift_type) {
        this.lift_type = lift_type;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getReportType() {
        return report_type;
    }

    public void setReportType(String reportType) {
        this.report_type = reportType;
    }

    public int getTypeResource() {
        return typeResource;
    }

    public void setTypeResource(int typeResource) {
        this.typeResource = typeResource;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    @Override
    public int compareTo(InstalationItem item) {
        return this.name.compareTo(item.name);
    }

    /**
     * Package-private, so only code in the POIs package can pass these comparators to a sort.
     */
    enum InstalationItemSort implements Comparator<InstalationItem>{

        ASC {
            @Override
            public int compare(InstalationItem alpha, InstalationItem beta) {
                // Gives the same order as compareTo.
                return alpha.name.compareTo(beta.name);
            }
        },

        DESC {
            @Override
            public int compare(InstalationItem alpha, InstalationItem beta) {
                // Swapping the arguments reverses the name order: "alpha" now comes before "Zeta".
                return beta.name.compareTo(alpha.name);
            }
        },

        DISTANCE {
            @Override
            public int compare(InstalationItem alpha, InstalationItem beta) {

                // Items without a distance sort after those that have one, and count as equal
                // to each other.
                if (alpha.distance!=null && beta.distance!=null){
                    // Double.compareTo orders by numeric value; for example distances 300, null
                    // and 120 sort to 120, 300, null.
                    return alpha.distance.compareTo(beta.distance);
                }
                else if (alpha.distance!=null) {
                    return -1;
                }
                else if (beta.distance!=null) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        }


    }

}
