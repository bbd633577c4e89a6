/*
 * Holds one entry of the coupon list as seven strings, set once by the constructor and read
 * through getters; it has no setters, so a changed coupon needs a new instance.
 */
package com.o2o.hkday.model;

/**
 * One coupon of the user's coupon list, as JsonParseCouponList builds it: title and content come
 * from "name" and "description".
 */
public class Coupon_List {
	private String coupon_id;
	private String quota;
	private String title;
	private String content;
	private String image;
	private String date_start;
	private String date_end;

	/**
	 * All seven parameters are Strings, so swapping title and content, or the two dates, compiles
	 * silently.
	 */
	public Coupon_List(String coupon_id, String quota, String title, String content, String image,
			String date_start, String date_end) {
		this.coupon_id = coupon_id;
		this.quota = quota;
		this.title = title;
		this.content = content;
		this.image = image;
		this.date_start = date_start;
		this.date_end = date_end;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public String getQuota() {
		return quota;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getDate_start() {
		return date_start;
	}

	public String getDate_end() {
		return date_end;
	}
}
