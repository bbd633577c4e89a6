/*
 * Holds an NGO's about-page data for reading only; Gson sets the private fields by reflection, so
 * names such as address_1 and store_url must stay equal to the JSON keys.
 */
package com.o2o.hkday.model;

/**
 * An NGO's about page as Gson reads it.
 */
public class NgoInfo {
    private String description;
    private String address_1;
    private String tel;
    private String email;
    private String store_url;
    /**
     * False when the reply leaves the key out.
     */
    private boolean show;
    private String donation_link;

    public String getDescription() {
        return description;
    }

    public String getAddress_1() {
        return address_1;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getStore_url() {
        return store_url;
    }

    public boolean isShow() {
        return show;
    }

    public String getDonation_link() {
        return donation_link;
    }
}
