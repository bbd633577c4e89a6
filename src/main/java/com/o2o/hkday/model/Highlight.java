package com.o2o.hkday.model;

/**
 * One banner of the home page, a street or a charity page. Gson reads it inside NgoBanner and the
 * highlight parsers read the same keys, so the fields carry the JSON key names.
 */
public class Highlight {
	private String image;
	private String type;
	private String ga_tag;
	private String product_id;
	private String street_name;
	private String href;
	private String agreement;
	private String street_type;
	private String product_type;

	public Highlight(String image, String type, String ga_tag, String product_id,
			String street_name, String href, String agreement, String street_type,
			String product_type) {
		this.image = image;
		this.type = type;
		this.ga_tag = ga_tag;
		this.product_id = product_id;
		this.street_name = street_name;
		this.href = href;
		this.agreement = agreement;
		this.street_type = street_type;
		this.product_type = product_type;
	}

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

	/**
	 * The id of what a tap opens (a product, vendor, street, offer ... id, by type).
	 */
	public String getProduct_id() {
		return product_id;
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
