package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Shops;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseShops {

	/**
	 * Parses one shop object. vendor_type and vendor_images are optional and stay null when absent
	 * or JSON null; every other key is required.
	 */
	public static Shops getListShopdetail(String shopstr) throws Exception {
		JSONObject item = new JSONObject(shopstr);
		String vendor_id = item.getString("vendor_id");
		String vendor_name = item.getString("vendor_name");
		String vendor_image = item.getString("vendor_image");
		String vendor_description = item.getString("vendor_description");
		String total_product = item.getString("total_product");
		String address_1 = item.getString("address_1");
		String telephone = item.getString("telephone");
		String email = item.getString("email");
		String store_url = item.getString("store_url");
		String vendor_type = null;
		if (item.has("vendor_type") && !item.isNull("vendor_type")) {
			vendor_type = item.getString("vendor_type");
		}
		String[] vendor_images = null;
		if (item.has("vendor_images") && !item.isNull("vendor_images")) {
			JSONArray imagearray = item.getJSONArray("vendor_images");
			vendor_images = new String[imagearray.length()];
			for (int i = 0; i < imagearray.length(); i++) {
				vendor_images[i] = imagearray.getString(i);
			}
		}
		return new Shops(vendor_id, vendor_name, vendor_image, vendor_images, vendor_type,
				vendor_description, total_product, address_1, telephone, email, store_url);
	}

	/**
	 * Parses a JSON array of texts, such as the ids of the followed vendors.
	 */
	public static List<String> getFollowCheck(String str) throws Exception {
		List<String> mlists = new ArrayList<String>();
		JSONArray array = new JSONArray(str);
		for (int i = 0; i < array.length(); i++) {
			mlists.add(array.getString(i));
		}
		return mlists;
	}
}
