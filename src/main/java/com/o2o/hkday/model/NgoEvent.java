/*
 * Keeps the fields of one NGO event for reading only: with no constructor or setters, Gson fills
 * the private fields through reflection, so each field name must match its JSON key exactly.
 */
package com.o2o.hkday.model;

/**
 * An NGO event as Gson reads it from the event list (a JSON array of these).
 */
public class NgoEvent {
    private String date;
    private String location;
    private String title;
    /**
     * Stays false when the key is missing from the reply.
     */
    private boolean clickable;
    private String image;
    private String type;
    private String url;
    private String product_type;
    private String type_id;

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getType_id() {
        return type_id;
    }
}
