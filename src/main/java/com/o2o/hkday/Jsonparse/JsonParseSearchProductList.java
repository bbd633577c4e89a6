/*
 * Fetches a search URL with a GET request and converts the returned JSON array of products into
 * lists. The two entry points share makeList, which appends every product to two static lists at
 * once. Each entry point first replaces only the list it returns, then fetches, parses and hands
 * that list back. Because the lists are static, the object returned is the shared field itself.
 */
package com.o2o.hkday.Jsonparse;

import android.util.Log;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.model.SearchProductList;
import com.o2o.hkday.model.Street_Items_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseSearchProductList {
	
	/**
	 * Both lists are static and shared by all calls; each public method returns one of these
	 * fields after replacing it.
	 */
	private static List<SearchProductList> mlists=new ArrayList<SearchProductList>();
	private static List<Street_Items_List> itemList=new ArrayList<Street_Items_List>();
	
	public static List<Street_Items_List> getSearchListItems(String urlPath) throws Exception
	{
		// Only itemList is replaced here; makeList still appends to mlists as well.
		itemList = new ArrayList<Street_Items_List>();
		Log.d("search urlpath",urlPath);		
		String search_data=readParse(urlPath);
		Log.e("search_data", search_data);
		makeList(search_data);
		Log.d("list", itemList.toString());
		return itemList;
	}
	
	
	public static List<SearchProductList> getListItems(String urlPath) throws Exception
	{
		mlists=new ArrayList<SearchProductList>();
		Log.d("search urlpath",urlPath);		
		String search_data=readParse(urlPath);
		Log.e("search_data", search_data);
		makeList(search_data);
		return mlists;
	}
	
	// Fills both the search result list and the street item list from the same response
	private static void makeList(String p) throws Exception
	{
		JSONArray array=null;
  	  	// A null or empty response leaves both lists unchanged, so the caller gets the freshly
  	  	// created empty list.
  	  	if(p!=null && p.isEmpty()==false)
  	  	{
  	  		 array=new JSONArray(p);
  	  		for(int i=0;i<array.length();i++)
  	  	  	{
  	  	  		JSONObject item = array.getJSONObject(i);
  	  	  		String id=item.getString("product_id");
  	  	  		String name= item.getString("name");
  	  	  		String thumb= item.getString("thumb");
  	  	  		String description=item.getString("description");
  	  	  		String href=item.getString("href");
  	  	  		String shopname=item.getString("vendor_name");
  	  	  		String price=item.getString("price");
  	  	  		String oldprice=item.getString("old_price");
  	  	  		String type = item.getString("type");
  	  	  		String rating = item.getString("rating");
  	  	  		
  	  	  	  	mlists.add(new SearchProductList(id,thumb,name,shopname,description,href,
  	  	  	  			price,oldprice,type,rating));
  	  	  		// Each product also becomes a Street_Items_List built from the same fields, in the
  	  	  		// same order as mlists.
  	  	  		itemList.add(new Street_Items_List(id, thumb, name, shopname,"", description, 
  	  	  				href, price, oldprice, type, rating,null,null,false,0));
  	  	  	}	
  	  	}

		
	}
	
	/**
	 * Returns whatever executeGetRequest gives for the URL, without parsing it; makeList handles a
	 * null or empty result.
	 */
	public static String readParse(String urlPath) throws Exception
	{
		MyHttpClient myconn=new MyHttpClient();
		String data= myconn.executeGetRequest(urlPath);
		return data;
	}
}
