/*
 * Maps a JSON array of doctor records to ReserveDoctorlist entries holding DoctorID, DoctorNameC
 * and DoctorNameE.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveDoctorlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseReserveDoctorlist {
	/**
	 * Each element must contain all three keys or getString throws; an empty array returns an
	 * empty list.
	 */
	public static List<ReserveDoctorlist> getListUserfromString(String p) throws Exception
	{
		List<ReserveDoctorlist> mlists=new ArrayList<ReserveDoctorlist>();
  	  	JSONArray doctorlist=new JSONArray(p);
  	  	for(int i=0;i<doctorlist.length();i++)
  	  	{
  	  		JSONObject item = doctorlist.getJSONObject(i);
  	  		String doctorid= item.getString("DoctorID");
  	  		String doctornamec= item.getString("DoctorNameC");
  	  		String doctornamee= item.getString("DoctorNameE");
  	  		mlists.add(new ReserveDoctorlist(doctorid,doctornamec,doctornamee));
  	  	}
		return mlists;
	}
}
