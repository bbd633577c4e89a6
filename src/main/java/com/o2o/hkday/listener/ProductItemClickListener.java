/*
 * Handles taps on product rows inside a street page by routing each row according to its type.
 * Reservations open booking or login, charity types start the web donation client under a shared
 * progress dialog, donation-service items open a web page, and all other valid types open a
 * product pager. The pager receives the product ids of every pager-showable row, as filtered by
 * isPagerType, plus the tapped row's index within that filtered list. The hosting context must be
 * an Activity, because results are requested with codes 1 and 2.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductItemClickListener extends BaseItemClickListener {
	/**
	 * Rows in display order; positions from the AdapterView index straight into this list.
	 */
	private List<Street_Items_List> mList;
	
	public ProductItemClickListener(Context context,List<Street_Items_List> list,String MODEL){
		super.mContext = context;
		mList = list;
		super.SELECTMODEL = MODEL;
	}
	
@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// for product inside street page
			if(AppApplication.isValidProduct(mList.get(position).getType())){
				// Booking and login share request code 1, while the pager uses 2, so the hosting
				// Activity can tell the results apart.
				if(mList.get(position).getType().equals(AppApplication.RESERVATION)){
					if(AppApplication.isHasLogin()){
						Intent intent = new Intent(mContext.getApplicationContext(), ReservationBooking.class);
						((Activity) mContext).startActivityForResult(intent, 1);
					}else{
					Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
					((Activity) mContext).startActivityForResult(intent, 1);
					}
				}else if(mList.get(position).getType().contains("charity_url_")) {
					// The dialog is stored in the static AppApplication.progress, which lets code
					// outside this listener dismiss it once the donation client finishes.
					AppApplication.progress = new TransparentProgressDialog(mContext, R.drawable.loading_rotation);
					AppApplication.progress.show();

					// The type string itself is the charity prefix. Types containing
					// "charity_url_0" additionally get "&product_id=" plus the row's product id.
					String charityPrefix = mList.get(position).getType();
					if (mList.get(position).getType().contains("charity_url_0"))
						charityPrefix += "&product_id=" + mList.get(position).getProduct_id();
					AppApplication.charityWebDonationClient(charityPrefix, mContext);

				} else if(mList.get(position).getType().contains("donation_service")){
					// Direct to web donation page
					AppApplication.goToUrl(Url.getDonationServiceUrl() + mList.get(position).getProduct_id(), mContext);
				}
				// for product inside street page (procode and event are included)
				else{
					// Covers every other valid type, including procode and event rows, which all
					// go to a pager.
					this.startNewProductPager(position);
					
				}
				
			}else{
				AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.nosuchproducttype), mContext.getString(R.string.ok));
			}
		} catch (Exception e) {
			// A non-Activity context makes the casts throw ClassCastException, which ends here and
			// is only logged.
			Log.e("itemclick", e.toString());
		}
	}

	/**
	 * Only the tapped row decides the pager class: event rows get the static-styled pager, all
	 * others the normal one. Either way the full filtered id list is sent.
	 */
	private void startNewProductPager(int position){
		Class<?> productPageCls;
		if("event".equals(mList.get(position).getType())){
			productPageCls = ProductStaticStyledPager.class ;
		} else {
			productPageCls = ProductPager.class ;
		}
		Intent intent = new Intent(mContext.getApplicationContext(), productPageCls);
		// The list holds only the product_ids of items the pager can show, so the pager's index
		// is the count of such items before position.
		intent.putStringArrayListExtra("detailsurl", getUrlList(mList));
		intent.putExtra("streetname",((Activity)mContext).getTitle());
		// For example, rows [product, reservation, product] with position 2 give a prefix
		// containing one pager row, so index 1 points at the second id in the list.
		intent.putExtra("index", getUrlList(mList.subList(0, position)).size());
		((Activity)mContext).startActivityForResult(intent, 2);
	}


/**
 * Keeps the product ids of pager-type rows in their original order. Event and procode rows stay in
 * the list because isPagerType does not exclude them.
 */
private ArrayList<String> getUrlList(List<Street_Items_List> productlist){
		ArrayList<String> pids = new ArrayList<String>();
		for(Street_Items_List streetItemList : productlist){
			if(isPagerType(streetItemList.getType())){
				pids.add(streetItemList.getProduct_id());
			}
		}
		return pids;
	}

	/** Whether the product pager can show an item of this type. */
	public static boolean isPagerType(String type){
		// The pager cannot show reservation, charity or donation-service rows, or types that
		// isValidProduct rejects. The filter and the index count above must use this same rule, or
		// the index would point at the wrong id.
		return AppApplication.isValidProduct(type)
				&& !type.equals(AppApplication.RESERVATION)
				&& !type.contains("charity_url_")
				&& !type.contains("donation_service");
	}
	
	
}
