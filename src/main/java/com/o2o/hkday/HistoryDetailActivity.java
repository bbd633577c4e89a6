/*
 * Shows the full details of one purchased product order. onCreate reads the order_product_id
 * extra, binds the views and shows a ProgressDialog, then detailClient fetches the order detail as
 * JSON. On success the JSON is parsed into order_detail and detailInitial copies its fields into
 * the views, then reveals the optional recharge-number and installation sections only when their
 * data is present. Any exception during that work, or a failed request, shows a toast and finishes
 * the activity.
 */
package com.o2o.hkday;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseOrderDetail;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.OrderDetail;

import org.apache.http.Header;

public class HistoryDetailActivity extends BaseActivity {
	private String order_product_id;

	private TextView shop_name, shop_name2, product_name, date, address, tel,
			email, shipping_method, order_id, quantity, price, total,
			shipping_fee, rechargedPhonenumber, receiver_name, receiver_phone,
			installation_address, paymentmethod;

	private TextView status;

	private ImageView img;

	private ProgressDialog progress;

	private OrderDetail order_detail;

	/**
	 * The same listener instance is passed to the image loader with each display call from this
	 * activity.
	 */
	private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historydetails);

		disableActionBarItemReact();

		// getExtras() is null when the intent has no extras, so this line throws if the screen is
		// started without them.
		order_product_id = this.getIntent().getExtras()
				.getString("order_product_id");

		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_name2 = (TextView) findViewById(R.id.shop_name2);
		product_name = (TextView) findViewById(R.id.product_name);
		date = (TextView) findViewById(R.id.date);
		status = (TextView) findViewById(R.id.status);
		address = (TextView) findViewById(R.id.address);
		tel = (TextView) findViewById(R.id.telephone);
		email = (TextView) findViewById(R.id.email);
		shipping_method = (TextView) findViewById(R.id.shipping_method);
		order_id = (TextView) findViewById(R.id.ordernumber);
		quantity = (TextView) findViewById(R.id.quantity);
		price = (TextView) findViewById(R.id.price);
		total = (TextView) findViewById(R.id.total);
		shipping_fee = (TextView) findViewById(R.id.shipping_fee);
		img = (ImageView) findViewById(R.id.product_img);
		installation_address = (TextView) findViewById(R.id.installation_address);
		receiver_name = (TextView) findViewById(R.id.name);
		receiver_phone = (TextView) findViewById(R.id.phone);
		rechargedPhonenumber = (TextView) findViewById(R.id.rechargedphonenumber);
		paymentmethod = (TextView) findViewById(R.id.payment_method);

		// ProgressDialog.show creates and displays the dialog in one call, with an empty title and
		// the loading text as its message.
		progress = ProgressDialog.show(this, "", getString(R.string.loading));

		detailClient();
	}

	/**
	 * Hides both the arrival-time label and its value when the status id is one of the five listed
	 * codes; any other id leaves them as laid out. A null id throws here, and because this runs
	 * inside onSuccess's try, that ends in the failure toast.
	 */
	private void notshowTime(String product_status_id) {
		if (product_status_id.equals("3") || product_status_id.equals("5")
				|| product_status_id.equals("7")
				|| product_status_id.equals("11")
				|| product_status_id.equals("22")) {
			findViewById(R.id.timetext).setVisibility(View.GONE);
			findViewById(R.id.arrivaltime).setVisibility(View.GONE);
		}
	}

	private void detailClient() {
		HkdayRestClient.get(Url.getOrderDetailUrl() + order_product_id, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						try {
							String res = new String(response, "UTF-8");
							// Parsing and detailInitial both run inside the try, so an exception
							// from either one shows the failure toast and closes the screen.
							order_detail = JsonParseOrderDetail.getItem(res);
							detailInitial();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							Toast.makeText(HistoryDetailActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						progress.dismiss();
						Log.e("error", error.toString());
						Toast.makeText(HistoryDetailActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	protected void detailInitial() {
		// Runs first, so an unusable status id fails before any field is filled.
		notshowTime(order_detail.getProduct_status_id());
		shop_name.setText(order_detail.getVendor_name());
		shop_name2.setText(order_detail.getVendor_name());
		product_name.setText(order_detail.getName());
		NumberFormat.setDatetimeWithoutSed12hourstext(date,
				order_detail.getDate_added());
		status.setText(order_detail.getStatus());
		address.setText(order_detail.getShipping_address());
		tel.setText(order_detail.getVendor_phone());
		email.setText(order_detail.getVendor_email());
		shipping_method.setText(order_detail.getShipping_method());
		order_id.setText(order_detail.getDisplay());
		quantity.setText(order_detail.getQuantity());
		// Price, total and shipping fee all go through the same price formatter so they display
		// consistently.
		price.setText(NumberFormat.convertPricetoPrice(order_detail.getPrice()));
		total.setText(NumberFormat.convertPricetoPrice(order_detail.getTotal()));
		shipping_fee.setText(NumberFormat.convertPricetoPrice(order_detail
				.getShipping_fee()));
		AppApplication.setPaymentMethod(HistoryDetailActivity.this, paymentmethod, order_detail.getPayment_method());
		// The product image path is relative to the main URL; it is displayed with the shared
		// loader options and the animate-first listener.
		ImageLoaderConstMethod.imageLoader.displayImage(Url.getMainUrl()
				+ order_detail.getImage(), img, ImageLoaderConstMethod
				.getOptions(), animateFirstListener);
		showRechargedPhoneNumber();
		showProvideMessageLay();
	}

	/**
	 * The recharged-number row is only made visible when msisdn is non-null and non-empty;
	 * otherwise it keeps its layout visibility.
	 */
	private void showRechargedPhoneNumber() {
		if (order_detail.getMsisdn() != null && !order_detail.getMsisdn().isEmpty()) {
			rechargedPhonenumber.setText(order_detail.getMsisdn());
			findViewById(R.id.rechargedphonenumberlay).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * All three values must be non-null and non-empty; if any one is missing the whole
	 * installation block stays as laid out, so partial receiver data is never shown.
	 */
	private void showProvideMessageLay() {
		if (order_detail.getInstallation_address() != null && !order_detail.getInstallation_address().isEmpty()
				&& order_detail.getReceiver_name() != null && !order_detail.getReceiver_name().isEmpty()
				&& order_detail.getReceiver_phone() != null && !order_detail.getReceiver_phone().isEmpty()) {
			installation_address.setText(order_detail.getInstallation_address());
			receiver_name.setText(order_detail.getReceiver_name());
			receiver_phone.setText(order_detail.getReceiver_phone());
			findViewById(R.id.providemessagelay).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sets the action bar title when the menu is created; returning true lets the menu be
		// shown.
		restoreActionBar(getString(R.string.orderdetail));
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//facebookSDK
		AppApplication.facebookActivateApp(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		//facebookSDK
		AppApplication.facebookDeactivateApp(this);
	}
}
