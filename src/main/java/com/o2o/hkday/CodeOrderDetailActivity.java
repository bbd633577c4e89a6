/*
 * Shows the detail of one code or coupon order and lets the user confirm its pickup. onCreate
 * reads the order_product_id and list position from the intent extras, binds the views and fetches
 * the order with detailClient; on success the parsed OrderDetail fills the views in detailInitial,
 * and a parse or network failure closes the screen. The confirm button opens receivedDialog, which
 * picks receiveCodeClient or receiveCouponClient by order type. A successful confirmation updates
 * the shown status, code and pickup time, moves the entry at pos from
 * UserActivity.currentOrderList to historyOrderList and sets a result code for the caller. The
 * progress field is replaced each time a request starts and is dismissed by that request's
 * handler.
 */
package com.o2o.hkday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseOrderDetail;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.OrderDetail;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class CodeOrderDetailActivity extends BaseActivity {
	/**
	 * Loading overlay shared by the initial fetch and the confirm requests; each handler dismisses
	 * it in both its success and failure paths.
	 */
	private TransparentProgressDialog progress;
	private TextView shop_name;
	private TextView product_name;
	private TextView date;
	private TextView status;
	private TextView shipping_method;
	private TextView order_id;
	private TextView quantity;
	private TextView price;
	private TextView total;
	private TextView shipping_fee;
	private TextView productavailabetime;
	private TextView expirytime;
	private TextView code;
	private TextView confirmtime;
	private TextView paymentmethod;
	private ImageView img;
	private String order_product_id;
	/**
	 * Parsed order; it stays null until detailClient succeeds, so detailInitial and the confirm
	 * flow can only run after that.
	 */
	private OrderDetail order_detail;
	private Button confirm;
	/**
	 * Index of this order in UserActivity.currentOrderList, used to move that entry to
	 * historyOrderList after a confirmation.
	 */
	private int pos;
	private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.disableActionBarItemReact();
		setContentView(R.layout.codeorderdetail);
		// Both extras are read without checks, and the id is appended directly to the request
		// URLs, so the caller must supply them.
		order_product_id=this.getIntent().getExtras().getString("order_product_id");
		this.pos=this.getIntent().getExtras().getInt("pos");
		// Only the key's presence matters, not its value; when opened from history, the confirm
		// section, expiry section and availability line are hidden.
		if(this.getIntent().getExtras().containsKey("history")){
			this.findViewById(R.id.confirmlay).setVisibility(View.GONE);
			this.findViewById(R.id.expiriedlay).setVisibility(View.GONE);
			this.findViewById(R.id.productavailabetime).setVisibility(View.GONE);
		}
		shop_name=(TextView)this.findViewById(R.id.shop_name);
		product_name=(TextView)this.findViewById(R.id.product_name);
		date=(TextView)this.findViewById(R.id.date);
		status=(TextView)this.findViewById(R.id.status);
		shipping_method=(TextView)this.findViewById(R.id.shipping_method);
		order_id=(TextView)this.findViewById(R.id.ordernumber);
		quantity=(TextView)this.findViewById(R.id.quantity);
		price=(TextView)this.findViewById(R.id.price);
		total=(TextView)this.findViewById(R.id.total);
		shipping_fee=(TextView)this.findViewById(R.id.shipping_fee);
		img=(ImageView)this.findViewById(R.id.product_img);
		productavailabetime=(TextView)this.findViewById(R.id.productavailabetime);
		expirytime=(TextView)this.findViewById(R.id.expirytime);
		code=(TextView)this.findViewById(R.id.picknumber);
		confirmtime=(TextView)this.findViewById(R.id.pickuptime);
		paymentmethod=(TextView)this.findViewById(R.id.payment_method);
		confirm=(Button)this.findViewById(R.id.confirmpickup);
		// The overlay is shown before the request starts and is dismissed in both callbacks of
		// detailClient.
		progress=new TransparentProgressDialog(this, R.drawable.loading_rotation);
		progress.show();
		detailClient();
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
	// Only checks the status; currently has no effect on the views.
	private void notShowTime(String product_status_id){
		if(!product_status_id.equals("3")&&!product_status_id.equals("5")&&!product_status_id.equals("7")&&!product_status_id.equals("11")){
			product_status_id.equals("22");
		}
	}
	private void detailClient(){
		// The URL is the order-detail base followed directly by order_product_id, with no
		// separator added here.
		HkdayRestClient.get(Url.getOrderDetailUrl()+order_product_id, null,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						String res;
						try {
							// Any exception from decoding, parsing or filling the views goes to
							// the catch below, which shows a network-failed toast and finishes the
							// activity.
							res = new String(response, "UTF-8");
							order_detail=JsonParseOrderDetail.getItem(res);
			        			detailInitial();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		    				Log.e("error", e.toString());
		    				progress.dismiss();
		    				Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.networkfailed),
		    						Toast.LENGTH_SHORT).show();
		    				finish();
		        		}
					}
					// Timeouts and HTTP errors also finish the activity, so the user never sees a
					// half-filled detail page.
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
	/**
	 * Fills every view from order_detail and is called only from detailClient's success callback.
	 * The two status checks run first, so status-based visibility is applied before the text is
	 * filled in.
	 */
	protected void detailInitial(){
		notShowTime(order_detail.getProduct_status_id());
		notshowbutton(order_detail.getProduct_status_id());
		shop_name.setText(order_detail.getVendor_name());
		product_name.setText(order_detail.getName());
		NumberFormat.setDatetimeWithoutSed12hourstext(date, order_detail.getDate_added());
		status.setText(order_detail.getStatus());
		shipping_method.setText(getShippingMethod());
		order_id.setText(order_detail.getDisplay());
		quantity.setText(order_detail.getQuantity());
		AppApplication.setPaymentMethod(this,paymentmethod, order_detail.getPayment_method());
		price.setText(NumberFormat.convertPricetoPrice(order_detail.getPrice()));
		total.setText(NumberFormat.convertPricetoPrice(order_detail.getTotal()));
		shipping_fee.setText(NumberFormat.convertPricetoPrice(order_detail.getShipping_fee()));
			// The confirm button shows both strings on two lines, with the second set smaller by
			// setText below.
			setText(confirm,getString(R.string.confirmpick),getString(R.string.usedbystaff));
			  // A null or empty code shows the click-to-show prompt instead; the real code is
			  // written in after a successful confirmation.
			  if((order_detail.getCodenumber()!=null)&&!(order_detail.getCodenumber().equals(""))){
				  code.setText(order_detail.getCodenumber());}else{
					  code.setText(getString(R.string.clicktoshow));
				  }
			  // One expiry date feeds both expirytime and productavailabetime.
			  if((order_detail.getExpirydate()!=null)&&!(order_detail.getExpirydate().equals(""))){
				  NumberFormat.setDatetext(expirytime, order_detail.getExpirydate());
				  // Chinese locales format the availability date with convertDatetoChinese, and
				  // every other language uses convertDatetoEnglish.
				  if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")||AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
					  productavailabetime.setText(getString(R.string.productavailabletime,NumberFormat.convertDatetoChinese(order_detail.getExpirydate())));
				  }else{
					  productavailabetime.setText(getString(R.string.productavailabletime,NumberFormat.convertDatetoEnglish(order_detail.getExpirydate())));
				  }
			  }else{
				  // Without an expiry date, only expirytime shows NA; productavailabetime keeps
				  // whatever text the layout gave it.
				  expirytime.setText("NA");
			  }
			  // The pickup time is empty until a confirmation happens, so unconfirmed orders show
			  // NA here.
			  if((order_detail.getPickuptime()!=null)&&!(order_detail.getPickuptime().equals(""))){
				  NumberFormat.setDatetimeWithoutSed12hourstext(confirmtime, order_detail.getPickuptime());
			  }else{
				  confirmtime.setText("NA");
			  }
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				receivedDialog();
			}
		});
		
		 // The order's image path is relative and is prefixed with the main URL.
		 ImageLoaderConstMethod.imageLoader.displayImage(Url.getMainUrl()+order_detail.getImage(), img, ImageLoaderConstMethod.getOptions(),animateFirstListener);
		 // For status ids 5, 7, 22 and 23, the satisfy, complain and complete sections are hidden.
		 if(order_detail.getProduct_status_id().equals("5")||order_detail.getProduct_status_id().equals("7")||order_detail.getProduct_status_id().equals("22")||order_detail.getProduct_status_id().equals("23")){
     		this.findViewById(R.id.satisfy_layout).setVisibility(View.GONE);
     		this.findViewById(R.id.cancomplain).setVisibility(View.GONE);
     		this.findViewById(R.id.cancomplete).setVisibility(View.GONE);
     	}
	}
	/**
	 * Status id 23 hides the whole confirm section, which takes the confirm button with it.
	 */
	private void notshowbutton(String product_status_id) {
		if(product_status_id.equals("23")){
			this.findViewById(R.id.confirmlay).setVisibility(View.GONE);
		}
	}
	/**
	 * Example: method "Pickup" and address "Shop A" give "Pickup\nShop A"; an empty method gives
	 * just the address.
	 */
	private CharSequence getShippingMethod(){
    	if(order_detail.getShipping_method().equals("")){
    		return order_detail.getShipping_address();
    	}else{
    		return order_detail.getShipping_method()+"\n"+order_detail.getShipping_address();
    	}
    }
	/**
	 * Asks before confirming; only the positive button sends a request.
	 */
	protected void receivedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.confirmreceived));
    	builder.setTitle(getString(R.string.quotahint));
    	builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.setPositiveButton(getString(R.string.commit), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// A fresh overlay is put in the field so that the confirm handler dismisses this
    			// one.
    			progress=new TransparentProgressDialog(CodeOrderDetailActivity.this, R.drawable.loading_rotation);
    			progress.show();
    			// The endpoint is chosen by order type: "code" uses receiveCodeClient and "coupon"
    			// uses receiveCouponClient.
    			if(order_detail.getType().equals("code")){
    				receiveCodeClient();
    				
    			}else if(order_detail.getType().equals("coupon")){
    				receiveCouponClient();
    			}
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
	}
	private void receiveCodeClient(){
		RequestParams params=new RequestParams();
		// Confirmation is a GET to the code-confirm URL plus order_product_id, sent with empty
		// params.
		HkdayRestClient.get(Url.getCodeorderconfirm()+order_product_id, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						String res;
						try {
							res = new String(response, "UTF-8");
							JSONObject jsonObject = new JSONObject(res);
							// The response must contain server_time, status_description, code and
							// status. A missing key throws JSONException, and the catch then shows
							// operation-failed, possibly after some views were already updated.
							NumberFormat.setDatetimeWithoutSed12hourstext(confirmtime,jsonObject.getString("server_time"));
							status.setText(jsonObject.getString("status_description"));
							code.setText(jsonObject.getString("code"));
							// order_detail is updated as well so that it matches what the views
							// now show.
							order_detail.setPickuptime(jsonObject.getString("server_time"));
							order_detail.setCodenumber(jsonObject.getString("code"));
							order_detail.setProduct_status_id(jsonObject.getString("status"));
							// The entry at pos is added to history before it is removed from the
							// current list; reversing these steps would lose it. pos must still
							// point to this same order in currentOrderList.
							UserActivity.historyOrderList.add(UserActivity.currentOrderList.get(pos));
							UserActivity.currentOrderList.remove(pos);
							// Hiding the button stops a second confirmation from this screen.
							confirm.setVisibility(View.GONE);
							Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.operationsuccess),
									Toast.LENGTH_SHORT).show();
							// Tells the calling activity that a confirmation happened; the result
							// is delivered when this activity finishes.
							setResult(Request_ResultCode.FEEDBACK_RESULT_CODE);
		        		} catch (Exception e) {
		        			e.printStackTrace();
		    				Log.e("error", e.toString());
		    				progress.dismiss();
		    				Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.operationfailed),
		    						Toast.LENGTH_SHORT).show();
		        		}
					}
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Same flow as receiveCodeClient, but it calls the coupon-confirm URL; the response is handled
	 * in the same way.
	 */
	private void receiveCouponClient(){
		RequestParams params=new RequestParams();
		HkdayRestClient.get(Url.getCouponOrderConfirm()+order_product_id, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						String res;
						try {
							res = new String(response, "UTF-8");
							JSONObject jsonObject = new JSONObject(res);
							NumberFormat.setDatetimeWithoutSed12hourstext(confirmtime,jsonObject.getString("server_time"));
							status.setText(jsonObject.getString("status_description"));
							code.setText(jsonObject.getString("code"));
							order_detail.setPickuptime(jsonObject.getString("server_time"));
							order_detail.setCodenumber(jsonObject.getString("code"));
							order_detail.setProduct_status_id(jsonObject.getString("status"));
							UserActivity.historyOrderList.add(UserActivity.currentOrderList.get(pos));
							UserActivity.currentOrderList.remove(pos);
							confirm.setVisibility(View.GONE);
							Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.operationsuccess),
									Toast.LENGTH_SHORT).show();
							setResult(Request_ResultCode.FEEDBACK_RESULT_CODE);
		        		} catch (Exception e) {
		        			e.printStackTrace();
		    				Log.e("error", e.toString());
		    				progress.dismiss();
		    				Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.operationfailed),
		    						Toast.LENGTH_SHORT).show();
		        		}
					}
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(CodeOrderDetailActivity.this, getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the action bar title and shows the menu without inflating any items.
        restoreActionBar(this.getString(R.string.orderdetail));
        return true;
    }
 // Shows text and underText on two lines; the line break and underText get a 30px font.
  	private void setText(Button btn, String text, String underText) {

  			// Example: a 7-character text and a 5-character underText give a 13-character string,
  			// and the span runs from index 7 to 13, which is the end of the string.
  			Spannable span = new SpannableString(text + "\n" + underText);
  			span.setSpan(new AbsoluteSizeSpan(30), text.length(), text.length()
  					+ underText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

  			btn.setText(span);

  	}
}
