package com.dorriza.handlit.utility;

/**
 * One of the user's addresses. A new address has id 0 until the server's list is loaded again.
 */
public class Address {

    int id;
    String name;
    double lat, lng;

    public Address() {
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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
