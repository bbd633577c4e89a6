/*
 * Builds one OrderDetail from an order-item JSON object. Twenty-two keys are required and are read
 * with getString, which throws when one is missing. The remaining keys are optional and stay null
 * when absent. The "option" value is parsed into a list of Option objects, and every value is then
 * passed by position to a single large OrderDetail constructor.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.LimitItem;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.model.Option_value;
import com.o2o.hkday.model.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseOrderDetail {
	public static OrderDetail getItem(String item1) throws Exception
	{ 
		List<Option> option=new ArrayList<Option>();
		JSONObject item =new JSONObject(item1);
		String image1 =item.getString("image");
		String currentstatus=item.getString("current_status");
		String name=item.getString("name");
		String quantity=item.getString("quantity");
		String price=item.getString("price");
		String total=item.getString("total");
		String productstatusid=item.getString("product_status_id");
		String shipping_address=item.getString("shipping_address");
		String ship_method=item.getString("shipping_method");
		String shipping_fee=item.getString("shipping_fee");
		String date=item.getString("date_added");
		String modifieddate=item.getString("date_modified");
		String phone=item.getString("vendor_phone");
		String email=item.getString("vendor_email");
		String vendorname=item.getString("vendor_name");
		String deliverydate=item.getString("delivery_date");
		String deliverytime=item.getString("delivery_time");
		String status=item.getString("status");
		String orderid=item.getString("order_id");
		String courierid=item.getString("courier_id");
		String isship=item.getString("IsShip");
		String eoption=item.getString("option");
		// Optional fields start as null and keep that value when their key is absent.
		String type= null;
		String codenumber=null;
		String pickuptime= null;
		String expiredate=null;
		String paymethod=null;
		String shipmethod=null;
		String instaddress=null;
		String receivername=null;
		String receivervienderphone=null;
		String msisdn=null;
		String display=null;
		String remark = null;
		
		String prefereddate=null;
		String preferredtime = null;
		String unit = null;
		String event_date = null;
		String event_modelNo = null;
		
		if(item.has("type"))
		{
			type=item.getString("type");
		}
		
		if(item.has("code"))
		{
			codenumber=item.getString("code");
		}
		
		if(item.has("pick_up_time"))
		{
			pickuptime=item.getString("pick_up_time");
		}
		
		if(item.has("expire_date"))
		{	
			expiredate=item.getString("expire_date");
		}
			
		if(item.has("payment_method"))
		{	
			paymethod=item.getString("payment_method");
		}
		
		// The option key is required, but its value may be the text "null". Any other value is
		// parsed as a JSON array, and each element becomes one Option.
		if(eoption.equals("null")==false)
		{ JSONArray jsonoptionarray=new JSONArray(eoption);
		
			for(int j=0;j<jsonoptionarray.length();j++)
			{
				JSONObject jsonobject1=jsonoptionarray.getJSONObject(j);
				String productoptionid=jsonobject1.getString("product_option_id");
				String oname=jsonobject1.getString("name");
				String ovalue=jsonobject1.getString("value");
				String orderoptionid=jsonobject1.getString("order_option_id");
				String otype=jsonobject1.getString("type");
				// option_type and required are optional for each option and stay null when absent;
				// the other five keys must be present in every option object.
				String optiontype=null;
				String required =null;
				if(jsonobject1.has("option_type"))
				{	optiontype=jsonobject1.getString("option_type");
				}
				
				if(jsonobject1.has("required"))
				{	required=jsonobject1.getString("required");
				}
				
				
			// Options built here carry no limit items and an empty value list; the selected value
			// is passed as ovalue instead.
			List<LimitItem> limitItems =null;
			List<Option_value> optionvalues=new ArrayList<Option_value>();
			option.add(new Option(productoptionid,oname,orderoptionid,otype,optionvalues,limitItems,required,ovalue,optiontype));
			}
		}
		
		// ship_method is a different key from shipping_method read above: this one fills
		// shipmethod, while shipping_method fills ship_method.
		if(item.has("ship_method"))
		{
			shipmethod=item.getString("ship_method");
		}	
		if(item.has("installation_address"))
		{
			instaddress=item.getString("installation_address");
		}	
		if(item.has("receiver_name"))
		{
			receivername=item.getString("receiver_name");
		}	
		if(item.has("receiver_phone"))
		{
			receivervienderphone=item.getString("receiver_phone");
		}
		if(item.has("msisdn"))
		{
			msisdn=item.getString("msisdn");
		}	
		
		if(item.has("display"))
		{	
			display=item.getString("display");
		}		
		
		// delivery_date was already required above, so whenever execution reaches this point the
		// branch runs and prefereddate holds the same text as deliverydate.
		if(item.has("delivery_date"))
		{
			prefereddate=item.getString("delivery_date");
		}	
		if(item.has("delivery_time_text"))
		{
			preferredtime=item.getString("delivery_time_text");
		}
		if(item.has("shipping_remark"))
		{
			remark=item.getString("shipping_remark");
		}	
		
		if(item.has("unit"))
		{
			unit=item.getString("unit");
		}	
		if(item.has("event_date"))
		{
			event_date=item.getString("event_date");
		}	
		if(item.has("product_description"))
		{
			// The product_description value is stored in event_modelNo.
			event_modelNo=item.getString("product_description");
		}	

		
        // Arguments are positional, so their order must match the constructor. For example,
        // expiredate is passed before pickuptime, the reverse of the order in which they are read.
        OrderDetail itemdetail=new OrderDetail(image1,currentstatus,name,quantity,price,total,productstatusid,shipping_address,ship_method,shipping_fee,date,modifieddate,phone,email,vendorname,deliverydate,deliverytime,status,orderid,courierid,isship,option,type,codenumber,expiredate,pickuptime,paymethod,shipmethod,instaddress,receivername,receivervienderphone,msisdn,display,prefereddate,preferredtime,remark,unit,event_date,event_modelNo);
		return itemdetail;
	}
}
