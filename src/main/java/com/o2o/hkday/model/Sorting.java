/*
 * Describes one sort option with a type, a type id and a field, all stored as strings.
 */
package com.o2o.hkday.model;

public class Sorting {
	
	private String sorting_type;
	
	private String sorting_type_id;
	
	private String sorting_field;
	
	/**
	 * Values go through the setters in the order type, type_id, field, so any logic added to a
	 * setter also applies during construction.
	 */
	public Sorting(String type, String type_id, String field){
		this.setSorting_type(type);
		this.setSorting_type_id(type_id);
		this.setSorting_field(field);
	}

	public String getSorting_type() {
		return sorting_type;
	}

	public void setSorting_type(String sorting_type) {
		this.sorting_type = sorting_type;
	}

	public String getSorting_type_id() {
		return sorting_type_id;
	}

	public void setSorting_type_id(String sorting_type_id) {
		this.sorting_type_id = sorting_type_id;
	}

	public String getSorting_field() {
		return sorting_field;
	}

	public void setSorting_field(String sorting_field) {
		this.sorting_field = sorting_field;
	}
	
	

}
