/*
 * Parses one street offer object into an OfferDetail with its attached products. It mirrors the
 * shop-offer parser but reads "street_offer_id" and "street_id" in place of the offer and vendor
 * ids. Product entries are re-parsed from the text of the "product" value.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.OfferDetail;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseStreetOfferDetail {

	public static OfferDetail getItem(String offer) throws Exception {

		List<Street_Items_List> productlist = new ArrayList<Street_Items_List>();

		JSONObject item = new JSONObject(offer);
		String offer_id = item.getString("street_offer_id");
		String imageurl = item.getString("image");
		String sort_order = item.getString("sort_order");
		String status = item.getString("status");
		String street_id = item.getString("street_id");
		String date_added = item.getString("deadline");
		String title = item.getString("title");
		String description = item.getString("description");

		String relativeproduct = item.getString("product");
		// Both a JSON null (seen as the text "null") and an empty string skip parsing, since new
		// JSONArray would throw on either. The offer then has an empty product list.
		if (!relativeproduct.equals("null")&&!relativeproduct.isEmpty()) {
			JSONArray relativearray = new JSONArray(relativeproduct);

			for (int j = 0; j < relativearray.length(); j++) {
				JSONObject relativeitem = relativearray.getJSONObject(j);
				String relative_id = relativeitem.getString("product_id");
				String relative_name = relativeitem.getString("name");
				String relative_shopname = relativeitem.getString("vendor_name");
				String relative_href = relativeitem.getString("href");
				String relative_imgurl = relativeitem.getString("thumb");
				String relative_price = relativeitem.getString("price");
				String relative_oldprice = relativeitem.getString("old_price");
				String relative_like = relativeitem.getString("like");
				String relative_type = relativeitem.getString("type");
				String relative_raing = relativeitem.getString("rating");
				// The keys brand, brand_logo, procode_price and addon are optional and default to
				// null, null, false and 0.
				String brand=null;
				if(relativeitem.has("brand")){
					brand=relativeitem.getString("brand");
				}
				String brand_logo=null;
				if(relativeitem.has("brand_logo")){
					brand_logo=relativeitem.getString("brand_logo");
				}
				boolean procode_price=false;
				if(relativeitem.has("procode_price")){
					procode_price=relativeitem.getBoolean("procode_price");
				}
				int addon = 0;
				if(relativeitem.has("addon")){
					addon=relativeitem.getInt("addon");
				};
				// The sixth argument is null, so these products carry no description.
				productlist.add(new Street_Items_List(relative_id,
						relative_imgurl, relative_name, relative_shopname,
						relative_like, null, relative_href, relative_price,
						relative_oldprice, relative_type, relative_raing,brand,brand_logo,procode_price,addon));
			}
		}

		// The fifth slot, which the shop-offer parser fills with vendor_id, is null here, and
		// street_id goes in the sixth. The "deadline" value is passed in the date_added position.
		return new OfferDetail(offer_id, imageurl, sort_order, status, null, street_id,
				date_added, title, description, productlist);
	}

}
