/*
 * Parses a JSON array of product summaries into Street_Items_List objects, one per element in
 * order. It also offers readParse, which returns a URL's whole response body as raw bytes.
 * getListItems takes JSON text, so the bytes must be decoded to a string before they can be
 * parsed.
 */
package com.o2o.hkday.Jsonparse;

import com.o2o.hkday.model.Street_Items_List;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseItemList {
	public static List<Street_Items_List> getListItems(String itemliststr) throws Exception{
		List<Street_Items_List> mlists=new ArrayList<Street_Items_List>();
		Street_Items_List mlist;
		
		JSONArray array=new JSONArray(itemliststr);
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			
			String id=item.getString("product_id");
			String name=item.getString("name");
			String thumb=item.getString("thumb");
			String description=item.getString("description");
			String href=item.getString("href");
			String shopname=item.getString("vendor_name");
			String price=item.getString("price");
			String oldprice=item.getString("old_price");
			String like=item.getString("like");
			String type=item.getString("type");
			// rating, brand and brand_logo are optional and stay null when absent, while
			// procode_price defaults to false and addon to 0. Every key read with a plain
			// getString above is required and throws when missing.
			String rating=null;
			if (item.has("rating")){
				rating=item.getString("rating");
			}
			String brand=null;
			if (item.has("brand")){
				brand=item.getString("brand");
			}
			
			String brand_logo=null;
			if (item.has("brand_logo")){
				brand_logo=item.getString("brand_logo");
			}
			boolean procode_price = false;
			if (item.has("procode_price")){
				// getBoolean accepts a JSON boolean or the strings "true" and "false"; any other
				// value throws and aborts the whole list.
				procode_price = item.getBoolean("procode_price");
			}		
			
			int addon = 0;
			if (item.has("addon")){
				addon = item.getInt("addon");
			}		
			mlist=new Street_Items_List(id, thumb, name, shopname, like, description, href, price, oldprice, type, rating, brand,brand_logo,procode_price,addon);
			mlists.add(mlist);
		}
		
		return mlists;
	}
	
    public static byte[] readParse(String urlPath) throws Exception {     
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Each read copies at most 1024 bytes into the output buffer until read returns -1, so a
        // 3000-byte body needs at least three reads.
        byte[] data = new byte[1024];     
        int len = 0;     
        URL url = new URL(urlPath);     
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();     
        InputStream inStream = conn.getInputStream();     
        try {
            while ((len = inStream.read(data)) != -1) {     
                outStream.write(data, 0, len);     
            }     
        } catch (Exception e) {
            conn.disconnect();
            throw e;
        } finally {
            inStream.close();     
        }
        return outStream.toByteArray();     
    }   
}
