/*
 * Shows a street page with a bottom RadioGroup of four tabs, each swapping a Product, Shop, Offer
 * or Blog fragment into R.id.streetfrag_layout. The launching intent picks the starting tab
 * through "flag" and supplies either "streetname" directly or a "streetid". With only an id, the
 * name is fetched asynchronously through HkdayRestClient and parsed with Gson before it titles the
 * action bar; a street id also makes FullAdsView show ads. Checking a radio button in onCreate
 * fires the shared listener, which loads the first fragment. onDestroy clears the tab backgrounds,
 * and onResume restarts the app through MainActivity when they are missing.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.streetfragment.BlogFragment;
import com.o2o.hkday.streetfragment.OfferFragment;
import com.o2o.hkday.streetfragment.ProductFragment;
import com.o2o.hkday.streetfragment.ShopFragment;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.ui.FullAdsView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class StreetActivity extends BaseActivity {
	private RadioGroup radiogroup;
	/**
	 * Tab to select at start, 1 to 4 for radio1 to radio4; 1 unless the intent says otherwise.
	 */
	private int flag = 1;
	private String street_name;


	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streetpage);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth, 
				(int)(AppApplication.SCREENwidth/7.6));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radiogroup.setLayoutParams(lp);

		// Registered before the setChecked calls below, so the initial selection already loads a
		// fragment.
		radiogroup.setOnCheckedChangeListener(listener);

		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
		RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);


		Intent intent = getIntent(); //Get data
		if(intent.hasExtra("flag")){
			flag =  intent.getExtras().getInt("flag");
		}
		street_name = intent.getExtras().getString("streetname");
		// An empty name counts as missing and falls through to the street id lookup.
		if(street_name!=null && !"".equals(street_name)){
			restoreActionBar(street_name);
		}else if(intent.hasExtra("streetid")){//get street name by street id
			final String street_id = intent.getExtras().getString("streetid");
			String streetUrl = Url.getStreetNameUrl()+street_id;
			// The title stays unset until this callback runs; onFailure does nothing, so a failed
			// request leaves it that way.
			HkdayRestClient.get(streetUrl, null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try{
						String res = new String(bytes,"UTF-8");

						final Gson gson = new Gson();

						// The JSON object becomes a HashMap, and only its "name" entry is read.
						Map<String, String> map = gson.fromJson(res, HashMap.class);
						String streetname_temp = map.get("name");
						Log.i("streetname",String.valueOf(streetname_temp));
						if(streetname_temp!=null){
							restoreActionBar(streetname_temp);
							// Stored so a later onCreateOptionsMenu uses the fetched name instead
							// of the missing extra.
							street_name = streetname_temp;
						}else{
							restoreActionBar("");
						}
					}catch(Exception e){
						e.printStackTrace();

						Log.e("error",e.toString());
						Toast.makeText(StreetActivity.this, getString(R.string.networkfailed),Toast.LENGTH_SHORT).show();
						StreetActivity.this.finish();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				}
			});
		}else{
			restoreActionBar("");
		}
		// Values outside 1 to 4, e.g. 0 or 7, fall back to the first tab.
		if(flag>0&&flag<5){
			switch(flag){
			case 1:
				radio1.setChecked(true);
				break;
			case 2:
				radio2.setChecked(true);
				break;
			case 3:
				radio3.setChecked(true);
				break;
			case 4:
				radio4.setChecked(true);
				break;
			}
		}else radio1.setChecked(true);
		// Ads are tied to the street id, so a page opened by name alone shows none.
		if(intent.hasExtra("streetid")){
			FullAdsView ads_view = FullAdsView.getInstance(this);
			ads_view.showAds(intent.getExtras().getString("streetid"));
		}
	}


	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(street_name);
		return super.onCreateOptionsMenu(menu); 
	}
	
	@Override  
    public boolean onPrepareOptionsMenu(Menu menu) {  

		
		if(!AppApplication.cart_list.isEmpty()){
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		}
		// Unlike the cart check in the fragment host, this defers to the superclass for the return
		// value.
		return super.onPrepareOptionsMenu(menu);  
	}  


	/*
	 * unbind the drawable obj from the view
	 */
	private void unbindDrawables(View view){
		// Clearing the callback drops the drawable's reference to the view.
		if (view.getBackground() != null){
			view.getBackground().setCallback(null);
		}

	}

	//set control for the radio group
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		// arg1 is the id of the newly checked button; each case replaces the container content
		// with a fresh fragment.
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch(arg1){
			case R.id.radio1:
				ProductFragment fragment = new ProductFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, fragment).commit();
				break;
			case R.id.radio2:
				ShopFragment fragment1 = new ShopFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, fragment1).commit();
				break;
			case R.id.radio3:
				OfferFragment fragment2 = new OfferFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, fragment2).commit();
				break;
			case R.id.radio4:
				BlogFragment fragment3 = new BlogFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, fragment3).commit();
				break;
			default:
				break;
			}
		}
	};



	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.streetpage));
		// A resource id of 0 removes each tab's background.
		for(int i=0;i<radiogroup.getChildCount();i++){
			radiogroup.getChildAt(i).setBackgroundResource(0);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing group, first tab or first tab background is taken as lost state, and the whole
		// application is restarted.
		if(radiogroup==null||radiogroup.getChildAt(0)==null||radiogroup.getChildAt(0).getBackground()==null){
			Log.e("restart","restart by swifty");
			MainActivity.restartApplication(this);
		}

		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppApplication.facebookDeactivateApp(this);
	}


	/*
	 * judge user login successfully or not before do order reservation
	 * 
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login requested for a reservation continues straight to ReservationBooking.
		if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode==Request_ResultCode.RESERVATION_REQUEST_CODE){
			Intent nextIntent = new Intent(this, ReservationBooking.class);

			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			startActivity(nextIntent);
		}
		// refresh the login icon on action bar
		if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode==Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE){
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		
		// Invalidated on every result so the login and cart icons are redrawn.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

}
