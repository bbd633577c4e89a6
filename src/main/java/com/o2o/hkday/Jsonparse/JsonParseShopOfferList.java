/*
 * Reduces each element of a JSON offer array to a Shop_Offer_List with its id, title, description
 * and image. The second and sixth constructor slots are always null here, and any missing key
 * throws JSONException.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Shop_Offer_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopOfferList {
	
	public static List<Shop_Offer_List> getListItems(String offerstr) throws Exception{
		
		List<Shop_Offer_List> mlists=new ArrayList<Shop_Offer_List>();
		JSONArray array=new JSONArray(offerstr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			String offer_id=item.getString("offer_id");
			String image=item.getString("image");
			String title=item.getString("title");
			String description=item.getString("description");
			mlists.add(new Shop_Offer_List(offer_id, null, title, description, image, null));
		}

		return mlists;
	}

}
