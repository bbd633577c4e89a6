/*
 * Fills OfferItemListAdapter's offer_item rows with a shop news item's title and image. Because
 * getDeadline is not overridden, the base class hides the deadline row.
 */
package com.o2o.hkday.adapter;

import android.content.Context;

import com.o2o.hkday.model.Shop_News_List;

import java.util.List;

/**
 * A shop's news: title and image of each item.
 */
public class ShopNewsListAdapter extends OfferItemListAdapter<Shop_News_List> {

	public ShopNewsListAdapter(Context context, List<Shop_News_List> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(Shop_News_List item) {
		return item.getTitle();
	}

	@Override
	protected String getImage(Shop_News_List item) {
		return item.getImage();
	}
}
