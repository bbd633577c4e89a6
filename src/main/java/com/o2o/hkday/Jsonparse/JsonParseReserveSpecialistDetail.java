/*
 * Reads DescriptionC, DoctorNameC and SpecialistID from one JSON object into a
 * ReserveSpecialistDetail; a missing key throws a JSONException.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveSpecialistDetail;

import org.json.JSONObject;

public class JsonParseReserveSpecialistDetail {
	public static ReserveSpecialistDetail getItem(String item1) throws Exception
	{ 
		JSONObject item =new JSONObject(item1);
		String description =item.getString("DescriptionC");
		String doctornamec=item.getString("DoctorNameC");
        String specid=item.getString("SpecialistID");
        ReserveSpecialistDetail itemdetail=new ReserveSpecialistDetail(description,doctornamec,specid);
		return itemdetail;
	}
}
