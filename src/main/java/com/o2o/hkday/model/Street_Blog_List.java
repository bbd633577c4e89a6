/*
 * Holds one blog post as eight text fields set once by the constructor and read through getters,
 * with no way to change them afterwards.
 */
package com.o2o.hkday.model;

/**
 * One blog post of a street's blog list, as JsonParseBlogList builds it.
 */
public class Street_Blog_List {
	private String id;
	private String title;
	private String thumb;
	private String author;
	private String author_thumb;
	private String brief;
	private String content;
	private String date;

	/**
	 * Eight String arguments by position; brief and content sit side by side, so a swap compiles
	 * and shows the wrong text.
	 */
	public Street_Blog_List(String id, String title, String thumb, String author,
			String author_thumb, String brief, String content, String date) {
		this.id = id;
		this.title = title;
		this.thumb = thumb;
		this.author = author;
		this.author_thumb = author_thumb;
		this.brief = brief;
		this.content = content;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthor_thumb() {
		return author_thumb;
	}

	/**
	 * A short line about the author.
	 */
	public String getBrief() {
		return brief;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
