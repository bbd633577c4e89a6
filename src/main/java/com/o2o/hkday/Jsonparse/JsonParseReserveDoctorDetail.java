/*
 * Reads six required string fields of one doctor record into a ReserveDoctorDetail; any missing
 * key throws a JSONException.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveDoctorDetail;

import org.json.JSONObject;

public class JsonParseReserveDoctorDetail {
	public static ReserveDoctorDetail getItem(String item1) throws Exception
	{ 
		JSONObject item =new JSONObject(item1);
		String doctornamec =item.getString("DoctorNameC");
		// Qualification1, Qualification2, LocCode, DoctorID and SpecialistID go in as data1 to
		// data5, in that order.
		String data1 =item.getString("Qualification1");
		String data2=item.getString("Qualification2");
		String data3=item.getString("LocCode");
		String data4=item.getString("DoctorID");
		String data5=item.getString("SpecialistID");
        ReserveDoctorDetail itemdetail=new ReserveDoctorDetail(doctornamec,data1,data2,data3,data4,data5);
		return itemdetail;
	}
}
