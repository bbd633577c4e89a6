/*
 * Holds one clinic location as eight text fields fixed at construction; only the group, the
 * address and the telephone number are read back.
 */
package com.o2o.hkday.model;

/**
 * A clinic location's details, built by JsonParseReserveLocationDetail.
 */
public class ReserveLocationDetail {
	private String group;
	private String abbreviation;
	private String address;
	private String description;
	private String fax;
	private String tel;
	private String loccode;
	private String status;

	/**
	 * Eight String arguments bound by position, so their order must match the parameter list
	 * exactly; a swap still compiles.
	 */
	public ReserveLocationDetail(String group, String abbreviation, String address, String description,
			String fax, String tel, String loccode, String status) {
		this.group = group;
		this.abbreviation = abbreviation;
		this.address = address;
		this.description = description;
		this.fax = fax;
		this.tel = tel;
		this.loccode = loccode;
		this.status = status;
	}

	public String getGroup() {
		return group;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}
}
