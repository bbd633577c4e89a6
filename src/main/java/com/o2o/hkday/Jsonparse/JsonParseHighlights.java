package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Highlight;

import java.util.List;

public class JsonParseHighlights {

	/**
	 * The home page's banners have the same form as a street's, so they are parsed alike.
	 */
	public static List<Highlight> getListhightlight(String str) throws Exception {
		return JsonParseStreetHighlights.getListhightlight(str);
	}
}
