/*
 * Loads the shops for a street, or the corporate shop list, and shows them in a list. Tapping a
 * row opens ShopDetailAcitivity. onCreateView picks the URL from intent extras, shows a loading
 * dialog and calls shopClient. shopClient fetches JSON asynchronously and deserializes it with
 * Gson into Street_Shop_List objects. shopInitial then binds the list and sets the row listeners.
 * Any failure toasts and finishes the host activity.
 */
package com.o2o.hkday.streetfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.adapter.StreetShopListAdapter;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Shop_List;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopFragment extends Fragment {
	/**
	 * Overwritten by the Gson result in onSuccess, so it can hold whatever fromJson returns.
	 */
	private List<Street_Shop_List> shop_list = new ArrayList<Street_Shop_List>();
	private String shopurl;
	private ListView streetshop;
	TransparentProgressDialog progress;
	private TextView emptybottom;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.street_shop_fragment,container, false);
		Intent ii = getActivity().getIntent();
		// A street id takes precedence and is appended to the vendor list URL.
		if (ii.hasExtra("streetid")) {
			shopurl = Url.getStreetVenderlisturl()+ii.getExtras().getString("streetid");
		} else if (ii.hasExtra("isCorporateOffer")) {
			// Here the mere presence of the isCorporateOffer extra selects the corporate URL; its
			// boolean value is not read.
			shopurl = Url.getCorporateCodeShopUrl();
		}
		emptybottom = (TextView) rootView.findViewById(R.id.emptybottom);
		streetshop = (ListView) rootView.findViewById(R.id.horizon_listview_street);
		progress = new TransparentProgressDialog(getActivity(),R.drawable.loading_rotation);
		progress.show();
		shopClient();
		
		return rootView;
	}
	private void shopClient() {
		HkdayRestClient.get(shopurl, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						// The dialog is dismissed before parsing, and the catch block dismisses it
						// again if parsing or binding throws.
						progress.dismiss();
						try {
							String res = new String(response, "UTF-8");
							Gson gson = new Gson(); 
							// A TypeToken supplies the full generic type List<Street_Shop_List>,
							// which Gson needs to build elements of that class rather than generic
							// maps.
							shop_list = gson.fromJson(res, new TypeToken<List<Street_Shop_List>>() {}.getType()); 
							// Called inside the try, so an exception while binding also leads to
							// the network-failure toast and finish.
							shopInitial(shop_list);
							
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							if (getActivity() != null) {
								Toast.makeText(
										getActivity(),
										getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						// When the fragment is already detached, only the dismiss and the log run.
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.networktimeout),
									Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}

					}

				});
	}
	private void shopInitial(final List<Street_Shop_List> shoplist)
	{
		// An empty list or a missing activity falls through to showing the empty label.
		if(shoplist.size()>0&&getActivity()!=null){
		final StreetShopListAdapter shoplistAdapter = new StreetShopListAdapter(
				getActivity().getApplicationContext(), shoplist);
		streetshop.setAdapter(shoplistAdapter);
		// When a row becomes selected, the arrow image in that row's view is switched to the
		// arrowclicking drawable.
		streetshop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrowclicking);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		streetshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, cast to int, indexes into the list. That shop's href is appended to
				// the main URL, so an href of "shop/5" gives getMainUrl()+"shop/5".
				String productdetailurl = Url.getMainUrl()+shoplist.get((int)id).getHref();
				Intent intent = new Intent(getActivity().getApplicationContext(), ShopDetailAcitivity.class);
				intent.putExtra("shopdetailsurl", productdetailurl);
				intent.putExtra("streetname", getActivity().getTitle());
				// The vendor id is passed alongside the detail URL so the detail screen receives
				// both.
				intent.putExtra("shopid", shoplist.get((int)id).getVendor_id());
				// Started via the host activity, whose onActivityResult receives this request
				// code.
				getActivity().startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
			}
		});
		}
		else
		{
			emptybottom.setVisibility(View.VISIBLE);
		}
	}
}
