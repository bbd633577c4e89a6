/*
 * Shows a product detail page inside a GalleryViewPager. onCreate reads the "detailsurl" list and
 * the "index" extra and narrows them to the single product id at that index, so the pager holds
 * one page. initPagerViewer inflates a view per id and loads the current one through productIni.
 * productIni builds a ProductViewHolder and ProductPresenter for that page and starts the PayPal
 * service with the shared configuration. PagerLifeCycle gives the holder access to the progress
 * dialog, the cart badge in the stored menu, the scroll callbacks and the action bar title.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o2o.hkday.Tools.StringFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.product.ProductPresenter;
import com.o2o.hkday.product.ProductViewHolder;
import com.o2o.hkday.ui.GalleryViewPager;
import com.o2o.hkday.ui.ObservableScrollView;
import com.o2o.hkday.ui.TransparentProgressDialog;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
*this is the product detail window with static background
*/
public class ProductStaticStyledPager extends BaseActivity implements ObservableScrollView.Callbacks {
	/*************************** product detail **********************/
	GalleryViewPager pager;
	/**
	 * Static configuration in the production environment, handed to PayPalService on every
	 * productIni call.
	 */
	public static PayPalConfiguration config = new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
			.clientId("YOUR_PAYPAL_CLIENT_ID").acceptCreditCards(true).merchantName("HKDay")
			.merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
			.merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));
	/**
	 * Captured in onPrepareOptionsMenu; updateHotCountOfActionBar reads it, so it is null until
	 * the menu has been prepared.
	 */
	Menu menu;
	List<String> pid = new ArrayList<String>();
	List<View> pages = new ArrayList<View>();
	/**
	 * Reset to 0 after narrowing, so initPagerViewer takes its index == 0 branch.
	 */
	int index;
	String streetName;
	TransparentProgressDialog transparentProgressDialog;
	ProductPresenter presenter;
	ProgressBar progress;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// On API 18 and below the action bar gets a drawable background whose alpha starts at 0.
		if (Build.VERSION.SDK_INT <= 18) {
			iniapiLower18();
		}
		transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.loading_rotation);
		// touch mode none: the sliding menu cannot be swiped open here
		getSlidingMenu().setTouchModeAbove(2);
		/*********** get data ********************/
		streetName = getIntent().getExtras().getString("streetname");
		pid = getIntent().getStringArrayListExtra("detailsurl");
		index = getIntent().getIntExtra("index", 0);
		// For example, a list of two links with index 1 where the second is "x?product_id=7"
		// leaves pid as ["7"].
		pid = Collections.singletonList(productId(pid.get(index)));
		index = 0;
		initPagerViewer();

	}

	/** A product link stands for its product: the text after "product_id="; a bare id stays as it is. */
	static String productId(String url) {
		// "shop?product_id=12" gives "12" and "12" stays "12"; everything after the marker is
		// kept, so "product_id=12&x=1" gives "12&x=1".
		return url.contains("product_id=") ? url.substring(url.indexOf("product_id=") + "product_id=".length()) : url;
	}

	public void initPagerViewer() {
		/*************** set view pager *********************/
		LayoutInflater layoutInflater = getLayoutInflater();

		// One view per id, stored in pages and shared with the adapter, so a position in pages
		// equals the adapter position.
		for (int i = 0; i < pid.size(); i++) {
			pages.add(layoutInflater.inflate(R.layout.product_detail_pager_static_styled, null));
		}
		pager = (GalleryViewPager) findViewById(R.id.viewpage);
		pager.setAdapter(new MyPagerAdapter(pid, pages));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Dismissing first and then showing restarts the dialog if it is already visible.
				if (transparentProgressDialog.isShowing()) {
					transparentProgressDialog.dismiss();
				}
				transparentProgressDialog.show();
				productIni((ViewGroup) pages.get(position), position);
				// progress is assigned inside productIni, so it must be hidden after that call.
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		});
		// At index 0 the first page is loaded directly; the other branch relies on setCurrentItem
		// selecting the page so onPageSelected loads it.
		if (index == 0) {
			transparentProgressDialog.show();
			productIni((ViewGroup) pages.get(0), 0);
			progress.setVisibility(View.GONE);
		} else {
			Log.d("index", Integer.toString(index));
			Log.d("pid", String.valueOf(pid));
			pager.setCurrentItem(index);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		getWindow().invalidatePanelMenu(0);
		// Only RESULT_OK closes this activity; other codes just refresh the menu.
		switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
		}
	}

	public void productIni(final ViewGroup v, final int position) {
		// Each call creates a new lifecycle, holder and presenter; the presenter field keeps the
		// latest one for onResume.
		PagerLifeCycle pagerLifeCycle = new PagerLifeCycle(transparentProgressDialog);
		ProductViewHolder productView = new ProductViewHolder(this, v, pagerLifeCycle);
		presenter = new ProductPresenter(productView, pid.get(position), streetName);
		progress = (ProgressBar) v.findViewById(R.id.progress);
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, ProductStaticStyledPager.config);
		startService(intent);
	}

	@Override
	public void onScrollChanged(final int deltaY) {

	}

	Drawable mActionBarBackgroundDrawable;

	private void iniapiLower18() {
		// The drawable is created once; alpha 0 makes the action bar background fully transparent
		// at the start.
		if (mActionBarBackgroundDrawable == null) {
			mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.blankpage);
		}
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
		}
		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		mActionBarBackgroundDrawable.setAlpha(0);
	}

	private void apiLower18(final float apl) {

		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
		}
		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		// The alpha is truncated to an int, e.g. 127.9 becomes 127.
		mActionBarBackgroundDrawable.setAlpha((int) apl);
	}

	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(final Drawable who) {
			// Re-applies the drawable as the action bar background when it invalidates, e.g. after
			// setAlpha, so alpha changes become visible.
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(who);
			}
		}

		@Override
		public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
		}

		@Override
		public void unscheduleDrawable(final Drawable who, final Runnable what) {
		}
	};
	/***************** product detail *******************/

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			// Home and back both return result code 200 to the caller before closing.
			setResult(200);
			finish();
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Both paths do the same thing, so an exception from the first attempt leads to a second
		// identical attempt.
		try {
			setResult(200);
			finish();
		} catch (Exception e) {
			setResult(200);
			finish();
		}
	}

	public class MyPagerAdapter extends PagerAdapter {

		List<String> pid;
		List<View> pages;

		public MyPagerAdapter(final List<String> pid, final List<View> pages) {
			this.pid = pid;
			this.pages = pages;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Only detaches the stored view; pages are reused, never re-inflated.
			container.removeView(pages.get(position));
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return pid.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Adds the stored view at child index 0 and returns that view as the page key, which
			// isViewFromObject matches by identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(final View container) {

		}
	}

	public class PagerLifeCycle {
		private TransparentProgressDialog	transparentProgressDialog;

		public PagerLifeCycle(final TransparentProgressDialog transparentProgressDialog) {
			this.transparentProgressDialog = transparentProgressDialog;
		}

		public TransparentProgressDialog getTransparentProgressDialog() {
			return transparentProgressDialog;
		}

		public void updateHotCountOfActionBar() {
			// Requires a prepared menu whose cart item has a RelativeLayout action view containing
			// hotlist_hot; that badge is passed to updateHotCount.
			TextView tv = (TextView) ((RelativeLayout) menu.findItem(R.id.cart).getActionView()).findViewById(R.id.hotlist_hot);
			updateHotCount(tv);
		}

		public ObservableScrollView.Callbacks getScrollCallbacks() {
			return ProductStaticStyledPager.this;
		}

		public void onScrollChanged(final int scrollY) {
			ProductStaticStyledPager.this.onScrollChanged(scrollY);

		}

		public void setActionBarTitle(final String title) {
			// The title is always drawn in black.
			getActionBar().setTitle(StringFormat.setTextColor(Color.parseColor("#000000"), title));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null pager means initPagerViewer never ran for this instance, so the whole application
		// is restarted.
		if (pager == null) {
			Log.e("restart", "restart by swifty");
			MainActivity.restartApplication(this);

		}
		// presenter exists only once productIni has run.
		if (presenter != null) {
			presenter.onResume();
		}
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

}
