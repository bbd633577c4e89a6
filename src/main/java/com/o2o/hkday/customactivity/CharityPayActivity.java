/*
 * Runs the donation checkout screen: it turns the items in the static charityItem list into a
 * single-vendor OrderCreate, shows them in an expandable list, and on confirmation posts the order
 * to the checkout endpoint. The server's reply maps each payment method to its order ids. Cash and
 * enquiry orders go to the pay-later endpoint first. Online methods then start one at a time
 * through startActivityForResult, in the order PayPal, Octopus, Tenpay, Alipay, and each result
 * handler starts the next method whose status flag is still 1. The status ints, transaction_id,
 * orderReponse and CartActivity.orderCreate are shared by all these callbacks, so payfunction must
 * set transaction_id and checkOutClient must fill orderReponse before any payment step runs.
 * Outcomes are reported back to the server, paid vendors' items are removed from charityItem, and
 * hascodeornot picks the closing dialog.
 */
package com.o2o.hkday.customactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolix.octopus_lib.PayAppChecking;
import com.ralvolix.octopus_lib.PayInit;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.CartActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.RegisterActivity;
import com.o2o.hkday.Tools.Arith;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.CharityPayListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.PromotionCode;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class CharityPayActivity extends BaseActivity {
	/**
	 * Static input for the whole screen. fillCreate and grabTotalPrice read only index 0, while
	 * dividedbyShop, createOrder and the delete methods walk every entry. Entries are removed as
	 * their vendors' orders complete.
	 */
	public static List<Items> charityItem = new ArrayList<Items>();
	/**
	 * Items grouped by vendor id, one inner list per vendor. dividedbyShop rebuilds it and passes
	 * it to CharityPayListAdapter.
	 */
	private List<List<Items>> items = new ArrayList<List<Items>>();
	private ExpandableListView expandableListView;
	private CharityPayListAdapter charityListAdapter;
	private Checkout checkouts;
	private ProgressDialog progress;
	public static PromotionCode[] promotionCode;
	/**
	 * Screen step. It starts at 1, and the donate button raises it to 2. A rejected or cancelled
	 * confirmation lowers it back, and back navigation that brings it to 0 finishes the activity
	 * with result 200.
	 */
	int currentstep = 1;
	private String TAG = "PayPal";
	private OrderReponse orderReponse;
	/**
	 * onActivityResult branches on request codes 1, 3 and 4 here. It also handles the literal
	 * codes 6 and 7, which are passed to the Tenpay and Alipay handlers.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	private static final int MY_SCAN_REQUEST_CODE = 3;
	private static final int REQ_CODE = 4;
	private static final int REQ_CODE_RETRY = 5;
	/**
	 * Passed by gotoLoginPage and gotoRegisterPage when a guest finishes donating.
	 */
	private static final int LOGINREQUEST=500;
	private static final int REGISTERREQUEST=501;
	/**
	 * Kept from createOctopusPayment so onActivityResult can call query() on the same PayInit
	 * after the Octopus app returns.
	 */
	private PayInit Octopuspayment;
	/**
	 * These Octopus fields are filled in onActivityResult for REQ_CODE. octopusExcute sends them
	 * to the server, and hascodeornot shows them in the result dialog.
	 */
	private String octopus_status;
	private String octopus_payRef;
	private String octopus_errMsg;
	private String octopus_amount;
	private String octopus_orderRef;
	private String octopus_timestamp;
	/**
	 * Created inside the octopusExcute worker thread; the client's connection manager is shut down
	 * in that thread's finally block.
	 */
	private HttpPost httpPost;
	private DefaultHttpClient httpClient;
	/**
	 * Built once per donation in payfunction as AppApplication.getId() + "-" + current millis.
	 * Each method prefixes it, such as "PayPal-" or "Octopus-", and compareTransactionId matches
	 * returned intents against it.
	 */
	private String transaction_id;
	/**
	 * Set from the PayPal result intent and read later by paypalexcute, which sends both
	 * confirmation JSON objects.
	 */
	private PaymentConfirmation confirm;
	/**
	 * Set true once the checkout response contains "Order_id". The thread in createPaypalPayment
	 * starts the payment screen only when it is true.
	 */
	private boolean threadisfinish = false;
	/**
	 * Set true by the octopusExcute thread after the account reload step completes.
	 */
	private boolean threadisfinish2 = false;
	/**
	 * Reset to false whenever the checkout response contains an order id.
	 */
	private static boolean isCodeUsed = false;
	private View header;
	private Dialog remind_dialog;
	
	private EditText input_code;
	private Button get_discount;
	private TextView code_text;
	private LinearLayout head_layout;
	private LinearLayout code_text_layout;
	/**
	 * Per-method state, where 1 means the order has an amount above zero for that method and its
	 * payment is still to run. Octopus then becomes 0 accepted, 2 pending, -1 invalid or rejected,
	 * or -2 not submitted. PayPal becomes 2 confirmed by the server, 3 server confirmation failed,
	 * -2 cancelled, or -1 invalid extras.
	 */
	private int octopusStatus = 0,paypalStatus = 0;
	/**
	 * Whether any item is of type "code"
	 */
	private boolean hascode = false;
	/**
	 * Whether any item is of type "coupon"
	 */
	private boolean hascoupon = false;
	/**
	 * Same flag as octopusStatus, where 1 means still to run, set in checkOutClient from the
	 * Tenpay amount. alipayStatus below works the same way.
	 */
	private int tenpayStatus = 0;
	private int alipayStatus = 0;
	/**
	 * Order id strings returned by the handlers' create methods, sent back unchanged to
	 * completeRalvoLix with the payment outcome.
	 */
	private String alipay_orderid_array;
	private String tenpay_orderid_array;
	/**
	 * Maps message codes 1, 2, 4 and 5 to the PAYEASE strings. Any other what value leaves msgs
	 * empty, so an empty toast is shown.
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
			case 4:
				msgs = getString(R.string.PAYEASECANCEL);
				break;
			case 5:
				msgs = getString(R.string.PAYEASESUBMIT);
				break;
			default:
				break;
			}
			Toast.makeText(CharityPayActivity.this, msgs, Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threehk_pay_lay);
		
		initView();
		// The loading dialog shown here is dismissed in GrabinforAsyn.onPostExecute, whatever its
		// result code.
		if(charityItem != null)
		{
			progress = ProgressDialog.show(this, null, this.getString(R.string.loading));
			new GrabinforAsyn().execute();
		}

	}
	/**
	 * Hides textlay, relabels the continue button as donate and wires its click. The click moves
	 * currentstep to 2 and goes on to confirmtopay only if every adapter row is complete and the
	 * user is logged in.
	 */
	private void initView() {
		findViewById(R.id.textlay).setVisibility(View.GONE);
		expandableListView = (ExpandableListView) findViewById(R.id.cartlist2);
		Button submit12 = (Button) findViewById(R.id.continue2);
		submit12.setText(getString(R.string.donate));
		submit12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check delivery service
				if (currentstep < 2)
					currentstep++;
				// Each branch that does not reach confirmtopay lowers currentstep again, so the
				// next click retries from step 1.
				if (currentstep == 2) {
					if (charityListAdapter.isPage4AllDown()) {
						if (AppApplication.isHasLogin()) {
							confirmtopay();
						} else {
							Intent intent = new Intent(
									CharityPayActivity.this,
									LoginActivity.class);
							// Request code 2 has no branch in onActivityResult, so returning from
							// login only refreshes the panel menu and the user presses donate
							// again.
							startActivityForResult(intent, 2);
							currentstep--;
						}
					} else {
						AppApplication.dialogoneChoose(
								CharityPayActivity.this, CharityPayActivity.this
										.getString(R.string.pleaseinputalldelivery),
								CharityPayActivity.this
										.getString(R.string.ok));
						currentstep--;
					}
				}
			}
		});
		
		
	}

	/**
	 * Chooses the confirmation text from the Octopus amount parsed as a float. Above 1000 it shows
	 * the octopusexceed dialog and steps back; above 0 it uses the Octopus wording; null or 0 uses
	 * the plain wording. For example "250" gives the Octopus wording and "1200" stops here.
	 */
	private void confirmtopay() {
		if (CartActivity.orderCreate.getOctopus_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getOctopus_amount()) > 1000) {
			AppApplication.dialogoneChoose(this, getString(R.string.octopusexceed), getString(R.string.ok));
			currentstep--;
		}
		else if (CartActivity.orderCreate.getOctopus_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getOctopus_amount()) > 0) {
			dialogpayChoose(getString(R.string.octopusconfirmthisorder),
				getString(R.string.ok), getString(R.string.cancel));
		} else {
			dialogpayChoose(getString(R.string.confirmthisorder),
					getString(R.string.ok), getString(R.string.cancel));
		}
	}


	/**
	 * Two-button dialog. Cancel dismisses it and lowers currentstep; OK dismisses it and calls
	 * payfunction, which creates the order.
	 */
	protected void dialogpayChoose(String message, String okText,
			String cancel) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					AppApplication.dialog.dismiss();
					currentstep--;
			}
		};
		View.OnClickListener listener2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				payfunction();
			}
			
		};
		AppApplication.dialogtwoChoose(this, message, cancel, okText, listener, listener2);
	}

	/**
	 * Builds an order with one vendor holding one product from the given item, with the shipping
	 * id from grabShippingId. Donor name and address are copied only when receipt is 1. Vendor
	 * fields other than id, weight and the product list stay null. The total comes from
	 * grabTotalPrice, which reads charityItem.get(0) rather than the items argument.
	 */
	private OrderCreate fillCreate(Items items, Checkout checkouts) {
		OrderCreate orderCreate = new OrderCreate();
		OrderCreate.Vendors.Products product = new OrderCreate.Vendors.Products(items.get_product_id(), 
				grabShippingId(checkouts), null, null, items.getSelect_options(),
				items.get_quantity(), items.getPay_price(), null,
				false);
		// add receipt infor
		if (items.getRecceipt() == 1) {
			product.setReceipt(items.getRecceipt());
			product.setDonor_address(items.getDonor_address());
			product.setDonor_name(items.getDonor_name());
		}
	
		List<OrderCreate.Vendors.Products> productslis = new ArrayList<OrderCreate.Vendors.Products>();
		productslis.add(product);
		OrderCreate.Vendors vendors = new OrderCreate.Vendors(
				items.get_vendor_id(), 
				null, null,
				null, null, 
				items.getWeight(), null, 
				null, null, null,
				null, 
				null, null, productslis);

		List<OrderCreate.Vendors> vendorsList = new ArrayList<OrderCreate.Vendors>();
		vendorsList.add(vendors);
		orderCreate.setVendors(vendorsList);
		orderCreate.setTotal_price(grabTotalPrice());
		return orderCreate;
	}

	/**
	 * Unit price times quantity of the first item, as a float string: a price converting to 50.0
	 * with quantity 2.0 gives "100.0".
	 */
	private String grabTotalPrice() {
		return String.valueOf(NumberFormat.convertPriceStringToFloat(charityItem.get(0).getPay_price())
						*NumberFormat.convertPriceStringToFloat(charityItem.get(0).get_quantity()));
	}

	/**
	 * Returns 3 when the first checkout product's charity type is "1", otherwise -1. Any
	 * exception, such as a null or empty product list, also yields -1.
	 */
	private int grabShippingId(Checkout checkouts) {
		try{
			if(checkouts.getProducts().get(0).getCharity_type().equals("1"))
			{
				return 3;
			}
			return -1;
		}catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * Groups items by vendor id in first-seen order: items from vendors A, B, A give [[A1, A2],
	 * [B1]]. Both this loop and isexist compare only the first element of each group, so empty
	 * groups are skipped.
	 */
	private void dividedbyShop(List<Items> listitem) {
		items.clear();
		for(Items item:listitem)
		{
			if(!isexist(item.get_vendor_id()))
			{
				// if no existing list, then add a new list in it
				List<Items> temp = new ArrayList<Items>();
				temp.add(item);
				items.add(temp);
			}
			else
			{
				// existing vendor id, directly add it
				for(int i=0;i<items.size();i++)
				{
					if(items.get(i).size()>0 && items.get(i).get(0).get_vendor_id().equals(item.get_vendor_id()))
					{
						items.get(i).add(item);
					}
				}
			}
		}
	}
	/**
	 * Linear scan, true when some group's first item has this vendor id.
	 */
	private boolean isexist(String vendor_id)
	{
		for(List<Items> listitem:items)
		{
			if(listitem.size()>0 && listitem.get(0).get_vendor_id().equals(vendor_id))
				return true;
		}
		return false;
	}
	/**
	 * One-button dialog whose button closes the activity; GrabinforAsyn uses it when checkout
	 * information cannot be loaded.
	 */
	public void dialogoneChooseandFinishActivity(String des, String button) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppApplication.dialog.dismiss();
				CharityPayActivity.this.finish();
			}
		};
		AppApplication.dialogoneChoose(this, des, button, listener, false);
	}
	/**
	 * From step 2 the screen steps back to 1 and stays open; from step 1 it goes to 0, sets result
	 * 200 and finishes. The home button in onOptionsItemSelected repeats this logic.
	 */
	@Override
	public void onBackPressed() {
		if (currentstep > 0)
			currentstep--;
		if (currentstep == 0) {
			setResult(200);
			finish();
		} else if (currentstep == 1)
			;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.donation));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.more) {
			toggle();
			return true;
		}
		else if (id == android.R.id.home) 
		{
			// This branch does not return, so after the step logic it falls through to the
			// superclass call.
			if (currentstep > 0)
				currentstep--;
			if (currentstep == 0) {
				setResult(200);
				finish();
			}
			else if (currentstep == 1)
				;
		} 
		else if (id == R.id.cart) {
			goToCart();
			return true;
		} else if (id == R.id.search) {
			// Search is consumed with no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * With at least one item, stamps a new transaction_id and creates the order; with an empty
	 * list only the totalmoneycanto toast appears.
	 */
	private void payfunction() {
		if (charityItem.size() > 0)
		{
			Time now = new Time();
			now.setToNow();

			transaction_id = AppApplication.getId() + "-" + now.toMillis(true);
			createOrder();

		} else {
			Toast.makeText(getApplicationContext(),
					this.getString(R.string.totalmoneycanto),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the OrderCreate as JSON under "order", with 90000 passed as the timeout. Each status
	 * flag is set to 1 when its amount string is non-null and parses above 0, else 0. The reply is
	 * read as text: "Order_id" means the order exists, a JSON array with warning or error is shown
	 * to the user, and anything else counts as failure.
	 */
	private void checkOutClient() {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		params.put("order" , gson.toJson(CartActivity.orderCreate));
		Log.i("order", "order:"+gson.toJson(CartActivity.orderCreate));
		if(CartActivity.orderCreate.getOctopus_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getOctopus_amount())>0)
			octopusStatus = 1;
		else
			octopusStatus = 0;
		if(CartActivity.orderCreate.getPaypal_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getPaypal_amount())>0)
			paypalStatus = 1;
		else
			paypalStatus = 0;
		if(CartActivity.orderCreate.getTenpay_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getTenpay_amount())>0)
			tenpayStatus = 1;
		else
			tenpayStatus = 0;
		if(CartActivity.orderCreate.getAlipay_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getAlipay_amount())>0)
			alipayStatus = 1;
		else
			alipayStatus = 0;
		HkdayRestClient.post(getcurrentCheckoutUrl(), params, 90000, new AsyncHttpResponseHandler() 
		{
			@SuppressLint("LongLogTag")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) 
			{
				try
				{
					String res=new String(response, "UTF-8");
					Log.i("resp",res);
					// the order was added successfully
					if (res.contains("Order_id"))
					{
						isCodeUsed = false;
						threadisfinish = true;
						try
						{
							Gson gson = new Gson();
							// orderReponse maps each payment method name to its array of order
							// ids; every later payment step reads its ids from it.
							orderReponse = gson
									.fromJson(res,
											OrderReponse.class);
							RequestParams params = new RequestParams();
						
								// Joins Cash ids, then Enquiry ids, into one bracketed list. Cash
								// [12, 13] with Enquiry [20] goes "[12,13," then "[12,13,20]".
								// With no Enquiry the trailing comma is cut, giving "[12,13]";
								// with only Enquiry [20] the result is "[20]".
								String cash_orderid_array = "[";
								if (orderReponse.getOrder_id().containsKey(
										"Cash")
										|| orderReponse.getOrder_id()
												.containsKey("Enquiry")) 
								{
									if (orderReponse.getOrder_id().get("Cash") != null) {
										for (int i = 0; i < orderReponse
												.getOrder_id().get("Cash").length; i++) {
											if (i < orderReponse
													.getOrder_id().get("Cash").length - 1) {
												cash_orderid_array += orderReponse
														.getOrder_id().get("Cash")[i]
														+ ",";
											} else {
												cash_orderid_array += orderReponse
														.getOrder_id().get("Cash")[i];
											}
										}
										cash_orderid_array += ",";
									}
									if (orderReponse.getOrder_id().get("Enquiry") != null) {
										for (int i = 0; i < orderReponse
												.getOrder_id().get("Enquiry").length; i++) {
											if (i < orderReponse
													.getOrder_id().get("Enquiry").length - 1) {
												cash_orderid_array += orderReponse
														.getOrder_id().get("Enquiry")[i]
														+ ",";
											} else {
												cash_orderid_array += orderReponse
														.getOrder_id().get("Enquiry")[i];
											}
										}
									} else {
										cash_orderid_array = (String) cash_orderid_array
												.subSequence(
														0,
														cash_orderid_array
																.length() - 1);
									}
									cash_orderid_array += "]";
									params.add("order_id", cash_orderid_array);
									Log.e("PARAMS", cash_orderid_array);
									// Online payments start only from the pay-later success
									// handler, after the cash and enquiry orders are accepted.
									payLaterClient(params);
								} else {

									// No cash or enquiry orders: go straight to the first online
									// method still flagged 1, in the order PayPal, Octopus,
									// Tenpay, Alipay. Later methods are started from
									// onActivityResult.
									deleteCashorder();
									progress.dismiss();
									if (paypalStatus == 1) {
										createPaypalPayment();
									} else if (octopusStatus == 1) {
										Log.i("createoctopus", "2");
										createOctopusPayment();
									} else if (tenpayStatus == 1) 
									{
										
										// The Tenpay handler gets request code 6, matched in
										// TenpayActivityResult; the Alipay handler below gets 7,
										// matched in AlipayActivityResult.
										tenpay_orderid_array = TenpayHandler
												.getInstance()
												.createTenpayPayment(
														CharityPayActivity.this,
														orderReponse,
														CartActivity.orderCreate,
														"Tenpay_deprecated",
														6,
														transaction_id);
									} 
									else if (alipayStatus == 1)
									{
										
										alipay_orderid_array = AlipayHandler
												.getInstance()
												.createAliPayment(
														CharityPayActivity.this,
														orderReponse,
														CartActivity.orderCreate,
														"Ali-pay",
														7,
														transaction_id);
									}
								}
							
						} 
						catch (Exception e)
						{
							progress.dismiss();

							e.printStackTrace();
							Log.e("order id error", e.toString());
							Toast.makeText(
									getApplication(),
									CharityPayActivity.this.getString(R.string.addorderfailed),
									Toast.LENGTH_SHORT).show();
							Log.i("handle with adding order", res);
						}
						threadisfinish = true;
					} else if (res.contains("warning")
							|| res.contains("error")) {
						currentstep--;
						progress.dismiss();
						// Server errors arrive as a JSON array whose first object carries a
						// warning or error message, which is appended to the toast.
						JSONArray json = new JSONArray(res);
						JSONObject object = json.getJSONObject(0);
						if (object.has("warning")) {
							Toast.makeText(
									getApplication(),
									CharityPayActivity.this.getString(R.string.addorderfailed)
											+ "\n"
											+ object.getString("warning"),
									Toast.LENGTH_SHORT).show();
						} else if (object.has("error")) {
							Toast.makeText(
									getApplication(),
									CharityPayActivity.this.getString(R.string.addorderfailed)
											+ "\n" + object.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
						Log.i("handle with adding order", res);

					} else {
						currentstep--;
						progress.dismiss();
						Toast.makeText(getApplication(),
								"Create PayPal payment fail", Toast.LENGTH_SHORT)
								.show();
						Log.i("handle with adding order", res);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(CharityPayActivity.this, CharityPayActivity.this.getString(R.string.networkfailed),Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				progress.dismiss();
				Log.e("error", error.toString());
				Toast.makeText(
						CharityPayActivity.this,
						CharityPayActivity.this.getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Both branches return the same checkout URL, so login state does not change the endpoint.
	 */
	private String getcurrentCheckoutUrl() 
	{
		if (AppApplication.isHasLogin()) 
		{
			return Url.getCheckoutUrl();
		} else 
		{
			return Url.getCheckoutUrl();
		}
	}
	/**
	 * Posts the joined Cash/Enquiry id list. A body containing "Success" removes the cash vendors'
	 * items and starts the first online payment still flagged 1. If none is flagged, it calls
	 * hascodeornot with an empty type so the code, coupon or plain success dialog is chosen.
	 */
	private void payLaterClient(RequestParams params) 
	{
		HkdayRestClient.post(Url.getPayLaterUrl(), params, 90000,
				new AsyncHttpResponseHandler() {

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(int httpCode, Header[] httpHeader,
							byte[] httpResponse) {
						progress.dismiss();
						try {
							String res = new String(httpResponse, "UTF-8");
							if (res.contains("Success")) 
							{

								deleteCashorder();
								if (paypalStatus == 1) 
								{
									createPaypalPayment();
								} 
								else if (octopusStatus == 1)
								{
									Log.i("createoctopus", "1");
									createOctopusPayment();
								} 
								else if (tenpayStatus == 1)
								{
									
									tenpay_orderid_array = TenpayHandler
											.getInstance().createTenpayPayment(
													CharityPayActivity.this,
													orderReponse,
													CartActivity.orderCreate,
													"Tenpay_deprecated",
													6,
													transaction_id);
								} 
								else if (alipayStatus == 1) 
								{
									alipay_orderid_array = AlipayHandler
											.getInstance()
											.createAliPayment(
													CharityPayActivity.this,
													orderReponse,
													CartActivity.orderCreate,
													"Ali-pay",
													7,
													transaction_id);
								} 
								else
								{
									hascodeornot("");
								}

							} 
							else 
							{
								Toast.makeText(
										getApplication(),
										CharityPayActivity.this
												.getString(R.string.addorderfailed),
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
					public void onFailure(int httpCode, Header[] httpHeader,
							byte[] httpResponse, Throwable error) 
					{

						progress.dismiss();
						Log.e("error", error.toString());
						Toast.makeText(
								CharityPayActivity.this,
								CharityPayActivity.this
										.getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * Removes every charityItem whose vendor paid by a method containing "Cash" or equal to
	 * "Enquiry". The inner loop runs from the end, so removing index i does not shift entries not
	 * yet visited. The success toast is shown even when nothing was removed.
	 */
	protected void deleteCashorder() {
		for (int j = 0; j < CartActivity.orderCreate.getVendors().size(); j++) 
		{
			if (CartActivity.orderCreate.getVendors().get(j).getPayment_method().contains("Cash") || CartActivity.orderCreate.getVendors().get(j).getPayment_method().equals("Enquiry")) 
			{
				for (int i = charityItem.size() - 1; i > -1; i--) {
					if (charityItem.get(i).get_vendor_id().equals(CartActivity.orderCreate.getVendors().get(j).getVendor_id())) {
						charityItem.remove(i);
					}
				}
			}
		}
		Toast.makeText(getApplication(), getString(R.string.addordersuccess),Toast.LENGTH_SHORT).show();
	}

	// removes the items of the vendors paid with the given payment method
	protected void deleteOnlineOrder(String orderType) {
		// Matches the method name exactly, such as "Octopus", "Paypal", "Ali-pay" or
		// "Tenpay_deprecated". It iterates backwards for the same index reason as deleteCashorder.
		Log.i("deleteonline", orderType);
		for (int j = 0; j < CartActivity.orderCreate.getVendors().size(); j++) {
			if (CartActivity.orderCreate.getVendors().get(j).getPayment_method().equals(orderType)) {
				Log.i("deleteonline", "1");
				for (int i = charityItem.size() - 1; i > -1; i--) {
					if (charityItem.get(i).get_vendor_id().equals(CartActivity.orderCreate.getVendors().get(j).getVendor_id())) {
						charityItem.remove(i);
						Log.i("deleteonline", "2");
					}

				}
			}
		}
	}

	/**
	 * Shows the loading dialog that checkOutClient's callbacks dismiss, sets hascode if any item
	 * has type "code", and expands coupon products before posting.
	 */
	private void createOrder() {
		progress = ProgressDialog.show(this, "", 
				this.getString(R.string.loading));
		for(Items item:charityItem)
		{
			if(item.getType().equals("code"))
			{
				hascode = true;
			}
		}
		// split each coupon product into entries of quantity 1
		for (int i = 0; i < CartActivity.orderCreate.getVendors().size(); i++) 
		{
			for (int j = 0; j < CartActivity.orderCreate.getVendors().get(i).getProducts().size(); j++) 
			{
				for(int k=0;k<charityItem.size();k++)
				{
					if(CartActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(charityItem.get(k).get_product_id())&&charityItem.get(k).getType().equals("coupon"))
					{
						hascoupon = true;
						// A coupon product with quantity 3 is removed from its position and
						// re-appended three times at the end of the vendor's list with quantity
						// "1". All three entries share one Products instance.
						OrderCreate.Vendors.Products pro = CartActivity.orderCreate.getVendors().get(i).getProducts().get(j);
						CartActivity.orderCreate.getVendors().get(i).getProducts().remove(j);
						int num = Integer.valueOf(pro.getQuantity());
						pro.setQuantity("1");
						for(int l=0;l<num;l++)
						{
							 CartActivity.orderCreate.getVendors().get(i).getProducts().add(pro);
						}
					}
				}
			}
		}
		// checkOutClient reads the expanded CartActivity.orderCreate and derives the payment flags
		// from it.
		checkOutClient();
		
	}
	

	/**
	 * Dismisses the loading dialog. When a PayPal amount exists, a new thread builds an
	 * authorize-intent payment in HKD with invoice "PayPal-" plus transaction_id and starts
	 * PaymentActivity for REQUEST_CODE_PAYMENT. The launch is skipped while threadisfinish is
	 * false.
	 */
	private void createPaypalPayment() {
		progress.dismiss();
		if (CartActivity.orderCreate.getPaypal_amount() != null)
		new Thread(new Runnable() {

			@Override
			public void run() {
				//make sure the server has finished the round work
				if(threadisfinish)
				{
					PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(
							CartActivity.orderCreate.getPaypal_amount()), "HKD", "PayPal-"
							+ transaction_id,
							PayPalPayment.PAYMENT_INTENT_AUTHORIZE);
					Log.i("listview", "paypal "+new BigDecimal(
							CartActivity.orderCreate.getPaypal_amount()) +" PayPal" + transaction_id );
	
					Intent intent = new Intent(CharityPayActivity.this,
							PaymentActivity.class);
					intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				} 
			}
			
		}).start();
		
	}

	/**
	 * Runs only for a non-zero Octopus amount. If the Octopus apps are installed, it builds the
	 * order id text and launches the PayInit intent for REQ_CODE. Otherwise it opens the store
	 * page for the reader app, and no result comes back here.
	 */
	public void createOctopusPayment() {
		Log.i("octo3", "createOctopusPayment");
		if (CartActivity.orderCreate.getOctopus_amount()!=null&&Float.valueOf(CartActivity.orderCreate.getOctopus_amount()) != 0) {
			PayAppChecking checkapp=new PayAppChecking(CharityPayActivity.this);	
			//To check Octopus app and Settlement app are installed.
			if(checkapp.isAppInstalled().equals("T")){	
				
				// One id gives the plain number, such as "57"; several give a bracketed list, so
				// [57, 58] becomes "[57,58]".
				String octopus_orderid_array = "";
				if (orderReponse.getOrder_id().get("Octopus").length > 1) {
					octopus_orderid_array += "[";
					for (int i = 0; i < orderReponse.getOrder_id().get("Octopus").length; i++) 
					{
						if (i < orderReponse.getOrder_id().get("Octopus").length - 1) {
							octopus_orderid_array += orderReponse.getOrder_id()
									.get("Octopus")[i] + ",";
						} else {
							octopus_orderid_array += orderReponse.getOrder_id()
									.get("Octopus")[i];
						}
					}
					octopus_orderid_array += "]";

				} else {
					octopus_orderid_array = String.valueOf(orderReponse.getOrder_id()
							.get("Octopus")[0]);
				}
				Log.i("Octo", AppApplication.octopusMID+" "+CartActivity.orderCreate.getOctopus_amount()+" " + "Octopus-" + transaction_id+" orderid:"+octopus_orderid_array);
				Octopuspayment = new PayInit(CharityPayActivity.this, AppApplication.octopusMID, "344", CartActivity.orderCreate.getOctopus_amount(), "Octopus-" + transaction_id, octopus_orderid_array);
				Intent intent = Octopuspayment.genIntent();
			        startActivityForResult(intent, REQ_CODE);
					
			    }else{//If "Octopus Credit Payment Terminal" or "Settlement" Apps cannot find in Android OS
			    	
			    	  Intent intent = new Intent();
			          intent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));//Open Octopus APP installation
			          startActivity(intent);
			    }
			
		}
	}

	/**
	 * Returns false and shows the hintdeliveryservice toast at the first item whose first delivery
	 * entry is null or the text "null". An empty list returns true.
	 */
	private boolean payischecked() {
		boolean check = true;
		for (int i = 0; i < charityItem.size(); i++) {
			if (charityItem.get(i).getDeliery()[0] == null
					|| charityItem.get(i).getDeliery()[0].equals("null")) {
				Toast.makeText(getApplicationContext(),
						this.getString(R.string.hintdeliveryservice),
						Toast.LENGTH_SHORT).show();
				check = false;
				break;
			}
		}
		return check;
	}
	/**
	 * Drops the first character of each total price and removes commas, so "$1,234.50" parses to
	 * 1234.5. Each value is added to the running total through Arith.add.
	 */
	private float caculateorder(ArrayList<Items> listitem) 
	{
		float total = 0;
		for (int i = 0; i < listitem.size(); i++) 
		{
			total = Arith.add(
					total,
					Float.parseFloat(listitem
							.get(i)
							.getTotalprice()
							.substring(1,
									listitem.get(i).getTotalprice()
											.length()).replace(",", "")));
		}
		return total;
	}
	
	/**
	 * Alipay and Tenpay results are handled first by their own methods, which check request codes
	 * 7 and 6. The Octopus, PayPal and scan branches follow, and the panel menu is refreshed for
	 * every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AlipayActivityResult(requestCode,resultCode,data);
		TenpayActivityResult(requestCode,resultCode,data);
		// Result of the Octopus payment
		if (requestCode == REQ_CODE) 
		{
			Log.i("octopus","here");
			// Clears the previous Octopus fields, so the report and dialog carry only values from
			// this result.
			octopus_status = null;
			octopus_payRef = null;
			octopus_errMsg = null;
			octopus_amount = null;
			octopus_orderRef = null;
			octopus_timestamp = null;
			
			// RESULT_OK with data reads the status via query and the payment reference; -2 reads
			// the error message. The block after this overwrites octopus_errMsg from any non-null
			// data.
			if (resultCode == Activity.RESULT_OK)
			{

				if(data != null){

					octopus_status = Octopuspayment.query();//Get status.
					octopus_payRef = data.getStringExtra("pay_payRef");//Get Payment Reference ID
				}
			}
			else if (resultCode == -2)
			{
				if(data != null){
					
					octopus_errMsg = data.getStringExtra("pay_errMsg");
				}
			}
			//Get error Msg.
			if(data != null){
				octopus_errMsg = data.getStringExtra("pay_errMsg");
			}
			//getting amount 
			octopus_amount = CartActivity.orderCreate.getOctopus_amount();
			//Get Merchants Order Reference ID
			octopus_orderRef = "Octopus-" + transaction_id;
			//Get Timestamp.
			octopus_timestamp = new Date().toString();
			Log.i("octo2",octopus_payRef+" "+octopus_status);
			// "0" means accepted, "2" pending, "-1" and "1" failed, and "3" not submitted. Any
			// other string leaves octopusStatus at 1.
			String Octopusquery = Octopuspayment.query();//Get status.
			String tran_id = transaction_id;
			Log.i("octopus", Octopusquery+" "+tran_id+" "+octopus_errMsg);
			if(Octopusquery.equals("-1")){
				Toast.makeText(CharityPayActivity.this,"Invaild transation!", Toast.LENGTH_SHORT).show();
				octopusStatus = -1;
			}
			else if(Octopusquery.equals("0")){
				Toast.makeText(CharityPayActivity.this,"Transaction accepted successfully", Toast.LENGTH_SHORT).show();
				octopusStatus = 0;
			}
			else if(Octopusquery.equals("1")){
				Toast.makeText(CharityPayActivity.this,"Transation rejected.", Toast.LENGTH_SHORT).show();
				octopusStatus = -1;
			}
			else if(Octopusquery.equals("2")){
				Toast.makeText(CharityPayActivity.this,"Transation is pending, status will be updated within 2hours.", Toast.LENGTH_SHORT).show();
				octopusStatus = 2;
			}
			else if(Octopusquery.equals("3")){
				Toast.makeText(CharityPayActivity.this,"Transation not submitted. No money will be reduced.", Toast.LENGTH_SHORT).show();
				octopusStatus = -2;
			}
			//With this section can send back the record to the server
			octopusExcute();
			// the Octopus items are removed only when the payment succeeded
			
			if(octopusStatus == 0)
				deleteOnlineOrder("Octopus");
			else
				paymentFailed();
			// The dialog text uses octopus_status, set only on RESULT_OK with data, while
			// octopusStatus above comes from the fresh query. Afterwards the remaining methods
			// still flagged 1 start, Tenpay before Alipay.
			hascodeornot(getString(R.string.octopus));	
			if(tenpayStatus == 1)
			{
				
				tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(CharityPayActivity.this,orderReponse,CartActivity.orderCreate,"Tenpay_deprecated",6,transaction_id);
			}
			else if(alipayStatus == 1)
			{
				alipay_orderid_array =AlipayHandler.getInstance().createAliPayment(CharityPayActivity.this,orderReponse,CartActivity.orderCreate,"Ali-pay",7,transaction_id);
				
			}
		}
		// Result of the PayPal payment
		if (requestCode == REQUEST_CODE_PAYMENT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Kept in the confirm field because paypalexcute reads it rather than taking a
				// parameter.
				confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

				if (confirm != null) 
				{
					try 
					{
						Log.i(TAG, confirm.toJSONObject().toString(4));
						Log.i(TAG, confirm.getPayment().toJSONObject()
								.toString(4));
						// Send the Payment Confirmation info to the server
						paypalexcute();
						// paypalexcute posts asynchronously and its callback runs later on the
						// main thread, so this check sees paypalStatus as it was before the call.
						// The callback itself sets 2 or 3 and shows the dialog.
						if (paypalStatus == 2) {
							deleteOnlineOrder("Paypal");
							hascodeornot(getString(R.string.paypal));
						}
					} 
					catch (JSONException e) 
					{
						Log.e(TAG, "an extremely unlikely failure occurred: ", e);

					}
				}
			} 
			else if (resultCode == Activity.RESULT_CANCELED) 
			{
				// Cancel and invalid extras mark the payment failed and record -2 or -1 without
				// showing a dialog here. The next flagged method still starts below.
				paymentFailed();
				paypalStatus = -2;
				Log.i(TAG, "The user canceled.");

			} 
			else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
			{
				paymentFailed();
				paypalStatus = -1;
				Log.i(TAG,
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
			// After PayPal, chaining continues with whichever of Octopus, Tenpay or Alipay is
			// first still flagged 1.
			Log.i("createoctopus", "3");
			if (octopusStatus == 1) 
			{
				Log.i("createoctopus", "4");
				createOctopusPayment();
			} 
			else if(tenpayStatus == 1)
			{
				tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(CharityPayActivity.this,orderReponse,CartActivity.orderCreate,"Tenpay_deprecated",6,transaction_id);
			}
			else if (alipayStatus == 1) 
			{
				alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(CharityPayActivity.this,orderReponse,CartActivity.orderCreate,"Ali-pay",7,transaction_id);
					
			}
		}
		//Scan
		else if(requestCode==MY_SCAN_REQUEST_CODE){
			// Builds a summary of the scanned card: the redacted number, the expiry if valid, the
			// CVV digit count and the postal code.
			String resultDisplayStr="";
			if(data != null
					&& data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				// Display a truncated card number.
				resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

				// Display the expiry date if it was scanned.
				if(scanResult.isExpiryValid()) {
					resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
				}

				// Display the CVV if it was scanned.
				if(scanResult.cvv != null) {
					resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
				}
				// Display the postal code if it was scanned.
				if(scanResult.postalCode != null) {
					resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
				}
			} 
			// The scan branch then sends the stored PayPal confirmation through paypalexcute and
			// starts Octopus if it is still flagged.
			paypalexcute();
			if (paypalStatus == 2) 
			{
				deleteOnlineOrder("Paypal");
				hascodeornot(getString(R.string.paypal));
			}
			
			if(octopusStatus == 1)
			{
				Log.i("createoctopus", "5");
				createOctopusPayment();
			}
			
		}
		getWindow().invalidatePanelMenu(0);//Refresh
	}
	/**
	 * Posts password, email and order id to the after-order URL only when neither string is null
	 * and the id is not -1. Both callbacks dismiss the dialog, show a toast and close the
	 * activity.
	 */
	private void addHistory(String password,String email,Integer order_id)
	{
		progress = ProgressDialog.show(this, null, this.getString(R.string.loading));
		if(password!=null&&email!=null&&order_id!=-1)
		{
			RequestParams rp = new RequestParams();
			rp.put("password", password);
			rp.put("email", email);
			rp.put("order_id", order_id);
			HkdayRestClient.post(Url.getThreeHKafterorder(), rp,new AsyncHttpResponseHandler() 
			{
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) 
				{
					progress.dismiss();
					try 
					{
						String result = new String(response,"UTF-8");
						if(result.contains("success"))
						{
							Toast.makeText(CharityPayActivity.this, getString(R.string.addorderhistorysuccess), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(CharityPayActivity.this, getString(R.string.addorderhistoryfailed), Toast.LENGTH_SHORT).show();							
						}
					} 
					catch (UnsupportedEncodingException e) 
					{
						Toast.makeText(CharityPayActivity.this, getString(R.string.addorderhistoryfailed), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					CharityPayActivity.this.finish();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response,
						Throwable error) 
				{
					progress.dismiss();
					Toast.makeText(CharityPayActivity.this, getString(R.string.addorderhistoryfailed), Toast.LENGTH_SHORT).show();
					CharityPayActivity.this.finish();
				}
			});
		}			
	}
	/**
	 * Cancel marks failure. -100 reports "fail" when the returned transaction id matches, then
	 * marks failure. RESULT_OK reports "success" on a match, removes the Alipay vendors' items and
	 * shows the Alipay dialog.
	 */
	private void AlipayActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 7) 
		{
			if (resultCode == Activity.RESULT_CANCELED) 
			{
				paymentFailed();
			} 
			else if (resultCode == -100) 
			{
				if (compareTransactionId(data)) 
				{
					completeRalvoLix("Ali-pay", "fail", transaction_id, alipay_orderid_array);
				}
				paymentFailed();
			} 
			else if (resultCode == Activity.RESULT_OK) 
			{
				if (compareTransactionId(data)) 
				{
					completeRalvoLix("Ali-pay", "success", transaction_id, alipay_orderid_array);
				}
				// The removal and dialog run on RESULT_OK even when the ids do not match; only the
				// server report depends on the match.
				deleteOnlineOrder("Ali-pay");
				hascodeornot(getString(R.string.alipay));
			}
			
		}
	}
	/**
	 * True only when the intent carries a transaction_id extra that contains this activity's
	 * transaction_id. In every other case, including null data, it shows the error toast and
	 * returns false.
	 */
	private boolean compareTransactionId(Intent data) 
	{

		if (data != null && data.hasExtra("transaction_id")) 
		{
			if (data.getExtras().getString("transaction_id").contains(transaction_id)) 
			{
				return true;
			} 
			else
			{
				Toast.makeText(CharityPayActivity.this, "transaction_id error",Toast.LENGTH_SHORT).show();
				return false ;
			}
		} else
		{
			Toast.makeText(CharityPayActivity.this, "transaction_id error",Toast.LENGTH_SHORT).show();
			return false ;					
		}
	}
	/**
	 * Handles Tenpay outcomes for request code 6 the same way AlipayActivityResult does.
	 * Afterwards Alipay starts if flagged 1, whatever the Tenpay result.
	 */
	private void TenpayActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 6) 
		{
			if (resultCode == Activity.RESULT_CANCELED) {
				paymentFailed();
			} 
			else if (resultCode == -100) 
			{
				if (compareTransactionId(data)) 
				{
					completeRalvoLix("Tenpay_deprecated", "fail", transaction_id, tenpay_orderid_array);
				}
				paymentFailed();
			} 
			else if (resultCode == Activity.RESULT_OK)
			{
				if (compareTransactionId(data))
				{
					completeRalvoLix("Tenpay_deprecated", "success", transaction_id, tenpay_orderid_array);
				}
				deleteOnlineOrder("Tenpay_deprecated");
				hascodeornot(getString(R.string.tenpay));
			}
			if (alipayStatus == 1) 
			{
				alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(CharityPayActivity.this,orderReponse,CartActivity.orderCreate,"Ali-pay",7,transaction_id);
				
			}
		}
	}
	/**
	 * The sent transaction id is the type with hyphens removed, then "-" and the id: "Ali-pay"
	 * gives "Alipay-" plus the id, while "Tenpay_deprecated" stays unchanged. The transaction_id
	 * parameter shadows the field. Success shows a toast; failure is ignored.
	 */
	private void completeRalvoLix(String payment_type,String status, String transaction_id, String order_id_array) 
	{
		RequestParams rp = new RequestParams();
		rp.add("type", payment_type);
		rp.add("status", status);
		rp.add("transaction_id", payment_type.replace("-","") + "-"+ transaction_id);
		rp.add("order_id", order_id_array);
		HkdayRestClient.post(Url.getRalvolixComplete(), rp, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				
				Toast.makeText(CharityPayActivity.this,CharityPayActivity.this.getString(R.string.updateuserprofile),Toast.LENGTH_SHORT).show();
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response,
					Throwable error) {
				
			}
		});
	}
	/**
	 * Sets step 2 directly, so the next back press lands on step 1 instead of leaving the screen.
	 */
	private void paymentFailed() {
		// jump to the ending page
		currentstep = 2;
	}

	/**
	 * Notifies our server of the Octopus result and reloads the user profile
	 */
	void octopusExcute() 
	{
		// The form post and account reload run on a worker thread; the toast at the end of this
		// method is shown at once, before either finishes.
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String url = Url.getOctopusUrl();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("result_code",
						octopus_status));
				params.add(new BasicNameValuePair("pay_ref",
						CharityPayActivity.this.octopus_payRef));
				params.add(new BasicNameValuePair("merchant_ref", "Octopus-"
						+ CharityPayActivity.this.transaction_id));
				params.add(new BasicNameValuePair("err_msg",
						CharityPayActivity.this.octopus_errMsg));
				params.add(new BasicNameValuePair("amount",
						CartActivity.orderCreate.getOctopus_amount()));
				params.add(new BasicNameValuePair("auth_id", ""));
				String octopus_orderid_array = "";
				// Octopus order ids are added only when the response has an Octopus key, joined
				// the same way as in createOctopusPayment.
				if (orderReponse.getOrder_id().containsKey("Octopus")) {
					if (orderReponse.getOrder_id().get("Octopus").length > 1) {
						octopus_orderid_array += "[";
						for (int i = 0; i < orderReponse.getOrder_id()
								.get("Octopus").length; i++) {
							if (i < orderReponse.getOrder_id()
									.get("Octopus").length - 1) {
								octopus_orderid_array += orderReponse
										.getOrder_id().get("Octopus")[i] + ",";
							} else {
								octopus_orderid_array += orderReponse
										.getOrder_id().get("Octopus")[i];
							}
						}
						octopus_orderid_array += "]";
						params.add(new BasicNameValuePair("octopus_order_id",
								octopus_orderid_array));
					} else {
						octopus_orderid_array = String.valueOf(orderReponse
								.getOrder_id().get("Octopus")[0]);
						params.add(new BasicNameValuePair("octopus_order_id",
								octopus_orderid_array));
					}
				}
				  try {
			        	httpPost = new HttpPost(url);
				        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");//UTF-8
				        httpPost.setEntity(formEntity);
			        	
				    } catch (UnsupportedEncodingException e1) {
				        Log.e(TAG, "UnsupportedEncodingException: "+ e1);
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
			            // The client is shut down in finally, so its connections are released
			            // after both success and error.
			            if (httpClient != null)
			                httpClient.getConnectionManager().shutdown();
			        }
				MyHttpClient myclient=new MyHttpClient(90000,90000);
				try 
				{
					// Reloads the account and stores the parsed result in UserActivity.usermsg;
					// failures are only printed.
					UserActivity.usermsg=JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				threadisfinish2 = true;

			}

		}).start();
		Toast.makeText(this, getString(R.string.updateuserprofile),Toast.LENGTH_SHORT).show();
		

	}
	/**
	 * Used by paypalexcute; the dialog it opens is dismissed in both of that request's callbacks.
	 */
	private void showLoadingProgress()
	{
		progress = ProgressDialog.show(this, null, this.getString(R.string.loading));
		
	}
	/**
	 * Sends both PayPal confirmation JSON objects, the session id and, if present, the bracketed
	 * PayPal order ids. It needs confirm to be set from a PayPal result. A body exactly
	 * "HelloHello Paypal" sets status 2 and removes the items; any other body or a network failure
	 * sets 3. Both paths end in the PayPal dialog.
	 */
	void paypalexcute() {
		RequestParams params = new RequestParams();
		String confirm_json = confirm.toJSONObject().toString();
		String confirm_json2 = confirm.getPayment().toJSONObject().toString();
		params.add("payment", confirm_json);
		params.add("payment2", confirm_json2);
		params.add("sessionID", AppApplication.getSESSIONID());
		 showLoadingProgress();
		String paypal_orderid_array = "";
		if (orderReponse.getOrder_id().containsKey("Paypal")) {

			// Brackets are used even for one id, so [31] gives "[31]" and [31, 32] gives
			// "[31,32]", unlike the Octopus form.
			paypal_orderid_array += "[";
			for (int i = 0; i < orderReponse.getOrder_id().get("Paypal").length; i++) {
				if (i < orderReponse.getOrder_id().get("Paypal").length - 1) {
					paypal_orderid_array += orderReponse.getOrder_id().get("Paypal")[i] + ",";
				} else {
					paypal_orderid_array += orderReponse.getOrder_id()
							.get("Paypal")[i];
				}
			}
			paypal_orderid_array += "]";
			params.add("orderID", paypal_orderid_array);
		}
		HkdayRestClient.post(Url.getPayPalUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] httpResponse) {
						progress.dismiss();
						Log.e("PaypalRet", new String(httpResponse));
						if("HelloHello Paypal".equals(new String(httpResponse)))
						{
							Toast.makeText(
									CharityPayActivity.this,
									CharityPayActivity.this
											.getString(R.string.updateuserprofile),
									Toast.LENGTH_SHORT).show();
							paypalStatus = 2;
							deleteOnlineOrder("Paypal");
							hascodeornot(getString(R.string.paypal));
						}
						else
						{
							paypalStatus = 3;
							hascodeornot(getString(R.string.paypal));
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] httpResponse, Throwable error) {
						
						 progress.dismiss();
						 paypalStatus = 3;
						 hascodeornot(getString(R.string.paypal));
													
					}
				});
	}
	// Shows the result dialog for the given payment type
	private void hascodeornot(String type) 
	{
		Log.i("paymentStatus", type + " "+octopusStatus+" "+paypalStatus);
		
		// type is compared with localized label strings, so callers pass getString of the same
		// resource. An empty type skips straight to the code and coupon checks.
		if(type.equals(getString(R.string.octopus)))
		{
			String feedback = "";
			// The text is the status line followed by each non-null detail on its own line. Only
			// status "0" offers the go-home dialog; other statuses show a one-button dialog and
			// stay on this screen.
			if("-1".equals(octopus_status))
			{
				feedback = getString(R.string.octopusfail);
			}
			else if("0".equals(octopus_status))
			{
				feedback = getString(R.string.octopussuccess);
			}
			else if("1".equals(octopus_status))
			{
				feedback = getString(R.string.octopusfail);
			}
			else if("2".equals(octopus_status))
			{
				feedback = getString(R.string.octopuspending);
			}
			else if("3".equals(octopus_status))
			{
				feedback = getString(R.string.octopuscancel);	
			}

			if(octopus_payRef != null)
				feedback +="\n"+getString(R.string.octopuspayref)+": "+octopus_payRef;
			if(octopus_errMsg != null)
				feedback +="\n"+getString(R.string.octopuserrormsg)+": "+octopus_errMsg;
			if(octopus_orderRef != null)
				feedback +="\n"+getString(R.string.octopusorderref)+": "+octopus_orderRef;
			if(octopus_amount != null)
				feedback +="\n"+getString(R.string.octopusamount)+": "+octopus_amount;
			if(octopus_timestamp != null)
				feedback +="\n"+getString(R.string.octopustimestamp)+": "+octopus_timestamp;
			
			
			if("0".equals(octopus_status))
			{
				dialogoneChooseandGoToMain(type+": "+feedback, getString(R.string.ok));
			}
			else
			{
				
				AppApplication.dialogoneChoose(CharityPayActivity.this, type+": "+feedback, getString(R.string.ok));
			}
			
		}
		else if(type.equals(getString(R.string.paypal)))
		{			
			// Statuses -1, -2, 2 and 3 each map to a message in the go-home dialog; 0 or 1 shows
			// nothing.
			if(paypalStatus == -1)
			{
				dialogoneChooseandGoToMain(type+": "+getString(R.string.addorderfailed), getString(R.string.ok));			
			}
			else if(paypalStatus == -2)
			{
				dialogoneChooseandGoToMain(type+": "+getString(R.string.addordernotsubmit), getString(R.string.ok));							
			}
			else if(paypalStatus == 2)
			{
				dialogoneChooseandGoToMain(type+": "+getString(R.string.addordersuccess), getString(R.string.ok));
			}
			else if(paypalStatus == 3)
			{
				dialogoneChooseandGoToMain(type+": "+getString(R.string.excuteorderfailed), getString(R.string.ok));			
			}
		}
		else if(hascode&&hascoupon)
		{
			dialogoneChooseandGoToMain(getString(R.string.addordersuccess)+"\n"+getString(R.string.max14day)+"\n"+getString(R.string.couponddl), getString(R.string.ok));			
		}
		else if(hascoupon)
		{
			dialogoneChooseandGoToMain(getString(R.string.addordersuccess)+"\n"+getString(R.string.couponddl), getString(R.string.ok));			
		}
		else if(hascode)
		{
			dialogoneChooseandGoToMain(getString(R.string.addordersuccess)+"\n"+getString(R.string.max14day), getString(R.string.ok));			
		}
		else if((octopusStatus == 0||octopusStatus == 2)&&(paypalStatus == 0||paypalStatus == 2))
		{
			dialogoneChooseandGoToMain(getString(R.string.addordersuccess), getString(R.string.ok));	
			
		}
		
	}
		/**
		 * Logged-in users choose back-to-home or view order records, which opens UserActivity and
		 * closes this screen. Guests get a three-button dialog to continue, register or log in;
		 * register and log in start for results 501 and 500.
		 */
		public void dialogoneChooseandGoToMain(String des, String button) {
			if(AppApplication.isHasLogin())
			{
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AppApplication.dialog.dismiss();
						CharityPayActivity.this.backToHome();
					}
				};
				View.OnClickListener listener2  = new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
	
						AppApplication.dialog.dismiss();
						//go to user centre
						Intent intent= new Intent(CharityPayActivity.this,UserActivity.class);
						startActivity(intent);
						CharityPayActivity.this.finish();
					}
				};
				AppApplication.dialogtwoChoose(this, des, button, getString(R.string.view_order_records), listener,listener2);
			}
			else
			{
				String title = getString(R.string.threehkpaysuccess);
				View.OnClickListener listener_back = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AppApplication.dialog.dismiss();
						CharityPayActivity.this.backToHome();
					}
				};
				View.OnClickListener listener_login = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						gotoLoginPage();
					}
				};
				View.OnClickListener listener_register = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						gotoRegisterPage();
					}
				};
				AppApplication.dialogThreeChoose(this, title, getString(R.string.immediatelylogincanaddtohistory), getString(R.string.nomemberwarning), getString(R.string.continueshopping), getString(R.string.immediatelyregister), getString(R.string.loginin),listener_back,listener_register,listener_login,false);
			}
		}
		private void gotoRegisterPage() 
		{
			Intent intent= new Intent(CharityPayActivity.this,RegisterActivity.class);
			startActivityForResult(intent, REGISTERREQUEST);
		}
		private void gotoLoginPage() 
		{
			Intent intent= new Intent(CharityPayActivity.this,LoginActivity.class);
			startActivityForResult(intent,LOGINREQUEST);
		}
		/**
		 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes activities
		 * above it in the task.
		 */
		private void backToHome() 
		{
			Intent intent= new Intent(CharityPayActivity.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	
	/**
	 * Loads the checkout information for the charity items
	 *
	 */
	public class GrabinforAsyn extends AsyncTask<String, String, Integer>
	{

		/**
		 * Fetches checkout data for all charity items off the main thread. It returns 200 with
		 * data, 404 when the result is null and 403 on any exception.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			
			try 
			{
				checkouts = CartActivity.grabcartinfor(charityItem);
				if(checkouts != null)
					return 200;
				else
					return 404;
			} 
			catch (Exception e) 
			{
				return 403;
			}
			
		}
		/**
		 * On 200, builds CartActivity.orderCreate from the first item, groups items by vendor and
		 * shows them with every group expanded. 404 and 403 both show obtainproductinforfailed and
		 * close the screen.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			progress.dismiss();
			if(result == 200)
			{
				if (checkouts != null) 
				{
					CartActivity.orderCreate = fillCreate(charityItem.get(0),checkouts);
						
					dividedbyShop(charityItem);
					charityListAdapter = new CharityPayListAdapter(CharityPayActivity.this, items,checkouts);
					expandableListView.setAdapter(charityListAdapter);
					for(int i=0;i<charityListAdapter.getGroupCount();i++)
		                expandableListView.expandGroup(i);
				}
			}
			else if(result == 404)
			{				
				dialogoneChooseandFinishActivity(getString(R.string.obtainproductinforfailed),
						getString(R.string.confirm));
			}
			else
			{
				dialogoneChooseandFinishActivity(getString(R.string.obtainproductinforfailed),
						getString(R.string.confirm));
			}
			
		}
		
		
	}
}
