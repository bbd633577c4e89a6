/*
 * Reads the "android" entry of a version reply as text, parses that text again as a JSON object,
 * and returns its version, download and note strings as a Version; any missing key throws.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Version;

import org.json.JSONObject;

public class JsonParseVersionMsg {
    public static Version getverion(String strresult) throws Exception {

        String str = new JSONObject(strresult).getString("android");
        JSONObject item = new JSONObject(str);

        String version = item.getString("version");
        String download = item.getString("download");
        String note = item.getString("note");

        Version mlists = new Version(version, download, note);
        return mlists;
    }
}
