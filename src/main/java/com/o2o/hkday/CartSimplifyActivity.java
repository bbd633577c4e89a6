/*
 * Runs a four-step checkout screen: the user reviews and ticks cart items, picks delivery per
 * item, picks a payment method, then creates and pays the order. A static step counter,
 * currentstep, is raised by the continue button and lowered by Back and the home icon. Each move
 * either reloads prices through GrabInfoAsync or rebuilds a step's list. GrabInfoAsync sends the
 * cart, or the OrderCreate built in step 2, to CartHelper and stores the reply in the static
 * checkouts; loadStep1, loadStep2 or updateStep3Info then redraw from it. On confirmation,
 * createOrder and checkOutClient send the order, payLaterClient settles cash, enquiry or
 * point-cash parts, and online methods launch one after another, each ending in onPostPayment.
 */
package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolix.octopus_lib.PayAppChecking;
import com.ralvolix.octopus_lib.PayInit;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.L;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.Tools.CartListComparator;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.FileUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.adapter.CartStep1Adapter;
import com.o2o.hkday.adapter.CartStep2Adapter;
import com.o2o.hkday.adapter.CartStep3Adapter;
import com.o2o.hkday.adapter.ShippingRemindAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.CartHelper;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.CheckPriceResult.FreeShippingEntity;
import com.o2o.hkday.model.CheckPriceResult.ProductsEntity;
import com.o2o.hkday.model.CheckPriceResult.ProductsEntity.OptionDataEntity;
import com.o2o.hkday.model.CheckPriceResult.TotalDataEntity;
import com.o2o.hkday.model.CheckPriceResult.VendorsEntity;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderCreate.Vendors;
import com.o2o.hkday.model.OrderCreate.Vendors.Products;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.PromotionCode;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.paymentactivity.AsiaActivity;
import com.o2o.hkday.reward.RewardDonationPresenter;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Nearly all state is static, so it outlives one activity instance. onCreate resets currentstep,
 * usePointCash and canEarnRewardPoint, and onDestroy resets currentstep again. The item buckets,
 * checkouts, orderCreate and the contact strings keep their last values until something overwrites
 * them.
 */
public class CartSimplifyActivity extends BaseActivity {

	private static ListView cartlist,cartlist3;
	private PaymentConfirmation confirm;

	/**
	 * Buckets filled by divideToThreeShipping from the ticked items by getIsdelivey: 0 delivery, 1
	 * self_pickup, 2 enquiry, 3 charity, 4 edelivery. Each call clears all five before refilling
	 * them.
	 */
	public static ArrayList<Items> delivery = new ArrayList<Items>();
	public static ArrayList<Items> self_pickup =new ArrayList<Items>();
	public static ArrayList<Items> enquiry=new ArrayList<Items>();
	public static ArrayList<Items> edelivery=new ArrayList<Items>();
	public static ArrayList<Items> charity=new ArrayList<Items>();
	public static List<Items> free_delivery_items=new ArrayList<Items>();
	public static List<Items> other_items=new ArrayList<Items>();
	/**
	 * Filled only by the step-1 shipping radio listener. With delivery chosen, cart items whose
	 * product does not ship go to pick_up_only; with pickup chosen, items that cannot be
	 * self-taken go to delivery_only. Each choice replaces both lists, so at most one is non-empty
	 * when shippingRemind reads them.
	 */
	private static List<Items> pick_up_only=new ArrayList<Items>();
	private static List<Items> delivery_only=new ArrayList<Items>();
	public static TextView totalprice,totalprice2;
	public static TextView total_product_text,total_price_text, total_shipping_text;
	/**
	 * Order payload. loadStep2 replaces it with a fresh instance, the step-3 list click writes the
	 * payment method into it, updateStep3Info copies server prices and per-method amounts into it,
	 * and checkOutClient sends it as Gson JSON.
	 */
	public static OrderCreate orderCreate = new OrderCreate();
	private static ImageView cartImg;
	private OrderReponse orderReponse;
	private String transaction_id;
	private static RadioGroup mShippingGroup;
	public static TextView totalproductprice,totalshippingfee,discount_fee,discount_text;
	public static LinearLayout totalpricelay,totalproductlay,totalshippinglay,discount_lay;
	public static LinearLayout rewardRow2Lay,rewardPriceLay, rewardExtraLay;
	public static TextView rewardExtraMsg;
	private static ImageView rewardImg;
	public static TextView rewardDiscount,rewardText,rewardPrice;
	private static Button cancelReward,useReward;
	/**
	 * Either 0 or 1, passed to CartHelper.grabCartInfo on every reload. The use and cancel reward
	 * buttons set it, and entering step 3 or restoring the reward button clears it.
	 */
	private static int usePointCash; 
	/**
	 * Keeps the step-1 shipping choice as a radio button id under the key "shipping_group" so
	 * loadStep1 can restore it. It is cleared when a reload fails or an overweight notice is
	 * confirmed.
	 */
	public static Map<String,Integer> spinnerselect=new HashMap<String,Integer>();
	public static Map<String,Integer> select=new HashMap<String,Integer>();
	public static LinearLayout text_free_delivery_layout;
	public static TextView free_delivery_notice;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult and the Alipay and Tenpay
	 * handlers dispatch on them, so all of them, ALIPAY_REQ 7 and TENPAY_REQ 6 included, must stay
	 * distinct. REQUEST_CODE_FUTURE_PAYMENT is the code used when the login screen is opened.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

	private static final int MY_SCAN_REQUEST_CODE = 3;

	private static final int REQ_CODE = 4;
	
	private static final int REQ_CODE_RETRY = 5;
	
	/**
	 * Step 1 is the cart list, 2 delivery, 3 payment and 4 confirmation. The continue button
	 * raises it before validating, every failed check lowers it again, and stepping back to 0
	 * finishes the activity with result 200.
	 */
	private static int currentstep=1;

	private DefaultHttpClient httpClient;

	private HttpPost httpPost;
	ProgressDialog progress;
	MyHandler activityHandler = new MyHandler(this);

	private boolean direct_creditcard = false;
	private boolean canEarnRewardPoint = false;
	
	private static Button continues,continue_overweight;
	public static ExpandableListView cartlist2;
	/**
	 * These strings are keys of OrderReponse's order id map and values of payment_method.
	 * deleteCashOrder matches CASH with contains, so CASH_0, CASH_7 and CASH_30 also count as cash
	 * there.
	 */
	public static final String ENQUIRY = "Enquiry";
	public static final String CASH = "Cash";
	public static final String CASH_0 = "Cash_0";
	public static final String CASH_7 = "Cash_7";
	public static final String CASH_30 = "Cash_30";
	public static final String PAYPAL = "Paypal";
	public static final String PAYEASE = "Payease";
	public static final String OCTOPUS = "Octopus";
	public static final String ALIPAY = "Ali-pay";
	public static final String TENPAY = "Tenpay_deprecated";
	public final static int ALIPAY_REQ =7;
	public final static int TENPAY_REQ =6;	
	
	public static CartStep1Adapter mCartStep1Adapter;
	public static CartStep2Adapter mCartStep2Adapter;
	public static CartStep3Adapter mCartStep3Adapter;

	/**
	 * Latest reply from CartHelper.grabCartInfo. Every total getter, loadStep1, the overweight
	 * checks and updateStep3Info read it, so a load must finish before any step is drawn.
	 */
	public static CheckPriceResult checkouts;

	public static String shipping_address;

	public static String customer_telephone;

	public static String customer_name;

	/**
	 * Read by the PayPal worker thread in createPaypalPayment, which starts the payment screen
	 * only when it is true.
	 */
	private boolean threadisfinish;

	public static String shipping_remark;

	private String TAG = "PayPal";

	/**
	 * When true at confirmation, the contact name, telephone and address are posted to the profile
	 * edit endpoint before the order is created. The flag is public and is only read in this
	 * class.
	 */
	public static boolean isAddressChecked;

	/**
	 * Set true only when CartHelper.getShippingGroup returns 2 in loadStep1. In that case
	 * shippingRemind checks for items whose method was forced by the user's choice.
	 */
	private static boolean needShippingGroup;

	public static String[] receiver_name;

	public static String[] receiver_phone;

	public static String[] receiver_address;
	
	public static PromotionCode[] promotionCode;

	/**
	 * Ticked items grouped by vendor, rebuilt by dividedByShop each time step 3 loads.
	 */
	private List<List<Items>> items = new ArrayList<List<Items>>();

	/**
	 * createOrder sets these when the cart holds items of type code or coupon, and onPostPayment
	 * picks extra notices from them. hascode is only ever set to true, while hascoupon is reset at
	 * the start of each createOrder.
	 */
	private boolean hascode = false;

	private static boolean hascoupon = false;

	private PayInit Octopuspayment;

	private String orderID;

	private String octopus_status;

	private String octopus_payRef;

	private String octopus_errMsg;

	private String octopus_amount;

	private String octopus_orderRef;

	private String octopus_timestamp;

	private String sessionID;
	
	private String pricestr;
	
	/**
	 * checkOutClient sets a status to 1 when that method has a positive amount, meaning it still
	 * has to be launched. Afterwards octopusStatus becomes 0 accepted, 2 pending, -1 invalid or
	 * rejected, or -2 not submitted. paypalStatus becomes 2 executed, 3 execution failed, -1
	 * invalid extras, or -2 cancelled.
	 */
	private int octopusStatus=0;
	private int paypalStatus=0;
	private int tenpayStatus=0;
	private int alipayStatus=0;
	String alipay_orderid_array;
	String tenpay_orderid_array;

