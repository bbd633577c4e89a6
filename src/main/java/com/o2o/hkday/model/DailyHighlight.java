package com.o2o.hkday.model;

/**
 * One banner of the daily highlights or a street's full-screen ad, as Gson reads it.
 */
public class DailyHighlight {
	private String image;
	private String type;
	private String ga_tag;
	private String product_id;
	private String vendor_id;
	private String street_name;
	private String href;
	private String agreement;
	private String street_type;
	private String product_type;

	public String getImage() {
		return image;
	}

	/**
	 * What a tap opens: "street", "vendor", "product", "event", "offer", ...
	 */
	public String getType() {
		return type;
	}

	public String getGa_tag() {
		return ga_tag;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public String getStreet_name() {
		return street_name;
	}

	public String getHref() {
		return href;
	}

	public String getAgreement() {
		return agreement;
	}

	public String getStreet_type() {
		return street_type;
	}

	public String getProduct_type() {
		return product_type;
	}
}
