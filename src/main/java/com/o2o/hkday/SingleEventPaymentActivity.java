/*
 * Runs checkout for one item held in the static mItem list. GrabInfoAsync fetches a price check
 * into checkPriceResult, initOrderCreate builds a one-vendor, one-product order in
 * CartSimplifyActivity.orderCreate, and the "type" extra picks which layout wires the continue
 * button. Choosing a payment method calls setPaymentMethod, whose updatePriceAsync refresh writes
 * the chosen method's amount into the order and zero for the others. Confirming posts the order to
 * checkout, may call pay-later, then starts the PayPal, Octopus, Tenpay or Alipay flow; their
 * results come back through onActivityResult, which chains the next pending method and ends in the
 * hasCodeOrNot dialog.
 */
package com.o2o.hkday;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.ralvolix.octopus_lib.PayInit;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.Option;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.TownGasQuestion;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import rx.Subscription;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.CartHelper;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.o2o.hkday.utility.AsynLoginTask;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.ralvolix.octopus_lib.PayAppChecking;
import io.card.payment.CreditCard;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Order screen for a single item. All order edits go to the first vendor's first product in
 * CartSimplifyActivity.orderCreate.
 *
 * Payment screen for a single event. It collects the customer's name and telephone. For the
 * towngas step it downloads the vendor's questionnaire and needs two photos, uploaded before
 * payment, unless the user skips the photos.
 *
 * Checkout screen for a single item. All three tasks below share checkPriceResult, usePointCash
 * and progress, so a refresh overwrites what the previous one left.
 */
