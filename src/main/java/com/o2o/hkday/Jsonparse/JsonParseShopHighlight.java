/*
 * Maps a JSON array of vendor records to Street_Shop_Highlight objects in array order, reading
 * seven required keys from each element.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Street_Shop_Highlight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopHighlight {
	/**
	 * A missing key makes getString throw, so one bad element fails the whole list; an empty array
	 * gives an empty list.
	 */
	public static List<Street_Shop_Highlight> getListShop(String str) throws Exception
	{
		List<Street_Shop_Highlight> mlists=new ArrayList<Street_Shop_Highlight>();
  	  	JSONArray array=new JSONArray(str);
  	  	for(int i=0;i<array.length();i++)
  	  	{
  	  		JSONObject item = array.getJSONObject(i);
  	  		String id=item.getString("vendor_id");
  	  		String name= item.getString("name");
  	  		String thumb= item.getString("thumb");
  	  		String description=item.getString("description");
  	  		String href=item.getString("href");
  	  		// "followed" fills the like argument and "TotalProduct" fills productnum; both are
  	  		// kept as strings.
  	  		String like=item.getString("followed");
  	  		String productnum=item.getString("TotalProduct");
  	  		Street_Shop_Highlight highlight= new Street_Shop_Highlight(id,thumb,name,description,href,like,productnum);
  	  		mlists.add(highlight);
  	  	}
		return mlists;
	}
}
