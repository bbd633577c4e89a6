/*
 * Converts a JSON array text of shop products into a list of Shop_Items_List objects, one per
 * element and in array order. readParse separately downloads the whole body of a URL as bytes. The
 * two methods share no state. getListItems works on a string already in hand, while readParse does
 * blocking network I/O.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Shop_Items_List;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShopItemList {

	/**
	 * Nine keys are required, and getString throws JSONException if any is missing. The keys
	 * brand, brand_logo, procode_price and addon are optional and default to null, null, false and
	 * 0. An input of "[]" yields an empty list.
	 */
	public static List<Shop_Items_List> getListItems(String shopitemliststr)
			throws Exception {

		List<Shop_Items_List> mlists = new ArrayList<Shop_Items_List>();
		JSONArray array = new JSONArray(shopitemliststr);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("product_id");
			String name = item.getString("name");
			String thumb = item.getString("thumb");
			String description = item.getString("description");
			String href = item.getString("href");
			String oldprice = item.getString("old_price");
			String price = item.getString("price");
			String like = item.getString("like");
			String type=item.getString("type");
			Shop_Items_List list;
			String brand=null;
			String brand_logo=null;
			boolean procode_price=false;
			int addon = 0;
			if(item.has("brand")){
				brand=item.getString("brand");
			}
			if(item.has("brand_logo")){
				brand_logo=item.getString("brand_logo");
			}
			if(item.has("procode_price")){
				procode_price=item.getBoolean("procode_price");
			}
			if(item.has("addon")){
				addon=item.getInt("addon");
			}
			list = new Shop_Items_List(id, thumb, name, like, description, href,
					oldprice, price,type,brand,brand_logo,procode_price,addon);
			mlists.add(list);
		}
		return mlists;
	}

	public static byte[] readParse(String urlPath) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream inStream = null;
		try {
			inStream = conn.getInputStream();
			// Reads in 1024-byte chunks until read returns -1 at end of stream. Only len bytes are
			// written each time, so a short final read adds no stale bytes from the buffer.
			while ((len = inStream.read(data)) != -1) {
				outStream.write(data, 0, len);
			}
		} finally {
			// The nested finally disconnects the connection even when closing the stream throws.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} finally {
				conn.disconnect();
			}
		}
		return outStream.toByteArray();
	}
}
