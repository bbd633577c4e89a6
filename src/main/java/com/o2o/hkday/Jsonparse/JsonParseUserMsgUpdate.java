/*
 * Turns a server reply holding a JSON array of user records into UserMsg objects kept in the
 * shared static list UserActivity.usermsg. For each record it reads the profile strings, then
 * builds five nested lists: liked items, followed shops, addresses, reservations and B2B entries.
 * Each nested list is built by taking a field's text and parsing it as a JSON array, and is
 * skipped when that text is "null". Optional keys are checked with has() and fall back to
 * defaults, while every other key is required. The shared list is emptied before each record is
 * added, so after the loop it holds only the last record.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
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

public class JsonParseUserMsgUpdate {

    /**
     * Takes the raw response body, which must parse as a JSON array or the JSONArray constructor
     * throws. Nothing is returned, because the result is left in UserActivity.usermsg. An empty
     * array runs no iterations and leaves that list as it was, even if it is null.
     */
    public static void getListUserfromString(String strresult) throws Exception {

        JSONArray arry = new JSONArray(strresult);
        for (int j = 0; j < arry.length(); j++) {
            JSONObject item = arry.getJSONObject(j);
            // Each record gets lists of its own, as its UserB2B list is.
            List<Street_Items_List> likeitemlist = new ArrayList<Street_Items_List>();
            List<Street_Shop_List> followshoplist = new ArrayList<Street_Shop_List>();
            List<UserReservedlist> reservedlistlist = new ArrayList<UserReservedlist>();
            List<UserAddress> addresslist = new ArrayList<UserAddress>();
            // These profile keys are read with getString and have no fallback. A record missing
            // any of them throws a JSONException out of the method before the shared list is
            // touched for that record.
            String agreement = item.getString("townhealth_agreement");
            String firstname = item.getString("firstname");
            String lastname = item.getString("lastname");
            String email = item.getString("email");
            String telephone = item.getString("telephone");
            String fax = item.getString("fax");
            // Age and income group ids default to the text "0" when the key is absent; a present
            // key is taken in its string form.
            String age_group_id = "0";
            if(item.has("age_group_id")){
                age_group_id = item.getString("age_group_id");
            }
            String income_group_id = "0";
            if(item.has("monthly_income_group_id")){
                income_group_id = item.getString("monthly_income_group_id");
            }

            // The liked items arrive as a field whose string form is either "null" or a JSON
            // array's text, and that text is parsed again into a JSONArray, so a value that is
            // neither would throw. The same pattern repeats for followed shops, addresses and
            // reservations.
            String strlike = item.getString("like");
            if (!strlike.equals("null")) {
                JSONArray likearray = new JSONArray(strlike);


                for (int i = 0; i < likearray.length(); i++) {
                    JSONObject likeitem = likearray.getJSONObject(i);
                    String product_id = likeitem.getString("product_id");
                    String name = likeitem.getString("name");
                    String thumb = likeitem.getString("thumb");
                    String description = likeitem.getString("description");
                    String href = likeitem.getString("href");
                    String vendor_name = likeitem.getString("vendor_name");
                    String price = likeitem.getString("price");
                    String old_price = likeitem.getString("old_price");
                    String like = likeitem.getString("like");
                    String type = likeitem.getString("type");
                    String rating = likeitem.getString("rating");
                    // brand and brand_logo stay null when absent, procode_price stays false and
                    // addon stays 0, so items lacking these keys still build.
                    String brand = null;
                    if(likeitem.has("brand")){
                        brand = likeitem.getString("brand");
                    }
                    String brand_logo = null;
                    if(likeitem.has("brand_logo")){
                        brand_logo = likeitem.getString("brand_logo");
                    }

                    boolean procode_price = false;
                    if(likeitem.has("procode_price")){
                        procode_price = likeitem.getBoolean("procode_price");
                    }
                    int addon = 0;
                    if(likeitem.has("addon")){
                        addon = likeitem.getInt("addon");
                    }
                    // The constructor arguments are not in the order the fields were read (thumb
                    // comes before name, vendor_name before like). When adding a field, match
                    // positions to the Street_Items_List constructor, not to the reads above.
                    likeitemlist.add(new Street_Items_List(product_id, thumb, name, vendor_name, like, description, href, price, old_price, type, rating,brand,brand_logo,procode_price,addon));
                }
            }
            String status = item.getString("status");
            String gender = item.getString("gender");
            String strfollow = item.getString("followed");

            if (!strfollow.equals("null")) {
                JSONArray vendorarray = new JSONArray(strfollow);

                for (int i = 0; i < vendorarray.length(); i++) {
                    JSONObject followitem = vendorarray.getJSONObject(i);
                    String vendor_id = followitem.getString("vendor_id");
                    String name = followitem.getString("name");
                    String thumb = followitem.getString("thumb");
                    String description = followitem.getString("description");
                    String href = followitem.getString("href");
                    String followed = followitem.getString("followed");
                    String TotalProduct = followitem.getString("TotalProduct");
                    // vendor_images is the only optional key for a followed shop; it is passed as
                    // null when missing.
                    String vendor_images = null;
                    if(followitem.has("vendor_images")){
                        vendor_images = followitem.getString("vendor_images");
                    }

                    followshoplist.add(new Street_Shop_List(vendor_id, thumb, name, description, href, followed, TotalProduct,vendor_images));
                }
            }

            String straddress = item.getString("address");
            if (!straddress.equals("null")) {
                JSONArray addressarray = new JSONArray(straddress);

                for (int i = 0; i < addressarray.length(); i++) {
                    JSONObject addressitem = addressarray.getJSONObject(i);
                    String address_id = addressitem.getString("address_id");
                    String address = addressitem.getString("address");
                    addresslist.add(new UserAddress(address_id, address));
                }
            }

            String strreserve = item.getString("reserved");
            if (!strreserve.equals("null")) {
                JSONArray reservedarray = new JSONArray(strreserve);
                for (int i = 0; i < reservedarray.length(); i++) {
                    JSONObject groupitem = reservedarray.getJSONObject(i);
                    String schedule_id = groupitem.getString("schedule_id");
                    String date = groupitem.getString("date");
                    String timestart = groupitem.getString("timestart");
                    String timeend = groupitem.getString("timeend");
                    String vendor_name = groupitem.getString("vendor_name");
                    String specialist_name = groupitem.getString("specialist_name");
                    // The reservation's own status is kept apart from the user's status read
                    // earlier. LocCode is passed ahead of DoctorID and DoctorName, again unlike
                    // the read order.
                    String status_r = groupitem.getString("status");
                    String thumb = groupitem.getString("thumb");
                    String DoctorID = groupitem.getString("DoctorID");
                    String DoctorName = groupitem.getString("DoctorName");
                    String LocCode = groupitem.getString("LocCode");
                    String Group = groupitem.getString("Group");
                    reservedlistlist.add(new UserReservedlist(schedule_id, date, timestart, timeend, vendor_name, specialist_name, status_r, thumb,LocCode,DoctorID,DoctorName,Group));
                }
            }

            List<UserB2B> userB2BList = new ArrayList<UserB2B>();
            // Unlike the other nested lists, B2B may be missing altogether. A missing key and a
            // "null" value both leave userB2BList empty rather than null.
            if(item.has("B2B")){
                String strb2b = item.getString("B2B");
                if (!strb2b.equals("null")) {
                    JSONArray b2b_array = new JSONArray(strb2b);
                    for (int l = 0; l < b2b_array.length(); l++) {
                        JSONObject b2b_item = b2b_array.getJSONObject(l);
                        String vendor_id = b2b_item.getString("vendor_id");
                        String vendor_name = b2b_item.getString("vendor_name");
                        String credit_customer = b2b_item.getString("credit_customer");
                        String discount = b2b_item.getString("discount");
                        // credit_line, credit_term and restaurant_name default to null, while
                        // vendor_id, vendor_name, credit_customer and discount are required.
                        String credit_line = null;
                        if(b2b_item.has("credit_line")){
                            credit_line = b2b_item.getString("credit_line");
                        }
                        String credit_term = null;
                        if(b2b_item.has("credit_term")){
                            credit_term = b2b_item.getString("credit_term");
                        }
                        String restaurant_name = null;
                        if(b2b_item.has("restaurant_name")){
                            restaurant_name = b2b_item.getString("restaurant_name");
                        }
                        userB2BList.add(new UserB2B(vendor_id, vendor_name, discount, credit_customer,credit_line,credit_term,restaurant_name));
                    }
                }
            }

            String pid = item.getString("patient_id");
            String profile_pic = item.getString("profile_pic");
            // The shared list is created on first use and otherwise cleared, and this happens
            // inside the record loop. With three records, the first two are each added and then
            // cleared away, leaving one UserMsg built from the third.
            if(UserActivity.usermsg == null){
                UserActivity.usermsg = new ArrayList<>();
            }else {
                UserActivity.usermsg.clear();
            }
            // AppApplication.productHistorylist is handed over as it is, with no new list built
            // here. The UserMsg therefore refers to whatever list that field holds at this moment.
            UserActivity.usermsg.add(new UserMsg(agreement,firstname, lastname, email, telephone, fax, likeitemlist, status, followshoplist, reservedlistlist, addresslist,gender,pid,profile_pic, AppApplication.productHistorylist,age_group_id,income_group_id,userB2BList));
        }
    }


}
