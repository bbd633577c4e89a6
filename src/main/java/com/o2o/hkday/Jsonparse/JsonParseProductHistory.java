/*
 * Converts a JSON array of product records into ProductHistory objects, one per element, in array
 * order. Every field is optional. Missing text fields become empty strings, point_cash_dollar and
 * total_shipping default to "0", and type defaults to null. Each record's option array becomes a
 * list of name/value HistoryOption pairs.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.HistoryOption;
import com.o2o.hkday.model.ProductHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseProductHistory {
	public static List<ProductHistory> getListShop(String p) throws Exception
	{
		List<ProductHistory> mlists=new ArrayList<ProductHistory>();
  	  	JSONArray array=new JSONArray(p);
  	  	for(int i=0;i<array.length();i++)
  	  	{
  	  		JSONObject item = array.getJSONObject(i);
  	  		List<HistoryOption> option = new ArrayList<HistoryOption>();
  	  		
  	  		// The empty-string defaults mean a partial record still produces an object instead of
  	  		// throwing.
  	  		String name="";
  	  		if(item.has("name"))
  	  			name=item.getString("name");
  	  		
  	  		String quantity="";
  	  		if(item.has("quantity")){
  	  			quantity=item.getString("quantity");
  	  		}
  	  			
  	  		String price="";
  	  		if(item.has("price")){
  	  			price=item.getString("price");
  	  		}
  	  		
  	  		String total="";
  	  		if(item.has("total")){
  	  			total=item.getString("total");
  	  		}
  	  		
  	  		String date="";
  	  		if(item.has("date_added")){
  	  			date=item.getString("date_added");
  	  		}
  	  		
  	  		String thumb="";
  	  		if(item.has("thumb")){
  	  			thumb=item.getString("thumb");
  	  		}
  	  		
  	  		String product_id="";
  	  		if(item.has("product_id")){
  	  			product_id=item.getString("product_id");
  	  		}
  	  		
  	  		String product_status="";
  	  		if(item.has("product_status_id")){
  	  			product_status=item.getString("product_status_id");
  	  		}
  	  		
  	  		String status="";
  	  		if(item.has("status")){
  	  			status=item.getString("status");
  	  		}
  	  		
  	  		String order_product_id="";
  	  		if(item.has("order_product_id")){
  	  			order_product_id=item.getString("order_product_id");
  	  		}
  	  		
  	  		String vendor_id="";
  	  		// The vendor id comes from the "vendor" key, not from "vendor_id".
  	  		if(item.has("vendor")){
  	  			vendor_id=item.getString("vendor");
  	  		}
  	  		
  	  		String vendor_name="";
  	  		if(item.has("vendor_name")){
  	  			vendor_name=item.getString("vendor_name");
  	  		}
  	  		
  	  		String returnurl="";
  	  		if(item.has("return")){
  	  			returnurl=item.getString("return");
  	  		}
  	  		
  	  		String shipping_address="";
  	  		if(item.has("shipping_address")){
  	  			shipping_address=item.getString("shipping_address");
  	  		}
  	  		
  	  		String event_date="";
  	  		if(item.has("event_date")){
  	  			event_date=item.getString("event_date");
  	  		}
  	  		
  	  		String checkout_id="";
  	  		if(item.has("checkout_id")){
  	  			checkout_id=item.getString("checkout_id");
  	  		}
  	  		
  	  		String point_cash_used="";
  	  		if(item.has("point_cash_used")){
  	  			point_cash_used=item.getString("point_cash_used");
  	  		}
  	  		
  	  		// Unlike the empty-string defaults, this field and total_shipping below fall back to
  	  		// "0".
  	  		String point_cash_dollar="0";
  	  		if(item.has("point_cash_dollar")){
  	  			point_cash_dollar=item.getString("point_cash_dollar");
  	  		}
  	  		
  	  		String order_status_id="";
  	  		if(item.has("order_status_id")){
  	  			order_status_id=item.getString("order_status_id");
  	  		}
  	  		
  	  		String totalshipping="0";
  	  		if(item.has("total_shipping")){
  	  			totalshipping=item.getString("total_shipping");
  	  		}
  	  		
  	  		// Options are skipped when the key is missing or holds the text "null". Otherwise each
  	  		// element must have both name and value, or getString throws.
  	  		if(item.has("option")){
  	  			String optionstr = item.getString("option");
  	  			if(optionstr.equals("null")==false)
  	  			{
  	  				JSONArray jsonoptionarray=new JSONArray(optionstr);		
  	  				for(int j=0;j<jsonoptionarray.length();j++)
  	  				{
  	  					JSONObject jsonobject1=jsonoptionarray.getJSONObject(j);
  	  					String oname=jsonobject1.getString("name");
  	  					String ovalue=jsonobject1.getString("value");
  	  					option.add(new HistoryOption(oname,ovalue));
  	  				}
  	  			}
  	  		}
  	  		
  	  		// type is the only field whose default is null rather than a string.
  	  		String type=null;
  	  		if(item.has("type")){
  	  			type=item.getString("type");
  	  		}
  	  		// Arguments are positional and not in read order (thumb comes after the option list,
  	  		// for example), so keep them aligned when adding fields.
  	  		mlists.add(new ProductHistory(name,quantity,price,total,date,product_id,product_status,
  	  				status,order_product_id,vendor_id,vendor_name,returnurl,option,thumb,
  	  				shipping_address,type,event_date,order_status_id,point_cash_used,point_cash_dollar,checkout_id,totalshipping));
  	  	}
		
		// An empty input array yields an empty list.
		return mlists;
	}
}
