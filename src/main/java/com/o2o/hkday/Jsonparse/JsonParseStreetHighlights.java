/*
 * Turns a JSON array of banners into Highlight objects, one per element and in array order; the
 * home page banners are parsed here too, through JsonParseHighlights.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Highlight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseStreetHighlights {

	/**
	 * Parses a JSON array of banners. image, type and product_id are required; the other keys stay
	 * null when absent. An empty array gives an empty list.
	 */
	public static List<Highlight> getListhightlight(String str) throws Exception {
		List<Highlight> mlists = new ArrayList<Highlight>();
		JSONArray array = new JSONArray(str);
		for (int i = 0; i < array.length(); i++) {
			// An element that is not a JSON object makes getJSONObject throw, which loses the
			// whole list.
			JSONObject item = array.getJSONObject(i);
			String image = item.getString("image");
			String type = item.getString("type");
			String product_id = item.getString("product_id");
			String ga_tag = null;
			// has() is checked first because getString throws on a missing key, and that would
			// drop every banner.
			if (item.has("ga_tag")) {
				ga_tag = item.getString("ga_tag");
			}
			String street_name = null;
			if (item.has("street_name")) {
				street_name = item.getString("street_name");
			}
			String href = null;
			if (item.has("href")) {
				href = item.getString("href");
			}
			String agreement = null;
			if (item.has("agreement")) {
				agreement = item.getString("agreement");
			}
			String street_type = null;
			if (item.has("street_type")) {
				street_type = item.getString("street_type");
			}
			String product_type = null;
			if (item.has("product_type")) {
				product_type = item.getString("product_type");
			}
			// Argument order differs from read order: ga_tag comes before product_id, as the
			// Highlight constructor takes them.
			mlists.add(new Highlight(image, type, ga_tag, product_id, street_name, href,
					agreement, street_type, product_type));
		}
		return mlists;
	}
}
