/*
 * Holds a classification name and its type id as two strings, with the name passed first to the
 * constructor.
 */
package com.o2o.hkday.model;

public class StreetClassification {
	private String classification_name, classification_type_id;
	
	public StreetClassification(String name, String type_id) {
		this.classification_name = name;
		this.classification_type_id = type_id;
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
