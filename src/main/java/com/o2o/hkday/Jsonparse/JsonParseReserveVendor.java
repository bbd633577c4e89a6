/*
 * Extracts the "locations" array from a JSON object and maps each element to a ReserveVendor built
 * from LocCode, GroupC and GroupE.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveVendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseReserveVendor {
	public static List<ReserveVendor> getListUserfromString(String p) throws Exception
	{
		List<ReserveVendor> mlists=new ArrayList<ReserveVendor>();
		// The array arrives as text and is parsed a second time. An absent key throws, and an
		// empty array gives an empty list.
		String str=new JSONObject(p).getString("locations");
  	  	JSONArray locationLists=new JSONArray(str);
  	  	for(int i=0;i<locationLists.length();i++)
  	  	{
  	  		JSONObject item = locationLists.getJSONObject(i);
  	  		String vendor_id=item.getString("LocCode");
  	  		String vendor_namec= item.getString("GroupC");
  	  		String vendor_namee= item.getString("GroupE");
  	  		mlists.add(new ReserveVendor(vendor_id,vendor_namec,vendor_namee));
  	  	}
		return mlists;
	}
}
