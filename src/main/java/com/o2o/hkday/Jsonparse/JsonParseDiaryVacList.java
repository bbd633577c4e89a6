/*
 * Maps a JSON array of vaccine records into DiaryVac objects in array order, using the same six
 * keys that the diary parser reads from a diary's detail object.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.DiaryVac;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseDiaryVacList {
	public static List<DiaryVac> getListItems(String input) throws Exception{
		List<DiaryVac> mlists=new ArrayList<DiaryVac>();
		DiaryVac vac;
		// Input that is not a JSON array, or any element missing one of the six keys, makes the
		// method throw.
		JSONArray array = new JSONArray(input);
		for (int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			String vac_id=item.getString("VacID");
			String brand=item.getString("BrandName");
			String description=item.getString("Description");
			String dosage=item.getString("Dosages");
			String period=item.getString("RequiredPeriod");
			String note=item.getString("ScheduleNote");
			vac=new DiaryVac(vac_id, brand, description, dosage, period, note);
			
			mlists.add(vac);
		}
		
		return mlists;
	}
}
