/*
 * Holds one service street's data; with no constructor or setters, the private fields can only be
 * set by reflection such as Gson, so their names must match the JSON keys.
 */
package com.o2o.hkday.model;

/**
 * One service street of the home page's service grid.
 */
public class Services {
	private String id;
	private String name;
	private String thumb;
	private String agreement;
	private String href;
	private String bg;
	private String type;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAgreement() {
		return agreement;
	}

	public String getHref() {
		return href;
	}

	public String getBg() {
		return bg;
	}

	public String getType() {
		return type;
	}
}
