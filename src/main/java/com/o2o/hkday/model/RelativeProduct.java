package com.o2o.hkday.model;

/**
 * A product linked to a street offer: only its id and thumbnail.
 */
public class RelativeProduct {
	private String product_id;
	private String thumb;

	public RelativeProduct(String product_id, String thumb) {
		this.product_id = product_id;
		this.thumb = thumb;
	}
}
