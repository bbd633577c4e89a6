/*
 * Collects the values of up to six registration keys from a JSON object into a list, checking
 * email, username, telephone, confirm, password and referral_email in that fixed order.
 */
package com.o2o.hkday.Jsonparse;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonParseRegisterError {
	public static ArrayList<String> getResponse(String s) throws Exception
	{
		// The list order follows these checks, not the JSON: {"telephone":"a","email":"b"} gives
		// ["b","a"]. No matching key gives an empty list.
		ArrayList<String> t=new ArrayList<String>();
		JSONObject item = new JSONObject(s);
		if(item.has("email"))
		{
			String email=item.getString("email");
			t.add(email);
		}
		
		if(item.has("username"))
		{
			String username=item.getString("username");
			t.add(username);
		}

		if(item.has("telephone"))
		{
			String telephone=item.getString("telephone");
			t.add(telephone);
		}


		if(item.has("confirm"))
		{
			String confirm=item.getString("confirm");
			t.add(confirm);
		}


		if(item.has("password"))
		{
			String password=item.getString("password");
			t.add(password);
		}
		
		if(item.has("referral_email"))
		{
			String refemail=item.getString("referral_email");
			t.add(refemail);
		}
		return t;
	}
	
}
