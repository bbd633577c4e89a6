/*
 * Hosts a bottom bar of four radio tabs whose checked-change listener swaps a fresh fragment into
 * streetfrag_layout. The third tab opens UserSchedule1 instead and rechecks the first tab.
 * onCreate sizes the bar, titles the action bar from the streetname extra, selects the first tab,
 * and may switch to the blog tab or show full-screen ads, depending on extras. Menu items handle
 * home, the side menu and the cart. Returned activity results refresh the options panel, and a
 * successful login for a reservation opens ReservationBooking.
 */
package com.o2o.hkday.townhealth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.townhealthfragment.TownHealthAboutFragment;
import com.o2o.hkday.townhealthfragment.TownHealthBlogFragment;
import com.o2o.hkday.townhealthfragment.TownHealthReservationFragment;
import com.o2o.hkday.ui.FullAdsView;

public class TownHealthActivity extends BaseActivity {
	private RadioGroup radiogroup;
	private RadioButton radio1, radio2, radio3, radio4;
	private String street_name;

	/**
	 * Each selection builds a new fragment and replaces the container without a back stack, so
	 * switching tabs discards the previous fragment's state.
	 */
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio1:
				TownHealthReservationFragment reservationFragment = new TownHealthReservationFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, reservationFragment).commit();
				break;
			case R.id.radio2:
				TownHealthAboutFragment aboutFragment = new TownHealthAboutFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, aboutFragment).commit();
				break;
			case R.id.radio3:
				Intent intent = new Intent(TownHealthActivity.this, UserSchedule1.class);
				TownHealthActivity.this.startActivity(intent);
				// Rechecking radio1 fires this listener again and loads a fresh reservation
				// fragment, so the bar never stays on the schedule tab.
				radio1.setChecked(true);
				break;
			case R.id.radio4:
				TownHealthBlogFragment blogFragment = new TownHealthBlogFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, blogFragment).commit();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.townhealthpage);
		RelativeLayout street_page = (RelativeLayout) findViewById(R.id.townhealthpage);
		street_page.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The bar is full screen width and width/7.6 tall, truncated to int: a 1080 px screen
		// gives 142 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth, (int) (AppApplication.SCREENwidth / 7.6));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radiogroup.setLayoutParams(lp);
		// The listener is attached before setChecked below, so that call loads the reservation
		// fragment; the radio fields are read only in later callbacks, after they are assigned.
		radiogroup.setOnCheckedChangeListener(listener);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		Intent intent = getIntent();
		street_name = intent.getExtras().getString("streetname");
		restoreActionBar(street_name);
		radio1.setChecked(true);
		// Only an isblog value of "1" moves to the blog tab, replacing the reservation fragment
		// just loaded; any other non-empty value keeps reservations.
		if (this.getIntent().hasExtra("isblog") && !this.getIntent().getExtras().getString("isblog", "").equals("")) {
			String isblog = this.getIntent().getExtras().getString("isblog", "");
			if (isblog.equals("1")) {
				radio4.setChecked(true);
			}
		}
		if (intent.hasExtra("streetid")) {
			FullAdsView.getInstance(this).showAds(intent.getExtras().getString("streetid"));
		}
		Log.d("main activity flag", Boolean.toString(AppApplication.isMain_activity_flag()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		this.restoreActionBar(street_name);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Settings and search are consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			this.setResult(200);
			this.finish();
		} else if (id == R.id.more) {
			toggle();
			return true;
		} else if (id == R.id.cart) {
			goToCart();
			return true;

		} else if (id == R.id.search) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cart icon is only switched when the cart has items; this method never switches it
		// back when the cart is empty.
		if (!AppApplication.cart_list.isEmpty()) {
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		}
		return super.onPrepareOptionsMenu(menu);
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
	protected void onDestroy() {
		// Clearing the backgrounds drops the tab bar's drawable references before the activity is
		// destroyed.
		radiogroup.setBackgroundResource(0);
		radio1.setBackgroundResource(0);
		radio2.setBackgroundResource(0);
		radio3.setBackgroundResource(0);
		radio4.setBackgroundResource(0);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login started for a reservation continues into ReservationBooking.
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode == Request_ResultCode.RESERVATION_REQUEST_CODE) {
			Intent intent = new Intent(this, ReservationBooking.class);
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			startActivity(intent);
		}
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		// Runs for every returned result, so the menu is rebuilt and onPrepareOptionsMenu updates
		// the cart icon again.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Finishes only when the level is at least TRIM_MEMORY_UI_HIDDEN and the app is in the
		// background, freeing this screen while it is not visible.
		if (level >= TRIM_MEMORY_UI_HIDDEN && AppApplication.isBackground(this)) {
			this.finish();
		}
	}
}
