package com.dorriza.handlit.utility;

/**
 * A job category as the server lists it.
 */
public class Category {

    int id;
    String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
