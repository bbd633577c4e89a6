package com.o2o.hkday.model;

/**
 * One NGO in the charity street's list, as Gson reads it (a JSON array of these).
 */
public class NgoVendor {
    private String name;
    private String thumb;
    private String href;
    private String vendor_id;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getHref() {
        return href;
    }

    public String getVendor_id() {
        return vendor_id;
    }
}
