/*
 * Turns a JSON array text of streets into a list of Street objects in array order, copying ten
 * required string fields from each element. A missing required key throws JSONException and fails
 * the whole list.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Street;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseStreet {

	public static List<Street> getListStreet(String streetstr)throws Exception {
		
		List<Street> mlists=new ArrayList<Street>();
		JSONArray array=new JSONArray(streetstr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			String id=item.getString("id");
			String name=item.getString("name");
			String url=item.getString("href");
			String imageurl=item.getString("thumb");
			String itemnum=item.getString("TotalProducts");
			String shopnum=item.getString("TotalShops");
			String bgurl=item.getString("bg");
			String color=item.getString("color");
			String icon=item.getString("icon");
			String agreement=item.getString("agreement");
			Street street;
			// "type" is the only optional key, so a record without it gets a null type rather than
			// failing.
			String type=null;
			
			if(item.has("type")){
				type=item.getString("type");
			}
			street=new Street(id, name, url, imageurl, itemnum, shopnum, bgurl, color, icon, agreement,type);
			mlists.add(street);
		}

		return mlists;
	}

}
