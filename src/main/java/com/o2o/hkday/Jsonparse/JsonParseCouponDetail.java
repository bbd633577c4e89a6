/*
 * Builds one CouponDetail from a single coupon's JSON object text by copying ten string fields,
 * where the JSON keys image, name and description supply the couponimage, title and content
 * values.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.CouponDetail;

import org.json.JSONObject;

public class JsonParseCouponDetail {
	
	public static CouponDetail getItem(String coupon) throws Exception{
		CouponDetail mlist;
		JSONObject item=new JSONObject(coupon);
		String coupon_id=item.getString("coupon_id");
		String vendor_id=item.getString("vendor_id");
		String vendor_name=item.getString("vendor_name");
		String vendor_image=item.getString("vendor_image");
		String couponimage=item.getString("image");
		String title=item.getString("name");
		String content=item.getString("description");
		String quota =item.getString("quota");
		String date_start=item.getString("date_start");
		String date_end =item.getString("date_end");	
		// All ten keys are required: getString throws for any missing one, so no partly filled
		// CouponDetail is ever returned.
		mlist = new CouponDetail(coupon_id, vendor_id, vendor_name, vendor_image, quota, title, content, couponimage, date_start, date_end);
		return mlist;
	}
}
