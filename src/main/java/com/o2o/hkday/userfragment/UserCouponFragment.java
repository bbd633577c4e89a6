/*
 * Fetches the user's coupon list with a GET that sends no parameters, then shows it in a ListView
 * or shows an empty message. onCreateView hides the list, shows a progress dialog and starts the
 * request. On success the body is parsed into the list field and couponInitial builds the adapter
 * and click handling. A failed request or an unreadable reply closes the hosting activity with a
 * toast.
 */
package com.o2o.hkday.userfragment;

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
import com.o2o.hkday.CouponActivity;
import com.o2o.hkday.Jsonparse.JsonParseCouponList;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.CouponListAdapter;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Coupon_List;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserCouponFragment extends Fragment{

	ListView coupon_list;
	private TransparentProgressDialog progressDialog;
	/**
	 * Starts as an empty list, so couponInitial shows the empty message if nothing else replaces
	 * it.
	 */
	private List<Coupon_List> list = new ArrayList<Coupon_List>();
	private TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.userfragment_coupon,
				container, false);
		
		coupon_list = (ListView) rootView
				.findViewById(R.id.horizon_listview_shop);
		// Kept invisible until couponInitial has a non-empty list to show, so an empty ListView is
		// never shown.
		coupon_list.setVisibility(View.INVISIBLE);
		
		empty = (TextView)rootView.findViewById(R.id.emptytop);


		//show progressDialog
		progressDialog = new TransparentProgressDialog(getActivity(),
				R.drawable.loading_rotation);
		progressDialog.show();

		//Http Client to get couponList
		couponClient();

		return rootView;

	}


	private void couponClient() {
		HkdayRestClient.get(Url.getCouponlistUrl(), null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// Dismissed first so the dialog closes whether parsing succeeds or throws.
						progressDialog.dismiss();
						try {
							String res = new String(response, "UTF-8");

							// json parse
							list = JsonParseCouponList.getListItems(res);
							couponInitial();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progressDialog.dismiss();
							// The reply can arrive after the fragment has been detached, so the
							// toast and finish only run while an activity is attached.
							if(getActivity()!=null){
								Toast.makeText(getActivity(),
										getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progressDialog.dismiss();
						Log.e("error", e.toString());
						if(getActivity()!=null){
							Toast.makeText(getActivity(), getString(R.string.networktimeout), Toast.LENGTH_SHORT)
							.show();
							getActivity().finish();
						}
					}

				});
	}

	protected void couponInitial() {
		// If the fragment is no longer attached, the empty message is shown even when coupons were
		// parsed.
		if(list.size()>0&&getActivity()!=null){
			// show the listview for list of coupon (title)
			CouponListAdapter couponlistAdapter = new CouponListAdapter(
					getActivity(), list);
			coupon_list.setAdapter(couponlistAdapter);
			coupon_list.setVisibility(View.VISIBLE);

			// Listener of clicking item of list
			coupon_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {

							// go to coupon detail
							Intent intent = new Intent(getActivity(),
									CouponActivity.class);
							// The row is looked up by the row id cast to an int, not by position,
							// and its coupon id is appended to the coupon base URL.
							intent.putExtra("couponurl", Url
									.getCouponUrl()
									+ list.get((int) id).getCoupon_id());
							// Started from the activity rather than the fragment, so the result
							// goes to the activity's onActivityResult, not to this fragment.
							getActivity().startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
						}
					});
		}
		else
			empty.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}


}
