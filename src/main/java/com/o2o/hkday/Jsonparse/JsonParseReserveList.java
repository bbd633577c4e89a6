/*
 * Converts a JSON array of booking records into UserReservedlist objects, one per element in array
 * order, each read from twelve required string keys.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.UserReservedlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseReserveList {
	
	/**
	 * An element missing any one of the keys makes getString throw, so no partial list is
	 * returned.
	 */
	public static List<UserReservedlist> getListUserfromString(String p) throws Exception
	{
		List<UserReservedlist> mlists=new ArrayList<UserReservedlist>();
  	  	JSONArray array=new JSONArray(p);
  	  	for(int i=0;i<array.length();i++)
  	  	{
  	  		JSONObject item = array.getJSONObject(i);
  	  		// BookingID becomes schedule_id, and LocCode below becomes vender_id.
  	  		String schedule_id=item.getString("BookingID");
  	  		String date=item.getString("date");
  	  		String thumb=item.getString("thumb");
  	  		String timestart=item.getString("timestart");
  	  		String timeend=item.getString("timeend");
  	  		String vendor_name= item.getString("vendor_name");
  	  		String specialist_name = item.getString("specialist_name");
  	  		String status = item.getString("status");
  	  		String vender_id = item.getString("LocCode");
  	  		String doctor_id = item.getString("DoctorID");
  	  		String doctor_name = item.getString("DoctorName");
  	  		String group = item.getString("Group");
  	  		// The constructor takes thumb after status rather than in read order, so argument
  	  		// positions must be kept in step with it.
  	  		UserReservedlist reservedlist = new UserReservedlist(schedule_id,date,timestart,timeend,vendor_name,specialist_name,status,thumb,vender_id,doctor_id,doctor_name,group);
  	  		mlists.add(reservedlist);
  	  	}
		return mlists;
	}
}
