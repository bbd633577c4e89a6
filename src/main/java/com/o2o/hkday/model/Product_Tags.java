/*
 * Pairs a tag's text with its href string; the constructor takes the tag first and the href
 * second.
 */
package com.o2o.hkday.model;

public class Product_Tags {
	private String _tag;
	private String _href;
	public Product_Tags(String tag, String href) {
		this._tag = tag;
		this._href = href;
	}
	
	public String get_tag() {
		return _tag;
	}
	public void set_tag(String _tag) {
		this._tag = _tag;
	}
	public String get_href() {
		return _href;
	}
	public void set_href(String _href) {
		this._href = _href;
	}
	
	
}
