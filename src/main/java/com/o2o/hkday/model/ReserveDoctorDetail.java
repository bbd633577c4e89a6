/*
 * Holds one doctor's record for reservations: a name, two qualification strings, a location code,
 * and the doctor and specialist ids. All values are plain strings with no checking. The
 * constructor sets each value through its public setter rather than writing the field directly, so
 * any logic later added to a setter also runs at construction.
 */
package com.o2o.hkday.model;

public class ReserveDoctorDetail {
	private String name;
	private String qualification1;
	private String qualification2;
	/**
	 * Spelled with a capital letter, which is why setLocCode assigns it without this.
	 */
	private String LocCode;
	private String doctor_id;
	private String specialist_id;
	
	/**
	 * Six string arguments are matched by position only, so name, qual1, qual2, loccode,
	 * doctor_id, spec_id must arrive in exactly that order or values land in the wrong fields.
	 */
	public ReserveDoctorDetail(String name, String qual1, String qual2, String loccode , String doctor_id, String spec_id){
		this.setName(name);
        this.setQualification1(qual1);
        this.setQualification2(qual2);
        this.setLocCode(loccode);
        this.setDoctor_id(doctor_id);
        this.setSpecialist_id(spec_id);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQualification1() {
		return qualification1;
	}
	public void setQualification1(String qualification1) {
		this.qualification1 = qualification1;
	}
	public String getQualification2() {
		return qualification2;
	}
	public void setQualification2(String qualification2) {
		this.qualification2 = qualification2;
	}
	public String getLocCode() {
		return LocCode;
	}

	public void setLocCode(String locCode) {
		LocCode = locCode;
	}
	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getSpecialist_id() {
		return specialist_id;
	}

	public void setSpecialist_id(String specialist_id) {
		this.specialist_id = specialist_id;
	}
	
}
