package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Street_Blog_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseBlogList {

	/**
	 * Parses a JSON array of blog posts. Every key is required, so one missing key throws
	 * JSONException and no list is returned. An empty array gives an empty list.
	 */
	public static List<Street_Blog_List> getListItems(String blogstr) throws Exception {
		List<Street_Blog_List> mlists = new ArrayList<Street_Blog_List>();
		JSONArray array = new JSONArray(blogstr);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String thumb = item.getString("thumb");
			String author = item.getString("author");
			String author_thumb = item.getString("author_thumb");
			String brief = item.getString("brief");
			String content = item.getString("content");
			String date = item.getString("date");
			mlists.add(new Street_Blog_List(id, title, thumb, author, author_thumb, brief,
					content, date));
		}
		return mlists;
	}
}
