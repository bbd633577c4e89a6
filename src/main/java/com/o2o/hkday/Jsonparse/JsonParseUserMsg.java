/*
 * Parses a JSON array of user records into UserMsg objects, each bundling profile strings with
 * nested collections of liked products, followed shops, addresses, reservations and B2B vendor
 * terms. For every record, scalar fields are read first. Each nested value is then fetched with
 * getString and, unless it is the text "null", re-parsed as a JSONArray. All lists are created per
 * record, so nothing carries over between users. A missing required key anywhere throws
 * JSONException and aborts the whole parse with no partial list.
 */
package com.o2o.hkday.Jsonparse;

import android.util.Log;

import com.o2o.hkday.model.ProductHistory;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.model.Street_Shop_List;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.model.UserB2B;
import com.o2o.hkday.model.UserMsg;
import com.o2o.hkday.model.UserReservedlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseUserMsg {

	public static List<UserMsg> getListUserfromString(String string)
			throws Exception {

		List<UserMsg> mlists = new ArrayList<UserMsg>();
		// Writes the full raw response, including email, telephone and address fields, to the
		// debug log.
		Log.d("response user", string);
		JSONArray array = new JSONArray(string);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			List<Street_Items_List> likeItemList = new ArrayList<Street_Items_List>();
			List<Street_Shop_List> followShopList = new ArrayList<Street_Shop_List>();
			List<UserAddress> userAddresses = new ArrayList<UserAddress>();
			List<UserReservedlist> reservedLists = new ArrayList<UserReservedlist>();
			List<ProductHistory> productHistoryList = new ArrayList<ProductHistory>();
			String agreement = item.getString("townhealth_agreement");
			String firstName = item.getString("firstname");
			String lastName = item.getString("lastname");
			String email = item.getString("email");
			String telephone = item.getString("telephone");
			String fax = item.getString("fax");
			// Age and income group ids default to the string "0" when their keys are absent, so
			// they are never null.
			String agegroupid = "0";
			String incomegroupid = "0";
			if(item.has("age_group_id")){
				agegroupid = item.getString("age_group_id");
			}
			if(item.has("monthly_income_group_id")){
				incomegroupid = item.getString("monthly_income_group_id");
			}

			String like = item.getString("like");
			if (!like.equals("null")) {
				JSONArray likearray = new JSONArray(like);
				for (int j = 0; j < likearray.length(); j++) {
					JSONObject likeityem = likearray.getJSONObject(j);
					String id = likeityem.getString("product_id");
					String name = likeityem.getString("name");
					String thumb = likeityem.getString("thumb");
					String des = likeityem.getString("description");
					String href = likeityem.getString("href");
					String shopname = likeityem.getString("vendor_name");
					String price = likeityem.getString("price");
					String oldprice = likeityem.getString("old_price");
					String vendor_like = likeityem.getString("like");
					String type = likeityem.getString("type");
					String rating = likeityem.getString("rating");
					// Liked products use the same item layout as offer products, with brand,
					// brand_logo, procode_price and addon optional (null, null, false, 0). Unlike
					// offer products, the description is read here and passed in the sixth slot.
					String brand=null;
					if(likeityem.has("brand")){
						brand=likeityem.getString("brand");
					}
					String brand_logo=null;
					if(likeityem.has("brand_logo")){
						brand_logo=likeityem.getString("brand_logo");
					}
					boolean procode_price=false;
					if(likeityem.has("procode_price")){
						procode_price=likeityem.getBoolean("procode_price");
					}
					int addon = 0;
					if(likeityem.has("addon")){
						addon = likeityem.getInt("addon");
					}
					likeItemList.add(new Street_Items_List(id, thumb, name,
							shopname, vendor_like, des, href, price,oldprice, type, rating,brand,brand_logo,procode_price,addon));
				}
			}

			String status = item.getString("status");
			String gender = item.getString("gender");
			String followed = item.getString("followed");
			// At this level "followed" is the user's list of followed shops. Each shop entry also
			// has its own "followed" key, which is read separately below.
			if (!followed.equals("null")) {
				JSONArray srrsyarray = new JSONArray(followed);
				for (int j = 0; j < srrsyarray.length(); j++) {
					JSONObject srrsyitem = srrsyarray.getJSONObject(j);
					String id = srrsyitem.getString("vendor_id");
					String name = srrsyitem.getString("name");
					String thumb = srrsyitem.getString("thumb");
					String des = srrsyitem.getString("description");
					String href = srrsyitem.getString("href");
					String follow = srrsyitem.getString("followed");
					String productNum = srrsyitem.getString("TotalProduct");
					// vendor_images is optional and stays null when absent; the other seven shop
					// keys are required.
					String vendorImage=null;
					if(srrsyitem.has("vendor_images")){
						vendorImage=srrsyitem.getString("vendor_images");
					}
					followShopList.add(new Street_Shop_List(id, thumb, name,
							des, href, follow, productNum,vendorImage));
				}
			}

			String address = item.getString("address");
			if (address != null) {
				// A JSON null address gives one placeholder UserAddress with empty id and text, so
				// the list then has exactly one entry rather than none. The other nested lists
				// stay empty on null.
				if (!address.equals("null")) {
					JSONArray addressarray = new JSONArray(address);
					for (int j = 0; j < addressarray.length(); j++) {
						JSONObject addressitem = addressarray.getJSONObject(j);
						String addressid = addressitem.getString("address_id");
						String detail = addressitem.getString("address");
						userAddresses.add(new UserAddress(addressid, detail));
					}
				} else {
					userAddresses.add(new UserAddress("", ""));
				}
			}

			String reserved = item.getString("reserved");
			if (!reserved.equals("null")) {
				JSONArray reservedarray = new JSONArray(reserved);
				for (int j = 0; j < reservedarray.length(); j++) {
					JSONObject reserveditem = reservedarray.getJSONObject(j);
					String schedule_id = reserveditem.getString("schedule_id");
					String date = reserveditem.getString("date");
					String timestart = reserveditem.getString("timestart");
					String timeend = reserveditem.getString("timeend");

					String vendor_name = reserveditem.getString("vendor_name");

					String specialist_name = reserveditem
							.getString("specialist_name");

					String rstatus = reserveditem.getString("status");
					String thumb = reserveditem.getString("thumb");
					String DoctorID = reserveditem.getString("DoctorID");
					String DoctorName = reserveditem.getString("DoctorName");
					String LocCode = reserveditem.getString("LocCode");
					String Group = reserveditem.getString("Group");
					// The constructor takes LocCode before DoctorID and DoctorName, which differs
					// from the order the keys are read. Keep this argument order when editing.
					reservedLists.add(new UserReservedlist(schedule_id, date,timestart, timeend, vendor_name, specialist_name,
							rstatus, thumb, LocCode, DoctorID, DoctorName, Group));

				}
			}
			List<UserB2B> userB2BList = new ArrayList<UserB2B>();
			// B2B may be absent or JSON null, and both leave userB2BList empty. Within an entry,
			// credit_line, credit_term and restaurant_name are optional and default to null.
			if(item.has("B2B")){
				String B2B = item.getString("B2B");
				if (!B2B.equals("null")) {
					JSONArray arrayB2B = new JSONArray(B2B);
					for(int k = 0;k<arrayB2B.length(); k++){
						JSONObject objectB2B = arrayB2B.getJSONObject(k);
						String id = objectB2B.getString("vendor_id");
						String name = objectB2B.getString("vendor_name");
						String status_b2b = objectB2B.getString("credit_customer");
						String discount = objectB2B.getString("discount");
						String credit_line = null;
						String credit_term = null;
						String restaurant_name = null;
						if(objectB2B.has("credit_line")){
							credit_line = objectB2B.getString("credit_line");
						}
						if(objectB2B.has("credit_term")){
							credit_term = objectB2B.getString("credit_term");
						}
						if(objectB2B.has("restaurant_name")){
							restaurant_name = objectB2B.getString("restaurant_name");
						}
						// credit_customer is read into status_b2b but passed fourth, after
						// discount.
						userB2BList.add(new UserB2B(id, name, discount, status_b2b,credit_line,credit_term,restaurant_name));
					}
				}
			}
			// patient_id and profile_pic are required and read last, so a record missing them
			// fails only after its nested lists are built.
			String pid = item.getString("patient_id");
			String profile = item.getString("profile_pic");
			mlists.add(new UserMsg(agreement, firstName, lastName, email,
					telephone, fax, likeItemList, status, followShopList,
					reservedLists, userAddresses, gender, pid, profile,
					productHistoryList,agegroupid,incomegroupid,userB2BList));

		}
		return mlists;
	}

}
