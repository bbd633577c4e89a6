/*
 * Maps each element of a JSON array text to a Shop_News_List holding its six string fields,
 * keeping array order. Every key is required: a missing one makes getString throw JSONException,
 * and no list is returned. An input of "[]" gives an empty list.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Shop_News_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopNewsList {

	public static List<Shop_News_List> getListItems(String newsstr) throws Exception{
		
		List<Shop_News_List> mlists=new ArrayList<Shop_News_List>();
		JSONArray array=new JSONArray(newsstr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			String news_id=item.getString("news_id");
			String vendor_id=item.getString("vendor_id");
			String image=item.getString("image");
			String title=item.getString("title");
			String description=item.getString("description");
			String href=item.getString("href");
			
			Shop_News_List list;
			list=new Shop_News_List(news_id, vendor_id, image, title, description, href);
			mlists.add(list);
		}

		return mlists;
	}

}
