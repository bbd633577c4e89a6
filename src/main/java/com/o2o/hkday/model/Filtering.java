/*
 * Describes one filter by its type, type id and field, plus the classifications listed under it.
 * The constructor sets all four through the setters. The passed classification list replaces the
 * default empty one and is shared with the caller, not copied, so passing null leaves the field
 * null.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;

public class Filtering {
    private String filtering_type ;
    private String filtering_type_id;
    private String filtering_field;

    /**
     * Starts empty, but the constructor always overwrites it with the argument.
     */
    private List<Classification> classification = new ArrayList<>();


    public Filtering(String type,String type_id,String filed,
                     List<Classification> classification){

        setClassification(classification);
        setFiltering_type(type);
        setFiltering_type_id(type_id);
        setFiltering_field(filed);
    }
    public String getFiltering_type() {
        return filtering_type;
    }

    public void setFiltering_type(String filtering_type) {
        this.filtering_type = filtering_type;
    }

    public String getFiltering_type_id() {
        return filtering_type_id;
    }

    public void setFiltering_type_id(String filtering_type_id) {
        this.filtering_type_id = filtering_type_id;
    }

    public List<Classification> getClassification() {
        return classification;
    }

    public void setClassification(List<Classification> classification) {
        this.classification = classification;
    }

    public String getFiltering_field() {
        return filtering_field;
    }

    public void setFiltering_field(String filtering_field) {
        this.filtering_field = filtering_field;
    }
}
