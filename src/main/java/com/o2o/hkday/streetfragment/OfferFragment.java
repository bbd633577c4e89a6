/*
 * Lists offers for a street, or corporate offers, in a fragment, and opens OfferActivity when a
 * row is tapped. onCreateView chooses the request URL from the host intent's extras, shows a
 * loading dialog and calls offerClient. offerClient fetches the list asynchronously, parses it
 * with JsonParseStreetOfferList and hands it to offerInitial for binding. A failed request or a
 * parse error shows a toast and finishes the host activity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.Jsonparse.JsonParseStreetOfferList;
import com.o2o.hkday.OfferActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.StreetOfferListAdapter;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Offer_list;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OfferFragment extends Fragment {
	private ListView mLvOffer;
	List<Street_Offer_list> offer_list = new ArrayList<Street_Offer_list>();
	/**
	 * Null when the intent has neither a streetid extra nor a true isCorporateOffer flag.
	 */
	private String offer_url;
	TransparentProgressDialog progress;
	private TextView empty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.street_offer_fragment,
					container, false);
			Intent ii = getActivity().getIntent();
			// The street id is appended directly to the offer list URL. The corporate URL is used
			// only when streetid is absent.
			if (ii.hasExtra("streetid")) {
				offer_url = Url.getStreetOfferlisturl()+ii.getExtras().getString("streetid");
			} else if (ii.hasExtra("isCorporateOffer")) {
				if(ii.getExtras().getBoolean("isCorporateOffer"))
					offer_url = Url.getCorporateCodeOfferUrl();
			} 
			
			empty = (TextView) rootView.findViewById(R.id.emptytop);
			
			mLvOffer = (ListView) rootView.findViewById(R.id.horizon_listview_street);
			
			progress = new TransparentProgressDialog(getActivity(),R.drawable.loading_rotation);
			// Shown before the request is sent. onSuccess and onFailure both dismiss it.
			progress.show();
			offerClient();
		
		
		return rootView;
	}
	private void offerClient() {

		HkdayRestClient.get(offer_url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					// Binding also runs inside the try, so an exception in offerInitial takes the
					// same network-failure path.
					offer_list = JsonParseStreetOfferList.getListItems(res);
					offerInitial(offer_list);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					// Guards against a response that arrives after the fragment is detached, when
					// no activity is available to toast or finish.
					if (getActivity() != null) {
						Toast.makeText(
								getActivity(),
								getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				progress.dismiss();
				Log.e("error", e.toString());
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

	private void offerInitial(final List<Street_Offer_list> result) {
		// An empty result or a detached fragment reveals the empty label instead of a list.
		if(result.size()>0&&getActivity()!=null){
		final StreetOfferListAdapter adapter = new StreetOfferListAdapter(getActivity().getApplicationContext(), result);
		mLvOffer.setAdapter(adapter);
		mLvOffer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),OfferActivity.class);
				// The row id, cast to int, indexes into the parsed result, and that entry's offer
				// id is appended to the offer page URL.
				intent.putExtra("offerurl", Url.getStreetOfferUrl()+result.get((int)id).getOffer_id());
				intent.putExtra("streetname", getActivity().getTitle());
				// Started from the host activity, so the request code's result reaches that
				// activity rather than this fragment.
				getActivity().startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
			}
		});
		}else
		{
			empty.setVisibility(View.VISIBLE);
		}
	}

}
