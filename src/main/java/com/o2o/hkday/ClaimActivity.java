/*
 * Shows a claim page whose checkbox state is saved under "claimchecked" in the "config" shared
 * preferences. The commit button reads that saved value: if it is set, the user goes to
 * reservation booking, through login first when not signed in. Otherwise the page just closes. A
 * successful login result opens booking and closes this page.
 */
package com.o2o.hkday;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.townhealth.ReservationBooking;

public class ClaimActivity extends BaseActivity {
	Button button;
	CheckBox checkbox;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claimpage);
        disableActionBarItemReact();
        checkbox=(CheckBox) findViewById(R.id.claimcheck);
        // Saves on every toggle, so the stored flag tracks the box even if the user leaves without
        // pressing commit.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					saveClaimInfo(ClaimActivity.this, true);					
				}else{
					saveClaimInfo(ClaimActivity.this, false);		
				}
			}        	
        }); 
        button=(Button) findViewById(R.id.commit);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the saved preference rather than the checkbox; it is false when nothing
				// has been saved.
				if(isClaimInfo(ClaimActivity.this)){
					if (AppApplication.isHasLogin()) {
						Intent intent = new Intent(ClaimActivity.this,
								ReservationBooking.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(ClaimActivity.this,
								LoginActivity.class);
						// The login result returns to onActivityResult under the reservation
						// request code.
						startActivityForResult(intent,
								Request_ResultCode.RESERVATION_REQUEST_CODE);
					}
				}else{
					finish();
				}	
			}        	
        });        
 }	
	
	/**
	 * Static helpers, so any Context can write or read the same flag.
	 */
	public static void saveClaimInfo(Context context,boolean check){
		SharedPreferences sharedPre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPre.edit();
		editor.putBoolean("claimchecked", check);//store
		// commit writes synchronously, so the value is stored before isClaimInfo can read it.
		editor.commit();
	}
	public static boolean isClaimInfo(Context context){
		SharedPreferences sharedPre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		//get information
		boolean isChecked=sharedPre.getBoolean("claimchecked", false);
		return isChecked;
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
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
			if (requestCode == Request_ResultCode.RESERVATION_REQUEST_CODE) {
				Intent intent = new Intent(this, ReservationBooking.class);
				getWindow().invalidatePanelMenu(0);
				startActivity(intent);
				// Finishing here means that pressing Back from booking skips this page.
				finish();
			}
		}
		
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
			if (requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
				getWindow().invalidatePanelMenu(0);
			}
		}
		
			// Rebuilds the options menu after every result, whatever its codes.
			getWindow().invalidatePanelMenu(0);
	}


  }
