/*
 * Holds three image address strings for one product, labelled popup, thumb and original.
 */
package com.o2o.hkday.model;

public class Product_Images {
	private String _popup;
	private String _thumb;
	private String _original;
	/**
	 * The third argument fills the original image field, in the order popup, thumb, original.
	 */
	public Product_Images(String popup, String thumb, String oriString) {
		this._popup = popup;
		this._thumb = thumb;
		this._original = oriString;
	}
	public String get_popup() {
		return _popup;
	}
	public void set_popup(String _popup) {
		this._popup = _popup;
	}
	public String get_thumb() {
		return _thumb;
	}
	public void set_thumb(String _thumb) {
		this._thumb = _thumb;
	}
	public String get_original() {
		return _original;
	}
	public void set_original(String _original) {
		this._original = _original;
	}
	
}
