/*
 * Reads the result and msg strings from one JSON object text into a CorporateCodeResult; a missing
 * key or malformed text makes getItem throw instead of returning.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.CorporateCodeResult;

import org.json.JSONObject;

public class JsonParseCorporateCodeResult {
	public static CorporateCodeResult getItem(String input) throws Exception{
		CorporateCodeResult mResult;
		JSONObject item=new JSONObject(input);
		String result=item.getString("result");
		String msg=item.getString("msg");
		mResult=new CorporateCodeResult(result,msg);
		return mResult;
	}
}
