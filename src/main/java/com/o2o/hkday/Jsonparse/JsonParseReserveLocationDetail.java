/*
 * Builds a ReserveLocationDetail from one location JSON object with eight required keys, passed to
 * the constructor in the order they are read.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.ReserveLocationDetail;

import org.json.JSONObject;

public class JsonParseReserveLocationDetail {
	/**
	 * A missing key makes getString throw a JSONException, so the caller gets no partial object.
	 */
	public static ReserveLocationDetail getItem(String item1) throws Exception
	{ 
		JSONObject item =new JSONObject(item1);
		String group =item.getString("GroupC");
		String abbr=item.getString("Abbreviation");
		String address=item.getString("AddressC");
		String description=item.getString("DescriptionC");
		String fax=item.getString("Fax");
		String tel=item.getString("Tel");
		String loccode=item.getString("LocCode");
		String status=item.getString("Status");
        ReserveLocationDetail itemdetail=new ReserveLocationDetail(group,abbr,address,description,fax,tel,loccode,status);
		return itemdetail;
	}
}
