package com.o2o.hkday.model;

/**
 * One shop of a street's shop list or of the user's followed shops. Built by the user parsers and
 * by Gson (ShopFragment), so the fields carry the JSON key names: "followed" is the follower count
 * and "TotalProduct" the product count.
 */
public class Street_Shop_List {
	private String vendor_id;
	private String thumb;
	private String name;
	private String description;
	private String href;
	private String followed;
	private String TotalProduct;
	private String vendor_images;

	public Street_Shop_List(String vendor_id, String thumb, String name, String description,
			String href, String like, String productnum, String vendor_images) {
		this.vendor_id = vendor_id;
		this.thumb = thumb;
		this.name = name;
		this.description = description;
		this.href = href;
		this.followed = like;
		this.TotalProduct = productnum;
		this.vendor_images = vendor_images;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getHref() {
		return href;
	}

	/**
	 * The follower count, as text.
	 */
	public String getLike() {
		return followed;
	}

	public String getProductnum() {
		return TotalProduct;
	}

	/**
	 * A banner image path, or null when the JSON had none.
	 */
	public String getVendor_images() {
		return vendor_images;
	}
}
