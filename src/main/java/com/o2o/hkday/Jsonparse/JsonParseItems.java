/*
 * Parses a JSON array of full product records into Items objects, one per element, and includes a
 * readParse byte fetcher like the item list parser's. Each product expands nested arrays (images,
 * labels, tags, similar products, options with limits and values, shipping couriers, branches,
 * extra details and payments) into model lists. Required keys are read with getString and throw
 * when absent. Optional keys are tested with has and default to null, false or 0. Nested arrays
 * read as text are first compared with the literal "null" and then parsed again as their own
 * JSONArray.
 */
package com.o2o.hkday.Jsonparse;

import android.util.Log;

import com.o2o.hkday.model.Date;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.LimitItem;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.model.Option_value;
import com.o2o.hkday.model.Product_Images;
import com.o2o.hkday.model.Product_Tags;
import com.o2o.hkday.model.Shipping;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.model.Time;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseItems {
	/**
	 * An exception in any element aborts the whole call, so the caller gets every product or none.
	 * An empty array gives an empty list.
	 */
	public static List<Items> getListItems(String itemsstr) throws Exception{
		List<Items> mlists=new ArrayList<Items>();
		// These lists are created anew for every item parsed from the array
		List<Street_Items_List> similaritems=new ArrayList<Street_Items_List>();
		List<Option> optionitems=new ArrayList<Option>();
		List<Product_Images> mimage=new ArrayList<Product_Images>();
		List<Product_Tags> mtags=new ArrayList<Product_Tags>();
		List<Shipping> mshipping=new ArrayList<Shipping>();
		List<Items.Label> labels = new ArrayList<Items.Label>();
		
		JSONArray array=new JSONArray(itemsstr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			// Reassigning the lists, rather than clearing them, matters because the Items built
			// for the previous element still holds the earlier list objects. Clearing them would
			// empty that product's data.
			similaritems=new ArrayList<Street_Items_List>();
			optionitems=new ArrayList<Option>();
			mimage=new ArrayList<Product_Images>();
			mtags=new ArrayList<Product_Tags>();
			mshipping=new ArrayList<Shipping>();
			labels = new ArrayList<Items.Label>();
			
			// The name comes from product_name here, whereas the summary list and the similar
			// products below read it from name.
			String id=item.getString("product_id");
			String name=item.getString("product_name");
			String thumb=item.getString("thumb");

			String imagestr=item.getString("images");
			// The text "null" means no images. Otherwise each image element needs popup and thumb,
			// and original stays null when that key is absent.
			if (!imagestr.equals("null")){
				JSONArray imagearray=new JSONArray(imagestr);
				for (int j=0;j<imagearray.length();j++){
					JSONObject imageitem=imagearray.getJSONObject(j);
					String original=null;
					if(imageitem.has("original")){
						original=imageitem.getString("original");
					}					
					String popup=imageitem.getString("popup");
					String thumb2=imageitem.getString("thumb");
					mimage.add(new Product_Images(popup, thumb2, original));
				}				
			}

			
			String label_string = item.getString("label");
			
			// Labels use the same "null" convention. Each label element needs both color and text,
			// or the whole parse throws.
			if(!label_string.equals("null")){
				
				JSONArray label_array = new JSONArray(label_string);
				
				for(int j=0;j<label_array.length();j++){
					JSONObject label_item = label_array.getJSONObject(j);
					
					String color = label_item.getString("color");
					String text = label_item.getString("text");
					labels.add(new Items.Label(color,text));
					
				}
				
				
			}
			
			
			String manufacturer=item.getString("manufacturer");
			String model=item.getString("model");
			String price=item.getString("price");
			boolean procode_price = false;
			if (item.has("procode_price")){
				procode_price = item.getBoolean("procode_price");
			}			
			// tax, description, review_status, reviews, products, tags and rating are all required
			// strings; rating is required here even though the summary list treats it as optional.
			String tax=item.getString("tax");
			String description=item.getString("description");
			String review_status=item.getString("review_status");
			String reviews=item.getString("reviews");
			String products=item.getString("products");
			String tagsstr=item.getString("tags");
			String rating=item.getString("rating");
			// Each tag element needs tag and href, and a "null" tags value leaves the tag list
			// empty.
			if (!tagsstr.equals("null")){
				JSONArray tagsarray=new JSONArray(tagsstr);
				for (int j=0;j<tagsarray.length();j++){
					JSONObject tagsitem=tagsarray.getJSONObject(j);
					String tag =tagsitem.getString("tag");
					String href=tagsitem.getString("href");
					mtags.add(new Product_Tags(tag, href));
				}
			}
			
			String vendor=item.getString("vendor");
			String vendor_name=item.getString("vendor_name");

			String similar=item.getString("similar");
			// Similar products become Street_Items_List entries with the same optional-key
			// defaults as the summary parser. Their description is passed as null because it is
			// never read, and their rating key is required here.
			if (!similar.equals("null")){
				JSONArray similararray=new JSONArray(similar);
				for (int j=0;j<similararray.length();j++){
					JSONObject similaritem=similararray.getJSONObject(j);
					String similar_id=similaritem.getString("product_id");
					String similar_name=similaritem.getString("name");
					String similar_shopname=similaritem.getString("vendor_name");
					String similar_href=similaritem.getString("href");
					String similar_imgurl=similaritem.getString("thumb");
					String similar_price=similaritem.getString("price");
					String similar_oldprice=similaritem.getString("old_price");
					String similar_like=similaritem.getString("like");
					String similar_type=similaritem.getString("type");
					String similar_raing=similaritem.getString("rating");
					String brand=null;
					if (similaritem.has("brand")){
						brand=similaritem.getString("brand");
					}
					String brand_logo=null;
					if (similaritem.has("brand_logo")){
						brand_logo=similaritem.getString("brand_logo");
					}
					boolean procode_price2 = false;
					if (similaritem.has("procode_price")){
						procode_price2 = similaritem.getBoolean("procode_price");
					}					
					
					int addon = 0;
					if (similaritem.has("addon")){
						addon = similaritem.getInt("addon");
					}					
					
					similaritems.add(new Street_Items_List(similar_id, similar_imgurl, similar_name, 
							similar_shopname, similar_like, null, similar_href, 
							similar_price, similar_oldprice, similar_type, similar_raing,brand,brand_logo,procode_price2,addon));
				}
			}	
			String type=item.getString("type");
			String options=item.getString("options");
			if (!options.equals("null")){
				JSONArray optionarray=new JSONArray(options);
				for (int j=0;j<optionarray.length();j++){
					JSONObject optionitem=optionarray.getJSONObject(j);
					String option_product_option_id =optionitem.getString("product_option_id");
					String option_name =optionitem.getString("name");
					// When value is absent the option keeps "0", while the optional required and
					// option_type fields stay null instead.
					String option_value ="0";
					if (optionitem.has("value")){
						option_value=optionitem.getString("value");
					}
					String option_option_id=optionitem.getString("option_id");
					String option_type=optionitem.getString("type");
					String option_option_type=null;
					// Logs at info level whether each option has option_type, and then its value
					// when present.
					Log.i("JsonParseItems", "option_type ? "+optionitem.has("option_type"));
					if (optionitem.has("option_type")){
						Log.i("JsonParseItems", "option_type = "+optionitem.getString("option_type"));
						option_option_type=optionitem.getString("option_type");
						
					}
					
					String required=null;
					if (optionitem.has("required")){
						required=optionitem.getString("required");
					}
					List<LimitItem> limitItems=new ArrayList<LimitItem>();
					// limitItems is null when the option has no limit key and an empty list when
					// limit is an empty array, so the two states stay distinct.
					if (optionitem.has("limit")){
						JSONArray limitArray=optionitem.getJSONArray("limit");
						for (int n=0;n<limitArray.length();n++){
							JSONObject limitItem=limitArray.getJSONObject(n);
							// Inside each limit, a missing date or time key sets that list to
							// null. A present key is parsed from its text into start/end pairs, so
							// a date of [{"start":"a","end":"b"}] yields one Date.
							List<Date> date=new ArrayList<Date>();
							List<Time> time=new ArrayList<Time>();
							if (limitItem.has("date")){							
								JSONArray dateArray=new JSONArray(limitItem.getString("date"));
								for (int m=0;m<dateArray.length();m++){
									JSONObject dateItem=dateArray.getJSONObject(m);
									String start=dateItem.getString("start");
									String end=dateItem.getString("end");
									date.add(new Date(start, end));
								}
							}else{
								date=null;
							}
							if (limitItem.has("time")){
								JSONArray timeArray=new JSONArray(limitItem.getString("time"));
								for (int m=0;m<timeArray.length();m++){
									JSONObject timeItem=timeArray.getJSONObject(m);
									String start=timeItem.getString("start");
									String end=timeItem.getString("end");
									time.add(new Time(start, end));
								}
							}else{
								time=null;
							}
							limitItems.add(new LimitItem(date, time));
						}
					}else{
						limitItems=null;
					}
					// option_value is required for every option and is parsed as array text; an
					// empty array gives an option with no values.
					JSONArray valuearray=new JSONArray(optionitem.getString("option_value"));
					List<Option_value> optionvalues=new ArrayList<Option_value>();
					for (int k=0;k<valuearray.length();k++){
						JSONObject valueitem=valuearray.getJSONObject(k);
						String value_product_option_value_id=valueitem.getString("product_option_value_id");
						String value_name=valueitem.getString("name");
						String value_option_value_id=valueitem.getString("option_value_id");
						String value_image=valueitem.getString("image");
						String value_price=valueitem.getString("price");
						String value_price_prefix=valueitem.getString("price_prefix");
						Option_value optionvalue = new Option_value(value_product_option_value_id, value_name, value_option_value_id, value_image, value_price, value_price_prefix);
						optionvalues.add(optionvalue);
					}
					// The constructor takes the option fields in this order, with limitItems,
					// required, value and option_type after the value list.
					optionitems.add(new Option(option_product_option_id, option_name, option_option_id, option_type, optionvalues,limitItems,required,option_value,option_option_type));
				}
			}
			// purchase_limit and shipping are required. Each shipping element needs all eight
			// courier and rate keys, and a "null" shipping value leaves the list empty.
			String purchase_limit=item.getString("purchase_limit");
			String shipping=item.getString("shipping");
			if (!shipping.equals("null")){
				JSONArray shippingarray=new JSONArray(shipping);
				for (int j=0;j<shippingarray.length();j++){
					JSONObject shippingitem =shippingarray.getJSONObject(j);
					String product_shipping_id =shippingitem.getString("product_shipping_id");
					String courier_id=shippingitem.getString("courier_id");
					String courier_name=shippingitem.getString("courier_name");
					String courier_description=shippingitem.getString("courier_description");
					String courier_image=shippingitem.getString("courier_image");
					String shipping_rate=shippingitem.getString("shipping_rate");
					String increase_rate=shippingitem.getString("increase_rate");
					String shipping_description=shippingitem.getString("shipping_description");
					mshipping.add(new Shipping(product_shipping_id, courier_id,
												courier_name, courier_description, 
												courier_image, shipping_rate, 
												increase_rate, shipping_description));
				}
			}
			// vendor_image and old_price are required, and every optional string that follows
			// stays null when its key is missing.
			String vendor_image =item.getString("vendor_image");
			String oldprice =item.getString("old_price");
			String weight=null;
			if (item.has("weight")){
				weight=item.getString("weight");
			}
			String brand_logo=null;
			if (item.has("brand_logo")){
				brand_logo=item.getString("brand_logo");
			}
			// A cash_price of exactly "$0.00" is treated as absent, so the Items gets null. A
			// value such as "$10.00" or "$0.0" is kept unchanged because only the exact text
			// matches.
			String cash_price=null;
			if (item.has("cash_price")){
				if (!item.getString("cash_price").equals("$0.00")){
					cash_price=item.getString("cash_price");
				}
			}
			String self_take=null;
			if (item.has("self_take")){
				self_take=item.getString("self_take");
			}
			String isShipping=null;
			if (item.has("isShipping")){
				isShipping=item.getString("isShipping");
			}
			String enquiry=null;
			if (item.has("enquiry")){
				enquiry=item.getString("enquiry");
			}
			String e_delivery=null;
			if (item.has("e_delivery")){
				e_delivery=item.getString("e_delivery");
			}
			String condition=null;
			if (item.has("condition")){
				condition=item.getString("condition");
			}
			String quantity=null;
			if (item.has("quantity")){
				quantity=item.getString("quantity");
			}
			String shipping_remark=null;
			if (item.has("shipping_remark")){
				shipping_remark=item.getString("shipping_remark");
			}
			String max_cost=null;
			if (item.has("max_cost")){
				max_cost=item.getString("max_cost");
			}
			// Unlike the text-based arrays above, branch, extra_detail and payments are read with
			// getJSONArray, so each must be a JSON array. When the key is absent the field stays
			// null rather than becoming an empty list.
			List<Items.Branch> branch=null;
			if (item.has("branch")){
				branch=new ArrayList<Items.Branch>();
				JSONArray jsonArray=item.getJSONArray("branch");
				for (int ii=0;ii<jsonArray.length();ii++){
					JSONObject object=jsonArray.getJSONObject(ii);					
					// Each branch element needs all seven keys, passed in this order to the Branch
					// constructor.
					branch.add(new Items.Branch(object.getString("pro2branch_id"),
							object.getString("product_id"), object.getString("branch_id"), 
							object.getString("price"), object.getString("branch_address"), 
							object.getString("language_id"), object.getString("branch_name")));
				}
			}
			List<Items.Extra_detail> extra_detail=null;
			if (item.has("extra_detail")){
				
				extra_detail=new ArrayList<Items.Extra_detail>();
				JSONArray jsonArray=item.getJSONArray("extra_detail");
				for (int ii=0;ii<jsonArray.length();ii++){
					JSONObject object=jsonArray.getJSONObject(ii);					
					// Each extra_detail element needs both name and text.
					extra_detail.add(new Items.Extra_detail(object.getString("name"), object.getString("text")));
				}
			}
			String[] payments=null;
			if (item.has("payments")){
				
				JSONArray jsonArray=item.getJSONArray("payments");
				// The payments array is sized from the JSON array, so ["cash","card"] gives a
				// two-element String array. An empty JSON array gives length zero, not null.
				payments=new String[jsonArray.length()];
				for(int ii=0;ii<jsonArray.length();ii++){
					payments[ii]=jsonArray.getString(ii);
				}
			}
			
			String product_url=null;
			if (item.has("product_url")){
				product_url=item.getString("product_url");
			}
			
			String arrival_days=null;
			if (item.has("arrival_days")){
				arrival_days=item.getString("arrival_days");
			}
			
			String refund_detail=null;
			if (item.has("refund_detail")){
				refund_detail=item.getString("refund_detail");
			}
			
			String subtract=null;
			if (item.has("subtract")){
				subtract=item.getString("subtract");
			}
			
			// The addon value is parsed but not passed on
			int addon=0;
			if (item.has("addon")){
				// Integer.valueOf parses the text form, so an addon of "3" gives 3, while
				// non-numeric text throws NumberFormatException and aborts the whole parse.
				addon = Integer.valueOf(item.getString("addon"));
			}
			
			String ga_tag=null;
			if (item.has("ga_tag")){
				ga_tag=item.getString("ga_tag");
			}
			
			String unit=null;
			if (item.has("unit")){
				unit=item.getString("unit");
			}
			
			String checkout_notice=null;
			if (item.has("checkout_notice")){
				checkout_notice=item.getString("checkout_notice");
			}
			
			
			String event_signup_expired=null;
			if (item.has("event_signup_expired")){
				event_signup_expired=item.getString("event_signup_expired");
			}
			
			// The image, tag, similar-item, option, shipping and label lists passed here hold
			// only this element's entries. Branch, extra_detail and payments are built fresh
			// for each element too.
			mlists.add(new Items(id, name, thumb, mimage, manufacturer, model, oldprice,
					price, tax, description, review_status, reviews, products, 
					rating, mtags,vendor_name, vendor, similaritems, type, self_take, 
					optionitems, purchase_limit, mshipping, vendor_image, 
					weight, brand_logo, cash_price,isShipping,enquiry,e_delivery,
					branch,condition,extra_detail,payments,shipping_remark,max_cost,product_url,
					arrival_days,refund_detail,quantity,subtract,procode_price,ga_tag,unit,labels,
					checkout_notice, event_signup_expired));

		}
		
		return mlists;
	}
	
	
    public static byte[] readParse(String urlPath) throws Exception {     
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Each read copies at most 1024 bytes until read returns -1, and the accumulated bytes are
        // returned as the body.
        byte[] data = new byte[1024];     
        int len = 0;     
        URL url = new URL(urlPath);     
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();     
        InputStream inStream = conn.getInputStream();     
        try {
            while ((len = inStream.read(data)) != -1) {     
                outStream.write(data, 0, len);     
            }     
        } finally {
            inStream.close();     
            conn.disconnect();
        }
        return outStream.toByteArray();     
    }   
}
