/*
 * Read-only record of one vendor: its image, name, id and link. It has no setters or constructor
 * arguments, so its fields are set only by reflection.
 */
package com.o2o.hkday.model;

/**
 * One vendor of the B2B street.
 */
public class B2BStreetVendor {
	private String image;
	private String vendor_name;
	private String vendor_id;
	private String href;

	public String getImage() {
		return image;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public String getHref() {
		return href;
	}
}
