package com.o2o.hkday.model;

/**
 * One address of the user: its id and its text.
 */
public class UserAddress {
	private String address_id;
	private String address;

	public UserAddress(String address_id, String address) {
		this.address_id = address_id;
		this.address = address;
	}

	public String getAddress_id() {
		return address_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
