/*
 * Holds a home image, a home description and a street id as strings, plus a list of Highlight
 * entries under ngo.
 */
package com.o2o.hkday.model;

import java.util.List;

public class NgoBanner {
    private String home_image;
    private String home_description;
    private String street_id;

    public String getHome_image() {
        return home_image;
    }

    public void setHome_image(String home_image) {
        this.home_image = home_image;
    }

    public String getHome_description() {
        return home_description;
    }

    public void setHome_description(String home_description) {
        this.home_description = home_description;
    }

    public void setStreet_id(String street_id) {
        this.street_id = street_id;
    }

    public String getStreet_id() {
        return street_id;
    }

    /**
     * Has no initializer, unlike the lists in the other model classes here, so getNgo returns null
     * until setNgo is called.
     */
    private List<Highlight> ngo;

    public List<Highlight> getNgo() {
        return ngo;
    }

    public void setNgo(List<Highlight> ngo) {
        this.ngo = ngo;
    }
}
