/*
 * Converts a JSON array of health diary entries into HealthDiary objects, one per element and in
 * order. Every entry needs thirteen string keys. An entry whose VacID is not "0" also gets a
 * DiaryVac built from its nested detail object, which uses the same six keys the vaccine list
 * parser reads.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.model.HealthDiary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseDiaryList {
	public static ArrayList<HealthDiary> getListItems(String healthdiarystr) throws Exception{
		ArrayList<HealthDiary> mlists=new ArrayList<HealthDiary>();
		HealthDiary mlist;

		JSONArray array = new JSONArray(healthdiarystr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			String title=item.getString("title");
			String content=item.getString("description");
			String startdate=item.getString("date_start");
			String enddate=item.getString("date_end");
			String  starttime=item.getString("time_start");
			String endtime=item.getString("time_end");	
			String diary_id=item.getString("diary_id");
			String status=item.getString("status");
			String color=item.getString("color");
			String notification_time=item.getString("notification_time");
			String booking_id=item.getString("BookingID");
		    String vac_id=item.getString("VacID");
		    String detail=item.getString("detail");
		    // An entry without a vaccine keeps an empty list, never null, and the list never holds
		    // more than one DiaryVac.
		    List<DiaryVac> vacs=new ArrayList<DiaryVac>();
		    if (!vac_id.equals("0") && vac_id!=null){
		    	// The detail string is parsed again as its own JSON object. So for a VacID such as
		    	// "12", the detail text must hold all six vaccine keys or the whole call throws
		    	// and returns nothing.
		    	JSONObject detailitem=new JSONObject(detail);
		    	String vacid=detailitem.getString("VacID");
		    	String brand=detailitem.getString("BrandName");
		    	String des=detailitem.getString("Description");
		    	String dosage=detailitem.getString("Dosages");
		    	String period=detailitem.getString("RequiredPeriod");
		    	String note=detailitem.getString("ScheduleNote");
		    	vacs.add(new DiaryVac(vacid, brand, des, dosage, period, note));
		    }
			mlist=new HealthDiary(diary_id, title, content, startdate, starttime, enddate, endtime,
					status, color, notification_time, booking_id, vac_id, vacs);
			mlists.add(mlist);
				
			
		}
		
		return mlists;
	}
}
