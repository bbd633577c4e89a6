/*
 * Turns a tap on a large home-screen banner into navigation, chosen by the banner's type string.
 * The listener is built for one fixed list index, and onClick re-reads that Highlight each time it
 * needs a field. Valid types are first recorded with the page tracker and Piwik, then dispatched
 * to an in-app Activity, an external view intent or the corporate-code flow. Several branches
 * check the login state and the first user message's agreement flag before choosing between a
 * feature screen, its intro screen and the login screen. Unknown types show a one-button dialog,
 * and any exception is only logged.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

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
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.townhealth.UserSchedule1;

import java.util.ArrayList;
import java.util.List;

public class LargeBannerClickListener extends BaseClickListener {
	/**
	 * Banners shared with the adapter that owns the list; only the entry at the inherited position
	 * is ever read.
	 */
	private List<Highlight> highlight;


	/**
	 * Stores the context, list, mode and position in the base-class fields, so each banner view
	 * needs its own listener instance. The context is later cast to Activity for tracking, so it
	 * must be an Activity.
	 */
	public LargeBannerClickListener(Context context,List<Highlight> highlight,String MODEL,int position){
		super.mContext  = context;
		this.highlight = highlight;
		super.SELECTMODEL = MODEL;
		super.position = position;

	}


	@Override
	public void onClick(View v) {


		// Everything below runs inside one catch-all, so an out-of-range position, a null type,
		// href or language, an empty usermsg list or a non-Activity context is logged under
		// "itemclick" and the tap does nothing.
		try {
			Log.d("Banner Type", highlight.get(position).getType());
			// Tracking happens only for types that AppApplication accepts. A valid type that
			// matches none of the branches below is still tracked, but it opens nothing.
			if(AppApplication.isValidProduct(highlight.get(position).getType())){
				// The GA tag is prefixed with "Android_" for the page tracker, while the Piwik
				// event gets the raw tag under the "Banner" category and action.
				AppApplication.pagetracker((Activity)mContext, "Android_" + highlight.get(position).getGa_tag());
				AppApplication.doPiwikRecordEvent((Activity)mContext,"Banner","Banner",highlight.get(position).getGa_tag());

				// Reservation needs a logged-in user whose first usermsg entry has agreement "1".
				// If the user is logged in but the agreement is not "1", the town-health intro
				// opens with this banner's product id as the street id.
				if(highlight.get(position).getType().equals("reservation")){
					if(AppApplication.isHasLogin()){
						if(UserActivity.usermsg.get(0).getAgreement().equals("1")){
							Intent intent = new Intent(mContext.getApplicationContext(), ReservationBooking.class);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext.getApplicationContext(), TownHealthIntro.class);
							intent.putExtra("streetid", highlight.get(position).getProduct_id());
							intent.putExtra("streetname", highlight.get(position).getStreet_name());
							mContext.startActivity(intent);

						}
					}else{
						Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
						mContext.startActivity(intent);
					}
				}else if(highlight.get(position).getType().equals("facebook")){
					// Opens a fixed Facebook page through ACTION_VIEW. If no app can handle it,
					// the resulting ActivityNotFoundException reaches the outer catch.
					Uri uri = Uri.parse( "https://www.facebook.com/exampleshop" );
					Intent intent = new Intent( Intent.ACTION_VIEW,uri );
					mContext.startActivity(intent);
				} else if (highlight.get(position).getType().equals("banner")){
					// Unlike the Facebook branch, a missing handler for the banner's own href is
					// caught and logged here.
					try {
						Uri uri = Uri.parse( highlight.get(position).getHref());
						Intent intent = new Intent( Intent.ACTION_VIEW, uri );
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException exception){
						Log.e("Banner link error", exception.toString());
					}
				} else if(highlight.get(position).getType().equals("offer")  || highlight.get(position).getType().equals("street_offer")){

					// Offer and street_offer hrefs are relative, so they are appended to the main
					// site URL.
					String offerurl = Url.getMainUrl() + highlight.get(position).getHref();
					Intent intent = new Intent(mContext.getApplicationContext(), OfferActivity.class);
					intent.putExtra("offerurl", offerurl);
					intent.putExtra("streetname",highlight.get(position).getStreet_name());
					mContext.startActivity(intent);

				}else if(highlight.get(position).getType().equals("vendor")){
					String shopdetailurl = Url.getMainUrl() + highlight.get(position).getHref();
					Intent intent = new Intent(mContext.getApplicationContext(), ShopDetailAcitivity.class);
					intent.putExtra("shopdetailsurl", shopdetailurl);
					intent.putExtra("streetname",highlight.get(position).getStreet_name());
					intent.putExtra("shopid", highlight.get(position).getProduct_id());
					mContext.startActivity(intent);
				}else if(highlight.get(position).getType().equals("blog")){
					Intent intent = new Intent(mContext.getApplicationContext(), BlogWebActivity.class);
					// Picks the language suffix for the blog URL. For example, product id 57 with
					// TRADITIONAL_CHINESE gives the blog base plus "57&language=2", US gives
					// "&language=1", and any other language gets no suffix.
					switch (AppApplication.getLanguage()) {
						case "TRADITIONAL_CHINESE":
							intent.putExtra("BlogUrl", Url.getBlogWebUrl() + highlight.get(position).getProduct_id() + "&language=2");
							break;
						case "US":
							intent.putExtra("BlogUrl", Url.getBlogWebUrl() + highlight.get(position).getProduct_id() + "&language=1");
							break;
						default:
							intent.putExtra("BlogUrl", Url.getBlogWebUrl() + highlight.get(position).getProduct_id());
							break;
					}
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					mContext.startActivity(intent);

				}else if(highlight.get(position).getType().equals("health_diary")){
					if(AppApplication.isHasLogin()){
						if(UserActivity.usermsg.get(0).getAgreement().equals("1")){
							Intent intent = new Intent(mContext.getApplicationContext(), UserSchedule1.class);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext.getApplicationContext(), TownHealthIntro.class);
							intent.putExtra("streetid", highlight.get(position).getProduct_id());
							intent.putExtra("streetname", highlight.get(position).getStreet_name());
							mContext.startActivity(intent);
						}
					}else{
						Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
						mContext.startActivity(intent);
					}

				}else if (highlight.get(position).getType().equals("street")) {
					// Streets without the town-health agreement marker open as a charity street or
					// an ordinary street. Streets with the marker go to the town-health flow.
					if (!highlight.get(position).getAgreement().contains("townhealth_agreement")) {
						// The null check is needed before contains; without it a null street type
						// would throw and drop the tap into the outer catch instead of opening
						// StreetActivity.
						if (highlight.get(position).getStreet_type() != null) {
							if (highlight.get(position).getStreet_type().contains("charity")) {
								Intent th_intent = new Intent(mContext, CharityStreetActivity.class);
								th_intent.putExtra("streetid", highlight.get(position).getProduct_id());
								th_intent.putExtra("streetname", highlight.get(position).getStreet_name());
								mContext.startActivity(th_intent);
								// Returning here keeps the ordinary StreetActivity below from also
								// starting.
								return;
							}
						}
						Intent intent = new Intent(mContext.getApplicationContext(), StreetActivity.class);
						intent.putExtra("streetname", highlight.get(position).getStreet_name());
						intent.putExtra("streetid", highlight.get(position).getProduct_id());
						mContext.startActivity(intent);

					}
					else {
						// The && short-circuit means usermsg is read only after a login check
						// succeeds. Users who are not logged in, or who have not agreed, see the
						// intro instead of TownHealthActivity.
						if (AppApplication.isHasLogin()&&UserActivity.usermsg.get(0).getAgreement().equals("1")) {
							Intent th_intent = new Intent(mContext, TownHealthActivity.class);
							th_intent.putExtra("streetid", highlight.get(position).getProduct_id());
							th_intent.putExtra("isblog","0");
							th_intent.putExtra("streetname", highlight.get(position).getStreet_name());
							mContext.startActivity(th_intent);
						} else {
							Intent intent = new Intent(mContext, TownHealthIntro.class);
							intent.putExtra("streetid", highlight.get(position).getProduct_id());
							intent.putExtra("streetname", highlight.get(position).getStreet_name());
							mContext.startActivity(intent);

						}
					}
				} else if("procode".equals(highlight.get(position).getType())){
					// Starts the corporate-code flow through the shared CorporateCode instance for
					// this context.
					CorporateCode.getInstance(mContext).startCorporateCode();
					
				}else if("specific_prod".equals(highlight.get(position).getType())){
					// Start specific product page
					Intent intent = new Intent(mContext.getApplicationContext(), SpecificProductActivity.class);
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					intent.putExtra("streetid", highlight.get(position).getProduct_id());
					mContext.startActivity(intent);

				} else if ("product".equals(highlight.get(position).getType()))
					if ("donation_service".equals(highlight.get(position).getProduct_type())){
						// Direct to web donation page
						AppApplication.goToUrl(Url.getDonationServiceUrl() + highlight.get(position).getProduct_id(), mContext);
					} else {
						// Product ids are appended to the product URL and sent as a one-element
						// list, so the pager shows just this product.
						String productdetailurl = Url.getProductUrl() +  highlight.get(position).getProduct_id();
						Intent intent = new Intent(mContext.getApplicationContext(), ProductPager.class);
						ArrayList<String> producturls = new ArrayList<>();
						producturls.add(productdetailurl);
						intent.putStringArrayListExtra("detailsurl", producturls);
						intent.putExtra("streetname",highlight.get(position).getStreet_name());
						mContext.startActivity(intent);

					}
				else if("event".equals(highlight.get(position).getType())){
					// The donation if/else above is a complete statement, so this else pairs with
					// the outer "product" test and handles event banners. It uses the
					// static-styled pager with the main URL plus href.
					String productdetailurl = Url.getMainUrl() +  highlight.get(position).getHref();
					Intent intent = new Intent(mContext.getApplicationContext(), ProductStaticStyledPager.class);
					ArrayList<String> producturls = new ArrayList<>();
					producturls.add(productdetailurl);
					intent.putStringArrayListExtra("detailsurl", producturls);
					intent.putExtra("streetname",highlight.get(position).getStreet_name());
					mContext.startActivity(intent);
				}

			}else{
				// Shown for every type that isValidProduct rejects, before any tracking.
				AppApplication.dialogoneChoose(mContext, mContext.getString(R.string.nosuchproducttype), mContext.getString(R.string.ok));
			}
		} catch (Exception e) {
			// Failures are only logged, so a broken banner gives the user no feedback.
			Log.e("itemclick", e.toString());
		}


	}

}
