/*
 * Holds one search hit as ten text fields that the constructor sets once and getters read back;
 * nothing changes them afterwards.
 */
package com.o2o.hkday.model;

/**
 * One product of a search result, as JsonParseSearchProductList builds it.
 */
public class SearchProductList {
	private String product_id;
	private String thumb;
	private String name;
	private String shopname;
	private String description;
	private String href;
	/**
	 * price and oldprice are both text, so comparing them needs parsing first.
	 */
	private String price;
	private String oldprice;
	private String type;
	private String rating;

	/**
	 * Ten String arguments matched by position; a swap, such as price with oldprice, compiles and
	 * shows the wrong price.
	 */
	public SearchProductList(String product_id, String thumb, String name, String shopname,
			String description, String href, String price, String oldprice, String type,
			String rating) {
		this.product_id = product_id;
		this.thumb = thumb;
		this.name = name;
		this.shopname = shopname;
		this.description = description;
		this.href = href;
		this.price = price;
		this.oldprice = oldprice;
		this.type = type;
		this.rating = rating;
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

	public String getShopname() {
		return shopname;
	}

	public String getPrice() {
		return price;
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getType() {
		return type;
	}
}
