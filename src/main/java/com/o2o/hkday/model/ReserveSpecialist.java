/*
 * Holds a specialist id with two name strings, nameC and nameE, passed to the constructor in that
 * order.
 */
package com.o2o.hkday.model;

public class ReserveSpecialist {

	private String specialist_id;
	private String nameC;
	private String nameE;
	
	public ReserveSpecialist(String specialist_id, String namec, String namee){
		this.specialist_id = specialist_id;
		this.nameC = namec;
		this.nameE = namee;
	}
	
	public String getSpecialist_id() {
		return specialist_id;
	}
	public void setSpecialist_id(String specialist_id) {
		this.specialist_id = specialist_id;
	}

	public String getNameC() {
		return nameC;
	}
	/**
	 * Despite its name, this changes only nameC and leaves nameE untouched.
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
