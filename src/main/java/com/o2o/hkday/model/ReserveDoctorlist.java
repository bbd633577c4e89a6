/*
 * Holds a doctor id with two name strings, kept in the nameC and nameE fields.
 */
package com.o2o.hkday.model;

public class ReserveDoctorlist {

	private String doctor_id;
	private String nameC;
	private String nameE;

	public ReserveDoctorlist(String doctor_id, String namec, String namee) {
		this.doctor_id = doctor_id;
		this.nameC = namec;
		this.nameE = namee;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getNameC() {
		return nameC;
	}

	/**
	 * Despite its name, this sets nameC; there is no setter named after nameC itself.
	 */
	public void setName(String nameC) {
		this.nameC = nameC;
	}

	public String getNameE() {
		return nameE;
	}

	public void setNameE(String nameE) {
		this.nameE = nameE;
	}
}
