/*
 * Builds a SortAndFilter from an object with "Sorting" and "Filtering" keys. Each sorting entry
 * becomes a Sorting, and each filtering entry becomes a Filtering carrying its own list of
 * Classification options. Both keys must be present, but either may be JSON null, which leaves its
 * list empty.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Classification;
import com.o2o.hkday.model.Filtering;
import com.o2o.hkday.model.SortAndFilter;
import com.o2o.hkday.model.Sorting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseSortFilter {
	public static SortAndFilter getListFromString(String string) throws Exception{
		
		List<Sorting> sort_list=new ArrayList<Sorting>();
		List<Filtering> filter_list=new ArrayList<Filtering>();
		SortAndFilter sf;
		JSONObject objects=new JSONObject(string);
		String sortings=objects.getString("Sorting");
		// A JSON null comes back from getString as "null". Checking for it gives an empty sort
		// list instead of a parse failure.
		if(!sortings.equals("null")){
			JSONArray sort_array=new JSONArray(sortings);
			for(int j=0;j<sort_array.length();j++){
				JSONObject sort_item=sort_array.getJSONObject(j);
				String sort_type=sort_item.getString("sorting_type");
				String sort_id=sort_item.getString("sorting_type_id");
				String sort_field=sort_item.getString("sorting_field");
				
				sort_list.add(new Sorting(sort_type, sort_id, sort_field));
			}
		}
		
		String filterings=objects.getString("Filtering");
		if(!filterings.equals("null")){
			// Filtering is also skipped when its value is an empty string, since new JSONArray("")
			// would throw. Classifications get the same two checks below.
			if(filterings.length()!=0){
			JSONArray filter_array=new JSONArray(filterings);
			for(int j=0;j<filter_array.length();j++){
				// A fresh list per filter keeps one filter's classifications out of the next. For
				// example, filter A with two options followed by filter B with a null
				// classification gives A two entries and B none.
				List<Classification> class_list=new ArrayList<Classification>();
				JSONObject filter_item=filter_array.getJSONObject(j);
				String filter_type=filter_item.getString("filtering_type");
				String filter_id=filter_item.getString("filtering_type_id");
				String filter_field=filter_item.getString("filtering_field");
				
				String classifications=filter_item.getString("classification");
				if(!classifications.equals("null")){
					if(!classifications.isEmpty()){
						JSONArray class_array=new JSONArray(classifications);
						for(int k=0;k<class_array.length();k++){
							JSONObject class_item=class_array.getJSONObject(k);
							String class_name=class_item.getString("classification_name");
							String class_id=class_item.getString("classification_type_id");
							
							class_list.add(new Classification(class_name, class_id));
						}
					}
				}				
				filter_list.add(new Filtering(filter_type, filter_id, filter_field, class_list));
				
			}
			}
		}
		
		sf=new SortAndFilter(sort_list, filter_list);
		return sf;
	}
	

}
