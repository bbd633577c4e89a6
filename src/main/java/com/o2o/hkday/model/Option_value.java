/*
 * Carries one value of a product option, fixed at construction; the price and its sign arrive as
 * separate text fields, so a caller has to combine price_prefix with price before any arithmetic.
 */
package com.o2o.hkday.model;

/**
 * One value a product option can take, with its price change (price_prefix "+" or "-").
 */
public class Option_value {
	private String product_option_value_id;
	private String name;
	private String option_value_id;
	private String image;
	private String price;
	private String price_prefix;

	/**
	 * Six String arguments bound by position, so their order must match the parameter list.
	 */
	public Option_value(String product_option_value_id, String name, String option_value_id,
			String image, String price, String price_prefix) {
		this.product_option_value_id = product_option_value_id;
		this.name = name;
		this.option_value_id = option_value_id;
		this.image = image;
		this.price = price;
		this.price_prefix = price_prefix;
	}

	public String getProduct_option_value_id() {
		return product_option_value_id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_prefix() {
		return price_prefix;
	}
}
