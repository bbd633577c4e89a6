/*
 * Hosts a SpecificProductFragment in R.id.fragment_layout and titles the action bar with the
 * "streetname" extra from the launching intent. The options menu is inflated from R.menu.main, and
 * the cart item gets the activity_cart icon while the shared AppApplication.cart_list holds items.
 * Login results coming back through onActivityResult either open ReservationBooking or only
 * invalidate the options panel so the menu is prepared again.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.specificproductfragment.SpecificProductFragment;
import com.o2o.hkday.townhealth.ReservationBooking;

/*
 * activity hosting the specific product fragment
 */
public class SpecificProductActivity extends BaseActivity {
    private String street_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_product_activity);
        Intent intent = getIntent(); //Get data

        // Kept in a field so onCreateOptionsMenu can pass the same name again; it is null when the
        // intent carries no "streetname" extra.
        street_name = intent.getStringExtra("streetname");
        restoreActionBar(street_name);
        SpecificProductFragment fragroot = new SpecificProductFragment();
        // replace() leaves only this fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragroot).commit();

    }
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main, menu);
        // The title is applied again each time the menu is built.
        restoreActionBar(street_name);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        
        // An empty cart leaves whatever cart icon R.menu.main defines.
        if(!AppApplication.cart_list.isEmpty()){
            menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
        }
        // Returning true keeps the menu shown without calling the superclass.
        return true;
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

    /*
	 * judge user login successfully or not before do order reservation
	 */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: only a successful login started for a reservation leads on to the
        // booking screen.
        if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode==Request_ResultCode.RESERVATION_REQUEST_CODE){
            Intent nextIntent = new Intent(this, ReservationBooking.class);
            getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

            startActivity(nextIntent);
        }
        // refresh the login icon on action bar
        if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE && requestCode==Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE){
            getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        }

        // Runs for every result, so the menu and cart icon are re-prepared even when neither
        // branch above matched.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }
}
