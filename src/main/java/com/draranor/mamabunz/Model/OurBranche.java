/*
 * Holds one branch's display data, all set once through the constructor and read through getters.
 * It implements Serializable, so instances can be passed wherever Java serialization is used.
 */
package com.draranor.mamabunz.Model;

import java.io.Serializable;

public class OurBranche implements Serializable{
    /**
     * Coordinates, distance and points conversion are kept as strings; nothing here parses them.
     */
    private String id, name, branchTitle, address, img, pointsConversion, latitude, longitude, distance, openingHours,content;
    private boolean open;

    /**
     * The parameter order differs from the field order: content comes first, and open comes before
     * openingHours. Callers must pass the arguments in exactly this order, because most parameters
     * are Strings and a swap would still compile.
     */
    public OurBranche(String content,String id, String name, String branchTitle, String address, String img, String pointsConversion, String latitude, String longitude, String distance, boolean open, String openingHours) {
        this.content = content;
        this.id = id;
        this.name = name;
        this.branchTitle = branchTitle;
        this.address = address;
        this.img = img;
        this.pointsConversion = pointsConversion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.open = open;
        this.openingHours=openingHours;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBranchTitle() {
        return branchTitle;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }

    public String getPointsConversion() {
        return pointsConversion;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getOpeningHours(){
        return openingHours;
    }

    public boolean isOpen(){
        return open;
    }
}
