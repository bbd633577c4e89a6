/*
 * Fills OfferItemListAdapter's offer_item rows with a shop offer's title and image. Because
 * getDeadline is not overridden, the deadline row stays hidden.
 */
package com.o2o.hkday.adapter;

import android.content.Context;

import com.o2o.hkday.model.Shop_Offer_List;

import java.util.List;

/**
 * A shop's offers: title and image of each offer.
 */
public class ShopOfferListAdapter extends OfferItemListAdapter<Shop_Offer_List> {

	public ShopOfferListAdapter(Context context, List<Shop_Offer_List> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(Shop_Offer_List item) {
		return item.getTitle();
	}

	@Override
	protected String getImage(Shop_Offer_List item) {
		return item.getImage();
	}
}
