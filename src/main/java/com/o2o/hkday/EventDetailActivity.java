/*
 * Shows one event registration from an order. onCreate reads the order_product_id extra, binds the
 * views and shows a loading dialog, then calls detailClient to request the order detail from the
 * server. On success the response is parsed into order_detail and detailInitial fills the screen
 * from it, so detailInitial must only run after order_detail is set. Any exception while parsing
 * or filling the views, and any network failure, shows a toast and closes the screen. onTrimMemory
 * also closes the screen once its UI is hidden while the app is in the background.
 */
package com.o2o.hkday;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.Jsonparse.JsonParseOrderDetail;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.OrderDetail;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.apache.http.Header;

public class EventDetailActivity extends BaseActivity {
	private String order_product_id;
	private int pos;
	private TransparentProgressDialog progress;
	private OrderDetail order_detail;

	ImageView eventImg;
	TextView eventName, organizerName, eventDate, priceHeading, eventStatus, eventDetail,
			registrationDate, applicationNum, unitPrice, pointCash, total, paymentMethod, organizerContactName, 
			organizerContactPhone, organizerContactEmail;
	
	Button qrCodeBtn;
	
	LinearLayout paymentPointCashRow, eventOptionSection, paymentSection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);

		disableActionBarItemReact();

		// getExtras() returns null when the intent carries no extras, so starting this screen
		// without them throws here.
		order_product_id = getIntent().getExtras().getString("order_product_id");
		pos = getIntent().getExtras().getInt("pos");

		eventImg = (ImageView) findViewById(R.id.event_img);
		eventName = (TextView) findViewById(R.id.eventName);
		organizerName = (TextView) findViewById(R.id.organizerName);
		eventDate = (TextView) findViewById(R.id.eventDate);
		priceHeading = (TextView) findViewById(R.id.price_heading);
		eventStatus = (TextView) findViewById(R.id.eventStatus);
		
		eventDetail = (TextView) findViewById(R.id.eventDetail);
		
		registrationDate = (TextView) findViewById(R.id.registration_date);
		applicationNum = (TextView) findViewById(R.id.application_num);
		
		paymentSection = (LinearLayout) findViewById(R.id.payment_section);
		
		unitPrice = (TextView) findViewById(R.id.unit_price);
		pointCash = (TextView) findViewById(R.id.point_cash);
		total = (TextView) findViewById(R.id.total);
		paymentPointCashRow = (LinearLayout) findViewById(R.id.payment_pointcash_row);
		paymentMethod = (TextView) findViewById(R.id.payment_method);
		
		eventOptionSection = (LinearLayout) findViewById(R.id.event_option_section);

		organizerContactName = (TextView) findViewById(R.id.organizer_contact_name);
		organizerContactPhone = (TextView) findViewById(R.id.organizer_contact_phone);
		organizerContactEmail = (TextView) findViewById(R.id.organizer_contact_email);

		qrCodeBtn = (Button) findViewById(R.id.qr_code_btn);
		
		// The dialog covers the wait for the request; each callback of detailClient dismisses it.
		progress = new TransparentProgressDialog(this, R.drawable.loading_rotation);
		progress.show();

		detailClient();
	}

	private void detailClient() {
		// The product id is appended directly to the order-detail base URL, so the value from the
		// intent forms the last path segment.
		HkdayRestClient.get(Url.getOrderDetailUrl() + order_product_id,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						// Dismissed before parsing so the dialog is gone on both the success path
						// and the exception path below.
						dismissProgressDialog();
						// Everything from decoding through detailInitial sits inside this try, so
						// a malformed body or a missing field that causes an exception while
						// filling views is handled like a failed request.
						try {
							String res = new String(response, "UTF-8");
							Log.i("order_detail", res);
							order_detail = JsonParseOrderDetail.getItem(res);
							detailInitial();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							Toast.makeText(EventDetailActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						dismissProgressDialog();
						Log.e("error", error.toString());
						Toast.makeText(EventDetailActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	protected void detailInitial() {
		
		LayoutInflater inflater = getLayoutInflater();
		
		// The image path from the order is relative and is joined to the main URL, then loaded
		// asynchronously into the header image.
		String imageurl = Url.getMainUrl() + order_detail.getImage();
		AsynImageLoader.showImageAsyn(eventImg, imageurl);
		
		// One two-line row is added per option; with no options the whole option section is hidden
		// instead of left empty.
		if (order_detail.getOptions().size()>0){
			for(int i=0;i<order_detail.getOptions().size();i++){
				// attachToRoot is false, so inflate returns the row itself, which is then added to
				// the option section with explicit match-parent and wrap-content params.
				final View option_row = inflater.inflate(R.layout.order_option_row_2lines, (ViewGroup)findViewById(R.id.order_option_row), false);
				TextView option_name = (TextView)option_row.findViewById(R.id.option_name);
				TextView option_value = (TextView)option_row.findViewById(R.id.option_value);
				
				// Options of type "text" get left gravity for their value; every other type keeps
				// the layout's alignment.
				if(order_detail.getOptions().get(i).getType().equals("text")){
					option_value.setGravity(Gravity.LEFT);
				}
				option_name.setText(order_detail.getOptions().get(i).getName());
				option_value.setText(order_detail.getOptions().get(i).getValue());
				eventOptionSection.addView(option_row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}else {
			eventOptionSection.setVisibility(View.GONE);
		}
		
		organizerName.setText(order_detail.getVendor_name());
		eventName.setText(order_detail.getName());
		NumberFormat.setDatetimeWithoutSed12hourstext(registrationDate, order_detail.getDate_added());
		eventStatus.setText(order_detail.getStatus());
		
		// A missing event date can arrive as null, as the literal string "null" or as an empty
		// string; all three show "-". Otherwise the date is formatted by convertDatetoChinese for
		// either Chinese language setting and by convertDatetoEnglish for any other.
		if (order_detail.getEventDate()!=null){
			if (order_detail.getEventDate().equals("null") || order_detail.getEventDate().equals("")){
				eventDate.setText("-");
			}else{
				if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE") || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")){
					eventDate.setText(NumberFormat.convertDatetoChinese(order_detail.getEventDate()));
				} else {
					eventDate.setText(NumberFormat.convertDatetoEnglish(order_detail.getEventDate()));
				}
			}
		} else {
			eventDate.setText("-");
		}
		
		if (order_detail.getProductDescription()!=null){
			// "\r\n" is replaced before "\n"; in the other order "a\r\nb" would become "a\r<br>b"
			// and keep a stray carriage return. Newlines must become <br> because Html.fromHtml
			// treats raw newlines as plain whitespace.
			String eventDescription = order_detail.getProductDescription().replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"); 
			
			// Checked after the replacement, so a description that is exactly "null" or empty
			// shows "-".
			if(eventDescription.equals("null") || eventDescription.equals("")){
				eventDescription = "-";
			}			
			eventDetail.setText(Html.fromHtml(eventDescription), TextView.BufferType.SPANNABLE);
		} else{
			eventDetail.setText("-");
		}
		
		applicationNum.setText(order_detail.getDisplay());
		
		organizerContactName.setText(order_detail.getVendor_name());
		organizerContactPhone.setText(order_detail.getVendor_phone());
		organizerContactEmail.setText(order_detail.getVendor_email());
		
		// A null price, or one that parses to zero such as "0.00", counts as free: the payment
		// section is hidden and the heading shows the free text. A non-numeric price throws
		// NumberFormatException, which the catch in onSuccess turns into a toast and finish.
		if(order_detail.getPrice()==null){
			paymentSection.setVisibility(View.GONE);
			
			priceHeading.setText(getResources().getString(R.string.text_free));
		} else if (Double.parseDouble(order_detail.getPrice()) == 0) {
			paymentSection.setVisibility(View.GONE);
			
			priceHeading.setText(getResources().getString(R.string.text_free));
		} else{
			paymentSection.setVisibility(View.VISIBLE);
			
			// For paid events the heading shows the order total rather than the unit price.
			priceHeading.setText(NumberFormat.convertPricetoPrice(order_detail.getTotal()));
			
			unitPrice.setText(NumberFormat.convertPricetoPrice(order_detail.getPrice()));
			
			total.setText(NumberFormat.convertPricetoPrice(order_detail.getTotal()));
		}
		
		AppApplication.setPaymentMethod(EventDetailActivity.this, paymentMethod, order_detail.getPayment_method());
		
		// The remark label and its value are only made visible when the remark is non-null and
		// non-empty; otherwise this method leaves them as the layout defines.
		if (order_detail.getShipping_remark() != null && order_detail.getShipping_remark().length() > 0) {
			TextView shipping_remark = (TextView) findViewById(R.id.shipping_remark);
			TextView text_shipping_remark = (TextView) findViewById(R.id.text_shipping_remark);
			shipping_remark.setVisibility(View.VISIBLE);
			text_shipping_remark.setVisibility(View.VISIBLE);
			shipping_remark.setText(order_detail.getShipping_remark());
		}
		
		order_detail.getProduct_status_id().equals("103");
		
		qrCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Checks both null and isShowing, so it only dismisses a dialog that is currently on screen.
	 */
	private void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action bar title is set here, and returning true lets the menu be displayed.
		restoreActionBar(getString(R.string.event_detail_heading));
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// facebookSDK
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// facebookSDK
		AppApplication.facebookDeactivateApp(this);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		
		// TRIM_MEMORY_UI_HIDDEN and all higher trim levels qualify, but the screen is only
		// finished when AppApplication reports the app as being in the background.
		if (level >= TRIM_MEMORY_UI_HIDDEN) {
			if (AppApplication.isBackground(this)) {
				finish();
			}
		}
	}
}
