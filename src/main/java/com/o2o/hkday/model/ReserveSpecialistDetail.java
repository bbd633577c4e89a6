/*
 * Stores a specialist's description, name and id as text set once by the constructor; the class
 * offers no getters or setters.
 */
package com.o2o.hkday.model;

/**
 * A specialist's details, built by JsonParseReserveSpecialistDetail.
 */
public class ReserveSpecialistDetail {
	private String description;
	private String doctor_name;
	private String specialist_id;

	public ReserveSpecialistDetail(String description, String doctor_name, String specialist_id) {
		this.description = description;
		this.doctor_name = doctor_name;
		this.specialist_id = specialist_id;
	}
}
