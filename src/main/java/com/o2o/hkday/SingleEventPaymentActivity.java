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
import java.util.Map;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import rx.Subscription;

@SuppressWarnings("deprecation")
public class SingleEventPaymentActivity extends BaseActivity {
	private static final int LOGINREQUEST = 500;
	private static final int MY_SCAN_REQUEST_CODE = 3;
	private static final int REGISTERREQUEST = 501;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQ_CODE = 4;
	private static final int REQ_CODE_RETRY = 5;
	private static Uri photo2_uri;
	private static Uri photo_uri;
	/**
	 * Maps raw server response strings to localized string resources. A key must match the server
	 * text exactly, including case and spacing, or no translation is found.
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
	 * Static and shared across instances. It must hold the item before this activity starts,
	 * because onCreate only loads data when it is non-empty. All logic here reads only element 0.
	 */
	public static List<Items> mItem = new ArrayList<Items>();;
	private ProgressDialog progress;
	ProgressDialog progress2;

	private Spinner payment_method;

	private String alipay_orderid_array, tenpay_orderid_array;
	private LinearLayout shipping_address;
	private EditText name, telephone, address;
	private Spinner which_area, preferred_date, preferred_time;
	private RadioGroup shipping_layout;
	private String type;

	private String transaction_id;
	private boolean name_ok, phone_ok, payment_method_ok, area_ok,
			address_ok;
	private String transacSuccess;
	private Subscription subscription;
	private TextView total_product_price, total_shipping_fee, total_price;

	private PayInit Octopuspayment;
	private PaymentConfirmation confirm;
	private DefaultHttpClient httpClient;
	private HttpPost httpPost;
	Message message;
	private String octopus_amount;
	private String octopus_errMsg;
	private String octopus_orderRef;
	private String octopus_payRef;
	private String octopus_status;
	private String octopus_timestamp;
	private OrderReponse orderReponse;
	private boolean receiverAddress, receiverName, receiverPhone;
	TownGasQuestion townGasQuestion;
	Handler uploadHandler;
	Thread uploadPhotoThread;
	private float weight;
	Map<String, String> paymethod = new HashMap<>();
	private int enquiry_step = -1;
	private String TAG = "PayPal";
	private boolean threadisfinish = false;
	private int octopusStatus = 0;
	private int paypalStatus = 0;
	private boolean hascode = false;
	private boolean hascoupon = false;
	private int tenpayStatus = 0;
	private int alipayStatus = 0;
	private int usePointCash = 0;
	
