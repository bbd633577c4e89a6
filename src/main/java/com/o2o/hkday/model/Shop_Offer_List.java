package com.o2o.hkday.model;

/**
 * One offer of a shop's offer list, as JsonParseShopOfferList builds it. The parser leaves
 * vendor_id and href null.
 */
public class Shop_Offer_List {
	private String offer_id;
	private String vendor_id;
	private String title;
	private String description;
	private String image;
	private String href;

	public Shop_Offer_List(String offer_id, String vendor_id, String title, String description,
			String image, String href) {
		this.offer_id = offer_id;
		this.vendor_id = vendor_id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.href = href;
	}

	public String getOffer_id() {
		return offer_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
