/*
 * Holds one past order line or event sign-up as text fields plus a list of chosen options, all set
 * once through the constructor; with no setters, a changed status means building a new instance.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * One ordered product or event sign-up of the user, as JsonParseProductHistory builds it.
 */
public class ProductHistory {
	private String name;
	private String quantity;
	private String price;
	/**
	 * Amounts and quantity are kept as text exactly as passed in.
	 */
	private String total;
	private String date_added;
	private String product_id;
	private String product_status_id;
	private String status;
	private String order_product_id;
	private String vendor;
	private String vendor_name;
	private String returnurl;
	/**
	 * The constructor stores the caller's list itself, so later changes to that list show here.
	 */
	private List<HistoryOption> option;
	private String thumb;
	private String shipping_address;
	private String type;
	/**
	 * Unlike the snake_case fields above, these six take camelCase names, and their getters keep
	 * the same spelling.
	 */
	private String eventDate;
	private String orderStatusId;
	/**
	 * Both point values stay text, so any arithmetic needs parsing first.
	 */
	private String pointCashUsed;
	private String pointCashDollar;
	private String checkoutId;
	private String totalShipping;

	/**
	 * Twenty-two parameters, all String except the option list, bound by position; swapping two
	 * text arguments compiles and fills the wrong fields.
	 */
	public ProductHistory(String name, String quantity, String price, String total,
			String date_added, String product_id, String product_status_id, String status,
			String order_product_id, String vendor, String vendor_name, String returnurl,
			List<HistoryOption> option, String thumb, String shipping_address, String type,
			String eventDate, String orderStatusId, String pointCashUsed, String pointCashDollar,
			String checkoutId, String totalShipping) {
		this.name = name;
		this.quantity = quantity;
		this.price = price;
		this.total = total;
		this.date_added = date_added;
		this.product_id = product_id;
		// product_status_id and status are kept apart, each from its own argument.
		this.product_status_id = product_status_id;
		this.status = status;
		this.order_product_id = order_product_id;
		this.vendor = vendor;
		this.vendor_name = vendor_name;
		this.returnurl = returnurl;
		this.option = option;
		this.thumb = thumb;
		this.shipping_address = shipping_address;
		this.type = type;
		this.eventDate = eventDate;
		this.orderStatusId = orderStatusId;
		this.pointCashUsed = pointCashUsed;
		this.pointCashDollar = pointCashDollar;
		this.checkoutId = checkoutId;
		this.totalShipping = totalShipping;
	}

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getPrice() {
		return price;
	}

	public String getTotal() {
		return total;
	}

	public String getDate_added() {
		return date_added;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_status_id() {
		return product_status_id;
	}

	public String getStatus() {
		return status;
	}

	public String getOrder_product_id() {
		return order_product_id;
	}

	/**
	 * The vendor's id.
	 */
	public String getVendor() {
		return vendor;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	public String getReturnurl() {
		return returnurl;
	}

	public String getThumb() {
		return thumb;
	}

	/**
	 * Null when the entry had no "type".
	 */
	public String getType() {
		return type;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getOrderStatusId() {
		return orderStatusId;
	}

	public String getPointCashUsed() {
		return pointCashUsed;
	}

	public String getPointCashDollar() {
		return pointCashDollar;
	}

	public String getTotalShipping() {
		return totalShipping;
	}
}
