/*
 * Holds one offer's details and the products attached to it, filled once through the constructor
 * and then read or changed through plain getters and setters. All scalar values, including the
 * sort order and the date added, are kept as raw strings with no parsing or checking. The product
 * list travels with the offer as a list of Street_Items_List entries.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;

public class OfferDetail {
	
	private String offer_id;
	private String imageurl;
	private String sort_order;
	private String status;
	private String vendor_id;
	private String street_id;
	private String date_added;
	private String title;
	private String description;
	/**
	 * The empty list set here is always overwritten, because the only constructor assigns the
	 * caller's list, and a null argument leaves this field null.
	 */
	private List<Street_Items_List> productlist = new ArrayList<Street_Items_List>();
	
	/**
	 * Ten arguments, nine of them strings, are matched by position only, so swapping two string
	 * arguments compiles and stores the values under the wrong fields.
	 */
	public OfferDetail(String offer_id, String imageurl, String sort_order, String status , String vendor_id,
				 String street_id, String date_added, String title, String description, List<Street_Items_List> productlist) {
		this.offer_id = offer_id;
		this.imageurl = imageurl;
		this.sort_order = sort_order;
		this.status = status;
		this.vendor_id = vendor_id;
		this.street_id = street_id;
		this.date_added = date_added;
		this.title = title;
		this.description = description;
		// Stores the caller's list itself rather than a copy, so later changes made through either
		// reference are seen by both.
		this.productlist = productlist;
	}
	
	public String getOffer_id() {
		return offer_id;
	}
	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getSort_order() {
		return sort_order;
	}
	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}
	public String getStreet_id() {
		return street_id;
	}
	public void setStreet_id(String street_id) {
		this.street_id = street_id;
	}
	public String getDate_added() {
		return date_added;
	}
	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, so adding or removing items here changes this offer's
	 * products.
	 */
	public List<Street_Items_List> getProductlist() {
		return productlist;
	}

	public void setProductlist(List<Street_Items_List> productlist) {
		this.productlist = productlist;
	}
	
}
