/*
 * Holds one blog post: its title, content, street, author, author thumbnail, photos and date, all
 * set once by the constructor.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * One blog post in full, as JsonParseBlogdetail builds it.
 */
public class BlogDetail {
	private String title;
	private String content;
	private String street_id;
	private String street_name;
	private String author;
	private String author_thumb;
	private List<String> photo;
	private String date;

	public BlogDetail(String title, String content, String street_id, String street_name,
			String author, String author_thumb, List<String> photo, String date) {
		this.title = title;
		this.content = content;
		this.street_id = street_id;
		this.street_name = street_name;
		this.author = author;
		this.author_thumb = author_thumb;
		// Stores the caller's list itself rather than a copy, so later changes to that list are
		// seen through this object.
		this.photo = photo;
		this.date = date;
	}
}
