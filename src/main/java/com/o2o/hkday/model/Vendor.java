package com.o2o.hkday.model;

import com.google.gson.annotations.SerializedName;

/**
 * One charity vendor that reward points can be given to, as Gson reads it from a JSON array.
 */
public class Vendor {
	@SerializedName("vendor_id")
	private String vendorId;
	@SerializedName("name")
	private String name;
	@SerializedName("image")
	private String image;
	@SerializedName("href")
	private String href;

	public Vendor(String vendorId, String name, String image, String href) {
		this.vendorId = vendorId;
		this.name = name;
		this.image = image;
		this.href = href;
	}

	public String getVendorId() {
		return vendorId;
	}

	/**
	 * The logo path, relative to the main url; null when the vendor has none.
	 */
	public String getImage() {
		return image;
	}
}
