/*
 * Runs a multi-step checkout over the shared cart list AppApplication.cart_list, with the field
 * currentstep as the cursor shared by every handler. Step 1 lists the cart and applies a promotion
 * code. Step 2 picks a shipping method for each ticked item. Step 3 builds a fresh OrderCreate and
 * collects delivery details. Step 4 groups items by vendor and settles prices, and steps 5 and 6
 * confirm the order, sometimes after a photo-and-questionnaire panel or a phone verification
 * panel. The continue button raises currentstep and each failed check lowers it again; back and
 * home lower it and reload the earlier page. Confirming posts the order, then the returned order
 * ids drive a pay-later call and the payment screens started with startActivityForResult, and
 * onActivityResult starts whichever online method is still pending. Many fields are static so the
 * adapters and other screens can read and update the order, the totals and the views.
 */
package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import com.o2o.hkday.Tools.Arith;
import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.Tools.CartListComparator;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.FileUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.adapter.CartListExpandable2Adapter;
import com.o2o.hkday.adapter.CartListExpandableAdapter;
import com.o2o.hkday.adapter.CartlistAdapter1;
import com.o2o.hkday.adapter.CartlistAdapter2;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Checkout;
import com.o2o.hkday.model.Checkoutpost;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.PromotionCode;
import com.o2o.hkday.model.TownGasQuestion;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.model.UserB2B;
import com.o2o.hkday.paymentactivity.AsiaActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class CartActivity extends BaseActivity {
    /**
     * Payment method names. They are used as keys into OrderReponse.getOrder_id(), compared with
     * each vendor's payment method when paid items are removed from the cart, and used as prefixes
     * of the payment references built from transaction_id. Because deleteCashorder tests
     * contains(CASH), names such as "Cash_7" match CASH as well.
     */
    public final static String OCTOPUS = "Octopus";
    public final static String PAYPAL = "Paypal";
    public final static String TENPAY = "Tenpay_deprecated";
    public final static String ALIPAY = "Ali-pay";
    public final static String PAYEASE = "Payease";
    public final static String CASH = "Cash";
    public final static String CASH_0 = "Cash_0";
    public final static String CASH_7 = "Cash_7";
    public final static String CASH_30 = "Cash_30";
    public final static String ENQUIRY = "Enquiry";
    /**
     * The step 3 and step 4 adapters. They are static so the static loadstep3 can create one, and
     * so the continue handler can ask ispage3AllDown and isPage4AllDown before it advances.
     */
    public static CartListExpandableAdapter cartListExpandableAdapter;
    public static CartListExpandable2Adapter cartListExpandable2Adapter;
    private PayInit Octopuspayment;
    /**
     * The server's reply for the last accepted promotion code, with one entry per covered product
     * id. loadstep1 clears it when no cart product matches any entry, promotionCodeClient clears
     * it when nothing was discounted, and onDestroy clears it.
     */
    public static PromotionCode[] promotionCode;
    /**
     * The order being built. loadstep3 replaces it with a new instance on every entry to step 3,
     * so delivery entries, verification data and answers stored in an earlier visit are dropped.
     */
    public static OrderCreate orderCreate;
    /**
     * Product and vendor details for the whole cart, returned by grabcartinfor through
     * GrabinforAsyn. It is null until that task finishes or when the reply could not be parsed.
     */
    public static Checkout checkouts;
    public static CartlistAdapter2 cartlistadapter2;
    /**
     * Ticked items sorted by devidetoThreeShipping using getIsdelivey: 0 goes to delivery, 1 to
     * self_pickup, 2 to enquiry, 3 to charity and 4 to edelivery. Each list is cleared before it
     * is refilled, so an item sits in at most one list.
     */
    public static ArrayList<Items> delivery = new ArrayList<Items>();
    public static ArrayList<Items> self_pickup = new ArrayList<Items>();
    public static ArrayList<Items> enquiry = new ArrayList<Items>();
    public static ArrayList<Items> edelivery = new ArrayList<Items>();
    public static ArrayList<Items> charity = new ArrayList<Items>();
    /**
     * Contact details entered during checkout. onCreate presets shipping_address from the user's
     * first saved address. When isAddressChecked is set, the confirm button in dialogpayChoose
     * posts these values to the profile edit endpoint.
     */
    public static String shipping_remark;
    public static String shipping_address;
    public static String customer_name;
    public static String customer_telephone;
    public static LinearLayout discount_lay;
    public static TextView discount_fee;
    public static TextView discount_text;
    public static String[] receiver_name;
    public static String[] receiver_phone;
    public static String[] receiver_address;
    /**
     * These views are static so static helpers such as loadstep3 and the price getters' callers
     * can update them. They refer to the views of the latest CartActivity created.
     */
    public static TextView totalprice2;
    public static ExpandableListView cartlist2;
    public static TextView totalproductprice;
    public static TextView totalshippingfee;
    public static LinearLayout totalpricelay;
    public static LinearLayout totalproductlay;
    public static LinearLayout totalshippinglay;
    private static ListView cartlist;
    public static TextView totalprice;
    /**
     * Request codes that onActivityResult dispatches on. The two photo slots use the literal codes
     * 999 and 998 instead, and login is started with code 2, which has no branch of its own in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    private static final int MY_SCAN_REQUEST_CODE = 3;
    private static final int REQ_CODE = 4;
    private static final int REQ_CODE_RETRY = 5;
    public final static int TENPAY_REQ = 6;
    public final static int ALIPAY_REQ = 7;
    private OrderReponse orderReponse;
    /**
     * Checkout page cursor, from 1 to 6. It reaches 0 only when backing out of step 1, which
     * finishes the activity. Every rejected advance lowers it again, so after a failed check it
     * points at the page still on screen.
     */
    private int currentstep = 1;
    private CartlistAdapter1 cartlistadapter1;
    private ImageView cartimg;
    private boolean direct_creditcard = false;
    private Button continues;
    private TextView deliverservice;
    private View header;
    private LinearLayout code_text_layout;
    private Button get_discount;
    private TextView code_text;
    private LinearLayout head_layout;
    private DefaultHttpClient httpClient;
    private HttpPost httpPost;
    private EditText input_code;
    public static float b2b_ratio = 1;
    /**
     * Set once the checkout reply has been parsed. The worker thread in createPaypalPayment starts
     * the payment screen only when this is true.
     */
    private boolean threadisfinish = false;
    private boolean threadisfinish2 = false;
    private Dialog remind_dialog;
    private boolean isOrdered = false;
    private float ordertotal = 0;
    private String TAG = "PayPal";
    private String transaction_id;
    private PaymentConfirmation confirm;
    /**
     * Ticked items grouped by vendor by dividedbyShop for the step 4 adapter. Each inner list
     * holds the items of one vendor id, and the lists are kept in the order the vendors were first
     * seen.
     */
    private List<List<Items>> items = new ArrayList<List<Items>>();
    private String sessionID;

    private String pricestr;
    private boolean hascode = false;
    private boolean hascoupon = false;
    /**
     * Per-method payment state. checkOutClient sets 1 when the order has a positive amount for
     * that method, meaning it is still to be paid, and 0 otherwise. Result handlers overwrite it:
     * for PayPal 2 means success, 3 a failed execution, -1 an invalid request and -2 a cancel; for
     * OCTOPUS 0 means accepted, 2 pending, -1 rejected or invalid and -2 not submitted.
     */
    private int octopusStatus = 0;
    private int paypalStatus = 0;
    private int tenpayStatus = 0;
    private int alipayStatus = 0;
    /**
     * Details of the last OCTOPUS result. They are reset on each REQ_CODE result, sent to the
     * server by octopusExcute and listed in the dialog built by hascodeornot.
     */
    private String octopus_status;
    private String octopus_payRef;
    private String octopus_errMsg;
    private String octopus_amount;
    private String octopus_orderRef;
    private String octopus_timestamp;
    private String orderID;
    ProgressDialog progress;
    ProgressDialog progress2;
    public static Map<String, Integer> spinnerselect = new HashMap<String, Integer>();
    public static Map<String, Integer> select = new HashMap<String, Integer>();
    /**
     * When true, the confirm button also sends customer_name, customer_telephone and
     * shipping_address to the profile edit endpoint before payment starts.
     */
    public static boolean isAddressChecked = false;
    /**
     * block for towngas
     **/
    private Bitmap photo;
    TownGasQuestion townGasQuestion;
    ImageView towngas_Image1, towngas_Image2;
    Button towngas_view;
    Button skipphoto;
    /**
     * Side of each square photo slot in pixels: half of the screen width minus 60dp, set in
     * initowngasLay. For example, a 1080 px screen at 3x density gives (1080 - 180) / 2 = 450.
     */
    int w;
    ScrollView towngas_CartLay;
    String alipay_orderid_array;
    String tenpay_orderid_array;
    Handler activityHandler;
    /**
     * Whether slot 999 or slot 998 holds a picture. Step 6 uploads only when both are true, and
     * they decide whether tapping a slot views its picture or asks for a new one.
     */
    boolean hasPhoto1 = false;
    boolean hasPhoto2 = false;
    /**
     * Set by a long press so that the ACTION_UP which follows does not also open the viewer or the
     * picker. The touch listener clears it again.
     */
    boolean isLongClick1 = false;
    boolean isLongClick2 = false;
    Message message;
    Handler handler;
    Handler uploadHandler;
    Thread uploadPhotoThread;
    EditText phonenumber, verificationcode;
    Button verify;
    TextView verificationhint;
    ScrollView threeHkCartLay;
    /**
     * True after the verification reply says success. For a cart with 3HK_API items, step 6 goes
     * on to payment only when it is set. dismiss3HKLay and a failed reply clear it.
     */
    boolean threeHKDown = false;
    /**
     * Static, so it outlives an activity instance unless reset. It is true once
     * updatePromotionPrice has changed at least one cart price. It is cleared when the checkout
     * reply contains Order_id and in onDestroy, and onDestroy first restores the changed prices.
     */
    private static boolean isCodeUsed = false;


    /**
     * Ticks and sorts the cart, builds the step 1 page and then loads checkout details in the
     * background with GrabinforAsyn. The progress dialog shown at the end is dismissed in that
     * task's onPostExecute. Nothing in this method waits for checkouts, so continuing before the
     * task ends would read a null or stale checkouts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unused_cart_base_old);
        // Both panels are initialised first because the continue, home and back handlers hide them
        // unconditionally.
        initowngasLay();
        inithreeHKLay();
        // Every item starts ticked, so steps 2 and later see the whole cart unless the B2B choice
        // dialog unticks some of it.
        tickAllProduct();
        sortCartList();
        // Preselects the first saved address of a logged-in user. Each link in the chain is
        // null-checked because any of them may be missing.
        if (AppApplication.isHasLogin() && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0 && UserActivity.usermsg.get(0).getAddress().get(0) != null && UserActivity.usermsg.get(0).getAddress().get(0).getAddress() != null) {
            shipping_address = UserActivity.usermsg.get(0).getAddress().get(0).getAddress();
        }
        // Message 0 shows the empty-cart notice and returns to MainActivity through backToHome.
        activityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
                    backToHome();
                }
            }
        };
        // Show the back button on the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        cartimg = (ImageView) findViewById(R.id.cartimg);
        // The banner is the screen width minus 40dp wide and that width divided by 7.75 high. For
        // example, 1080 px at 3x density gives 960 wide and 960 / 7.75 = 123.8, truncated to 123.
        cartimg.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.SCREENwidth - DensityUtil.dip2px(this, 40), (int) ((AppApplication.SCREENwidth - DensityUtil.dip2px(this, 40)) / 7.75)));
        cartlist = (ListView) findViewById(R.id.cartlist);
        totalprice = (TextView) findViewById(R.id.totalprice);
        totalprice2 = (TextView) findViewById(R.id.totalprice2);
        totalproductprice = (TextView) findViewById(R.id.totalproductprice);
        totalshippingfee = (TextView) findViewById(R.id.totalshippingprice);
        totalpricelay = (LinearLayout) findViewById(R.id.totalpricelay);
        totalproductlay = (LinearLayout) findViewById(R.id.totalproductlay);
        totalshippinglay = (LinearLayout) findViewById(R.id.totalshippinglay);
        discount_lay = (LinearLayout) findViewById(R.id.discount_layout);
        discount_fee = (TextView) findViewById(R.id.discount);
        discount_text = (TextView) findViewById(R.id.discount_text);
        cartlist2 = (ExpandableListView) findViewById(R.id.cartlist2);
        continues = (Button) findViewById(R.id.continue2);
        // Raises currentstep by one and then validates the new step. Every rejection path lowers
        // it again, so a failed tap leaves the user on the same page.
        continues.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The photo panel is hidden on each tap. Step 6 shows it again while the cart
                // still qualifies for it.
                towngas_CartLay.setVisibility(View.GONE);
                // Capped at 6, so taps at the last step run the step 6 checks again.
                currentstep = (currentstep < 6) ? currentstep + 1 : currentstep;
                if (currentstep == 2) {
                    if (!cartIsEmpty()) {
                        boolean hasproductnotpare = false;
                        // A null product id in the checkout reply marks a product that is not
                        // ready. The dialog takes the name from cart_list at the same index, so
                        // the two lists are read in parallel.
                        for (int i = 0; i < checkouts.getProducts().size(); i++) {
                            if (checkouts.getProducts().get(i).getProduct_id() == null) {
                                AppApplication.dialogoneChoose(CartActivity.this, "\'" + AppApplication.cart_list.get(i).get_product_name() + "\'" + getString(R.string.notprepare), getString(R.string.ok));
                                currentstep--;
                                hasproductnotpare = true;
                                break;
                            }
                        }
                        if (!hasproductnotpare) {
                            // If the ticked items mix the user's first B2B vendor with other
                            // vendors, the user has to check out one side. The dialog reticks the
                            // cart and loads step 2 itself; cancelling it leaves currentstep at 2
                            // without loading that page.
                            if (isPartlyContainTickedB2bProduct()) {
                                b2bCartProceedDialog(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_name(), UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_id());
                            } else {
                                loadstep2();
                                cartlist.startAnimation(AnimationUtils.loadAnimation(CartActivity.this,
                                        R.anim.slidefromright));
                            }
                        }
                    } else {
                        AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.noproductincart), getString(R.string.ok));
                        currentstep--;
                    }
                } else if (currentstep == 3) {
                    if (!cartIsEmpty()) {
                        if (isAllitemsselectShipping()) {
                            // Step 3 needs a login. The login screen returns with request code 2,
                            // for which onActivityResult only refreshes the menu, so the user taps
                            // continue again afterwards.
                            if (AppApplication.isHasLogin()) {
                                cartimg.setBackgroundResource(R.drawable.nevigation_line3);
                                loadstep3(CartActivity.this);
                                cartlist2.startAnimation(AnimationUtils.loadAnimation(CartActivity.this,
                                        R.anim.slidefromright));
                            } else {
                                Intent intent = new Intent(CartActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 2);
                                currentstep--;
                            }

                        } else {
                            AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.require_ship_method), getString(R.string.ok));
                            currentstep--;
                        }
                    } else {
                        AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.noproductincart), getString(R.string.ok));
                        currentstep--;
                    }

                } else if (currentstep == 4) {
                    // Step 4 needs every delivery field reported filled by the step 3 adapter. A
                    // negative shipping fee on any vendor blocks the step with the overweight
                    // notice; a null fee is accepted.
                    if (CartActivity.cartListExpandableAdapter.ispage3AllDown()) {

                        if (!cartIsEmpty()) {
                            boolean alldataright = true;
                            for (OrderCreate.Vendors vendors : orderCreate.getVendors()) {
                                if (vendors.getShipping_fee() != null && Float.valueOf(vendors.getShipping_fee()) < 0) {
                                    alldataright = false;
                                }
                            }
                            if (alldataright) {
                                loadstep4();
                                cartlist2.startAnimation(AnimationUtils.loadAnimation(CartActivity.this,
                                        R.anim.slidefromright));
                            } else {
                                Toast.makeText(CartActivity.this, getString(R.string.productoverweight), Toast.LENGTH_SHORT).show();
                                currentstep--;
                            }
                        } else {
                            AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.noproductincart), getString(R.string.ok));
                            currentstep--;
                        }

                    } else {
                        AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                        currentstep--;
                    }


                } else if (currentstep == 5) {
                    // When an enquiry item exists, showTowngasStep opens the photo and
                    // questionnaire panel and returns true. Otherwise a 3HK_API item opens the
                    // verification panel. Only a cart with neither goes straight to confirmtopay,
                    // and currentstep stays at 5 until step 6 or the payment dialog moves it.
                    if (CartActivity.cartListExpandable2Adapter.isPage4AllDown()) {
                        // check if has login

                        if (AppApplication.isHasLogin()) {
                            if (!showTowngasStep(hasEnquiry())) {
                                if (has3HKproduct()) {
                                    showThreeHKLay();
                                } else {
                                    confirmtopay();
                                }
                            }
                        } else {

                            Intent intent = new Intent(CartActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 2);
                            currentstep--;
                        }

                    } else {
                        AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                        currentstep--;
                    }

                } else if (currentstep == 6) {
                    // Step 6 is reached only after a panel from step 5. The photo path needs both
                    // pictures before uploading, and the verification path needs a successful
                    // verify. A cart holding both kinds, or neither, drops back to 5.
                    if (hasEnquiry() != null && !has3HKproduct()) {
                        towngas_CartLay.setVisibility(View.VISIBLE);
                        if (hasPhoto1 && hasPhoto2) {
                            // A new handler is made for each attempt. It runs on the UI thread,
                            // closes the upload dialog and goes on to confirmtopay only for the
                            // success message; any other message shows a network notice and the
                            // cursor stays at 6.
                            uploadHandler = new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    progress2.dismiss();
                                    if (msg.obj == "uploadsuccess") {
                                        confirmtopay();
                                    } else {
                                        Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            };
                            progress2 = ProgressDialog.show(CartActivity.this, null, getString(R.string.uploadingphoto));
                            uploadPhotoThread = new Thread(uploadphotothread);
                            uploadPhotoThread.start();

                            progress2.setCancelable(true);
                            // Cancelling interrupts the worker and swaps in a bare handler, so the
                            // late result message is dropped instead of starting payment.
                            progress2.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    uploadPhotoThread.interrupt();
                                    uploadHandler = new Handler();
                                }
                            });

                        } else {
                            Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.pleaseupload2photos), Toast.LENGTH_SHORT).show();
                            currentstep--;
                        }
                    } else if (hasEnquiry() == null && has3HKproduct()) {
                        threeHkCartLay.setVisibility(View.VISIBLE);
                        if (threeHKDown) {
                            confirmtopay();
                        } else {
                            Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.pleaseinputcorrectverificationcode), Toast.LENGTH_SHORT).show();
                            currentstep--;
                        }
                    } else {
                        currentstep--;
                    }

                }



            }
        });
        // The promotion code header is added to the list only once, here. loadstep1 and loadstep2
        // just toggle its parts. Its height is a sixth of the screen width, for example 180 px on
        // a 1080 px screen.
        header = getLayoutInflater().inflate(R.layout.promotiocode, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, AppApplication.SCREENwidth / 6);
        code_text_layout = (LinearLayout) header.findViewById(R.id.code_text_layout);
        code_text = (TextView) header.findViewById(R.id.code_text);
        head_layout = (LinearLayout) header.findViewById(R.id.head_layout);
        head_layout.setLayoutParams(layoutParams);
        cartlist.addHeaderView(header);
        loadstep1();
        // Stays up until GrabinforAsyn finishes. The same field is reused and re-shown by later
        // network calls and replaced by createOrder and showLoadingProgress.
        progress = ProgressDialog.show(this, "", getString(R.string.loading));
        new GrabinforAsyn().execute();
    }

    private void tickAllProduct() {
        for (Items items : AppApplication.cart_list) {
            items.setTickit(true);
        }
    }

    /**
     * With isb2b true, only the given vendor's items stay ticked. With false, that vendor's items
     * are unticked and every other item is ticked, which undoes any earlier unticking of other
     * vendors.
     */
    private void tickProductByVendor(String vendor_id, boolean isb2b) {
        for (Items items : AppApplication.cart_list) {
            if (items.get_vendor_id().equals(vendor_id)) {
                items.setTickit(isb2b);
            } else {
                items.setTickit(!isb2b);
            }

        }
    }

    /**
     * True only when the ticked items include both the user's first B2B vendor and at least one
     * other vendor. Ticked vendors {B2B, X} count 1 and 1, giving true; {B2B, B2B} count 2 and 0,
     * giving false. Without B2B data both counts stay 0 and the result is false.
     */
    public static boolean isPartlyContainTickedB2bProduct() {
        int b2b_quantity = 0;
        int other_quantity = 0;
        if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getUserB2Bs() != null && UserActivity.usermsg.get(0).getUserB2Bs().size() > 0) {
            for (Items items : tickList(AppApplication.cart_list)) {
                if (items.get_vendor_id().equals(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_id())) {
                    b2b_quantity++;
                } else {
                    other_quantity++;
                }
            }
        }
        return b2b_quantity > 0 ? (other_quantity > 0) : false;
    }

    /**
     * Unlike isPartlyContainTickedB2bProduct, this returns true as soon as one ticked item belongs
     * to the first B2B vendor, whatever else is ticked.
     */
    public static boolean hasTickedB2bProductInCart() {
        if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getUserB2Bs() != null && UserActivity.usermsg.get(0).getUserB2Bs().size() > 0) {
            for (Items items : AppApplication.cart_list) {
                if (items.get_vendor_id().equals(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_id()) && items.isTickit()) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Sorts the shared cart in place, so every later index-based loop works in this order,
     * including the product check at step 2.
     */
    private void sortCartList() {
        CartListComparator cartListComparator = new CartListComparator();
        Collections.sort(AppApplication.cart_list, cartListComparator);

    }

    /**
     * Makes the call code part of the instruction text 1.5 times larger and blue. For the "US"
     * language a third string is appended and the parts are joined with spaces, so the span starts
     * one character later. For example, with str1 of 10 characters and str2 of 4, the span covers
     * 11 to 15 instead of 10 to 14.
     */
    private void inithreeHKLay() {
        threeHkCartLay = (ScrollView) findViewById(R.id.threehkcartlay);
        phonenumber = (EditText) findViewById(R.id.phonenumber);
        verificationcode = (EditText) findViewById(R.id.verificationcode);
        verify = (Button) findViewById(R.id.verify);
        verificationhint = (TextView) findViewById(R.id.verificationhint);
        TextView threehk_text1 = (TextView) findViewById(R.id.threehk_text1);
        String str1 = CartActivity.this.getString(R.string.pleaseusephonecall);
        String str2 = CartActivity.this.getString(R.string.threeHKcallCode);
        if ("US".equals(AppApplication.getLanguage())) {
            String str3 = CartActivity.this.getString(R.string.getverficationcode);
            SpannableString spannableString = new SpannableString(str1 + " " + str2 + " " + str3);
            spannableString.setSpan(new RelativeSizeSpan(1.5f), str1.length() + 1, (str1 + str2).length() + 1, 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), str1.length() + 1, (str1 + str2).length() + 1, 0);
            threehk_text1.setText(spannableString);
        } else {
            SpannableString spannableString = new SpannableString(str1 + str2);
            spannableString.setSpan(new RelativeSizeSpan(1.5f), str1.length(), (str1 + str2).length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), str1.length(), (str1 + str2).length(), 0);
            threehk_text1.setText(spannableString);
        }
    }

    /**
     * Looks at every cart item, ticked or not.
     */
    private boolean has3HKproduct() {
        for (Items items : AppApplication.cart_list) {
            if ("3HK_API".equals(items.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the verification panel. Through MyTextWatcher, the verify button enables only once
     * both fields hold text.
     */
    private void showThreeHKLay() {
        threeHkCartLay.setVisibility(View.VISIBLE);
        phonenumber.addTextChangedListener(new MyTextWatcher());
        verificationcode.addTextChangedListener(new MyTextWatcher());
        verify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyClient(phonenumber.getText().toString(), verificationcode.getText().toString());
            }
        });
    }

    /**
     * Posts the phone number and code, then reads the reply as text. A reply containing "failed"
     * (in any case) marks failure. One containing "success" marks success and shows the text after
     * the first & as the balance, so a reply of success&120 shows 120. A reply with neither word
     * changes nothing, and the button stays usable for another try.
     */
    private void verifyClient(final String phone, final String verificationcode) {
        progress.show();
        RequestParams params = new RequestParams();
        params.put("Msisdn", phone);
        params.put("Password", verificationcode);
        HkdayRestClient.post(Url.getVerification3HKUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();
                try {
                    String res = new String(response, "UTF-8");
                    if (res.toLowerCase().contains("failed")) {
                        verificationhint.setVisibility(View.VISIBLE);
                        verificationhint.setText(CartActivity.this.getString(R.string.verifyfailed));
                        verificationhint.setTextColor(getResources().getColor(R.color.red));
                        threeHKDown = false;
                    } else if (res.toLowerCase().contains("success")) {
                        verificationhint.setVisibility(View.VISIBLE);
                        verificationhint.setText(CartActivity.this.getString(R.string.verificationsuccess) + " " + CartActivity.this.getString(R.string.balancecount) + res.split("&")[1]);
                        verificationhint.setTextColor(getResources().getColor(R.color.maingreeen));
                        threeHKDown = true;
                        // Stores the verified number and code in the current order so the checkout
                        // post carries them. This has to happen after loadstep3, which replaces
                        // orderCreate.
                        setVerificationCode(phone, verificationcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(CartActivity.this.getApplication(), "Error: Verify error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The amount is the third element of the only selected option of a 3HK_API item. Items with
     * more or fewer than one option leave it unset, and when several such items exist the last one
     * wins.
     */
    private void setVerificationCode(String phone, String verificationcode) {
        OrderCreate.THK thk = new OrderCreate.THK();
        thk.setPassword(verificationcode);
        thk.setMsisdn(phone);
        for (Items items : AppApplication.cart_list) {
            if ("3HK_API".equals(items.getType())) {
                if (items.getSelect_options().size() == 1) {
                    thk.setAmt(items.getSelect_options().get(0)[2]);
                }
            }
        }
        orderCreate.setTHK(thk);
    }

    /**
     * Clearing threeHKDown here means that coming back through the panel requires verifying again.
     */
    private void dismiss3HKLay() {
        threeHkCartLay.setVisibility(View.GONE);
        this.threeHKDown = false;
        verificationhint.setVisibility(View.GONE);
    }

    /**
     * An OCTOPUS amount above 1000 blocks the order and steps back. A positive amount uses its own
     * confirmation text, and anything else uses the generic one. The amount text is parsed with
     * Float.valueOf each time.
     */
    private void confirmtopay() {
        if (orderCreate.getOctopus_amount() != null && Float.valueOf(orderCreate.getOctopus_amount()) > 1000) {
            AppApplication.dialogoneChoose(CartActivity.this, getString(R.string.octopusexceed), getString(R.string.ok));
            currentstep--;
        } else if (orderCreate.getOctopus_amount() != null && Float.valueOf(orderCreate.getOctopus_amount()) > 0) {
            dialogpayChoose(getString(R.string.octopusconfirmthisorder), getString(R.string.ok), getString(R.string.cancel));
        } else {
            dialogpayChoose(getString(R.string.confirmthisorder), getString(R.string.ok), getString(R.string.cancel));
        }
    }

    /**
     * Returns the vendor id of the first cart item with delivery type 2, ticked or not, or null
     * when there is none. Callers use it both as a flag and as the vendor whose questionnaire and
     * images apply.
     */
    private String hasEnquiry() {
        for (Items product : AppApplication.cart_list) {
            if (product.getIsdelivey() == 2) {
                return product.get_vendor_id();
            }
        }
        return null;
    }

    /**
     * Cancel steps back one page. Confirm optionally saves the contact details to the profile,
     * then calls payfunction straight away; the payment does not wait for that save to finish.
     */
    protected void dialogpayChoose(String des, String button, String cancel) {
        OnClickListener listener1 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                currentstep--;
            }
        };
        OnClickListener listener2 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                if (isAddressChecked) {
                    RequestParams params = new RequestParams();
                    params.put("firstname", customer_name);
                    params.put("lastname", " ");
                    params.put("telephone", customer_telephone);

                    // With a saved address, its id is reused. Otherwise id "0" is sent with the
                    // typed address. If the user has no saved address and shipping_address is
                    // null, no address fields are sent.
                    if (UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0) {
                        params.put("address_id", UserActivity.usermsg.get(0).getAddress().get(0).getAddress_id());
                        params.put("address", shipping_address.trim());
                    } else if (shipping_address != null) {
                        params.put("address_id", "0");
                        params.put("address", shipping_address.trim());
                    }

                    HkdayRestClient.post(Url.getEditUrl(), params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // Copies the saved details into the cached user, creating an empty
                            // first address when needed, so later screens show the change without
                            // reloading the account.
                            try {
                                String res = new String(response, "UTF-8");
                                if (UserActivity.usermsg.get(0).getAddress() == null) {
                                    UserActivity.usermsg.get(0).setAddress(new ArrayList<UserAddress>());
                                }
                                if (UserActivity.usermsg.get(0).getAddress().isEmpty()) {
                                    UserAddress address = new UserAddress("", "");
                                    UserActivity.usermsg.get(0).getAddress().add(address);
                                }
                                if (shipping_address != null) {
                                    UserActivity.usermsg.get(0).getAddress().get(0).setAddress(shipping_address.trim());

                                }
                                UserActivity.usermsg.get(0).setTelephone(customer_telephone);
                                UserActivity.usermsg.get(0).setFirstname(customer_name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", e.toString());
                                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Log.e("error", e.toString());
                            Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                payfunction();
            }
        };

        AppApplication.dialogtwoChoose(this, des, cancel, button, listener1, listener2);
    }

    /**
     * -1 marks a ticked item with no shipping method chosen yet. An empty ticked list passes.
     */
    protected boolean isAllitemsselectShipping() {

        for (Items item : tickList(AppApplication.cart_list)) {
            if (item.getIsdelivey() == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index of the first vendor whose type equals italmenu, ignoring case, or -1 when
     * there is none.
     */
    public static int getItalMenuVendorIndex(Checkout checkouts) {
        for (int i = 0; i < checkouts.getVendors().size(); i++) {
            if (checkouts.getVendors().get(i).getVendor_type() != null && checkouts.getVendors().get(i).getVendor_type().equalsIgnoreCase("italmenu")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the italmenu vendor id from the checkout data (the last one if there are several) and
     * returns its position among orderCreate's vendors. It returns -1 when there is no such
     * vendor, no order yet, or no matching order vendor.
     */
    public static int getItalMenuVendorIndexFromOrderCreate() {
        String vendor_id = null;
        for (int i = 0; i < checkouts.getVendors().size(); i++) {
            if (checkouts.getVendors().get(i).getVendor_type() != null && checkouts.getVendors().get(i).getVendor_type().equalsIgnoreCase("italmenu")) {
                vendor_id = checkouts.getVendors().get(i).getVendor_id();
            }
        }
        if (orderCreate != null && vendor_id != null) {
            for (int i = 0; i < orderCreate.getVendors().size(); i++) {
                if (orderCreate.getVendors().get(i).getVendor_id().equals(vendor_id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sums pay price times quantity over the ticked items after stripping "$" and commas. For
     * example, $1,200.00 x 2 plus $50 x 1 gives 2450. Unticked items add nothing.
     */
    public static SpannableString gettotalproductprice() {
        float totalprice = 0;
        for (Items items : AppApplication.cart_list) {
            if (items.isTickit()) {
                totalprice += Float.valueOf(items.getPay_price().replace("$", "").replace(",", "")) * Integer.valueOf(items.get_quantity());
            }
        }
        return NumberFormat.convertFloatToPrice(totalprice);
    }

    /**
     * The same sum over the order's vendor products. loadstep4 copies the cart pay prices into
     * them first, so before step 4 these can hold other prices.
     */
    public static SpannableString getTotalOrderCreatePrice() {
        float total_price = 0;
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
                total_price += Float.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getQuantity());
            }
        }
        return NumberFormat.convertFloatToPrice(total_price);
    }

    /**
     * Treats the order total as already multiplied by ratio and returns the amount taken off. With
     * a total of 80 and ratio 0.8, 80 / 0.8 = 100 and 100 x 0.2 = 20.
     */
    public static SpannableString getDiscountFee(float ratio) {
        float total_price = 0;
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
                total_price += Float.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getQuantity());
            }
        }
        return NumberFormat.convertFloatToPrice(total_price / ratio * (1 - ratio));
    }

    /**
     * Divides the ratio back out to get the product total before the discount. For example, 80 at
     * ratio 0.8 gives 100.
     */
    public static SpannableString getB2bTotalProductPrice(float ratio) {
        float total_price = 0;
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
                total_price += Float.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(orderCreate.getVendors().get(i).getProducts().get(j).getQuantity());
            }
        }
        return NumberFormat.convertFloatToPrice(total_price / ratio);
    }

    /**
     * Adds each vendor's shipping fee unless its text equals the merchant-paid text; null fees are
     * skipped. A negative sum shows as 0. For example, fees 30 and -40 give -10, which is shown as
     * 0.
     */
    public static SpannableString gettotalShippingFee() {
        float total = 0;

        for (OrderCreate.Vendors vendor : orderCreate.getVendors()) {

            if (vendor.getShipping_fee() != null && !vendor.getShipping_fee().equals(vendor.getMerchant_paid())) {
                total += Float.valueOf(vendor.getShipping_fee().replace("$", ""));
            }
        }
        if (total >= 0) {
            return NumberFormat.convertFloatToPrice(total);
        } else {
            return NumberFormat.convertFloatToPrice(0f);
        }

    }

    /**
     * Ticked cart product total plus the shipping total. Both are formatted to price text first
     * and then parsed back to float.
     */
    public static SpannableString gettotalprice() {
        float totalprice = NumberFormat.convertPriceStringToFloat(gettotalproductprice().toString()) + NumberFormat.convertPriceStringToFloat(gettotalShippingFee().toString());
        return NumberFormat.convertFloatToPrice(totalprice);
    }

    /**
     * Like gettotalprice, but the product part comes from the order's products instead of the
     * ticked cart.
     */
    public static SpannableString getTotalPriceStep4() {
        float totalprice = NumberFormat.convertPriceStringToFloat(getTotalOrderCreatePrice().toString()) + NumberFormat.convertPriceStringToFloat(gettotalShippingFee().toString());
        return NumberFormat.convertFloatToPrice(totalprice);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar(getString(R.string.cart));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home steps back exactly like onBackPressed. Landing on step 5 (from 6) has no reload branch,
     * so it only hides the panels and lowers the cursor.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.more) {
            toggle();
            return true;
        } else if (id == android.R.id.home) {
            towngas_CartLay.setVisibility(View.GONE);
            dismiss3HKLay();

            // Never goes below 0. Reaching 0 finishes with result 200.
            currentstep = (currentstep > 0) ? currentstep - 1 : currentstep;
            if (currentstep == 0) {
                setResult(200);
                finish();
            } else if (currentstep == 1) {
                cartlist.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
                loadstep1();
            } else if (currentstep == 2) {
                cartlist.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
                loadstep2();
            } else if (currentstep == 3) {
                cartimg.setBackgroundResource(R.drawable.nevigation_line3);
                cartlist2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
                loadstep3(this);
            } else if (currentstep == 4) {
                loadstep4();
            }

        } else if (id == R.id.cart) {
            return true;
        } else if (id == R.id.search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new OrderCreate on every entry, so returning to step 3 drops earlier entries.
     * Items are regrouped by shipping type before the adapter is built. Group clicks are consumed
     * so the expanded groups cannot collapse, and the totals come from ticked cart prices. It is
     * static so it can be called with any Activity.
     */
    public static void loadstep3(Activity context) {
        L.e("page3");
        AppApplication.pagetracker(context, "Android_Cart_DelivAddr");
        AppApplication.doPiwikRecordScreen(context, "/3_CartDelivAddr", "/3_CartDelivAddr");
        orderCreate = new OrderCreate();
        cartlist.setVisibility(View.GONE);
        cartlist2.setVisibility(View.VISIBLE);
        // This must run before the adapter is built, which reads the shipping lists.
        devidetoThreeShipping();
        cartListExpandableAdapter = new CartListExpandableAdapter(context, checkouts);
        cartlist2.setAdapter(cartListExpandableAdapter);
        cartlist2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; i < cartListExpandableAdapter.getGroupCount(); i++) {
            cartlist2.expandGroup(i);
        }

        totalproductlay.setVisibility(View.VISIBLE);
        totalproductprice.setText(gettotalproductprice());
        totalshippinglay.setVisibility(View.VISIBLE);
        totalshippingfee.setText(gettotalShippingFee());
        totalpricelay.setVisibility(View.VISIBLE);
        discount_lay.setVisibility(View.GONE);
        totalprice.setText(gettotalprice());
        context.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Groups ticked items by vendor for the payment page, copies cart pay prices into the matching
     * order products, then stores each vendor's total and the order total. It depends on the
     * orderCreate made by loadstep3 and filled by the step 3 adapter.
     */
    private void loadstep4() {
        L.e("page4");
        AppApplication.pagetracker(this, "Android_Cart_Pay");
        AppApplication.doPiwikRecordScreen(this, "/4_CartPayment", "/4_CartPayment");
        // Rebuilds the vendor groups from scratch each time the page loads.
        dividedbyShop(tickList(AppApplication.cart_list));
        cartListExpandable2Adapter = new CartListExpandable2Adapter(this, items, checkouts);
        cartlist2.setAdapter(cartListExpandable2Adapter);
        for (int i = 0; i < cartListExpandable2Adapter.getGroupCount(); i++) {
            cartlist2.expandGroup(i);
        }


        // copy the cart's pay prices into the matching order products
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            OrderCreate.Vendors vendor = orderCreate.getVendors().get(i);
            for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
                // Products are matched by id first, then by options position by position. A price
                // is copied only when the count of matching options equals the size of the cart
                // item's options. For example, order options [a, b] against cart options [a, b]
                // give a count of 2, which equals 2.
                for (int k = 0; k < tickList(AppApplication.cart_list).size(); k++) {
                    //check product id
                    if (vendor.getProducts().get(j).getProduct_id().equals(tickList(AppApplication.cart_list).get(k).get_product_id())) {
                        //check options
                        int count = 0;
                        for (int l = 0; l < vendor.getProducts().get(j).getOption().size(); l++) {
                            if (vendor.getProducts().get(j).getOption().get(l).equals(tickList(AppApplication.cart_list).get(k).getSelect_options().get(l))) {
                                count++;
                            }
                        }
                        if (count == tickList(AppApplication.cart_list).get(k).getSelect_options().size()) {
                            vendor.getProducts().get(j).setPrice(tickList(AppApplication.cart_list).get(k).getPay_price().replace("$", "").replace(",", ""));
                        }

                    }
                }
            }
        }

        // Vendor totals are kept as strings and summed again for the order total. For example,
        // vendors at 100.0 and 50.5 give "150.5".
        float totalprice = 0;
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            orderCreate.getVendors().get(i).setTotal_price(getvendortototalprice(orderCreate.getVendors().get(i)));
        }
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            totalprice += Float.valueOf(orderCreate.getVendors().get(i).getTotal_price());
        }
        orderCreate.setTotal_price(String.valueOf(totalprice));

        cartlist.setVisibility(View.GONE);
        cartlist2.setVisibility(View.VISIBLE);
        //update shipment icon
        cartimg.setBackgroundResource(R.drawable.nevigation_line4);

        totalproductlay.setVisibility(View.VISIBLE);
        totalproductprice.setText(getTotalOrderCreatePrice());
        totalshippinglay.setVisibility(View.VISIBLE);
        totalshippingfee.setText(gettotalShippingFee());
        totalpricelay.setVisibility(View.VISIBLE);
        // The bottom total is ticked cart prices plus shipping, from gettotalprice.
        CartActivity.totalprice.setText(gettotalprice());
    }

    /**
     * Sums price times quantity over a vendor's products after removing "$" and commas. A vendor
     * with null products gives "0.0".
     */
    private String getvendortototalprice(OrderCreate.Vendors vendor) {
        float total = 0;
        if (vendor.getProducts() != null) {
            for (OrderCreate.Vendors.Products products : vendor.getProducts()) {
                total += Float.valueOf(products.getPrice().replace("$", "").replace(",", "")) * Integer.valueOf(products.getQuantity());

            }
        }
        return String.valueOf(total);
    }

    /**
     * Hides the promotion code header and lists only the ticked items with the checkout data, so a
     * shipping method can be picked for each one. The grand total and shipping rows stay hidden
     * until step 3.
     */
    private void loadstep2() {
        L.e("page2");
        header.findViewById(R.id.head_layout).setVisibility(View.GONE);
        code_text_layout.setVisibility(View.GONE);
        AppApplication.pagetracker(this, "Android_Cart_AddShipping");
        AppApplication.doPiwikRecordScreen(this, "/2_CartShipping", "/2_CartShipping");
        cartlist2.setVisibility(View.GONE);
        cartlistadapter2 = new CartlistAdapter2(CartActivity.this,
                tickList(AppApplication.cart_list), checkouts);
        cartlist.setAdapter(cartlistadapter2);
        totalpricelay.setVisibility(View.GONE);
        cartlist.setVisibility(View.VISIBLE);

        totalproductlay.setVisibility(View.VISIBLE);
        totalproductprice.setText(gettotalproductprice());
        totalshippinglay.setVisibility(View.GONE);
        continues.setText(getString(R.string.continue2));
        //update shipment icon
        cartimg.setBackgroundResource(R.drawable.nevigation_line2);
    }

    /**
     * Returns a new list of the ticked items in cart order. Each call walks the whole cart, and
     * many loops call it again on every iteration.
     */
    public static List<Items> tickList(List<Items> list) {
        List<Items> itemses = new ArrayList<>();
        for (Items item : list) {
            if (item.isTickit()) {
                itemses.add(item);
            }
        }
        return itemses;
    }

    /**
     * Drops a stored promotion code whose products have all left the cart, and applies a code in
     * use to any item not yet discounted. It then rebuilds the list, the code entry field and the
     * totals for step 1.
     */
    private void loadstep1() {
        L.e("page1");
        AppApplication.pagetracker(this, "Android_Cart_CartList");
        AppApplication.doPiwikRecordScreen(this, "/1_CartList", "/1_CartList");
        cartlist.setVisibility(View.VISIBLE);
        cartlist2.setVisibility(View.GONE);
        // Checks any cart item against the stored code entries, ticked or not.
        if (!hasPromotionCodeProduct()) {
            this.isCodeUsed = false;
            promotionCode = null;
        }
        // updatePromotionPrice skips items already marked as discounted, so returning to step 1
        // does not discount twice.
        if (isCodeUsed) {
            updatePromotionPrice();//renew the current shopping cart with promocode
        }
        cartlistadapter1 = new CartlistAdapter1(CartActivity.this,
                AppApplication.cart_list);
        input_code = (EditText) header.findViewById(R.id.input_code);

        get_discount = (Button) header.findViewById(R.id.get_discount);
        // The progress dialog shown here is dismissed by promotionCodeClient's callbacks.
        get_discount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = input_code.getText().toString();
                progress.show();
                promotionCodeClient(input);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFieldForEmptyValues(input_code, get_discount);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        input_code.addTextChangedListener(textWatcher);
        // Sets the initial state: the button is disabled while the field is empty, and the watcher
        // keeps it in step with the text from then on.
        checkFieldForEmptyValues(input_code, get_discount);

        if (!isCodeUsed) {
            header.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
            code_text_layout.setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.head_layout).setVisibility(View.GONE);
            code_text_layout.setVisibility(View.VISIBLE);
            code_text.setText(getString(R.string.current_code) + promotionCode[0].getProcode_code());
        }
        cartlist.setAdapter(cartlistadapter1);
        cartimg.setBackgroundResource(R.drawable.nevigation_line1);
        totalpricelay.setVisibility(View.GONE);
        totalproductlay.setVisibility(View.VISIBLE);
        totalproductprice.setText(gettotalproductprice());
        continues.setText(getString(R.string.continue2));
        totalshippinglay.setVisibility(View.GONE);
    }

    /**
     * Posts the typed code. A reply containing "error" is reported only when it also contains
     * "Wrong". Any other reply is parsed as an array of code entries and applied to the cart. If
     * no cart price changed, the entries are dropped and a not-found dialog is shown.
     */
    private void promotionCodeClient(final String code) {
        RequestParams params = new RequestParams();
        params.put("promotion_code", code);

        HkdayRestClient.post(Url.getPromotionCodeUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();
                try {
                    String res = new String(response, "UTF-8");
                    // The reply is checked as raw text before any JSON parsing.
                    if (res.contains("error")) {
                        if (res.contains("Wrong")) {
                            promotionCodeDialog(2);//wrong promotion code
                        }
                    } else {
                        Gson gson = new Gson();
                        promotionCode = gson.fromJson(res, PromotionCode[].class);

                        //set new prices to product
                        if (updatePromotionPrice()) {

                            cartlistadapter1.notifyDataSetChanged();
                            promotionCodeDialog(1);//succeed
                            header.findViewById(R.id.head_layout).setVisibility(View.GONE);
                            code_text_layout.setVisibility(View.VISIBLE);
                            code_text.setText(getString(R.string.current_code) + promotionCode[0].getProcode_code());

                            totalproductprice.setText(CartActivity.gettotalproductprice());
                        } else {
                            promotionCodeDialog(3);//products with same product id in promotion code list not found
                            promotionCode = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(CartActivity.this.getApplication(), "Error: Promotion code error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty field disables the button and greys it out; any text enables it and turns it blue.
     */
    private void checkFieldForEmptyValues(EditText input, Button confirm) {
        if (input.getText().toString().equals("")) {
            confirm.setEnabled(false);
            confirm.setBackgroundResource(R.drawable.rounded_corner_small_grey);
        } else {
            confirm.setEnabled(true);
            confirm.setBackgroundResource(R.drawable.rounded_corner_small_blue);
        }
    }

    /**
     * For each cart item that has a matching entry with status "1", lowers its pay price once,
     * keeping the old price. Without a percent (null, "0" or "null"), a fixed amount is taken off
     * with a floor of 0: $30 with 50 off gives $0.00. Otherwise the price becomes price x (100 -
     * percent) / 100: $80 at 25 gives $60.00. It returns isCodeUsed, which may still be true from
     * an earlier call.
     */
    private boolean updatePromotionPrice() {
        if (promotionCode != null) {
            for (int i = 0; i < AppApplication.cart_list.size(); i++) {
                for (int j = 0; j < promotionCode.length; j++) {
                    if (promotionCode[j].getProduct_id().equals(AppApplication.cart_list.get(i).get_product_id())) {
                        if (promotionCode[j].getStatus().equals("1")) {
                            isCodeUsed = true;

                            if (!AppApplication.cart_list.get(i).getPromotion_code_use_status()) {
                                AppApplication.cart_list.get(i).setPromotion_code(promotionCode[j].getProcode_code());

                                float price = Float.parseFloat(AppApplication.cart_list.get(i).getPay_price().replace("$", "").replace(",", ""));
                                // The percent text decides between a percentage discount and a
                                // fixed amount.
                                if (promotionCode[j].getDiscount_percent() == null || promotionCode[j].getDiscount_percent().equals("0") || promotionCode[j].getDiscount_percent().equals("null")) {
                                    float discount_amount = Float.parseFloat(promotionCode[j].getDiscount_price().replace("$", "").replace(",", ""));
                                    float new_price;
                                    if (price < discount_amount) {
                                        new_price = 0;
                                    } else
                                        new_price = price - discount_amount;
                                    AppApplication.cart_list.get(i).setOldprice(AppApplication.cart_list.get(i).getPay_price());
                                    AppApplication.cart_list.get(i).setPay_price("$" + String.format(Locale.US, "%.2f", new_price));

                                } else {
                                    float discount_rate = Float.parseFloat(promotionCode[j].getDiscount_percent().replace("$", "").replace(",", ""));
                                    float new_price = price * (100 - discount_rate) / 100;
                                    AppApplication.cart_list.get(i).setOldprice(AppApplication.cart_list.get(i).getPay_price());
                                    AppApplication.cart_list.get(i).setPay_price("$" + String.format(Locale.US, "%.2f", new_price));

                                }
                                AppApplication.cart_list.get(i).setPromotion_code_use_status(true);
                            }
                        }
                    }
                }
            }
        }
        return isCodeUsed;
    }

    /**
     * Reverses updatePromotionPrice for items marked as discounted. Fixed-amount codes put back
     * the saved old price. Percent codes divide back and round to two places: $60.00 at 25 gives
     * 60 / 0.75 = $80.00. The old price is then reset to get_price and the item's code is cleared.
     */
    private void restorePromotionPrice() {
        if (promotionCode != null) {
            for (int i = 0; i < AppApplication.cart_list.size(); i++) {
                for (int j = 0; j < promotionCode.length; j++) {
                    if (promotionCode[j].getProduct_id().equals(AppApplication.cart_list.get(i).get_product_id())) {
                        if (promotionCode[j].getStatus().equals("1")) {
                            if (AppApplication.cart_list.get(i).getPromotion_code_use_status()) {
                                float price = Float.parseFloat(AppApplication.cart_list.get(i).getPay_price().replace("$", "").replace(",", ""));
                                if (promotionCode[j].getDiscount_percent() == null || promotionCode[j].getDiscount_percent().equals("0") || promotionCode[j].getDiscount_percent().equals("null")) {
                                    // The fixed-amount case restores the stored price text
                                    // directly, because the floor at 0 cannot be undone by
                                    // arithmetic.
                                    float new_price = Float.parseFloat(AppApplication.cart_list.get(i).getOldprice().replace("$", "").replace(",", ""));
                                    AppApplication.cart_list.get(i).setOldprice(AppApplication.cart_list.get(i).get_price());
                                    AppApplication.cart_list.get(i).setPay_price("$" + String.format(Locale.US, "%.2f", new_price));

                                } else {
                                    float discount_rate = Float.parseFloat(promotionCode[j].getDiscount_percent().replace("$", "").replace(",", ""));
                                    // For a percent of 100 the divisor is 0.
                                    float new_price = price / ((100 - discount_rate) / 100);
                                    AppApplication.cart_list.get(i).setOldprice(AppApplication.cart_list.get(i).get_price());
                                    AppApplication.cart_list.get(i).setPay_price("$" + String.format(Locale.US, "%.2f", new_price));

                                }

                                AppApplication.cart_list.get(i).setPromotion_code_use_status(false);
                                AppApplication.cart_list.get(i).setPromotion_code(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any cart item, ticked or not, shares a product id with any code entry, whatever
     * that entry's status.
     */
    private boolean hasPromotionCodeProduct() {
        boolean flag = false;
        if (promotionCode != null) {
            for (int i = 0; i < AppApplication.cart_list.size(); i++) {
                for (int j = 0; j < promotionCode.length; j++) {
                    if (promotionCode[j].getProduct_id().equals(AppApplication.cart_list.get(i).get_product_id())) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 1 shows success with the first entry's name, 3 a not-found message, and 2 or any other value
     * an invalid-code message.
     */
    private void promotionCodeDialog(int parameter) {
        remind_dialog = new Dialog(this);
        remind_dialog.setCancelable(true);
        remind_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View detail_layout = View.inflate(this, R.layout.dialog_layout, null);
        remind_dialog.setContentView(detail_layout);
        remind_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView content = (TextView) detail_layout.findViewById(R.id.content);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remind_dialog.dismiss();
            }
        });

        String content_text;
        switch (parameter) {
            case 1:
                content_text = getString(R.string.success_code) + promotionCode[0].getName();
                break;
            case 2:
                content_text = getString(R.string.error_invalidcode);
                break;
            case 3:
                content_text = getString(R.string.error_notfound);
                break;
            default:
                content_text = getString(R.string.error_invalidcode);
                break;
        }
        content.setText(content_text);
        remind_dialog.show();
    }

    /**
     * The transaction id joins the app id and the current time in milliseconds, so each
     * confirmation gets a new one. The PayPal, OCTOPUS, TENPAY and ALIPAY references and the id
     * checks on returned results are all built from it.
     */
    private void payfunction() {
        if (!cartIsEmpty()) {
            Time now = new Time();
            now.setToNow();
            // For example, app id 7 at 1700000000000 ms gives "7-1700000000000".
            transaction_id = AppApplication.getId() + "-" + now.toMillis(true);
            createOrder();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.totalmoneycanto), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * check out order, to Server
     */

    private void checkOutClient() {
        // Posts the whole order as JSON under "order", after flagging each online method that has
        // a positive amount.
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        params.put("order", gson.toJson(orderCreate));
        Log.i("order", "order:" + gson.toJson(orderCreate));
        // These flags are read after the reply to decide which payment screens still need to run,
        // in the order PayPal, OCTOPUS, TENPAY, ALIPAY.
        if (orderCreate.getOctopus_amount() != null && Float.valueOf(orderCreate.getOctopus_amount()) > 0) {
            octopusStatus = 1;
        } else {
            octopusStatus = 0;
        }
        if (orderCreate.getPaypal_amount() != null && Float.valueOf(orderCreate.getPaypal_amount()) > 0) {
            paypalStatus = 1;
        } else {
            paypalStatus = 0;
        }
        if (orderCreate.getTenpay_amount() != null && Float.valueOf(orderCreate.getTenpay_amount()) > 0) {
            tenpayStatus = 1;
        } else {
            tenpayStatus = 0;
        }
        if (orderCreate.getAlipay_amount() != null && Float.valueOf(orderCreate.getAlipay_amount()) > 0) {
            alipayStatus = 1;
        } else {
            alipayStatus = 0;
        }

        // Uses a 90000 ms timeout, longer than the other calls use.
        HkdayRestClient.post(Url.getCheckoutUrl(), params, 90000, new AsyncHttpResponseHandler() {

            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response, "UTF-8");
                    Log.i("resp", res);
                    // A reply containing Order_id means the order exists, so the promotion code is
                    // treated as spent. Pay-later ids (CASH, ENQUIRY) are confirmed first through
                    // payLaterClient, whose success starts the first pending online payment.
                    // Without them the online chain starts here.
                    if (res.contains("Order_id")) {
                        isCodeUsed = false;
                        try {
                            Gson gson = new Gson();

                            orderReponse = gson.fromJson(res, OrderReponse.class);
                            CartActivity.this.threadisfinish = true;

                            RequestParams params2 = new RequestParams();
                            // Builds one bracketed list of cash ids followed by enquiry ids. Cash
                            // [11, 12] with enquiry [20] gives "[11,12,20]". With no enquiry ids
                            // the trailing comma is cut, giving "[11,12]"; enquiry ids alone give
                            // "[20]".
                            String cash_orderid_array = "[";
                            if (orderReponse.getOrder_id().containsKey(CASH) || orderReponse.getOrder_id().containsKey(ENQUIRY)) {
                                if (orderReponse.getOrder_id().get(CASH) != null) {
                                    for (int i = 0; i < orderReponse.getOrder_id().get(CASH).length; i++) {
                                        if (i < orderReponse.getOrder_id().get(CASH).length - 1) {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get(CASH)[i] + ",";
                                        } else {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get(CASH)[i];
                                        }
                                    }
                                    cash_orderid_array = cash_orderid_array + ",";
                                }
                                if (orderReponse.getOrder_id().get(ENQUIRY) != null) {
                                    for (int i = 0; i < orderReponse.getOrder_id().get(ENQUIRY).length; i++) {
                                        if (i < orderReponse.getOrder_id().get(ENQUIRY).length - 1) {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get(ENQUIRY)[i] + ",";
                                        } else {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get(ENQUIRY)[i];
                                        }
                                    }
                                } else {
                                    cash_orderid_array = cash_orderid_array.substring(0, cash_orderid_array.length() - 1);
                                }

                                cash_orderid_array = cash_orderid_array + "]";
                                params2.add("order_id", cash_orderid_array);

                                Log.e("PARAMS", cash_orderid_array);
                                payLaterClient(params2);
                            } else {
                                // With no pay-later ids, deleteCashorder still runs and shows its
                                // success toast, and the chain starts with the progress dialog
                                // already closed.
                                deleteCashorder();
                                progress.dismiss();
                                if (paypalStatus == 1) {
                                    createPaypalPayment();
                                } else if (octopusStatus == 1) {
                                    Log.i("createoctopus", "2");
                                    createOctopusPayment();
                                } else if (tenpayStatus == 1) {
                                    createTenpayPayment();
                                } else if (alipayStatus == 1) {
                                    createAliPayment();
                                }
                            }
                        } catch (Exception e) {
                            progress.dismiss();
                            e.printStackTrace();
                            currentstep--;
                            Log.e("order id error", e.toString());
                            Toast.makeText(CartActivity.this.getApplication(), getString(R.string.addorderfailed), Toast.LENGTH_SHORT).show();
                            Log.i("handle with adding order", res);
                        }
                        CartActivity.this.threadisfinish = true;
                    } else if (res.contains("warning") || res.contains("error")) {
                        currentstep--;
                        progress.dismiss();
                        JSONArray array = new JSONArray(res);
                        JSONObject objects = array.getJSONObject(0);
                        if (objects.has("warning")) {
                            Toast.makeText(CartActivity.this.getApplication(), getString(R.string.addorderfailed) + "\n" + objects.getString("warning"), Toast.LENGTH_SHORT).show();
                        } else if (objects.has("error")) {
                            Toast.makeText(CartActivity.this.getApplication(), getString(R.string.addorderfailed) + "\n" + objects.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                        Log.i("handle with adding order", res);
                    } else {
                        // Any other reply steps back one page and shows a failure notice.
                        currentstep--;

                        progress.dismiss();
                        Toast.makeText(CartActivity.this.getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();

                        Log.i("handle with adding order", res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    currentstep--;
                    Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Log.e("error", e.toString());
                currentstep--;
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Does nothing unless a non-zero amount exists. One order id is sent as a plain number and
     * several as a bracketed list such as "[5,6]". The list is kept in tenpay_orderid_array for
     * the completion call, and the result comes back with TENPAY_REQ.
     */
    private void createTenpayPayment() {
        if (orderCreate.getTenpay_amount() != null) {
            if (Float.valueOf(orderCreate.getTenpay_amount()) != 0) {

                // The array for TENPAY must exist in the reply; the amount check above does not
                // test for it.
                if (orderReponse.getOrder_id().get(TENPAY).length > 1) {
                    tenpay_orderid_array = "[";
                    for (int i = 0; i < orderReponse.getOrder_id().get(TENPAY).length; i++) {
                        if (i < orderReponse.getOrder_id().get(TENPAY).length - 1) {
                            tenpay_orderid_array = tenpay_orderid_array + orderReponse.getOrder_id().get(TENPAY)[i] + ",";
                        } else {
                            tenpay_orderid_array = tenpay_orderid_array + orderReponse.getOrder_id().get(TENPAY)[i];
                        }
                    }
                    tenpay_orderid_array = tenpay_orderid_array + "]";
                } else {
                    tenpay_orderid_array = "";
                    tenpay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(TENPAY)[0]);
                }

                Log.i("tenpay", AppApplication.octopusMID + " " + orderCreate.getOctopus_amount() + " Octopus-" + transaction_id + " orderid:" + tenpay_orderid_array);

                Intent intent = new Intent(this, AsiaActivity.class);
                intent.putExtra("amount", orderCreate.getTenpay_amount());
                intent.putExtra("order_id", tenpay_orderid_array);
                intent.putExtra("payment_method", TENPAY);
                intent.putExtra("transaction_id", "Tenpay-" + transaction_id);
                startActivityForResult(intent, TENPAY_REQ);
            }
        }
    }

    /**
     * Same as createTenpayPayment but for ALIPAY ids. The id text is kept in alipay_orderid_array
     * for AlipayActivityResult, and the result comes back with ALIPAY_REQ.
     */
    private void createAliPayment() {
        if (orderCreate.getAlipay_amount() != null) {
            if (Float.valueOf(orderCreate.getAlipay_amount()) != 0) {
                if (orderReponse.getOrder_id().get(ALIPAY).length > 1) {
                    alipay_orderid_array = "[";
                    for (int i = 0; i < orderReponse.getOrder_id().get(ALIPAY).length; i++) {
                        if (i < orderReponse.getOrder_id().get(ALIPAY).length - 1) {
                            alipay_orderid_array = alipay_orderid_array + orderReponse.getOrder_id().get(ALIPAY)[i] + ",";
                        } else {
                            alipay_orderid_array = alipay_orderid_array + orderReponse.getOrder_id().get(ALIPAY)[i];
                        }
                    }
                    alipay_orderid_array = alipay_orderid_array + "]";
                } else {
                    alipay_orderid_array = "";
                    alipay_orderid_array = String.valueOf(orderReponse.getOrder_id().get(ALIPAY)[0]);
                }


                Log.i("alipay", AppApplication.octopusMID + " " + orderCreate.getOctopus_amount() + " Octopus-" + transaction_id + " orderid:" + alipay_orderid_array);
                Intent intent = new Intent(this, AsiaActivity.class);
                intent.putExtra("amount", orderCreate.getAlipay_amount());
                intent.putExtra("order_id", alipay_orderid_array);
                intent.putExtra("payment_method", ALIPAY);
                intent.putExtra("transaction_id", "Alipay-" + transaction_id);
                startActivityForResult(intent, ALIPAY_REQ);
            }
        }
    }

    /**
     * Runs off the UI thread. It uploads the two slot files and then sends exactly one message to
     * uploadHandler, "uploadsuccess" or "uploadfailed".
     */
    Runnable uploadphotothread = new Runnable() {

        @Override
        public void run() {
            // These are the same paths that the camera writes to and that gallery picks are copied
            // into, one for slot 999 and one for slot 998.
            String[] uris = {Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg", Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg"};
            try {
                uploadPhoto(uris);
                message = uploadHandler.obtainMessage();
                message.obj = "uploadsuccess";
            } catch (Exception e) {
                message = uploadHandler.obtainMessage();
                message.obj = "uploadfailed";
                android.util.Log.e("towngas", e.toString());
                e.printStackTrace();
            }
            uploadHandler.sendMessage(message);
        }
    };

    /**
     * Maps result codes 1, 2, 4 and 5 to messages. Any other code shows a toast with empty text.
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
            Toast.makeText(CartActivity.this, msgs, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A reply containing "Success" removes the pay-later vendors' items from the cart and starts
     * the first pending online payment. If none is pending, the order result dialog is shown at
     * once.
     */
    private void payLaterClient(RequestParams params) {
        HkdayRestClient.post(Url.getPayLaterUrl(), params, 90000, new AsyncHttpResponseHandler() {

            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();
                String res = null;
                try {
                    res = new String(response, "UTF-8");
                    // The reply is matched as text; anything without "Success" is reported as a
                    // failed order, but the order itself was already created.
                    if (res.contains("Success")) {
                        deleteCashorder();

                        if (paypalStatus == 1) {
                            createPaypalPayment();
                        } else if (octopusStatus == 1) {
                            Log.i("createoctopus", "1");
                            createOctopusPayment();
                        } else if (tenpayStatus == 1) {
                            createTenpayPayment();
                        } else if (alipayStatus == 1) {
                            createAliPayment();
                        } else {
                            hascodeornot("");
                        }
                    } else {
                        Toast.makeText(CartActivity.this.getApplication(), getString(R.string.addorderfailed), Toast.LENGTH_SHORT).show();
                        Log.i("handle with adding order", res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(CartActivity.this.getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();

                    Log.i("handle with adding order", "other");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes from the shared cart every item, ticked or not, whose vendor's payment method
     * contains CASH or equals ENQUIRY. It walks backwards so that each removal does not shift the
     * indexes still to be visited. The success toast appears even when nothing was removed.
     */
    protected void deleteCashorder() {
        for (int j = 0; j < orderCreate.getVendors().size(); j++) {
            //delete cash payment product
            if (orderCreate.getVendors().get(j).getPayment_method().contains(CASH) || orderCreate.getVendors().get(j).getPayment_method().equals(ENQUIRY)) {
                for (int i = AppApplication.cart_list.size() - 1; i > -1; i--) {
                    if (AppApplication.cart_list.get(i).get_vendor_id().equals(orderCreate.getVendors().get(j).getVendor_id())) {
                        AppApplication.cart_list.remove(i);
                    }
                }
            }

        }
        Toast.makeText(getApplication(), getString(R.string.addordersuccess), Toast.LENGTH_SHORT).show();
    }

    /**
     * The same backward removal for vendors whose payment method equals orderType exactly. It is
     * called only after that method has succeeded, so unpaid vendors stay in the cart.
     */
    protected void deleteOnlineOrder(String orderType) {
        Log.i("deleteonline", orderType);
        for (int j = 0; j < orderCreate.getVendors().size(); j++) {
            //delete online payment product
            if (orderCreate.getVendors().get(j).getPayment_method().equals(orderType)) {
                Log.i("deleteonline", "1");
                for (int i = AppApplication.cart_list.size() - 1; i > -1; i--) {
                    if (AppApplication.cart_list.get(i).get_vendor_id().equals(orderCreate.getVendors().get(j).getVendor_id())) {
                        AppApplication.cart_list.remove(i);
                        Log.i("deleteonline", "2");
                    }
                }
            }
        }
    }

    /**
     * Opens the progress dialog, notes whether the cart holds code or coupon items, splits coupon
     * lines by quantity, then posts the order. Each coupon product line is removed and the same
     * entry, set to quantity "1", is appended quantity times: quantity 3 becomes three lines of 1.
     */
    private void createOrder() {
        progress = ProgressDialog.show(CartActivity.this, "",
                getString(R.string.loading));
        // hascode and hascoupon choose the success text in hascodeornot. They look at every cart
        // item, ticked or not.
        for (Items item : AppApplication.cart_list) {
            if (item.getType().equals("code")) {
                hascode = true;
            }
        }
        //spilt coupon according to quantity
        for (int i = 0; i < orderCreate.getVendors().size(); i++) {
            for (int j = 0; j < orderCreate.getVendors().get(i).getProducts().size(); j++) {
                for (int k = 0; k < AppApplication.cart_list.size(); k++) {
                    if (orderCreate.getVendors().get(i).getProducts().get(j).getProduct_id().equals(AppApplication.cart_list.get(k).get_product_id()) && (AppApplication.cart_list.get(k).getType().equals("coupon"))) {
                        hascoupon = true;
                        // The entry object is reused for every appended line, so all the new lines
                        // share one product entry.
                        OrderCreate.Vendors.Products pro = orderCreate.getVendors().get(i).getProducts().get(j);
                        orderCreate.getVendors().get(i).getProducts().remove(j);
                        int num = Integer.valueOf(pro.getQuantity());
                        pro.setQuantity("1");
                        for (int l = 0; l < num; l++) {
                            orderCreate.getVendors().get(i).getProducts().add(pro);
                        }
                    }
                }

            }
        }

        checkOutClient();

    }

    /**
     * Closes the progress dialog and, on a worker thread, builds an HKD "authorize" payment for
     * the PayPal amount with reference "PayPal-" plus the transaction id. The payment screen
     * returns with REQUEST_CODE_PAYMENT.
     */
    private void createPaypalPayment() {
        progress.dismiss();
        if (orderCreate.getPaypal_amount() != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Starts nothing if the checkout reply has not been parsed yet.
                    if (threadisfinish) {
                        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(orderCreate.getPaypal_amount()), "HKD",
                                "PayPal-" + transaction_id, "authorize");
                        Log.i("listview", "paypal " + new BigDecimal(orderCreate.getPaypal_amount()) + " PayPal" + transaction_id);
                        Intent intent = new Intent(CartActivity.this, PaymentActivity.class);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                }
            }).start();

        }
    }

    /**
     * Needs the payment app. When it is installed, the order ids (a plain id or a bracketed list)
     * and the amount go to PayInit, whose intent returns with REQ_CODE. Otherwise a market details
     * page is opened, nothing is paid and no result comes back here.
     */
    public void createOctopusPayment() {
        Log.i("octo3", "createOctopusPayment");
        if (orderCreate.getOctopus_amount() != null) {
            if (Float.valueOf(orderCreate.getOctopus_amount()) != 0) {

                // isAppInstalled reports "T" when the app is present.
                PayAppChecking checkapp = new PayAppChecking(this);
                if (checkapp.isAppInstalled().equals("T")) {

                    String octopus_orderid_array;
                    if (orderReponse.getOrder_id().get(OCTOPUS).length > 1) {
                        octopus_orderid_array = "[";
                        for (int i = 0; i < orderReponse.getOrder_id().get(OCTOPUS).length; i++) {
                            if (i < orderReponse.getOrder_id().get(OCTOPUS).length - 1) {
                                octopus_orderid_array = octopus_orderid_array + orderReponse.getOrder_id().get(OCTOPUS)[i] + ",";
                            } else {
                                octopus_orderid_array = octopus_orderid_array + orderReponse.getOrder_id().get(OCTOPUS)[i];
                            }
                        }
                        octopus_orderid_array = octopus_orderid_array + "]";
                    } else {
                        octopus_orderid_array = String.valueOf(orderReponse.getOrder_id().get(OCTOPUS)[0]);
                    }

                    Log.i("Octo", AppApplication.octopusMID + " " + orderCreate.getOctopus_amount() + " " + OCTOPUS + "-" + transaction_id + " orderid:" + octopus_orderid_array);

                    // The merchant reference is OCTOPUS plus "-" plus the transaction id.
                    // onActivityResult and octopusExcute rebuild the same text for the report.
                    Octopuspayment = new PayInit(this, AppApplication.octopusMID, "344", orderCreate.getOctopus_amount(), OCTOPUS + "-" + transaction_id, octopus_orderid_array);
                    Intent intent = Octopuspayment.genIntent();
                    this.startActivityForResult(intent, REQ_CODE);

                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns false, with a toast, at the first cart item whose first delivery entry is null or
     * the text "null"; otherwise true.
     */
    private boolean payischecked() {
        boolean check = true;
        for (int i = 0; i < AppApplication.cart_list.size(); i++) {
            if (AppApplication.cart_list.get(i).getDeliery()[0] == null
                    || AppApplication.cart_list.get(i).getDeliery()[0].equals("null")) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.hintdeliveryservice), Toast.LENGTH_SHORT).show();
                check = false;
                break;
            }
        }
        return check;
    }

    /**
     * Adds pay price times quantity for each item through Arith.add. For example, $10 x 2 plus $5
     * x 1 gives 25.
     */
    private float caculateorder(List<Items> items) {
        float total = 0;
        for (int i = 0; i < items.size(); i++) {
            total = (float) Arith.add(total, NumberFormat.convertPriceStringToFloat(items.get(i).getPay_price())
                    * Integer.valueOf(items.get(i).get_quantity()));
        }
        return total;
    }

    /**
     * The ALIPAY and TENPAY results are handled first by their own request codes, then OCTOPUS,
     * PayPal, card scan and the two photo slots. After a payment returns, the next method still
     * marked 1 is started, so an order split across methods pays them one after another.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AlipayActivityResult(requestCode, resultCode, data);
        TenpayActivityResult(requestCode, resultCode, data);

        // Clears the previous details, keeps the payRef on an OK result and any error text
        // whenever data exists, then asks PayInit for the final status.
        if (requestCode == REQ_CODE) {
            Log.i("octopus", "here");
            octopus_status = null;
            octopus_payRef = null;
            octopus_errMsg = null;
            octopus_amount = null;
            octopus_orderRef = null;
            octopus_timestamp = null;

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    // query is called again below in every case. This first call only fills
                    // octopus_status for the dialog and the report.
                    octopus_status = Octopuspayment.query();
                    octopus_payRef = data.getStringExtra("pay_payRef");
                }
            } else if (resultCode == -2) {
                if (data != null) {
                    octopus_errMsg = data.getStringExtra("pay_errMsg");
                }
            }
            // Any returned error text is kept, for failed and successful results alike.
            if (data != null) {
                octopus_errMsg = data.getStringExtra("pay_errMsg");
            }
            octopus_amount = orderCreate.getOctopus_amount();
            octopus_orderRef = OCTOPUS + "-" + transaction_id;
            octopus_timestamp = String.valueOf(new Date());
            Log.i("octo2", octopus_payRef + " " + octopus_status);
            String res = Octopuspayment.query();
            String tran_id = transaction_id;

            Log.i("octopus", res + " " + tran_id + " " + octopus_errMsg);
            // Maps the queried status to octopusStatus: "0" gives 0, "2" gives 2, "-1" and "1"
            // give -1, and "3" gives -2. Only 0 removes the paid vendors from the cart; any other
            // value returns to step 4 through paymentFailed.
            if (res.equals("-1")) {
                Toast.makeText(this, "Invaild transation!", Toast.LENGTH_SHORT).show();
                octopusStatus = -1;

            } else if (res.equals("0")) {
                Toast.makeText(this, "Transaction accepted successfully", Toast.LENGTH_SHORT).show();
                octopusStatus = 0;
            } else if (res.equals("1")) {
                Toast.makeText(this, "Transation rejected.", Toast.LENGTH_SHORT).show();
                octopusStatus = -1;
            } else if (res.equals("2")) {
                Toast.makeText(this, "Transation is pending, status will be updated within 2hours.", Toast.LENGTH_SHORT).show();
                octopusStatus = 2;
            } else if (res.equals("3")) {
                Toast.makeText(this, "Transation not submitted. No money will be reduced.", Toast.LENGTH_SHORT).show();
                octopusStatus = -2;
            }

            // Reports the result to the server in the background and reloads the cached user data.
            octopusExcute();

            if (octopusStatus == 0) {
                deleteOnlineOrder(OCTOPUS);
            } else {
                paymentFailed();
            }
            // The result dialog is shown after any outcome, and a pending TENPAY or ALIPAY payment
            // still starts afterwards.
            hascodeornot(getString(R.string.octopus));
            if (tenpayStatus == 1) {
                createTenpayPayment();
            } else if (alipayStatus == 1) {
                createAliPayment();
            }
        }


        // On OK, the confirmation is sent to the server by paypalexcute, whose callback later sets
        // paypalStatus and shows the dialog. A cancel or an invalid payment returns to step 4 and
        // records -2 or -1.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                        paypalexcute();
                        if (paypalStatus == 2) {
                            deleteOnlineOrder(PAYPAL);

                            hascodeornot(getString(R.string.paypal));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                paymentFailed();
                paypalStatus = -2;
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {

                paymentFailed();
                paypalStatus = -1;
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
            Log.i("createoctopus", "3");
            // Then the next pending method runs, in the order OCTOPUS, TENPAY, ALIPAY.
            if (octopusStatus == 1) {
                Log.i("createoctopus", "4");

                createOctopusPayment();
            } else if (tenpayStatus == 1) {
                createTenpayPayment();
            } else if (alipayStatus == 1) {
                createAliPayment();
            }

        } else if (requestCode == MY_SCAN_REQUEST_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                String resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
            }


            // paypalexcute reads confirm, which was stored by an earlier PayPal result.
            paypalexcute();

            if (paypalStatus == 2) {
                deleteOnlineOrder(PAYPAL);
                hascodeornot(getString(R.string.paypal));
            }

            if (octopusStatus == 1) {
                Log.i("createoctopus", "5");
                createOctopusPayment();

            }
        } else if (requestCode == 999 || requestCode == 998) {
            // With no data, the camera has already written the slot's file. With data, the picked
            // gallery image is copied into that file. The slot is marked filled and the chooser
            // dialog closed only when both steps throw nothing.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 999://first image
                        String f = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg";
                        if (data == null) {
                            try {
                                setTowngasBitmap(f, towngas_Image1);
                                hasPhoto1 = true;
                                AppApplication.dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // getPhotoPath resolves the picked Uri to a file path through the
                            // media store.
                            Uri uri = data.getData();
                            try {
                                FileUtil.copyFile(new File(getPhotoPath(uri)), new File(f));
                                setTowngasBitmap(f, towngas_Image1);
                                hasPhoto1 = true;
                                AppApplication.dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 998:
                        String f2 = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg";
                        if (data == null) {

                            try {
                                setTowngasBitmap(f2, towngas_Image2);
                                hasPhoto2 = true;
                                AppApplication.dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            Uri uri2 = data.getData();
                            try {
                                FileUtil.copyFile(new File(getPhotoPath(uri2)), new File(f2));
                                setTowngasBitmap(f2, towngas_Image2);
                                hasPhoto2 = true;
                                AppApplication.dialog.dismiss();
                            } catch (Exception e) {
                                Log.e("gallery", e.toString());
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        // Refreshes the options menu after any result.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Result 0 means the user came back without paying. For -100 and -1, the fail or success
     * report is sent only when the returned transaction id matches. Success also removes the paid
     * vendors' items and shows the result. -101 fails and offers a return to the shop.
     */
    private void AlipayActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALIPAY_REQ) {
            if (resultCode == 0) {//back to CartActivity without payment
                paymentFailed();
            } else if (resultCode == -100) {//payment failed
                if (compareTransactionId(data)) {
                    completeRalvoLix(ALIPAY, "fail", transaction_id, alipay_orderid_array);
                }
                paymentFailed();
            } else if (resultCode == -1) {//payment succeed
                if (compareTransactionId(data)) {
                    completeRalvoLix(ALIPAY, "success", transaction_id, alipay_orderid_array);
                }
                deleteOnlineOrder(ALIPAY);
                hascodeornot(getString(R.string.alipay));
            } else if (resultCode == -101) {
                paymentFailed();
                dialogoneChooseandGoToMain(getString(R.string.returnshoppage), getString(R.string.ok));
            }
        }
    }

    /**
     * True when the returned transaction_id extra contains this checkout's id. For example,
     * "Alipay-7-1700" contains "7-1700". Otherwise it shows a toast and returns false.
     */
    private boolean compareTransactionId(Intent data) {
        //compare transaction_id
        if (data != null && data.hasExtra("transaction_id")) {
            if (data.getExtras().getString("transaction_id").contains(transaction_id)) {
                return true;
            }
        } else {
            Toast.makeText(CartActivity.this, "transaction_id error", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(CartActivity.this, "transaction_id error", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Like AlipayActivityResult without the -101 case.
     */
    private void TenpayActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TENPAY_REQ) {
            if (resultCode == 0) {//Activity.RESULT_CANCELED
                paymentFailed();
            } else if (resultCode == -100) {//payment failed
                if (compareTransactionId(data)) {
                    completeRalvoLix(TENPAY, "fail", transaction_id, tenpay_orderid_array);
                }
                paymentFailed();
            } else if (resultCode == -1) {//payment succeed
                if (compareTransactionId(data)) {
                    completeRalvoLix(TENPAY, "success", transaction_id, tenpay_orderid_array);
                }
                deleteOnlineOrder(TENPAY);
                hascodeornot(getString(R.string.tenpay));

            }
            // Any pending ALIPAY payment starts whatever the TENPAY result was.
            if (alipayStatus == 1) {
                createAliPayment();
            }
        }
    }

    /**
     * Posts the type, status, order ids and a reference made of the type without hyphens plus the
     * transaction id, so "Ali-pay" becomes "Alipay-7-1700". Both outcomes of the request are left
     * without any retry.
     */
    private void completeRalvoLix(String type, String status, String transaction_id, String orderid_array) {
        RequestParams params = new RequestParams();
        params.add("type", type);
        params.add("status", status);
        params.add("transaction_id", type.replace("-", "") + "-" + transaction_id);
        params.add("order_id", orderid_array);


        HkdayRestClient.post(Url.getRalvolixComplete(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.updateuserprofile), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Resolves a gallery Uri to a file path using the media DATA column of the first row.
     */
    private String getPhotoPath(Uri originalUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Puts the cursor back on step 4 and hides both extra panels, so the next continue re-enters
     * step 5.
     */
    private void paymentFailed() {
        currentstep = 4;
        dismiss3HKLay();
        towngas_CartLay.setVisibility(View.GONE);
    }

    /**
     * On a worker thread, posts the result code, references, error text, amount and order ids as a
     * URL-encoded form, then reloads the account into UserActivity.usermsg and sets
     * threadisfinish2. The toast is shown right away, before the thread finishes.
     */
    void octopusExcute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlString = Url.getOctopusUrl();
                String amount = orderCreate.getOctopus_amount();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                NameValuePair param1 = new BasicNameValuePair("result_code", octopus_status);
                params.add(param1);
                NameValuePair param2 = new BasicNameValuePair("pay_ref", octopus_payRef);
                params.add(param2);
                NameValuePair param3 = new BasicNameValuePair("merchant_ref", OCTOPUS + "-" + transaction_id);
                params.add(param3);
                NameValuePair param4 = new BasicNameValuePair("err_msg", octopus_errMsg);
                params.add(param4);
                NameValuePair param5 = new BasicNameValuePair("amount", amount);
                params.add(param5);
                NameValuePair param6 = new BasicNameValuePair("auth_id", "");
                params.add(param6);
                // One id is sent as a plain number and several as a bracketed list. If the reply
                // has no OCTOPUS key, the field is left out.
                if (orderReponse.getOrder_id().containsKey(OCTOPUS)) {
                    if (orderReponse.getOrder_id().get(OCTOPUS).length > 1) {
                        String octopus_orderid_array = "[";
                        for (int i = 0; i < orderReponse.getOrder_id().get(OCTOPUS).length; i++) {
                            if (i < orderReponse.getOrder_id().get(OCTOPUS).length - 1) {
                                octopus_orderid_array = octopus_orderid_array + orderReponse.getOrder_id().get(OCTOPUS)[i] + ",";
                            } else {
                                octopus_orderid_array = octopus_orderid_array + orderReponse.getOrder_id().get(OCTOPUS)[i];
                            }
                        }
                        octopus_orderid_array = octopus_orderid_array + "]";
                        NameValuePair param7 = new BasicNameValuePair("octopus_order_id", octopus_orderid_array);
                        params.add(param7);
                    } else {
                        String octopus_orderid_array = String.valueOf(orderReponse.getOrder_id().get(OCTOPUS)[0]);
                        NameValuePair param7 = new BasicNameValuePair("octopus_order_id", octopus_orderid_array);
                        params.add(param7);
                    }
                }
                HttpEntity httpEntity = null;
                try {
                    httpPost = new HttpPost(urlString);
                    httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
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
                    // Shutting the client down in finally closes its connections even when execute
                    // throws.
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                // Both timeouts are 90000 ms. A failed account reload only prints the error and
                // leaves the cached user as it was.
                MyHttpClient myclient = new MyHttpClient(90000, 90000);
                String ret;
                try {
                    ret = myclient.executeReadRequest(Url.getAccountUrl());
                    UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                threadisfinish2 = true;
            }
        }).start();

        Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.updateuserprofile), Toast.LENGTH_SHORT).show();
    }

    private void showLoadingProgress() {
        progress = ProgressDialog.show(CartActivity.this, null,
                getString(R.string.loading));
    }

    /**
     * Sends both confirmation JSON texts, the session id and the PayPal order ids. Only the exact
     * reply "HelloHello Paypal" counts as success (status 2) and removes the paid items; any other
     * reply or a failure sets 3. The result dialog is shown in every case.
     */
    void paypalexcute() {

        RequestParams params = new RequestParams();
        String confirm_json = confirm.toJSONObject().toString();
        String confirm_json2 = confirm.getPayment().toJSONObject().toString();
        params.add("payment", confirm_json);
        params.add("payment2", confirm_json2);
        params.add("sessionID", AppApplication.getSESSIONID());
        showLoadingProgress();
        if (orderReponse.getOrder_id().containsKey(PAYPAL)) {
            // Here the ids are always bracketed, even a single one such as "[42]".
            String paypal_orderid_array = "[";
            for (int i = 0; i < orderReponse.getOrder_id().get(PAYPAL).length; i++) {
                if (i < orderReponse.getOrder_id().get(PAYPAL).length - 1) {
                    paypal_orderid_array = paypal_orderid_array + orderReponse.getOrder_id().get(PAYPAL)[i] + ",";
                } else {
                    paypal_orderid_array = paypal_orderid_array + orderReponse.getOrder_id().get(PAYPAL)[i];
                }
            }
            paypal_orderid_array = paypal_orderid_array + "]";
            params.add("orderID", paypal_orderid_array);
        }
        HkdayRestClient.post(Url.getPayPalUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                progress.dismiss();
                Log.e("PaypalRet", new String(bytes));
                // The whole body is compared as text; a reply that merely contains that phrase
                // does not count.
                if ("HelloHello Paypal".equals(new String(bytes))) {
                    Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.updateuserprofile), Toast.LENGTH_SHORT).show();
                    paypalStatus = 2;
                    deleteOnlineOrder(PAYPAL);
                    hascodeornot(getString(R.string.paypal));
                } else {
                    paypalStatus = 3;
                    hascodeornot(getString(R.string.paypal));
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                paypalStatus = 3;
                hascodeornot(getString(R.string.paypal));
            }
        });
    }

    /**
     * Shows the final dialog. A method name builds that method's text: OCTOPUS lists the status,
     * payRef, error, reference, amount and time, and only status "0" offers going home. An empty
     * type picks the text from hascode and hascoupon. Otherwise a plain success is shown when both
     * the OCTOPUS and PayPal statuses are 0 or 2, and nothing in any other case.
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
                octopus_feedback += "\n" + getString(R.string.octopuspayref) + ": " + octopus_payRef;
            }
            if (octopus_errMsg != null) {
                octopus_feedback += "\n" + getString(R.string.octopuserrormsg) + ": " + octopus_errMsg;
            }
            if (octopus_orderRef != null) {
                octopus_feedback += "\n" + getString(R.string.octopusorderref) + ": " + octopus_orderRef;
            }
            if (octopus_amount != null) {
                octopus_feedback += "\n" + getString(R.string.octopusamount) + ": " + octopus_amount;
            }
            if (octopus_timestamp != null) {
                octopus_feedback += "\n" + getString(R.string.octopustimestamp) + ": " + octopus_timestamp;
            }

            // Only an accepted OCTOPUS payment gets the dialog that leaves the cart; other results
            // keep the user on this screen.
            if ("0".equals(octopus_status)) {
                dialogoneChooseandGoToMain(type + ": " + octopus_feedback, getString(R.string.ok));
            } else {
                AppApplication.dialogoneChoose(this, type + ": " + octopus_feedback, getString(R.string.ok));
            }


        } else if (type.equals(getString(R.string.paypal))) {

            if (paypalStatus == -1) {
                dialogoneChooseandGoToMain(type + ": " + getString(R.string.addorderfailed), getString(R.string.ok));
            } else if (paypalStatus == -2) {
                dialogoneChooseandGoToMain(type + ": " + getString(R.string.addordernotsubmit), getString(R.string.ok));
            } else if (paypalStatus == 2) {
                dialogoneChooseandGoToMain(type + ": " + getString(R.string.addordersuccess), getString(R.string.ok));
            } else if (paypalStatus == 3) {
                dialogoneChooseandGoToMain(type + ": " + getString(R.string.excuteorderfailed), getString(R.string.ok));
            }
        } else if (type.equals(getString(R.string.tenpay))) {
            dialogoneChooseandGoToMain(type + ": " + getString(R.string.addordersuccess), getString(R.string.ok));
        } else if (type.equals(getString(R.string.alipay))) {
            dialogoneChooseandGoToMain(type + ": " + getString(R.string.addordersuccess), getString(R.string.ok));
        } else if (hascode && hascoupon) {
            dialogoneChooseandGoToMain(getString(R.string.addordersuccess) + "\n"
                    + getString(R.string.max14day) + "\n" + getString(R.string.couponddl), getString(R.string.ok));
        } else if (hascoupon) {
            dialogoneChooseandGoToMain(getString(R.string.addordersuccess) + "\n" + getString(R.string.couponddl),
                    getString(R.string.ok));
        } else if (hascode) {
            dialogoneChooseandGoToMain(getString(R.string.addordersuccess) + "\n" + getString(R.string.max14day),
                    getString(R.string.ok));
        } else if ((octopusStatus == 0 || octopusStatus == 2) && (paypalStatus == 0 || paypalStatus == 2)) {
            dialogoneChooseandGoToMain(getString(R.string.addordersuccess),
                    getString(R.string.ok));

        }
    }

    /**
     * Decodes the file on a worker thread, then on the UI thread rotates it by the orientation
     * BitmapUtil reads from the file and crops it to a w by w square. The handler field is
     * replaced on each call, and both slots share photo.
     */
    private void setTowngasBitmap(final String f, final ImageView imageView) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (photo != null) {
                    imageView.setImageBitmap(BitmapUtil.centerSquareScaleBitmap(BitmapUtil.RotateBitmap(photo, BitmapUtil.getImageOrientation(f)), w));
                }
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                photo = BitmapUtil.decodeFile(f, 70);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Rebuilds items as one list per vendor, in the order each vendor first appears. Vendors A, B,
     * A give [[A1, A2], [B1]].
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
                    if (items.get(i).size() > 0&&items.get(i).get(0).get_vendor_id().equals(item.get_vendor_id())) {
                        items.get(i).add(item);
                    }
                }
            }
        }
    }

    /**
     * True when an existing group's first item has this vendor id; empty groups are skipped.
     */
    private boolean isexist(String get_vendor_id) {
        for (List<Items> tempitems : items) {
            if (tempitems.size() > 0 && tempitems.get(0).get_vendor_id().equals(get_vendor_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items with any other type, such as -1 for no choice yet, go into no list.
     */
    public static void devidetoThreeShipping() {
        delivery.clear();
        self_pickup.clear();
        enquiry.clear();
        edelivery.clear();
        charity.clear();
        List<Items> list = tickList(AppApplication.cart_list);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsdelivey() == 0) {
                delivery.add(list.get(i));
            } else if (list.get(i).getIsdelivey() == 1) {
                self_pickup.add(list.get(i));
            } else if (list.get(i).getIsdelivey() == 2) {
                enquiry.add(list.get(i));
            } else if (list.get(i).getIsdelivey() == 3) {
                charity.add(list.get(i));
            } else if (list.get(i).getIsdelivey() == 4) {
                edelivery.add(list.get(i));
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity, including
     * this one.
     */
    private void backToHome() {
        Intent intent = new Intent(this, MainActivity.class);


        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Blocking network call, so it runs from GrabinforAsyn. It sends every product id (duplicates
     * kept) and each distinct vendor id once, then parses the reply into a Checkout. Unticked
     * items are included.
     */
    public static Checkout grabcartinfor(List<Items> carts) {
        Checkout checkout = null;
        Set<String> setvendors = new HashSet<String>();
        List<Checkoutpost.Products> products = new ArrayList<Checkoutpost.Products>();
        List<Checkoutpost.Vendors> vendors = new ArrayList<Checkoutpost.Vendors>();
        for (int i = 0; i < carts.size(); i++) {
            products.add(new Checkoutpost.Products(carts.get(i).get_product_id()));
            setvendors.add(carts.get(i).get_vendor_id());
        }
        // The vendor set removes duplicates, so each vendor appears once, in HashSet order.
        for (String vendor_id : setvendors) {
            vendors.add(new Checkoutpost.Vendors(vendor_id));
        }
        Checkoutpost checkoutpost = new Checkoutpost(products, vendors);
        Gson gson = new Gson();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cart_info", gson.toJson(checkoutpost)));
        MyHttpClient myHttpClient = new MyHttpClient();
        String ret = myHttpClient.executeRequest(Url.getCartInforUrl(), params);
        Log.i("Checkout", ret);
        checkout = gson.fromJson(ret, Checkout.class);
        return checkout;
    }

    /**
     * The single button closes the dialog and finishes this screen. It is used when checkout
     * details could not be loaded.
     */
    public void dialogoneChooseandFinishActivity(String des, String button) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                finish();
            }
        };
        AppApplication.dialogoneChoose(this, des, button, listener, false);
    }

    /**
     * Returns true when the last row is visible. Otherwise it starts a smooth scroll to the last
     * row and returns false.
     */
    protected boolean isscrolltobottom() {
        if (cartlist2.getLastVisiblePosition() != cartlist2.getCount() - 1) {
            cartlist2.smoothScrollToPosition(cartlist2.getCount() - 1);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Two buttons: one returns to MainActivity, the other opens UserActivity for the order records
     * and finishes this screen.
     */
    public void dialogoneChooseandGoToMain(String des, String button) {
        OnClickListener listener1 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                backToHome();
            }
        };
        OnClickListener listener2 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                Intent intent = new Intent(CartActivity.this, UserActivity.class);
                startActivity(intent);
                CartActivity.this.finish();
            }
        };


        AppApplication.dialogtwoChoose(this, des, button, getString(R.string.view_order_records), listener1, listener2);

    }

    /**
     * Loads the checkout details off the UI thread. 200 means a Checkout was parsed, 404 means the
     * result was null, and 403 means an exception occurred. checkouts is assigned whatever came
     * back, including null.
     */
    public class GrabinforAsyn extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Checkout checkout = null;
            try {
                checkout = grabcartinfor(AppApplication.cart_list);
                checkouts = checkout;
                if (checkout != null) {
                    return 200;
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
            progress.dismiss();
            // Any result other than 200 closes the cart after a notice; the 404 and 403 cases show
            // the same text.
            if (result != 200) {
                if (result == 404) {
                    dialogoneChooseandFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
                } else {
                    dialogoneChooseandFinishActivity(getString(R.string.obtainproductinforfailed), getString(R.string.confirm));
                }
            }
        }
    }

    /**
     * Offers two choices: the B2B vendor on its own, or the other shops. Picking one reticks the
     * cart through tickProductByVendor and loads step 2 with its animation.
     */
    private void b2bCartProceedDialog(String vendor_name, final String vendor_id) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View detail_layout = View.inflate(this, R.layout.b2b_dialog_layout, null);
        dialog.setContentView(detail_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView title_des = (TextView) detail_layout.findViewById(R.id.title_des);
        title_des.setText(vendor_name + getString(R.string.b2b_independent_checkout));

        TextView content = (TextView) detail_layout.findViewById(R.id.content);
        TextView content2 = (TextView) detail_layout.findViewById(R.id.content2);
        content2.setVisibility(View.VISIBLE);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
        TextView title = (TextView) detail_layout.findViewById(R.id.title);
        title.setText(getString(R.string.b2b_select_to_checkout));
        title.setVisibility(View.VISIBLE);
        // The confirm view is relabelled as cancel and only closes the dialog; currentstep stays
        // at 2.
        confirm.setText(getString(R.string.cancel));
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        content.setText(vendor_name);
        content2.setText(getString(R.string.b2b_other_shop));
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tickProductByVendor(vendor_id, true);
                dialog.dismiss();
                loadstep2();
                cartlist.startAnimation(AnimationUtils.loadAnimation(CartActivity.this, R.anim.slidefromright));
            }
        });
        content2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tickProductByVendor(vendor_id, false);
                dialog.dismiss();
                loadstep2();
                cartlist.startAnimation(AnimationUtils.loadAnimation(CartActivity.this, R.anim.slidefromright));
            }
        });
        dialog.show();
    }

    /**
     * Steps back exactly like the home button, first hiding both extra panels.
     */
    @Override
    public void onBackPressed() {
        towngas_CartLay.setVisibility(View.GONE);
        dismiss3HKLay();
        currentstep = (currentstep > 0) ? currentstep - 1 : currentstep;
        if (currentstep == 0) {
            setResult(200);
            finish();
        } else if (currentstep == 1) {
            cartlist.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
            loadstep1();
        } else if (currentstep == 2) {
            cartlist.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
            loadstep2();
        } else if (currentstep == 3) {
            cartimg.setBackgroundResource(R.drawable.nevigation_line3);
            cartlist2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.start_in_from_left));
            loadstep3(CartActivity.this);
        } else if (currentstep == 4) {
            loadstep4();
        }
    }

    /**
     * Sizes both photo slots to a square of side w. Their listeners are attached later by
     * showTowngasStep.
     */
    private void initowngasLay() {
        towngas_CartLay = (ScrollView) findViewById(R.id.towngascartlay);
        towngas_Image1 = (ImageView) findViewById(R.id.upload1);
        towngas_Image2 = (ImageView) findViewById(R.id.upload2);
        w = (AppApplication.SCREENwidth - DensityUtil.dip2px(this, 60)) / 2;
        towngas_Image1.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        towngas_Image2.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        towngas_view = (Button) findViewById(R.id.view);
        skipphoto = (Button) findViewById(R.id.skip);
    }

    /**
     * Fetches the questionnaire for the vendor id and builds the question views. Both paths
     * dismiss the progress dialog opened by showTowngasStep.
     */
    private void downLoadQuestions(String vendor_id) {
        HkdayRestClient.get(Url.getQuestionnaireUrl() + vendor_id, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                progress.dismiss();
                try {
                    String res = new String(bytes, "UTF-8");
                    Gson gson = new Gson();
                    townGasQuestion = gson.fromJson(res, TownGasQuestion.class);
                    showQuestions();
                } catch (Exception e) {
                    android.util.Log.e("questionnaire", e.toString());
                    Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(CartActivity.this, CartActivity.this.getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Server names of the uploaded pictures, in slot order 999 then 998.
     */
    String[] images = new String[2];

    /**
     * Blocking. For each file, it recompresses the image as JPEG at quality 25, Base64-encodes it
     * and posts it. Then every product of the enquiry vendor gets the same images array.
     */
    public void uploadPhoto(String[] uris) throws Exception {
        for (int i = 0; i < uris.length; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BitmapFactory.decodeFile(uris[i]).compress(Bitmap.CompressFormat.JPEG, 25, out);
            out.flush();
            out.close();
            byte[] buffer = out.toByteArray();
            byte[] encode = Base64.encode(buffer, Base64.DEFAULT);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("image", new String(encode)));
            MyHttpClient myHttpClient = new MyHttpClient();
            String ret = myHttpClient.executeRequest(Url.getUploadTowngasImageUrl(), params);

            JSONObject jsonObject = new JSONObject(ret);
            // A result other than success throws, which stops the loop, so the second photo is not
            // sent after the first fails.
            if (!"success".equals(jsonObject.getString("result"))) {
                throw new IOException("failed");
            }
            images[i] = jsonObject.getString("msg");
        }
        // Images are attached only to products of the vendor returned by hasEnquiry.
        for (OrderCreate.Vendors vendors : orderCreate.getVendors()) {
            if (vendors.getVendor_id().equals(hasEnquiry())) {
                for (OrderCreate.Vendors.Products products : vendors.getProducts()) {
                    products.setImages(images);
                }
            }
        }


    }

    /**
     * Rebuilds the question area with one radio group per question and one button per option.
     * Checking a button writes question id to option value id into every product of that
     * question's vendor in orderCreate.
     */
    private void showQuestions() {
        if (townGasQuestion != null) {
            ((ViewGroup) findViewById(R.id.questionlay)).removeAllViews();
            for (int i = 0; i < townGasQuestion.getQuestions().size(); i++) {


                LayoutInflater inflater = getLayoutInflater();
                View questionlay = inflater.inflate(R.layout.towngasquestionmodel, (ViewGroup) findViewById(R.id.questionlay), false);

                TextView questionname = (TextView) questionlay.findViewById(R.id.questionname);
                questionname.setText(townGasQuestion.getQuestions().get(i).getName());
                RadioGroup radioGroup = (RadioGroup) questionlay.findViewById(R.id.question1radio);
                for (int j = 0; j < townGasQuestion.getQuestions().get(i).getOption().size(); j++) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setText(townGasQuestion.getQuestions().get(i).getOption().get(j).getOption_name());
                    radioButton.setBackgroundResource(R.drawable.rounded_corner_white_grey_button);
                    radioButton.setTextColor(getResources().getColorStateList(R.color.text_grey_white));
                    radioButton.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
                    radioButton.setButtonDrawable(new StateListDrawable());
                    radioGroup.addView(radioButton);
                    final int finalI = i;
                    final int finalJ = j;
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                for (OrderCreate.Vendors vendor : orderCreate.getVendors()) {
                                    if (vendor.getVendor_id().equals(townGasQuestion.getQuestions().get(finalI).getVendor_id())) {
                                        for (OrderCreate.Vendors.Products products : vendor.getProducts()) {
                                            products.getQuestions().put(townGasQuestion.getQuestions().get(finalI).getQuestion_id(), townGasQuestion.getQuestions().get(finalI).getOption().get(finalJ).getQuestion_option_value_id());
                                        }
                                    }
                                }


                            }
                        }
                    });
                    // The first option is checked once its listener is set, so every question
                    // starts answered and saved into the order.
                    if (j == 0) {
                        radioButton.setChecked(true);
                    }
                }
                ((ViewGroup) findViewById(R.id.questionlay)).addView(questionlay);
            }

        }
    }

    /**
     * Returns false when there is no enquiry vendor. Otherwise it shows the panel, starts the
     * questionnaire download and wires the controls. Skip goes on to confirmation without photos.
     * Tapping an empty slot asks for a photo, tapping a filled one views it, and a long press on a
     * filled one replaces it.
     */
    private boolean showTowngasStep(String enquiry) {
        if (enquiry == null) {
            return false;
        }
        towngas_CartLay.setVisibility(View.VISIBLE);
        progress.show();
        downLoadQuestions(enquiry);
        towngas_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (townGasQuestion != null) {
                    seeSampleImage(townGasQuestion.getSample_image());
                }
            }
        });
        skipphoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as the step 6 advance, because this path skips the upload done by the
                // continue button.
                currentstep++;
                confirmtopay();
            }
        });
        towngas_Image1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning false on ACTION_DOWN leaves the event to the view, so its
                    // long-press detection can run.
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView) v, -50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView) v, 0);
                        // A long press has already opened the chooser, so this release does
                        // nothing more.
                        if (!isLongClick1) {
                            if (hasPhoto1) {

                                seeImage(Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg");
                            } else {
                                takePhoto(999);
                            }
                        }
                        isLongClick1 = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        towngas_Image2.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView) v, -50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView) v, 0);
                        if (!isLongClick2) {
                            if (hasPhoto2) {

                                seeImage(Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg");
                            } else {
                                takePhoto(998);
                            }
                        }
                        isLongClick2 = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Returning true consumes the long press, and the flag stops the release from acting as a
        // tap.
        towngas_Image1.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (hasPhoto1) {
                    takePhoto(999);
                    isLongClick1 = true;
                }
                return true;
            }
        });
        towngas_Image2.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (hasPhoto2) {
                    takePhoto(998);
                    isLongClick2 = true;
                }
                return true;
            }
        });

        return true;
    }

    /**
     * Opens TownGasSampleImageActivity with the sample image urls.
     */
    private void seeSampleImage(String[] sample_image) {
        Intent intent = new Intent(this, TownGasSampleImageActivity.class);
        intent.putExtra("urls", sample_image);
        startActivity(intent);
    }

    /**
     * Opens ImageViewTouchActivity on the slot's file path.
     */
    private void seeImage(String uri) {
        Intent intent = new Intent(this, ImageViewTouchActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }

    /**
     * Asks whether to use the camera or the gallery. Both deliver to onActivityResult with the
     * same slot request code.
     */
    private void takePhoto(final int requestcode) {
        OnClickListener listener1 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhotoFromCarmera(requestcode);
            }
        };
        OnClickListener listener2 = new OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhotoFromGallery(requestcode);
            }
        };
        AppApplication.dialogtwoChoose(this, getString(R.string.pleaseselectphotoway), getString(R.string.photofromcamera), getString(R.string.photofromgallery), listener1, listener2, true);
    }

    /**
     * Creates the temp folder first because the result handler copies the picked image into it.
     */
    private void takePhotoFromGallery(int requestcode) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppApplication.localTempImgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        startActivityForResult(intent, requestcode);
    }

    /**
     * The camera writes straight into the slot file named by the request code, so 999 gives the
     * temp file name plus "999.jpg". That is why onActivityResult reads this file when no data
     * comes back. Without mounted storage or an app to take the picture, only a notice is shown.
     */
    private void takePhotoFromCarmera(int requestcode) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppApplication.localTempImgDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // This file name must match the path built in onActivityResult and in
                // uploadphotothread.
                File f = new File(dir, AppApplication.localTempImgFileName + requestcode + ".jpg");

                Uri u = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, requestcode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables verify only while both fields hold text. After each edit it hides the hint unless
     * verification has already succeeded.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!phonenumber.getText().toString().isEmpty() && !verificationcode.getText().toString().isEmpty()) {
                verify.setEnabled(true);
                verify.setBackgroundResource(R.drawable.rounded_corner_small_blue);
            } else{
                verify.setEnabled(false);
                verify.setBackgroundResource(R.drawable.rounded_corner_small_grey);
            }
            if(!threeHKDown){
                verificationhint.setVisibility(View.GONE);
            }


        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    /**
     * Deletes the temp photo folder, restores the prices still discounted by a code in the shared
     * cart, clears the static code state and frees the bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir);
        if (isCodeUsed) {
            restorePromotionPrice();
        }
        isCodeUsed = false;
        promotionCode = null;
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }

    /**
     * A null language setting restarts the app.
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
    /**
     * Static variant that also shows a notice and finishes the context, which it casts to
     * Activity, so the context must be one.
     */
    public static boolean cartIsEmpty(Context context) {

        if (tickList(AppApplication.cart_list).isEmpty()) {
            Toast.makeText(context, context.getString(R.string.noproductincart), Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
            return true;
        } else {
            return false;
        }
    }
    /**
     * True when no cart item is ticked; unticked items do not count.
     */
    private boolean cartIsEmpty() {

        if (tickList(AppApplication.cart_list).isEmpty()) {

            return true;
        } else {
            return false;
        }
    }



}
