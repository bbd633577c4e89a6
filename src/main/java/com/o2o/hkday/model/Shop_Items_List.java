/*
 * Holds one shop product as text fields plus a boolean and an integer, all set once by the
 * constructor and read through getters.
 */
package com.o2o.hkday.model;

/**
 * One product in a shop's product list, as JsonParseShopItemList builds it.
 */
public class Shop_Items_List {
	private String product_id;
	private String thumb;
	private String name;
	private String like;
	private String description;
	private String href;
	private String oldprice;
	private String price;
	private String type;
	private String brand;
	private String brand_logo;
	/**
	 * A primitive boolean, read back by isProcode_price, so it is never null.
	 */
	private boolean procode_price;
	/**
	 * Kept as the int given; being primitive it cannot be null, so the caller must pick a number
	 * when none is sent.
	 */
	private int addon;

	/**
	 * Thirteen arguments by position; the eleven Strings can be swapped without a compile error,
	 * while the boolean and the int at the end cannot.
	 */
	public Shop_Items_List(String product_id, String thumb, String name, String like,
			String description, String href, String oldprice, String price, String type,
			String brand, String brand_logo, boolean procode_price, int addon) {
		this.product_id = product_id;
		this.thumb = thumb;
		this.name = name;
		this.like = like;
		this.description = description;
		this.href = href;
		this.oldprice = oldprice;
		this.price = price;
		this.type = type;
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

	public String getOldprice() {
		return oldprice;
	}

	public String getPrice() {
		return price;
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
}
