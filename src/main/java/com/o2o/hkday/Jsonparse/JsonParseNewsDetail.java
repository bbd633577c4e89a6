/*
 * Turns one news-item JSON object into a NewsDetail by copying ten string fields.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.NewsDetail;

import org.json.JSONObject;

public class JsonParseNewsDetail {
	/**
	 * Every key is read with getString, so a missing key throws a JSONException; the "title" value
	 * becomes the last constructor argument.
	 */
	public static NewsDetail getItem(String iteminfo) throws Exception
	{ 
		JSONObject item = new JSONObject(iteminfo);
		String id= item.getString("information_id");
		String description= item.getString("description");
		String streetid=item.getString("street_id");
		String status=item.getString("status");
		String language_id= item.getString("language_id");
		String vendor =item.getString("vendor_id");
		String imgurl=item.getString("image");
		String date=item.getString("date_added");
		String storeid=item.getString("store_id");
		String name= item.getString("title");
		NewsDetail itemdetail=new NewsDetail(id,description,streetid,status,language_id,vendor,imgurl,date,storeid,name);
		return itemdetail;
	}
}
