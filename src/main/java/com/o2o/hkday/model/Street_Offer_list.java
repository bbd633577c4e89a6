package com.o2o.hkday.model;

import java.util.List;

/**
 * One offer of a street's offer list, as JsonParseStreetOfferList builds it. The parser leaves
 * street_id and href null.
 */
public class Street_Offer_list {
	private String offer_id;
	private String street_id;
	private String title;
	private String description;
	private String image;
	private String href;
	private String date;
	private String quantity;
	private List<RelativeProduct> product;

	public Street_Offer_list(String offer_id, String street_id, String title, String description,
			String image, String href, String date, String quantity, List<RelativeProduct> product) {
		this.offer_id = offer_id;
		this.street_id = street_id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.href = href;
		this.date = date;
		this.quantity = quantity;
		this.product = product;
	}

	public String getOffer_id() {
		return offer_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The offer's deadline, as text.
	 */
	public String getDate() {
		return date;
	}
}
