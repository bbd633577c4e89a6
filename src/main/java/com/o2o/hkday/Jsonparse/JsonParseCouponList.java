/*
 * Parses a JSON array of coupons into Coupon_List objects, one per element and in array order.
 * Each holds seven of the fields the detail parser reads, without the vendor fields.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Coupon_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseCouponList {
	/**
	 * An empty array text "[]" gives an empty list. A missing key in any element throws and
	 * discards every coupon parsed before it.
	 */
	public static List<Coupon_List> getListItems(String couponstr) throws Exception{
		List<Coupon_List> mlists=new ArrayList<Coupon_List>();
		Coupon_List mlist;
		
		JSONArray array=new JSONArray(couponstr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			
			String coupon_id=item.getString("coupon_id");
			String couponimage=item.getString("image");
			String title=item.getString("name");
			String content=item.getString("description");
			String quota =item.getString("quota");
			String date_start=item.getString("date_start");
			String date_end =item.getString("date_end");	
			mlist = new Coupon_List(coupon_id, quota, title, content, couponimage, date_start, date_end);
			mlists.add(mlist);
		}
		
		return mlists;
	}
}
