/*
 * Shows one offer's details and lets the user redeem it against a quota count kept on this screen.
 * onCreate binds the views, sizes the image to a 3:2 box the width of the screen, reads the detail
 * URL from the couponurl extra and loads it with couponClient. The parsed CouponDetail fills the
 * views in couponInitial, and a failure closes the screen. Pressing submit checks the remaining
 * quota, asks for confirmation and calls useCouponClient. Each success increments quota_var, so
 * the shown quota drops by one for every redemption made on this screen.
 */
package com.o2o.hkday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseCouponDetail;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.CouponDetail;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.apache.http.Header;

public class CouponActivity extends BaseActivity {
	private TextView title;
	private TextView quota_string;
	private TextView date_start;
	private TextView date_end;
	private TextView vendor_name;
	private ImageView coupon_image;
	private TextView content;
	private TransparentProgressDialog progress;
	private Button submit;
	private CouponDetail couponDetail ;
	/**
	 * Counts the redemptions made on this screen; it is subtracted from the server quota, which is
	 * never fetched again here.
	 */
	private int quota_var=0;
	/**
	 * Overwritten on each submit with the server quota, and after each redemption with the
	 * remaining count.
	 */
	private int quota;
	private String coupon_url;
	private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the action bar overlaying the content, the layout sits under the bar, which is why
		// the top padding is added below.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.coupondetail);
		RelativeLayout coupon_page=(RelativeLayout)this.findViewById(R.id.couponpage);
		coupon_page.setPadding(0, (int)AppApplication.getPaddingtop(), 0, 0);
		title=(TextView)this.findViewById(R.id.title);
		quota_string=(TextView)this.findViewById(R.id.quota);
		date_start=(TextView)this.findViewById(R.id.date_start);
		date_end=(TextView)this.findViewById(R.id.date_end);
		vendor_name=(TextView)this.findViewById(R.id.vendor_name);
		coupon_image=(ImageView)this.findViewById(R.id.couponimage);
		// Example: a 1080px-wide screen gives 1080/3*2 = 720px. Integer division runs first, so a
		// 1000px width gives 333*2 = 666px.
		coupon_image.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.SCREENwidth,AppApplication.SCREENwidth/3*2));
		content=(TextView)this.findViewById(R.id.content);
		submit=(Button)this.findViewById(R.id.submit);
		submit.setOnClickListener(new clicker());
		Intent intent=getIntent();
		// The detail URL comes whole from the caller and is not built from an id.
		coupon_url=intent.getExtras().getString("couponurl");
		progress=new TransparentProgressDialog(this, R.drawable.loading_rotation);
		progress.show();
		couponClient();
	}
	/**
	 * Reacts only to the submit button; the id check ignores any other view it might be attached
	 * to.
	 */
	class clicker implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(arg0.getId()==R.id.submit){
				// couponDetail must already be loaded by couponClient before submit is pressed.
				quota=Integer.parseInt(couponDetail.getQuota());
				// Remaining quota is the server quota minus quota_var. Example: a quota of 3 after
				// 3 redemptions gives 0, which is below 1, so only the no-quota toast appears.
				if((Integer.parseInt(couponDetail.getQuota())-quota_var<1)){
	    			Toast.makeText(CouponActivity.this,getString(R.string.noquota), 
		            		Toast.LENGTH_SHORT).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(CouponActivity.this);
			    	builder.setMessage(getString(R.string.quotatext));
			    	builder.setTitle(getString(R.string.quotahint));
			    	builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			dialog.dismiss();
			    		}
			    	});
			    	// The positive button starts the redemption without a progress overlay; the
			    	// outcome is reported only by toast.
			    	builder.setPositiveButton(getString(R.string.commit), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			useCouponClient();
			    		}
			    	});
			    	builder.create().show();
				}
			}
		}
		
	}
   private void couponClient(){
		// The overlay shown in onCreate is dismissed by either callback; any failure finishes the
		// activity.
		HkdayRestClient.get(this.coupon_url, null,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
					
						String res;
						try {
							res = new String(response, "UTF-8");
							// Parse errors, and any exception thrown while filling the views, go
							// to the catch and close the screen.
							couponDetail=JsonParseCouponDetail.getItem(res);
							couponInitial();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		    				Log.e("error", e.toString());
		    				progress.dismiss();
		    				Toast.makeText(CouponActivity.this, getString(R.string.networkfailed),
		    						Toast.LENGTH_SHORT).show();
		    				finish();
		        		}
					}
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(CouponActivity.this, getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
	protected void couponInitial(){
		title.setText(couponDetail.getTitle());
		StringBuilder stringBuilder=new StringBuilder(getString(R.string.date_start)).append(couponDetail.getDate_start());
		date_start.setText(stringBuilder);
		stringBuilder=new StringBuilder(getString(R.string.deadline)).append(couponDetail.getDate_end());
		date_end.setText(stringBuilder);
		// The vendor line is set only when usefulStr accepts the name; otherwise the layout text
		// stays.
		if(AppApplication.usefulStr(couponDetail.getVendor_name())){
			stringBuilder=new StringBuilder(getString(R.string.coupon_vendor)).append(couponDetail.getVendor_name());
			vendor_name.setText(stringBuilder);
		}
		stringBuilder=new StringBuilder(getString(R.string.quota)).append(couponDetail.getQuota());
		quota_string.setText(stringBuilder);
		// Newlines are turned into <br> before HTML parsing, because Html.fromHtml collapses plain
		// newlines into spaces.
		content.setText(Html.fromHtml(couponDetail.getContent().replaceAll("\\n", "<br>")));
		// The image path is relative and is prefixed with the main URL.
		ImageLoaderConstMethod.imageLoader.displayImage(Url.getMainUrl()+couponDetail.getImage(), coupon_image, ImageLoaderConstMethod.getOptions(),animateFirstListener);
	}
	private void useCouponClient(){
		HkdayRestClient.get(Url.getUseCouponUrl()+this.couponDetail.getCoupon_id(), null,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						String res;
						try {
							res = new String(response, "UTF-8");
							// Success is recognised only by this English phrase in the body; any
							// other body counts as a failure, even when the HTTP call succeeded.
							if(res.contains("You have use the coupon")){
								quota_var=quota_var+1;
								// Example: with a quota of "5" and one earlier redemption,
								// quota_var becomes 2 and the label shows 3.
								quota=Integer.parseInt(couponDetail.getQuota())-quota_var;
								String quotanum=String.valueOf(quota);
								StringBuilder stringBuilder=new StringBuilder(CouponActivity.this.getString(R.string.quota)).append(quotanum);
								quota_string.setText(stringBuilder);
								Toast.makeText(CouponActivity.this, getString(R.string.operationsuccess),
			    						Toast.LENGTH_SHORT).show();
							}
							else
								Toast.makeText(CouponActivity.this, getString(R.string.operationfailed),
	    						Toast.LENGTH_SHORT).show();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		    				Log.e("error", e.toString());
		    				Toast.makeText(CouponActivity.this, getString(R.string.networkfailed),
		    						Toast.LENGTH_SHORT).show();
		        		}
					}
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A failed request leaves quota_var and the label unchanged.
						Log.e("error", e.toString());
						Toast.makeText(CouponActivity.this, getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.restoreActionBar(this.getString(R.string.offer));
        return super.onCreateOptionsMenu(menu);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==200&&requestCode==2){
			this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		// Rebuilds the options menu after any returned result, whatever the request and result
		// codes.
		this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With a non-empty cart the base class prepares the menu; with an empty cart that step is
		// skipped, but the menu is still shown.
		if(!AppApplication.cart_list.isEmpty()){
       	return super.onPrepareOptionsMenu(menu);
       }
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the button background so its drawable can be released, then requests a garbage
		// collection.
		submit.setBackgroundResource(0);
		System.gc();
	}
	
}
