/*
 * Loads and lists a shop's news items. onCreateView shows a progress dialog, reads the "shopid"
 * extra from the host activity's intent and calls newsClient. That method fetches the news JSON
 * asynchronously and passes the parsed list to newsInitial, which binds the list or shows the
 * empty label. On a network or parse failure the dialog is dismissed, a toast is shown and the
 * host activity finishes.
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
import com.o2o.hkday.Jsonparse.JsonParseShopNewsList;
import com.o2o.hkday.NewsActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.adapter.ShopNewsListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Shop_News_List;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopNewsFragment extends Fragment {
	private List<Shop_News_List> list = new ArrayList<Shop_News_List>(); 
	ListView shop_news_list;
	private String shop_id;	
	private TextView empty;
	private TransparentProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.shop_blog_fragment,container, false);
			shop_news_list = (ListView) rootView.findViewById(R.id.horizon_listview_shop);
			// The list stays hidden until newsInitial has items to bind.
			shop_news_list.setVisibility(View.INVISIBLE);
			empty = (TextView) rootView.findViewById(R.id.emptytop);

			progressDialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation,true);
			progressDialog.show();
			Intent intent = this.getActivity().getIntent();
			// The host activity must carry a "shopid" extra; without any extras, getExtras()
			// returns null and this line throws.
			shop_id = intent.getExtras().getString("shopid"); 

			newsClient();	
			return rootView;
	}

	private void newsClient() {
		HkdayRestClient.get(Url.getShopNewsturl() + shop_id, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {

							// Any exception here, including a failure inside newsInitial, is
							// handled as a network failure and finishes the activity.
							String res = new String(response, "UTF-8");
							list = JsonParseShopNewsList.getListItems(res);
							newsInitial();


						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							// The callback can arrive after the fragment is detached, so the toast
							// and finish run only while an activity is attached.
							if(getActivity() != null) {
								Toast.makeText(getActivity(), getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						}finally{

							// Runs on both the success and the exception paths, so the dialog is
							// always dismissed after a response.
							AppApplication.dismissProgressDialog(progressDialog);
						}
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						AppApplication.dismissProgressDialog(progressDialog);
						Log.e("error", e.toString());
						if(getActivity() != null) {
							Toast.makeText(getActivity(), getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				});
	}

	protected void newsInitial() {
		// A non-empty list with no attached activity also falls through to the empty label.
		if(list.size()>0 && getActivity() != null){
			ShopNewsListAdapter adapter = new ShopNewsListAdapter(getActivity(), list);
			shop_news_list.setAdapter(adapter);
			shop_news_list.setVisibility(View.VISIBLE);
			shop_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					Intent intent = new Intent(getActivity(), NewsActivity.class);
					// The row id arg3 is used as the index into list. The news id goes through
					// Integer.parseInt, so "007" becomes "7", and a non-numeric id throws.
					intent.putExtra("NewsUrl", Url.getNewsUrl()+ String.valueOf(Integer.parseInt(list.get((int) arg3).getNews_id())));
					intent.putExtra("streetname", ShopDetailAcitivity.getStreetName());
					// Started from the activity, not the fragment, so the result goes to the host
					// activity's onActivityResult.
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
