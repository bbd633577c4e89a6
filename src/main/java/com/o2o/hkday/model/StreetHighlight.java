package com.o2o.hkday.model;

/**
 * One banner of a street in the older form, with the link as a path (producturl) and the street's
 * name (itemStreet).
 */
public class StreetHighlight {
	private String type;
	private String ga_tag;
	private String producturl;
	private String itemStreet;
	private String vendor_id;
	private String product_type;
	private String product_id;

	public String getType() {
		return type;
	}

	public String getGa_tag() {
		return ga_tag;
	}

	public String getProducturl() {
		return producturl;
	}

	public String getItemStreet() {
		return itemStreet;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getProduct_id() {
		return product_id;
	}
}
