/*
 * Opens a tapped search result according to its type, with onItemClick indexing mList by position.
 * Types refused by isValidProduct get a dialog. Reservations go to booking or login, and charity
 * types go to a web donation call. Other products open either a swipeable pager or a single detail
 * screen, depending on whether SELECTMODEL equals PAGER. The whole dispatch sits inside one
 * catch-all, and the context is cast to Activity to start activities for result.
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
import com.o2o.hkday.Productdetail;
import com.o2o.hkday.R;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.SearchProductList;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a search result. Each instance keeps its own list in mList.
 */
public class SearchItemClickListener extends BaseItemClickListener {

	private List<SearchProductList> mList;
	private String mKeyword;

	public SearchItemClickListener(Context mContext,
			List<SearchProductList> productlist, String SELECTMODEL,
			String keyword) {
		super();
		this.mContext = mContext;
		mList = productlist;
		this.SELECTMODEL = SELECTMODEL;
		this.mKeyword = keyword;
	}

	@Override
	public void onItemClick(AdapterView<?> arg, View view, int position,
			long id) {

		// Any exception here, such as an out-of-range position or a context that is not an
		// Activity, is logged under itemclick and the tap is dropped.
		try {

			
			if (AppApplication.isValidProduct(mList.get(position).getType())) {
				if (mList.get(position).getType().equals(AppApplication.RESERVATION)) {
					if (AppApplication.isHasLogin()) {

						Intent intent = new Intent(mContext
								.getApplicationContext(),
								ReservationBooking.class);
						((Activity) mContext).startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(mContext
								.getApplicationContext(), LoginActivity.class);
						((Activity) mContext).startActivityForResult(intent, 1);
					}
				} else if (mList.get(position).getType()
						.contains("charity_url_")) {
					// The progress dialog is stored on AppApplication and shown before the
					// donation call. Only types containing charity_url_0 carry the product id:
					// with id 55, the type becomes the original string followed by &product_id=55.
					AppApplication.progress = new TransparentProgressDialog(
							mContext, R.drawable.loading_rotation);
					AppApplication.progress.show();

					String type = mList.get(position).getType();

					if (mList.get(position).getType().contains("charity_url_0")) {
						type += "&product_id="
								+ mList.get(position).getProduct_id();
					}

					AppApplication.charityWebDonationClient(type, mContext);
				}
				else if (PAGER.equals(SELECTMODEL)) {
					startnewProductPager(position);
				} else {
					startProductDetail(position);
				}
			} else {
				AppApplication.dialogoneChoose(mContext,
						mContext.getString(R.string.nosuchproducttype),
						mContext.getString(R.string.ok));
			}

		} catch (Exception e) {
			Log.e("itemclick", e.toString());
		}

	}

	private void startnewProductPager(int position) {
		Intent intent = new Intent(mContext.getApplicationContext(),
				ProductPager.class);

		// The pager receives every result's product id plus the tapped index, so it can open at
		// that item. For example, results A, B, C tapped at 1 pass [idA, idB, idC] and index 1.
		intent.putStringArrayListExtra("detailsurl", getUrlList(mList));
		intent.putExtra("streetname", ((Activity) mContext).getTitle());
		intent.putExtra("index", position);

		((Activity) mContext).startActivityForResult(intent, 2);

	}

	/**
	 * Collects each result's product id in list order, so positions in the returned list match
	 * adapter positions.
	 */
	private ArrayList<String> getUrlList(List<SearchProductList> productlist) {

		ArrayList<String> pids = new ArrayList<String>();

		for (SearchProductList item : productlist) {
			pids.add(item.getProduct_id());
		}

		return pids;
	}

	/**
	 * Records the search keyword and total result count to Piwik only on this single-detail path,
	 * not on the pager path. It then opens the detail screen for the product url plus the product
	 * id.
	 */
	private void startProductDetail(int position) {
		// keyword, resultCount
		AppApplication.doPiwikRecordSearch((Activity)mContext,"Product", mKeyword, mList.size() );
		
		String productdetailurl = Url.getProductUrl()
				+ mList.get(position).getProduct_id();
		Intent intent = new Intent(mContext, Productdetail.class);
		intent.putExtra("detailsurl", productdetailurl);

		intent.putExtra("streetname", ((Activity) mContext).getTitle());
		((Activity) mContext).startActivityForResult(intent, 2);
	}

}
