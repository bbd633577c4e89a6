/*
 * Parses the home-screen JSON response and stores its parts in static fields of MainActivity
 * rather than returning them. The optional "charity" block fills the NGO banner, the charity
 * street id and name, and the charity highlight list. The optional "shop_service" block fills the
 * highlight banners, the description, the street list and the hot item list. Nested values are
 * read as text and passed to the other parsers.
 */
package com.o2o.hkday.Jsonparse;

import android.util.Log;

import com.google.gson.Gson;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.model.NgoBanner;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseNewMain {
	public static void parse(String str) throws Exception
	{
		Gson Gson=new Gson();
		JSONObject jo=new JSONObject(str);
		if(jo.has("charity"))
		{
			NgoBanner ngo= new NgoBanner();
			JSONObject jo1 = jo.getJSONObject("charity");
			String url =jo1.getString("home_image");
			String description = jo1.getString("description");
			String streetid =jo1.getString("street_id");
			String streetname =jo1.getString("street_name");
			ngo.setHome_image(url);
			ngo.setHome_description(description);
			ngo.setStreet_id(streetid);
			// Statics are assigned as each value is read, so an exception later on leaves the
			// earlier assignments in place.
			MainActivity.ngo_banner=ngo;
			MainActivity.charityStreetId = streetid;
			MainActivity.charityStreetName = streetname;
			String list = jo1.getString("banners");
			Log.d("charity_highlight",list) ;
			MainActivity.charityHighlightList=JsonParseStreetHighlights.getListhightlight(list);
		}
		if(jo.has("shop_service"))
		{
			JSONObject jo2 = jo.getJSONObject("shop_service");
			String list1 = jo2.getString("banner");
			MainActivity.highlight= JsonParseHighlights.getListhightlight(list1);
			String description=jo2.getString("description");
			MainActivity.shopServiceDescription=description;
			String street= jo2.getString("street");
			MainActivity.street=JsonParseStreet.getListStreet(street);
			List<Street_Items_List> item = new ArrayList<Street_Items_List>();
			JSONArray jsonarr= jo2.getJSONArray("hot");
			// Each element of "hot" is read as text and mapped by Gson to one Street_Items_List,
			// in array order.
			for(int i=0;i<jsonarr.length();i++)
			{
				String furnishItemJsonStr = jsonarr.getString(i);
				Street_Items_List furnishItem = Gson.fromJson(furnishItemJsonStr,
						Street_Items_List.class);
				item.add(furnishItem);
			}//for
			// dailyHighLight must already be non-null here, because only its hot list is replaced.
			MainActivity.dailyHighLight.setHot(item);
		}//if shop_service exist
	}
}
