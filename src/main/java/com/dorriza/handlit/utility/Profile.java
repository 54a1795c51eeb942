/*
 * Plain holder for a contractor's details, filled through setters and read through getters by
 * other screens.
 */
package com.dorriza.handlit.utility;

/**
 * A contractor's profile. Passed between activities as Gson JSON, so the field names are the keys.
 */
public class Profile {

    /**
     * Gson writes these under their field names, so renaming a field changes its JSON key; every
     * field stays null until set.
     */
    String id, name, email, phone, shortDes, longDes, lastSeen, imgUrl;

    /**
     * The no-argument constructor lets Gson create instances when reading the JSON back.
     */
    public Profile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setShortDes(String shortDes) {
        this.shortDes = shortDes;
    }

    public String getLongDes() {
        return longDes;
    }

    public void setLongDes(String longDes) {
        this.longDes = longDes;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
