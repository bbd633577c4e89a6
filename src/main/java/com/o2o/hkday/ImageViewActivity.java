/*
 * Shows one banner image full screen and turns a tap on it into navigation chosen by the "type"
 * extra: a reservation screen or login, an external web link, an offer page, a shop page or a
 * product pager. getIntentMsg copies the extras into fields before the image loads and before any
 * click handler reads them. The close button either just finishes or returns to MainActivity.
 * onResume diverts to NotificationActivity while a pending notification is stored in shared
 * preferences.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.townhealth.ReservationBooking;

import java.util.ArrayList;

public class ImageViewActivity extends Activity {

	Button close;
	/**
	 * Filled once by getIntentMsg from string extras; any extra that is absent stays null.
	 */
	String href, image, type, streetname, product_id,ga_tag,vendor_id;
	ImageView imageView;

	/**
	 * Boolean extra key; when true, the close button only finishes this screen instead of opening
	 * MainActivity.
	 */
	public static final String STREET_ADS = "street_ads";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview);
		imageView = (ImageView) findViewById(R.id.imageview);
		// Must run before the load below, because the image path comes from the extras; that path
		// is relative and is appended to the main URL.
		getIntentMsg();
		AsynImageLoader.showImageAsyn(imageView, Url.getMainUrl() + image);
		close = (Button) findViewById(R.id.cancel);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from starting another MainActivity
				// before this screen finishes.
				close.setClickable(false);
				if (getIntent().hasExtra(STREET_ADS)
						&& getIntent().getExtras().getBoolean(STREET_ADS)) {
					finish();
				} else {
					Intent intent = new Intent(ImageViewActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
            	// Both tracking calls run on every tap, even when the type matches no branch
            	// below.
            	AppApplication.pagetracker(ImageViewActivity.this,"Android_"+ga_tag);
        		AppApplication.doPiwikRecordEvent(ImageViewActivity.this, "Banner","Banner",ga_tag);
				// String.valueOf logs a missing type as "null" instead of throwing.
				Log.d("Large Image View", String.valueOf(type));
                // Each comparison calls equals on the constant, so a null type skips every branch
                // without an exception.
                if (AppApplication.RESERVATION.equals(type)) {
                	if(AppApplication.isHasLogin())
                	{
					Intent intent = new Intent(
							ImageViewActivity.this,
							ReservationBooking.class);
					startActivity(intent);
                	}
                	else
                	{
    					Intent intent = new Intent(	ImageViewActivity.this,LoginActivity.class);
    					startActivity(intent);                				
                	}
				} else if ("facebook".equals(type)) {

					Uri uri = Uri.parse("https://www.facebook.com/exampleshop");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				} else if ("banner".equals(type)) {
					// An href that no installed app can open raises ActivityNotFoundException,
					// which is only logged.
					try {

						Uri uri = Uri.parse(href);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("Banner link error", e.toString());
					}
				} else if ("offer".equals(type)) {
					String offerurl = Url.getMainUrl() + href;
					Log.e("offerurl", offerurl);
					Intent intent = new Intent(ImageViewActivity.this,OfferActivity.class);
					intent.putExtra("offerurl", offerurl);
					intent.putExtra("streetname", streetname);
					startActivity(intent);

				} else if ("vendor".equals(type)) {

					String shopdetailurl = Url.getMainUrl() + href;
					Intent intent = new Intent(ImageViewActivity.this,ShopDetailAcitivity.class);
					intent.putExtra("shopdetailsurl", shopdetailurl);
					intent.putExtra("streetname", streetname);
					intent.putExtra("shopid", vendor_id);

					startActivity(intent);
				} else if ("product".equals(type)) {

					// The product pager takes a list of detail URLs; here the list holds only the
					// one product built from product_id.
					String productdetailurl = Url.getProductUrl()+ product_id;
					ArrayList<String> detailsurl = new ArrayList<String>();
					detailsurl.add(productdetailurl);

					Intent intent = new Intent(ImageViewActivity.this,ProductStaticStyledPager.class);
					intent.putExtra("detailsurl", detailsurl);
					intent.putExtra("streetname", streetname);
					startActivity(intent);

				}

			}
		});
	}

	private void getIntentMsg() {

		href = getIntent().getStringExtra("href");
		image = getIntent().getStringExtra("image");
		type = getIntent().getStringExtra("type");
		streetname = getIntent().getStringExtra("streetname");
		product_id = getIntent().getStringExtra("product_id");
		vendor_id = getIntent().getStringExtra("vendor_id");
		ga_tag = getIntent().getStringExtra("ga_tag");
	}
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Both keys must be present; a stored type alone does not open NotificationActivity and
		// falls through to showNotification.
		if (SharedPreferencesFactory.hasString(this, "notificationType") && SharedPreferencesFactory.hasString(this, "notificationContent")) {
			Intent intent = new Intent(this, NotificationActivity.class);
        	startActivity(intent);
		} else {
			AppApplication.showNotification(ImageViewActivity.this);
		}
	}
}
