/*
 * Extracts the "specialists" array from a JSON object and maps each element to a ReserveSpecialist
 * built from SpecialistID, DescriptionC and DescriptionE, in array order.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveSpecialist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseReserveSpecialist {
	public static List<ReserveSpecialist> getListUserfromString(String p) throws Exception
	{
		List<ReserveSpecialist> mlists=new ArrayList<ReserveSpecialist>();
		// The array is fetched as text and parsed again as a JSONArray; an absent "specialists"
		// key throws.
		String str=new JSONObject(p).getString("specialists");
  	  	JSONArray speicailLists=new JSONArray(str);
  	  	for(int i=0;i<speicailLists.length();i++)
  	  	{
  	  		JSONObject item = speicailLists.getJSONObject(i);
  	  		String specialist_id=item.getString("SpecialistID");
  	  		String specialist_namec= item.getString("DescriptionC");
  	  		String specialist_namee= item.getString("DescriptionE");
  	  		mlists.add(new ReserveSpecialist(specialist_id,specialist_namec,specialist_namee));
  	  	}
		return mlists;
	}
}