	// 监听是否送货上门
	private RadioGroup.OnCheckedChangeListener check_listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the first product of the first vendor is updated. Each switch re-runs
			// updateInfoAsync, so shipping fee and totals are fetched again on every toggle.
			if (checkedId == R.id.delivery) {
				pickup_address.setText("");
				// odata.Products.shipping_method 0: 送货上门，1：自取
				((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors()
						.get(0).getProducts().get(0)).setShipping_method(0);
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
			// Content URIs are used only when both are set. If either is null, both uploads fall
			// back to the local temp files ending in 999.jpg and 998.jpg.
			if (photo_uri != null && photo2_uri != null) {
				isContentUri = true;
				uris[0] = photo_uri.toString();
				uris[1] = photo2_uri.toString();
			} else {
				isContentUri = false;
				uris[0] = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir
						+ "/" + AppApplication.localTempImgFileName + "999.jpg";
				uris[1] = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir
						+ "/" + AppApplication.localTempImgFileName + "998.jpg";
			}
			try {
				uploadPhoto(uris, isContentUri);
				message = uploadHandler.obtainMessage();
				message.obj = "uploadsuccess";
			} catch (Exception e) {
				message = uploadHandler.obtainMessage();
				message.obj = "uploadfailed";
				Log.e("towngas", e.toString());
				e.printStackTrace();
			}
			// A message is sent on both outcomes. The handler must tell them apart by the
			// "uploadsuccess" or "uploadfailed" string in obj.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SinglePaymentActivity", "IN");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 软键盘默认隐藏
		setContentView(R.layout.activity_single_event_payment);
		restoreActionBar(null);
		usePointCash = 0;
		// getExtras() must not be null. A missing "type" becomes the literal string "null", which
		// counts as non-event when the payment map is built.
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
		// Two square previews share the screen width minus 60dp. For example, a 1080px screen at
		// density 3 gives (1080 - 180) / 2 = 450px each.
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
		rewardPriceLay.setVisibility(View.GONE);

		rewardRow2Lay = (LinearLayout) findViewById(R.id.rewardRow2Lay);
		rewardImg = (ImageView) findViewById(R.id.rewardImg);
		rewardDiscount = (TextView) findViewById(R.id.rewardDiscount);
		cancelReward = (Button) findViewById(R.id.cancelReward);
		rewardRow2Lay.setVisibility(View.GONE);
		rewardExtraLay = (LinearLayout) findViewById(R.id.rewardExtraMsgLay);
		rewardExtraMsg = (TextView) findViewById(R.id.rewardExtraMsg);
		
		// Keys must equal the method names returned in checkPriceResult. Any method without an
		// entry here is never offered.
		paymethod.put("Enquiry", getString(R.string.billpay));
		// Cash on 7 or 30 days is offered only when the type is not "event".
		if (!"event".equals(type)) {
			paymethod.put("Cash_7", getString(R.string.cash7));
			paymethod.put("Cash_30", getString(R.string.cash30));
		}
		paymethod.put("Paypal", getString(R.string.payonline) + "/" + getString(R.string.creditcard));
		paymethod.put("Payease", getString(R.string.payease)); // Payease
		paymethod.put("Octopus", getString(R.string.octopus)); // Octopus
		paymethod.put("Ali-pay", getString(R.string.alipay)); // Ali-pay
		paymethod.put("Tenpay_deprecated", getString(R.string.tenpay)); // #Tenpay_deprecated#

		// With no item, no progress dialog is shown and nothing is fetched, so the screen stays
		// unpopulated.
		if (mItem != null && mItem.size() > 0) {
			
			if (ProductConstantMethod.isEvent(mItem.get(0))) {
				// A pay price of zero selects the free-registration success text instead of the
				// paid one.
				if (NumberFormat.convertPriceStringToFloat(mItem.get(0).getPay_price()) == 0) {
					transacSuccess = getString(R.string.text_event_reg_success);
				} else {
					transacSuccess = getString(R.string.text_event_reg_pay_success);
				}
			} else {
				transacSuccess = getString(R.string.addordersuccess);
			}
			
			progress = ProgressDialog.show(this, null, getString(R.string.loading));
			new GrabInfoAsync().execute();
		}

	}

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
	 * unknown ones are skipped, so spinner positions do not line up with server list indexes.
	 */
	private List<String> getPayment() {
		List<String> pays = new ArrayList<String>();
		pays.add(getString(R.string.pleaseselect));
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
	 * This replaces the shared CartSimplifyActivity.orderCreate. Only the first vendor and first
	 * product of checkPriceResult are used.
	 */
	private void initOrderCreate() {
		CartSimplifyActivity.orderCreate = new OrderCreate();
		List<OrderCreate.Vendors> vendors = new ArrayList<OrderCreate.Vendors>();
		vendors.add(new OrderCreate.Vendors(checkPriceResult.getVendors().get(0)
				.getVendor_id(), null, null, null, null, null, null, null,
				null, null, null, null, null, null));
		CartSimplifyActivity.orderCreate.setVendors(vendors);
		// A product is added only when the first vendor and first product have the same vendor id.
		// The init*Layout methods and the shipping listener all read getProducts().get(0), so they
		// rely on this match.
		if (checkPriceResult
				.getVendors()
				.get(0)
				.getVendor_id()
				.equals(checkPriceResult.getProducts().get(0).getVendor_id())) {
			// The pay price is stripped of "$" and ",", so "$1,234.50" is sent as "1234.50".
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
	 * Events use shipping method 4 and hide customer info. name_ok and phone_ok are forced true,
	 * so only payment_method_ok gates the continue button.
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
		name_ok = true;
		phone_ok = true;

		// Load the event options
		for (Option option : mItem.get(0).getOptions()) {
			LayoutInflater layoutInflater = getLayoutInflater();  
			View optionView = layoutInflater.inflate(R.layout.productextrarow_vertical, null);  
			
			String optionValue = "-";
			for (String[] selectOption : mItem.get(0).getSelect_options()) {
				// Each select option is read as [0] = option id and [2] = displayed value. If
				// several match, the last one wins. Options with no selection show "-".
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
		// A zero pay price hides the payment method and total rows, then calls setPaymentMethod(1)
		// in place of a spinner choice.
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
			eventPrice.setText("$" + mItem.get(0).get_price());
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
				if (!(name_ok && phone_ok && payment_method_ok)) {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				} else {
					if (noCheckoutError()) {
						// The registration email is read from the intent at click time, not in
						// onCreate.
						eventRegEmail = getIntent().getStringExtra("regEmail");
						
						SpannableStringBuilder confirmMsg = new SpannableStringBuilder();
						confirmMsg.append(getString(R.string.text_confirm_event_reg));

						confirmToPay(confirmMsg.toString());
					}
				}
			}
		});
	}

	private void initEDeliveryLayout() {
		((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0)
				.getProducts().get(0)).setShipping_method(4);

		// Same gating as the event layout, but name and phone are not forced true here, so the
		// customer info fields must be validated.
		continues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(name_ok && phone_ok && payment_method_ok)) {
					AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
				} else {
					if (noCheckoutError()) {
						// LoginActivity is started without a request code, so no result returns
						// here. After logging in, the user must press continue again.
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
	 * The 3HK flow hides customer info and forces name and phone valid, like events. Payment is
	 * handed to ThreeHKPayActivity with "single_payment" set, and no confirmation dialog is shown.
	 */
	private void init3HKLayout() {
		((LinearLayout) findViewById(R.id.customer_info_layout)).setVisibility(View.GONE);
		// Without these, the continue check would fail because the hidden fields are never filled
		// in.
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

}
