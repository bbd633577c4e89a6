/*
 * Loads and lists a shop's offers, following the same flow as the news tab. onCreateView shows a
 * progress dialog, reads the "shopid" extra from the host activity's intent and calls offerClient.
 * That method fetches the offer JSON asynchronously and hands the parsed list to offerInitial,
 * which binds the list or reveals the empty label. On a network or parse failure the dialog is
 * dismissed, a toast is shown and the host activity finishes.
 */
package com.o2o.hkday.shopfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.Jsonparse.JsonParseShopOfferList;
import com.o2o.hkday.OfferActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.adapter.ShopOfferListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Shop_Offer_List;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopOfferFragment extends Fragment{
	private TextView empty;
	private String shop_id;
	private List<Shop_Offer_List> list = new ArrayList<Shop_Offer_List>();
	ListView shop_offer_list;
	private TransparentProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.shop_offer_fragment,container, false);
            shop_offer_list = (ListView) rootView.findViewById(R.id.horizon_listview_shop);
            // The list is hidden until offers are bound; the empty label is revealed instead when
            // none arrive.
            shop_offer_list.setVisibility(View.INVISIBLE);
            empty = (TextView) rootView.findViewById(R.id.emptytop);

			progressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation,true);
			progressDialog.show();
            Intent intent = this.getActivity().getIntent();
			// The host activity's intent must carry extras with "shopid"; otherwise getExtras()
			// returns null and this line throws.
			shop_id = intent.getExtras().getString("shopid"); 

            offerClient();
			return rootView;
	}

	private void offerClient() {
		HkdayRestClient.get(Url.getShopOfferturl() + shop_id,null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {

							// A decoding, parsing or binding exception is treated as a network
							// failure, which shows a toast and finishes the activity.
							String res = new String(response, "UTF-8");
							list = JsonParseShopOfferList.getListItems(res);
							offerInitial();


						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							// Guards against a response that arrives after the fragment has
							// detached, when there is no activity to toast on or finish.
							if(getActivity() != null) {
								Toast.makeText(getActivity(), getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						}finally{

							// The finally block dismisses the dialog whether parsing succeeded or
							// failed.
							AppApplication.dismissProgressDialog(progressDialog);
						}
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A failed request, such as a timeout, dismisses the dialog itself because
						// onSuccess's finally block does not run on this path.
						AppApplication.dismissProgressDialog(progressDialog);
						Log.e("error", e.toString());
						if(getActivity() != null) {
							Toast.makeText(getActivity(), getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				});;
	}

	protected void offerInitial() {
		// Both a non-empty list and an attached activity are needed to bind; otherwise the empty
		// label is shown.
		if(list.size()>0 && getActivity() != null){
			ShopOfferListAdapter adapter = new ShopOfferListAdapter(getActivity(), list);
			shop_offer_list.setAdapter(adapter);
			shop_offer_list.setVisibility(View.VISIBLE);
			shop_offer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						Intent intent = new Intent(getActivity(), OfferActivity.class);
						// The row id arg3 is used as the index into list. Unlike the news tab, the
						// offer id is appended as received, without numeric parsing.
						intent.putExtra("offerurl", Url.getOfferUrl()+ list.get((int)arg3).getOffer_id());
						intent.putExtra("streetname", ShopDetailAcitivity.getStreetName());
						// Launched through the host activity, so that activity receives the result
						// under this request code.
						getActivity().startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
					}
				});
		}else{
			empty.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
