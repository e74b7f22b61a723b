/*
 * Holds one shelter entry: id, name, address, place code, web link and map longitude and latitude.
 * All fields are marked @Expose for Gson.
 */
package org.telvirio.earthquakewarn.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShelterData implements Serializable{
    @Expose
    public String shelter_id;
    @Expose
    public String place_name;
    @Expose
    public String place_address;
    @Expose
    public double coor_amap_lng;
    @Expose
    public double coor_amap_lat;
    @Expose
    public String place_code;
    @Expose
    public String web_url;


}
