/*
 * Shows a street page with three tabs in a bottom radio group, and each tab swaps a new fragment
 * into streetfrag_layout. The "flag" extra chooses the first tab, and the "streetname" extra goes
 * into a static field used as the action bar title. The options menu shows a different cart icon
 * when the cart is not empty. A successful login result for a reservation request opens the
 * booking screen.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.o2o.hkday.charityfragment.EventCalendarFragment;
import com.o2o.hkday.charityfragment.NgoFragment;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.streetfragment.BlogFragment;
import com.o2o.hkday.townhealth.ReservationBooking;

public class CharityStreetActivity extends BaseActivity{
	private RadioGroup radiogroup;
	private int flag=1;
	public static String street_name;
	/**
	 * Checking a radio button builds a new fragment each time, so a tab does not keep its earlier
	 * state.
	 */
	private RadioGroup.OnCheckedChangeListener listener=new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
				case R.id.radio1:
					NgoFragment ngofragment=new NgoFragment(); 
					getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,ngofragment).commit();
					break;
				case R.id.radio2:
					EventCalendarFragment eventfragment=new EventCalendarFragment(); 
					getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,eventfragment).commit();
					break;
				case R.id.radio3:
					BlogFragment blogfragment=new BlogFragment();
					getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,blogfragment).commit();
					break;
				}
			
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d("enter charity","enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charitystreet);
        
        radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
        // The bar spans the screen width at width/7.6 high, so a 760-pixel-wide screen gets a
        // 100-pixel bar pinned to the bottom.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,(int)(AppApplication.SCREENwidth/7.6));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        radiogroup.setLayoutParams(lp);
        radiogroup.setOnCheckedChangeListener(listener);
        RadioButton radio1=(RadioButton) findViewById(R.id.radio1);   
        RadioButton radio2=(RadioButton) findViewById(R.id.radio2); 
        RadioButton radio3=(RadioButton) findViewById(R.id.radio3); 
        Intent intent=getIntent();
        // Defaults to the first tab when no flag extra is given.
        flag=1;
        if(intent.hasExtra("flag")){
        	flag=intent.getExtras().getInt("flag");
        }
        // Reads extras without a null check, so the launching intent must carry extras.
        street_name=intent.getExtras().getString("streetname");
		restoreActionBar(street_name);
		// Out-of-range flags such as 0 or 4 fall back to the first tab; checking a button fires
		// the listener, which commits the first fragment.
		if(flag>0 && flag <4){
        switch (flag) {     
        case 1:
     	   	radio1.setChecked(true);
     	   	break;
     	   
        case 2:
     	   radio2.setChecked(true); 	
     	   break;
        case 3:
     	   radio3.setChecked(true);
     	   break;
       }
		}else{
			radio1.setChecked(true);
		}
        
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar(street_name);
		return super.onCreateOptionsMenu(menu);
	}
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
		    // Runs again after each invalidatePanelMenu call, so the cart icon follows the current
		    // cart contents.
		    if (!AppApplication.cart_list.isEmpty()) {
				menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
			}
	        return super.onPrepareOptionsMenu(menu);
	    }
	 /**
	  * Clears the drawable callback of the given view's own background only, not its children.
	  */
	 private void unbindDrawables(View view){
	    	if(view.getBackground()!=null){
	    		view.getBackground().setCallback(null);
	    	}
	    }
	    @Override
		protected void onDestroy() {
	    unbindDrawables(findViewById(R.id.streetpage));
	    // Drops each tab's background resource before destruction.
	    for(int i=0;i<radiogroup.getChildCount();i++){
	    	radiogroup.getChildAt(i).setBackgroundResource(0);
	    }
	    System.gc();
	    super.onDestroy();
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
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// After a login started for a reservation, it goes on to the booking screen.
			if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
				if (requestCode == Request_ResultCode.RESERVATION_REQUEST_CODE) {
					Intent intent = new Intent(this, ReservationBooking.class);
					getWindow().invalidatePanelMenu(0);
					startActivity(intent);
				}
			}
			
			if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
				if (requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
					getWindow().invalidatePanelMenu(0);
				}
			}
			
				// Rebuilds the menu after every result, whatever its codes, so login state and
				// cart icon refresh.
				getWindow().invalidatePanelMenu(0);
		}

}
