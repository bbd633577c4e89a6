/*
 * Holds a business customer's account details: vendor id and name, discount, credit customer flag,
 * credit line, credit term and restaurant name. Every value is a string, so discount and credit
 * amounts are not parsed or range-checked here. Values come in through the constructor and can
 * later be read or replaced field by field.
 */
package com.o2o.hkday.model;

public class UserB2B {
	private String vendor_id,vendor_name,discount,credit_customer,credit_line,credit_term,restaurant_name;

	/**
	 * Seven string arguments are matched by position only, in the same order as the field list
	 * above, so any reordering at a call site still compiles but stores values in the wrong
	 * fields.
	 */
	public UserB2B(String vendor_id,String vendor_name,String discount,String credit_customer,String credit_line,String credit_term,String restaurant_name){
		this.vendor_id= vendor_id;
		this.vendor_name = vendor_name;
		this.discount = discount;
		this.credit_customer = credit_customer;
		this.credit_line = credit_line;
		this.credit_term = credit_term;
		this.restaurant_name = restaurant_name;
	}
	
	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getVendor_name() {
		return vendor_name;
	}

	public void setVendor_name(String vendor_name) {
		this.vendor_name = vendor_name;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCredit_customer() {
		return credit_customer;
	}

	public void setCredit_customer(String credit_customer) {
		this.credit_customer = credit_customer;
	}

	public String getCredit_line() {
		return credit_line;
	}

	public void setCredit_line(String credit_line) {
		this.credit_line = credit_line;
	}

	public String getCredit_term() {
		return credit_term;
	}

	public void setCredit_term(String credit_term) {
		this.credit_term = credit_term;
	}

	public String getRestaurant_name() {
		return restaurant_name;
	}

	public void setRestaurant_name(String restaurant_name) {
		this.restaurant_name = restaurant_name;
	}
	
	
}
