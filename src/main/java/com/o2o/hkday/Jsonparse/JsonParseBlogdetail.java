/*
 * Turns one blog entry's JSON object text into a BlogDetail. It copies seven string fields as they
 * are and splits the photo field into a list of image paths.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.BlogDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonParseBlogdetail {
	public static BlogDetail getItem(String blog) throws Exception {
		List<String> photo=new ArrayList<String>();
		JSONObject item=new JSONObject(blog);
		String street_id=item.getString("street_id");
		String street_name=item.getString("street_name");
		String title=item.getString("title");
		String author=item.getString("author");
		String author_thumb=item.getString("author_thumb");
		String content=item.getString("content");
		String date=item.getString("date");
		String photostr=item.getString("photo");
		// The literal text "null" leaves the photo list empty. Otherwise the brackets are dropped
		// and the text is split on commas, so ["a\/b.jpg","c.jpg"] gives a/b.jpg and c.jpg. Empty
		// pieces such as the one from "[]" are skipped.
		if (!photostr.equals("null")){
			String[] list=photostr.replace("[", "").replace("]", "").split(",");
			for (int i=0;i<list.length;i++){
				list[i]=list[i].replace("\"", "").replace("\\/", "/");
				if (!list[i].isEmpty()) photo.add(list[i]);
			}
		}
		return new BlogDetail(title, content, street_id, street_name, author, author_thumb, photo, date);
	}
}
