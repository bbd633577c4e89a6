/*
 * Converts a JSON array of street offers into Street_Offer_list objects, each with a deadline, a
 * quantity and a compact list of related products. Each related product is reduced to its id and
 * thumbnail. Offer fields are read first, then the offer's "product" text is re-parsed as its own
 * array.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.RelativeProduct;
import com.o2o.hkday.model.Street_Offer_list;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseStreetOfferList {
	public static List<Street_Offer_list> getListItems(String offerstr) throws Exception{
		
		List<Street_Offer_list> mlists=new ArrayList<Street_Offer_list>();
		JSONArray array=new JSONArray(offerstr);
		for(int i=0;i<array.length();i++){
			// Created inside the loop so each offer holds only its own products. A single shared
			// list would collect products from every earlier offer.
			List<RelativeProduct> relativeProducts = new ArrayList<RelativeProduct>();
			JSONObject item=array.getJSONObject(i);
			String offer_id=item.getString("street_offer_id");
			String image=item.getString("image");
			String title=item.getString("title");
			String description=item.getString("description");
			String date=item.getString("deadline");
			String quantity=item.getString("quantity");
			String productlist = item.getString("product");
			JSONArray relativearray = new JSONArray(productlist);
			for(int j = 0;j<relativearray.length();j++){
				JSONObject relativeitem = relativearray.getJSONObject(j);
				String product_id = relativeitem.getString("product_id");
				String thumb = relativeitem.getString("thumb");
				relativeProducts.add(new RelativeProduct(product_id, thumb));
			}
			// The second and sixth constructor slots are always null here.
			mlists.add(new Street_Offer_list(offer_id, null, title, description, image, null, date, quantity, relativeProducts));
		}

		return mlists;
	}


}
