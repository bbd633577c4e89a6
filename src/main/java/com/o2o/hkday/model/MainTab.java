package com.o2o.hkday.model;

/**
 * One tab of the home page: its title and its kind (one of the TabType keys).
 */
public class MainTab {
	private String name;
	private String type;

	public MainTab(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