	public static float b2b_ratio = 1.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_base);
		// Static state left by an earlier visit is reset before anything reads it. Every item is
		// ticked and the cart is sorted with CartListComparator, so step 1 starts from the full
		// list.
		currentstep = 1;
		usePointCash = 0;
		canEarnRewardPoint = false;
		tickAllProduct();
		sortCartList();

		// Prefills the contact fields from the first user record, taking the first saved address
		// and using "" for missing values. When no one is logged in, the static values from an
		// earlier visit are kept.
		if(AppApplication.isHasLogin()) {
			if (UserActivity.usermsg.get(0).getAddress()!=null && UserActivity.usermsg.get(0).getAddress().size()>0 && UserActivity.usermsg.get(0).getAddress().get(0)!=null && UserActivity.usermsg.get(0).getAddress().get(0).getAddress()!=null) {
				shipping_address = UserActivity.usermsg.get(0).getAddress().get(0).getAddress();
			}else
				shipping_address = "";

			if (UserActivity.usermsg.get(0).getFirstname() != null)
				customer_name = UserActivity.usermsg.get(0).getFirstname();
			else
				customer_name = "";

			if (UserActivity.usermsg.get(0).getTelephone() != null)
				customer_telephone = UserActivity.usermsg.get(0).getTelephone();
			else
				customer_telephone = "";
		}

		restoreActionBar(null);

		cartImg = (ImageView) findViewById(R.id.cartimg);
		// The progress image is the screen width minus 40dp, and its height is a seventh of that.
		// For a 1080 px screen at density 3, 40dp is 120 px, so the width is 960 px and the height
		// 960/7 = 137 px after integer division.
		cartImg.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.SCREENwidth-DensityUtil.dip2px(this, 40), (AppApplication.SCREENwidth-DensityUtil.dip2px(this, 40))/7));
		cartlist = (ListView) findViewById(R.id.cartlist);
		cartlist3 = (ListView) findViewById(R.id.cartlist3);
		totalprice = (TextView) findViewById(R.id.totalprice);
		totalprice2 = (TextView) findViewById(R.id.totalprice2);
		totalproductprice= (TextView) findViewById(R.id.totalproductprice);
		totalshippingfee= (TextView) findViewById(R.id.totalshippingprice);
		totalpricelay = (LinearLayout) findViewById(R.id.totalpricelay);
		totalproductlay = (LinearLayout) findViewById(R.id.totalproductlay);
		totalshippinglay = (LinearLayout) findViewById(R.id.totalshippinglay);
		rewardRow2Lay = (LinearLayout)findViewById(R.id.rewardRow2Lay);
		rewardImg = (ImageView)findViewById(R.id.rewardImg);
		rewardDiscount = (TextView)findViewById(R.id.rewardDiscount);
		cancelReward = (Button)findViewById(R.id.cancelReward);
		rewardPriceLay = (LinearLayout)findViewById(R.id.rewardPriceLay);
		rewardText = (TextView)findViewById(R.id.rewardText);
		rewardPrice = (TextView)findViewById(R.id.rewardPrice);
		useReward = (Button)findViewById(R.id.useReward);
		rewardExtraLay = (LinearLayout)findViewById(R.id.rewardExtraMsgLay);
		rewardExtraMsg = (TextView)findViewById(R.id.rewardExtraMsg);
		discount_lay = (LinearLayout) findViewById(R.id.discount_layout);
		total_product_text = (TextView) findViewById(R.id.total_product_text);
		total_price_text = (TextView) findViewById(R.id.total_price_text);
		total_shipping_text = (TextView) findViewById(R.id.total_shipping_text);
		discount_fee = (TextView) findViewById(R.id.discount);
		discount_text = (TextView) findViewById(R.id.discount_text);
		free_delivery_notice = (TextView) findViewById(R.id.text_free_delivery_1);
		text_free_delivery_layout = (LinearLayout)findViewById(R.id.text_free_delivery_layout);

		cartlist2 = (ExpandableListView) findViewById(R.id.cartlist2);

		mShippingGroup = (RadioGroup) findViewById(R.id.shipping_group);
		continue_overweight = (Button) findViewById(R.id.continue_overweight);
		continues = (Button) findViewById(R.id.continue2);
		// Drives the forward moves through the steps. Any later code that rejects a move must
		// lower currentstep again, or the counter drifts ahead of the screen.
		continues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The step is raised first and the chosen branch validates the new step; every
				// rejection lowers it again, so a failed tap leaves the user where they were. At 4
				// the step is not raised further, so repeated taps re-run the confirmation.
				if (currentstep < 4)
					currentstep++;

				if (currentstep == 2) {
					if (!cartIsEmpty()) {
						// Moving to step 2 needs a logged-in user with a loaded record; otherwise
						// the login screen opens and the step is lowered.
						if (AppApplication.isHasLogin() && UserActivity.usermsg!=null) {
							
							// noCheckoutError lowers the step itself when it shows errors, so this
							// branch adds no decrement of its own.
							if (noCheckoutError()) {
								boolean hasproductnotpare = false;
								// A product with no product_id in the reply is reported by the
								// name of the cart item at the same index i. It is then dropped
								// from checkouts and the step is lowered. Only the first such
								// product is handled per tap.
								for (int i = 0; i < checkouts.getProducts().size(); i++) {
									if (checkouts.getProducts().get(i)
											.getProduct_id() == null) {
										AppApplication.dialogoneChoose(
												CartSimplifyActivity.this,
												"'"
														+ AppApplication.cart_list
																.get(i)
																.get_product_name()
														+ "'"
														+ getString(R.string.notprepare),
												getString(R.string.ok));
										checkouts.getProducts().remove(i);
										currentstep--;
										hasproductnotpare = true;
										break;
									}
								}
								if (!hasproductnotpare) {
									if (isPartlyContainTickedB2bProduct()) {
										// ticked B2B products are mixed with others: let the user pick one side
										b2bCartProceedDialog(
												UserActivity.usermsg
														.get(0)
														.getUserB2Bs()
														.get(0)
														.getVendor_name(),
												UserActivity.usermsg.get(0)
														.getUserB2Bs().get(0)
														.getVendor_id());
									}else
										shippingRemind(CartSimplifyActivity.this);
								}
							}
						} else {
							Intent intent = new Intent(
									CartSimplifyActivity.this,
									LoginActivity.class);
							CartSimplifyActivity.this.startActivityForResult(
									intent, REQUEST_CODE_FUTURE_PAYMENT);
							currentstep--;
						}
					} else {
						AppApplication.dialogoneChoose(
								CartSimplifyActivity.this,
								getString(R.string.noproductisclicked),
								getString(R.string.ok));
						currentstep--;
					}
				} else if (currentstep == 3) {
					// Step 3 needs every ticked item to have a delivery choice (getIsdelivey not
					// -1) and the step-2 adapter to report its page complete.
					if (!cartIsEmpty()) {
						if (noCheckoutError()) {
							if (isAllItemsSelectShipping() && mCartStep2Adapter.isPage2AllDown()) {								
								if(AppApplication.isHasLogin()) {
									cartImg.setBackgroundResource(R.drawable.progress_bar3_cart);
									loadStep3();
									cartlist3.startAnimation(AnimationUtils.loadAnimation(CartSimplifyActivity.this, R.anim.slidefromright));
								} else {
									Intent intent = new Intent(CartSimplifyActivity.this, LoginActivity.class);
									startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
									currentstep--;
								}
							} else {
								// isStep2ScrolledDown picks the message. A return of 0 asks for a
								// shipping method, 1 asks the user to scroll down for more
								// options, and anything else asks them to fill all delivery
								// options.
								int returnVal = mCartStep2Adapter.isStep2ScrolledDown();
								Log.d("isStep2ScrolledDown", Integer.toString(returnVal));
								String notice_string;
								switch(returnVal){
									case 0:
										notice_string = getString(R.string.require_ship_method);
										break;
									case 1:
										notice_string = getString(R.string.scroll_down_for_more_options);
										break;
									default:
										notice_string = getString(R.string.fill_all_delivery_options);
										break;
								}
								AppApplication.dialogoneChoose(
										CartSimplifyActivity.this,
										notice_string,
										getString(R.string.ok));
								currentstep--;
							}
						}
					} else {
						AppApplication.dialogoneChoose(
								CartSimplifyActivity.this,
								getString(R.string.noproductincart),
								getString(R.string.ok));
						currentstep--;
					}
				} else if (currentstep == 4) {
					// getSelectedItem above 0 means a payment row was chosen, since the step-3
					// click listener ignores row 0.
					if (mCartStep3Adapter.getSelectedItem()>0) {
						if (noCheckoutError()) {
							if(AppApplication.isHasLogin())
								confirmToPay();
							else{
								Intent intent = new Intent(
										CartSimplifyActivity.this,
										LoginActivity.class);
								CartSimplifyActivity.this.startActivityForResult(
										intent, REQUEST_CODE_FUTURE_PAYMENT);
								currentstep--;
							}
						}
					} else {
						AppApplication.dialogoneChoose(
								CartSimplifyActivity.this,
								getString(R.string.pleaseinputalldelivery),
								getString(R.string.ok));
						currentstep--;
					}
				}
			}
		});		
		
		// First load: with currentstep at 1, a 200 result runs loadStep1.
		new GrabInfoAsync(this).execute();
	}

	/**
	 * A null or empty error list counts as success. Otherwise the messages are joined with <br>,
	 * so ["A","B"] gives "A<br>B<br>", they are shown, and currentstep is lowered here; callers
	 * must not lower it again.
	 */
	private boolean noCheckoutError() {
		if (checkouts.getError()==null  || checkouts.getError().size()<=0 ) {
			return true;
		}else{
			String mess = "";
			for(String msg : checkouts.getError()){
				mess+=msg+"<br>";
			}
			AppApplication.dialogoneChoose(
					CartSimplifyActivity.this,
					mess,
					getString(R.string.ok));
			currentstep--;
			return false;
		}
	}

	private void tickAllProduct(){
		for(Items item : AppApplication.cart_list){
			item.setTickit(true);
		}
	}

	/**
	 * Makes the choice exclusive: items of vendor_id get tickedB2B and every other item gets its
	 * opposite. With tickedB2B false, the vendor's items are unticked and all others ticked.
	 * mCartStep1Adapter must already exist, which loadStep1 ensures.
	 */
	private void tickProductByVendor(String vendor_id,boolean tickedB2B){
		for(Items item : AppApplication.cart_list){
			if(item.get_vendor_id().equals(vendor_id)){
				item.setTickit(tickedB2B);
			}else
				item.setTickit(!tickedB2B);
		}

		mCartStep1Adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when the ticked items contain both B2B products and other products.
	 */
	public static boolean isPartlyContainTickedB2bProduct() {
		// Only the first B2B record's vendor is compared. Ticked items from that vendor count in
		// b2bSize and the rest in the other counter. Two B2B items and one other give 2 and 1, so
		// the result is true. With no user or no B2B record, both counters stay 0.
		int b2bSize = 0;
		int ohterSizeElse = 0;
		if (UserActivity.usermsg!=null && UserActivity.usermsg.size()>0 && UserActivity.usermsg.get(0)
				.getUserB2Bs()!=null && UserActivity.usermsg.get(0)
				.getUserB2Bs().size()>0) {
			for (Items items : tickList(AppApplication.cart_list)) {
				if (items.get_vendor_id().equals(
						UserActivity.usermsg.get(0)
						.getUserB2Bs().get(0)
						.getVendor_id())) {
					b2bSize++;
				}else
					ohterSizeElse++;
			}
		}
		
		if(b2bSize>0 && ohterSizeElse>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when there is a ticked B2B product in the cart.
	 */
	public static boolean hasTickedB2bProductInCart(){
		// Unlike isPartlyContainTickedB2bProduct, this scans the whole cart, checks the tick on
		// each item, and returns at the first ticked match.
		if (UserActivity.usermsg!=null && UserActivity.usermsg.size()>0 && UserActivity.usermsg.get(0)
				.getUserB2Bs()!=null && UserActivity.usermsg.get(0)
				.getUserB2Bs().size()>0) {
			for (Items items : AppApplication.cart_list) {
				if (items.get_vendor_id().equals(
						UserActivity.usermsg.get(0)
						.getUserB2Bs().get(0)
						.getVendor_id()) && items.isTickit()) {
					return true;
				}
			}
		}

		return false;
	}

	private void sortCartList() {
		CartListComparator comparator = new CartListComparator();
		Collections.sort(AppApplication.cart_list, comparator);
	}

	/**
	 * An Octopus amount above 1000 is refused and the step lowered: "1000.5" is refused, while
	 * "1000" goes on to the Octopus-specific confirmation text. A null or zero amount gets the
	 * generic confirmation text.
	 */
	private void confirmToPay() {
		if (orderCreate.getOctopus_amount()!=null && Float.valueOf(orderCreate.getOctopus_amount())>1000) {
			AppApplication.dialogoneChoose(CartSimplifyActivity.this,
					getString(R.string.octopusexceed),
					getString(R.string.ok));
			currentstep--;
		}else if(orderCreate.getOctopus_amount()!=null && Float.valueOf(orderCreate.getOctopus_amount())>0) {
			dialogPayChoose(
					getString(R.string.octopusconfirmthisorder),
					getString(R.string.ok),getString(R.string.cancel));
		}else {
			dialogPayChoose(
					getString(R.string.confirmthisorder),
					getString(R.string.ok),getString(R.string.cancel));
		}
	}

	/**
	 * dialogtwoChoose takes the cancel label and its listener first. Cancelling lowers the step;
	 * confirming continues to payment.
	 */
	protected void dialogPayChoose(String dialog_content,
			String string, String button2string) {

		AppApplication.dialogtwoChoose(this, dialog_content,
				button2string, string, new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppApplication.dialog.dismiss();
						currentstep--;
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppApplication.dialog.dismiss();
						// The profile post is asynchronous, and its reply only updates the cached
						// first user record. payFunction below runs at once and does not wait for
						// it.
						if (isAddressChecked) {
							
							RequestParams params = new RequestParams();
							params.put("firstname", customer_name);
							params.put("lastname", " ");
							params.put("telephone", customer_telephone);
							
							// With a saved address, its id is sent along with the typed address.
							// Otherwise address_id "0" goes with the typed address, and with
							// neither no address is sent.
							if (UserActivity.usermsg.size()>0 && UserActivity.usermsg.get(0).getAddress()!=null && UserActivity.usermsg.get(0).getAddress().size()>0) {
								params.put("address_id", UserActivity.usermsg.get(0).getAddress().get(0).getAddress_id());
								params.put("address",  shipping_address.trim());
							}else if (shipping_address!=null) {
								params.put("address_id", "0");
								params.put("address",  shipping_address.trim());
							}
							
							HkdayRestClient.post(Url.getEditUrl(), params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int arg0,
												Header[] arg1,
												byte[] arg2) {
											try {
												String data = new String(arg2,"UTF-8");
												// Makes sure the first user record has an address
												// list with one entry before the saved address is
												// written into it.
												if(UserActivity.usermsg.get(0).getAddress()==null)
													UserActivity.usermsg.get(0).setAddress(new ArrayList<UserAddress>());
												if(UserActivity.usermsg.get(0).getAddress().isEmpty()) {
													UserAddress userAddress = new UserAddress("","");
													UserActivity.usermsg.get(0).getAddress().add(userAddress);
												}
												if(shipping_address!=null)
													UserActivity.usermsg.get(0).getAddress().get(0).setAddress(shipping_address.trim());
												UserActivity.usermsg.get(0).setTelephone(customer_telephone);
												UserActivity.usermsg.get(0).setFirstname(customer_name);
											} catch (Exception e) {
												e.printStackTrace();
												Log.e("error",
														e.toString());
												Toast.makeText(
														CartSimplifyActivity.this,
														getString(R.string.networkfailed),
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onFailure(
												int arg0,
												Header[] arg1,
												byte[] arg2,
												Throwable arg3) {
											Log.e("error",
													arg3.toString());
											Toast.makeText(
													CartSimplifyActivity.this,
													getString(R.string.networktimeout),
													Toast.LENGTH_SHORT)
													.show();
										}
									});
						}
						payFunction();
					}
				});
	}

	/**
	 * Scans only ticked items, where -1 marks an item with no shipping method chosen. An empty
	 * ticked list counts as complete.
	 */
	protected boolean isAllItemsSelectShipping() {
		boolean boo = true;
		for (Items item : tickList(AppApplication.cart_list)) {

			if(item.getIsdelivey()==-1){
				boo = false;
				break;
			}
		}
		return boo;
	}

	/**
	 * Copies the server's priced result from checkouts into orderCreate and redraws the reward
	 * row. GrabInfoAsync calls it on a 201 result at step 3, after a payment method or reward
	 * choice is sent. confirmToPay and checkOutClient read the per-method amounts it sets at the
	 * end, so it must run before confirmation.
	 */
	private static void updateStep3Info(Activity mActivity) {
		
		
		RequestParams params = new RequestParams();
		Gson gson = new Gson();

		// Free-shipping vendors are matched by vendor id and take the server's fee, merchant_paid
		// and weight.
		orderCreate.getFree_shipping().setShipping_fee(checkouts.getFree_shipping().getShipping_fee());
		
		for (FreeShippingEntity.VendorsEntity l:orderCreate.getFree_shipping().getVendors()) {
			for (FreeShippingEntity.VendorsEntity l2:checkouts.getFree_shipping().getVendors()) {
				if (l.getVendor_id().equals(l2.getVendor_id())) {
					l.setShipping_fee(l2.getShipping_fee());
					l.setMerchant_paid(l2.getMerchant_paid());
					l.setWeight(l2.getWeight());
				}
			}
		}
		
			// Free-shipping products are matched by their cart index, not by product id, and take
			// the server's new price as a string.
			for (OrderCreate.Vendors.Products l:orderCreate.getFree_shipping().getProducts()) {
				Log.i("cartSimplify", "freeshipping product");
				for (ProductsEntity l2:checkouts.getProducts()) {
					if (l.getIndex()==l2.getIndex()) {
						l.setPrice(String.valueOf(l2.getNew_price()));
					}
				}
			}
			
		for (int i = 0; i < orderCreate.getVendors().size(); i++) {
			for (VendorsEntity l:checkouts.getVendors()) {
				if (l.getVendor_id().equals(orderCreate.getVendors().get(i).getVendor_id())) {
					orderCreate.getVendors().get(i).setMerchant_paid(l.getMerchant_paid());
					orderCreate.getVendors().get(i).setWeight(String.valueOf(l.getWeight()));
					orderCreate.getVendors().get(i).setShipping_fee(String.valueOf(l.getShipping_fee()));
				}
			}
			// This pass compares options position by position through isSameOption but only writes
			// log lines. Prices are set by the index-matching pass that follows.
			for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
				Log.i("cartSimplify", "non freeshipping");
				for (int k = 0; k < checkouts.getProducts().size(); k++) {
					if (orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(checkouts.getProducts().get(k).getProduct_id())) {
						int check = 0;
						for (int l = 0; l < checkouts.getProducts().get(k).getOption_data().size(); l++) {
							Log.i("cartSimplify", "l:"+l);
							Log.i("cartSimplify", "orderCreate:"+gson.toJson(orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l)));
							Log.i("cartSimplify", "checkouts:"+gson.toJson(checkouts.getProducts().get(k).getOption_data().get(l)));
							if (isSameOption(orderCreate.getVendors().get(i).getProducts().get(j).getOption().get(l), checkouts.getProducts().get(k).getOption_data().get(l)))
								check++;
						}
						if (check==checkouts.getProducts().get(k).getOption_data().size())
							Log.i("cartSimplify", "non freeshipping product");
					}
				}
			}
			for (Products l:orderCreate.getVendors().get(i).getProducts()) {
				Log.i("cartSimplify", "non freeshipping product");
				for (ProductsEntity l2:checkouts.getProducts()) {
					if (l.getIndex()==l2.getIndex()) {
						l.setPrice(String.valueOf(l2.getNew_price()));
					}
				}
			}
		}
		
		// Vendor totals and the order total come from the reply. Without an order_total entry, the
		// order total is set to null.
		for (int i = 0; i < orderCreate.getVendors().size(); i++) {
			for (VendorsEntity l2:checkouts.getVendors()) {
				if (orderCreate.getVendors().get(i).getVendor_id().equals(l2.getVendor_id())) {
					orderCreate.getVendors().get(i).setTotal_price(String.valueOf(l2.getTotal()));
				}
			}
		}
		String orderTotalString = null;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if ("order_total".equals(l.getCode())) {
				orderTotalString = String.valueOf(l.getValue());
			}
		}
		orderCreate.setTotal_price(orderTotalString);
		
		// The payment method is read from the first vendor, or from the free-shipping group when
		// there are no ordinary vendors. With neither, a dialog that finishes the activity is
		// shown, but the method goes on with a null method, so every amount below becomes zero.
		String payMethod = null;
		if (orderCreate.getVendors().size()>0) {
			payMethod = orderCreate.getVendors().get(0).getPayment_method();
		}else if (orderCreate.getFree_shipping().getVendors().size()>0) {
			payMethod = orderCreate.getFree_shipping().getPayment_method();
		}
		if (payMethod==null) {
			AppApplication.dialogOneChooseAndFinishActivity(mActivity, mActivity.getString(R.string.data_verify_error), mActivity.getString(R.string.confirm));
		}
		// The amount charged is looked up under order_total, or under order_total_after_reward
		// when point cash is in use and the reward description is active.
		String orderTypeString = "order_total";
		// The reward row is handled only when the reply reports more than 0 points. Otherwise the
		// rows keep whatever state they already had.
		if(checkouts.getReward().getPoints()>0){
			rewardPriceLay.setVisibility(View.VISIBLE);
			rewardText.setVisibility(View.GONE);
			Log.d("Use Point Cash?", Boolean.toString(checkouts.getReward().getUsing_point_cash()));
			String color=checkouts.getReward().getDescription().getColor();
			// Point cash in use and active: the row shows the server's message and the
			// point_cash_amount entry, whose value is stored as the order's point cash, and
			// use_point_cash is set to 1. In use but inactive: the use button is shown greyed out
			// and disabled, with the description message.
			if (checkouts.getReward().getUsing_point_cash()){
				Log.d("Reward Active?", Boolean.toString(checkouts.getReward().getDescription().getActive()));
				if(checkouts.getReward().getDescription().getActive()){
					orderTypeString = "order_total_after_reward";
					rewardRow2Lay.setVisibility(View.VISIBLE);
					if(!checkouts.getReward().getDescription().getIcon())
						rewardImg.setVisibility(View.GONE);
					rewardDiscount.setText(checkouts.getReward().getDescription().getMessage());
					rewardDiscount.setTextColor(Color.parseColor(color));
					rewardText.setVisibility(View.VISIBLE);
					rewardText.setTextSize(16); 
					useReward.setVisibility(View.GONE);
					rewardPrice.setVisibility(View.VISIBLE);
					for (TotalDataEntity l:checkouts.getTotal_data()) {
						if ("point_cash_amount".equals(l.getCode())) {
							Log.d("point cash amount text", l.getName());
							rewardText.setText(l.getName());
							rewardPrice.setText(l.getDisplay());
							orderCreate.getReward().setPoint_cash(l.getValue());
						}
					}
					rewardText.setTextColor(Color.parseColor(color));
					rewardPrice.setTextColor(Color.parseColor(color));
					orderCreate.getReward().setUse_point_cash(1);
				}else{
					rewardRow2Lay.setVisibility(View.GONE);
					useReward.setVisibility(View.VISIBLE);
					rewardPrice.setVisibility(View.GONE);
					useReward.setBackgroundColor(Color.parseColor("#a6a6a6")); 
					useReward.setEnabled(false);
					rewardText.setText(checkouts.getReward().getDescription().getMessage());
				}
				rewardText.setTextColor(Color.parseColor(color));
			}else{
				// Point cash not in use: the use button is disabled when the description is
				// inactive, or when every item is charity and an extra message exists. Otherwise
				// the button is enabled and usePointCash reset to 0. Either way the order records
				// use_point_cash 0.
				if (!checkouts.getReward().getDescription().getActive() || (checkouts.getReward().getAll_is_charity() && !checkouts.getReward().getExtra_message().equals("")) ){
					rewardRow2Lay.setVisibility(View.GONE);
					useReward.setVisibility(View.VISIBLE);
					rewardPrice.setVisibility(View.GONE);
					useReward.setBackgroundColor(Color.parseColor("#a6a6a6")); 
					useReward.setEnabled(false);
					rewardText.setVisibility(View.VISIBLE);
					rewardText.setText(checkouts.getReward().getDescription().getMessage());
					rewardText.setTextColor(Color.parseColor(color));
				}else{
					rewardRow2Lay.setVisibility(View.GONE);
					useReward.setVisibility(View.VISIBLE);
					rewardPrice.setVisibility(View.GONE);
					rewardText.setVisibility(View.GONE);
					useReward.setBackgroundColor(Color.parseColor("#ff7575")); 
					useReward.setEnabled(true);
					usePointCash=0;
				}
				orderCreate.getReward().setUse_point_cash(0); //will not use point cash to pay
			}
			// A non-empty extra message is shown under the reward row, tinted with the description
			// color when one is given.
			if (!checkouts.getReward().getExtra_message().equals("")){
				rewardExtraLay.setVisibility(View.VISIBLE);
				rewardExtraMsg.setText(checkouts.getReward().getExtra_message());
				if(color!=null)
					rewardExtraMsg.setTextColor(Color.parseColor(color));
			}else
				rewardExtraLay.setVisibility(View.GONE);
		}
		// At most one method gets the total and the others are written as zero. For "Paypal" with
		// a total value of "250.5", paypal_amount is "250.5", while payease, alipay and tenpay
		// amounts are "0.0", because String.valueOf(0f) is "0.0". Only the Octopus amount goes
		// through NumberFormat, with the argument 1.
		float paypal = 0;
		if ("Paypal".equals(payMethod)) {
			paypal = getTotalPriceFloat(orderTypeString);
			
		}
		orderCreate.setPaypal_amount(String.valueOf(paypal));
		
		float payease = 0;
		if ("Payease".equals(payMethod)) {
			payease = getTotalPriceFloat(orderTypeString);
		}
		orderCreate.setPayease_amount(String.valueOf(payease));
		
		float octopus = 0;
		if ("Octopus".equals(payMethod)) {
			octopus = getTotalPriceFloat(orderTypeString);
		}
		orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus, 1));
		
		float alipay = 0;
		if ("Ali-pay".equals(payMethod)) {
			alipay = getTotalPriceFloat(orderTypeString);
		}
		orderCreate.setAlipay_amount(String.valueOf(alipay));
		
		float tenpay = 0;
		if ("Tenpay_deprecated".equals(payMethod)) {
			tenpay = getTotalPriceFloat(orderTypeString);
		}
		orderCreate.setTenpay_amount(String.valueOf(tenpay));
	}


	/**
	 * optionCreate holds product_option_id, product_option_value_id and the option value at
	 * indexes 0 to 2, compared in that order with the checkout option. It needs at least three
	 * entries.
	 */
	private static boolean isSameOption(String[] optionCreate, OptionDataEntity optionCheckout) {
		if (optionCreate[0].equals(optionCheckout.getProduct_option_id()) && optionCreate[1].equals(optionCheckout.getProduct_option_value_id()) && optionCreate[2].equals(optionCheckout.getOption_value())) {
			return true;
		}else
			return false;
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * The notice's confirm button drops the saved shipping choice, clears the radio group,
	 * discards the step-2 adapter and starts a full GrabInfoAsync. With the step still at 2, the
	 * 200 result rebuilds the delivery list through loadStep2.
	 */
	private static void setOverweightFunction(final Activity mActivity, String notice_string) { //set click on listener for overweight dialog
		AppApplication.dialogoneChoose(mActivity, notice_string, mActivity.getString(R.string.confirm),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("spinnerselectbefore", spinnerselect.toString());
				Log.d("mshippinggroup", Integer.toString(mShippingGroup.getCheckedRadioButtonId()));
				spinnerselect.clear();
				Log.d("spinnerselectafter", spinnerselect.toString());
				mShippingGroup.clearCheck();
				AppApplication.dialog.dismiss();
				mCartStep2Adapter = null;
				new GrabInfoAsync(mActivity).execute();
			}
		}, false);
	}

	/**
	 * Returns the index of the first vendor whose type equals italmenu, ignoring case, or -1.
	 * Types [null, "ItalMenu"] give 1. When nothing matches, the loop leaves i equal to the list
	 * size.
	 */
	public static int getItalMenuVendorIndex(CheckPriceResult checkoutsResult){
		int i;
		for (i = 0; i < checkoutsResult.getVendors().size(); i++) {
			if (checkoutsResult.getVendors().get(i).getVendor_type()!=null && checkoutsResult.getVendors().get(i).getVendor_type().equalsIgnoreCase("italmenu")) {
				break;
			}
		}
		if (i==checkoutsResult.getVendors().size())
			return -1;
		else
			return i;
	}
	
	/**
	 * Takes the vendor id of the last italmenu vendor in checkouts, then returns that vendor's
	 * position in orderCreate's vendor list. Returns -1 when either lookup fails.
	 */
	public static int getItalMenuVendorIndexFromOrderCreate(){
		String vendorTypeIta = null;
		for (int i = 0; i < checkouts.getVendors().size(); i++) {
			if (checkouts.getVendors().get(i).getVendor_type()!=null && checkouts.getVendors().get(i).getVendor_type().equalsIgnoreCase("italmenu")) {
				vendorTypeIta = checkouts.getVendors().get(i).getVendor_id();
			}
		}
		if (orderCreate!=null && vendorTypeIta!=null) {
			for (int i = 0; i < orderCreate.getVendors().size(); i++) {
				if (orderCreate.getVendors().get(i).getVendor_id().equals(vendorTypeIta)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * This and the three total getters below scan checkouts' total_data for one code, copy its
	 * label into the matching static TextView as a side effect, and return its display text. A
	 * missing code gives "0", except the shipping total, which gives "$0".
	 */
	public static String getTotalProductPrice(){
		String item;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if ("product_total".equals(l.getCode())) {
				total_product_text.setText(l.getName());
				item  = l.getDisplay();
				return item;
			}
		}
		return "0";		
	}

	public static String getTotalShippingFee(){
		String item;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if ("shipping_total".equals(l.getCode())) {
				total_shipping_text.setText(l.getName());
				item  = l.getDisplay();
				return item;
			}
		}
		return "$0";
	}
	
	public static String getTotalPrice(){
		String item ;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if ("order_total".equals(l.getCode())) {
				total_price_text.setText(l.getName());
				item  = l.getDisplay();
				return item;
			}
		}
		return "0";
	}
	
	public static String getDiscountPrice(){
		String item ;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if ("discount_total".equals(l.getCode())) {
				discount_text.setText(l.getName());
				item  = l.getDisplay();
				return item;
			}
		}
		return "0";
	}

	/**
	 * Parses the raw value rather than the display text. A missing code gives 0, and a value that
	 * is not a number makes Float.parseFloat throw NumberFormatException.
	 */
	public static float getTotalPriceFloat(String total_code){
		float item;
		for (TotalDataEntity l:checkouts.getTotal_data()) {
			if (total_code.equals(l.getCode())) {
				item  = Float.parseFloat(l.getValue());
				return item;
			}
		}
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.cart));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home icon steps back exactly as onBackPressed does. Step 0 finishes with result 200, 1
	 * reloads the cart list, 2 re-prices the saved OrderCreate with a 201 reload, and 3 rebuilds
	 * the payment list. The cart item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		 if (itemId == R.id.cart) {
			return false;
		} else if (itemId == android.R.id.home) {
			if (currentstep > 0) {
				currentstep--;
			}

			if (currentstep == 0) {
				setResult(200);
				this.finish();
			} else if (currentstep == 1) {
				new GrabInfoAsync(CartSimplifyActivity.this).execute();
			} else if (currentstep == 2) {
				new GrabInfoAsync(CartSimplifyActivity.this,true ,true).execute();
				cartImg.setBackgroundResource(R.drawable.progress_bar2_cart);
			} else if (currentstep == 3) {
				cartImg.setBackgroundResource(R.drawable.progress_bar3_cart);
				loadStep3();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Redraws the cart icon and its badge count each time the menu is prepared; the
	 * invalidatePanelMenu calls after cart changes lead here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		updateHotCount((TextView) ((RelativeLayout) menu.findItem(R.id.cart).getActionView()).findViewById(R.id.hotlist_hot));
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished screen alive. A
	 * message with what 0 shows the empty-cart toast and goes home; messages that arrive after the
	 * activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<CartSimplifyActivity> activityWeakReference;

		public MyHandler(CartSimplifyActivity activity) {
			activityWeakReference = new WeakReference<CartSimplifyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CartSimplifyActivity activity = activityWeakReference.get();
			if (activity != null) {
				if (msg.what == 0) {
					Toast.makeText(activity, activity.getString(R.string.noproductincart),
							Toast.LENGTH_SHORT).show();
					activity.backToHome();
				}
			}
		}
	}

	/**
	 * Switches the screen to the delivery list. It starts a fresh OrderCreate and regroups the
	 * ticked items into the five buckets, so the new CartStep2Adapter works from the current
	 * ticks.
	 */
	public static void loadStep2(Activity mActivity) {
		
		Log.d("loadStep2","enter");

		AppApplication.pagetracker(mActivity, "Android_Cart_AddShipping");
		AppApplication.doPiwikRecordScreen(mActivity, "/2_CartShipping","/2_CartShipping");
		
		orderCreate = new OrderCreate();
		divideToThreeShipping();

		mCartStep2Adapter = new CartStep2Adapter(mActivity);
		cartlist2.setAdapter(mCartStep2Adapter);
		// Returning true consumes group clicks, so the groups expanded below cannot be collapsed.
		cartlist2.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
			                            int groupPosition, long id) {
				return true;
			}
		});
		for(int i=0;i < mCartStep2Adapter.getGroupCount(); i++){
			cartlist2.expandGroup(i);
		}

		cartlist.setVisibility(View.GONE);
		cartlist2.setVisibility(View.VISIBLE);
		cartlist3.setVisibility(View.GONE);
		totalproductlay.setVisibility(View.VISIBLE);
		totalproductprice.setText(getTotalProductPrice());
		// The shipping total row is shown only when some ticked item is set for delivery.
		if (delivery.size()>0) {
			totalshippinglay.setVisibility(View.VISIBLE);
			totalshippingfee.setText(getTotalShippingFee());
		}
		totalpricelay.setVisibility(View.VISIBLE);
		free_delivery_notice.setVisibility(View.GONE);
		text_free_delivery_layout.setVisibility(View.GONE);

		totalprice.setText(getTotalPrice());
		mActivity.getWindow().invalidatePanelMenu(0);
		rewardPriceLay.setVisibility(View.GONE);
		rewardRow2Lay.setVisibility(View.GONE);
	}

	/**
	 * Returns a new list of the ticked items in cart order. The item objects themselves are
	 * shared, so changes to an item also show in the cart.
	 */
	public static List<Items> tickList(List<Items> originalItems){
		List<Items> tickedList = new ArrayList<Items>();
		for(Items item : originalItems){
			if(item.isTickit())
				tickedList.add(item);
		}

		return tickedList;
	}

	/**
	 * Shows the cart list and sets delivery mode from CartHelper.getShippingGroup. A result of -1
	 * ends the activity with a load-failure dialog, 0 marks every item for delivery, 1 for self
	 * pickup, and 2 asks the user through the radio group, keeping continue disabled until a
	 * choice is made.
	 */
	private static void loadStep1(final Activity mActivity) {
		L.e("page1");
		AppApplication.pagetracker(mActivity, "Android_Cart_CartList");
		AppApplication.doPiwikRecordScreen(mActivity, "/1_CartList","/1_CartList");
		cartlist.setVisibility(View.VISIBLE);
		cartlist2.setVisibility(View.GONE);
		continue_overweight.setVisibility(View.GONE);
		continues.setVisibility(View.VISIBLE);
		continues.setText(mActivity.getString(R.string.continue2));
		

		mCartStep1Adapter = new CartStep1Adapter(mActivity, AppApplication.cart_list);
		cartlist.setAdapter(mCartStep1Adapter);

		switch (CartHelper.getShippingGroup(checkouts)) {
			case -1:
				Log.d("Check","here3");
				AppApplication.dialogOneChooseAndFinishActivity(mActivity,
						mActivity.getString(R.string.obtainproductinforfailed),
						mActivity.getString(R.string.confirm));
				break;
			case 0:
				needShippingGroup = false;
				continues.setEnabled(true);
				continues.setBackgroundColor(mActivity.getResources().getColor(R.color.pennyblue));
				mShippingGroup.setVisibility(View.GONE);
				for (Items item : AppApplication.cart_list)
					item.setIsdelivey(0);
				break;
			case 1:
				needShippingGroup = false;
				continues.setEnabled(true);
				continues.setBackgroundColor(mActivity.getResources().getColor(R.color.pennyblue));
				mShippingGroup.setVisibility(View.GONE);
				for (Items item : AppApplication.cart_list)
					item.setIsdelivey(1);
				break;
			case 2:
					needShippingGroup = true;
					continues.setText(mActivity.getString(R.string.select_delivery));
					continues.setEnabled(false);
					continues.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					mShippingGroup.setVisibility(View.VISIBLE);
					mShippingGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(RadioGroup group,
										int checkedId) {
							continues.setEnabled(true);
							continues.setBackgroundColor(mActivity.getResources()
									.getColor(R.color.pennyblue));
							continues.setText(mActivity.getString(R.string.continue2));
							// Choosing delivery sets items whose product has shipping "1" to
							// delivery (0) and the rest to pickup (1), recording those in
							// pick_up_only. Choosing pickup does the reverse with self_take and
							// delivery_only. Items are matched to checkout products by product id,
							// and unmatched items are left as they are.
							if (checkedId == R.id.delivery) {
								pick_up_only = new ArrayList<Items>();
								delivery_only = new ArrayList<Items>();
								for (Items item : AppApplication.cart_list) {
									for (ProductsEntity l : checkouts
											.getProducts()) {
										if (item.get_product_id().equals(
												l.getProduct_id())) {
											if ("1".equals(l.getShipping()))
												item.setIsdelivey(0);
											else {
												item.setIsdelivey(1);
												pick_up_only
														.add(item);
											}
										}
									}
								}
								spinnerselect.put("shipping_group",R.id.delivery);
							} else if (checkedId == R.id.pickup) {
								pick_up_only = new ArrayList<Items>();
								delivery_only = new ArrayList<Items>();
								for (Items item : AppApplication.cart_list) {
									for (ProductsEntity l : checkouts
											.getProducts()) {
										if (item.get_product_id().equals(
												l.getProduct_id())) {
											if ("1".equals(l
													.getSelf_take()))
												item.setIsdelivey(1);
											else {
												item.setIsdelivey(0);
												delivery_only
														.add(item);
											}
										}

									}
								}
								spinnerselect.put("shipping_group",R.id.pickup);
							}
						}
					});
					// A saved choice is restored with clearCheck before check, because checking
					// the id that is already selected does not call the listener again. The
					// listener is what resets each item's method.
					if (spinnerselect.containsKey("shipping_group")){
						mShippingGroup.clearCheck();
						mShippingGroup.check(spinnerselect.get("shipping_group"));
					}
				break;
			default:
				break;
		}

		cartImg.setBackgroundResource(R.drawable.progress_bar1_cart);

		totalpricelay.setVisibility(View.GONE);
		totalproductlay.setVisibility(View.VISIBLE);
		totalproductprice.setText(getTotalProductPrice());
		totalshippinglay.setVisibility(View.GONE);
		discount_lay.setVisibility(View.GONE);
		rewardRow2Lay.setVisibility(View.GONE);
		rewardPriceLay.setVisibility(View.GONE);

		// A free_shipping_notice entry in the totals shows its display text above the list.
		for(TotalDataEntity item : checkouts.getTotal_data()){
			Log.d("label", item.getCode());
			if (item.getCode().equals("free_shipping_notice")) {
				text_free_delivery_layout.setVisibility(View.VISIBLE);
				free_delivery_notice.setVisibility(View.VISIBLE);
				String text = item.getDisplay();
				free_delivery_notice.setText(text);
			}
		}

	}


	/**
	 * Switches to the payment list. It resets point cash, stops the step-2 adapter's subscription
	 * and groups ticked items by shop. For a B2B cart it also copies the server's discount for
	 * that vendor into the user's first B2B record.
	 */
	private void loadStep3() {
		L.e("page3");
		AppApplication.pagetracker(this, "Android_Cart_Pay");
		AppApplication.doPiwikRecordScreen(this, "/3_CartPayment","/3_CartPayment");
		usePointCash = 0; 
		cartlist2.setVisibility(View.GONE);
		cartlist3.setVisibility(View.VISIBLE);
		mCartStep2Adapter.stopSubscribe();
		continue_overweight.setVisibility(View.GONE);
		continues.setVisibility(View.VISIBLE);

		dividedByShop(tickList(AppApplication.cart_list));
		
		if(hasTickedB2bProductInCart()){ //has b2b
			for(VendorsEntity checkOutVendor : checkouts.getVendors()){
				if(checkOutVendor.getVendor_id().equals(
						UserActivity.usermsg.get(0)
						.getUserB2Bs().get(0).getVendor_id())){
					UserActivity.usermsg.get(0).getUserB2Bs().get(0).setDiscount(String.valueOf(checkOutVendor.getDiscount()));
				}
			}
		}
		
		mCartStep3Adapter = new CartStep3Adapter(this);
		cartlist3.setAdapter(mCartStep3Adapter);
		cartlist3.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 is not a payment method, so row n selects payment_methods index n-1.
				// Tapping row 2 picks the second method for every vendor, and for the
				// free-shipping group when it has products; a 201 reload then re-prices the order
				// and updateStep3Info writes the new amounts.
				if(position > 0){
					mCartStep3Adapter.setSelectedItem(position);
					mCartStep3Adapter.notifyDataSetChanged();
					for(Vendors vendors : orderCreate.getVendors()){
						vendors.setPayment_method(checkouts.getPayment_methods().get(position-1));
					}
					if(orderCreate.getFree_shipping()!=null && orderCreate.getFree_shipping().getProducts().size()>0)
						orderCreate.getFree_shipping().setPayment_method(checkouts.getPayment_methods().get(position-1));
					Log.i("testProduct","GrabInfoAsync");
					new GrabInfoAsync(CartSimplifyActivity.this, true, true).execute();
				}
				
			}
		});
		
		cartlist.setVisibility(View.GONE);
		cartImg.setBackgroundResource(R.drawable.progress_bar3_cart);
		
		// The reward buttons only flip usePointCash and re-price. The server reply decides what
		// the reward row shows.
		useReward.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				usePointCash = 1;
				new GrabInfoAsync(CartSimplifyActivity.this, true, true).execute();
			}
		});
		cancelReward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				usePointCash = 0;
				new GrabInfoAsync(CartSimplifyActivity.this, true, true).execute();
			}
		});
	}

	/**
	 * transaction_id joins the app id and the current time in milliseconds, so an id "abc" at 5000
	 * ms gives "abc-5000". Each payment screen prefixes it with its method name. An empty ticked
	 * cart only gets a toast.
	 */
	private void payFunction() {
		if (!cartIsEmpty()) {
			Time time = new Time();
			time.setToNow();

			transaction_id = AppApplication.getId() + "-"
					+ time.toMillis(true);
			createOrder();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.totalmoneycanto),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the whole orderCreate as one JSON field named order. Any method with an amount above 0
	 * gets status 1, which marks it as still to be launched.
	 */
	private void checkOutClient() {
			RequestParams params = new RequestParams();
			
			Gson gson = new Gson();
			String json = gson.toJson(orderCreate);
			params.put("order", json);

			Log.i("order", "order:"+json);

		
		if (orderCreate.getOctopus_amount()!=null && Float.valueOf(orderCreate.getOctopus_amount())>0) {
			octopusStatus=1;
		}else{
			octopusStatus=0;
		}
		if (orderCreate.getPaypal_amount()!=null && Float.valueOf(orderCreate.getPaypal_amount())>0) {
			paypalStatus=1;
		}else{
			paypalStatus=0;
		}
		if (orderCreate.getTenpay_amount()!=null && Float.valueOf(orderCreate.getTenpay_amount())>0) {
			tenpayStatus=1;
		}else{
			tenpayStatus=0;
		}
		if (orderCreate.getAlipay_amount()!=null && Float.valueOf(orderCreate.getAlipay_amount())>0) {
			alipayStatus=1;
		}else{
			alipayStatus=0;
		}
			
			HkdayRestClient.post(Url.getCheckoutUrl(), params,
					90000, new AsyncHttpResponseHandler() {

						@SuppressLint("LongLogTag")
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								String resp = new String(arg2, "UTF-8");
								Log.i("resp", resp);
								
								// Only a body containing Order_id counts as created. A body
								// mentioning warning or error is parsed as a JSON array whose
								// first object carries the message, and anything else is reported
								// as a failure. Each failure path lowers the step.
								if (resp.contains("Order_id")) {
									try {
										Gson gson = new Gson();
										String orderjson = resp;
										orderReponse = gson.fromJson(orderjson, OrderReponse.class);
										// createPaypalPayment's worker thread reads this once, so it
										// is set after orderReponse has been parsed and before the
										// thread starts.
										threadisfinish = true;
										RequestParams params = new RequestParams();
										String cash_orderid_array = "[";
										// Cash and enquiry order ids are joined into one bracketed
										// list and settled first through payLaterClient, which
										// then starts any online payment. Cash [11,12] and Enquiry
										// [13] give "[11,12,13]". Cash [11] alone gives "[11,",
										// the trailing comma is cut, and the result is "[11]".
										if (orderReponse.getOrder_id().containsKey(CASH) || orderReponse.getOrder_id().containsKey(ENQUIRY) ) {
											if (orderReponse.getOrder_id().get(CASH)!=null) {
												for(int i = 0; i < orderReponse.getOrder_id().get(CASH).length; i++){
													if (i<orderReponse.getOrder_id().get(CASH).length-1)
														cash_orderid_array+=orderReponse.getOrder_id().get(CASH)[i]+",";
													else
														cash_orderid_array+=orderReponse.getOrder_id().get(CASH)[i];
												}
												cash_orderid_array+=",";
											}
											if (orderReponse.getOrder_id().get(ENQUIRY)!=null) {
												for(int i = 0; i < orderReponse.getOrder_id().get(ENQUIRY).length; i++){
													if (i<orderReponse.getOrder_id().get(ENQUIRY).length-1)
														cash_orderid_array+=orderReponse.getOrder_id().get(ENQUIRY)[i]+",";
													else
														cash_orderid_array+=orderReponse.getOrder_id().get(ENQUIRY)[i];
												}
											}
											else
												cash_orderid_array = cash_orderid_array.substring(0, cash_orderid_array.length()-1);
											cash_orderid_array+="]";
											params.add("order_id", cash_orderid_array);
											params.add("amount", orderCreate.getTotal_price());
											params.add("type", "normal");
											Log.e("PARAMS",cash_orderid_array);
											payLaterClient(params);
										}else {
											// Without cash parts, the first pending online method
											// is launched directly, in the order PayPal, Octopus,
											// Tenpay, Alipay. The others wait for the previous
											// result in onActivityResult.
											if (paypalStatus==1 || octopusStatus==1 || tenpayStatus==1 || alipayStatus==1) {
												deleteCashOrder();
												dismissProgress();
												if (paypalStatus==1)
													createPaypalPayment();
												else if (octopusStatus==1)
												{
													Log.i("createoctopus", "2");
													createOctopusPayment();
												}
												else if (tenpayStatus==1)
													createTenpayPayment();
												else if (alipayStatus==1)
													createAliPayment();
												else {
													currentstep--;
													Toast.makeText(getApplication(), "Invalid Payment method", Toast.LENGTH_SHORT).show(); 
												}	
											}else {
												// With nothing to pay online, the order ids go to
												// payLaterClient. When the order uses point cash
												// they are sent as point_cash with its amount;
												// otherwise they are sent as a normal settlement of
												// "0".
												String orderIdArray = makePaymentTypeArray();
												params.add("order_id", orderIdArray);
												if ( orderCreate.getReward().getPoint_cash()==null) {
													params.add("amount", "0");
													params.add("type", "normal");
												}else {
													params.add("amount", orderCreate.getReward().getPoint_cash());
													params.add("type", "point_cash");
												}
												payLaterClient(params);
											}
										}
									} catch (Exception e) {
										dismissProgress();
										e.printStackTrace();
										currentstep--;
										Log.e("order id error",e.toString());
										Toast.makeText(
												getApplication(),
												getString(R.string.addorderfailed),
												Toast.LENGTH_SHORT)
												.show();
										Log.i("handle with adding order",
												resp);
									}
								} else {
									if (resp.contains("warning") || resp.contains("error")) {
										JSONArray jArray = new JSONArray(resp);
										JSONObject object = jArray.getJSONObject(0);
										currentstep--;
										progress.dismiss();
										String warning = null;
										if (object.has("warning")) {
											warning = object.getString("warning");
										}else
											if (object.has("error")) {
												warning = object.getString("error");
											}
										if (warning!=null) {
											Toast.makeText(getApplication(), getString(R.string.addorderfailed)+"\n"+warning,
													Toast.LENGTH_SHORT).show();
										}
										Log.i("handle with adding order",
												resp);
									} else {
										currentstep--;
										dismissProgress();
										Toast.makeText(getApplication(),
												"Create PayPal payment fail",
												Toast.LENGTH_SHORT).show();
										Log.i("handle with adding order",
												resp);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("error",e.toString());
								dismissProgress();
								currentstep--;
								Toast.makeText(CartSimplifyActivity.this,
										getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							dismissProgress();
							Log.e("error",arg3.toString());
							currentstep--;
							Toast.makeText(CartSimplifyActivity.this,
									getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
						}
					});
	}

	/**
	 * Uses only the first method present, in the order PAYPAL, PAYEASE, OCTOPUS, TENPAY, ALIPAY.
	 * PAYEASE ids [7,8] give "[7,8]", and no ids at all give "[]".
	 */
	private String makePaymentTypeArray() {
		String orderId = "[";

		if (orderReponse.getOrder_id().get(PAYPAL) != null) {
			for(int i = 0; i < orderReponse.getOrder_id().get(PAYPAL).length; i++){
				if (i < orderReponse.getOrder_id().get(PAYPAL).length -1)
					orderId += orderReponse.getOrder_id().get(PAYPAL)[i]
							+ ",";
				else{
					orderId += orderReponse.getOrder_id().get(PAYPAL)[i];
				} 
			}
		} else if (orderReponse.getOrder_id().get(PAYEASE) != null) {
			for(int i = 0; i < orderReponse.getOrder_id().get(PAYEASE).length; i++){
				if (i < orderReponse.getOrder_id().get(PAYEASE).length -1)
					orderId += orderReponse.getOrder_id().get(PAYEASE)[i] + ",";
				else{
					orderId += orderReponse.getOrder_id().get(PAYEASE)[i];
				}
			}
		} else if (orderReponse.getOrder_id().get(OCTOPUS) != null) {
			for(int i = 0; i < orderReponse.getOrder_id().get(OCTOPUS).length; i++){
				if (i < orderReponse.getOrder_id().get(OCTOPUS).length -1)
					orderId += orderReponse.getOrder_id().get(OCTOPUS)[i] + ",";
				else{
					orderId += orderReponse.getOrder_id().get(OCTOPUS)[i];
				}
			}
		} else if (orderReponse.getOrder_id().get(TENPAY) != null) {
			for(int i = 0; i < orderReponse.getOrder_id().get(TENPAY).length; i++){
				if (i < orderReponse.getOrder_id().get(TENPAY).length -1)
					orderId += orderReponse.getOrder_id().get(TENPAY)[i] + ",";
				else{
					orderId += orderReponse.getOrder_id().get(TENPAY)[i];
				} 
			}
		}else if (orderReponse.getOrder_id().get(ALIPAY) != null) {
			for(int i = 0; i < orderReponse.getOrder_id().get(ALIPAY).length; i++){
				if (i < orderReponse.getOrder_id().get(ALIPAY).length -1)
					orderId += orderReponse.getOrder_id().get(ALIPAY)[i] + ",";
				else{
					orderId += orderReponse.getOrder_id().get(ALIPAY)[i];
				} 
			}
		}
		orderId+="]";
		return orderId;
	}

	/**
	 * Runs only for a non-zero Tenpay amount. Several order ids are sent as a bracketed list and a
	 * single one as the bare id, so [42] gives "42". The payment screen gets the amount, ids,
	 * method name and a Tenpay- prefixed transaction id, and its result comes back through
	 * TenpayActivityResult.
	 */
	private void createTenpayPayment() {
		if (orderCreate.getTenpay_amount()!=null&&Float.valueOf(orderCreate.getTenpay_amount())!=0) {
			if (orderReponse.getOrder_id().get(TENPAY).length > 1) {
				tenpay_orderid_array = "[";
				for(int i = 0; i < orderReponse.getOrder_id().get(TENPAY).length; i++){
					if (i < orderReponse.getOrder_id().get(TENPAY).length -1)
						tenpay_orderid_array += orderReponse.getOrder_id().get(TENPAY)[i] + ",";
					else{
						tenpay_orderid_array += orderReponse.getOrder_id().get(TENPAY)[i];
					}
				}
				tenpay_orderid_array+="]";
			}else{
				tenpay_orderid_array = "";
				tenpay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(TENPAY)[0]);
			}
			Log.i("tenpay", AppApplication.octopusMID + " "+orderCreate.getOctopus_amount()+" "+"Octopus-"
					+ transaction_id+" orderid:"+tenpay_orderid_array);
			Intent intent = new Intent(this,AsiaActivity.class);
			intent.putExtra("amount", orderCreate.getTenpay_amount());
			intent.putExtra("order_id", tenpay_orderid_array);
			intent.putExtra("payment_method", TENPAY);
			intent.putExtra("transaction_id", "Tenpay-" + transaction_id);	
			startActivityForResult(intent,TENPAY_REQ);
		}		
	}
	
	/**
	 * Works like createTenpayPayment for Ali-pay, with an Alipay- prefix and ALIPAY_REQ.
	 * alipay_orderid_array is kept so that completeRalvoLix can report the same ids.
	 */
	private void createAliPayment() {
		if (orderCreate.getAlipay_amount()!=null&& Float.valueOf(orderCreate.getAlipay_amount())!=0) {
			if (orderReponse.getOrder_id().get(ALIPAY).length > 1) {
				alipay_orderid_array = "[";
				for(int i = 0; i < orderReponse.getOrder_id().get(ALIPAY).length; i++){
					if (i < orderReponse.getOrder_id().get(ALIPAY).length -1)
						alipay_orderid_array += orderReponse.getOrder_id().get(ALIPAY)[i] + ",";
					else{
						alipay_orderid_array += orderReponse.getOrder_id().get(ALIPAY)[i];
					}
				}
				alipay_orderid_array+="]";
			}else{
				alipay_orderid_array = "";
				alipay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(ALIPAY)[0]);
			}
			Log.i("alipay", AppApplication.octopusMID + " "+orderCreate.getOctopus_amount()+" "+"Octopus-"
					+ transaction_id+" orderid:"+alipay_orderid_array);
			Intent intent = new Intent(this,AsiaActivity.class);
			intent.putExtra("amount", orderCreate.getAlipay_amount());
			intent.putExtra("order_id", alipay_orderid_array);
			intent.putExtra("payment_method", ALIPAY);
			intent.putExtra("transaction_id", "Alipay-"+transaction_id);
			startActivityForResult(intent,ALIPAY_REQ);
		}	
	}
	
	/**
	 * A body containing "Success" removes the Cash and Enquiry items from the cart, or clears the
	 * whole cart when no online payment is pending. The next online payment then starts in
	 * the same priority order as in checkOutClient. With no online payment pending, the plain
	 * success dialog is shown instead.
	 */
	private void payLaterClient(RequestParams params){
		HkdayRestClient.post(Url.getPayLaterUrl(), params,
				90000, new AsyncHttpResponseHandler() {

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						dismissProgress();
						try {
							String res = new String(arg2, "UTF-8");
							if (res.contains("Success")) {
								if (paypalStatus==1 || octopusStatus==1 || tenpayStatus==1 || alipayStatus==1)
									deleteCashOrder();
								else
									AppApplication.cart_list.clear();
								if (paypalStatus==1)
									createPaypalPayment();
								else if (octopusStatus==1)
								{
									Log.i("createoctopus", "1");
									createOctopusPayment();
								}
								else if (tenpayStatus==1)
									createTenpayPayment();
								else if (alipayStatus==1)
									createAliPayment();
								else {
									onPostPayment("");
								}
							} else {
								Toast.makeText(getApplication(), getString(R.string.addorderfailed),
										Toast.LENGTH_SHORT).show();
								Log.i("handle with adding order",
										res);
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error",e.toString());
							dismissProgress();
							Toast.makeText(getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();
							Log.i("handle with adding order","other");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A network failure here leaves currentstep unchanged, unlike the failures
						// in checkOutClient.
						dismissProgress();
						Log.e("error",arg3.toString());
						Toast.makeText(CartSimplifyActivity.this,
								getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Removes from the cart every item whose vendor pays by a method containing Cash, or by
	 * Enquiry; the free-shipping group is checked for Cash only. Indexes run from the end, so a
	 * removal never shifts an item not yet visited.
	 */
	protected void deleteCashOrder() {
		for (int i = 0; i < orderCreate.getVendors().size(); i++)
			if (orderCreate.getVendors().get(i).getPayment_method()
					.contains("Cash") || orderCreate.getVendors().get(i).getPayment_method().equals(ENQUIRY))
				for (int j = AppApplication.cart_list.size() - 1; j > -1; j--) {
					if (AppApplication.cart_list.get(j).get_vendor_id()
							.equals(orderCreate.getVendors().get(i).getVendor_id())) {
						AppApplication.cart_list.remove(j);
					}
				}
		
		if (orderCreate.getFree_shipping().getPayment_method()!=null)
			for(int i = 0; i < orderCreate.getFree_shipping().getVendors().size(); i++)
				if (orderCreate.getFree_shipping().getPayment_method().contains("Cash")){
					for (int j = AppApplication.cart_list.size() - 1; j > -1; j--) {
						if (AppApplication.cart_list.get(j).get_vendor_id()
								.equals(orderCreate.getFree_shipping().getVendors().get(i).getVendor_id())) {
							AppApplication.cart_list.remove(j);
						}
					}
				}
		
		Toast.makeText(
				getApplication(),
				getString(R.string.addordersuccess),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works like deleteCashOrder but for one exact method name. It is called once that method is
	 * confirmed paid, so only unpaid items stay in the cart.
	 */
	protected void deleteOnlineOrder(String payment) {
		Log.i("deleteonline", payment);
		for(int i = 0; i < orderCreate.getVendors().size(); i++){
			if (orderCreate.getVendors().get(i).getPayment_method().equals(payment)) {
				Log.i("deleteonline", "1");
				for (int j = AppApplication.cart_list.size() - 1; j > -1; j--) {
					if (AppApplication.cart_list.get(j).get_vendor_id()
							.equals(orderCreate.getVendors().get(i).getVendor_id())) {
						AppApplication.cart_list.remove(j);
						Log.i("deleteonline", "2");
					}
				}
			}
		}
		
		if (orderCreate.getFree_shipping().getPayment_method()!=null)
			for(int i = 0; i < orderCreate.getFree_shipping().getVendors().size(); i++)
				if (orderCreate.getFree_shipping().getPayment_method().equals(payment)){
					for (int j = AppApplication.cart_list.size() - 1; j > -1; j--) {
						if (AppApplication.cart_list.get(j).get_vendor_id()
								.equals(orderCreate.getFree_shipping().getVendors().get(i).getVendor_id())) {
							AppApplication.cart_list.remove(j);
						}
					}
				}
	}

	/**
	 * Shows the progress dialog that checkOutClient's handlers later close. Coupon products are
	 * split into single units: a coupon line with quantity 3 is removed, and the same Products
	 * object, now with quantity "1", is appended three times.
	 */
	private void createOrder() {
		progress = ProgressDialog.show(CartSimplifyActivity.this,"", getString(R.string.loading));
		hascoupon = false;
		for (Items item : AppApplication.cart_list) {
			// The cart item type decides the extra notices in onPostPayment: "code" sets hascode
			// here, and "coupon" sets hascoupon below.
			if (item.getType().equals("code"))
				hascode=true;
		}
		
		for (int i = 0; i < orderCreate.getVendors().size(); i++) {
			for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
				for (int k = 0; k < AppApplication.cart_list.size(); k++) {
					if (orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(AppApplication.cart_list.get(k).get_product_id())) {
						if (AppApplication.cart_list.get(k).getType().equals("coupon")) {
							hascoupon = true;
							Products lasta = orderCreate.getVendors().get(i).getProducts().get(j);
							orderCreate.getVendors().get(i).getProducts().remove(j);
							
							int a = Integer.valueOf(lasta.getQuantity());
							lasta.setQuantity("1");
							
							for (int l = 0; l < a; l++) {
								orderCreate.getVendors().get(i).getProducts().add(lasta);
							}
						}
					}
				}
			}
		}
		checkOutClient();
	}
	
	/**
	 * On a new thread, builds a PayPal authorization in HKD for the PayPal amount, described as
	 * PayPal- plus the transaction id, and starts the PayPal PaymentActivity with
	 * REQUEST_CODE_PAYMENT. The amount string must parse as a BigDecimal.
	 */
	private void createPaypalPayment() {
		dismissProgress();
		if (orderCreate.getPaypal_amount()!=null) {			
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (threadisfinish) {
						
								PayPalPayment thingToBuy = new PayPalPayment(
										new BigDecimal(
												orderCreate.getPaypal_amount()), "HKD",
												"PayPal"+"-"+transaction_id, PayPalPayment.PAYMENT_INTENT_AUTHORIZE);

								Log.i("listview", "paypal "
										+ new BigDecimal(
												orderCreate.getPaypal_amount())
												+ " " + "PayPal"+transaction_id);

								Intent pay = new Intent(
										CartSimplifyActivity.this, PaymentActivity.class);
								pay.putExtra(PaymentActivity.EXTRA_PAYMENT,
										thingToBuy);
								startActivityForResult(pay,
										REQUEST_CODE_PAYMENT);
							
					}
				}
			}).start();
	}
	}

	/**
	 * Runs only for a non-zero amount. When PayAppChecking reports the payment app installed
	 * ("T"), it passes the merchant id, the amount, an Octopus- transaction reference and the
	 * order ids (formatted as in createTenpayPayment) to PayInit, and starts its intent with
	 * REQ_CODE. Otherwise it opens the app's store listing through a market: URI.
	 */
	public void createOctopusPayment() {
		Log.i("octo3", "createOctopusPayment");
		if (orderCreate.getOctopus_amount()!=null&&Float.valueOf(orderCreate.getOctopus_amount())!=0) {
			boolean status = new PayAppChecking(CartSimplifyActivity.this).isAppInstalled().equals("T");
			if (status) {
				String orderid_array = "";
				if (orderReponse.getOrder_id().get(OCTOPUS).length > 1) {
					orderid_array = "[";
					for(int i = 0; i < orderReponse.getOrder_id().get(OCTOPUS).length; i++){
						if (i < orderReponse.getOrder_id().get(OCTOPUS).length -1)
							orderid_array += orderReponse.getOrder_id().get(OCTOPUS)[i] + ",";
						else{
							orderid_array += orderReponse.getOrder_id().get(OCTOPUS)[i];
						}
					}
					orderid_array+="]";
				}else{
					orderid_array = String.valueOf(orderReponse.getOrder_id().get(OCTOPUS)[0]);
				}
				Log.i("Octo", AppApplication.octopusMID + " "+orderCreate.getOctopus_amount()+" "+"Octopus-"
						+ transaction_id+" orderid:"+orderid_array);
				Octopuspayment = new PayInit(CartSimplifyActivity.this,
						AppApplication.octopusMID, "344", orderCreate.getOctopus_amount(),
						"Octopus" + "-" + transaction_id, /* order_id */orderid_array);
				startActivityForResult(this.Octopuspayment.genIntent(), REQ_CODE);
			} else {
				Intent intent = new Intent();
				intent.setData(Uri
						.parse("market://details?id=com.octopuscards.nfc_reader"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Every payment result lands here. The Octopus branch reports, clears paid items and chains to
	 * Tenpay or Alipay; the PayPal branch chains to Octopus, Tenpay or Alipay. Whichever method
	 * still has status 1 is started next.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both wallet handlers see every result and act only on their own request codes, so they
		// run before the Octopus and PayPal branches.
		AlipayActivityResult(requestCode, resultCode, data);
		TenpayActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE) {
			Log.i("octopus", "here");
			// The Octopus fields are cleared first, so onPostPayment never shows values from an
			// earlier attempt.
			octopus_status = null;
			octopus_payRef = null;
			octopus_errMsg = null;
			octopus_amount = null;
			octopus_orderRef =null;
			octopus_timestamp = null;
			if (resultCode == RESULT_OK) {
			    // query the payment status after a successful return
			    if(null != data){  
			        octopus_status = Octopuspayment.query();
			        octopus_payRef = data.getStringExtra("pay_payRef");
			    }
			} else if (resultCode == -2){
					 if(null != data){
						 octopus_errMsg = data.getStringExtra("pay_errMsg");
					 }
			}
			// Non-null data overwrites the error message again, so pay_errMsg is read whatever the
			// result code.
			if (data != null) {
				octopus_errMsg = data.getStringExtra("pay_errMsg");
			}
			octopus_amount = orderCreate.getOctopus_amount();
			octopus_orderRef =  "Octopus"+"-"+transaction_id;
			octopus_timestamp = String.valueOf(new Date());
			Log.i("octo2",octopus_payRef+" "+octopus_status);
			// The status is queried again, and this string alone sets octopusStatus: "0" gives 0,
			// "2" gives 2, "-1" and "1" give -1, "3" gives -2, and other strings leave it
			// unchanged. octopus_status, which onPostPayment reads, is filled only on RESULT_OK
			// with data.
			String statusStr = Octopuspayment.query();

			Log.i("octopus", statusStr+" "+transaction_id+" "+octopus_errMsg);
			switch (statusStr) {
			case "-1":
				Toast.makeText(CartSimplifyActivity.this, "Invaild transation!", Toast.LENGTH_SHORT).show();
				octopusStatus = -1;
				break;
			case "0":
				 Toast.makeText(CartSimplifyActivity.this,"Transaction accepted successfully", Toast.LENGTH_SHORT).show();
				 octopusStatus = 0;
				 break;
			case "1":
				 Toast.makeText(CartSimplifyActivity.this,"Transation rejected.", Toast.LENGTH_SHORT).show();
				 octopusStatus = -1;
				 break;
			case "2":
				 Toast.makeText(CartSimplifyActivity.this,"Transation is pending, status will be updated within 2hours.", Toast.LENGTH_SHORT).show();
				 octopusStatus = 2;
				 break;
			case "3":
				 Toast.makeText(CartSimplifyActivity.this,"Transation not submitted. No money will be reduced.", Toast.LENGTH_SHORT).show();
				 octopusStatus = -2;  
				 break;

			default:
				break;
			}
				// The result is reported to the server in the background, accepted items leave the
				// cart, the outcome is shown, and then the next pending wallet payment starts.
				octopusExecute();
				if (octopusStatus==0) {
					deleteOnlineOrder(OCTOPUS);	
				}else {
					paymentFailed();
				}
				onPostPayment(getString(R.string.octopus));
				if (tenpayStatus == 1)
					createTenpayPayment();
				else if (alipayStatus==1)
					createAliPayment();
		}
		// On OK, the confirmation is kept in confirm and paypalExecute reports it; paypalExecute's
		// reply handler removes the paid items and shows the result. Cancel sets -2 and invalid
		// extras set -1, and both return to step 3.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						Log.i(TAG, confirm.toJSONObject().toString(4));

						Log.i(TAG, confirm.getPayment().toJSONObject()
								.toString(4));
						paypalExecute();
						if (paypalStatus==2) {
							deleteOnlineOrder(PAYPAL);
							onPostPayment(getString(R.string.paypal));
						}
					} catch (JSONException e) {
						Log.e(TAG,
								"an extremely unlikely failure occurred: ",
								e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				paymentFailed();
				paypalStatus = -2;
				 Log.i(TAG, "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				paypalStatus = -1;
				paymentFailed();
				Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
			Log.i("createoctopus", "3");
			if (octopusStatus == 1)
			{
				Log.i("createoctopus", "4");
				createOctopusPayment();
			}
			else if (tenpayStatus == 1)
				createTenpayPayment();
			else if (alipayStatus == 1)
				createAliPayment();
		} else if (requestCode == MY_SCAN_REQUEST_CODE) {
			// A card.io scan result is summarized with the redacted number, the expiry when valid,
			// only the CVV's length, and the postal code.
			String resultStr;
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				// Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
				resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

				if (scanResult.isExpiryValid()) {
					resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
				}

				if (scanResult.cvv != null) {
					// Never log or display a CVV
					resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
				}

				if (scanResult.postalCode != null) {
					resultStr += "Postal Code: " + scanResult.postalCode + "\n";
				}
			}

			paypalExecute();
			if (paypalStatus==2) {
				deleteOnlineOrder(PAYPAL);
				onPostPayment(getString(R.string.paypal));
			}
			
			if (octopusStatus == 1)
			{
				Log.i("createoctopus", "5");
				createOctopusPayment();
			}
		}
		
		// Refreshes the cart badge, since any branch above may have removed items.
		getWindow().invalidatePanelMenu(0);
	}

	/**
	 * Result -1 (RESULT_OK) is success: completeRalvoLix reports it only when the returned
	 * transaction id matches, and the Ali-pay items are removed either way. -100 reports a
	 * failure. RESULT_CANCELED and -101 only go back to step 3, and -101 also offers a way back to
	 * the shop.
	 */
	private void AlipayActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ALIPAY_REQ) {
			if (resultCode == RESULT_CANCELED){
				paymentFailed();
			}else if (resultCode == -100) {
				if (compareTransactionId(data)) {
					completeRalvoLix("Ali-pay", "fail", transaction_id, alipay_orderid_array);
				}
				paymentFailed();
			}else if (resultCode == -1) {
				if (compareTransactionId(data)) {
					completeRalvoLix("Ali-pay", "success", transaction_id, alipay_orderid_array);
				}
				deleteOnlineOrder(ALIPAY);
				onPostPayment(getString(R.string.alipay));
			}else if (resultCode == -101) {
				paymentFailed();
				dialogOneChooseAndGoToMain(getString(R.string.returnshoppage),
						getString(R.string.ok));
			}
		}
	}

	/**
	 * Accepts when the returned transaction_id contains the current one, so "Alipay-abc-5000"
	 * matches "abc-5000". A missing extra or a mismatch shows a toast and returns false.
	 */
	private boolean compareTransactionId(Intent data) {
		if (data!=null && data.hasExtra("transaction_id")) {
			if (data.getExtras().getString("transaction_id").contains(transaction_id)) {
				return true;
			}else{
				Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Handles results like AlipayActivityResult but without the -101 case, then starts a pending
	 * Alipay payment.
	 */
	private void TenpayActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == TENPAY_REQ) {
			if (resultCode == RESULT_CANCELED){
				paymentFailed();
			}else if (resultCode == -100) {
				if (compareTransactionId(data)) {
					completeRalvoLix("Tenpay_deprecated", "fail", transaction_id, tenpay_orderid_array);
				}
				paymentFailed();
			}else if (resultCode == -1) {
				if (compareTransactionId(data)) {
					completeRalvoLix("Tenpay_deprecated", "success", transaction_id, tenpay_orderid_array);
				}
				deleteOnlineOrder(TENPAY);
				onPostPayment(getString(R.string.tenpay));
			}
			if (alipayStatus == 1)
				createAliPayment();
		}
	}

	/**
	 * The transaction id is rebuilt from the method name without hyphens: "Ali-pay" gives
	 * "Alipay-" followed by the id, the same prefix given to the payment screen. The post does not
	 * block; success only shows a toast and failure is ignored.
	 */
	private void completeRalvoLix(String paymentName,
			String status, String transaction_id, String orderIds) {
		RequestParams params = new RequestParams();
		params.add("type", paymentName);
		params.add("status", status);
		params.add("transaction_id", paymentName.replace("-", "")+"-"+transaction_id);
		params.add("order_id", orderIds);
		 HkdayRestClient.post(Url.getRalvolixComplete(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(
							int arg0, Header[] arg1,
							byte[] arg2) {
						Toast.makeText(
								CartSimplifyActivity.this,
								getString(R.string.updateuserprofile),
								Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFailure(int arg0,
							Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});

	}

	/**
	 * Puts the flow back on step 3, so the next continue tap returns to confirmation.
	 */
	private void paymentFailed() {
		currentstep = 3;
	}

	/**
	 * Reports the Octopus result from a new thread with a blocking form POST, then reloads the
	 * user record into UserActivity.usermsg. The toast appears without waiting for either request.
	 * The thread reads octopus_status, octopus_payRef and octopus_errMsg, so onActivityResult must
	 * set them first.
	 */
	void octopusExecute() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Url.getOctopusUrl();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("result_code",octopus_status));
				params.add(new BasicNameValuePair("pay_ref",octopus_payRef));
				params.add(new BasicNameValuePair("merchant_ref", "Octopus"+"-"+transaction_id));
				params.add(new BasicNameValuePair("err_msg", octopus_errMsg));
				params.add(new BasicNameValuePair("amount", orderCreate.getOctopus_amount()));
				params.add(new BasicNameValuePair("auth_id",""));
		 
				// The order ids use the same bracketed-or-single form as the payment launch.
				if (orderReponse.getOrder_id().containsKey(OCTOPUS)) {
					if (orderReponse.getOrder_id().get(OCTOPUS).length > 1) {
						String octopus_order_id = "[";
						for(int i = 0; i < orderReponse.getOrder_id().get(OCTOPUS).length; i++){
							if (i < orderReponse.getOrder_id().get(OCTOPUS).length -1)
								octopus_order_id += orderReponse.getOrder_id().get(OCTOPUS)[i] + ",";
							else{
								octopus_order_id += orderReponse.getOrder_id().get(OCTOPUS)[i];
							}
						}
						octopus_order_id+="]";
						params.add(new BasicNameValuePair("octopus_order_id",octopus_order_id));
					}else{
						String octopus_order_id = String.valueOf(orderReponse.getOrder_id().get(OCTOPUS)[0]);
						params.add(new BasicNameValuePair("octopus_order_id",octopus_order_id));
					}
				}

				try {
					httpPost = new HttpPost(url);
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					httpPost.setEntity(formEntity);
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "UnsupportedEncodingException: " + e);
				}
				try {
					httpClient = new DefaultHttpClient();
				    HttpResponse response = httpClient.execute(httpPost);
				    HttpEntity resEntity = response.getEntity();
				    String   res   =   EntityUtils.toString(resEntity);
				    Log.i("confirm", res);
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					// The shutdown is in finally, so the connection manager is released whether or
					// not the request succeeded.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
				MyHttpClient myhttpclient = new MyHttpClient(90000,90000);
				try {
					UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(myhttpclient.executeReadRequest(Url.getAccountUrl()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		Toast.makeText(CartSimplifyActivity.this,
				getString(R.string.updateuserprofile),
				Toast.LENGTH_SHORT)
				.show();
	}

	private void showLoadingProgress() {
		progress = ProgressDialog.show(CartSimplifyActivity.this, null,getString(R.string.loading));
	}

	/**
	 * Posts both PayPal confirmation JSON strings, the session id and the bracketed PayPal order
	 * ids. Only the exact body "HelloHello Paypal" counts as executed (status 2, items removed);
	 * any other body or a failure sets status 3. Either way onPostPayment shows the result.
	 * confirm must be set before this call.
	 */
	void paypalExecute() {
		RequestParams params = new RequestParams();
		String s = confirm.toJSONObject().toString();
		String s2 = confirm.getPayment().toJSONObject().toString();
		params.add("payment", s);
		params.add("payment2", s2);
		params.add("sessionID", AppApplication.getSESSIONID());
		showLoadingProgress();
		if (orderReponse.getOrder_id().containsKey(PAYPAL)) {
				String orderId = "[";
				for(int i = 0 ; i < orderReponse.getOrder_id().get(PAYPAL).length; i++){
					if (i < orderReponse.getOrder_id().get(PAYPAL).length -1)
						orderId += orderReponse.getOrder_id().get(PAYPAL)[i] + ",";
					else{
						orderId += orderReponse.getOrder_id().get(PAYPAL)[i];
					}
				}
				orderId+="]";
				params.add("orderID", orderId);
		}

		HkdayRestClient.post(Url.getPayPalUrl(), params, 60000,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						progress.dismiss();
							Log.e("PaypalRet",new String(arg2));
							if ("HelloHello Paypal".equals(new String(arg2))) {
								paypalStatus = 2;
								deleteOnlineOrder(PAYPAL);
								onPostPayment(getString(R.string.paypal));
							}else {
								paypalStatus = 3;
								onPostPayment(getString(R.string.paypal));
							}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						progress.dismiss();
						paypalStatus = 3;
						onPostPayment(getString(R.string.paypal));
					}
				});
	}

	/**
	 * Shows the final message for one payment. When the payment counts as successful (flag), it
	 * adds coupon or code notices and starts the reward donation. The reward success note is
	 * appended as HTML only when the order reply asks for it.
	 */
	private void onPostPayment(String payment) {
		Log.i("paymentStatus", payment+" "+octopusStatus+" "+paypalStatus);
		
    	String rewardMsg = "";
    	if(orderReponse.getReward_success_msg())
    		rewardMsg = "<br><font color=\"#ff9393\">" + getString(R.string.successOrderRewardMsg) + "</font>";
    	
		boolean flag = false; 
		// For Octopus, the message lists the status text, payment reference, error, order
		// reference, amount and time, each only when set. Statuses "-1", "1" and "3" count as
		// failures, and only "0" gets the dialog that leads back to main.
		if (payment.equals(getString(R.string.octopus))) {
			flag = true;
			String md = "";
			if ("-1".equals(octopus_status)) {
				flag = false;
				md = getString(R.string.octopusfail);
			}else if ("0".equals(octopus_status)) {
				md = getString(R.string.octopussuccess);
			}else if ("1".equals(octopus_status)) {
				flag = false;
				md = getString(R.string.octopusfail);
			}else if ("2".equals(octopus_status)) {
				md = getString(R.string.octopuspending);
			}else if ("3".equals(octopus_status)) {
				flag = false;
				md = getString(R.string.octopuscancel);
			}
			if (octopus_payRef!=null) {
				md+="<br>"+getString(R.string.octopuspayref)+": "+octopus_payRef;
			}
			if (octopus_errMsg!=null) {
				md+="<br>"+getString(R.string.octopuserrormsg)+": "+octopus_errMsg;
			}
			if (octopus_orderRef!=null) {
				md+="<br>"+getString(R.string.octopusorderref)+": "+octopus_orderRef;
			}
			if (octopus_amount != null) {
				md += "<br>" + getString(R.string.octopusamount) + ": "
						+ octopus_amount;
			}
			if (octopus_timestamp!=null) {
				md+="<br>"+getString(R.string.octopustimestamp)+": "+octopus_timestamp;
			}
			if ("0".equals(octopus_status)) {
				dialogOneChooseAndGoToMain(payment+": "+md,
						getString(R.string.ok));
			}else {
				AppApplication.dialogoneChoose(this, payment+": "+md, getString(R.string.ok));
			}
		} else {
			// PayPal outcomes map to dialogs by status: -1 add failed, -2 not submitted, 2
			// success, 3 execution failed. Any other status counts as success without a dialog
			// here.
			if (payment.equals(getString(R.string.paypal))) {
				if (paypalStatus==-1) {
					flag = false;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.addorderfailed),
							getString(R.string.ok));
				}else if (paypalStatus==-2) {
					flag = false;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.addordernotsubmit),
							getString(R.string.ok));
				}else if (paypalStatus==2) {
					flag = true;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.addordersuccess)+rewardMsg,
							getString(R.string.ok));
				}else if (paypalStatus==3) {
					flag = false;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.excuteorderfailed),
							getString(R.string.ok));
				}else {
					flag = true;
				}
			}
			else
			    if (payment.equals(getString(R.string.tenpay))) {
				    flag = true;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.addordersuccess)+rewardMsg,
							getString(R.string.ok));
			    } else if(payment.equals(getString(R.string.alipay))) {
				    flag = true;
					dialogOneChooseAndGoToMain(payment+": "+getString(R.string.addordersuccess)+rewardMsg,
							getString(R.string.ok));
			    } else {
				    // An empty name, as payLaterClient passes for orders with nothing online,
				    // shows the plain success dialog.
				    flag = true;
				    dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)+rewardMsg,
                            getString(R.string.ok));
			    }
			
		}
		// A successful payment can request a second dialog: code and coupon notices take priority,
		// and the plain success text is repeated when both Octopus and PayPal ended in 0 or 2.
		if (flag) {
			if (hascode && hascoupon) {
				dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)+"<br>"+getString(R.string.max14day)+"<br>"+getString(R.string.couponddl),
						getString(R.string.ok));
			}else if (hascoupon) {
				dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)+"<br>"+getString(R.string.couponddl),
						getString(R.string.ok));
			}else if (hascode) {
				dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)+"<br>"+getString(R.string.max14day),
						getString(R.string.ok));
			}else if( (octopusStatus == 0 || octopusStatus == 2) && (paypalStatus == 0 || paypalStatus == 2) ){
				dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)+rewardMsg,
						getString(R.string.ok));
			}

			// The donation runs as an Rx stream; its results are ignored and its errors only
			// printed.
			final RewardDonationPresenter rewardDonationPresenter = new RewardDonationPresenter(CartSimplifyActivity.this);
			rewardDonationPresenter.doRewardDonation(orderReponse)
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object o) {
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});

			
		}
	}

	/**
	 * Groups items by vendor in order of first appearance: vendors A, B, A give [[A1, A3], [B2]].
	 * The outer list is cleared first, so each call starts over.
	 */
	private void dividedByShop(List<Items> cart_list) {
		items.clear();
		for (Items items2 : cart_list) {

			if (!isExist(items2.get_vendor_id())) {
				List<Items> list = new ArrayList<Items>();
				list.add(items2);
				items.add(list);
			} else {
				int it = items.size();
				for (int i = 0; i < it; i++) {
					if (items.get(i).size() > 0) {
						if (items.get(i).get(0).get_vendor_id()
								.equals(items2.get_vendor_id()))
							items.get(i).add(items2);
					}
				}
			}
		}
	}

	/**
	 * Checks only each group's first item, since every item in a group shares its vendor.
	 */
	private boolean isExist(String shopId) {
		int it = items.size();
		for (int i = 0; i < it; i++) {
			if (items.get(i).size() > 0) {
				if (items.get(i).get(0).get_vendor_id().equals(shopId))
					return true;
			}
		}
		return false;
	}

	/**
	 * Finishes the screen when nothing is ticked. The context must be an Activity for the cast.
	 */
	public static boolean cartIsEmpty(Context mcontext) {
		if (tickList(AppApplication.cart_list).isEmpty()) {
				Toast.makeText(mcontext,
						mcontext.getString(R.string.noproductisclicked),
						Toast.LENGTH_SHORT).show();
				((Activity) mcontext).finish();
				return true;
			} else {
				return false;
			}
	}

	/**
	 * Unlike cartIsEmpty, this checks the whole cart, ticked or not.
	 */
	public static boolean cartIsEmptyAfterDeleteItem(Context mcontext) {
			if (AppApplication.cart_list.isEmpty()) {
				Toast.makeText(mcontext,mcontext.getString(R.string.noproductincart),Toast.LENGTH_SHORT).show();
				((Activity) mcontext).finish();
				return true;
			} else {
				return false;
			}
	}

	private static boolean cartIsEmpty() {
		if (tickList(AppApplication.cart_list).isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static void setEnableContinue(boolean flag) {
		continues.setEnabled(flag);
	}

	/**
	 * Fetches priced cart data off the main thread. Being a static class, it holds only the
	 * activity passed in and works through the outer class's static fields. The result code
	 * chooses the follow-up: 200 for a full redraw of step 1 or 2, 201 for a totals update, 404
	 * for no data, and 403 for an exception.
	 */
	public static class GrabInfoAsync extends AsyncTask<String, String, Integer> {
		private ProgressDialog progress;

		private Activity mActivity;

		private boolean updatePriceOnly = false;
		private boolean isCreateOrder = false;

		public GrabInfoAsync(Activity activity) {
			super();
			mActivity = activity;
			updatePriceOnly = false;
			isCreateOrder=false;
		}
		
		public GrabInfoAsync(Activity activity, boolean updatePriceOnly,boolean isCreateOrder) {
			super();
			mActivity = activity;
			this.updatePriceOnly = updatePriceOnly;
			this.isCreateOrder = isCreateOrder;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.loading));
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {

				Log.d("Current Step",String.valueOf(currentstep));
				Log.d("Current Step v2",Integer.toString(currentstep));
				Log.d("isCreatedOrder",Boolean.toString(isCreateOrder));
				// isCreateOrder sends the OrderCreate built so far. Otherwise the cart list is
				// first given indexes and then sent, and updateStep3Info later matches prices by
				// those indexes.
				if (isCreateOrder) {
					checkouts = CartHelper.grabCartInfo(orderCreate,
							String.valueOf(currentstep),usePointCash);
				}else{
					AppApplication.addIndexToCartList();
					checkouts = CartHelper.grabCartInfo(
							AppApplication.getCartlist(), String.valueOf(currentstep),usePointCash);
				}

				if (checkouts != null) {
					if (updatePriceOnly) {
						return 201;
					} else {
						return 200;
					}

				} else {
					return 404;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("error", e.toString());
				return 403;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			
			// A 200 result redraws only steps 1 and 2; at other steps nothing is redrawn.
			if (result == 200) {
				if (currentstep == 1) {
					loadStep1(mActivity);
				} else if (currentstep == 2) {
					mShippingGroup.setVisibility(View.GONE);
					loadStep2(mActivity);
					
					cartImg.setBackgroundResource(R.drawable.progress_bar2_cart);
					cartlist2.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slidefromright));
				}

			} else if (result == 201) {  //  update price
				// Each known total row is shown with its name and display text when show is 1, and
				// hidden otherwise.
				for (TotalDataEntity item : checkouts.getTotal_data()) {
					switch (item.getCode()) {
					case "product_total":
						if (item.getShow()==1) {
							totalproductlay.setVisibility(View.VISIBLE);
							total_product_text.setText(item.getName());
							totalproductprice.setText(item.getDisplay());
						}else{
							totalproductlay.setVisibility(View.GONE);
						}
						break;
					case "shipping_total":
						if (item.getShow()==1) {
							totalshippinglay.setVisibility(View.VISIBLE);
							total_shipping_text.setText(item.getName());
							totalshippingfee.setText(item.getDisplay());
						}else
							totalshippinglay.setVisibility(View.GONE);
						break;
					case "order_total":
						if (item.getShow()==1) {
							totalpricelay.setVisibility(View.VISIBLE);
							total_price_text.setText(item.getName());
							totalprice.setText(item.getDisplay());
						}else
							totalpricelay.setVisibility(View.GONE);
						break;
					case "discount_total":
						if (item.getShow()==1) {
							discount_lay.setVisibility(View.VISIBLE);
							discount_text.setText(item.getName());
							discount_fee.setText(item.getDisplay());
						}else
							discount_lay.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
				
				switch (currentstep) {
				case 1:
					setEnableContinue(true);
					cartlist3.setVisibility(View.GONE);
					rewardPriceLay.setVisibility(View.GONE);
					rewardRow2Lay.setVisibility(View.GONE);
					rewardExtraLay.setVisibility(View.GONE);
					break;

				case 2:
					rewardPriceLay.setVisibility(View.GONE);
					rewardRow2Lay.setVisibility(View.GONE);
					rewardExtraLay.setVisibility(View.GONE);
					setEnableContinue(false);
					cartlist.setVisibility(View.GONE);
					cartlist2.setVisibility(View.VISIBLE);
					cartlist3.setVisibility(View.GONE);
					boolean printWeightOverextent = false;
					
					// A free-shipping overweight takes priority over vendor overweight, and only
					// the first overweight vendor is announced. While an overweight is reported,
					// continue stays disabled.
					if(checkouts.getFree_shipping().isOverweight()){
						printWeightOverextent = true;
						String notice_string = mActivity.getString(R.string.free_delivery_overweight); 
						setOverweightFunction(mActivity,notice_string);
					}else{
						for(VendorsEntity item : checkouts.getVendors()){
							Log.d("Vendor",item.getVendor_name());
							Log.d("Overweight",Boolean.toString(item.isOverweight()));
							if(item.isOverweight()){
								printWeightOverextent=true;
								String notice_string = item.getVendor_name()+" "+mActivity.getString(R.string.vendoroverweight);
								setOverweightFunction(mActivity, notice_string);
								break;
							}
						}
					}
					
					if(!printWeightOverextent) { 
						continues.setVisibility(View.VISIBLE);
						continue_overweight.setVisibility(View.GONE);
						setEnableContinue(true);
						mCartStep2Adapter.notifyDataSetChanged();
					}

					break;

				case 3:
					setEnableContinue(true);
					updateStep3Info(mActivity);
					break;
				default:
					setEnableContinue(true);
					break;
				}

			} else  if (result == 404) {
				Log.d("Check","Here1");
				spinnerselect.clear();
				AppApplication.dialogOneChooseAndFinishActivity(mActivity,
						mActivity.getString(R.string.obtainproductinforfailed),
						mActivity.getString(R.string.confirm));
			} else {
				Log.d("Check","Here2");
				spinnerselect.clear();
				AppApplication.dialogOneChooseAndFinishActivity(mActivity,
						mActivity.getString(R.string.obtainproductinforfailed),
						mActivity.getString(R.string.confirm));
			}
		}
	}

	/**
	 * Fills the five buckets from the ticked items by getIsdelivey 0 to 4. Items with any other
	 * value, such as -1, go into none of them.
	 */
	public static void divideToThreeShipping( ){

		delivery.clear();
		self_pickup.clear();
		enquiry.clear();
		edelivery.clear();
		charity.clear();

		List<Items> cart_list = tickList(AppApplication.cart_list);
		for(int i = 0; i < cart_list.size(); i++){
			if (cart_list.get(i).getIsdelivey()==0) {
				delivery.add(cart_list.get(i));
			}else if (cart_list.get(i).getIsdelivey()==1) {
				self_pickup.add(cart_list.get(i));
			}else if (cart_list.get(i).getIsdelivey()==2) {
				enquiry.add(cart_list.get(i));
			}else if (cart_list.get(i).getIsdelivey()==3) {
				charity.add(cart_list.get(i));
			}else if (cart_list.get(i).getIsdelivey()==4) {
				edelivery.add(cart_list.get(i));
			}
		}		


	}

	private void backToHome() {
		Intent intent = new Intent(CartSimplifyActivity.this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CartSimplifyActivity.this.startActivity(intent);
	}

	/**
	 * Two-button result dialog. The leftText button returns to MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP; the other button opens UserActivity with moreflag 0 and finishes
	 * this screen.
	 */
	public void dialogOneChooseAndGoToMain(String title,String leftText){
		View.OnClickListener leftClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				backToHome();
			}
		};
		View.OnClickListener rightClick = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppApplication.dialog.dismiss();
				Intent intents = new Intent(CartSimplifyActivity.this, UserActivity.class);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intents.putExtra("moreflag", 0);
				CartSimplifyActivity.this.startActivity(intents);
				CartSimplifyActivity.this.finish();
			}
		};
		AppApplication.dialogtwoChoose(CartSimplifyActivity.this, title,
				leftText,getString(R.string.view_order_records), leftClick,rightClick);
	}

	/**
	 * Non-cancelable choice between checking out the B2B vendor alone or everything else. Either
	 * choice re-ticks the cart and continues with shippingRemind, while cancel returns the flow to
	 * step 1.
	 */
	private void b2bCartProceedDialog(String vendorName,
			final String vendor_id) {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.b2b_dialog_layout, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		TextView title_des = (TextView) view.findViewById(R.id.title_des);

		title_des.setText(vendorName + getString(R.string.b2b_independent_checkout)); 

		TextView content = (TextView) view.findViewById(R.id.content);
		TextView content2 = (TextView) view.findViewById(R.id.content2);
		content2.setVisibility(View.VISIBLE);

		TextView textview1 = (TextView) view.findViewById(R.id.confirm);
		TextView textview2 = (TextView) view.findViewById(R.id.title);
		textview2.setText(getString(R.string.b2b_select_to_checkout));  
		textview2.setVisibility(View.VISIBLE);
		textview1.setText(getString(R.string.cancel));
		textview1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentstep = 1;
				dialog.dismiss();
			}
		});
		content.setText(vendorName);
		content2.setText(getString(R.string.b2b_other_shop));
		
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tickProductByVendor(vendor_id, true);
				dialog.dismiss();
				shippingRemind(CartSimplifyActivity.this);
			}
		});
		content2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tickProductByVendor(vendor_id, false);
				dialog.dismiss();
				shippingRemind(CartSimplifyActivity.this);
			}
		});

		dialog.show();
	}
	
	/**
	 * Lists the affected items. isPickUp picks the texts about items moved to pickup rather than
	 * to delivery. Back returns to step 1, and continue starts a full reload that, at step 2,
	 * opens the delivery list.
	 */
	private static void shippingRemindDialog(final Activity context, boolean isPickUp, List<Items> mergeList) {
		final Dialog dialog = new Dialog(context);
		final View.OnClickListener leftClick = new OnClickListener() {
			public void onClick(View v) {
				currentstep = 1;
				dialog.dismiss();
			}
		};
		final View.OnClickListener rightClick = new OnClickListener() {
			public void onClick(View v) {
				new GrabInfoAsync(context).execute();
				dialog.dismiss();
				
			}
		};
		dialog.setCancelable(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.shipping_remind_dialog, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		TextView content1 = (TextView) view.findViewById(R.id.content1);
		TextView content2 = (TextView) view.findViewById(R.id.content2);

		TextView textview1 = (TextView) view.findViewById(R.id.textview1);
		TextView textview2 = (TextView) view.findViewById(R.id.textview2);
		ListView productlist = (ListView) view.findViewById(R.id.product_list);
		
		ShippingRemindAdapter shippingRemindAdapter = new ShippingRemindAdapter(context, mergeList);
		productlist.setAdapter(shippingRemindAdapter);
		
		String message1,message2;
		if (isPickUp) {
			message1 = context.getString(R.string.shipping_remind_c1_1)+"<font color=red>"+context.getString(R.string.shipping_remind_c1_2)+"</font><br><br>";
			message2 = context.getString(R.string.shipping_remind_c2_1)+"<font color=red>"+context.getString(R.string.shipping_remind_c2_2)+"</font><br><br>";
		}else {
			message1 = context.getString(R.string.shipping_remind_c1_1)+"<font color=red>"+context.getString(R.string.shipping_remind_c1_3)+"</font><br><br>";
			message2 = context.getString(R.string.shipping_remind_c2_1)+"<font color=red>"+context.getString(R.string.shipping_remind_c2_3)+"</font><br><br>";
		}
		content1.setText(Html.fromHtml(message1));
		content2.setText(Html.fromHtml(message2));
		
		textview2.setText(context.getString(R.string.back_to_cart));
		textview2.setOnClickListener(leftClick);
		textview1.setText(context.getString(R.string.continue2));
		textview1.setOnClickListener(rightClick);
		
		dialog.show();
	}
	
	/**
	 * Only with a user-chosen shipping group does it look for ticked items whose method was forced
	 * by that choice. Pickup items found in pick_up_only take priority over delivery items in
	 * delivery_only. If the user chose delivery and product X's shipping is not "1", X stays on
	 * pickup and the dialog warns about X. With nothing to warn about, it reloads directly.
	 */
	private static void shippingRemind(final Activity context){
		if (needShippingGroup) {
				
				List<Items> pickupCartList = new ArrayList<Items>();
				List<Items> tickCartList = tickList(AppApplication.cart_list);
				
				for(Items item : tickCartList){
					if(item.getIsdelivey()==1){
						for(Items pickupItem : pick_up_only){
							if(pickupItem.get_product_id().equals(item.get_product_id())){
								pickupCartList.add(item);
							}
						}
					}
				}
				List<Items> deliveryCartList = new ArrayList<Items>();
				for(Items item : tickList(AppApplication.cart_list)){
					if(item.getIsdelivey()==0){
						for(Items deliveryItem : delivery_only){
							if(deliveryItem.get_product_id().equals(item.get_product_id())){
								deliveryCartList.add(item);
							}
						}
					}
				}
				
				if (pickupCartList.size()>0) {
					shippingRemindDialog(context, true, pickupCartList);
				}else if(deliveryCartList.size()>0){
					shippingRemindDialog(context, false, deliveryCartList);
				}else {
					new GrabInfoAsync(context).execute();
				}
		}else{
			new GrabInfoAsync(context).execute();
		}
	}

	/**
	 * Hides the reward rows, then steps back exactly as the home icon does.
	 */
	@Override
	public void onBackPressed() {
		Log.d("onBackPressed","Yes");
		rewardPriceLay.setVisibility(View.GONE);
		rewardRow2Lay.setVisibility(View.GONE);
		if (currentstep > 0) {
			currentstep--;
		}

		if (currentstep == 0) {
			setResult(200);
			this.finish();
		} else if (currentstep == 1) {
			new GrabInfoAsync(CartSimplifyActivity.this).execute();
		} else if (currentstep == 2) {
			new GrabInfoAsync(CartSimplifyActivity.this,true ,true).execute();
			cartImg.setBackgroundResource(R.drawable.progress_bar2_cart);
		} else if (currentstep == 3) {
			cartImg.setBackgroundResource(R.drawable.progress_bar3_cart);
			loadStep3();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Deletes the temporary image folder on external storage, resets the step, and stops the
	 * step-2 adapter's subscription so it does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/"+AppApplication.localTempImgDir);
		currentstep = 1;
		if (mCartStep2Adapter!=null) {
			mCartStep2Adapter.stopSubscribe();
			mCartStep2Adapter = null;	
		}
	}

	/**
	 * A null language restarts the app through MainActivity; the activation hook runs on every
	 * resume and its counterpart on every pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (AppApplication.getLanguage() == null) {
			MainActivity.restartApplication(this);
		}
		AppApplication.facebookActivateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AppApplication.facebookDeactivateApp(this);
	}
	
	
	
}
