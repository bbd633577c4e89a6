package com.o2o.hkday.model;

import java.util.List;

/**
 * One option of a product (a choice list, a text, a date, a time ...), as JsonParseItems and
 * JsonParseOrderDetail build it.
 */
public class Option {
	private String product_option_id;
	private String name;
	private String option_id;
	private String type;
	private List<Option_value> option_value;
	private List<LimitItem> limits;
	private String required;
	private String value;
	private String option_type;

	public Option(String product_option_id, String name, String option_id, String type,
			List<Option_value> option_value, List<LimitItem> limits, String required,
			String value, String option_type) {
		this.product_option_id = product_option_id;
		this.name = name;
		this.option_id = option_id;
		this.type = type;
		this.option_value = option_value;
		this.limits = limits;
		this.required = required;
		this.value = value;
		this.option_type = option_type;
	}

	public String getProduct_option_id() {
		return product_option_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<Option_value> getOption_value() {
		return option_value;
	}

	/**
	 * Null when the option had no "limit" key.
	 */
	public List<LimitItem> getLimits() {
		return limits;
	}

	/**
	 * Null when the option had no "required" key.
	 */
	public String getRequired() {
		return required;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Null when the option had no "option_type" key.
	 */
	public String getOption_type() {
		return option_type;
	}
}
