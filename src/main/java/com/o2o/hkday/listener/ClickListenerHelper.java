/*
 * Routes a tap on a daily highlight to the matching screen or link. OnHighlightClick first records
 * the item's tag with both trackers, then branches on the item's type string. Each branch builds
 * an intent with the extras its target screen reads, such as streetid, streetname or a URL. Town
 * health entries go through login and agreement checks that read the first user record in
 * UserActivity.usermsg, and unrecognized types show a one-button notice.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.o2o.hkday.BlogWebActivity;
import com.o2o.hkday.CharityStreetActivity;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.OfferActivity;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.ProductStaticStyledPager;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.SpecificProductActivity;
import com.o2o.hkday.StreetActivity;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.CorporateCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DailyHighlight;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.townhealth.UserSchedule1;

import java.util.ArrayList;
import java.util.List;

public class ClickListenerHelper {
	
	/**
	 * mContext must be an Activity, because it is cast for both tracking calls, and position must
	 * be a valid index into high.
	 */
	public static void OnHighlightClick(final Context mContext,
			List<DailyHighlight> high, int position) {
		AppApplication.pagetracker((Activity) mContext, "Android_"
				+ high.get(position).getGa_tag());

		AppApplication.doPiwikRecordEvent((Activity) mContext, "Banner",
				"Banner", high.get(position).getGa_tag());
		Log.d("Street Product Type", String.valueOf(high.get(position).getType()));
		if ("facebook".equals(high.get(position).getType())) {
			Uri uri = (Uri.parse("https://www.facebook.com/hkdayshopping"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		} else if ("banner".equals(high.get(position).getType())) {
			try {
				// If no installed app can open the href, the ActivityNotFoundException is logged
				// and nothing opens.
				Uri uri = (Uri.parse(high.get(position).getHref()));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("Banner link error", e.toString());
			}
		} else if ("offer".equals(high.get(position).getType())
				|| ("street_offer".equals(high.get(position).getType()))) {
			// Here href is a path that is appended to the main site URL.
			String offerurl = Url.getMainUrl()
					+ high.get(position).getHref();
			Intent intent = new Intent(mContext.getApplicationContext(),
					OfferActivity.class);
			intent.putExtra("offerurl", offerurl);
			intent.putExtra("streetname", high.get(position)
					.getStreet_name());
			mContext.startActivity(intent);
		} else if ("street".equals(high.get(position).getType())) {
			// A town health street opens only when the user is logged in and the first user record
			// has agreement "1"; the && order means usermsg is read only after login is confirmed.
			// Otherwise the intro screen gets the same street id and name.
			if (high.get(position).getAgreement().contains("townhealth_agreement")) {
				if (AppApplication.isHasLogin() == true
						&& UserActivity.usermsg.get(0).getAgreement()
								.equals("1")) {
					Intent th_intent = new Intent(mContext,
							TownHealthActivity.class);
					th_intent.putExtra("streetid", high.get(position)
							.getProduct_id());
					th_intent.putExtra("isblog", "0");
					th_intent.putExtra("streetname", high.get(position)
							.getStreet_name());
					mContext.startActivity(th_intent);
				} else {
					Intent intent = new Intent(mContext, TownHealthIntro.class);
					intent.putExtra("streetid", high.get(position)
							.getProduct_id());
					intent.putExtra("streetname", high.get(position)
							.getStreet_name());
					mContext.startActivity(intent);
				}
			} else if (high.get(position).getStreet_type()!=null && high.get(position).getStreet_type().contains("charity")) {
				Intent th_intent = new Intent(mContext,
						CharityStreetActivity.class);
				th_intent.putExtra("streetid", high.get(position)
						.getProduct_id());
				th_intent.putExtra("streetname", high.get(position)
						.getStreet_name());
				mContext.startActivity(th_intent);
			} else {
				Intent intent = new Intent(mContext
						.getApplicationContext(), StreetActivity.class);
				intent.putExtra("streetid", high.get(position)
						.getProduct_id());
				intent.putExtra("streetname", high.get(position)
						.getStreet_name());
				mContext.startActivity(intent);
			}
		} else if ("vendor".equals(high.get(position).getType())) {
			String shopdetailurl = Url.getMainUrl()
					+ high.get(position).getHref();
			Intent intent = new Intent(mContext.getApplicationContext(),
					ShopDetailAcitivity.class);
			intent.putExtra("shopdetailsurl", shopdetailurl);
			intent.putExtra("streetname", high.get(position)
					.getStreet_name());
			intent.putExtra("shopid", high.get(position).getProduct_id());
			mContext.startActivity(intent);

		} else if ("blog".equals(high.get(position).getType())) {
			Intent intent = new Intent(mContext.getApplicationContext(),
					BlogWebActivity.class);
				
				// A switch on a String throws NullPointerException if the language is null. For
				// product id 15 with TRADITIONAL_CHINESE, the extra is the blog URL followed by
				// "15&language=2"; any other language gets the id alone.
				switch (AppApplication.getLanguage()) {
					case "TRADITIONAL_CHINESE":
						intent.putExtra("BlogUrl", Url.getBlogWebUrl()
								+ high.get(position).getProduct_id()+"&language=2");
						break;
					case "US":
						intent.putExtra("BlogUrl", Url.getBlogWebUrl()
								+ high.get(position).getProduct_id()+"&language=1");
						break;
					default:
						intent.putExtra("BlogUrl",Url.getBlogWebUrl()
								+ high.get(position).getProduct_id());
						break;
				}
			
			intent.putExtra("streetname", high.get(position)
					.getStreet_name());
			mContext.startActivity(intent);
		} else if ("reservation".equals(high.get(position).getType())) {
			// A user who is not logged in goes to login. A logged-in user without agreement "1"
			// goes to the intro with this item's ids, and everyone else goes to booking.
			if (AppApplication.isHasLogin() == true) {
				if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
					Intent intent = new Intent(mContext.getApplicationContext(),
					ReservationBooking.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext.getApplicationContext(),
							TownHealthIntro.class);
					intent.putExtra("streetid", high.get(position).getProduct_id());
					intent.putExtra("streetname", high.get(position).getStreet_name());
					mContext.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
				mContext.startActivity(intent);
			}
		} else if ("health_diary".equals(high.get(position).getType())) {
			// This follows the same login and agreement gate as reservation, but the final target
			// is UserSchedule1.
			if (AppApplication.isHasLogin()
					== true) {
				if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
					Intent intent = new Intent(mContext.getApplicationContext(),
						UserSchedule1.class);
				    mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext.getApplicationContext(),
							TownHealthIntro.class);
					intent.putExtra("streetid", high.get(position).getProduct_id());
					intent.putExtra("streetname", high.get(position).getStreet_name());
					mContext.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
				mContext.startActivity(intent);
			}
			
		} else if ("specific_prod".equals(high.get(position).getType())) {
			Intent intent = new Intent(mContext.getApplicationContext(),
					SpecificProductActivity.class);
			intent.putExtra("streetname", high.get(position).getStreet_name());
			intent.putExtra("streetid", high.get(position).getProduct_id());
				mContext.startActivity(intent);
			
		} else if ("product".equals(high.get(position).getType())) {
			// Donation service products go to AppApplication.goToUrl with the donation URL plus
			// the product id, instead of to the product pager.
			if("donation_service".equals(high.get(position).getProduct_type())){
				AppApplication.goToUrl(Url.getDonationServiceUrl()+high.get(position).getProduct_id(),mContext);
			}else{
				String productdetailurl = Url.getProductUrl()
						+ high.get(position).getProduct_id();
				// ProductPager receives the detail URLs under "detailsurl" as a list, here holding
				// only this product.
				ArrayList<String> detailsurl = new ArrayList<String>();
				detailsurl.add(productdetailurl);
				Intent intent = new Intent(mContext.getApplicationContext(),
						ProductPager.class);
				intent.putExtra("detailsurl", detailsurl);
				intent.putExtra("streetname", high.get(position)
						.getStreet_name());
				mContext.startActivity(intent);
			}
		
		}
		else if ("procode".equals(high.get(position).getType())) {
			// Starts the corporate code flow from the shared CorporateCode instance for this
			// context.
			CorporateCode cp = CorporateCode.getInstance(mContext);
			cp.startCorporateCode();
		}else if ("event".equals(high.get(position).getType())) {
			// Like product, but the one-element URL list goes to the static styled pager, and
			// there is no donation check.
			String productdetailurl = Url.getProductUrl()
					+ high.get(position).getProduct_id();
			ArrayList<String> detailsurl = new ArrayList<String>();
			detailsurl.add(productdetailurl);
			Intent intent = new Intent(mContext.getApplicationContext(),
					ProductStaticStyledPager.class);
			intent.putExtra("detailsurl", detailsurl);
			intent.putExtra("streetname", high.get(position)
					.getStreet_name());
			mContext.startActivity(intent);
		
		} else {
			// Any type not matched above shows a one-button notice instead of navigating.
			AppApplication.dialogoneChoose(mContext,
					mContext.getString(R.string.nosuchproducttype),
					mContext.getString(R.string.ok));
		}

	}
	
}
