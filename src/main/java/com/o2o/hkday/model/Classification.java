/*
 * Stores a classification's name and type id as two strings. The constructor fills both through
 * the setters, so both are set from the start and either can be replaced later.
 */
package com.o2o.hkday.model;

public class Classification {
    private String classification_name;

    private String classification_type_id;

    /**
     * Arguments come name first, then id.
     */
    public Classification(String name,String id){
        setClassification_name(name);
        setClassification_type_id(id);
    }


    public String getClassification_name() {
        return classification_name;
    }

    public void setClassification_name(String classification_name) {
        this.classification_name = classification_name;
    }

    public String getClassification_type_id() {
        return classification_type_id;
    }

    public void setClassification_type_id(String classification_type_id) {
        this.classification_type_id = classification_type_id;
    }
}
