package com.o2o.hkday.model;

/**
 * One chosen option of an ordered product: the option's name and the value chosen.
 */
public class HistoryOption {
	private String name;
	private String value;

	public HistoryOption(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
