/*
 * Holds one shop news item as six text fields fixed by the constructor and read through getters.
 */
package com.o2o.hkday.model;

/**
 * One news item of a shop, as JsonParseShopNewsList builds it.
 */
public class Shop_News_List {
	private String news_id;
	private String vendor_id;
	private String image;
	private String title;
	private String description;
	private String href;

	/**
	 * Six String arguments bound by position, so swapping title and description compiles but shows
	 * them the wrong way round.
	 */
	public Shop_News_List(String news_id, String vendor_id, String image, String title,
			String description, String href) {
		this.news_id = news_id;
		this.vendor_id = vendor_id;
		this.image = image;
		this.title = title;
		this.description = description;
		this.href = href;
	}

	public String getNews_id() {
		return news_id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
