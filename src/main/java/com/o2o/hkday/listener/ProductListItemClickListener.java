/*
 * Handles taps on product rows in a product list, which may be a search result. When it comes from
 * the search screen, the keyword is saved to history first. Rows are routed by type: reservations
 * open booking or login, charity types start the web donation client, and other valid types open a
 * product pager. Event rows open the static-styled pager on their own. Other rows open the normal
 * pager with every non-event, non-reservation, non-charity product id. The selectedIndex field is
 * set in startNewProductPager and adjusted inside getUrlList, so the two methods must run in that
 * order.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.search.NewSearchActivity;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductListItemClickListener extends
		BaseItemClickListener {
	/**
	 * When true, and the context is a NewSearchActivity, each tap also stores mKeyword in the
	 * local search history.
	 */
	private boolean isSearch;
	private String mKeyword;
	private List<Street_Items_List> itemList;

	/**
	 * Working value for the pager index. It starts as the tapped position and is decremented by
	 * getUrlList for each excluded row before it.
	 */
	private Integer selectedIndex;
	/**
	 * Passed to the pager as its street name, in place of the Activity title.
	 */
	private String title;

	/**
	 * SELECTMODEL is not set here, unlike the street-page listener.
	 */
	public ProductListItemClickListener(Context context,
										List<Street_Items_List> list, String title, String keyword,
										boolean isSearch) {
		mContext = context;
		itemList = list;
		mKeyword = keyword;
		this.title = title;
		this.isSearch = isSearch;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// Insert into search history database when is from search result

		if (isSearch && mContext instanceof NewSearchActivity) {
			NewSearchActivity mContext = (NewSearchActivity) this.mContext;
			// The keyword is saved on every tap from search, even when the row's type turns out to
			// be invalid.
			NewSearchActivity.updateLocalSearchHistory(mKeyword);
		}

		// There is no try/catch in this method, so a bad position, a null type or a non-Activity
		// context throws to the caller.
		if (AppApplication.isValidProduct(itemList.get(position).getType())) {

			if (itemList.get(position).getType()
					.equals(AppApplication.RESERVATION)) {
				if (AppApplication.isHasLogin()) {
					Intent intent = new Intent(mContext,
							ReservationBooking.class);
					((Activity) mContext).startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					((Activity) mContext).startActivityForResult(intent, 1);
				}
			} else if (itemList.get(position).getType().contains("charity_url_")) {
				// The dialog is held in the shared static AppApplication.progress, where the
				// donation flow can reach it.
				AppApplication.progress = new TransparentProgressDialog(mContext, R.drawable.loading_rotation);
				AppApplication.progress.show();

				String charityPrefix = itemList.get(position).getType();
				if (itemList.get(position).getType().contains("charity_url_0"))
					charityPrefix += "&product_id=" + itemList.get(position).getProduct_id();
				AppApplication.charityWebDonationClient(charityPrefix, mContext);

			} else {
				this.startNewProductPager(position);

			}
		} else {
			AppApplication.dialogoneChoose(mContext,
					mContext.getString(R.string.nosuchproducttype),
					mContext.getString(R.string.ok));
		}
	}

	/**
	 * The caller passes the AdapterView position as arg2. This method builds the id list and
	 * index, then starts the pager with request code 2.
	 */
	private void startNewProductPager(int arg2) {
		Class<?> productPageCls;
		if("event".equals(itemList.get(arg2).getType())){
			productPageCls = ProductStaticStyledPager.class ;
		} else {
			productPageCls = ProductPager.class ;
		}
		Intent intent = new Intent(mContext.getApplicationContext(), productPageCls);

		ArrayList<String> pids = new ArrayList<String>();
		String selectedPid = this.itemList.get(arg2).getProduct_id();
		// Must be set before getUrlList runs, because that method shifts this value down while it
		// filters.
		selectedIndex = arg2;

		// For product is type of event, only assign the current product to producturls, set index from 0
		if(itemList.get(arg2).getType().equals("event")){
			// An event opens a single-item pager, so its index is always 0 and the rest of the
			// list is ignored.
			pids.add(selectedPid);
			selectedIndex = 0;
		} else {
			// filter out reservation, charity and event type product and sync the arg2
			pids = this.getUrlList(this.itemList);
		}
		// No such product in list (should not happen)
		if (selectedIndex == null)
			AppApplication.dialogoneChoose(mContext,
					mContext.getString(R.string.nosuchproducttype),
					mContext.getString(R.string.ok));
		else {
			// Sends pids as detailsurl, the fixed title as streetname and the adjusted index.
			intent.putStringArrayListExtra("detailsurl", pids);
			intent.putExtra("streetname", this.title);
			intent.putExtra("index", this.selectedIndex);
			((Activity) mContext).startActivityForResult(intent, 2);
		}
	}

	/**
	 * Drops event, "reservation" and charity rows, decrementing selectedIndex for each dropped row
	 * that lies before it. Here i counts kept rows so far, so i + 1 is the dropped row's earliest
	 * possible position. For example, with [A, event, C] and C tapped, selectedIndex starts at 2,
	 * the event row takes it to 1, and the result is [A, C] with index 1.
	 */
	private ArrayList<String> getUrlList(List<Street_Items_List> productList){
		int i = 0; // index
		ArrayList<String> pids = new ArrayList<String>();
		for(Street_Items_List product : productList){
			// The reservation test uses the literal "reservation" and charity rows are matched by
			// substring. Any other row, including types that isValidProduct rejects, is kept.
			if(product.getType().equals("event") || product.getType().equals("reservation")|| product.getType().contains("charity_url_")){
				// synchronize the selected index if this index is affected by the event or reservation type
				// as we only send the non-event product to ProductPager Activity
				if(this.selectedIndex >= i + 1){
					this.selectedIndex--;
				}
			} else {
				pids.add(product.getProduct_id());
				i++; // only increment index whenever a product is valid for ProductPager
			}
		}
		return pids;
	}

	/**
	 * Returns the first position of selectedPid in pidList, or null when it does not occur. If an
	 * id appears twice, the earlier match wins.
	 */
	private Integer getNewSelectedIndex(ArrayList<String> pidList, String selectedPid){
		int i = 0;
		for(String pid : pidList){
			if(pid.equals(selectedPid))
				return i;
			i++;
		}
		return null;
	}
}
