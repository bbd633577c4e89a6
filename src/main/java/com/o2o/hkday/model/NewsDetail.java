/*
 * Holds one news item as ten text fields that the constructor sets once; with no setters they
 * never change, and only the description, image, date and title are read back.
 */
package com.o2o.hkday.model;

/**
 * One news item in full, as JsonParseNewsDetail builds it.
 */
public class NewsDetail {
	private String id;
	private String description;
	private String street_id;
	private String status;
	private String language_id;
	private String vendor_id;
	private String image;
	private String date;
	private String store_id;
	private String title;

	/**
	 * The arguments are all Strings bound by position, so a caller that swaps two of them still
	 * compiles and fills the wrong fields.
	 */
	public NewsDetail(String id, String description, String street_id, String status,
			String language_id, String vendor_id, String image, String date, String store_id,
			String title) {
		this.id = id;
		this.description = description;
		this.street_id = street_id;
		this.status = status;
		this.language_id = language_id;
		this.vendor_id = vendor_id;
		this.image = image;
		this.date = date;
		this.store_id = store_id;
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}
}
