/*
 * Turns a JSON array of strings into a String array shifted up by one.
 */
package com.o2o.hkday.Jsonparse;

import org.json.JSONArray;

public class JsonParseReservePurpose {
	public static String[] getListPurpose(String str) throws Exception
	{
		JSONArray pur = new JSONArray(str);
  	  	// Slot 0 stays null: ["a","b"] gives [null,"a","b"].
  	  	String[] purpose=new String[pur.length()+1];
  	  	for(int i=1;i<=pur.length();i++)
  	  	{
  	  		purpose[i]=(String)pur.get(i-1);
  	  	}
		return purpose;
	}
}
