package com.o2o.hkday.model;

/**
 * One product in a street, shop, search, favourite or "hot" list. Built by the org.json parsers
 * and, for the home page's hot list, by Gson, so the fields carry the JSON key names.
 */
public class Street_Items_List {
	private String product_id;
	private String thumb;
	private String name;
	private String vendor_name;
	private String like;
	private String description;
	private String href;
	private String price;
	private String old_price;
	private String type;
	private String rating;
	private String brand;
	private String brand_logo;
	private boolean procode_price;
	private int addon;

	public Street_Items_List(String product_id, String thumb, String name, String shopname,
			String like, String description, String href, String price, String old_price,
			String type, String rating, String brand, String brand_logo, boolean procode_price,
			int addon) {
		this.product_id = product_id;
		this.thumb = thumb;
		this.name = name;
		this.vendor_name = shopname;
		this.like = like;
		this.description = description;
		this.href = href;
		this.price = price;
		this.old_price = old_price;
		this.type = type;
		this.rating = rating;
		this.brand = brand;
		this.brand_logo = brand_logo;
		this.procode_price = procode_price;
		this.addon = addon;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getName() {
		return name;
	}

	/**
	 * The vendor's name (JSON key "vendor_name").
	 */
	public String getShopname() {
		return vendor_name;
	}

	public String getLike() {
		return like;
	}

	public String getPrice() {
		return price;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getType() {
		return type;
	}

	public String getBrand() {
		return brand;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public boolean isProcode_price() {
		return procode_price;
	}

	public int getAddon() {
		return addon;
	}
}