@SuppressWarnings("deprecation")
public class SingleEventPaymentActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult. onActivityResult and the launch sites compare the
	 * literal values, not these names: 1 is the PayPal payment, 3 the card scan branch, 4 Octopus,
	 * and 500 and 501 the login and register pages. Tenpay and Alipay results arrive as 6 and 7.
	 * The two photo pickers use 999 and 998, which are also the temp file suffixes.
	 */
	private static final int LOGINREQUEST = 500;
	private static final int MY_SCAN_REQUEST_CODE = 3;
	private static final int REGISTERREQUEST = 501;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQ_CODE = 4;
	private static final int REQ_CODE_RETRY = 5;
	/**
	 * Static, so the chosen photo URIs outlive this activity instance, and uploadphotothread
	 * switches to content-URI decoding whenever either is non-null. takePhotoFromCamera sets them
	 * to the camera output file, and onActivityResult overwrites them with a gallery URI when the
	 * result carries one.
	 */
	private static Uri photo2_uri;
	private static Uri photo_uri;
	/**
	 * Maps a server warning string to a string resource. checkOutClient shows the translated text
	 * when the warning is a key here, and the raw warning otherwise.
	 */
	private static Map<String, Integer> responseTranslations = new HashMap<>();

	static {
		responseTranslations.put("Please Login", R.string.please_login);
		responseTranslations.put("ERR_DUPLICATE_EVENT_SIGN_UP", R.string.cannot_register_event_twice);
	}

	private TextView product_name, quantity, price, pickup_address;
	private ImageView product_img;
	private Bitmap photo;
	private Button continues;
	/**
	 * Items to check out, filled in by the caller before this activity starts. Layout and pricing
	 * read only index 0. onCreate skips the fetch when the list is null or empty, and
	 * deleteCashOrder and deleteOnlineOrder remove entries once their vendor's payment goes
	 * through.
	 */
	public static List<Items> mItem = new ArrayList<Items>();;
	/**
	 * Shared loading dialog. GrabInfoAsync, both update tasks, createOrder and showLoadingProgress
	 * each assign a fresh dialog, so dismissProgressDialog and the response handlers close only
	 * whichever one was assigned last.
	 */
	private ProgressDialog progress;
	/**
	 * A separate dialog for the photo upload, so the shared progress field is not replaced while
	 * uploadphotothread runs.
	 */
	ProgressDialog progress2;

	private Spinner payment_method;

	/**
	 * Order id strings returned by the Alipay and Tenpay handlers when a payment starts. They are
	 * kept so completeRalvoLix can report them when the matching result arrives.
	 */
	private String alipay_orderid_array, tenpay_orderid_array;
	private LinearLayout shipping_address;
	private EditText name, telephone, address;
	private Spinner which_area, preferred_date, preferred_time;
	private RadioGroup shipping_layout;
	private String type;

	/**
	 * payFunction builds this from the app id, a dash and the current time in milliseconds. With
	 * the method name in front it becomes the merchant reference sent to PayPal and Octopus, and
	 * compareTransactionId checks returned intents against it.
	 */
	private String transaction_id;
	/**
	 * Gates for the continue button. customerInfo's watchers set name_ok and phone_ok,
	 * setPaymentMethod sets payment_method_ok, the area spinners set area_ok, and the address
	 * watcher sets address_ok. The event and 3HK layouts force the first two true because they
	 * hide the customer fields.
	 */
	private boolean name_ok, phone_ok, payment_method_ok, area_ok,
			address_ok;
	/**
	 * Success text chosen in onCreate: one message for a free event, another for a paid event, and
	 * a third for any other item.
	 */
	private String transacSuccess;
	/**
	 * Holds the latest setTownGasBitmap decode, so onDestroy can unsubscribe it before its
	 * callback touches a destroyed view.
	 */
	private Subscription subscription;
	private TextView total_product_price, total_shipping_fee, total_price;

	/**
	 * Created by createOctopusPayment and queried again in onActivityResult for request code 4, so
	 * it must exist before that result arrives.
	 */
	private PayInit Octopuspayment;
	/**
	 * PayPal confirmation read from the request-code 1 result. paypalExecute serialises it into
	 * the execute request.
	 */
	private PaymentConfirmation confirm;
	/**
	 * Used by the octopusExecute background thread for its form post. The connection manager is
	 * shut down after each call.
	 */
	private DefaultHttpClient httpClient;
	private HttpPost httpPost;
	/**
	 * Reused by uploadphotothread. Its obj carries "uploadsuccess" or "uploadfailed" to
	 * uploadHandler.
	 */
	Message message;
	/**
	 * Octopus result details. They are reset at the start of each request-code 4 result, then
	 * shown by hasCodeOrNot and posted by octopusExecute.
	 */
	private String octopus_amount;
	private String octopus_errMsg;
	private String octopus_orderRef;
	private String octopus_payRef;
	private String octopus_status;
	private String octopus_timestamp;
	/**
	 * Checkout response. getOrder_id maps a payment method name such as "Paypal" or "Cash" to the
	 * order ids created for it, and every later payment step reads those ids.
	 */
	private OrderReponse orderReponse;
	/**
	 * Enquiry form flags, each true when its field is non-empty. The enquiry continue button needs
	 * all three.
	 */
	private boolean receiverAddress, receiverName, receiverPhone;
	/**
	 * Questionnaire loaded by downLoadQuestions. It stays null until the download arrives, and
	 * until then the sample image button does nothing.
	 */
	TownGasQuestion townGasQuestion;
	/**
	 * Receives the upload result on the main thread. initTownGasLayout creates a new one on each
	 * continue tap, and cancelling the dialog swaps in a bare Handler so a late result is dropped.
	 */
	Handler uploadHandler;
	Thread uploadPhotoThread;
	/**
	 * Vendor weight from the price check. initShippingLayout copies it into the order as a string.
	 */
	private float weight;
	/**
	 * Maps each server payment method key to its spinner label. Keys must match the server strings
	 * exactly, because getPayment and setPaymentMethod both filter the server list by these keys.
	 */
	Map<String, String> paymethod = new HashMap<>();
	/**
	 * Enquiry progress: -1 when the enquiry flow never started, 0 on the address form, and 1 on
	 * the photo and questionnaire step. onBackPressed intercepts back only when the value is above
	 * 0.
	 */
	private int enquiry_step = -1;
	private String TAG = "PayPal";
	/**
	 * Set true once checkout returns order ids. createPaypalPayment's thread starts PayPal only
	 * when it is true.
	 */
	private boolean threadisfinish = false;
	/**
	 * Per-method state. After checkOutClient, each flag is 1 when that method's amount is above 0,
	 * else 0. Octopus results then set 0 for accepted, -1 for rejected or invalid, 2 for pending
	 * and -2 for not submitted. PayPal results set 2 for executed, 3 for execute failed, -1 for
	 * invalid and -2 for cancelled.
	 */
	private int octopusStatus = 0;
	private int paypalStatus = 0;
	/**
	 * createOrder sets these when an item has type "code" or "coupon". hasCodeOrNot then adds the
	 * matching notes to the success message.
	 */
	private boolean hascode = false;
	private boolean hascoupon = false;
	private int tenpayStatus = 0;
	private int alipayStatus = 0;
	/**
	 * Sent with every price check. The use-reward button sets it to 1 and the cancel button to 0.
	 * updatePriceAsync also resets it to 0 when it finds point cash available but unused.
	 */
	private int usePointCash = 0;
	
	// 监听是否送货上门
	private RadioGroup.OnCheckedChangeListener check_listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.delivery) {
				// Clears any branch address left from an earlier pickup choice, so it does not
				// stay on screen after switching to delivery.
				pickup_address.setText("");
				// odata.Products.shipping_method 0: 送货上门，1：自取
				((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors()
						.get(0).getProducts().get(0)).setShipping_method(0);
				// The task's onPostExecute rebuilds the layout, not this listener, since the new
				// layout needs fresh prices for the new method.
				new updateInfoAsync().execute();
			} else if (checkedId == R.id.pickup) {
				// odata.Products.shipping_method 0: 送货上门，1：自取
				((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors()
						.get(0).getProducts().get(0)).setShipping_method(1);
				new updateInfoAsync().execute();
			}
		}
	};

	// Uploads the two photos, either from content URIs or from the local temp files
	Runnable uploadphotothread = new Runnable() {
		@Override
		public void run() {
			String[] uris = new String[2];
			boolean isContentUri;
			// URIs are used when either is set, the other falling back to its local temp file
			// (ending in 999.jpg or 998.jpg). With neither set, both uploads use the temp files.
			String path = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir
					+ "/" + AppApplication.localTempImgFileName + "999.jpg";
			String path2 = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir
					+ "/" + AppApplication.localTempImgFileName + "998.jpg";
			// Example: a gallery pick for the first photo and a camera shot for the second leave
			// photo_uri as the gallery URI and photo2_uri as the camera's file URI, so both go
			// through getBitmapFromContentUri. With both null, the files are decoded straight from
			// disk.
			if (photo_uri != null || photo2_uri != null) {
				isContentUri = true;
				uris[0] = photo_uri != null ? photo_uri.toString() : Uri.fromFile(new File(path)).toString();
				uris[1] = photo2_uri != null ? photo2_uri.toString() : Uri.fromFile(new File(path2)).toString();
			} else {
				isContentUri = false;
				uris[0] = path;
				uris[1] = path2;
			}
			try {
				// uploadPhoto throws on the first failed upload. One failure therefore reports the
				// whole step as failed, even when the first image id was already stored.
				uploadPhoto(uris, isContentUri);
				message = uploadHandler.obtainMessage();
				message.obj = "uploadsuccess";
			} catch (Exception e) {
				message = uploadHandler.obtainMessage();
				message.obj = "uploadfailed";
				Log.e("towngas", e.toString());
				e.printStackTrace();
			}
			// uploadHandler was created on the main thread, so handleMessage runs there and can
			// touch the dialog and views.
			uploadHandler.sendMessage(message);
		}
	};

	ScrollView towngas_CartLay;
	ImageView towngas_Image1, towngas_Image2;
	// imageview宽度
	int w; 
	Button towngas_view, skipphoto;
	private File mPhoto1;
	private File mPhoto2;

	boolean hasPhoto1 = false, hasPhoto2 = false, isLongClick1 = false,
			isLongClick2 = false;
	private TextView text_total_shipping, text_total_product, text_total_price,
			text_select_shipping;
	private CheckPriceResult checkPriceResult;
	private TextView rewardPrice, rewardText, rewardDiscount;
	private ImageView rewardImg;
	private Button useReward, cancelReward;
	private LinearLayout rewardPriceLay, rewardRow2Lay;
	String[] images = new String[2];
	private String eventRegEmail;
	private LinearLayout rewardExtraLay;
	private TextView rewardExtraMsg;

	/**
	 * Binds views and the payment label map, picks the success text, then starts GrabInfoAsync.
	 * Every layout choice waits for that task's onPostExecute, because each one needs
	 * checkPriceResult.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SinglePaymentActivity", "IN");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 软键盘默认隐藏
		setContentView(R.layout.activity_single_event_payment);
		restoreActionBar(null);
		usePointCash = 0;
		// Requires launch extras: if getExtras() returns null, this line throws. Without a "type"
		// key the value is the string "null", which the layout switch treats as no special layout.
		type = getIntent().getExtras().getString("type", "null");
		product_name = (TextView) findViewById(R.id.product_name);
		quantity = (TextView) findViewById(R.id.quantity);
		price = (TextView) findViewById(R.id.price);
		pickup_address = (TextView) findViewById(R.id.pickup_address);
		product_img = (ImageView) findViewById(R.id.product_img);
		name = (EditText) findViewById(R.id.name);
		telephone = (EditText) findViewById(R.id.telephone);
		continues = (Button) findViewById(R.id.button_continue);
		payment_method = (Spinner) findViewById(R.id.spinner);
		shipping_address = (LinearLayout) findViewById(R.id.shipping_address);
		address = (EditText) findViewById(R.id.address);
		which_area = (Spinner) findViewById(R.id.whicharea);
		preferred_date = (Spinner) findViewById(R.id.preferred_date);
		preferred_time = (Spinner) findViewById(R.id.preferred_time);
		shipping_layout = (RadioGroup) findViewById(R.id.shipping_layout);
		total_shipping_fee = (TextView) findViewById(R.id.totalshippingprice);
		total_price = (TextView) findViewById(R.id.totalprice);
		total_product_price = (TextView) findViewById(R.id.totalproductprice);

		towngas_CartLay = (ScrollView) findViewById(R.id.towngascartlay);
		towngas_Image1 = (ImageView) findViewById(R.id.upload1);
		towngas_Image2 = (ImageView) findViewById(R.id.upload2);
		// Each photo box is a square half of the screen width left after 60 dp of margins, so the
		// two boxes fit side by side.
		w = (AppApplication.SCREENwidth - DensityUtil.dip2px(this, 60)) / 2;
		towngas_Image1.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		towngas_Image2.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		towngas_view = (Button) findViewById(R.id.view);
		skipphoto = (Button) findViewById(R.id.skip);
		text_total_shipping = (TextView) findViewById(R.id.text_total_shipping);
		text_total_product = (TextView) findViewById(R.id.text_total_product);
		text_total_price = (TextView) findViewById(R.id.text_total_price);
		text_select_shipping = (TextView) findViewById(R.id.text_select_shipping);

		rewardPriceLay = (LinearLayout) findViewById(R.id.rewardPriceLay);
		rewardText = (TextView) findViewById(R.id.rewardText);
		rewardPrice = (TextView) findViewById(R.id.rewardPrice);
		useReward = (Button) findViewById(R.id.useReward);
		// Reward rows start hidden. setPaymentMethod and updatePriceAsync show them once a method
		// is chosen and the server reports points.
		rewardPriceLay.setVisibility(View.GONE);

		rewardRow2Lay = (LinearLayout) findViewById(R.id.rewardRow2Lay);
		rewardImg = (ImageView) findViewById(R.id.rewardImg);
		rewardDiscount = (TextView) findViewById(R.id.rewardDiscount);
		cancelReward = (Button) findViewById(R.id.cancelReward);
		rewardRow2Lay.setVisibility(View.GONE);
		rewardExtraLay = (LinearLayout) findViewById(R.id.rewardExtraMsgLay);
		rewardExtraMsg = (TextView) findViewById(R.id.rewardExtraMsg);
		
		// Events never offer the Cash_7 or Cash_30 methods: without their keys here, getPayment
		// and setPaymentMethod drop them from the server's list.
		paymethod.put("Enquiry", getString(R.string.billpay));
		if (!"event".equals(type)) {
			paymethod.put("Cash_7", getString(R.string.cash7));
			paymethod.put("Cash_30", getString(R.string.cash30));
		}
		paymethod.put("Paypal", getString(R.string.payonline) + "/" + getString(R.string.creditcard));
		paymethod.put("Payease", getString(R.string.payease)); // Payease
		paymethod.put("Octopus", getString(R.string.octopus)); // Octopus
		paymethod.put("Ali-pay", getString(R.string.alipay)); // Ali-pay
		paymethod.put("Tenpay_deprecated", getString(R.string.tenpay)); // #Tenpay_deprecated#

		// With a null or empty list, no price check runs. Nothing then calls initOrderCreate, and
		// the continue button gets no listener.
		if (mItem != null && mItem.size() > 0) {
			
			if (ProductConstantMethod.isEvent(mItem.get(0))) {
				// A pay price that converts to 0 marks a free event, which gets the
				// registration-only success text. initEventLayout uses the same test to hide
				// payment.
				if (NumberFormat.convertPriceStringToFloat(mItem.get(0).getPay_price()) == 0) {
					transacSuccess = getString(R.string.text_event_reg_success);
				} else {
					transacSuccess = getString(R.string.text_event_reg_pay_success);
				}
			} else {
				transacSuccess = getString(R.string.addordersuccess);
			}
			
			// GrabInfoAsync.onPostExecute dismisses this through dismissProgressDialog.
			progress = ProgressDialog.show(this, null, getString(R.string.loading));
			new GrabInfoAsync().execute();
		}

	}

	/**
	 * Shows a one-button dialog whose button closes the dialog and finishes this screen. The fetch
	 * tasks use it when a price check fails.
	 */
	public void dialogOneChooseAndFinishActivity(String des, String button) {
		View.OnClickListener indexPlus = new View.OnClickListener() {
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				finish();
			}
		};
		AppApplication.dialogoneChoose(this, des, button, indexPlus, false);
	}

	/**
	 * Index 0 is always the "please select" placeholder. Methods follow the server order, and
	 * unknown ones are skipped.
	 */
	private List<String> getPayment() {
		List<String> pays = new ArrayList<String>();
		pays.add(getString(R.string.pleaseselect));
		// Example: a non-event item with server methods ["Cash_7", "Unknown", "Paypal"] yields the
		// placeholder, then the Cash_7 label, then the combined online and credit card label.
		for (int i = 0; i < checkPriceResult.getPayment_methods().size(); i++) {
			if (paymethod.containsKey(checkPriceResult.getPayment_methods()
					.get(i))) {
				pays.add(paymethod.get(checkPriceResult.getPayment_methods()
						.get(i)));
			}
		}
		return pays;
	}

	/**
	 * Replaces the shared CartSimplifyActivity.orderCreate with a new order for the first vendor
	 * of the price check. The product is added only when the first product's vendor id matches
	 * that vendor. All later code reads product 0 of vendor 0, so it depends on that match.
	 */
	private void initOrderCreate() {
		CartSimplifyActivity.orderCreate = new OrderCreate();
		List<OrderCreate.Vendors> vendors = new ArrayList<OrderCreate.Vendors>();
		vendors.add(new OrderCreate.Vendors(checkPriceResult.getVendors().get(0)
				.getVendor_id(), null, null, null, null, null, null, null,
				null, null, null, null, null, null));
		CartSimplifyActivity.orderCreate.setVendors(vendors);
		if (checkPriceResult
				.getVendors()
				.get(0)
				.getVendor_id()
				.equals(checkPriceResult.getProducts().get(0).getVendor_id())) {
			CartSimplifyActivity.orderCreate
					.getVendors()
					.get(0)
					.addProduct(
							new OrderCreate.Vendors.Products(checkPriceResult
									.getProducts().get(0).getProduct_id(),
									mItem.get(0).getIsdelivey(), null, null,
									mItem.get(0).getSelect_options(),
									mItem.get(0).get_quantity(), mItem.get(0)
											.getPay_price().replace("$", "")
											.replace(",", ""), mItem.get(0)
											.getPromotion_code(), mItem.get(0)
											.isProcode_price()));
		}
	}

	/**
	 * Event layout. It hides the customer fields, sets shipping method 4, lists the chosen
	 * options, and either hides payment for a free event or shows the event's price. Its continue
	 * button asks for confirmation and goes straight to confirmToPay, with no login step.
	 */
	private void initEventLayout() {
		View infoBox = findViewById(R.id.event_info_box);
		LinearLayout optionList = (LinearLayout) findViewById(R.id.event_signup_option_list);
		View checkoutNoticeBox = findViewById(R.id.event_checkout_notice);
		TextView checkoutNoticeText = (TextView) findViewById(R.id.event_checkout_notice_text);

		infoBox.setVisibility(View.VISIBLE);
		((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0)
				.getProducts().get(0)).setShipping_method(4);
		((LinearLayout) findViewById(R.id.customer_info_layout)).setVisibility(View.GONE);
		// The customer fields are hidden, so their flags are forced true to let the continue check
		// pass.
		name_ok = true;
		phone_ok = true;

		// Load the event options
		for (Option option : mItem.get(0).getOptions()) {
			LayoutInflater layoutInflater = getLayoutInflater();  
			View optionView = layoutInflater.inflate(R.layout.productextrarow_vertical, null);  
			
			String optionValue = "-";
			for (String[] selectOption : mItem.get(0).getSelect_options()) {
				if (selectOption[0].equals(option.getProduct_option_id())) {
					optionValue = selectOption[2];
				}
			}
			
			((TextView) optionView.findViewById(R.id.key)).setText(option.getName().split("\\n", 2)[0]); // Get the first part in the bilingual option name
			((TextView) optionView.findViewById(R.id.value)).setText(optionValue);
			
			optionList.addView(optionView);
		}

		// Show the sign up notice
		Log.i(TAG, "checkout_notice = " + mItem.get(0).getCheckout_notice());
		if (AppApplication.usefulStr(mItem.get(0).getCheckout_notice())) {
			checkoutNoticeBox.setVisibility(View.VISIBLE);
			checkoutNoticeText.setText(mItem.get(0).getCheckout_notice());
		}

		// Remove the payment related panel as the event is completely free
		Spinner paymentMethodSpinner = (Spinner) findViewById(R.id.spinner);
		// Free event: the payment controls and totals are hidden. setPaymentMethod(1) then picks
		// the first known server method, or "Paypal" when none is known, which also sets
		// payment_method_ok and starts a price refresh.
		if (NumberFormat.convertPriceStringToFloat(mItem.get(0).getPay_price()) == 0) {
			findViewById(R.id.payment_method_title).setVisibility(View.GONE);
			paymentMethodSpinner.setVisibility(View.GONE);

			// Hide the event total price display
			findViewById(R.id.totalproductlay).setVisibility(View.GONE);
			findViewById(R.id.totalpricelay).setVisibility(View.GONE);

			setPaymentMethod(1);
		}
		else {
			// Show the event price
			findViewById(R.id.event_price_indicator).setVisibility(View.VISIBLE);
			TextView eventPrice = (TextView) findViewById(R.id.event_price);
			eventPrice.setText(NumberFormat.convertPricetoPrice(mItem.get(0).get_price()));
		}

		// Show the event vendor
		findViewById(R.id.event_vendor_indicator).setVisibility(View.VISIBLE);
		TextView eventVendor = (TextView) findViewById(R.id.event_vendor);
		eventVendor.setText(mItem.get(0).get_vendor_name());
		
		findViewById(R.id.quantity_indicator).setVisibility(View.GONE);
		findViewById(R.id.price_indicator).setVisibility(View.GONE);
		
		// Show the auto registration notice when the user has not logged in
		if (!AppApplication.isHasLogin()) {
			findViewById(R.id.event_auto_reg_notice).setVisibility(View.VISIBLE);
		}

		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and phone are forced true above, so in practice this waits only for a
				// payment method.
				if (!(name_ok && phone_ok && payment_method_ok)) {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				} else {
					if (noCheckoutError()) {
						// Read from the launch intent at confirmation time. checkOutClient only
						// logs it.
						eventRegEmail = getIntent().getStringExtra("regEmail");
						
						SpannableStringBuilder confirmMsg = new SpannableStringBuilder();
						confirmMsg.append(getString(R.string.text_confirm_event_reg));

						// confirmToPay adds the Octopus confirmation text when an Octopus amount
						// above 0 is set.
						confirmToPay(confirmMsg.toString());
					}
				}
			}
		});
	}

	/**
	 * E-delivery items use shipping method 4 and keep the customer fields. Their continue button
	 * requires a login before confirming.
	 */
	private void initEDeliveryLayout() {
		((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0)
				.getProducts().get(0)).setShipping_method(4);

		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(name_ok && phone_ok && payment_method_ok)) {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				} else {
					if (noCheckoutError()) {
						if (AppApplication.isHasLogin()) {
							confirmToPay();
						} else {
							// Else bring the user to login page
							Intent intent = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	/**
	 * 3HK items skip confirmToPay: once the checks pass, the flow moves to ThreeHKPayActivity with
	 * the single_payment flag.
	 */
	private void init3HKLayout() {
		((LinearLayout) findViewById(R.id.customer_info_layout)).setVisibility(View.GONE);
		name_ok = true;
		phone_ok = true;
		// odata.Products.shipping_method 0: 送货上门，1：自取
		((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(4); 

		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(name_ok && phone_ok && payment_method_ok)) {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this,
							getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				} else {
					if (noCheckoutError()) {
						Intent intent = new Intent(SingleEventPaymentActivity.this, ThreeHKPayActivity.class);
						intent.putExtra("single_payment", true);
						startActivity(intent);
					}
				}
			}
		});
	}


    /**
     * Charity items copy the receipt details onto the order product when the item asks for a
     * receipt (getRecceipt() == 1). Their continue button requires a login before confirming.
     */
    private void initCharityLayout() {
        if (mItem.get(0).getRecceipt() == 1) {
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceipt(1);
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setDonor_name(mItem.get(0).getDonor_name());
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setDonor_address(mItem.get(0).getDonor_address());
        }

        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name_ok && phone_ok && payment_method_ok) {
                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent intent = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Enquiry form. Its three fields are mirrored into the static CartSimplifyActivity receiver
     * arrays and onto the order product. Passing this form leads to initTownGasLayout rather than
     * straight to payment.
     */
    private void initEnquiryLayout() {
        enquiry_step = 0;
        // Each array is used as a one-slot holder, and creating it here keeps index 0 writable.
        // The address array is also recreated when empty, since index 0 would not exist.
        if (CartSimplifyActivity.receiver_name == null)
            CartSimplifyActivity.receiver_name = new String[1];
        if (CartSimplifyActivity.receiver_address == null || CartSimplifyActivity.receiver_address.length == 0)
            CartSimplifyActivity.receiver_address = new String[1];
        if (CartSimplifyActivity.receiver_phone == null)
            CartSimplifyActivity.receiver_phone = new String[1];
        LinearLayout installation_address = (LinearLayout) findViewById(R.id.installation_address);
        LinearLayout installation_msg = (LinearLayout) findViewById(R.id.installation_msg);
        EditText install_address = (EditText) findViewById(R.id.install_address);
        EditText receiver_name = (EditText) findViewById(R.id.receivername);
        EditText receiver_phone = (EditText) findViewById(R.id.receiverphone);
        installation_address.setVisibility(View.VISIBLE);
        installation_msg.setVisibility(View.VISIBLE);
        install_address.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverAddress = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_address[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setInstallation_address(s.toString());
            }
        });
        // setText runs after the watcher is attached, so restoring a saved value also sets the
        // flag and the order field.
        install_address.setText(CartSimplifyActivity.receiver_address[0]);
        receiver_name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverName = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_name[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceiver_name(s.toString());
            }
        });
        receiver_name.setText(CartSimplifyActivity.receiver_name[0]);
        receiver_phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                receiverPhone = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_phone[0] = s.toString();
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setReceiver_phone(s.toString());
            }
        });
        receiver_phone.setText(CartSimplifyActivity.receiver_phone[0]);
        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six flags are required. receiverAddress, receiverName and receiverPhone
                // become true only through the watchers above.
                if (name_ok && phone_ok && receiverAddress && receiverName && receiverPhone && payment_method_ok) {
                    if (noCheckoutError()) {
                        initTownGasLayout();
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Service and restaurant items: the first matching flag of the first product picks the layout.
     * With both self-take and shipping, the user chooses through the radio group. A single option
     * sets the shipping method and refreshes. Otherwise the enquiry, charity or e-delivery flow
     * takes over.
     */
    private void initServiceLayout() {
        CheckPriceResult.ProductsEntity products = checkPriceResult.getProducts().get(0);
        // Until the user picks delivery or pickup, continue only checks the flags and shows
        // errors. The layout that check_listener leads to then installs its own continue listener.
        if ("1".equals(products.getSelf_take()) && "1".equals(products.getShipping())) {
            Log.d("initServiceLayout", "1");
            shipping_layout.setVisibility(View.VISIBLE);
            shipping_layout.setOnCheckedChangeListener(check_listener);

            continues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (name_ok && phone_ok && payment_method_ok && area_ok) {
                        noCheckoutError();
                    } else {
                        AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                    }
                }
            });
        } else if ("1".equals(products.getSelf_take())) {
            Log.d("initServiceLayout", "2");
            // Pickup only: method 1 leads updateInfoAsync to initPickUpLayout.
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(1);
			new updateInfoAsync().execute();
        } else if ("1".equals(products.getShipping())) {
            Log.d("initServiceLayout", "3");
            // Shipping only: method 0 leads updateInfoAsync to initShippingLayout.
            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(0);
			new updateInfoAsync().execute();
        } else if ("1".equals(products.getEnquiry())) {
            Log.d("initServiceLayout", "4");
            initEnquiryLayout();
        } else if ("1".equals(products.getCharity_type())) {
            Log.d("initServiceLayout", "5");
            initCharityLayout();
        } else if ("1".equals(products.getE_delivery())) {
            Log.d("initServiceLayout", "6");
            initEDeliveryLayout();
        }
    }


    /**
     * Pickup layout: a branch spinner filled from the product's branch list, with a disabled
     * placeholder at position 0. A choice writes the branch id and address onto the order product
     * and refreshes prices.
     */
    private void initPickUpLayout(){
		findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
		findViewById(R.id.totalshippinglay).setVisibility(View.GONE);
		shipping_address.setVisibility(View.GONE);
		pickup_address.setVisibility(View.VISIBLE);
		preferred_date.setVisibility(View.GONE);
		preferred_time.setVisibility(View.GONE);
		text_select_shipping.setText(getString(R.string.please_select_pickup));
		// Spinner position p maps to branchid[p - 1], because getAddressFromBranchID lists the
		// names in this array's order after the placeholder.
		final String[] branchid=getBranchID(mItem.get(0).get_product_id());
		List<String> branchnames=getAddressFromBranchID(branchid,mItem.get(0).get_product_id());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, branchnames) {
			@Override
            public boolean isEnabled(int position) {
                // Position 0 is the hint row, so it cannot be chosen from the dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                View spinnerView = super.getDropDownView(position, convertView, parent);
                TextView itemTextView = (TextView) spinnerView;
                if (position == 0) {
                    // Set the hint text color gray
                    itemTextView.setTextColor(Color.GRAY);
                }
                return spinnerView;
            }
		};
		which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position>0){
					area_ok=true;
					// Example: with branches {"B1", "B2"}, choosing position 2 looks up "B2" and
					// shows its address.
					String address=getBranchAddressFromID(branchid[position-1],mItem.get(0).get_product_id());
	            	if(address!=null){
	            		pickup_address.setText(address);
	            		// index stays 0, so only the first pickup product with this id is updated.
	            		// Its choice is stored under product_id + "_0", the key getSelfIndex reads
	            		// back; for product "42" that is "42_0".
	            		int nowindex=0;
	            		int index=0;
	            		for(int i=0;i<CartSimplifyActivity.orderCreate.getVendors().size();i++){
							if(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())){
								for(int j=0;j<CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().size();j++){
									if(CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getShipping_method()==1&&
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(mItem.get(0).get_product_id())){
										if(nowindex==index){
											CartSimplifyActivity.spinnerselect.put(mItem.get(0).get_product_id()+"_"+nowindex, position);
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_id(branchid[position-1]);
											CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).setBranch_address(address);
											break;
										}
										nowindex++;
									}
								}
							}
		            	}
					}
	            	// Refreshes totals for the new branch, even when no address was found.
	            	new updatePriceAsync().execute();
				}else{
					area_ok=false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The listener is already attached, so restoring a saved position with setSelection goes
		// through the same branch-writing code.
		which_area.setAdapter(adapter);
		which_area.setSelection(getSelfIndex(mItem.get(0).get_product_id(),0));
		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name_ok && phone_ok && payment_method_ok && area_ok) {
					if (noCheckoutError()) {
						if (AppApplication.isHasLogin()) {
							confirmToPay();
						} else {
							Intent intent = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				} else {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				}
			}
		});
	}


    {
        // Instance initializer. It runs at construction, before onCreate, and onCreate sets the
        // same value again.
        usePointCash = 0;
    }


    /**
     * Shipping layout. It copies the vendor weight into the order and shows the address field and
     * a delivery option spinner. Preferred date and time spinners are added when the server lists
     * dates or times.
     */
    private void initShippingLayout() {
        weight = checkPriceResult.getVendors().get(0).getWeight();
        // Stored as a string; for example 1.5f becomes "1.5".
        CartSimplifyActivity.orderCreate.getVendors().get(0).setWeight(Float.toString(weight));

        findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
        findViewById(R.id.totalshippinglay).setVisibility(View.VISIBLE);

        pickup_address.setVisibility(View.GONE);
        shipping_address.setVisibility(View.VISIBLE);

        text_select_shipping.setText(getString(R.string.pleaseselectdelivery));

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, even spaces. The static copy is what the prefill
                // below and the profile save in dialogPayChoose read.
                address_ok = !s.toString().isEmpty();
                CartSimplifyActivity.shipping_address = s.toString();
                CartSimplifyActivity.orderCreate.setShipping_address(CartSimplifyActivity.shipping_address);
            }
        });
        // Prefill order: a previously typed address wins, then a logged-in user's first saved
        // address. setText fires the watcher, so address_ok and the order follow.
        if (CartSimplifyActivity.shipping_address != null) {
            address.setText(CartSimplifyActivity.shipping_address);
        } else {
            if (AppApplication.isHasLogin()) {
                if (UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0)
                    address.setText(UserActivity.usermsg.get(0).getAddress().get(0).getAddress());
            }
        }

        // Placeholder first, then each delivery option's description in the server's order.
        List<String> description = grabShippingType(mItem.get(0).get_vendor_id());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, description) {

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                }
                return mView;
            }
        };

        which_area.setAdapter(adapter);
        // Restores the saved choice for this vendor, or 0 when there is none.
        which_area.setSelection(getVendorSelect(mItem.get(0).get_vendor_id()));

        which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position p selects delivery option p - 1. When the vendor's custom flag is "0",
                // the order gets that option's express rule id; otherwise it gets the custom rule
                // id. For example, position 1 with custom "0" takes
                // getDelivery().get(0).getExpress_rule_id().
                if (position > 0) {
                    area_ok = true;
                    for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
                        if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                            for (int j = 0; j < checkPriceResult.getVendors().size(); j++) {
                                if (checkPriceResult.getVendors().get(j).getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id())) {
                                    CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id(), position);
                                    CartSimplifyActivity.orderCreate.getVendors().get(i).setCustom(checkPriceResult.getVendors().get(j).getCustom());
                                    if (checkPriceResult.getVendors().get(j).getCustom().equals("0"))
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(j).getDelivery().get(position - 1).getExpress_rule_id());
                                    else
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(j).getDelivery().get(position - 1).getCustom_rule_id());
                                }
                            }
                        }
                    }
                    // The rule id can change the shipping fee, so totals are refetched.
                    new updatePriceAsync().execute();
                } else {
                    area_ok = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The date spinner appears only when the first vendor lists delivery dates. The spinner
        // shows the display text, but the order stores the raw date.
        if (checkPriceResult.getVendors().get(0).getDelivery_need().getDate().size() > 0) {
            preferred_date.setVisibility(View.VISIBLE);
            final List<String> dates = new ArrayList<>();

            dates.add(getString(R.string.prefer_delivery_date));
            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity dateEntity : checkPriceResult.getVendors().get(0).getDelivery_need().getDate())
                dates.add(dateEntity.getDisplay());

            ArrayAdapter<String> date_adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, dates) {

                @Override
                public boolean isEnabled(int position) {

                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (position == 0) {
                        mTextView.setTextColor(Color.GRAY);
                    }
                    return mView;
                }
            };
            preferred_date.setAdapter(date_adapter);
            preferred_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is saved even for the placeholder, so returning to this screen
                    // restores "no date".
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_date", position);
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(null);
                    } else {
                        // Position p maps to date entry p - 1 because of the placeholder row.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(checkPriceResult.getVendors().get(0).getDelivery_need().getDate().get(position - 1).getDate());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_date"))
                preferred_date.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_date"));
        }

        if (checkPriceResult.getVendors().get(0).getDelivery_need().getTime().size() > 0) {
            final List<String> times = new ArrayList<>();
            times.add(getString(R.string.prefer_delivery_time));
            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.TimeEntity timeEntity : checkPriceResult.getVendors().get(0).getDelivery_need().getTime())
                times.add(timeEntity.getTime());

            ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, times) {
                @Override
                public boolean isEnabled(int position) {

                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (position == 0) {
                        mTextView.setTextColor(Color.GRAY);
                    }
                    return mView;
                }
            };
            preferred_time.setAdapter(time_adapter);
            preferred_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_time", position);
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(null);
                    } else {
                        // The times list keeps the placeholder at index 0, so times.get(position)
                        // is already the chosen time string and needs no offset.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(times.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_time"))
                preferred_time.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_time"));
        }

        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shipping also needs a non-empty address and a chosen delivery option.
                if (name_ok && phone_ok && payment_method_ok && address_ok && area_ok) {

                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {

                            confirmToPay();
                        } else {
                            Intent intent = new Intent(
                                    SingleEventPaymentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SingleEventPaymentActivity.this,
                            getString(R.string.pleaseinputalldelivery),
                            getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Returns the branch ids of the matching product in server order, or null when no product has
     * that id. A later match replaces an earlier one.
     */
    private String[] getBranchID(String get_product_id) {

        String[] branch_id = null;

        for (int i = 0; i < checkPriceResult.getProducts().size(); i++) {
            if (checkPriceResult.getProducts().get(i).getProduct_id().equals(get_product_id)) {
                branch_id = new String[checkPriceResult.getProducts().get(i).getBranch().size()];
                for (int j = 0; j < checkPriceResult.getProducts().get(i).getBranch().size(); j++)
                    branch_id[j] = checkPriceResult.getProducts().get(i).getBranch().get(j).getBranch_id();

            }
        }
        return branch_id;
    }


    /**
     * Returns the saved pickup spinner position for the product's index-th pickup entry, or 0 when
     * nothing is saved.
     */
    private int getSelfIndex(String get_product_id, int index) {
        if (CartSimplifyActivity.spinnerselect.containsKey(get_product_id + "_" + index))
            return CartSimplifyActivity.spinnerselect.get(get_product_id + "_" + index);
        else
            return 0;
    }


    /**
     * Returns the branch address, or null when the product or branch is missing. In the null case
     * the caller leaves the address text unchanged.
     */
    private String getBranchAddressFromID(String branch_id, String product_id) {
        for (CheckPriceResult.ProductsEntity products : checkPriceResult.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (CheckPriceResult.ProductsEntity.BranchEntity branch : products.getBranch()) {
                    if (branch.getBranch_id().equals(branch_id)) {
                        return branch.getBranch_address();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns branch names in the order of branch_id, after the placeholder. The nested loops
     * match each id against the product's branch list.
     */
    private List<String> getAddressFromBranchID(String[] branch_id, String product_id) {
        List<String> address = new ArrayList<>();
        address.add(getString(R.string.pleaseselect));
        for (CheckPriceResult.ProductsEntity products : checkPriceResult.getProducts()) {
            if (products.getProduct_id().equals(product_id)) {
                for (String aBranch_id : branch_id) {
                    for (CheckPriceResult.ProductsEntity.BranchEntity branch : products.getBranch()) {
                        if (branch.getBranch_id().equals(aBranch_id)) {
                            address.add(branch.getBranch_name());
                        }
                    }
                }
            }
        }
        return address;
    }


    /**
     * When the vendor has no delivery list, only the placeholder is returned. area_ok then cannot
     * become true, so continue stays blocked.
     */
    private List<String> grabShippingType(String get_vendor_id) {
        List<String> description = new ArrayList<>();
        description.add(getApplicationContext().getString(R.string.pleaseselect));

        for (CheckPriceResult.VendorsEntity vendor : checkPriceResult.getVendors()) {
            if (vendor.getVendor_id().equals(get_vendor_id)) {
                if (vendor.getDelivery() != null) {
                    for (int i = 0; i < vendor.getDelivery().size(); i++) {
                        description.add(vendor.getDelivery().get(i).getDescription());
                    }
                }
            }
        }

        return description;
    }


    /**
     * Returns the saved delivery spinner position, keyed by vendor id, or 0 when nothing is saved.
     */
    private int getVendorSelect(String vendor_id) {
        if (CartSimplifyActivity.spinnerselect.containsKey(vendor_id))
            return CartSimplifyActivity.spinnerselect.get(vendor_id);
        else
            return 0;
    }


    /**
     * Applies a spinner position to the order. Position 0 is the placeholder and clears
     * payment_method_ok. Any other position resolves the method name and sets the product price:
     * the cash price for Cash methods, the pay price for online methods. For online methods it
     * also wires the reward buttons. It then refreshes prices.
     */
    @SuppressLint("DefaultLocale")
    private void setPaymentMethod(int position) {
        if (position > 0) {
            payment_method_ok = true;

            // Points above 0 show the reward row for any non-event item, and updatePriceAsync then
            // fills it.
            int userPoints = checkPriceResult.getReward().getPoints();
            if (!type.equals("event") && userPoints > 0) rewardPriceLay.setVisibility(View.VISIBLE);

            // The methods the spinner shows (getPayment), which position - 1 indexes.
            List<String> paymentMethods = new ArrayList<>(checkPriceResult.getPayment_methods());
            // retainAll keeps the server order and drops unknown keys, matching getPayment, so
            // position - 1 lines up with the spinner. Example: server ["Cash_7", "Unknown",
            // "Paypal"] on a non-event item leaves ["Cash_7", "Paypal"], and position 2 selects
            // "Paypal".
            paymentMethods.retainAll(paymethod.keySet());

            // With no known method, the list falls back to "Paypal", so setPaymentMethod(1) from
            // the free-event path still gets a name.
            if (paymentMethods.size() == 0) paymentMethods = Collections.singletonList("Paypal");

            CartSimplifyActivity.orderCreate.getVendors().get(0).setPayment_method(paymentMethods.get(position - 1));
            // Any method other than the four online ones (Cash_7, Cash_30, Enquiry,
            // Tenpay_deprecated) takes this branch. Only names containing "Cash" change the price
            // here.
            if (!CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Paypal") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Payease") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Octopus") &&
                    !CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Ali-pay")) {
                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().contains("Cash")) {
                    rewardRow2Lay.setVisibility(View.GONE);
                    if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                        int count = 0;
                        // The cash price applies only when every selected option array on the
                        // order equals the item's, compared index by index with Arrays.equals.
                        for (int l = 0; l < mItem.get(0).getSelect_options().size(); l++)
                            if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(l), mItem.get(0).getSelect_options().get(l)))
                                count++;
                        // Items with no cash price keep their current price, even under a Cash
                        // method.
                        if (count == mItem.get(0).getSelect_options().size())
                            if (mItem.get(0).getCash_price() != null) {
                                // getCashPrice(0) gives a plain number string, which is written to
                                // both the order and the item's final price.
                                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(getCashPrice(0));
                                mItem.get(0).setFinal_price(getCashPrice(0));
                            }
                    }
                }
            } else {
                // Reward buttons are wired only for online methods. Each button sets usePointCash
                // and refetches, so the server recomputes the reward.
                useReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 1;
                        new updatePriceAsync().execute();
                    }
                });
                cancelReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 0;
                        new updatePriceAsync().execute();
                    }
                });

                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                    int count = 0;
                    for (int l = 0; l < mItem.get(0).getSelect_options().size(); l++)
                        if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(l), mItem.get(0).getSelect_options().get(l)))
                            count++;
                    if (count == mItem.get(0).getSelect_options().size()) {
                        // Switching back from Cash restores the pay price without currency
                        // symbols.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                        mItem.get(0).setFinal_price(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                    }
                }
            }
            // Always refreshes, because updatePriceAsync writes the per-method amounts that
            // checkout reads.
            new updatePriceAsync().execute();
        } else
            payment_method_ok = false;
    }


    /**
     * Fills the product subtotal and grand total rows from the server's total_data entries,
     * matched by code, with "HK" put in front of each display string.
     */
    private void updateProductAndTotalPrice() {
        for (CheckPriceResult.TotalDataEntity totalData : checkPriceResult.getTotal_data()) {
            if ("product_total".equals(totalData.getCode())) {
                findViewById(R.id.totalproductlay).setVisibility(View.VISIBLE);
                String price = "HK" + totalData.getDisplay();
                text_total_product.setText(totalData.getName());
                total_product_price.setText(price);
            } else if ("order_total".equals(totalData.getCode())) {
                String price = "HK" + totalData.getDisplay();
                text_total_price.setText(totalData.getName());
                total_price.setText(price);
            }
        }
    }


    /**
     * Copies vendor 0's shipping fee and merchant_paid flag onto the matching order vendor, and
     * shows the "shipping_total" display. The fee is a Float converted to a string; for example
     * 30.0f gives "30.0".
     */
    private void updateShippingPrice() {
        Float vendor_shipping_fee = checkPriceResult.getVendors().get(0).getShipping_fee();
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                CartSimplifyActivity.orderCreate.getVendors().get(i).setShipping_fee(vendor_shipping_fee.toString());
                CartSimplifyActivity.orderCreate.getVendors().get(i).setMerchant_paid(checkPriceResult.getVendors().get(0).getMerchant_paid());
                for (CheckPriceResult.TotalDataEntity totalDataEntity : checkPriceResult.getTotal_data()) {
                    if ("shipping_total".equals(totalDataEntity.getCode())) {
                        total_shipping_fee.setText(totalDataEntity.getDisplay());
                    }
                }
            }
        }
    }

    /**
     * Photo step of the enquiry flow. It sets enquiry_step to 1 so back hides the panel, loads the
     * questionnaire, and replaces the continue listener with one that uploads both photos before
     * confirmToPay. The skip button confirms without uploading.
     */
    private void initTownGasLayout(){
        enquiry_step = 1;
        towngas_CartLay.setVisibility(ScrollView.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        showTownGasStep(mItem.get(0).get_vendor_id());
        continues.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both photos are needed before an upload. showTownGasStep sets hasPhoto1 and
                // hasPhoto2 for existing temp files, and onActivityResult sets them after a pick.
                if(hasPhoto1&&hasPhoto2) {
                    // A new handler is created on the main thread for each tap, so each tap gets
                    // its own result path.
                    uploadHandler=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            progress2.dismiss();
                            if(msg.obj=="uploadsuccess") {
                                confirmToPay();
                            }
                            else{
                                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // Shown before the thread starts, so the handler's dismiss always has a dialog
                    // to close.
                    progress2 = ProgressDialog.show(SingleEventPaymentActivity.this, null, getString(R.string.uploadingphoto));
                    uploadPhotoThread=new Thread(uploadphotothread);
                    uploadPhotoThread.start();
                    progress2.setCancelable(true);
                    progress2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The runnable reads uploadHandler only when it finishes. After this
                            // swap its message reaches a handler that ignores it, so confirmToPay
                            // is not called.
                            uploadPhotoThread.interrupt();
                            uploadHandler=new Handler();
                        }
                    });
                }
                else{
                    Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.pleaseupload2photos), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the vendor's questionnaire JSON, parses it with Gson into townGasQuestion and draws
     * it. Both outcomes dismiss the dialog that showTownGasStep showed.
     */
    private void downLoadQuestions(String vendor_id){
        String question_url = Url.getQuestionnaireUrl()+vendor_id;
        HkdayRestClient.get(question_url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progress.dismiss();
                try {
                    String res = new String(bytes, "UTF-8");
                    Gson g = new Gson();
                    townGasQuestion = g.fromJson(res, TownGasQuestion.class);
                    // A parse failure or a drawing error lands in the catch and shows the same
                    // toast as a network failure.
                    showQuestions();
                } catch (Exception e) {
                    Log.e("questionnaire", e.toString());
                    Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For each of the two images: decode, compress to JPEG at quality 25, Base64-encode, and post
     * as the "image" field. A JSON reply with result "success" supplies the stored image id in
     * msg; any other reply throws. The ids are set on the order's product only after both uploads
     * succeed. The calls block, so this must run off the main thread.
     */
    public void uploadPhoto(String[] images,boolean content) throws Exception {
        for (int i = 0; i < images.length; i++) {
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            if(content){
                // Content URIs go through getBitmapFromContentUri, which also scales oversized
                // images. Plain paths are decoded straight from the file.
                getBitmapFromContentUri(Uri.parse(images[i]))
                        .compress(Bitmap.CompressFormat.JPEG,25,out);
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(images[i]);
                bitmap.compress(Bitmap.CompressFormat.JPEG,25,out);
            }

            out.flush();
            out.close();
            byte[] bytes=out.toByteArray();
            // The encoded bytes become a String with the platform default charset. Base64 output
            // is ASCII, so any common charset gives the same text.
            byte[] baseStringBytes= Base64.encode(bytes, Base64.DEFAULT);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("image", new String(baseStringBytes)));
            MyHttpClient httpClient = new MyHttpClient();
            String ret = httpClient.executeRequest(Url.getUploadTowngasImageUrl(), nvps);
            JSONObject jsonObject = new JSONObject(ret);
            if ("success".equals(jsonObject.getString("result"))) {
                // Each id is stored at its source image's index, so images[0] holds the first
                // photo's id.
                this.images[i] = jsonObject.getString("msg");
            } else {
                throw new IOException("failed");
            }
        }

        OrderCreate.Vendors.Products useQuestionProduct = CartSimplifyActivity.orderCreate.getVendors()
                .get(0).getProducts().get(0);
        useQuestionProduct.setImages(this.images);
    }


    /**
     * Rebuilds the questionnaire, with one radio group per question and one button per option.
     * Checking a button writes the question_id and the option's value id into the questions map of
     * every product whose vendor matches the question's vendor_id.
     */
    private void showQuestions(){
        if(townGasQuestion!=null) {
            ((ViewGroup) findViewById(R.id.questionlay)).removeAllViews();
            for (int i = 0; i < townGasQuestion.getQuestions().size(); i++) {
                final int finalI = i;
                LayoutInflater layoutInflater = getLayoutInflater();
                View question_lay = layoutInflater.inflate(R.layout.towngasquestionmodel,
                        (ViewGroup) findViewById(R.id.questionlay), false);
                ((TextView) question_lay.findViewById(R.id.questionname)).setText(
                        townGasQuestion.getQuestions().get(i).getName());
                RadioGroup radioGroup = (RadioGroup) question_lay.findViewById(R.id.question1radio);
                for (int j = 0; j < townGasQuestion.getQuestions().get(i).getOption().size(); j++) {
                    final RadioButton addButton = new RadioButton(this);
                    addButton.setText(townGasQuestion.getQuestions().get(i).getOption().get(j).getOption_name());
                    addButton.setBackgroundResource(R.drawable.rounded_corner_white_grey_button);
                    addButton.setTextColor(getResources().getColorStateList(R.color.text_grey_white));
                    addButton.setPadding(DensityUtil.dip2px(this, 10),DensityUtil.dip2px(this, 5),
                            DensityUtil.dip2px(this, 10),DensityUtil.dip2px(this, 5));
                    // An empty drawable hides the radio circle, so the rounded background alone
                    // shows the checked state.
                    addButton.setButtonDrawable(new StateListDrawable());
                    radioGroup.addView(addButton);
                    final int finalJ = j;
                    addButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                for (OrderCreate.Vendors vendors : CartSimplifyActivity.orderCreate.getVendors()) {
                                    if (vendors.getVendor_id().equals(townGasQuestion.getQuestions().get(finalI).getVendor_id())){
                                        for (OrderCreate.Vendors.Products products : vendors.getProducts()) {
                                            products.getQuestions().put(townGasQuestion.getQuestions().get(finalI).getQuestion_id(),
                                                    townGasQuestion.getQuestions().get(finalI).getOption().get(finalJ).getQuestion_option_value_id());
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Checked after the listener is attached, so each question starts with its
                    // first option already written into the order.
                    if (j==0){
                        addButton.setChecked(true);
                    }
                }
                ((ViewGroup) findViewById(R.id.questionlay)).addView(question_lay);
            }
        }
    }

    /**
     * Shows the photo panel and starts the questionnaire download; returns false and does nothing
     * else for a null vendor id. Temp files left from an earlier attempt count as taken photos.
     * The method reuses the progress dialog object, which must already exist.
     */
    private boolean showTownGasStep(String vendor_id) {
        if (vendor_id == null) {
            return false;
        }
        towngas_CartLay.setVisibility(ScrollView.VISIBLE);
        // Reuses the shared dialog from an earlier fetch, and downLoadQuestions dismisses it.
        progress.show();
        downLoadQuestions(vendor_id);
        towngas_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (townGasQuestion != null) {
                    seeSampleImage(townGasQuestion.getSample_image());
                }
            }
        });
        skipphoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmToPay();
            }
        });
        // These are the same temp paths that takePhotoFromCamera writes and uploadphotothread
        // reads, built from the 999 and 998 suffixes.
        final String f1= Environment.getExternalStorageDirectory() +
                "/" +AppApplication.localTempImgDir+ "/" +AppApplication.localTempImgFileName+999+".jpg";
        mPhoto1 = new File(f1);
        // A 999 file already on disk means photo 1 exists, for example after returning to this
        // step. It is shown without asking again.
        if(mPhoto1.exists()){
            setTownGasBitmap(f1,towngas_Image1);
            hasPhoto1=true;
        }
        final String f2= Environment.getExternalStorageDirectory() +
                "/" +AppApplication.localTempImgDir+ "/" +AppApplication.localTempImgFileName+998+".jpg";
        mPhoto2 = new File(f2);
        if(mPhoto2.exists()){
            setTownGasBitmap(f2,towngas_Image2);
            hasPhoto2=true;
        }
        towngas_Image1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Darkens the image on press and returns false, so the view's own touch
                    // handling also sees the press; that handling drives the long-click listener
                    // below.
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView)view,-50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView)view,0);
                        // A long press has already started a retake, so this release is ignored
                        // once and the flag is cleared.
                        if(!isLongClick1) {
                            if(hasPhoto1) {
                                seeImage(Environment.getExternalStorageDirectory() +
                                        "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + 999 + ".jpg");
                            } else {
                                takePhoto(999);
                            }
                        }
                        isLongClick1 = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView)view,0);
                        break;
                }
                return true;
            }
        });
        towngas_Image2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView)view,-50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView)view,0);
                        if(!isLongClick2) {
                            if(hasPhoto2) {
                                seeImage(Environment.getExternalStorageDirectory() +
                                        "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + 998 + ".jpg");
                            } else {
                                takePhoto(998);
                            }
                        }
                        isLongClick2=false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView)view,0);
                        break;
                }
                return true;
            }
        });
        towngas_Image1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press retakes only when a photo exists; without one, a tap already starts
                // a pick.
                if(hasPhoto1) {
                    takePhoto(999);
                    isLongClick1=true;
                }
                return true;
            }
        });
        towngas_Image2.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(hasPhoto2) {
                    takePhoto(998);
                    isLongClick2=true;
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Opens the sample image viewer with the questionnaire's sample URLs.
     */
    private void seeSampleImage(String[] urls){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                TownGasSampleImageActivity.class);
        intent.putExtra("urls", urls);
        startActivity(intent);
    }

    private void seeImage(String uri){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                ImageViewTouchActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }

    /**
     * Content URIs and file paths use different extras, so the viewer knows how to open each.
     */
    private void seeImage(String uri,boolean content){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                ImageViewTouchActivity.class);
        if(content)
            intent.putExtra("content_uri", uri);
        else
            intent.putExtra("uri", uri);
        startActivity(intent);
    }

    /**
     * Asks whether to use the camera or the gallery. requestcode is both the result code and the
     * temp file suffix: 999 for photo 1, 998 for photo 2.
     */
    private void takePhoto(final int requestcode){
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoFromCamera(requestcode);
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoFromGallery(requestcode);
            }
        };
        AppApplication.dialogtwoChoose(SingleEventPaymentActivity.this,
                getString(R.string.pleaseselectphotoway),
                getString(R.string.photofromcamera),
                getString(R.string.photofromgallery),
                listener1,
                listener2,
                true);
    }

    /**
     * Makes sure the temp folder exists, then opens the gallery with requestcode. Without read
     * permission it asks for permission instead. Only a denial is handled later, so after
     * granting, the user taps again.
     */
    private void takePhotoFromGallery(int requestcode){
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + AppApplication.localTempImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (hasReadExternalStoragePermission()) {
            // ACTION_PICK with an image type lets the user choose from the gallery, and the chosen
            // URI comes back in the result data.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestcode);
        }else {
            requestReadExternalStoragePermission(Request_ResultCode.GALLERY_REQUEST_CODE);
        }
    }

    /**
     * 获取来自应用内部方式拍照
     */
    private void takePhotoFromCamera (int requestcode){
        // Needs mounted external storage. The camera is told to write the full image to the temp
        // file, and onActivityResult's no-data branch reads that file.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            try {
                if (hasCameraPermission()) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + AppApplication.localTempImgDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo to the same path that showTownGasStep
                    // checks, named with requestcode. The 998 capture is kept in photo2_uri, any
                    // other in photo_uri.
                    File f=new File(file, AppApplication.localTempImgFileName+requestcode+".jpg");
                    Uri u=Uri.fromFile(f);
                    if (requestcode == 998) {
                        photo2_uri=u;
                    } else {
                        photo_uri=u;
                    }
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, requestcode);
                }else {
                    requestCameraPermission(Request_ResultCode.CAMERA_REQUEST_CODE);
                }
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
            }
        } else {
            //TOAST SD card not support;
            Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 接收onRequestPermissionsResult回调获得权限申请结果
     * @param requestCode 标志申请行为,
     * @param permissions 申请的权限，String数组
     * @param grantResults 权限申请结果将以int数组的形式返回基于权限返回是否通过的Interger值
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults){
        // Only denials are handled, with a failure dialog. A grant does not restart the pick or
        // the capture.
        if (requestCode == Request_ResultCode.GALLERY_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.operationfailed),
                        getString(R.string.ok));
            }
        }else if (requestCode == Request_ResultCode.CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.operationfailed),
                        getString(R.string.ok));
            }
        }
    }

    /**
     * 获取购物车商品真实支付金额
     */
    private String getCashPrice(int k) {
        if(CartSimplifyActivity.promotionCode!=null) {
            for(int i=0;i<CartSimplifyActivity.promotionCode.length;i++){
                if(CartSimplifyActivity.promotionCode[i].getProduct_id().equals(mItem.get(k).get_product_id()) ){
                    // A null, "null" or "0" percent breaks out of the loop and falls back to the
                    // formula with no discount.
                    if(CartSimplifyActivity.promotionCode[i].getDiscount_percent()==null
                            ||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("null")
                            ||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("0")
                            ){
                        break;
                    }
                    float cashPrice = NumberFormat.convertPriceStringToFloat(mItem.get(k)
                            .getCash_price()) + NumberFormat.convertPriceStringToFloat(mItem.get(k)
                            .getPay_price_temp()) - NumberFormat.convertPriceStringToFloat(mItem
                            .get(k).get_price());
                    // The percent may carry "$" or ","; both are stripped before parsing.
                    float discount=Float.parseFloat(CartSimplifyActivity.promotionCode[i].getDiscount_percent().
                            replace("$","").replace(",",""));
                    cashPrice=(100-discount)*cashPrice/100;
                    return Float.toString(cashPrice);
                }
            }
        }
        float cashPrice = NumberFormat.convertPriceStringToFloat(mItem.get(k).getCash_price()) + NumberFormat.convertPriceStringToFloat(mItem.get(k).getPay_price()) - NumberFormat.convertPriceStringToFloat(mItem.get(k).get_price());
        return Float.toString(cashPrice);
    }


    /**
     * 客户信息输入渲染
     */
    private void customerInfo() {
        ((LinearLayout)findViewById(R.id.customer_info_layout)).setVisibility(LinearLayout.VISIBLE);
        name = (EditText) findViewById(R.id.name);
        telephone = (EditText) findViewById(R.id.telephone);
        CheckBox address_checkbox = (CheckBox)findViewById(R.id.address_checkbox);
        address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CartSimplifyActivity.isAddressChecked=b;
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name_ok = !editable.toString().isEmpty();
                CartSimplifyActivity.customer_name = editable.toString();
                CartSimplifyActivity.orderCreate.setCustomer_name(editable.toString());
            }
        });
        if(AppApplication.isHasLogin()){
            // Set after the watcher is attached, so prefilling also sets name_ok and the order's
            // customer name.
            name.setText(UserActivity.usermsg.get(0).getFirstname());
        }
        telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone_ok = !editable.toString().isEmpty();
                CartSimplifyActivity.customer_telephone = editable.toString();
                CartSimplifyActivity.orderCreate.setCustomer_telephone(editable.toString());
            }
        });
        if(AppApplication.isHasLogin()){
            telephone.setText(UserActivity.usermsg.get(0).getTelephone());
        }
        LinearLayout checkbox_layout = (LinearLayout)findViewById(R.id.checkbox_layout);
        // When the profile lacks a first name or phone, the save-details checkbox is hidden and
        // forced on, so dialogPayChoose saves what is typed here. Otherwise the previous choice is
        // restored.
        if (UserActivity.usermsg!=null&&UserActivity.usermsg.size()>0&&( TextUtils.isEmpty(UserActivity.usermsg.get(0).getFirstname())
                || TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone()))) {
            checkbox_layout.setVisibility(LinearLayout.GONE);
            address_checkbox.setChecked(true);
            CartSimplifyActivity.isAddressChecked = true;
        } else {
            address_checkbox.setChecked(CartSimplifyActivity.isAddressChecked);
            checkbox_layout.setVisibility(LinearLayout.VISIBLE);
        }
    }


    /**
     * Does nothing when progress is null or not showing.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }


    /**
     * An Octopus amount above 1000, such as "1200.0", is refused with a dialog. A positive amount
     * up to 1000 adds the Octopus confirmation text. Otherwise only the hint is shown.
     */
    private void confirmToPay(final String hint){
        if(CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 1000) {
            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.octopusexceed),getString(R.string.ok));
        } else if(CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 0) {
            dialogPayChoose(hint + getString(R.string.octopusconfirm), getString(R.string.yes), getString(R.string.no));
        } else {
            dialogPayChoose(hint, getString(R.string.yes), getString(R.string.no));
        }
    }


    private void confirmToPay() {
        confirmToPay(getString(R.string.confirmthisorder));
    }




    /**
     * Two-button confirm; the fail label and handler come first in dialogtwoChoose's arguments.
     * Confirming may post the typed details to the profile, then calls payFunction at once without
     * waiting for that post.
     */
    protected void dialogPayChoose(String msg, String success, String fail){
        View.OnClickListener failEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }
        };
        View.OnClickListener successEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                // Save the checked shipping details to the user's profile before paying
                if(CartSimplifyActivity.isAddressChecked ) {
                    RequestParams shipping_params = new RequestParams();
                    shipping_params.put("firstname", CartSimplifyActivity.customer_name);
                    shipping_params.put("lastname", " ");
                    shipping_params.put("telephone", CartSimplifyActivity.customer_telephone);
                    // With a saved address, its id is reused and the typed address is sent when
                    // present. Without one, id "0" goes with the typed address. With neither, no
                    // address fields are sent.
                    if (UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0) {
                        shipping_params.put("address_id", UserActivity.usermsg.get(0).getAddress().get(0).getAddress_id());
                        if (CartSimplifyActivity.shipping_address != null)
                            shipping_params.put("address", CartSimplifyActivity.shipping_address.trim());
                    } else if (CartSimplifyActivity.shipping_address != null) {
                        shipping_params.put("address_id", "0");
                        shipping_params.put("address", CartSimplifyActivity.shipping_address.trim());
                    }

                    HkdayRestClient.post(Url.getEditUrl(), shipping_params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                            try {
                                String resp = new String(arg2,"UTF-8");
                                // On success the cached profile is updated in place. A missing
                                // address list is created and an empty one gets a blank entry, so
                                // index 0 exists before the address is written.
                                if (UserActivity.usermsg.get(0).getAddress() == null) {
                                    UserActivity.usermsg.get(0).setAddress(new ArrayList<UserAddress>());
                                }

                                if (UserActivity.usermsg.get(0).getAddress().isEmpty()) {
                                    UserAddress addr = new UserAddress("", "");
                                    UserActivity.usermsg.get(0).getAddress().add(addr);
                                }
                                if (CartSimplifyActivity.shipping_address != null)
                                    UserActivity.usermsg.get(0).getAddress().get(0).setAddress(CartSimplifyActivity.shipping_address.trim());
                                UserActivity.usermsg.get(0).setTelephone(CartSimplifyActivity.customer_telephone);
                                UserActivity.usermsg.get(0).setFirstname(CartSimplifyActivity.customer_name);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", e.toString());

                                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Log.e("error", e.toString());
                            Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs whether or not the profile save happens or finishes.
                payFunction();
            }
        };
        AppApplication.dialogtwoChoose(SingleEventPaymentActivity.this, msg, fail, success, failEvent, successEvent);

    }


    /**
     * Builds transaction_id, then creates the order; for example app id "A1" at 1500 ms gives
     * "A1-1500". An empty item list shows a toast instead.
     */
    private void payFunction(){
        if (mItem.size()>0) {
            Time today=new Time();
            today.setToNow();

            transaction_id=AppApplication.getId()+"-"+today.toMillis(true);
            createOrder();
        }else {
            Toast.makeText(getApplicationContext(), getString(R.string.totalmoneycanto), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows progress, flags code and coupon items, splits coupon products into single-quantity
     * entries, then posts checkout.
     */
    private void createOrder() {
        progress = ProgressDialog.show(this, "", getString(R.string.loading));
        for(Items one:mItem){
            if (one.getType().equals("code"))
                hascode=true;
            if (one.getType().equals("charity")) {
                Log.d("checkout", Integer.toString(one.getRecceipt()));
            }
        }
        // Coupon products are split into single-quantity entries
        for (int i=0;i<CartSimplifyActivity.orderCreate.getVendors().size();i++){
            for(int j=0;j<CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().size();j++){
                for(int k=0;k<mItem.size();k++){
                    if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(mItem.get(k).get_product_id())){
                        // A coupon product with quantity "3" is removed, its quantity set to "1",
                        // and the same object re-added three times, so the order lists it three
                        // times.
                        if (mItem.get(k).getType().equals("coupon")){
                            hascoupon=true;
                            OrderCreate.Vendors.Products pro=CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j);
                            CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().remove(j);
                            int num=Integer.valueOf(pro.getQuantity());
                            pro.setQuantity("1");
                            for(int l=0;l<num;l++)
                                CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().add(pro);

                        }
                    }
                }
            }
        }

        checkOutClient();
    }


    /**
     * Posts the whole order as Gson JSON in the "order" field, with a 90000 timeout. Each status
     * flag becomes 1 when its amount string parses above 0. Since updatePriceAsync writes "0.0"
     * for the unchosen methods, only the chosen method's flag can be set. The reply is matched by
     * substring.
     */
    private void checkOutClient() {
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        params.put("order", gson.toJson(CartSimplifyActivity.orderCreate));

        if (eventRegEmail != null) {
            Log.i("SinglePayment", "SessionId present: " + (AppApplication.getSESSIONID() != null));
            Log.i("SinglePayment", "eventRegEmail = " + eventRegEmail);
        }

        Log.i("order", "order:" + gson.toJson(CartSimplifyActivity.orderCreate));

        if (CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 0)
            octopusStatus = 1;
        else
            octopusStatus = 0;
        if (CartSimplifyActivity.orderCreate.getPaypal_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getPaypal_amount()) > 0)
            paypalStatus = 1;
        else
            paypalStatus = 0;
        if (CartSimplifyActivity.orderCreate.getTenpay_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getTenpay_amount()) > 0)
            tenpayStatus = 1;
        else
            tenpayStatus = 0;
        if (CartSimplifyActivity.orderCreate.getAlipay_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getAlipay_amount()) > 0)
            alipayStatus = 1;
        else
            alipayStatus = 0;

        HkdayRestClient.post(Url.getCheckoutUrl(), params,90000, new AsyncHttpResponseHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg) {
                try{
                    String res = new String(arg, "UTF-8");
                    Log.i("resp", res);
                    // A substring test, so any reply containing "Order_id" is parsed as an order
                    // response.
                    if (res.contains("Order_id")) {
                        try{
                            Gson gson = new Gson();
                            orderReponse = gson.fromJson(res, OrderReponse.class);
                            // read once by createPaypalPayment's thread, so set before it starts
                            threadisfinish=true;
                            RequestParams params = new RequestParams();
                            String orderid_array = "[";
                            // Without Cash or Enquiry ids: if no online amount is due, pay-later
                            // is called with the first method's ids, using the reward point cash
                            // as the amount when it is set. Otherwise the online flow starts at
                            // once, tried in the order PayPal, Octopus, Tenpay, Alipay.
                            if (!orderReponse.getOrder_id().containsKey("Cash") && !orderReponse.getOrder_id().containsKey("Enquiry")) {
                                if (!(paypalStatus == 1 || octopusStatus == 1 || tenpayStatus == 1 || alipayStatus == 1)) {
                                    String sub = makePaymentTypeArray();
                                    params.add("order_id", sub);
                                    if (CartSimplifyActivity.orderCreate.getReward().getPoint_cash() == null) {
                                        params.add("amount", "0");
                                        params.add("type", "normal");
                                    } else {
                                        params.add("amount", CartSimplifyActivity.orderCreate.getReward().getPoint_cash());
                                        params.add("type", "point_cash");
                                    }
                                    payLaterClient(params);
                                } else {

                                    // Cash and enquiry items are dropped from mItem before the
                                    // online payment starts.
                                    deleteCashOrder();
                                    progress.dismiss();
                                    if(paypalStatus == 1)
                                        createPaypalPayment();
                                    else if (octopusStatus == 1) {
                                        Log.i("createoctopus", "2");
                                        createOctopusPayment();
                                    } else if (tenpayStatus == 1) {
                                        tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);

                                    } else if (alipayStatus == 1){
                                        alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
                                    } else {
                                        Toast.makeText(getApplication(),"Invalid Payment method",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Builds a bracketed id list from the Cash ids, then the Enquiry
                                // ids. Cash {5, 6} alone gives "[5,6," and its trailing comma is
                                // removed, giving "[5,6]". Cash {5} with Enquiry {9} gives
                                // "[5,9]". Enquiry {9} alone gives "[9]".
                                if (orderReponse.getOrder_id().get("Cash") != null) {
                                    for (int i = 0; i < orderReponse.getOrder_id().get("Cash").length; i++) {
                                        if (i < orderReponse.getOrder_id().get("Cash").length - 1)
                                            orderid_array += orderReponse.getOrder_id().get("Cash")[i] + ",";
                                        else
                                            orderid_array += orderReponse.getOrder_id().get("Cash")[i];
                                    }
                                    orderid_array += ",";
                                }
                                if (orderReponse.getOrder_id().get("Enquiry") != null) {
                                    for (int i = 0; i < orderReponse.getOrder_id().get("Enquiry").length; i++) {
                                        if (i < orderReponse.getOrder_id().get("Enquiry").length - 1)
                                            orderid_array += orderReponse.getOrder_id().get("Enquiry")[i] + ",";
                                        else
                                            orderid_array += orderReponse.getOrder_id().get("Enquiry")[i];
                                    }
                                } else
                                    orderid_array = orderid_array.substring(0, orderid_array.length() - 1);
                                orderid_array += "]";
                                params.add("order_id", orderid_array);
                                // Pay-later for cash or enquiry orders sends the order total with
                                // type "normal".
                                params.add("amount", CartSimplifyActivity.orderCreate.getTotal_price());
                                params.add("type", "normal");
                                Log.e("PARAMS", orderid_array);

                                payLaterClient(params);
                            }
                        }
                        catch (Exception e){
                            progress.dismiss();
                            e.printStackTrace();
                            Log.e("order id error", e.toString());
                            Toast.makeText(getApplication(), getString(R.string.addorderfailed), Toast.LENGTH_SHORT).show();
                            Log.i("handle with adding order", res);
                        }
                    } else if (res.contains("warning") || res.contains("error")){
                        progress.dismiss();
                        // A warning or error reply is read as a JSON array, and only its first
                        // object is used.
                        JSONArray jsonArray = new JSONArray(res);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.has("warning")) {
                            // If the app still believes it is logged in, it logs in again and
                            // retries the whole checkout when that returns "true". Otherwise, or
                            // when the re-login fails, it opens the login page and closes this
                            // screen.
                            if ("Please Login".equals(jsonObject.getString("warning"))) {
                                if (AppApplication.isHasLogin() ) {
                                    AsynLoginTask asynLoginTask = new AsynLoginTask(SingleEventPaymentActivity.this,new AsynLoginTask.AsyncResponse() {
                                        @Override
                                        public void processFinish(String output) {
                                            if ("true".equals(output)) {
                                                checkOutClient();
                                            } else {
                                                Intent i = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
                                                startActivity(i);
                                                SingleEventPaymentActivity.this.finish();
                                            }
                                        }
                                    });
                                    asynLoginTask.reLogin();
                                } else {
                                    Intent i = new Intent(SingleEventPaymentActivity.this, LoginActivity.class);
                                    startActivity(i);
                                    SingleEventPaymentActivity.this.finish();
                                }
                            } else {
                                String resTxt = jsonObject.getString("warning");
                                String msg = resTxt;
                                // Known warnings get a translated message; others are shown raw
                                // after the failure prefix.
                                if (responseTranslations.containsKey(resTxt)) {
                                    msg = getString(responseTranslations.get(resTxt));
                                }
                                Toast.makeText(getApplication(), getString(R.string.event_reg_failed) + " " + msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (jsonObject.has("error")) {

                            Toast.makeText(getApplication(), getString(R.string.event_reg_failed) + " " + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                        Log.i("handle with adding order", res);

                    } else {
                        // Any other reply shows a generic failure toast.
                        progress.dismiss();
                        Toast.makeText(getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();
                        Log.i("handle with adding order", res);
                    }
                    // Temp photos are deleted after any reply that was handled without an
                    // exception, whatever the outcome; an exception skips this step.
                    if (mPhoto1 != null && mPhoto1.exists())
                        mPhoto1.delete();
                    if (mPhoto2 != null && mPhoto2.exists())
                        mPhoto2.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error",e.toString());
                    progress.dismiss();
                    // Guest event checkouts are logged out here too.
                    ensureLogoutIfNeed();
                    Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] arg, Throwable e) {
                progress.dismiss();
                Log.e("error",e.toString());
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }

        });
    }

    // Builds "[id1,id2,...]" from the order ids of the first payment type present
    private String makePaymentTypeArray() {
        String sub = "[";
        // Example: Paypal {3, 4} gives "[3,4]". With none of the five keys present, the result is
        // "[]".
        if (orderReponse.getOrder_id().get("Paypal")!= null) {
            for (int i = 0; i < orderReponse.getOrder_id().get("Paypal").length; i++) {
                if (i < orderReponse.getOrder_id().get("Paypal").length - 1)
                    sub += orderReponse.getOrder_id().get("Paypal")[i] + ",";
                else
                    sub += orderReponse.getOrder_id().get("Paypal")[i];
            }
        } else if (orderReponse.getOrder_id().get("Payease")!= null) {
            for (int i = 0; i < orderReponse.getOrder_id().get("Payease").length; i++) {
                if (i < orderReponse.getOrder_id().get("Payease").length - 1)
                    sub += orderReponse.getOrder_id().get("Payease")[i] + ",";
                else
                    sub += orderReponse.getOrder_id().get("Payease")[i];
            }
        } else if (orderReponse.getOrder_id().get("Octopus")!= null) {
            for (int i = 0; i < orderReponse.getOrder_id().get("Octopus").length; i++) {
                if (i < orderReponse.getOrder_id().get("Octopus").length - 1)
                    sub += orderReponse.getOrder_id().get("Octopus")[i] + ",";
                else
                    sub += orderReponse.getOrder_id().get("Octopus")[i];
            }
        } else if (orderReponse.getOrder_id().get("Tenpay_deprecated")!= null) {
            for (int i = 0; i < orderReponse.getOrder_id().get("Tenpay_deprecated").length; i++) {
                if (i < orderReponse.getOrder_id().get("Tenpay_deprecated").length - 1)
                    sub += orderReponse.getOrder_id().get("Tenpay_deprecated")[i] + ",";
                else
                    sub += orderReponse.getOrder_id().get("Tenpay_deprecated")[i];
            }
        } else if (orderReponse.getOrder_id().get("Ali-pay")!= null) {
            for (int i = 0; i < orderReponse.getOrder_id().get("Ali-pay").length; i++) {
                if (i < orderReponse.getOrder_id().get("Ali-pay").length - 1)
                    sub += orderReponse.getOrder_id().get("Ali-pay")[i] + ",";
                else
                    sub += orderReponse.getOrder_id().get("Ali-pay")[i];
            }
        }
        sub += "]";
        return sub;
    }



    /**
     * Marks orders as pay-later. A reply containing "Success" removes the cash and enquiry items
     * from mItem, then starts the first pending online method or, with none pending, shows the
     * final dialog. Any other reply shows a failure toast.
     */
    private void payLaterClient(RequestParams requestParams) {
        HkdayRestClient.post(Url.getPayLaterUrl(), requestParams, 90000, new AsyncHttpResponseHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();
                String res = null;
                try {
                    res = new String(response, "UTF-8");
                    if (res.contains("Success")) {
                        deleteCashOrder();

                        if (paypalStatus == 1)
                            createPaypalPayment();
                        else if (octopusStatus == 1) {
                            Log.i("createoctopus", "1");
                            createOctopusPayment();
                        } else if (tenpayStatus == 1) {
                            tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
                        } else if (alipayStatus == 1) {
                            alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
                        } else hasCodeOrNot("");
                    } else {
                        Toast.makeText(getApplication(), getString(R.string.addorderfailed), Toast.LENGTH_SHORT).show();
                        Log.i("handle with adding order", res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();
                    Log.i("handle with adding order", "other");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Removes from mItem every item whose vendor pays by a Cash method or Enquiry. The loop runs
     * backwards so removals do not shift indexes still to be visited.
     */
    protected void deleteCashOrder() {
        for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().size(); j++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(j).getPayment_method().contains("Cash") || CartSimplifyActivity.orderCreate.getVendors().get(j).getPayment_method().equals("Enquiry")) {
                for (int i = mItem.size() - 1; i > -1; i--) {
                    if (mItem.get(i).get_vendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(j).getVendor_id())) {
                        mItem.remove(i);
                    }
                }
            }
        }
    }


    /**
     * Same removal for vendors whose method equals the given name exactly; called after that
     * method succeeds.
     */
    protected void deleteOnlineOrder(String orderType) {
        Log.i("deleteonline", orderType);
        for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().size(); j++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(j).getPayment_method().equals(orderType)) {
                Log.i("deleteonline", "1");
                for (int i = mItem.size() - 1; i > -1; i--) {
                    if (mItem.get(i).get_vendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(j).getVendor_id())) {
                        mItem.remove(i);
                        Log.i("deleteonline", "2");
                    }
                }
            }
        }
    }



    /**
     * Starts PayPal on a new thread when an amount is set. The amount string goes to BigDecimal,
     * e.g. "120.5", in HKD, with "PayPal-" plus transaction_id as the invoice and authorization as
     * the intent. The result returns as request code 1.
     */
    private void createPaypalPayment() {
        progress.dismiss();
        if (CartSimplifyActivity.orderCreate.getPaypal_amount() != null) {
            new Thread(new Runnable() {
                public void run() {
                    // If the flag is false, the thread ends without starting PayPal.
                    if (threadisfinish) {
                        PayPalPayment thingToBuy = new PayPalPayment(
                                new BigDecimal(CartSimplifyActivity.orderCreate.getPaypal_amount()),
                                "HKD", "PayPal-" + transaction_id,
                                PayPalPayment.PAYMENT_INTENT_AUTHORIZE);

                        Log.i("listview", "paypal " + new BigDecimal(CartSimplifyActivity.orderCreate.getPaypal_amount()) + " " + "PayPal" + transaction_id);
                        Intent intent = new Intent(SingleEventPaymentActivity.this, PaymentActivity.class);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                        startActivityForResult(intent, 1);
                    }
                }
            }).start();

        }
    }


    /**
     * Starts Octopus for a non-zero amount. If the payment app is installed, it builds a PayInit
     * with the merchant id, amount, "Octopus-" reference and order ids, and waits for request code
     * 4. Otherwise it opens the app's market listing, and the payment does not start.
     */
    public void createOctopusPayment() {
        Log.i("octo3","createOctopusPayment");
        if (CartSimplifyActivity.orderCreate.getOctopus_amount() == null || Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) == 0) {
            return;
        } else {
            PayAppChecking checkapp = new PayAppChecking(this);
            if (checkapp.isAppInstalled().equals("T")) {
                String octopus_orderid_array = "";
                // Joins the Octopus order ids for PayInit. Several ids are comma-joined in brackets,
                // e.g. {12, 15} gives "[12,15]". One id gives just "12", e.g. {12} gives "12". An
                // empty array throws at index 0.
                if (orderReponse.getOrder_id().get("Octopus").length > 1) {
                    octopus_orderid_array = "[";
                    for (int i = 0; i < orderReponse.getOrder_id().get("Octopus").length; i++) {
                        if (i < orderReponse.getOrder_id().get("Octopus").length - 1) {
                            octopus_orderid_array += orderReponse.getOrder_id().get("Octopus")[i] + ",";
                        } else octopus_orderid_array += orderReponse.getOrder_id().get("Octopus")[i];
                    }
                    octopus_orderid_array += "]";
                } else octopus_orderid_array = String.valueOf(orderReponse.getOrder_id().get("Octopus")[0]);
                Log.i("Octo", AppApplication.octopusMID + " " + CartSimplifyActivity.orderCreate.getOctopus_amount() + " " + "Octopus-" + transaction_id + " orderid:" + octopus_orderid_array);
                Octopuspayment = new PayInit(this, AppApplication.octopusMID, "344", CartSimplifyActivity.orderCreate.getOctopus_amount(), "Octopus-" + transaction_id, octopus_orderid_array);
                Intent intent = Octopuspayment.genIntent();
                startActivityForResult(intent, 4);
            } else {
                Intent intent = new Intent();
                intent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
                startActivity(intent);
            }

        }
    }


    /**
     * Returns the value of the total_data entry with this code as a float, or 0 when no entry has
     * that code. A non-numeric value throws.
     */
    private float getTotalPriceFloat(String totalDataType) {
        for (CheckPriceResult.TotalDataEntity totalData : checkPriceResult.getTotal_data()) {
            if (totalDataType.equals(totalData.getCode())) {
                return Float.parseFloat(totalData.getValue());

            }
        }
        return 0;
    }

    /**
     * Routes every result. Alipay (7) and Tenpay (6) go to their helpers first, then Octopus (4),
     * PayPal (1) and the card-scan code (3); photo codes 999 and 998 are handled only on
     * RESULT_OK. Online steps chain: Octopus follows PayPal, and Tenpay or Alipay follows Octopus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AlipayActivityResult(requestCode, resultCode, data);
        TenpayActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            Log.i("octopus", "here");
            // Cleared first, so details from an earlier attempt never show in this result's
            // dialog.
            octopus_status = null;
            octopus_payRef = null;
            octopus_errMsg = null;
            octopus_amount = null;
            octopus_orderRef = null;
            octopus_timestamp = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // query() is called again below to drive the switch.
                    octopus_status = Octopuspayment.query();
                    octopus_payRef = data.getStringExtra("pay_payRef");
                }
            } else if (resultCode == -2) {
                if (data != null)
                    octopus_errMsg = data.getStringExtra("pay_errMsg");
            }
            // The error message is read from any returned data, overwriting the earlier
            // assignment.
            if (data != null)
                octopus_errMsg = data.getStringExtra("pay_errMsg");
            octopus_amount = CartSimplifyActivity.orderCreate.getOctopus_amount();
            octopus_orderRef = "Octopus-" + transaction_id;
            octopus_timestamp = String.valueOf(new Date());
            Log.i("octo2", octopus_payRef + " " + octopus_status);
            String res = Octopuspayment.query();

            String tran_id = transaction_id;
            Log.i("octopus", res + " " + tran_id + " " + octopus_errMsg);
            // Maps the query result to octopusStatus: "0" (accepted) becomes 0, "1" (rejected) and
            // "-1" (invalid) become -1, "2" (pending) becomes 2, and "3" (not submitted) becomes
            // -2. Any other value leaves it as it was.
            switch (res) {
                case "0":   //合法交易
                {
                    Toast.makeText(this, "Transaction accepted successfully", Toast.LENGTH_SHORT).show();
                    octopusStatus = 0;
                }
                break;
                case "1":   //拒絕
                {
                    Toast.makeText(this, "Transation rejected.", Toast.LENGTH_SHORT).show();
                    octopusStatus = -1;

                }
                break;
                case "2":
                {
                    Toast.makeText(this, "Transation is pending, status will be updated within 2hours.", Toast.LENGTH_SHORT).show();
                    octopusStatus = 2;
                }
                break;
                case "3":
                {
                    Toast.makeText(this, "Transation not submitted. No money will be reduced.", Toast.LENGTH_SHORT).show();
                    octopusStatus = -2;

                }
                break;
                case "-1": {
                    Toast.makeText(this, "Invaild transation!", Toast.LENGTH_SHORT).show();
                    octopusStatus = -1;
                }
                break;
            }
            // Reports the result to the server on a background thread; the dialog below does not
            // wait for it.
            octopusExecute();
            // Only an accepted payment removes the Octopus items from mItem.
            if (octopusStatus == 0) {
                deleteOnlineOrder("Octopus");
            }
            hasCodeOrNot(getString(R.string.octopus));
            if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                        // paypalExecute's callback sets paypalStatus and shows its own dialog.
                        // This check acts only if the status already reads 2.
                        paypalExecute();
                        if (paypalStatus == 2) {
                            deleteOnlineOrder("Paypal");
                            hasCodeOrNot(getString(R.string.paypal));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancel and invalid results set negative statuses and log out guest event
                // checkouts, but show no dialog here.
                paypalStatus = -2;
                Log.i(TAG, "The user canceled.");
                ensureLogoutIfNeed();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                paypalStatus = -1;
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                ensureLogoutIfNeed();
            }
            Log.i("createoctopus", "3");
            // Octopus runs next, whatever the PayPal outcome.
            if (octopusStatus == 1) {
                Log.i("createoctopus", "4");
                createOctopusPayment();
            } else if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
            }
        } else if (requestCode == 3) {
            String resultDisplayStr;
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                }
                if (scanResult.cvv != null) {
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }
                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
            }

        /*
        不管有没有扫成功都会跑到这行代码
         */
            paypalExecute();
            if (paypalStatus == 2) {
                deleteOnlineOrder("Paypal");
                hasCodeOrNot(getString(R.string.paypal));
            }
            if (octopusStatus == 1) {
                Log.i("createoctopus", "5");
                createOctopusPayment();
            }
        }
        // Photo results. Non-null data is treated as a gallery pick, and its URI replaces the
        // stored one. Null data means the camera wrote to the temp file, which is decoded off the
        // main thread.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 999:
                    enquiry_step = 1;
                    // Built from the same temp name as takePhotoFromCamera, so the camera branch
                    // reads the file it wrote.
                    String f = Environment.getExternalStorageDirectory() + "/"
                            + AppApplication.localTempImgDir + "/"
                            + AppApplication.localTempImgFileName;

                    f = f + "999.jpg";

                    if (data != null) {

                        Uri uri = data.getData();

                        if (uri != null) {
                            // When data has no URI, the URI stored by takePhotoFromCamera is used
                            // instead.
                            photo_uri = uri;
                        }

                        Bitmap bitmap = null;
                        try {
                            // Decode failures are only logged, and hasPhoto1 then stays as it was.
                            bitmap = getBitmapFromContentUri(photo_uri);
                            towngas_Image1.setImageBitmap(bitmap);
                            hasPhoto1 = true;
                            // Closes the camera-or-gallery choice dialog.
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Replaces the touch handler, so a tap opens the picked image by content
                        // URI rather than by the temp file path.
                        towngas_Image1.setOnTouchListener(new View.OnTouchListener() {

                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_CANCEL:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        // 改变亮度
                                        PicUtil.changeLight((ImageView) v, -50);
                                        return false;
                                    case MotionEvent.ACTION_UP:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                }
                                // On release, a tap opens the picked image, or starts a new pick
                                // when no photo is recorded. The release that ends a long press is
                                // skipped once.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (!isLongClick1) {
                                        if (hasPhoto1) {
                                            seeImage(photo_uri.toString(), true);
                                        } else {
                                            takePhoto(999);
                                        }
                                    }
                                    isLongClick1 = false;

                                }
                                return true;
                            }
                        });
                    }
                    // 直接从相机获取
                    else {
                        try {
                            setTownGasBitmap(f, towngas_Image1);
                            hasPhoto1 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 998:
                    enquiry_step = 1;
                    String f2 = Environment.getExternalStorageDirectory() + "/"
                            + AppApplication.localTempImgDir + "/"
                            + AppApplication.localTempImgFileName;

                    f2 = f2 + "998.jpg";

                    if (data != null) {

                        Uri uri = data.getData();

                        if (uri != null) {
                            photo2_uri = uri;
                        }

                        Bitmap bitmap = null;
                        try {
                            bitmap = getBitmapFromContentUri(photo2_uri);
                            towngas_Image2.setImageBitmap(bitmap);
                            hasPhoto2 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("gallery", e.toString());
                            e.printStackTrace();
                        }

                        towngas_Image2.setOnTouchListener(new View.OnTouchListener() {

                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_CANCEL:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        // 改变亮度
                                        PicUtil.changeLight((ImageView) v, -50);
                                        return false;
                                    case MotionEvent.ACTION_UP:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                }
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (!isLongClick2) {
                                        if (hasPhoto2) {
                                            seeImage(photo2_uri.toString(), true);
                                        } else {
                                            takePhoto(998);
                                        }
                                    }
                                    isLongClick2 = false;

                                }
                                return true;
                            }
                        });
                    }
                    // 直接从相机获取
                    else {
                        try {
                            setTownGasBitmap(f2, towngas_Image2);
                            hasPhoto2 = true;
                            AppApplication.dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        // Rebuilds the options menu after any result.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }



    /**
     * For event checkouts by guests, fires a logout request. The returned stream is subscribed
     * with no handlers, so its result is ignored.
     */
    private void ensureLogoutIfNeed() {
        if ("event".equals(type) && !AppApplication.isHasLogin()) {
            HkdayRestClient.get(Url.getLogoutUrl(), null)
                    .subscribe();
        }
    }


    /**
     * Loads a full bitmap from a content resolver URI. When either side exceeds 4096 px, it is
     * passed to BitmapUtil.scaleBitmap with 2048: 5000 x 3000 is scaled, while 4096 x 4096 is
     * kept.
     */
    public Bitmap getBitmapFromContentUri(Uri uri) throws IOException {

        getContentResolver().notifyChange(uri, null);

        //MediaStore.Images.Media.getBitmap(ContentResolver cr, Uri url) 获得图片并返回bitmap
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

        if (bitmap.getWidth() > 4096
                || bitmap.getHeight() > 4096) {

            //压缩
            bitmap = BitmapUtil.scaleBitmap(bitmap,
                    2048);
        }
        return bitmap;
    }


    /**
     * 有错误提示时以对话框展示并返回false，否则返回true
     */
    private boolean noCheckoutError() {
        // Returns true when there is no error list or it is empty. Otherwise it shows all errors
        // in one dialog, each followed by "<br>", so ["a", "b"] gives "a<br>b<br>".
        if (null == checkPriceResult.getError() || checkPriceResult.getError().size() <= 0) {
            return true;
        }
        //有错误提示，需要展示给用户，告知用户不能下单
        StringBuilder errorSb = new StringBuilder();
        for (String s : checkPriceResult.getError()) {
            errorSb.append(s).append("<br>");
        }
        AppApplication.dialogoneChoose(this, errorSb.toString(), getString(R.string.ok));
        return false;
    }



    /**
     * Decodes the file with BitmapUtil.decodeFile on a new thread and sets the bitmap on the main
     * thread. The subscription is kept so onDestroy can cancel it.
     */
    private void setTownGasBitmap(final String f,final ImageView imageView){
        subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(f);
                subscriber.onCompleted();
            }

        }).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                return BitmapUtil.decodeFile(s,50);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

        });

    }

    /**
     * Alipay result (request 7); -1 is RESULT_OK and 0 is RESULT_CANCELED. -100 reports failure.
     * -1 reports success, removes the Alipay items and shows the dialog. Both act only when the
     * returned transaction id matches. Cancel does nothing.
     */
    private void AlipayActivityResult(int requestCode,int resultCode,Intent data){
        if(requestCode == 7) {
            /*************************** alipay **********************************/
            if (resultCode == 0) {

            } else if (resultCode == -100) /* error or fail*/ {
                if(compareTransactionId(data))
                    completeRalvoLix("Ali-pay","fail",transaction_id,alipay_orderid_array);
            } else if (resultCode == -1)  /* success*/ {
                if(compareTransactionId(data)) {
                    completeRalvoLix("Ali-pay","success",transaction_id,alipay_orderid_array);
                    deleteOnlineOrder("Ali-pay");
                    hasCodeOrNot(getString(R.string.alipay));
                }
            }
        }
    }


    /**
     * True when the returned "transaction_id" extra contains the current transaction_id. Missing
     * data, a missing extra or a mismatch shows a toast and gives false.
     */
    private boolean compareTransactionId(Intent data){
        boolean isMatch = false;
        if(data != null && data.hasExtra("transaction_id")){
            Bundle bundle = data.getExtras();
            isMatch = bundle.getString("transaction_id").contains(transaction_id);
            if(!isMatch)
                Toast.makeText(this,"transaction_id error",Toast.LENGTH_SHORT).show();
        }
        else{
            isMatch = false;
            Toast.makeText(this,"transaction_id error",Toast.LENGTH_SHORT).show();
        }
        return isMatch;
    }


    /**
     * Tenpay result (request 6), handled like Alipay. Afterwards Alipay starts if it is still
     * pending, whatever Tenpay's result.
     */
    private void TenpayActivityResult(int requestCode,int resultCode,Intent data){
        if(requestCode == 6) {
            /*************************** tenpay **********************************/
            if (resultCode == 0) {

            } else if (resultCode == -100) /* error or fail*/ {
                if(compareTransactionId(data))
                    completeRalvoLix("Tenpay_deprecated","fail",transaction_id,tenpay_orderid_array);
            } else if (resultCode == -1)  /* success*/ {
                if(compareTransactionId(data)) {
                    completeRalvoLix("Tenpay_deprecated","success",transaction_id,tenpay_orderid_array);
                    deleteOnlineOrder("Tenpay_deprecated");
                    hasCodeOrNot(getString(R.string.tenpay));
                }
            }

            /******* continue with alipay *********/
            if(alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(
                        SingleEventPaymentActivity.this, orderReponse,CartSimplifyActivity.orderCreate
                        ,"Ali-pay",7,transaction_id);
            }
        }
    }


    /**
     * Reports a Tenpay or Alipay outcome. The transaction id drops dashes from the type, so
     * "Ali-pay" gives "Alipay-" plus transaction_id. The reply is ignored.
     */
    private void completeRalvoLix(String type,String status,String transaction_id,String orderid_array){
        RequestParams params = new RequestParams();
        params.add("type",type);
        params.add("status",status);
        params.add("transaction_id",type.replace("-","") + "-" + transaction_id);
        params.add("order_id",orderid_array);

        HkdayRestClient.post(Url.getRalvolixComplete(),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });

    }

    /**
     * Posts the Octopus result on a new thread: result code, payRef, merchant ref, error message,
     * amount and order ids. It then reloads the account into UserActivity.usermsg. Failures are
     * only logged.
     */
    void octopusExecute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String clientOctopusUrl = Url.getOctopusUrl();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        6);
                nameValuePairs.add(new BasicNameValuePair("result_code",
                        octopus_status));
                nameValuePairs.add(new BasicNameValuePair("pay_ref",
                        octopus_payRef));
                nameValuePairs.add(new BasicNameValuePair("merchant_ref",
                        "Octopus-"+transaction_id));
                nameValuePairs.add(new BasicNameValuePair("err_msg",
                        octopus_errMsg));
                nameValuePairs.add(new BasicNameValuePair("amount",
                        CartSimplifyActivity.orderCreate.getOctopus_amount()));
                nameValuePairs.add(new BasicNameValuePair("auth_id", ""));
                // Order ids use the same format as in createOctopusPayment: several become
                // "[a,b]", and a single id stays bare.
                if(orderReponse.getOrder_id().containsKey("Octopus")){
                    if(((Integer[])orderReponse.getOrder_id()
                            .get("Octopus")).length>1) {
                        String order_id = "[";
                        Integer[] order_id_array =
                                ((orderReponse.getOrder_id().get("Octopus")));
                        for (int j = 0; j < ((orderReponse.getOrder_id().get("Octopus"))).length; j++) {
                            if (j < order_id_array.length - 1) {
                                order_id +=
                                        order_id_array[j]
                                                + ",";
                            } else {
                                order_id +=
                                        order_id_array[j];
                            }
                        }
                        order_id += "]";
                        nameValuePairs
                                .add(new BasicNameValuePair(
                                        "octopus_order_id",
                                        order_id));
                    }
                    else{
                        String order_id =
                                String.valueOf((orderReponse.getOrder_id().get("Octopus"))[0]);
                        nameValuePairs
                                .add(new BasicNameValuePair(
                                        "octopus_order_id",
                                        order_id));
                    }
                }

                try {
                    httpPost = new HttpPost(clientOctopusUrl);
                    UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
                            nameValuePairs, "UTF-8");
                    httpPost.setEntity(httpEntity);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UnsupportedEncodingException: " + e);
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
                    // The connection manager is shut down in finally, whatever the post's outcome.
                    httpClient.getConnectionManager().shutdown();
                }
                // A separate client with 90000 timeouts refreshes the cached account after the
                // report.
                MyHttpClient myclient = new MyHttpClient(90000,90000);
                try {
                    UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showLoadingProgress() {
        progress = ProgressDialog.show(this, null,
                getString(R.string.loading));
    }


    /**
     * Executes the authorized PayPal payment. It posts both confirmation JSON strings, the session
     * id and the PayPal order ids as "[a,b]". Only the exact reply "HelloHello Paypal" counts as
     * success (status 2, items removed); any other reply or a failure sets 3. confirm must already
     * be set.
     */
    void paypalExecute() {
        RequestParams params = new RequestParams();
        String confirm_json = confirm.toJSONObject().toString();
        String confirm_json2 = confirm.getPayment().toJSONObject().toString();
        params.add("payment", confirm_json);
        params.add("payment2", confirm_json2);
        params.add("sessionID",AppApplication.getSESSIONID());
        showLoadingProgress();
        // Without PayPal ids in the order response, no orderID is sent.
        if(orderReponse.getOrder_id().containsKey("Paypal")){
            String order_id = "[";
            for(int j=0;j<((orderReponse.getOrder_id().get("Paypal"))).length;j++){
                if(j<((orderReponse.getOrder_id().get("Paypal"))).length-1)
                {
                    order_id +=
                            ((orderReponse.getOrder_id().get("Paypal")))[j]
                                    + ",";
                }
                else {
                    order_id+=
                            ((orderReponse.getOrder_id().get("Paypal")))[j];
                }
            }
            order_id += "]";
            params.add("orderID",
                    order_id);
        }

        HkdayRestClient.post(Url.getPayPalUrl(),params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress.dismiss();
                Log.e("PaypalRet", new String(responseBody));
                // The reply is decoded with the platform default charset and compared as a whole
                // string.
                if("HelloHello Paypal".equals(new String(responseBody))){
                    paypalStatus = 2;
                    deleteOnlineOrder("Paypal");
                    hasCodeOrNot(getString(R.string.paypal));
                }
                else
                {
                    paypalStatus = 3;
                    hasCodeOrNot(getString(R.string.paypal));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progress.dismiss();
                paypalStatus = 3;
                hasCodeOrNot(getString(R.string.paypal));
            }
        });
    }


    /**
     * Final dialog; the label picks the branch. The Octopus branch lists the status text and each
     * non-null detail. The PayPal branch maps -1, -2, 2 and 3 to messages. An empty or other label
     * shows success, with code and coupon notes. It ends with the guest logout.
     */
    private void hasCodeOrNot(String str){
        Log.i("paymentStatus",str+" "+octopusStatus+" "+paypalStatus);
        String successOrderRewardMsg = "";
        // When the order earned a reward, a coloured HTML line is appended to the PayPal and plain
        // success messages.
        if (orderReponse.getReward_success_msg())
            successOrderRewardMsg = "<br>" + "<font color=\"#ff9393\">" + getString(R.string.successOrderRewardMsg) + "</font>";

        if(str.equals(getString(R.string.octopus))){
            String feedback = "";
            if("-1".equals(octopus_status))
                feedback = getString(R.string.octopusfail);
            else if("0".equals(octopus_status))
                feedback = getString(R.string.octopussuccess);
            else if("1".equals(octopus_status))
                feedback = getString(R.string.octopusfail);
            else if("2".equals(octopus_status))
                feedback = getString(R.string.octopuspending);
            else if("3".equals(octopus_status))
                feedback = getString(R.string.octopuscancel);
            // Each detail line is added only when non-null; for example payRef "P1" adds a line
            // ending in ": P1".
            if(octopus_payRef!= null)
                feedback += "<br>"+getString(R.string.octopuspayref)+": "+octopus_payRef;
            if(octopus_errMsg != null)
                feedback += "<br>"+getString(R.string.octopuserrormsg)+": "+octopus_errMsg;
            if(octopus_orderRef != null)
                feedback += "<br>"+getString(R.string.octopusorderref)+": "+octopus_orderRef;
            if(octopus_amount != null)
                feedback += "<br>"+getString(R.string.octopusamount)+": "+octopus_amount;
            if(octopus_timestamp != null)
                feedback += "<br>"+getString(R.string.octopustimestamp)+": "+octopus_timestamp;

            // Only an accepted payment gets the go-home dialog; other outcomes keep the user on
            // this screen.
            if("0".equals(octopus_status)){
                dialogOneChooseAndGoToMain(str + ": " + feedback, getString(R.string.ok));
            }
            else {
                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, str + ": " + feedback,
                        getString(R.string.ok));
            }

        }
        else if(str.equals(getString(R.string.paypal))){
            if(paypalStatus == -1){
                dialogOneChooseAndGoToMain(str + ": "
                        + getString(R.string.addorderfailed), getString(R.string.ok));
            }
            else if(paypalStatus == -2){
                dialogOneChooseAndGoToMain(str + ": "
                        + getString(R.string.addordernotsubmit), getString(R.string.ok));
            }
            else if(paypalStatus == 2)
            {
                dialogOneChooseAndGoToMain(str + ": " + transacSuccess
                        + successOrderRewardMsg, getString(R.string.ok));
            }
            else if(paypalStatus == 3){
                dialogOneChooseAndGoToMain(str + ": "
                        + getString(R.string.excuteorderfailed), getString(R.string.ok));
            }
        }
        else{
            // Code and coupon notes take priority. The plain success text needs Octopus and PayPal
            // both at 0 or 2; any other status combination shows nothing here.
            if(hascode&&hascoupon)
                dialogOneChooseAndGoToMain(transacSuccess + "<br>"
                        + getString(R.string.max14day) + "<br>"
                        + getString(R.string.couponddl), getString(R.string.ok));
            else if(hascoupon)
                dialogOneChooseAndGoToMain(transacSuccess + "<br>"
                                + getString(R.string.couponddl), getString(R.string.ok));
            else if(hascode)
                dialogOneChooseAndGoToMain(transacSuccess + "<br>"
                                + getString(R.string.max14day), getString(R.string.ok));
            else if((octopusStatus == 0 || octopusStatus == 2)
                    && (paypalStatus == 0 || paypalStatus == 2))
            {
                    dialogOneChooseAndGoToMain(transacSuccess + successOrderRewardMsg
                            , getString(R.string.ok));
            }
        }
        ensureLogoutIfNeed();
    }


    /**
     * Guests get one button that goes home. Logged-in users also get a records button that opens
     * UserActivity on tab 1, sets RESULT_OK and closes this screen.
     */
    public void dialogOneChooseAndGoToMain(String alertstr,String BtnConfirm) {
        View.OnClickListener itemListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                backToHome();
            }
        };

        View.OnClickListener itemListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                Intent intent = new Intent(SingleEventPaymentActivity.this, UserActivity.class);
                intent.putExtra("moreflag", 0);
                intent.putExtra("listTabType", 1);
                Log.d("singlepaymentflag", "0");
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        };

        if(AppApplication.isHasLogin()) {
            AppApplication.dialogtwoChoose(SingleEventPaymentActivity.this, alertstr, BtnConfirm, getString(R.string.view_records),
                    itemListener1, itemListener2, false);
        }
        else
            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, alertstr, BtnConfirm, itemListener1, false);
    }


    private void gotoRegisterPage() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Request codes 501 and 500 match REGISTERREQUEST and LOGINREQUEST.
        startActivityForResult(intent,501);
    }


    private void gotoLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent,500);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing MainActivity in the task,
     * this one included.
     */
    private void backToHome() {
        Intent intent=new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar(getString(R.string.signup_confirm));
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * While the photo step is open, back only hides it and returns enquiry_step to 0; a second
     * back leaves the screen.
     */
    @Override  //监听回退键
    public void onBackPressed() {
        if (enquiry_step > 0) //某一步时
        {
            enquiry_step = 0; //回到第一步顺序
            towngas_CartLay.setVisibility(View.GONE);

        } else //第一步时 回退键有效 推出该activity
            super.onBackPressed();
    }


    @Override
    protected void onDestroy() {

        // Dismissing here keeps a showing dialog from outliving the activity's window.
        dismissProgressDialog();

        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        if (subscription != null)
            subscription.unsubscribe();

        super.onDestroy();
    }


    /**
     * First price check, built from mItem. doInBackground returns 200 with a result, 404 for null
     * and 403 on an exception; both failures close the screen after a dialog.
     */
    public class GrabInfoAsync extends AsyncTask<String, String, Integer>
    {

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                checkPriceResult = CartHelper.grabCartInfo(mItem, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return 403;
            }
        }

        /**
         * Runs on the main thread after the fetch. The dialog is dismissed before any branch.
         */
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == 200)
            {
                if (checkPriceResult != null)
                {
                    // Order matters here: initOrderCreate must run before customerInfo and the
                    // layout inits, because they all write into the order's first product.
                    updateProductAndTotalPrice();
                    initOrderCreate();
                    product_name.setText(mItem.get(0).get_product_name());
                    price.setText(mItem.get(0).getTotalprice());
                    quantity.setText(mItem.get(0).get_quantity());
                    AsynImageLoader.showImageAsyn(product_img, Url.getMainUrl() + mItem.get(0).get_thumb());
                    customerInfo();
                    // The listener is set before the adapter, so the initial placeholder selection
                    // can arrive as position 0, which only clears payment_method_ok.
                    payment_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                        {
                            setPaymentMethod(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView)
                        {
                        }
                    });
                    ArrayAdapter<String> payment = new ArrayAdapter<String>(SingleEventPaymentActivity.this, android.R.layout.simple_dropdown_item_1line, getPayment())
                    {
                        @Override
                        public boolean isEnabled(int position)
                        {
                            if (position == 0)
                            {
                                return false;
                            } else
                            {
                                return true;
                            }

                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent)
                        {
                            View spinnerView = super.getDropDownView(position, convertView, parent);
                            TextView itemTextView = (TextView) spinnerView;

                            if (position == 0)
                            {
                                itemTextView.setTextColor(Color.GRAY);
                            }

                            return spinnerView;
                        }
                    };
                    payment_method.setAdapter(payment);
                    Log.d("SinglePayment PT", "Product Type: " + type);
                    // Chooses the layout from the launch type. "pickup_service" and "enquiry" set
                    // their shipping method first. The "null" case and unknown types install no
                    // layout listener.
                    switch (type)
                    {
                        case "3HK_API":
                            init3HKLayout();
                            break;
                        case "event":
                            initEventLayout();
                            break;
                        case "pickup_service":
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(1);
                            new updateInfoAsync().execute();
                            break;
                        case "restaurant":
                            initServiceLayout();
                            break;
                        case "service":
                            initServiceLayout();
                            break;
                        case "enquiry":
                            // Method 2 for enquiry. enquiry_step is -1 on a fresh screen, so the
                            // address form comes first.
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(2);
                            if (enquiry_step == 1)
                                initTownGasLayout();
                            else
                                initEnquiryLayout();
                            break;
                        case "charity":
                            Log.d("SinglePayment", "Receipt: " + Integer.toString(mItem.get(0).getRecceipt()));
                            CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(3);
                            initCharityLayout();
                            break;
                        case "e_delivery":
                            initEDeliveryLayout();
                            break;
                        case "null":
                            break;
                        default:
                            break;
                    }

                    // Checked after the layout, so an overweight order's continue button shows
                    // only the warning, overriding the layout's listener.
                    if (checkPriceResult.getVendors().get(0).isOverweight())
                    {
                        continues.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                            }
                        });
                    }
                }
            }
            else if (result == 404)
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }


    /**
     * Refetches prices from the previous result after a shipping method change, then builds the
     * layout for that method: 0 builds shipping, 1 builds pickup, and any other value changes
     * nothing.
     */
    public class updateInfoAsync extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(SingleEventPaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                // The refetch starts from the previous result rather than from mItem, and reads
                // usePointCash at the moment the task runs.
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                Log.e("UpdateSync E", String.valueOf(e.getMessage()));
                return 403;
            }
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            Log.d("UpdateSync", Integer.toString(result));
            dismissProgressDialog();
            if (result == 200)
            {
                updateProductAndTotalPrice();
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method())
                {
                    case 0:
                        initShippingLayout();
                        break;

                    case 1:
                        initPickUpLayout();
                        break;

                    default:
                        break;
                }
                if (checkPriceResult.getVendors().get(0).isOverweight())
                {
                    continues.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                        }
                    });
                }
            }
            else if (result == 404)
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }


    /**
     * Refetches prices after any choice, shows the totals and updates shipping for method 0. Once
     * a payment method is chosen, it also fills the reward rows and writes the order's vendor
     * total and per-method amounts.
     */
    public class updatePriceAsync extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(SingleEventPaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null)
                {
                    return 200;
                }
                else
                {
                    return 404;
                }
            } catch (Exception e)
            {
                return 403;
            }
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == 200)
            {
                updateProductAndTotalPrice();
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method())
                {
                    case 0:
                        updateShippingPrice();
                        break;
                    default:
                        break;
                }
                // Re-checked on every refresh, because each fetch returns a new overweight flag.
                if (checkPriceResult.getVendors().get(0).isOverweight())
                {
                    continues.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, SingleEventPaymentActivity.this.getString(R.string.productoverweight), SingleEventPaymentActivity.this.getString(R.string.confirm));
                        }
                    });
                }

                // The total code that payment amounts are read from. It becomes
                // "order_total_after_reward" when active point cash is in use.
                String couponRowTxt_id = "order_total";
                if (payment_method_ok)
                {

                    // With no reward object, or no points, the reward rows stay as they were.
                    if (checkPriceResult.getReward() != null)
                    {
                        int userPoints = checkPriceResult.getReward().getPoints();
                        if (userPoints > 0)
                        {
                            Log.d("Use Point Cash?", Boolean.toString(checkPriceResult.getReward().getUsing_point_cash()));
                            String textColor = checkPriceResult.getReward().getDescription().getColor();
                            // Point cash in use. When the reward is active, the reward row shows
                            // the discount, point_cash_amount is copied into the order and
                            // use_point_cash is set to 1. When inactive, the use button is
                            // disabled and greyed.
                            if (checkPriceResult.getReward().getUsing_point_cash())
                            {
                                Log.d("Reward Active?", Boolean.toString(checkPriceResult.getReward().getDescription().getActive()));
                                if (checkPriceResult.getReward().getDescription().getActive())
                                {
                                    couponRowTxt_id = "order_total_after_reward";
                                    rewardRow2Lay.setVisibility(View.VISIBLE);
                                    // The icon is hidden when the server asks for that, and
                                    // nothing here shows it again.
                                    if (checkPriceResult.getReward().getDescription().getIcon() == false)
                                        rewardImg.setVisibility(View.GONE);
                                    rewardDiscount.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    rewardDiscount.setTextColor(Color.parseColor(textColor));

                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setTextSize(16.0f);
                                    useReward.setVisibility(View.GONE);
                                    rewardPrice.setVisibility(View.VISIBLE);

                                    for (CheckPriceResult.TotalDataEntity totalData : checkPriceResult.getTotal_data())
                                    {
                                        if ("point_cash_amount".equals(totalData.getCode()))
                                        {
                                            Log.d("point cash amount text", totalData.getName());
                                            rewardText.setText(totalData.getName());

                                            rewardPrice.setText(totalData.getDisplay());

                                            // The server's point cash value becomes the amount
                                            // checkOutClient sends to pay-later.
                                            CartSimplifyActivity.orderCreate.getReward().setPoint_cash(totalData.getValue());
                                        }
                                    }
                                    rewardText.setTextColor(Color.parseColor(textColor));
                                    rewardPrice.setTextColor(Color.parseColor(textColor));
                                    CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(1);
                                }
                                else
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                }
                                rewardText.setTextColor(Color.parseColor(textColor));
                            }
                            else
                            {
                                // Point cash not in use. The use button is enabled when the reward
                                // is active and either some item is not charity or there is no
                                // extra message. Otherwise the button is disabled and the reward
                                // message is shown.
                                if (checkPriceResult.getReward().getDescription().getActive() && (!checkPriceResult.getReward().getAll_is_charity() || checkPriceResult.getReward().getExtra_message().equals("")))
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    rewardText.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#ff7575"));
                                    useReward.setEnabled(true);
                                    // Reset so later refreshes ask for no point cash until the use
                                    // button sets 1 again.
                                    usePointCash = 0;
                                }
                                else
                                {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    if (textColor != null)
                                        rewardText.setTextColor(Color.parseColor(textColor));
                                }

                                CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(0);
                            }
                            // The extra message row follows the server text: shown and coloured
                            // when non-empty, hidden when empty.
                            if (!checkPriceResult.getReward().getExtra_message().equals(""))
                            {
                                //set layout
                                rewardExtraLay.setVisibility(View.VISIBLE);
                                rewardExtraMsg.setText(checkPriceResult.getReward().getExtra_message());
                                if (textColor != null)
                                    rewardExtraMsg.setTextColor(Color.parseColor(textColor));
                            }
                            else
                            {
                                rewardExtraLay.setVisibility(View.GONE);
                            }
                        }

                    }

                    // The method comes from vendor 0, or from the free-shipping block when there
                    // are no vendors.
                    String payment_method = null;
                    if (CartSimplifyActivity.orderCreate.getVendors().size() > 0)
                        payment_method = CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method();
                    else if(CartSimplifyActivity.orderCreate.getFree_shipping().getVendors().size() >0)
                        payment_method = CartSimplifyActivity.orderCreate.getFree_shipping().getPayment_method();
                    float total_price = 0;
                    // If no vendor id matches, the total stays 0 and is written as "0.00".
                    for (CheckPriceResult.VendorsEntity vendorsEntity : checkPriceResult.getVendors())
                    {
                        if (vendorsEntity.getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getVendor_id()))
                        {
                            total_price = vendorsEntity.getTotal();
                        }
                    }
                    // Locale.US keeps a dot as the decimal separator on any device locale; for
                    // example 120.5 becomes "120.50".
                    CartSimplifyActivity.orderCreate.getVendors().get(0).setTotal_price(String.format(Locale.US, "%.2f", total_price));

                    // Only the chosen method gets the total; the others are written as "0.0",
                    // which checkOutClient reads as not due.
                    float paypal_amount = 0;
                    if ("Paypal".equals(payment_method))
                    {
                        paypal_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));

                    float payease_amount = 0;
                    if ("Payease".equals(payment_method))
                    {
                        payease_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));

                    float octopus_amount = 0;
                    if ("Octopus".equals(payment_method))
                    {
                        octopus_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    // The Octopus amount goes through NumberFormat.formatFloatWith4she5ruString
                    // with argument 1 instead of String.valueOf. confirmToPay and checkOutClient
                    // parse the result.
                    CartSimplifyActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount, 1));

                    float alipay_amount = 0;
                    if ("Ali-pay".equals(payment_method))
                    {
                        alipay_amount = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));

                    float tenpay_amout = 0;
                    if ("Tenpay_deprecated".equals(payment_method))
                    {
                        tenpay_amout = getTotalPriceFloat(couponRowTxt_id);
                    }
                    CartSimplifyActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amout));
                }

            }
            else if (result == 404)
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
            else
            {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
            }
        }
    }

}
