package com.dorriza.handlit.utility;

/**
 * A subcategory; parentId is the id of its category.
 */
public class SubCategory {

    int id;
    String name;
    int parentId;

    public SubCategory(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
