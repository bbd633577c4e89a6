package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReservationSchedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseReservetime {
	/**
	 * Expects a top-level array of slots. Every element needs timestart, timeend and status, or
	 * the call throws and no list is returned.
	 */
	public static List<ReservationSchedule> getListUserfromString(String p) throws Exception
	{
		List<ReservationSchedule> mlists=new ArrayList<ReservationSchedule>();
  	  	JSONArray slots=new JSONArray(p);
  	  	for(int i=0;i<slots.length();i++)
  	  	{
  	  		JSONObject item = slots.getJSONObject(i);
  	  		String timestart=item.getString("timestart");
  	  		String timeend=item.getString("timeend");
  	  		String status=item.getString("status");
  	  		mlists.add(new ReservationSchedule(timestart,timeend,status));
  	  	}
		return mlists;
	}
}
