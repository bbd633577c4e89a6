/*
 * Holds one coupon in full: its id, the vendor's id, name and image, quota, title, content,
 * picture and start and end dates, all as strings set once by the constructor and read through
 * getters.
 */
package com.o2o.hkday.model;

/**
 * One coupon in full, as JsonParseCouponDetail builds it.
 */
public class CouponDetail {
	private String coupon_id;
	private String vendor_id;
	private String vendor_name;
	private String vendor_image;
	private String quota;
	private String title;
	private String content;
	private String image;
	/**
	 * Dates stay as text, so ordering them needs a parse unless the format is fixed-width.
	 */
	private String date_start;
	private String date_end;

	/**
	 * All ten parameters are Strings, so passing two of them in the wrong order still compiles and
	 * silently swaps the fields.
	 */
	public CouponDetail(String coupon_id, String vendor_id, String vendor_name,
			String vendor_image, String quota, String title, String content, String image,
			String date_start, String date_end) {
		this.coupon_id = coupon_id;
		this.vendor_id = vendor_id;
		this.vendor_name = vendor_name;
		this.vendor_image = vendor_image;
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

	public String getVendor_name() {
		return vendor_name;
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
