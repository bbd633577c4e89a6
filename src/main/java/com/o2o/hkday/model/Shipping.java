/*
 * Describes one shipping option for a product: the courier's id, name, description and image, plus
 * a shipping rate, an increase rate and a description of the shipping. Every value is kept as a
 * string, rates included, so any arithmetic on them has to parse them first. Values are set once
 * by the constructor and can then be read or replaced one by one with no checks.
 */
package com.o2o.hkday.model;

public class Shipping {
    /**
     * All eight fields are strings declared on one line, so the rates carry no numeric type and
     * can hold any text, including null.
     */
    private String product_shipping_id, courier_id, courier_name,courier_description, courier_image, shipping_rate, increase_rate,shipping_description;
    /**
     * Eight string arguments are matched only by position, in the same order as the field
     * declaration above; swapping two of them compiles without error and silently stores values in
     * the wrong fields.
     */
    public Shipping(String product_shipping_id, String courier_id, String courier_name, String courier_description, String courier_image, String shipping_rate,String increase_rate,String shipping_description){
        this.product_shipping_id = product_shipping_id;
        this.courier_id = courier_id;
        this.courier_name = courier_name;
        this.courier_description = courier_description;
        this.courier_image = courier_image;
        this.shipping_rate = shipping_rate;
        this.increase_rate = increase_rate;
        this.shipping_description = shipping_description;
    }

	/**
	 * Returns whatever was last stored, which is null if the constructor received null.
	 */
	public String getShipping_description() {
		return shipping_description;
	}

	public void setShipping_description(String shipping_description) {
		this.shipping_description = shipping_description;
	}

	public String getProduct_shipping_id() {
		return product_shipping_id;
	}

	public void setProduct_shipping_id(String product_shipping_id) {
		this.product_shipping_id = product_shipping_id;
	}

	public String getCourier_id() {
		return courier_id;
	}

	public void setCourier_id(String courier_id) {
		this.courier_id = courier_id;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public void setCourier_name(String courier_name) {
		this.courier_name = courier_name;
	}

	public String getCourier_description() {
		return courier_description;
	}

	public void setCourier_description(String courier_description) {
		this.courier_description = courier_description;
	}

	public String getCourier_image() {
		return courier_image;
	}

	public void setCourier_image(String courier_image) {
		this.courier_image = courier_image;
	}

	public String getShipping_rate() {
		return shipping_rate;
	}

	public void setShipping_rate(String shipping_rate) {
		this.shipping_rate = shipping_rate;
	}

	/**
	 * Read alongside getShipping_rate; both come back as unparsed strings.
	 */
	public String getIncrease_rate() {
		return increase_rate;
	}

	public void setIncrease_rate(String increase_rate) {
		this.increase_rate = increase_rate;
	}
    
}
