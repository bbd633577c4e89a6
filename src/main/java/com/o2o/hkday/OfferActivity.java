/*
 * Shows one offer. onCreate puts up a spinning loading screen and fetches the URL from the
 * "offerurl" extra. On success, the response is parsed as a street or shop offer, depending on
 * whether the URL contains "street_offer_id". offerInitial then swaps in the detail layout with
 * the title, deadline, description, image and a grid of linked products. A parse error or network
 * failure shows a toast and closes the activity. The parsed offerDetail and the isStreetOffer flag
 * are shared with the clicker, which builds the share link, and the share button only gets that
 * listener once the fetch has succeeded.
 */
package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseShopOfferDetail;
import com.o2o.hkday.Jsonparse.JsonParseStreetOfferDetail;
import com.o2o.hkday.Tools.Share;
import com.o2o.hkday.adapter.SimilarProductAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.ProductItemClickListener;
import com.o2o.hkday.model.OfferDetail;
import com.o2o.hkday.ui.MyGridView;

import org.apache.http.Header;

public class OfferActivity extends BaseActivity {
	/**
	 * Null until the request succeeds; offerInitial and the share clicker both read it.
	 */
	private OfferDetail	offerDetail;
	/**
	 * Picks the "street-offer/" or "shop-offer/" path when the share link is built.
	 */
	private boolean isStreetOffer;
	private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setTitle("");

			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.loading_bg));
		}
		// This progress layout stays up while the request runs and is replaced by offerInitial.
		setContentView(R.layout.progress);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		ImageView loading_img = (ImageView) findViewById(R.id.loading_cirlce);
		loading_img.startAnimation(anim);
		// getExtras() is dereferenced directly, so starting without extras throws here before any
		// request is sent.
		final String offer_url = (String) getIntent().getExtras().getString("offerurl");
		offerClient(offer_url);
	}

	private void offerClient(final String offurl) {
		HkdayRestClient.get(offurl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Log.e("offer", res);
					// The parser is chosen by a plain substring test, e.g. a URL with
					// "street_offer_id=5" goes to the street parser and any other URL to the shop
					// parser.
					if (offurl.contains("street_offer_id")) {
						offerDetail = JsonParseStreetOfferDetail.getItem(res);
						isStreetOffer = true;
					} else {
						offerDetail = JsonParseShopOfferDetail.getItem(res);
						isStreetOffer = false;
					}
					// offerInitial runs inside the try, so an exception while filling the views
					// also ends in the network-failed toast and finish().
					offerInitial();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(OfferActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(OfferActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				finish();
			}

		});
	}

	protected void offerInitial() {
		setContentView(R.layout.offerdetail);
		// Invalidating the panel menu makes the options menu be prepared again, so the cart icon
		// check runs against the new layout.
		getWindow().invalidatePanelMenu(0);
		restoreActionBar(getString(R.string.offer));
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

		}

		TextView title = ((TextView) findViewById(R.id.title));
		ImageView offerimage = ((ImageView) findViewById(R.id.offerimage));
		// Height is two thirds of the screen width with integer division, e.g. width 1080 gives
		// 1080/3*2 = 720 and width 1000 gives 333*2 = 666.
		offerimage.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.SCREENwidth, AppApplication.SCREENwidth / 3 * 2));
		offerimage.setVisibility(View.GONE);
		TextView date = ((TextView) findViewById(R.id.date));
		TextView content = ((TextView) findViewById(R.id.offertext));
		Button share = ((Button) findViewById(R.id.share));
		share.setOnClickListener(new clicker());
		MyGridView horizontalListView = (MyGridView) findViewById(R.id.horizon_listview_relativeproduct);

		title.setText(offerDetail.getTitle());
		// A non-empty date is shown after the deadline label; an empty one hides the row.
		if (!offerDetail.getDate_added().isEmpty()) {
			String text = getString(R.string.deadline) + offerDetail.getDate_added();
			date.setText(text);
		} else
			date.setVisibility(View.GONE);

		content.setText(offerDetail.getDescription());
		offerimage.setVisibility(View.VISIBLE);
		ImageLoaderConstMethod.imageLoader.displayImage(Url.getMainUrl() + offerDetail.getImageurl(), offerimage,
				ImageLoaderConstMethod.getOptions(), animateFirstListener);
		SimilarProductAdapter listAdapter = new SimilarProductAdapter(this, offerDetail.getProductlist());
		horizontalListView.setAdapter(listAdapter);
		// The same product list feeds the adapter and the click listener, so a tapped grid
		// position maps to the same product.
		final ProductItemClickListener productItemClickListener = new ProductItemClickListener(this, offerDetail.getProductlist(),
				BaseItemClickListener.DETAIL);
		horizontalListView.setOnItemClickListener(productItemClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.offer));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches invalidate the menu, so it is rebuilt after every returned result,
		// whatever the codes are.
		if (resultCode == 200 && requestCode == 2) {

			getWindow().invalidatePanelMenu(0);
		}
		getWindow().invalidatePanelMenu(0);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cart icon is switched only when the cart list has items; nothing here switches it
		// back.
		if (!AppApplication.cart_list.isEmpty()) {
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);
		// Closes the activity only when the trim level is at least UI_HIDDEN and AppApplication
		// reports the app is in the background.
		if (level >= TRIM_MEMORY_UI_HIDDEN) {
			if (AppApplication.isBackground(this)) {
				finish();
			}
		}
	}

	class clicker implements View.OnClickListener {

		@Override
		@SuppressLint("StringFormatInvalid")
		public void onClick(final View v) {
			int id = v.getId();

			if (id == R.id.share) {
				Log.d("isStreetOffer", Boolean.toString(isStreetOffer));
				String offerUrl;
				if (isStreetOffer) {
					// For example, a street offer with id 42 shares the share base URL followed by
					// "street-offer/42".
					offerUrl = Url.getShareUrl() + "street-offer/" + offerDetail.getOffer_id();
				} else {
					offerUrl = Url.getShareUrl() + "shop-offer/" + offerDetail.getOffer_id();
				}
				Log.d("offerUrl", offerUrl);
				Share.share(OfferActivity.this, offerDetail.getTitle(), Url.getMainUrl() + offerDetail.getImageurl(), offerUrl);
			}

		}
	}
}
