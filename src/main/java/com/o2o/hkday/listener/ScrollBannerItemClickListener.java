/*
 * Turns a tap on a scrolling banner entry into navigation. The constructor stores the context, the
 * highlight list and a mode string, and onItemClick looks up the tapped DailyHighlight by its
 * adapter position. Each tap is first reported to page tracking and to a Piwik event under the
 * entry's ga tag. Then the entry's type string picks one branch, which builds and starts an
 * activity intent, opens a link, starts the corporate code flow, or shows a no-such-type dialog.
 * The context is cast to Activity along the way, so it must be one.
 */
package com.o2o.hkday.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.o2o.hkday.BlogWebActivity;
import com.o2o.hkday.CharityStreetActivity;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.OfferActivity;
import com.o2o.hkday.Productdetail;
import com.o2o.hkday.R;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.SpecificProductActivity;
import com.o2o.hkday.StreetActivity;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.townhealth.UserSchedule1;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.CorporateCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DailyHighlight;

import java.util.ArrayList;
import java.util.List;

public class ScrollBannerItemClickListener extends BaseItemClickListener {

	/**
	 * Entries in adapter order; the click position indexes straight into this list, so it has to
	 * line up with what the banner shows.
	 */
	private List<DailyHighlight> highlight;

	
	/**
	 * Keeps the reference passed in rather than a copy, so later changes to the caller's list show
	 * up in clicks.
	 */
	public ScrollBannerItemClickListener(Context mContext, List<DailyHighlight> highlight,String SELECTMODEL) {
		super();
		this.mContext = mContext;
		this.highlight = highlight;
		this.SELECTMODEL = SELECTMODEL;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Tracking runs before dispatch, so every tap is recorded, including ones that end in the
		// unknown-type dialog.
		AppApplication.pagetracker((Activity)mContext,"Android_"+highlight.get(position).getGa_tag());
		AppApplication.doPiwikRecordEvent((Activity)mContext, "Banner", "Banner", highlight.get(position).getGa_tag());	
		Intent intent = null;
		
		Log.e(getClass().getName(), String.valueOf(highlight.get(position).getType()));
		
		// Each test puts the literal first, so a null type fails every comparison and reaches the
		// final dialog instead of throwing.
		if("facebook".equals(highlight.get(position).getType())){
			Uri uri = Uri.parse("https://www.facebook.com/hkdayshopping");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			
			mContext.startActivity(intent);
		}
		else if ("banner".equals(highlight.get(position).getType())){
			
			// If no installed app can handle the view intent for the href, the exception is logged
			// and the tap does nothing else.
			try{
				Uri uri = Uri.parse(highlight.get(position).getHref());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				
				mContext.startActivity(intent);
			}catch (ActivityNotFoundException anfe){
				Log.e("Banner link error", anfe.toString());
			}
		}else if ("offer".equals(highlight.get(position).getType())
				|| "street_offer".equals(highlight.get(position).getType())) {
			// get Offer Detail
			String offerurl = Url.getMainUrl()
					+ highlight.get(position).getHref();
			// Both offer and street_offer share this path; the href is appended to the main url to
			// form the offerurl extra.
			intent = new Intent(mContext.getApplicationContext(),
					OfferActivity.class);
			intent.putExtra("offerurl", offerurl);
			intent.putExtra("streetname", highlight.get(position).getStreet_name());
			mContext.startActivity(intent);

		} else if ("street".equals(highlight.get(position).getType())) {
			// The town health check runs before the charity check, so a street matching both opens
			// town health screens. Because && short-circuits, usermsg is read only after
			// isHasLogin passes. Logged-out users, or users whose agreement flag is not "1", get
			// the intro screen with the same street id and name.
			if(highlight.get(position).getAgreement().contains("townhealth_agreement")){
				if(AppApplication.isHasLogin() && UserActivity.usermsg.get(0).getAgreement().equals("1")){
					intent = new Intent(mContext, TownHealthActivity.class);
					intent.putExtra("streetid", highlight.get(position).getProduct_id());
					intent.putExtra("isblog", "0");
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					mContext.startActivity(intent);
				} else {
					intent = new Intent(mContext, TownHealthIntro.class);
					intent.putExtra("streetid", highlight.get(position).getProduct_id());		
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					mContext.startActivity(intent);
				}
				
			}else if(highlight.get(position).getStreet_type() != null && highlight.get(position).getStreet_type().contains("charity")){
				// Reached only when street_type is non-null and contains charity; a null
				// street_type falls through to the plain StreetActivity below.
				intent = new Intent(mContext, CharityStreetActivity.class);
				intent.putExtra("streetid", highlight.get(position).getProduct_id());
				intent.putExtra("streetname", highlight.get(position).getStreet_name());
				mContext.startActivity(intent);
			}else{
				intent = new Intent(mContext.getApplicationContext(),
						StreetActivity.class);
				intent.putExtra("streetid", highlight.get(position).getProduct_id());
				intent.putExtra("streetname", highlight.get(position).getStreet_name());
				mContext.startActivity(intent);
			}

		} else if ("vendor".equals(highlight.get(position).getType())) {

			// Shop detail
			String shopdetailurl = Url.getMainUrl()
					+ highlight.get(position).getHref();
			// The shop screen gets both a detail url (main url plus href) and the entry's product
			// id as shopid.
			intent = new Intent(mContext.getApplicationContext(),
					ShopDetailAcitivity.class);
			intent.putExtra("shopdetailsurl", shopdetailurl);
			intent.putExtra("streetname", highlight.get(position).getStreet_name());
			intent.putExtra("shopid", highlight.get(position).getProduct_id());
			mContext.startActivity(intent);

		} else if ("blog".equals(highlight.get(position).getType())) {

			// get Blog link
			intent = new Intent(mContext.getApplicationContext(),
					BlogWebActivity.class);
			
	        // Language maps to a query suffix: TRADITIONAL_CHINESE adds &language=2, US adds
	        // &language=1, and any other setting adds nothing. For example, product id 42 under US
	        // gives the blog url followed by 42&language=1.
	        if ( AppApplication.getLanguage().equals("TRADITIONAL_CHINESE") ) {
	        	intent.putExtra("BlogUrl", Url.getBlogWebUrl()+highlight.get(position).getProduct_id()+"&language=2");
	        } else if ( AppApplication.getLanguage().equals("US") ) {
	        	intent.putExtra("BlogUrl", Url.getBlogWebUrl()+highlight.get(position).getProduct_id()+"&language=1");
	        } else {
				intent.putExtra("BlogUrl", Url.getBlogWebUrl()+highlight.get(position).getProduct_id() );
	        }
	        
			intent.putExtra("streetname", highlight.get(position).getStreet_name());
			mContext.startActivity(intent);

		} else if ("reservation".equals(highlight.get(position).getType())) {

			// Unlike the street branch, a logged-out user is sent to login here. A logged-in user
			// without agreement "1" goes to the intro with the entry's street id and name.
			if(AppApplication.isHasLogin()){
				if(UserActivity.usermsg.get(0).getAgreement().equals("1")){
					intent = new Intent(mContext.getApplicationContext(),
							ReservationBooking.class);
					mContext.startActivity(intent);
				} else {
					intent = new Intent(mContext.getApplicationContext(),
							TownHealthIntro.class);
					intent.putExtra("streetid", highlight.get(position).getProduct_id());		
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					mContext.startActivity(intent);
				}
				
			} else {
				intent = new Intent(mContext.getApplicationContext(),
						LoginActivity.class);
				mContext.startActivity(intent);
			}

		} else if ("health_diary".equals(highlight.get(position).getType())) {

			// Same login and agreement gating as reservation, but it ends at the schedule screen
			// instead of booking.
			if(AppApplication.isHasLogin()){
				if(UserActivity.usermsg.get(0).getAgreement().equals("1")){
					intent = new Intent(mContext.getApplicationContext(),
							UserSchedule1.class);
					mContext.startActivity(intent);
				} else{
					intent = new Intent(mContext.getApplicationContext(),
							TownHealthIntro.class);
					intent.putExtra("streetid", highlight.get(position).getProduct_id());		
					intent.putExtra("streetname", highlight.get(position).getStreet_name());
					mContext.startActivity(intent);
				}
				
			} else {
				intent = new Intent(mContext.getApplicationContext(),
						LoginActivity.class);
				mContext.startActivity(intent);
			}

		} else if ("specific_prod".equals(highlight.get(position).getType())) {

			intent = new Intent(mContext.getApplicationContext(),
					SpecificProductActivity.class);
			intent.putExtra("streetname",highlight.get(position).getStreet_name());
			intent.putExtra("streetid",highlight.get(position).getProduct_id());
			mContext.startActivity(intent);
			
		} else if ("product".equals( highlight.get(position).getType() )) {
			
			// Product entries build their url from the product url plus the product id, not from
			// the href.
			String productdetailurl = Url.getProductUrl() + highlight.get(position).getProduct_id();
			intent = new Intent(mContext.getApplicationContext(),
					Productdetail.class);
			intent.putExtra("detailsurl", productdetailurl);
			intent.putExtra("streetname", highlight.get(position).getStreet_name());
			mContext.startActivity(intent);
			
		} else if ( "procode".equals(highlight.get(position).getType())) {
			
			// No field of the tapped entry is used; the corporate code flow starts from the
			// context alone.
			CorporateCode.getInstance(mContext).startCorporateCode();
		} else {
			
			// Any type not matched above, including null, ends here.
			AppApplication.dialogoneChoose(mContext,
					mContext.getString(R.string.nosuchproducttype),
					mContext.getString(R.string.ok));
			
		}
		
	}
	
	/**
	 * Collects each entry's product id in list order; an empty list yields an empty result.
	 */
	private ArrayList<String> getUrlList(List<DailyHighlight> productlist ) {

		ArrayList<String> pids = new ArrayList<String>();

		for (DailyHighlight item : productlist) {
			pids.add(item.getProduct_id());
		}

		return pids;
	}
	
	/**
	 * Builds a detail intent from the product url plus the product id. The hosting activity's
	 * title becomes the street name, falling back to the app name string when the title is null.
	 * The intent is started for result with request code 2.
	 */
	private void startProductDetail(int position) {
		String productdetailurl = Url.getProductUrl() + highlight.get(position).getProduct_id();
		Intent intent = new Intent(mContext, Productdetail.class);
		intent.putExtra("detailsurl", productdetailurl);
		if (((Activity) mContext).getTitle() != null) {
			intent.putExtra("streetname", ((Activity) mContext).getTitle());
		} else {
			intent.putExtra("streetname", mContext.getString(R.string.app_name));
		}
		((Activity) mContext).startActivityForResult(intent, 2);
	}
	 
}
