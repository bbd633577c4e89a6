package com.o2o.hkday.model;

/**
 * One street of the home page, as JsonParseStreet builds it. The home page also makes charity
 * tabs of it, with a drawable id as text in place of the image url.
 */
public class Street {
	private String _id;
	private String _name;
	private String _url;
	private String _imageurl;
	private String _itemnum;
	private String _shopnum;
	private String _bgurl;
	private String _color;
	private String _icon;
	private String agreement;
	private String type;

	public Street(String id, String name, String url, String imageurl, String itemnum,
			String shopnum, String bgurl, String color, String icon, String agreement,
			String type) {
		this._id = id;
		this._name = name;
		this._url = url;
		this._imageurl = imageurl;
		this._itemnum = itemnum;
		this._shopnum = shopnum;
		this._bgurl = bgurl;
		this._color = color;
		this._icon = icon;
		this.agreement = agreement;
		this.type = type;
	}

	public String get_id() {
		return _id;
	}

	public String get_name() {
		return _name;
	}

	public String get_url() {
		return _url;
	}

	public String get_imageurl() {
		return _imageurl;
	}

	public String getAgreement() {
		return agreement;
	}

	/**
	 * Null when the JSON item had no "type".
	 */
	public String getType() {
		return type;
	}
}
