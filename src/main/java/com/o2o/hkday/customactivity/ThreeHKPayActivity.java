/*
 * Runs a stepped mobile-account checkout over the shared static list threeHKitem and the shared
 * order object orderCreate, which is statically imported from CartSimplifyActivity. On normal
 * entry a background task fetches cart details, builds orderCreate from the first item and fills a
 * vendor-grouped list. The continue button then shows a phone and verification layout, checks the
 * code with the server, and confirms payment. checkOutClient posts the order, registers any cash
 * or enquiry order ids through payLaterClient, and starts the first online channel whose status is
 * 1. Channel results come back through onActivityResult, which reports them to the server, chains
 * to the next channel, removes paid items from threeHKitem and ends in a summary dialog built by
 * hascodeornot.
 */
package com.o2o.hkday.customactivity;

import static com.o2o.hkday.CartSimplifyActivity.orderCreate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolix.octopus_lib.PayAppChecking;
import com.ralvolix.octopus_lib.PayInit;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.RegisterActivity;
import com.o2o.hkday.Tools.Arith;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.ThreeHKListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Checkoutpost;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.PromotionCode;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeHKPayActivity extends BaseActivity {

	/**
	 * Step of the checkout. A click moves step 1 to 2, which shows the verification layout, and
	 * step 2 to 3, which confirms payment; it never goes above 3. Back, cancel and most failures
	 * lower it by one, and paymentFailed sets it to 2. Reaching 0 through back or home finishes
	 * with result 200.
	 */
	int currentstep = 1;
	private ExpandableListView expandableListView;
	/**
	 * threeHKitem regrouped by dividedbyShop: each inner list is non-empty and holds items sharing
	 * the vendor id of its first element. It is handed to ThreeHKListAdapter.
	 */
	private List<List<Items>> items = new ArrayList<List<Items>>();
	private ThreeHKListAdapter threeHKListAdapter;
	private Checkout checkouts;
	private OrderReponse orderReponse;

	private ProgressDialog progress;
	private Button continues;
	/**
	 * Static, so it is filled before this activity starts and keeps its contents after the
	 * activity ends. deleteCashorder and deleteOnlineOrder remove the items of vendors whose
	 * orders were placed or paid.
	 */
	public static List<Items> threeHKitem = new ArrayList<Items>();

	/**
	 * Maps message codes 1, 2, 5 and 4 to fixed strings and toasts them; any other code toasts an
	 * empty text.
	 */
	private Handler pe_callBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgs = "";
			switch (msg.what) {
			case 1:
				msgs = getString(R.string.PAYEASEFAILED);
				break;
			case 2:
				msgs = getString(R.string.PAYEASESUCCESS);
				break;
			case 5:
				msgs = getString(R.string.PAYEASESUBMIT);
				break;
			case 4:
				msgs = getString(R.string.PAYEASECANCEL);
				break;
			}
			Toast.makeText(ThreeHKPayActivity.this, msgs, Toast.LENGTH_SHORT)
					.show();
		}
	};
	private String alipay_orderid_array;
	/**
	 * Like tenpayStatus, only ever compared with 1: a value of 1 puts that channel into the
	 * dispatch chains after checkout and after each earlier channel returns.
	 */
	private int alipayStatus;
	private String tenpay_orderid_array;
	private int tenpayStatus;
	private PayInit Octopuspayment;
	private String transaction_id;
	private String octopus_status;
	private String octopus_payRef;
	private String octopus_errMsg;
	private String octopus_amount;
	private String octopus_orderRef;
	private String octopus_timestamp;
	private static boolean isCodeUsed = false;

	/**
	 * Request codes must stay distinct because onActivityResult routes on them: 1 for PayPal, 3
	 * for card scan, 4 for Octopus, 500 and 501 for login and register. The literals 6 and 7 are
	 * passed to the Tenpay and Alipay handlers and checked again in their result methods.
	 */
	private static final int MY_SCAN_REQUEST_CODE = 3;

	// paypal
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	private PaymentConfirmation confirm;
	private static final int REQ_CODE = 4;

	private static final int REQ_CODE_RETRY = 5;
	/**
	 * Shared with the worker thread in octopusExcute, which creates both, uses them and shuts the
	 * client down.
	 */
	private HttpPost httpPost;
	private DefaultHttpClient httpClient;
	private static final int LOGINREQUEST = 500;
	private static final int REGISTERREQUEST = 501;
	private String TAG = "PayPal";
	/**
	 * Set once the checkout reply contains Order_id. createPaypalPayment launches PayPal only when
	 * it is true. threadisfinish2 is set when octopusExcute's worker ends.
	 */
	private boolean threadisfinish = false;
	private boolean threadisfinish2 = false;

	/**
	 * True only after a verification reply containing success and false again after dismiss3HKLay.
	 * Step 3 goes on to confirmtopay only while it is true.
	 */
	boolean threeHKDown = false;
	ScrollView threeHkCartLay;
	EditText phonenumber;
	EditText verificationcode;
	Button verify;
	TextView verificationhint;
	/**
	 * Per-channel progress. 1 means "to be launched", as set by checkOutClient. Octopus results
	 * map to 0 (accepted), 2 (pending), -1 (rejected or invalid) and -2 (not submitted). PayPal
	 * uses 2 for executed, 3 for execute failed, -1 for invalid extras and -2 for cancelled.
	 * hascodeornot reads both.
	 */
	private int octopusStatus = 0;
	private int paypalStatus = 0;

	private Dialog remind_dialog;
	public static PromotionCode[] promotionCode;
	private TextView code_text;
	private EditText input_code;
	private Button get_discount;
	private LinearLayout code_text_layout;
	private View header;
	private LinearLayout head_layout;
	/**
	 * Set by createOrder when an item is of type code or a coupon product is in the order. Nothing
	 * here clears them, so they persist for later attempts in this activity and choose the wording
	 * of the generic success dialog.
	 */
	private boolean hascode = false;
	private boolean hascoupon = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// In single-payment mode the screen starts at step 3 with the verification layout showing,
		// and cart information is not loaded, so orderCreate must already be set up by whatever
		// started this activity. Otherwise a loading dialog is shown here and dismissed by
		// GrabinforAsyn.onPostExecute.
		super.onCreate(savedInstanceState);

		if (isSinglePayment()) {
			setContentView(R.layout.threehk_pay_lay);

			currentstep = 3;

			initView();
			inithreeHKLay();
			showThreeHKLay();
		} else {
			setContentView(R.layout.threehk_pay_lay);
			initView();

			if (threeHKitem != null) {
				progress = ProgressDialog.show(this, null,
						getString(R.string.loading));
				new GrabinforAsyn().execute();
			}
		}
	}

	/**
	 * True only when extras exist and contain the key single_payment, whatever its value; no
	 * extras gives false.
	 */
	private boolean isSinglePayment() {
		if (getIntent().getExtras() != null)
			return getIntent().getExtras().containsKey("single_payment");
		else
			return false;
	}

	/**
	 * Binds the list and the continue button whose click walks the steps.
	 */
	private void initView() {

		expandableListView = (ExpandableListView) findViewById(R.id.cartlist2);

		continues = (Button) findViewById(R.id.continue2);
		continues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From step 1 a click reaches the step-2 branch, which is the only one that reads
				// the adapter created by GrabinforAsyn. If delivery details are incomplete, the
				// step drops back to 1. From step 2 or 3 the step-3 branch runs, and without a
				// passed verification the step drops to 2, so the next click tries step 3 again.
				if (currentstep < 3) {
					currentstep = currentstep + 1;
				}

				if (currentstep == 2) {
					if (threeHKListAdapter.isPage4AllDown()) {
						showThreeHKLay();
					} else {
						AppApplication
								.dialogoneChoose(
										ThreeHKPayActivity.this,
										getString(R.string.pleaseinputalldelivery),
										getString(R.string.ok));
						currentstep = currentstep - 1;
					}

				} else if (currentstep == 3) {
					if (threeHKDown) {
						confirmtopay();
					} else {
						Toast.makeText(
								ThreeHKPayActivity.this,
								getString(R.string.pleaseinputcorrectverificationcode),
								Toast.LENGTH_SHORT).show();
						currentstep = currentstep - 1;
					}
				}
			}
		});
		

		// Binds the verification views here, because showThreeHKLay and dismiss3HKLay use those
		// fields and can run before any other setup.
		inithreeHKLay();
	}

	/**
	 * Reveals the verification layout, relabels the continue button as pay and wires the verify
	 * button. Each call adds another pair of text watchers; they all recompute the same button
	 * state.
	 */
	private void showThreeHKLay() {
		threeHkCartLay.setVisibility(View.VISIBLE);

		phonenumber.addTextChangedListener(new MyTextWatcher());
		verificationcode.addTextChangedListener(new MyTextWatcher());

		continues.setText(getString(R.string.pay));

		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyClient(phonenumber.getText().toString(),
						verificationcode.getText().toString());
			}
		});
	}

	/**
	 * Recomputes the verify button after every edit of either field.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Verify is enabled and drawn blue only when both the phone and the code are
			// non-empty; otherwise it is disabled and grey.
			if (!phonenumber.getText().toString().isEmpty()
					&& !verificationcode.getText().toString().isEmpty()) {
				verify.setEnabled(true);
				verify.setBackgroundResource(R.drawable.rounded_corner_small_blue);
			} else {
				verify.setEnabled(false);
				verify.setBackgroundResource(R.drawable.rounded_corner_small_grey);
			}

			// Before a successful verification, any edit hides an earlier failure hint. After
			// success, the hint stays visible and threeHKDown stays true.
			if (!threeHKDown)
				verificationhint.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the phone number as Msisdn and the code as Password, and judges the reply by its
	 * lower-cased text. A reply containing failed is checked first, so one containing both words
	 * counts as a failure. A reply with neither word only dismisses the progress dialog.
	 */
	private void verifyClient(String phone, String verificationcode) {
		showLoadingProgress();
		RequestParams params = new RequestParams();
		params.put("Msisdn", phone);
		params.put("Password", verificationcode);

		HkdayRestClient.post(Url.getVerification3HKUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						try {
							String res = new String(response, "UTF-8");
							if (res.toLowerCase().contains("failed")) {
								verificationhint.setVisibility(View.VISIBLE);
								verificationhint
										.setText(getString(R.string.verifyfailed));
								verificationhint.setTextColor(getResources()
										.getColor(R.color.red));

								threeHKDown = false;
							} else if (res.toLowerCase().contains("success")) {
								verificationhint.setVisibility(View.VISIBLE);
								verificationhint
										.setText(getString(R.string.verificationsuccess)
												+ " "
												+ getString(R.string.balancecount)
												+ res.split("&")[1]);
								verificationhint.setTextColor(getResources()
										.getColor(R.color.maingreeen));
								threeHKDown = true;
								// Stores the verified credentials on the shared orderCreate so
								// they are sent with the checkout request.
								setVerificationCode(phone, verificationcode);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							Toast.makeText(getApplication(),
									"Error: Verify error!", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(
								ThreeHKPayActivity.this,
								getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Builds the THK block of orderCreate from the verified phone and code. The amount comes from
	 * element 2 of the selected option of a 3HK_API item, and only when that item has exactly one
	 * selected option. Otherwise, or when no such item exists, the amount is left unset. Later
	 * matching items overwrite earlier ones.
	 */
	private void setVerificationCode(String phone, String verificationcode) {
		OrderCreate.THK thk = new OrderCreate.THK();
		thk.setPassword(verificationcode);
		thk.setMsisdn(phone);
		for (Items items : threeHKitem) {
			if ("3HK_API".equals(items.getType())) {
				for (int i = 0; i < items.getSelect_options().size(); i++) {
					if (items.getSelect_options().size() == 1) {
						String[] selectoption = items.getSelect_options().get(
								i);
						thk.setAmt(selectoption[2]);
					}
				}
			}
		}
		orderCreate.setTHK(thk);
	}

	/**
	 * Hides the verification layout and clears threeHKDown, so the code must be verified again
	 * before payment.
	 */
	private void dismiss3HKLay() {
		threeHkCartLay.setVisibility(View.GONE);
		threeHKDown = false;
		verificationhint.setVisibility(View.GONE);

		continues.setText(getString(R.string.continue2));
	}

	/**
	 * Parses the Octopus amount as a float. Above 1000, for example 1500.00, payment is blocked
	 * and the step drops back. Above 0, for example 200, the Octopus-specific confirmation text is
	 * used. A null amount, or one of 0 or less, gets the generic confirmation.
	 */
	private void confirmtopay() {
		if (orderCreate.getOctopus_amount() != null
				&& Float.valueOf(orderCreate.getOctopus_amount()) > 1000.0f) {
			AppApplication.dialogoneChoose(ThreeHKPayActivity.this,
					getString(R.string.octopusexceed), getString(R.string.ok));
			currentstep = currentstep - 1;
		} else if (orderCreate.getOctopus_amount() != null
				&& Float.valueOf(orderCreate.getOctopus_amount()) > 0.0f) {
			dialogpayChoose(getString(R.string.octopusconfirmthisorder),
					getString(R.string.ok), getString(R.string.cancel));
		} else
			dialogpayChoose(getString(R.string.confirmthisorder),
					getString(R.string.ok), getString(R.string.cancel));

	}

	/**
	 * Cancel lowers the step so the next click confirms again; OK starts payfunction. The cancel
	 * text is passed before the OK text, in the same order as their listeners.
	 */
	protected void dialogpayChoose(String des, String button, String cancel) {
		android.view.View.OnClickListener listener1 = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				currentstep = currentstep - 1;
			}
		};

		android.view.View.OnClickListener listener2 = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				payfunction();
			}
		};
		AppApplication.dialogtwoChoose(ThreeHKPayActivity.this, des, cancel,
				button, listener1, listener2);
	}

	/**
	 * Makes the call-code part of the instruction text 1.5 times larger and blue.
	 */
	private void inithreeHKLay() {
		threeHkCartLay = (ScrollView) findViewById(R.id.threehkcartlay);

		phonenumber = (EditText) findViewById(R.id.phonenumber);
		verificationcode = (EditText) findViewById(R.id.verificationcode);
		verify = (Button) findViewById(R.id.verify);
		verificationhint = (TextView) findViewById(R.id.verificationhint);

		TextView threehk_text1 = (TextView) findViewById(R.id.threehk_text1);
		String str1 = getString(R.string.pleaseusephonecall);
		String str2 = getString(R.string.threeHKcallCode);

		// For US the three parts are joined with spaces, so the span is shifted by one. With str1
		// of length 10 and str2 of length 4, the text has str2 at 11 to 15 and the span covers
		// exactly that. Without spaces the span is 10 to 14.
		if ("US".equals(AppApplication.getLanguage())) {
			String str3 = getString(R.string.getverficationcode);
			SpannableString spannableString = new SpannableString(str1 + " "
					+ str2 + " " + str3);
			spannableString.setSpan(new RelativeSizeSpan(1.5f),
					str1.length() + 1, (str1 + str2).length() + 1, 0);
			spannableString.setSpan(
					new ForegroundColorSpan(0xFF0000FF),
					str1.length() + 1, (str1 + str2).length() + 1, 0);
			threehk_text1.setText(spannableString);
		} else {
			SpannableString spannableString = new SpannableString(str1 + str2);
			spannableString.setSpan(new RelativeSizeSpan(1.5f), str1.length(),
					(str1 + str2).length(), 0);
			spannableString.setSpan(new ForegroundColorSpan(0xFF0000FF),
					str1.length(), (str1 + str2).length(), 0);
			threehk_text1.setText(spannableString);
		}
	}

	/**
	 * The local orderCreate shadows the shared static one; the caller assigns the result. The
	 * order gets one vendor holding one product, both built from the given item and priced with
	 * its pay price. The total comes from grabTotalPrice, which also reads element 0 of the list,
	 * so any later items are not included.
	 */
	private OrderCreate fillCreate(Items threeHKitem, Checkout checkout) {
		OrderCreate orderCreate = new OrderCreate(); // vendors,....
		OrderCreate.Vendors.Products products = new OrderCreate.Vendors.Products(
				threeHKitem.get_product_id(), grabShippingId(checkout), null,
				null, threeHKitem.getSelect_options(),
				threeHKitem.get_quantity(), threeHKitem.getPay_price(), null,
				false);
		List<OrderCreate.Vendors.Products> productses = new ArrayList<OrderCreate.Vendors.Products>();
		productses.add(products);
		OrderCreate.Vendors vendors = new OrderCreate.Vendors(
				threeHKitem.get_vendor_id(), null, null, null, null, null,
				null, threeHKitem.getPay_price(), null,
				threeHKitem.getWeight(), null, null, null, productses);
		List<OrderCreate.Vendors> vendorses = new ArrayList<OrderCreate.Vendors>();
		vendorses.add(vendors);
		orderCreate.setVendors(vendorses);
		orderCreate.setTotal_price(grabTotalPrice());
		return orderCreate;
	}

	private String grabTotalPrice() {
		return threeHKitem.get(0).getPay_price();
	}

	/**
	 * Returns 4 when the first checkout product has e_delivery equal to "1" and -1 otherwise. Any
	 * exception, such as a null checkout, an empty product list or a null e_delivery, also yields
	 * -1.
	 */
	private int grabShippingId(Checkout checkout) {
		try {
			if (checkout.getProducts().get(0).getE_delivery().equals("1")) {
				return 4;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Groups items by vendor in first-seen order: vendors A, B, A give [[A1, A2], [B1]]. Earlier
	 * groups are cleared first, so calling it again does not duplicate entries.
	 */
	private void dividedbyShop(List<Items> items2) {
		items.clear();
		for (Items item : items2) {
			if (!isexist(item.get_vendor_id())) {
				List<Items> temp = new ArrayList<Items>();
				temp.add(item);
				items.add(temp);
			} else {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).size() > 0) {
						if (items.get(i).get(0).get_vendor_id()
								.equals(item.get_vendor_id())) {
							items.get(i).add(item);
						}
					}
				}
			}
		}
	}

	/**
	 * Compares the vendor id against the first item of each non-empty group, which is enough
	 * because every member of a group shares that id.
	 */
	private boolean isexist(String get_vendor_id) {
		for (List<Items> tempitems : items) {
			if (tempitems.size() > 0) {
				if (tempitems.get(0).get_vendor_id().equals(get_vendor_id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One-button dialog whose button dismisses the shared dialog and closes this activity; used
	 * when cart information could not be loaded.
	 */
	public void dialogoneChooseandFinishActivity(String des, String button) {
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				finish();
			}
		};
		AppApplication.dialogoneChoose(ThreeHKPayActivity.this, des, button,
				listener, false);
	}

	/**
	 * finish() only schedules closing, so in single-payment mode the step logic below still runs.
	 * Going back from 3 to 2 changes nothing visible. From 2 to 1 the verification layout is
	 * hidden. From 1 to 0 the activity sets result 200 and closes. The default back handling is
	 * not called.
	 */
	@Override
	public void onBackPressed() {
		if(isSinglePayment())
			finish();
		
		if (currentstep > 0)
			currentstep = currentstep - 1;
		if(currentstep == 0)
		{
			setResult(200);
			finish();
		}
		else if (currentstep == 1)
			dismiss3HKLay();
	}

	/** create Options Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.cart));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home repeats the back-press step logic and returns true so the event is consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			if(isSinglePayment())
				finish();
			
			if (currentstep > 0)
				currentstep = currentstep - 1;
			if(currentstep == 0)
			{
				setResult(200);
				finish();
			}
			else if (currentstep == 1)
				dismiss3HKLay();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the transaction id from the user id and the current time in milliseconds: id 57 at
	 * 1234567 ms gives 57-1234567. Channel references later prefix it, for example PayPal- or
	 * Octopus-. An empty cart only shows a toast.
	 */
	private void payfunction() {
		if (threeHKitem.size() > 0) {
			Time now = new Time();
			now.setToNow();
			transaction_id = AppApplication.getId() + "-" + now.toMillis(true);
			createOrder();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.totalmoneycanto), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Serializes the shared orderCreate with Gson into the order parameter. It sets octopusStatus
	 * and paypalStatus to 1 when their amounts are above 0, so those channels are queued, and then
	 * posts to the endpoint chosen by login state.
	 */
	private void checkOutClient() {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		params.put("order", gson.toJson(orderCreate));

		if (orderCreate.getOctopus_amount() != null
				&& Float.valueOf(orderCreate.getOctopus_amount()) > 0.0f) {
			octopusStatus = 1;
		} else
			octopusStatus = 0;

		if (orderCreate.getPaypal_amount() != null
				&& Float.valueOf(orderCreate.getPaypal_amount()) > 0.0f) {
			paypalStatus = 1;
		} else
			paypalStatus = 0;

		HkdayRestClient.post(getcurrentCheckoutUrl(), params, 90000,
				new AsyncHttpResponseHandler() {
					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String res = new String(response, "UTF-8");
							Log.i("resp", res);
							// A reply containing Order_id is treated as a created order and parsed
							// into orderReponse, whose id map is read by every later step.
							if (res.contains("Order_id")) {
								isCodeUsed = false;
								threadisfinish = true;
								try {
									Gson gson = new Gson();
									orderReponse = gson.fromJson(res,
											OrderReponse.class);
									RequestParams params = new RequestParams();
									String cash_orderid_array = "[";
									// Cash and enquiry ids go to payLaterClient as one bracketed
									// list, and the online channels start only after that call
									// succeeds. Cash [11, 12] with Enquiry [20] gives [11,12,20].
									// Cash alone gives [11,12, and the trailing comma is then cut
									// to give [11,12]. Enquiry alone gives [20].
									if (orderReponse.getOrder_id()
											.containsKey("Cash")
											|| orderReponse.getOrder_id()
													.containsKey("Enquiry")) {
										if (orderReponse.getOrder_id().get(
												"Cash") != null) {
											for (int i = 0; i < orderReponse
													.getOrder_id().get("Cash").length; i++) {
												if (i < orderReponse
														.getOrder_id()
														.get("Cash").length - 1)
													cash_orderid_array = cash_orderid_array
															+ orderReponse
																	.getOrder_id()
																	.get("Cash")[i]
															+ ",";
												else
													cash_orderid_array = cash_orderid_array
															+ orderReponse
																	.getOrder_id()
																	.get("Cash")[i];
											}
											cash_orderid_array += ",";
										}
										if (orderReponse.getOrder_id().get(
												"Enquiry") != null) {
											for (int i = 0; i < orderReponse
													.getOrder_id()
													.get("Enquiry").length; i++) {
												if (i < orderReponse
														.getOrder_id()
														.get("Enquiry").length - 1)
													cash_orderid_array = cash_orderid_array
															+ orderReponse
																	.getOrder_id()
																	.get("Enquiry")[i]
															+ ",";
												else
													cash_orderid_array = cash_orderid_array
															+ orderReponse
																	.getOrder_id()
																	.get("Enquiry")[i];
											}
										} else {
											cash_orderid_array = cash_orderid_array
													.substring(
															0,
															cash_orderid_array
																	.length() - 1);
										}
										cash_orderid_array += "]";
										params.add("order_id",
												cash_orderid_array);
										Log.e("PARAMS", cash_orderid_array);
										payLaterClient(params);
									} else {
										deleteCashorder();
										progress.dismiss();
										if (paypalStatus == 1) {
											createPaypalPayment();
										} else if (octopusStatus == 1) {
											Log.i("createoctopus", "2");
											createOctopusPayment();
										} else if (tenpayStatus == 1) {
											tenpay_orderid_array = TenpayHandler
													.getInstance()
													.createTenpayPayment(
															ThreeHKPayActivity.this,
															orderReponse,
															orderCreate,
															"Tenpay_deprecated",
															6,
															transaction_id);
										} else if (alipayStatus == 1) {
											alipay_orderid_array = AlipayHandler
													.getInstance()
													.createAliPayment(
															ThreeHKPayActivity.this,
															orderReponse,
															orderCreate,
															"Ali-pay",
															7,
															transaction_id);
										}

									}
								} catch (Exception e) {
									progress.dismiss();
									e.printStackTrace();
									Log.e("order id error", e.toString());
									Toast.makeText(
											getApplication(),
											getString(R.string.addorderfailed),
											Toast.LENGTH_SHORT).show();
									Log.i("handle with adding order", res);
								}
								threadisfinish = true;
							} else {
								// Error replies are expected as a JSON array whose first object
								// has a warning or error key: a reply of [{"error":"out of
								// stock"}] toasts the failure text followed by out of stock. If
								// the text is not such an array, the outer catch shows the
								// network-failure toast. Either way the step drops back.
								if (res.contains("warning")
										|| res.contains("error")) {
									currentstep--;
									progress.dismiss();
									JSONArray responseobj = new JSONArray(res);
									JSONObject adf = responseobj
											.getJSONObject(0);
									if (adf.has("warning"))
										Toast.makeText(
												getApplication(),
												getString(R.string.addorderfailed)
														+ "\n"
														+ adf.getString("warning"),
												Toast.LENGTH_SHORT).show();
									else if (adf.has("error"))
										Toast.makeText(
												getApplication(),
												getString(R.string.addorderfailed)
														+ "\n"
														+ adf.getString("error"),
												Toast.LENGTH_SHORT).show();
									Log.i("handle with adding order", res);
								} else {
									currentstep--;
									progress.dismiss();
									Toast.makeText(getApplication(),
											"Create PayPal payment fail",
											Toast.LENGTH_SHORT).show();
									Log.i("handle with adding order", res);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							Toast.makeText(ThreeHKPayActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(ThreeHKPayActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Logged-in users use the normal checkout endpoint; guests use the 3HK-specific one.
	 */
	private String getcurrentCheckoutUrl() {
		if (AppApplication.isHasLogin())
			return Url.getCheckoutUrl();
		else
			return Url.getCheckout3HKUrl();
	}

	/**
	 * Registers the cash and enquiry order ids. On a reply containing Success it removes the cash
	 * items, then starts the same channel chain as checkOutClient. When no channel is queued it
	 * shows the generic summary through hascodeornot with an empty type.
	 */
	private void payLaterClient(final RequestParams params) {

		HkdayRestClient.post(Url.getPayLaterUrl(), params, 90000,
				new AsyncHttpResponseHandler() {

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {

						progress.dismiss();
						try {
							String res = new String(response, "UTF-8");
							if (res.contains("Success")) {
								deleteCashorder();
								if (paypalStatus == 1) {
									createPaypalPayment();
								} else if (octopusStatus == 1) {
									Log.i("createoctopus", "1");
									createOctopusPayment();
								} else if (tenpayStatus == 1) {
									tenpay_orderid_array = TenpayHandler
											.getInstance()
											.createTenpayPayment(
													ThreeHKPayActivity.this,
													orderReponse, orderCreate,
													"Tenpay_deprecated",
													6,
													transaction_id);
								} else if (alipayStatus == 1) {
									alipay_orderid_array = AlipayHandler
											.getInstance().createAliPayment(
													ThreeHKPayActivity.this,
													orderReponse, orderCreate,
													"Ali-pay",
													7,
													transaction_id);
								} else {
									hascodeornot("");
								}
							} else {
								Toast.makeText(getApplication(),
										getString(R.string.addorderfailed),
										Toast.LENGTH_SHORT).show();
								Log.i("handle with adding order", res);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							progress.dismiss();
							Toast.makeText(getApplication(),
									"Create PayPal payment fail",
									Toast.LENGTH_SHORT).show();
							Log.i("handle with adding order", "other");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						Toast.makeText(ThreeHKPayActivity.this,
								getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * For each vendor whose payment method contains Cash or equals Enquiry, removes every
	 * threeHKitem entry with that vendor id. The inner loop runs backwards, so a removal does not
	 * shift entries that are still to be checked. The success toast is shown whether or not
	 * anything was removed.
	 */
	protected void deleteCashorder() {
		for (int j = 0; j < orderCreate.getVendors().size(); j++) {
			if (orderCreate.getVendors().get(j).getPayment_method()
					.contains("Cash")
					|| orderCreate.getVendors().get(j).getPayment_method()
							.equals("Enquiry")) {
				for (int i = threeHKitem.size() - 1; i > -1; i--) {
					if (threeHKitem
							.get(i)
							.get_vendor_id()
							.equals(orderCreate.getVendors().get(j)
									.getVendor_id())) {
						threeHKitem.remove(i);
					}
				}
			}
		}
		
		Toast.makeText(getApplication(), getString(R.string.addordersuccess), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same backward removal as deleteCashorder, but only for vendors whose payment method equals
	 * orderType exactly, for example Octopus or Paypal.
	 */
	protected void deleteOnlineOrder(String orderType) {
		Log.i("deleteonline", orderType);
		for (int j = 0; j < orderCreate.getVendors().size(); j++) {
			if (orderCreate.getVendors().get(j).getPayment_method()
					.equals(orderType)) {
				Log.i("deleteonline", "1");
				for (int i = threeHKitem.size() - 1; i > -1; i--) {
					if (threeHKitem
							.get(i)
							.get_vendor_id()
							.equals(orderCreate.getVendors().get(j)
									.getVendor_id())) {
						threeHKitem.remove(i);
						Log.i("deleteonline", "2");
					}
				}
			}
		}
	}

	/**
	 * Opens the progress dialog that checkOutClient's handlers later dismiss, then flags code
	 * items and rewrites coupon products before posting.
	 */
	private void createOrder() {
		progress = ProgressDialog.show(this, "", getString(R.string.loading));
		for (Items item : threeHKitem) {
			if (item.getType().equals("code")) {
				hascode = true;
			}
		}
		for (int i = 0; i < orderCreate.getVendors().size(); i++) {
			for (int j = 0; j < orderCreate.getVendors().get(i).getProducts()
					.size(); j++) {
				for (int k = 0; k < threeHKitem.size(); k++) {
					// A coupon line is removed and the same product object, set to quantity 1, is
					// appended as many times as its old quantity. Quantity 3 becomes three entries
					// referring to one object. When the loop reaches those entries, each has
					// quantity 1 and is removed and re-added once, so the count stays at three.
					if (orderCreate.getVendors().get(i).getProducts().get(j)
							.getProduct_id()
							.equals(threeHKitem.get(k).get_product_id())
							&& threeHKitem.get(k).getType().equals("coupon")) {
						hascoupon = true;
						OrderCreate.Vendors.Products pro = orderCreate.getVendors().get(i)
								.getProducts().get(j);
						orderCreate.getVendors().get(i).getProducts()
								.remove(j);
						int num = Integer.valueOf(pro.getQuantity());
						pro.setQuantity("1");
						for (int l = 0; l < num; l++) {
							orderCreate.getVendors().get(i).getProducts()
									.add(pro);
						}
					}
				}
			}
		}

		checkOutClient();
	}

	/**
	 * Dismisses the progress dialog and, on a worker thread, builds an HKD authorize-intent
	 * PayPalPayment whose reference is PayPal- plus the transaction id. It then starts the PayPal
	 * PaymentActivity with request code 1. Nothing is launched when the PayPal amount is null or
	 * threadisfinish is still false.
	 */
	private void createPaypalPayment() {
		progress.dismiss();
		if (orderCreate.getPaypal_amount() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (threadisfinish) {
						PayPalPayment thingToBuy = new PayPalPayment(
								new BigDecimal(orderCreate.getPaypal_amount()),
								"HKD", "PayPal-" + transaction_id,
								PayPalPayment.PAYMENT_INTENT_AUTHORIZE);
						Log.i("listview",
								"paypal "
										+ new BigDecimal(orderCreate
												.getPaypal_amount()) + " "
										+ "PayPal" + transaction_id);
						Intent intent = new Intent(ThreeHKPayActivity.this,
								PaymentActivity.class);
						intent.putExtra(PaymentActivity.EXTRA_PAYMENT,
								thingToBuy);
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs only for a non-null, non-zero Octopus amount. If the checker reports the payment app
	 * installed (answer T), it starts the payment with request code 4; otherwise it opens the
	 * store page for the reader app and starts no payment.
	 */
	public void createOctopusPayment() {
		Log.i("octo3", "createOctopusPayment");
		if (orderCreate.getOctopus_amount() != null
				&& Float.valueOf(orderCreate.getOctopus_amount()) != 0.0f) {
			PayAppChecking checkapp = new PayAppChecking(this);
			if (checkapp.isAppInstalled().equals("T")) {

				String octopus_orderid_array;
				// The ids under the Octopus key are joined with commas inside "[" and "]". A single id is
				// passed as is.
				if (orderReponse.getOrder_id().get("Octopus").length > 1) {
					octopus_orderid_array = "[";
					for (int i = 0; i < orderReponse.getOrder_id()
							.get("Octopus").length; i++) {
						if (i < orderReponse.getOrder_id().get("Octopus").length - 1)
							octopus_orderid_array = octopus_orderid_array
									+ orderReponse.getOrder_id().get("Octopus")[i]
									+ ",";
						else
							octopus_orderid_array = octopus_orderid_array
									+ orderReponse.getOrder_id()
											.get("Octopus")[i];
					}
					octopus_orderid_array += "]";
				} else
					octopus_orderid_array = String.valueOf(orderReponse
							.getOrder_id().get("Octopus")[0]);
				Log.i("Octo",
						AppApplication.octopusMID + " "
								+ orderCreate.getOctopus_amount() + " "
								+ "Octopus-" + transaction_id + " orderid:"
								+ octopus_orderid_array);

				// The merchant reference Octopus- plus the transaction id is the same value
				// octopusExcute later sends as merchant_ref.
				Octopuspayment = new PayInit(this, AppApplication.octopusMID,
						"344", orderCreate.getOctopus_amount(),
						"Octopus-" + transaction_id, octopus_orderid_array);
				Intent intent = Octopuspayment.genIntent();
				startActivityForResult(intent, REQ_CODE);
			} else {
				final Intent intent = new Intent();
				intent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Returns false with a hint toast as soon as any item's first delivery entry is null or the
	 * text null; an empty list gives true.
	 */
	private boolean payischecked() {
		for (int i = 0; i < threeHKitem.size(); i++) {
			if (threeHKitem.get(i).getDeliery()[0] == null
					|| threeHKitem.get(i).getDeliery()[0].equals("null")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.hintdeliveryservice),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the first character of each total price and removes commas before parsing, so
	 * $1,234.50 adds 1234.50. Arith.add does the summing.
	 */
	private float caculateorder(ArrayList<Items> items) {
		float total = 0;

		for (int i = 0; i < items.size(); i++) {
			total = Arith.add(total, Float.parseFloat((items.get(i)
					.getTotalprice())
					.substring(1, items.get(i).getTotalprice().length())
					.replace(",", "")));
		}

		return total;
	}

	/**
	 * Handles request code 7, the literal given to AlipayHandler. Result 0
	 * (Activity.RESULT_CANCELED) only marks failure. For -100 and -1 (Activity.RESULT_OK) the
	 * outcome is reported to the server only if the returned transaction id matches. On -1 the
	 * Alipay items are removed and the summary is shown even when the id check fails.
	 */
	private void AlipayActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 7) {
			if (resultCode == 0) {
				paymentFailed();
			} else if (resultCode == -100) {
				if (compareTransactionId(data))
					completeRalvoLix("Ali-pay", "fail", transaction_id,
							alipay_orderid_array);
				paymentFailed();
			} else if (resultCode == -1) {
				if (compareTransactionId(data))
					completeRalvoLix("Ali-pay", "success", transaction_id,
							alipay_orderid_array);
				deleteOnlineOrder("Ali-pay");
				hascodeornot(getString(R.string.alipay));
			}

		}
	}

	/**
	 * Passes when the returned transaction_id extra contains the current transaction id anywhere:
	 * a value ending in 57-1234567 matches id 57-1234567. A missing intent or extra, or a
	 * mismatch, toasts an error and returns false.
	 */
	private boolean compareTransactionId(Intent data) {
		if (data == null || !data.hasExtra("transaction_id")) {
			Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (data.getExtras().getString("transaction_id")
					.contains(transaction_id))
				return true;
			else {
				Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	/**
	 * Same result handling as AlipayActivityResult, for request code 6. Afterwards, whatever the
	 * outcome, it starts Alipay when that channel is queued.
	 */
	private void TenpayActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 6) {
			if (resultCode == 0) {
				paymentFailed();
			} else if (resultCode == -100) {
				if (compareTransactionId(data))
					completeRalvoLix("Tenpay_deprecated", "fail",
							transaction_id, tenpay_orderid_array);
				paymentFailed();
			} else if (resultCode == -1) {
				if (compareTransactionId(data))
					completeRalvoLix("Tenpay_deprecated", "success",
							transaction_id, tenpay_orderid_array);
				deleteOnlineOrder("Tenpay_deprecated");
				hascodeornot(getString(R.string.tenpay));
			}
			
			if (alipayStatus == 1) {
				alipay_orderid_array = AlipayHandler
						.getInstance().createAliPayment(
								this, orderReponse,
								orderCreate, "Ali-pay",
								7,
								transaction_id);
			}

		}
	}

	/**
	 * Reports a channel result to the server. The transaction reference is the type with hyphens
	 * removed, a hyphen, and the id: Ali-pay with 57-1234567 gives Alipay-57-1234567. The
	 * parameter shadows the field of the same name. A failed post is ignored.
	 */
	private void completeRalvoLix(String type, String status, String transaction_id,
			String orderid_array) {
		RequestParams requestParams = new RequestParams();
		requestParams.add("type", type);
		requestParams.add("status", status);
		requestParams.add("transaction_id", type.replace("-", "") + "-" + transaction_id);
		requestParams.add("order_id", orderid_array);
		HkdayRestClient.post(Url.getRalvolixComplete(), requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						
						Toast.makeText(ThreeHKPayActivity.this,
								getString(R.string.updateuserprofile),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response,
							Throwable throwable) {
						
					}
				});

	}

	/**
	 * Every result goes first through the Alipay and Tenpay handlers, which each ignore other
	 * request codes, and then through the blocks below. The method always ends by rebuilding the
	 * options menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AlipayActivityResult(requestCode, resultCode, data);

		TenpayActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_CODE) {
			Log.i("octopus", "here");
			// Clears the previous Octopus details so the summary shows only values from this
			// result.
			octopus_status = null;
			octopus_payRef = null;
			octopus_errMsg = null;
			octopus_amount = null;
			octopus_orderRef = null;
			octopus_timestamp = null;

			if (resultCode == RESULT_OK) {
				if (data != null) {
					octopus_status = Octopuspayment.query();
					octopus_payRef = data.getStringExtra("pay_payRef");

				}
			} else if (resultCode == -2) {

				if (data != null) {
					octopus_errMsg = data.getStringExtra("pay_errMsg");
				}
			}
			// Whenever an intent came back, the error message is reread from it, so it is set for
			// every result code, not only -2.
			if (data != null) {
				octopus_errMsg = data.getStringExtra("pay_errMsg");
			}
			octopus_amount = orderCreate.getOctopus_amount();
			octopus_orderRef = "Octopus-" + transaction_id;
			octopus_timestamp = String.valueOf(new Date());
			Log.i("octo2", octopus_payRef + " " + octopus_status);
			// The queried status sets octopusStatus: 0 stays 0, 2 stays 2, 1 and -1 become -1, and
			// 3 becomes -2. Any other answer leaves octopusStatus unchanged, which means any value
			// but 0 leads to paymentFailed below.
			String res = Octopuspayment.query();
			String tran_id = transaction_id;
			Log.i("octopus", res + " " + tran_id + " " + octopus_errMsg);

			if (res.equals("-1")) {
				Toast.makeText(this, "Invaild transation!", Toast.LENGTH_SHORT).show();
				octopusStatus = -1;
			} else if (res.equals("0")) {
				Toast.makeText(this, "Transaction accepted successfully", Toast.LENGTH_SHORT).show();
				octopusStatus = 0;
			} else if (res.equals("1")) {
				Toast.makeText(this, "Transation rejected.", Toast.LENGTH_SHORT).show();
				octopusStatus = -1;// pay fail;
			} else if (res.equals("2")) {
				Toast.makeText(this, "Transation is pending, status will be updated within 2hours.",
						Toast.LENGTH_SHORT).show();
				octopusStatus = 2;
			} else if (res.equals("3")) {
				Toast.makeText(this, "Transation not submitted. No money will be reduced.",
						Toast.LENGTH_SHORT).show();
				octopusStatus = -2;
			}
			// octopusExcute runs on its own thread and reads the octopus fields set just above.
			// The summary dialog then uses octopus_status, which is still null when the result
			// code was not RESULT_OK, so no status text is shown in that case.
			octopusExcute();
			if (octopusStatus == 0)
				deleteOnlineOrder("Octopus");
			else {
				paymentFailed();
			}
			hascodeornot(getString(R.string.octopus));

		}
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// On success the confirmation is kept in confirm for paypalexcute. Right after that
			// call, paypalStatus still has the value set by checkOutClient, so removal and the
			// summary normally come from paypalexcute's own reply handler.
			if (resultCode == RESULT_OK) {
				confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						Log.i(TAG, confirm.toJSONObject().toString(4));
						Log.i(TAG, confirm.getPayment().toJSONObject()
								.toString(4));
						paypalexcute();
						if (paypalStatus == 2) {
							deleteOnlineOrder("Paypal");
							hascodeornot(getString(R.string.paypal));
						}

					} catch (JSONException e) {
						Log.e(TAG, "an extremely unlikely failure occurred: ",
								e);
					}

				}
			} else if (resultCode == RESULT_CANCELED) {
				paymentFailed();
				paypalStatus = -2;
				Log.i(TAG, "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				paymentFailed();
				paypalStatus = -1;
				Log.i(TAG,
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
			
			// Whatever the PayPal outcome, the next queued channel is started, in the order
			// Octopus, Tenpay, Alipay.
			Log.i("createoctopus", "3");

			if (octopusStatus == 1) {
				Log.i("createoctopus", "4");
				createOctopusPayment();
			} else if (tenpayStatus == 1) {
				tenpay_orderid_array = TenpayHandler
						.getInstance().createTenpayPayment(
								this, orderReponse,
								orderCreate, "Tenpay_deprecated",
								6,
								transaction_id);
			} else if (alipayStatus == 1) {
				alipay_orderid_array = AlipayHandler
						.getInstance().createAliPayment(
								this, orderReponse,
								orderCreate, "Ali-pay",
								7,
								transaction_id);
			}

		} else if (requestCode == MY_SCAN_REQUEST_CODE) {
			String resultDisplayStr;
			// Builds a card description: redacted number, expiry only when valid, only the length
			// of the CVV, and the postal code when present.
			if (data != null
					&& data.hasExtra("io.card.payment.scanResult")) {
				CreditCard scanResult = data
						.getParcelableExtra("io.card.payment.scanResult");

				resultDisplayStr = "Card Number: "
						+ scanResult.getRedactedCardNumber() + "\n";

				if (scanResult.isExpiryValid()) {
					resultDisplayStr += "Expiration Date: "
							+ scanResult.expiryMonth + "/"
							+ scanResult.expiryYear + "\n";
				}

				if (scanResult.cvv != null) {
					// Never log or display a CVV
					resultDisplayStr += "CVV has " + scanResult.cvv.length()
							+ " digits.\n";
				}

				if (scanResult.postalCode != null) {
					resultDisplayStr += "Postal Code: " + scanResult.postalCode
							+ "\n";
				}
			}

			paypalexcute();
			if (paypalStatus == 2) {
				deleteOnlineOrder("Paypal");
				hascodeornot(getString(R.string.paypal));
			}
			if (octopusStatus == 1) {
				Log.i("createoctopus", "5");
				createOctopusPayment();
			}
		}

		// Login and register are offered to guests by the success dialog. After either returns,
		// the order is attached to the account using the stored 3HK password, the email of the
		// first loaded user record (login) or the returned email extra (register), and the first
		// order id. Any exception, such as missing user data, is only logged.
		if (requestCode == LOGINREQUEST) {
			try {
				addHistory(AppApplication.get3HkPassword(),
						UserActivity.usermsg.get(0).getEmail(),
						getOrder_id(orderReponse));
				AppApplication.dialog.dismiss();
			} catch (Exception e) {
				Log.e("addhistory", e.toString());
			}
		} else if (requestCode == REGISTERREQUEST) {
			try {
				addHistory(AppApplication.get3HkPassword(),
						data.getExtras().getString("email"),
						getOrder_id(orderReponse));
				AppApplication.dialog.dismiss();
			} catch (Exception e) {
				Log.e("addhistory", e.toString());
			}
		}
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Shows a loading dialog, then skips the request when the password or email is null or the
	 * order id is -1. Both the success and failure replies toast the outcome and close this
	 * activity.
	 */
	private void addHistory(String hkPassword, String email, Integer order_id) {
		progress = ProgressDialog.show(this, null, getString(R.string.loading));
		if (hkPassword == null || email == null || order_id == -1) {
			progress.dismiss();
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("password", hkPassword);
		requestParams.put("email", email);
		requestParams.put("order_id", order_id);
		HkdayRestClient.post(Url.getThreeHKafterorder(), requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();

						try {
							String res = new String(response, "UTF-8");
							if (res.contains("success")) {
								Toast.makeText(
										ThreeHKPayActivity.this,
										getString(R.string.addorderhistorysuccess),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										ThreeHKPayActivity.this,
										getString(R.string.addorderhistoryfailed),
										Toast.LENGTH_SHORT).show();
							}
						} catch (UnsupportedEncodingException e) {
							Toast.makeText(ThreeHKPayActivity.this,
									getString(R.string.addorderhistoryfailed),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response,
							Throwable throwable) {
						progress.dismiss();
						Toast.makeText(ThreeHKPayActivity.this,
								getString(R.string.addorderhistoryfailed),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/**
	 * Returns the first id of the first key present, checked in this order: Cash, Paypal, Payease,
	 * Octopus, Enquiry, Ali-pay, Tenpay_deprecated. A map of Octopus [31, 32] and Paypal [40]
	 * gives 40; no known key gives -1.
	 */
	private int getOrder_id(OrderReponse orderReponse) {

		if (orderReponse.getOrder_id().containsKey("Cash"))
			return orderReponse.getOrder_id().get("Cash")[0];
		else if (orderReponse.getOrder_id().containsKey("Paypal"))
			return orderReponse.getOrder_id().get("Paypal")[0];
		else if (orderReponse.getOrder_id().containsKey("Payease"))
			return orderReponse.getOrder_id().get("Payease")[0];
		else if (orderReponse.getOrder_id().containsKey("Octopus"))
			return orderReponse.getOrder_id().get("Octopus")[0];
		else if (orderReponse.getOrder_id().containsKey("Enquiry"))
			return orderReponse.getOrder_id().get("Enquiry")[0];
		else if (orderReponse.getOrder_id().containsKey("Ali-pay"))
			return orderReponse.getOrder_id().get("Ali-pay")[0];
		else if (orderReponse.getOrder_id().containsKey("Tenpay_deprecated"))
			return orderReponse.getOrder_id().get("Tenpay_deprecated")[0];
		else
			return -1;
	}

	/**
	 * Step 2 means the next continue click moves to step 3 and asks to confirm payment again.
	 */
	private void paymentFailed() {
		currentstep = 2;
	}

	/**
	 * Posts the Octopus result as form fields on a worker thread: result code, pay reference,
	 * merchant reference, error message, amount, an empty auth id and, when the reply has Octopus
	 * ids, their list. The list is bracketed only for more than one id. The reply is only logged.
	 * The thread then reloads UserActivity.usermsg from the account endpoint. The toast below
	 * appears at once, before the thread finishes.
	 */
	void octopusExcute() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = Url.getOctopusUrl();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("result_code", octopus_status));
				params.add(new BasicNameValuePair("pay_ref", octopus_payRef));
				params.add(new BasicNameValuePair("merchant_ref",
						"Octopus-" + transaction_id));
				params.add(new BasicNameValuePair("err_msg", octopus_errMsg));
				params.add(new BasicNameValuePair("amount", orderCreate
						.getOctopus_amount()));
				params.add(new BasicNameValuePair("auth_id", ""));

				if (orderReponse.getOrder_id().containsKey("Octopus")) {
					String octopus_orderid_array;
					if (orderReponse.getOrder_id().get("Octopus").length > 1) {
						octopus_orderid_array = "[";
						for (int i = 0; i < orderReponse.getOrder_id()
								.get("Octopus").length; i++) {
							if (i < orderReponse.getOrder_id().get("Octopus").length - 1)
								octopus_orderid_array = octopus_orderid_array
										+ orderReponse.getOrder_id().get(
												"Octopus")[i] + ",";
							else
								octopus_orderid_array = octopus_orderid_array
										+ orderReponse.getOrder_id().get(
												"Octopus")[i];
						}
						octopus_orderid_array += "]";
						params.add(new BasicNameValuePair("octopus_order_id",
								octopus_orderid_array));
					} else {
						octopus_orderid_array = String
								.valueOf(orderReponse.getOrder_id().get(
										"Octopus")[0]);
						params.add(new BasicNameValuePair("octopus_order_id",
								octopus_orderid_array));
					}
				}
				try {
					httpPost = new HttpPost(urlString);
					UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(httpEntity);

				} catch (UnsupportedEncodingException e1) {
					Log.e(TAG, "UnsupportedEncodingException: " + e1);
				}

				try {
					httpClient = new DefaultHttpClient();
					HttpResponse httpresponse = httpClient.execute(httpPost);
					HttpEntity entity = httpresponse.getEntity();

					String ret = EntityUtils.toString(entity);
					Log.i("confirm", ret);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shuts the connection manager down on every path, including failed requests.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}

				MyHttpClient myclient = new MyHttpClient(90000, 90000);
				try {
					UserActivity.usermsg = JsonParseUserMsg
							.getListUserfromString(myclient
									.executeReadRequest(Url.getAccountUrl()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				threadisfinish2 = true;
			}
		}).start();
		Toast.makeText(ThreeHKPayActivity.this,
				getString(R.string.updateuserprofile), Toast.LENGTH_SHORT)
				.show();

	}

	private void showLoadingProgress() {
		progress = ProgressDialog.show(this, null, getString(R.string.loading));
	}

	/**
	 * Needs confirm to be set. It sends the confirmation and payment JSON with the session id and,
	 * when the reply held PayPal ids, an orderID list that is always bracketed, so one id gives
	 * [40].
	 */
	void paypalexcute() {

		RequestParams params = new RequestParams();
		String confirm_json = confirm.toJSONObject().toString();
		String confirm_json2 = confirm.getPayment().toJSONObject().toString();
		params.add("payment", confirm_json);
		params.add("payment2", confirm_json2);
		params.add("sessionID", AppApplication.getSESSIONID());
		showLoadingProgress();

		if (orderReponse.getOrder_id().containsKey("Paypal")) {
			String paypal_orderid_array = "[";
			for (int i = 0; i < orderReponse.getOrder_id().get("Paypal").length; i++) {
				if (i < orderReponse.getOrder_id().get("Paypal").length - 1)
					paypal_orderid_array = paypal_orderid_array
							+ orderReponse.getOrder_id().get("Paypal")[i] + ",";
				else
					paypal_orderid_array = paypal_orderid_array
							+ orderReponse.getOrder_id().get("Paypal")[i];
			}
			paypal_orderid_array = paypal_orderid_array + "]";
			params.add("orderID", paypal_orderid_array);
		}
		HkdayRestClient.post(Url.getPayPalUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						Log.e("PaypalRet", new String(response));
						// Only a body exactly equal to this fixed text counts as executed: status
						// 2, the PayPal items are removed and the success summary is shown. Any
						// other body or a failed request sets status 3 and shows the
						// execute-failed summary.
						if ("HelloHello Paypal".equals(new String(response))) {
							Toast.makeText(ThreeHKPayActivity.this,
									getString(R.string.updateuserprofile),
									Toast.LENGTH_SHORT).show();
							paypalStatus = 2;
							deleteOnlineOrder("Paypal");
							hascodeornot(getString(R.string.paypal));

						} else {
							paypalStatus = 3;

							hascodeornot(getString(R.string.paypal));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response,
							Throwable throwable) {
						progress.dismiss();
						paypalStatus = 3;
						hascodeornot(getString(R.string.paypal));
					}
				});
	}

	/**
	 * Picks the final dialog by channel name. The Octopus text is the status wording followed by
	 * any known details, each after a <br>. Only status 0 uses the dialog that leads to home or
	 * records. PayPal shows a message only for statuses -1, -2, 2 and 3.
	 */
	private void hascodeornot(String type) {
		Log.i("paymentStatus", type + " " + octopusStatus + " " + paypalStatus);
		if (type.equals(getString(R.string.octopus))) {
			String octopus_feedback = "";
			if ("-1".equals(octopus_status)) {
				octopus_feedback = getString(R.string.octopusfail);
			} else if ("0".equals(octopus_status)) {
				octopus_feedback = getString(R.string.octopussuccess);
			} else if ("1".equals(octopus_status)) {
				octopus_feedback = getString(R.string.octopusfail);
			} else if ("2".equals(octopus_status)) {
				octopus_feedback = getString(R.string.octopuspending);
			} else if ("3".equals(octopus_status)) {
				octopus_feedback = getString(R.string.octopuscancel);
			}
			if (octopus_payRef != null) {
				octopus_feedback += "<br>"
						+ getString(R.string.octopuspayref) + ": "
						+ octopus_payRef;
			}
			if (octopus_errMsg != null) {
				octopus_feedback += "<br>"
						+ getString(R.string.octopuserrormsg) + ": "
						+ octopus_errMsg;
			}
			if (octopus_orderRef != null) {
				octopus_feedback += "<br>"
						+ getString(R.string.octopusorderref) + ": "
						+ octopus_orderRef;
			}
			if (octopus_amount != null) {
				octopus_feedback += "<br>" + getString(R.string.octopusamount)
						+ ": " + octopus_amount;
			}
			if (octopus_timestamp != null) {
				octopus_feedback += "<br>"
						+ getString(R.string.octopustimestamp) + ": "
						+ octopus_timestamp;
			}
			if ("0".equals(octopus_status))
				dialogoneChooseandGoToMain(type + ": " + octopus_feedback,
						getString(R.string.ok));
			else
				AppApplication.dialogoneChoose(ThreeHKPayActivity.this, type
						+ ": " + octopus_feedback, getString(R.string.ok));
		} else if (type.equals(getString(R.string.paypal))) {
			if (paypalStatus == -1) {
				dialogoneChooseandGoToMain(type + ": "
						+ getString(R.string.addorderfailed),
						getString(R.string.ok));
			} else if (paypalStatus == -2) {
				dialogoneChooseandGoToMain(type + ": "
						+ getString(R.string.addordernotsubmit),
						getString(R.string.ok));
			} else if (paypalStatus == 2) {

				dialogoneChooseandGoToMain(type + ": "
						+ getString(R.string.addordersuccess),
						getString(R.string.ok));
			} else if (paypalStatus == 3) {
				dialogoneChooseandGoToMain(type + ": "
						+ getString(R.string.excuteorderfailed),
						getString(R.string.ok));
			}
		} else {
			// The empty-type case from payLaterClient: coupon and code notes take precedence.
			// Otherwise a plain success dialog appears only when neither channel failed, meaning
			// octopusStatus is 0 or 2 and paypalStatus is 0 or 2; a cash-only order with both at 0
			// shows it.
			if (hascode && hascoupon) {
				dialogoneChooseandGoToMain(
						getString(R.string.addordersuccess)
								+ "<br>" + getString(R.string.max14day)
								+ "<br>" + getString(R.string.couponddl),
						getString(R.string.ok));
			} else if (hascoupon) {
				dialogoneChooseandGoToMain(
						getString(R.string.addordersuccess)
								+ "<br>" + getString(R.string.couponddl),
						getString(R.string.ok));
			} else if (hascode) {
				dialogoneChooseandGoToMain(getString(R.string.addordersuccess)
						+ "<br>" + getString(R.string.max14day),
						getString(R.string.ok));
			} else {
				if ((octopusStatus == 0 || octopusStatus == 2)
						&& (paypalStatus == 0 || paypalStatus == 2)) {
					
					dialogoneChooseandGoToMain(getString(R.string.addordersuccess),
							getString(R.string.ok));
				}
			}
		}
	}

	/**
	 * Logged-in users get a two-button dialog: OK returns home, and view records opens
	 * UserActivity and closes this screen. Guests get a three-choice dialog with a fixed success
	 * text instead of des. Its login and register choices start activities whose results come back
	 * to onActivityResult to attach the order.
	 */
	public void dialogoneChooseandGoToMain(String des, String button) {
		if (AppApplication.isHasLogin()) {
			android.view.View.OnClickListener listener1 = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					backToHome();
				}
			};

			android.view.View.OnClickListener listener2 = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					Intent intent = new Intent(ThreeHKPayActivity.this,
							UserActivity.class);
					startActivity(intent);
					finish();
				}
			};
			AppApplication.dialogtwoChoose(ThreeHKPayActivity.this, des, button,
					getString(R.string.view_order_records), listener1,
					listener2);
		} else {
			String successMessage = getString(R.string.threehkpaysuccess);

			android.view.View.OnClickListener listener_back = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					backToHome();
				}
			};

			android.view.View.OnClickListener listener_login = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoLoginPage();
				}
			};

			android.view.View.OnClickListener listener_register = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoRegisterPage();
				}
			};

			AppApplication.dialogThreeChoose(ThreeHKPayActivity.this,
					successMessage,
					getString(R.string.immediatelylogincanaddtohistory),
					getString(R.string.nomemberwarning),
					getString(R.string.continueshopping),
					getString(R.string.immediatelyregister),
					getString(R.string.loginin), listener_back,
					listener_register, listener_login, false);
		}

	}

	private void gotoRegisterPage() {
		Intent intent = new Intent(ThreeHKPayActivity.this,
				RegisterActivity.class);
		startActivityForResult(intent, REGISTERREQUEST);

	}

	private void gotoLoginPage() {
		Intent intent = new Intent(ThreeHKPayActivity.this, LoginActivity.class);
		startActivityForResult(intent, LOGINREQUEST);

	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and
	 * the activities above it, this one included, are closed.
	 */
	private void backToHome() {
		Intent intent = new Intent(ThreeHKPayActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Blocking network call, so it must run off the main thread, as GrabinforAsyn does. There is
	 * one product entry per cart item, duplicates included. Vendors go through a HashSet, so they
	 * are unique in no fixed order: items from vendors A, B, A give three products and two
	 * vendors. Gson returns null for an empty reply.
	 */
	public static Checkout grab3HKCartInfo(List<Items> carts) {
		Set<String> setvendors = new HashSet<String>();
		List<Checkoutpost.Products> products = new ArrayList<Checkoutpost.Products>();
		List<Checkoutpost.Vendors> vendors = new ArrayList<Checkoutpost.Vendors>();
		for (int i = 0; i < carts.size(); i++) {
			products.add(new Checkoutpost.Products(carts.get(i).get_product_id()));
			setvendors.add(carts.get(i).get_vendor_id());
		}
		for (String vendor_id : setvendors) {
			vendors.add(new Checkoutpost.Vendors(vendor_id));
		}
		Checkoutpost checkoutpost = new Checkoutpost(products, vendors);
		Gson gson = new Gson();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cart_info", gson
				.toJson(checkoutpost)));
		MyHttpClient myHttpClient = new MyHttpClient();
		String ret = myHttpClient.executeRequest(Url.getCartInforUrl(), params);
		Log.i("Checkout", ret);
		Checkout checkout = gson.fromJson(ret, Checkout.class);
		return checkout;
	}

	/**
	 * Loads the checkout details in the background. Its result codes are 200 for a parsed reply,
	 * 404 for null and 403 for any exception, and both failure codes show the same closing dialog.
	 */
	public class GrabinforAsyn extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				checkouts = grab3HKCartInfo(threeHKitem);
				if (checkouts != null) {
					return 200;
				} else {
					return 404;
				}
			} catch (Exception e) {
				return 403;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result == 200) {
				if (checkouts != null) {
					// Assigns the static orderCreate shared with CartSimplifyActivity, which later
					// steps mutate. Every adapter group is expanded so all vendors' items are
					// visible at once.
					orderCreate = fillCreate(threeHKitem.get(0), checkouts);
					dividedbyShop(threeHKitem);
					threeHKListAdapter = new ThreeHKListAdapter(
							ThreeHKPayActivity.this, items, checkouts);
					expandableListView.setAdapter(threeHKListAdapter);
					for (int i = 0; i < threeHKListAdapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i);
					}
				}
			} else if (result == 404) {
				((ThreeHKPayActivity) ThreeHKPayActivity.this).dialogoneChooseandFinishActivity(
						ThreeHKPayActivity.this
								.getString(R.string.obtainproductinforfailed),
						ThreeHKPayActivity.this.getString(R.string.confirm));
			} else {
				((ThreeHKPayActivity) ThreeHKPayActivity.this).dialogoneChooseandFinishActivity(
						ThreeHKPayActivity.this
								.getString(R.string.obtainproductinforfailed),
						ThreeHKPayActivity.this.getString(R.string.confirm));
			}
		}
	}
}
