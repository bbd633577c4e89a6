/*
 * Holds the seven text values of a highlighted shop, set once through the constructor in the order
 * its parameters list them, with no setters.
 */
package com.o2o.hkday.model;

/**
 * A highlighted shop, as JsonParseShopHighlight builds it.
 */
public class Street_Shop_Highlight {
	private String vendor_id;
	private String thumb;
	private String name;
	private String description;
	private String href;
	private String like;
	/**
	 * The product count, kept as text; nothing in this class parses it.
	 */
	private String productnum;

	public Street_Shop_Highlight(String vendor_id, String thumb, String name, String description,
			String href, String like, String productnum) {
		this.vendor_id = vendor_id;
		this.thumb = thumb;
		this.name = name;
		this.description = description;
		this.href = href;
		this.like = like;
		this.productnum = productnum;
	}
}
