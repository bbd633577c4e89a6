package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Login;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseLogin {

	/**
	 * The login reply is a JSON array holding one object with "Logged" ("Yes" or "No") and "ID".
	 * Both keys are required; a missing one throws JSONException.
	 */
	public static Login getListLogin(String loginstr) throws Exception {
		JSONArray array = new JSONArray(loginstr);
		JSONObject item = array.getJSONObject(0);
		String logged = item.getString("Logged");
		String id = item.getString("ID");
		return new Login(logged, id);
	}
}
