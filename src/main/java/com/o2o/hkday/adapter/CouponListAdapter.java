package com.o2o.hkday.adapter;

import android.content.Context;

import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.model.Coupon_List;

import java.util.List;

/**
 * The user's coupons: title, image and the last day of validity.
 */
public class CouponListAdapter extends OfferItemListAdapter<Coupon_List> {

	public CouponListAdapter(Context context, List<Coupon_List> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(Coupon_List item) {
		return item.getTitle();
	}

	@Override
	protected String getImage(Coupon_List item) {
		return item.getImage();
	}

	/** The coupon is valid until date_end; without one the deadline row is hidden. */
	@Override
	protected String getDeadline(Coupon_List item) {
		String dateEnd = item.getDate_end();
		return dateEnd != null && !dateEnd.isEmpty() ? NumberFormat.convertDateFormat(dateEnd) : null;
	}
}
