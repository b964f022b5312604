/*
 * Map layer settings for one resort: an id, the render_lift_slopes flag, and topography and
 * satellite layer URLs. The no-argument constructor gives id 0, flag 1 and empty URL strings, so a
 * default instance has rendering enabled and no custom layers.
 */
package com.syrivan.skitudelibrary.POIs;

public class LayerItem {

    private int id;
    private int render_lift_slopes;     //Mark this ski resort could render slopes and lift on maps
    private String topo_layer_url;
    private String satellite_layer_url;

    public LayerItem(){
        this.id=0;
        this.render_lift_slopes=1;
        this.topo_layer_url="";
        this.satellite_layer_url="";
    }

    /**
     * Values are stored as given, so unlike a default instance the URLs here may be null.
     */
    public LayerItem(int id,int render_lift_slopes,String topo_layer_url,String satellite_layer_url){
        this.id=id;
        this.render_lift_slopes=render_lift_slopes;
        this.topo_layer_url=topo_layer_url;
        this.satellite_layer_url=satellite_layer_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRender_lift_slopes() {
        return render_lift_slopes;
    }

    public void setRender_lift_slopes(int render_lift_slopes) {
        this.render_lift_slopes = render_lift_slopes;
    }

    public String getTopo_layer_url() {
        return topo_layer_url;
    }

    public void setTopo_layer_url(String topo_layer_url) {
        this.topo_layer_url = topo_layer_url;
    }

    public String getSatellite_layer_url() {
        return satellite_layer_url;
    }

    public void setSatellite_layer_url(String satellite_layer_url) {
        this.satellite_layer_url = satellite_layer_url;
    }
}
