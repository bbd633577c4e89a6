package com.o2o.hkday.model;

/**
 * One shop's details, as JsonParseShops builds them.
 */
public class Shops {
	private String vendor_id;
	private String vendor_name;
	private String vendor_image;
	private String[] vendor_images;
	private String vendor_type;
	private String vendor_description;
	private String total_product;
	private String address_1;
	private String telephone;
	private String email;
	private String store_url;

	public Shops(String vendor_id, String vendor_name, String vendor_image, String[] vendor_images,
			String vendor_type, String vendor_description, String total_product, String address_1,
			String telephone, String email, String store_url) {
		this.vendor_id = vendor_id;
		this.vendor_name = vendor_name;
		this.vendor_image = vendor_image;
		this.vendor_images = vendor_images;
		this.vendor_type = vendor_type;
		this.vendor_description = vendor_description;
		this.total_product = total_product;
		this.address_1 = address_1;
		this.telephone = telephone;
		this.email = email;
		this.store_url = store_url;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	/**
	 * The logo path, relative to the main url.
	 */
	public String getVendor_image() {
		return vendor_image;
	}

	/**
	 * The banner image paths; null when the shop sent none.
	 */
	public String[] getVendor_images() {
		return vendor_images;
	}

	public void setVendor_images(String[] vendor_images) {
		this.vendor_images = vendor_images;
	}

	/**
	 * "charity" for an NGO; null when the shop sent no type.
	 */
	public String getVendor_type() {
		return vendor_type;
	}

	public String getVendor_description() {
		return vendor_description;
	}

	public String getTotal_product() {
		return total_product;
	}

	public String getAddress_1() {
		return address_1;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}

	public String getStore_url() {
		return store_url;
	}
}
