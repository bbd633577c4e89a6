/*
 * Runs a checkout for one item, the first entry of the static mItem list. GrabInfoAsync loads a
 * price check into checkPriceResult and builds the shared order object in
 * CartSimplifyActivity.orderCreate. A layout is then chosen from the "type" extra, and the fields
 * the user fills in write straight into that order. updateInfoAsync and updatePriceAsync reload
 * the price and redraw totals, rewards and per-method amounts. Pressing continue leads through
 * confirmToPay, dialogPayChoose, payFunction, createOrder and checkOutClient to either
 * payLaterClient or a payment app. onActivityResult and hasCodeOrNot then show the final dialog.
 */
package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolix.octopus_lib.PayAppChecking;
import com.ralvolix.octopus_lib.PayInit;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.helper.CartHelper;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.TownGasQuestion;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Most state lives in fields declared below the methods and in static fields of
 * CartSimplifyActivity, UserActivity and AppApplication. These are shared between UI callbacks,
 * AsyncTasks, the photo upload thread, the Octopus report thread and the PayPal launch thread. The
 * continue button's listener is replaced by whichever layout method ran last. An overweight vendor
 * in a price result overrides it again.
 */
public class SinglePaymentActivity extends BaseActivity {

    /**
     * First price load for the checkout. It starts from mItem rather than from an earlier
     * checkPriceResult, and its onPostExecute sets up the whole screen.
     */
    public class GrabInfoAsync extends AsyncTask<String, String, Integer> {
        /**
         * The Integer results are local markers only. 200 means a result came back, 404 means
         * grabCartInfo returned null, and 403 means it threw.
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The "3" argument and usePointCash are passed through unchanged. usePointCash is
                // always 0 here because onCreate resets it before this task is started.
                checkPriceResult = CartHelper.grabCartInfo(mItem, "3", usePointCash);
                if (checkPriceResult != null)
                    return 200;
                else
                    return 404;
            } catch (Exception e) {
                e.printStackTrace();
                return 403;
            }
        }

        /**
         * Runs on the main thread once the background load finishes. Everything that touches views
         * or CartSimplifyActivity.orderCreate happens here, in a fixed order.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Dismissed before branching, so the loading dialog from onCreate closes on the
            // failure paths as well.
            dismissProgressDialog();
            if (integer == 200) {
                if (checkPriceResult != null) {
                    updateProductAndTotalPrice();
                    // Must run before customerInfo, the payment spinner and the type switch. All
                    // of them write into CartSimplifyActivity.orderCreate or cast its first
                    // product, and this call replaces that object.
                    initOrderCreate();

                    // Only the first item is displayed, even if mItem holds more entries.
                    product_name.setText(mItem.get(0).get_product_name());
                    price.setText(mItem.get(0).getTotalprice());
                    quantity.setText(mItem.get(0).get_quantity());
                    AsynImageLoader.showImageAsyn(product_img,
                            Url.getMainUrl() + mItem.get(0).get_thumb());

                    // customerInfo attaches text watchers that call setters on orderCreate, so it
                    // has to follow initOrderCreate.
                    customerInfo();

                    // The listener is attached before the adapter so that the first selection
                    // callback reaches setPaymentMethod. There, position 0 (the hint row) only
                    // clears payment_method_ok.
                    payment_method.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            setPaymentMethod(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Row 0 is a "please select" hint, followed by labels from getPayment.
                    // setPaymentMethod relies on row n matching the nth server method that
                    // paymethod knows about.
                    @SuppressLint("ResourceType")
                    ArrayAdapter<String> payment = new ArrayAdapter<String>(SinglePaymentActivity.this, android.R.layout.simple_dropdown_item_1line, getPayment()) {
                        @Override
                        public boolean isEnabled(int position) {
                            // Blocks picking the hint row from the drop-down.
                            if (position == 0) {
                                return false;
                            } else {
                                return true;
                            }
                        }

                        @SuppressLint("ResourceType")
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View spinnerView = super.getDropDownView(position, convertView, parent);
                            TextView itemTextView = (TextView) spinnerView;
                            // Greys out the hint row so it reads as a prompt and not as a choice.
                            if (position == 0)
                                itemTextView.setTextColor(Color.GRAY);

                            return spinnerView;
                        }
                    };

                    payment_method.setAdapter(payment);
                    Log.d("SinglePayment PT", "Product Type: " + type);

                    // type comes from the launching intent. A missing extra becomes the literal
                    // string "null", which falls into the no-op case below.
                    switch(type) {
                        case "3HK_API":
                            init3HKLayout();
                            break;
                        // if enquiry, then show the enquiry layout
                        case "enquiry":
                            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(2);
                            // enquiry_step starts at -1, so a fresh load goes to
                            // initEnquiryLayout. Only 1, which is set once the photo step has been
                            // shown, skips straight to initTownGasLayout.
                            if (enquiry_step == 1) {
                                initTownGasLayout();
                            } else {
                                initEnquiryLayout();
                            }
                            break;
                        case "charity":
                            Log.d("SinglePayment", "Receipt: " + Integer.toString(mItem.get(0).getRecceipt()));
                            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(3);
                            initCharityLayout();
                            break;
                        case "e_delivery":
                            initEDeliveryLayout();
                            break;
                        // Pickup-only products set method 1 and let updateInfoAsync build the
                        // pickup layout after a fresh price check.
                        case "pickup_service":
                            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(1);
                            new updateInfoAsync().execute();
                            break;
                        // Both types share a layout that decides pickup, shipping, enquiry,
                        // charity or e-delivery from flags on the first product.
                        case "service":
                        case "restaurant":
                            initServiceLayout();
                            break;
                        // The literal "null" comes from the default in onCreate. These types leave
                        // the continue button without a listener set by this code.
                        case "null":
                        default:
                            break;
                    }

                    // Checked after the layout methods so that this listener replaces theirs. An
                    // overweight vendor can then only get the warning dialog from continue.
                    if (checkPriceResult.getVendors().get(0).isOverweight()) {
                        continues.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.productoverweight), getString(R.string.confirm));
                            }
                        });
                    }
                }
            } else if (integer == 404) {
                // The 404 and 403 outcomes show the same dialog, and confirming it closes the
                // activity.
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            } else {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            }
        }
    }

    /**
     * Binds the views, fills the payment-method label map and starts GrabInfoAsync.
     * Layout-specific wiring waits until the price result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SinglePaymentActivity", "IN");
        // Keeps the keyboard closed on entry, even though the screen opens with editable name and
        // phone fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_single_payment);
        restoreActionBar(null);

        // Clears any earlier reward opt-in before the first price request reads this value.
        usePointCash = 0;
        Bundle extras = getIntent().getExtras();
        // getString with a default never returns null for a missing key. This assumes the intent
        // carries an extras bundle.
        type = extras.getString("type","null");

        product_name = (TextView) findViewById(R.id.product_name);
        quantity = (TextView) findViewById(R.id.quantity);
        price = (TextView) findViewById(R.id.price);
        pickup_address = (TextView) findViewById(R.id.pickup_address);
        product_img = (ImageView) findViewById(R.id.product_img);
        name = (EditText) findViewById(R.id.name);
        telephone = (EditText) findViewById(R.id.telephone);

        continues = (Button) findViewById(R.id.button_continue);
        payment_method = (Spinner) this.findViewById(R.id.spinner);
        shipping_address = (LinearLayout) findViewById(R.id.shipping_address);
        address = (EditText) findViewById(R.id.address);
        which_area = (Spinner) findViewById(R.id.whicharea);
        preferred_date = (Spinner) findViewById(R.id.preferred_date);
        preferred_time = (Spinner) findViewById(R.id.preferred_time);
        shipping_layout = (RadioGroup) findViewById(R.id.shipping_layout);

        total_shipping_fee = (TextView) findViewById(R.id.totalshippingprice);
        total_price  = (TextView) findViewById(R.id.totalprice);
        total_product_price  = (TextView) findViewById(R.id.totalproductprice);



        // below are for Town Gas
        towngas_CartLay = (ScrollView) findViewById(R.id.towngascartlay);
        towngas_Image1 = (ImageView) findViewById(R.id.upload1);
        towngas_Image2 = (ImageView) findViewById(R.id.upload2);
        // Two square photo slots share the screen width minus a margin given to DensityUtil.dip2px
        // as 60. If that call returns 180 on a 1080-pixel screen, each side is (1080 - 180) / 2 =
        // 450 pixels.
        w = (AppApplication.SCREENwidth - DensityUtil.dip2px(SinglePaymentActivity.this, 60)) / 2;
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

        // The reward rows start hidden. setPaymentMethod and updatePriceAsync reveal them only
        // after a payment method is chosen and the result reports points.
        rewardPriceLay.setVisibility(View.GONE);

        rewardRow2Lay = (LinearLayout) findViewById(R.id.rewardRow2Lay);
        rewardImg= (ImageView) findViewById(R.id.rewardImg);
        rewardDiscount = (TextView) findViewById(R.id.rewardDiscount);
        cancelReward = (Button) findViewById(R.id.cancelReward);

        // The second reward row, which shows the applied discount, appears only when point cash is
        // actually in use.
        rewardRow2Lay.setVisibility(View.GONE);

        rewardExtraLay = (LinearLayout) findViewById(R.id.rewardExtraMsgLay);
        rewardExtraMsg = (TextView) findViewById(R.id.rewardExtraMsg);

        //init paymethod
        paymethod.put("Enquiry", getString(R.string.billpay));
        // Keys are the payment codes the server returns, and values are the labels shown.
        // getPayment keeps only server codes found here, in the server's order, so adding a method
        // means adding its key here too.
        paymethod.put("Cash_7", getString(R.string.cash7));
        paymethod.put("Cash_30", getString(R.string.cash30));
        paymethod.put("Paypal",getString(R.string.payonline)+"/"+getString(R.string.creditcard));
        paymethod.put("Payease", getString(R.string.payease));
		paymethod.put("Octopus", getString(R.string.octopus));
        paymethod.put("Ali-pay", getString(R.string.alipay));
        paymethod.put("Tenpay_deprecated", getString(R.string.tenpay));

        // With an empty mItem nothing is loaded, no progress dialog appears and no layout is
        // built. The static list has to be filled before this screen starts.
        if (mItem != null && mItem.size() > 0) {
            progress = ProgressDialog.show(SinglePaymentActivity.this, null,
                    getString(R.string.loading));
            new GrabInfoAsync().execute();
        }
    }

    /**
     * Used for unrecoverable load failures. Confirming dismisses the shared AppApplication.dialog
     * and finishes the activity, so the user returns to the previous screen.
     */
    public void dialogOneChooseAndFinishActivity(String left, String leftButton) {
        final View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                SinglePaymentActivity.this.finish();
            }
        };
        AppApplication.dialogoneChoose(SinglePaymentActivity.this, left, leftButton, leftListener, false);
    }

    /**
     * Layout for "3HK_API" products. The customer fields are hidden, and continue opens
     * ThreeHKPayActivity in place of the normal confirm-and-pay path.
     */
    private void init3HKLayout() {
//      hide the whole layout
        LinearLayout customer_info_layout = (LinearLayout) findViewById(R.id.customer_info_layout);
        customer_info_layout.setVisibility(View.GONE);
        // The name and phone fields are hidden, so their flags are forced true to let the continue
        // check depend only on the payment choice.
        name_ok = true;
        phone_ok = true;

        ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(4);

        // No login check is made here. ThreeHKPayActivity receives "single_payment" so it can tell
        // it was opened from this screen.
        continues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // payment_method_ok is set only by setPaymentMethod for a row above the hint.
                if (name_ok && phone_ok && payment_method_ok) {
                    if (noCheckoutError()) {
                        Intent i = new Intent(SinglePaymentActivity.this, ThreeHKPayActivity.class);
                        i.putExtra("single_payment", true);
                        startActivity(i);
                    }
                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });

    }

    /**
     * Layout for charity products. Shipping method 3 has already been set by the caller when type
     * is "charity".
     */
    private void initCharityLayout() {
        // Donor details are copied into the order only when the item asks for a receipt (value 1).
        // Otherwise the receipt fields of the order product are left as they are.
        if (mItem.get(0).getRecceipt() == 1) {
            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setReceipt(1);
            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setDonor_name(mItem.get(0).getDonor_name());
            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setDonor_address(mItem.get(0).getDonor_address());
        }
        // A guest is sent to LoginActivity and nothing else happens. After logging in, continue
        // has to be pressed again to reach confirmToPay.
        continues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (name_ok && phone_ok && payment_method_ok) {
                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent i = new Intent(SinglePaymentActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Layout for e-delivery products. It uses shipping method 4 like the 3HK path, but checks
     * login and pays through confirmToPay.
     */
    private void initEDeliveryLayout() {
        ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(4);
        continues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (name_ok && phone_ok && payment_method_ok) {
                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent i = new Intent(SinglePaymentActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }
                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * First enquiry step: it collects installation address, receiver name and receiver phone.
     * Continue then opens the photo and questionnaire step instead of paying.
     */
    private void initEnquiryLayout() {
        // 0 marks the form step. onBackPressed treats only values above 0 as the photo step.
        enquiry_step = 0;
        // The three static arrays are shared with CartSimplifyActivity and cache values across
        // screens. They are created with one slot so that index 0 can be written below.
        if (CartSimplifyActivity.receiver_name == null) {
            CartSimplifyActivity.receiver_name = new String[1];
        }
        // Unlike the name and phone arrays, the address array is also rebuilt when it exists with
        // zero length.
        if (CartSimplifyActivity.receiver_address == null || CartSimplifyActivity.receiver_address.length == 0) {
            CartSimplifyActivity.receiver_address = new String[1];
        }
        if (CartSimplifyActivity.receiver_phone == null) {
            CartSimplifyActivity.receiver_phone = new String[1];
        }

        // These views exist only for the enquiry form, so they are looked up here and not in
        // onCreate.
        LinearLayout installation_address = (LinearLayout) findViewById(R.id.installation_address);
        LinearLayout installation_msg = (LinearLayout) findViewById(R.id.installation_msg);
        EditText install_address = (EditText) findViewById(R.id.install_address);
        EditText receivername = (EditText) findViewById(R.id.receivername);
        EditText receiverphone = (EditText) findViewById(R.id.receiverphone);

        installation_address.setVisibility(View.VISIBLE);
        installation_msg.setVisibility(View.VISIBLE);

        // Watchers are attached before setText so that restoring cached text also sets the
        // receiver flags and copies the value into the order.
        install_address.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text counts, including spaces alone.
                receiverAddress = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_address[0] = s.toString();
                ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setInstallation_address(s.toString());
            }
        });
        // Restores the cached address. The watcher above stores it back into the order and sets
        // receiverAddress.
        install_address.setText(CartSimplifyActivity.receiver_address[0]);

        receivername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                receiverName = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_name[0] = s.toString();
                ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setReceiver_name(s.toString());
            }
        });
        receivername.setText(CartSimplifyActivity.receiver_name[0]);

        receiverphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                receiverPhone = !s.toString().isEmpty();
                CartSimplifyActivity.receiver_phone[0] = s.toString();
                ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setReceiver_phone(s.toString());
            }
        });
        receiverphone.setText(CartSimplifyActivity.receiver_phone[0]);


        // All six flags must be true. name_ok and phone_ok come from customerInfo's watchers, and
        // payment_method_ok from setPaymentMethod.
        continues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A server-side error list from the last price check still blocks moving on, even
                // when every field is filled.
                if (name_ok && phone_ok && receiverAddress && receiverName && receiverPhone && payment_method_ok) {
                    if (noCheckoutError()) {
                        initTownGasLayout();
                    }
                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Chooses the delivery mode for "service" and "restaurant" items from string flags on the
     * first product of the price result. The checks run in order, so the first flag equal to "1"
     * wins.
     */
    private void initServiceLayout() {
        CheckPriceResult.ProductsEntity productsEntity = checkPriceResult.getProducts().get(0);

        // When both pickup and shipping are offered, the user picks with the radio group.
        // check_listener then runs updateInfoAsync, which builds the matching layout and replaces
        // this continue listener.
        if ("1".equals(productsEntity.getSelf_take()) && "1".equals(productsEntity.getShipping())) {
            Log.d("initServiceLayout","1");
            shipping_layout.setVisibility(View.VISIBLE);
            shipping_layout.setOnCheckedChangeListener(check_listener);
            // Placeholder until a radio button is chosen. It can show checkout errors but never
            // goes on to pay.
            continues.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (name_ok && phone_ok && payment_method_ok && area_ok) {
                        noCheckoutError();
                    } else {
                        AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));
                    }
                }
            });
            // only pick up
        }  else if ("1".equals(productsEntity.getSelf_take())) {
            Log.d("initServiceLayout","2");
            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(1);
            new updateInfoAsync().execute();
            // only shipping
        } else if ("1".equals(productsEntity.getShipping())) {
            Log.d("initServiceLayout","3");
            ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setShipping_method(0);
            new updateInfoAsync().execute();
        } else if ("1".equals(productsEntity.getEnquiry())){
            Log.d("initServiceLayout","4");
            initEnquiryLayout();
        } else if ("1".equals(productsEntity.getCharity_type())) {
            Log.d("initServiceLayout","5");
            initCharityLayout();
        } else if ("1".equals(productsEntity.getE_delivery())) {
            Log.d("initServiceLayout","6");
            initEDeliveryLayout();
        }
    }

    /**
     * Shows the branch spinner for pickup orders and hides shipping-only rows. A chosen branch is
     * saved both in the order and in CartSimplifyActivity.spinnerselect.
     */
    private void initPickUpLayout()
    {
        findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
        findViewById(R.id.totalshippinglay).setVisibility(View.GONE);
        shipping_address.setVisibility(View.GONE);
        pickup_address.setVisibility(View.VISIBLE);
        preferred_date.setVisibility(View.GONE);
        preferred_time.setVisibility(View.GONE);
        text_select_shipping.setText(getString(R.string.please_select_pickup));
        // getBranchID returns null when no product in the price result has this id.
        final String[] branchid = getBranchID(mItem.get(0).get_product_id());

        // The list starts with a hint row. Names follow in branch id order, so spinner position
        // pos maps to branchid[pos - 1].
        List<String> setaddress = getAddressFromBranchID(branchid, mItem.get(0).get_product_id());
        // Same hint-row adapter as the payment spinner, using the app's drop-down layout.
        @SuppressLint("ResourceType")
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SinglePaymentActivity.this, R.layout.simple_dropdown_box2, setaddress
        ) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @SuppressLint("ResourceType")
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View spinnerView = super.getDropDownView(position, convertView, parent);
                TextView itemTextView = (TextView) spinnerView;
                if (position == 0)
                    itemTextView.setTextColor(Color.GRAY);

                return spinnerView;
            }
        };

        // The listener is attached before the adapter and before the saved selection is restored,
        // so the restored position also runs through this code.
        which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // pos 0 is the hint. Picking it clears area_ok, which blocks continue.
                if (pos > 0) {
                    area_ok = true;

                    // The branch id is looked up again to get its address. With pos 2, branchid[1]
                    // is used.
                    String address = getBranchAddressFromID(branchid[pos - 1], mItem.get(0).get_product_id());
                    if (address != null) {
                        pickup_address.setText(address);
                        // index stays 0 and nowindex starts at 0, so only the first matching
                        // pickup product in the vendor gets the branch. break then leaves the
                        // product loop.
                        int nowindex = 0;
                        int index = 0;
                        for (int z = 0; z < CartSimplifyActivity.orderCreate.getVendors().size(); z++) {
                            if (CartSimplifyActivity.orderCreate.getVendors().get(z).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                                for (int s = 0; s < CartSimplifyActivity.orderCreate.getVendors().get(z).getProducts().size(); s++) {
                                    if (CartSimplifyActivity.orderCreate.getVendors().get(z).getProducts().get(s).getShipping_method() == 1 && CartSimplifyActivity.orderCreate.getVendors().get(z).getProducts().get(s).getProduct_id().equals(mItem.get(0).get_product_id())) {
                                        if (nowindex == index) {
                                            // Saved under "<product_id>_0", the same key
                                            // getSelfIndex builds with shipping id 0, so the
                                            // choice comes back the next time this layout is
                                            // built.
                                            CartSimplifyActivity.spinnerselect.put(mItem.get(0).get_product_id() + "_" + nowindex, pos);
                                            CartSimplifyActivity.orderCreate.getVendors().get(z).getProducts().get(s).setBranch_id(branchid[pos - 1]);
                                            CartSimplifyActivity.orderCreate.getVendors().get(z).getProducts().get(s).setBranch_address(address);
                                            break;
                                        }
                                        nowindex++;
                                    }
                                }
                            }
                        }
                    }
                    // Reloads the price, because the branch choice is now part of the order.
                    new updatePriceAsync().execute();
                } else {
                    area_ok = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        which_area.setAdapter(dataAdapter);
        // Restores a saved branch position, or 0 (the hint) when none was saved.
        which_area.setSelection(getSelfIndex(mItem.get(0).get_product_id(), 0));

        // Pickup needs a chosen branch but no typed address, so address_ok is not part of this
        // check.
        continues.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (name_ok && phone_ok && payment_method_ok && area_ok) {
                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent i = new Intent(SinglePaymentActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }


                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.pleaseinputalldelivery), getString(R.string.ok));

                }
            }
        });
    }

    /**
     * Shows the courier, date and time choices for shipping orders. Every choice is written into
     * vendor 0 of the shared order.
     */
    private void initShippingLayout() {
        // The weight from the price result is stored in the order as text. Float.toString turns
        // 2.5f into "2.5".
        weight = checkPriceResult.getVendors().get(0).getWeight();
        CartSimplifyActivity.orderCreate.getVendors().get(0).setWeight(Float.toString(weight));

        findViewById(R.id.shipping_area).setVisibility(View.VISIBLE);
        findViewById(R.id.totalshippinglay).setVisibility(View.VISIBLE);
        pickup_address.setVisibility(View.GONE);

        shipping_address.setVisibility(View.VISIBLE);
        text_select_shipping.setText(getString(R.string.pleaseselectdelivery));
        // Every edit updates both the cached static shipping address and the order, so the text
        // survives when this layout is rebuilt after a refresh.
        address.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text clears address_ok, which continue checks.
                address_ok = !s.toString().isEmpty();
                CartSimplifyActivity.shipping_address = s.toString();
                CartSimplifyActivity.orderCreate.setShipping_address(CartSimplifyActivity.shipping_address);
            }
        });
        // The cached value wins. A logged-in user's first saved address is used only when nothing
        // is cached.
        if (CartSimplifyActivity.shipping_address != null) {
            address.setText(CartSimplifyActivity.shipping_address);
        } else if (AppApplication.isHasLogin() && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0) {
            address.setText(UserActivity.usermsg.get(0).getAddress().get(0).getAddress());
        }

        // Hint row plus one description per delivery option of this vendor. The listener below
        // maps pos to getDelivery().get(pos - 1).
        final List<String> items = grabShippingType(mItem.get(0).get_vendor_id());

        @SuppressLint("ResourceType")
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, items
        ) {
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be use for hint
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @SuppressLint("ResourceType")
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View spinnerView = super.getDropDownView(position, convertView, parent);
                TextView itemTextView = (TextView) spinnerView;
                if (position == 0)
                    itemTextView.setTextColor(Color.GRAY);

                return spinnerView;
            }
        };

        // Restores the courier position saved by vendor id, or 0 (the hint).
        which_area.setAdapter(dataAdapter);
        which_area.setSelection(getVendorSelect(mItem.get(0).get_vendor_id()));

        // Attached after setSelection. Whether the restored choice reaches this listener depends
        // on when the Spinner reports its selection.
        which_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                if (pos > 0) {
                    area_ok = true;

                    // Only order vendors whose id matches the item's vendor are updated, and only
                    // from the price-result vendor with the same id.
                    for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {

                        if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                            for (int z = 0; z < checkPriceResult.getVendors().size(); z++) {
                                if (checkPriceResult.getVendors().get(z).getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id())) {
                                    CartSimplifyActivity.spinnerselect.put(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id(), pos);
                                    CartSimplifyActivity.orderCreate.getVendors().get(i).setCustom(checkPriceResult.getVendors().get(z).getCustom());
                                    // A custom flag of "0" selects the express rule id, and any
                                    // other value the custom rule id. Both come from the delivery
                                    // option at pos - 1, so pos 1 reads entry 0.
                                    if (checkPriceResult.getVendors().get(z).getCustom().equals("0")) {
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(z).getDelivery().get(pos - 1).getExpress_rule_id());
                                    } else {
                                        CartSimplifyActivity.orderCreate.getVendors().get(i).setRule_id(checkPriceResult.getVendors().get(z).getDelivery().get(pos - 1).getCustom_rule_id());
                                    }
                                }
                            }
                        }
                    }
                    // Refreshes the price so the shipping fee for the chosen rule appears in the
                    // totals.
                    new updatePriceAsync().execute();

                } else {
                    area_ok = false;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        //shipping date and time
        if (checkPriceResult.getVendors().get(0).getDelivery_need().getDate().size() > 0) {
            // The date spinner appears only when the price result lists delivery dates. Row 0 is
            // the hint.
            preferred_date.setVisibility(View.VISIBLE);
            List<String> items1 = new ArrayList<String>();
            items1.add(getString(R.string.prefer_delivery_date));
            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.DateEntity item : checkPriceResult.getVendors().get(0).getDelivery_need().getDate()) {
                items1.add(item.getDisplay());
            }
            @SuppressLint("ResourceType")
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, items1
            ) {
                @Override
                public boolean isEnabled(int position) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @SuppressLint("ResourceType")
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getDropDownView(position, convertView, parent);
                    TextView itemTextView = (TextView) spinnerView;
                    if (position == 0)
                        itemTextView.setTextColor(Color.GRAY);

                    return spinnerView;
                }
            };
            preferred_date.setAdapter(dataAdapter1);
            preferred_date.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           final int position, long id) {
                    // The raw position is saved under a fixed key, so it is shared by every
                    // single-item checkout that reaches this layout.
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_date", position);
                    // The hint row sets the delivery date back to null, which the order then
                    // carries as "no preference".
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(null);
                    } else {
                        // The spinner shows getDisplay, but the order receives getDate from the
                        // same entry. Position 3 reads entry 2.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_date(checkPriceResult.getVendors().get(0).getDelivery_need().getDate().get(position - 1).getDate());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Restored after the listener is attached, so a saved date is written back into the
            // new order.
            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_date")) {
                preferred_date.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_date"));
            }
        }
        // The time list gets the same hint-row treatment, but this code never changes the
        // spinner's visibility.
        if (checkPriceResult.getVendors().get(0).getDelivery_need().getTime().size() > 0) {
            List<String> items2 = new ArrayList<String>();
            items2.add(getString(R.string.prefer_delivery_time));

            for (CheckPriceResult.VendorsEntity.DeliveryNeedEntity.TimeEntity item : checkPriceResult.getVendors().get(0).getDelivery_need().getTime()) {
                items2.add(item.getTime());
            }

            @SuppressLint("ResourceType")
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.simple_dropdown_box2, items2
            ) {
                @Override
                public boolean isEnabled(int position) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @SuppressLint("ResourceType")
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View spinnerView = super.getDropDownView(position, convertView, parent);
                    TextView itemTextView = (TextView) spinnerView;
                    if (position == 0)
                        itemTextView.setTextColor(Color.GRAY);
                    return spinnerView;
                }
            };

            preferred_time.setAdapter(dataAdapter2);
            preferred_time.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    CartSimplifyActivity.spinnerselect.put("single_payment_delivery_time", position);
                    if (position == 0) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(null);
                    } else {
                        // Unlike the date, the order gets the displayed text itself. items2 holds
                        // the hint at 0, so position matches the list index directly.
                        CartSimplifyActivity.orderCreate.getVendors().get(0).setDelivery_time(items2.get(position));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Restores the saved time row the same way as the date row.
            if (CartSimplifyActivity.spinnerselect.containsKey("single_payment_delivery_time")) {
                preferred_time.setSelection(CartSimplifyActivity.spinnerselect.get("single_payment_delivery_time"));
            }
        }
        // Shipping needs all five flags, including a non-empty address and a chosen courier.
        continues.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Date and time are optional here, because continue does not check them.
                if ((name_ok && phone_ok && payment_method_ok && address_ok && area_ok)) {

                    if (noCheckoutError()) {
                        if (AppApplication.isHasLogin()) {
                            confirmToPay();
                        } else {
                            Intent i = new Intent(SinglePaymentActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }

                } else {
                    AppApplication.dialogoneChoose(SinglePaymentActivity.this,
                            getString(R.string.pleaseinputalldelivery),
                            getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Collects the branch ids of the product with this id, in the price result's order. It returns
     * null when nothing matches. If several products share the id, the last one wins.
     */
    private String[] getBranchID(String product_id) {
        String[] branch_item = null;
        for (int i = 0; i < checkPriceResult.getProducts().size(); i++) {
            if (checkPriceResult.getProducts().get(i).getProduct_id().equals(product_id)) {
                // The array is sized to the branch count, so each slot lines up with one spinner
                // row after the hint.
                branch_item = new String[checkPriceResult.getProducts().get(i).getBranch().size()];

                for (int z = 0; z < checkPriceResult.getProducts().get(i).getBranch().size(); z++) {
                    branch_item[z] = checkPriceResult.getProducts().get(i).getBranch().get(z).getBranch_id();
                }
            }
        }
        return branch_item;
    }

    /**
     * Looks up a saved spinner position by "<productid>_<shippingid>" and returns 0 (the hint row)
     * when none is saved.
     */
    private int getSelfIndex(String productid, int shippingid) {
        if (CartSimplifyActivity.spinnerselect.containsKey(productid + "_" + shippingid)) {
            return CartSimplifyActivity.spinnerselect.get(productid + "_" + shippingid);
        }
        return 0;
    }

    /**
     * Returns the address of the branch with this id under this product, or null when either the
     * product or the branch is not found.
     */
    private String getBranchAddressFromID(String id, String product_id) {

        for (CheckPriceResult.ProductsEntity item : checkPriceResult.getProducts()) {
            if (item.getProduct_id().equals(product_id)) {
                for (CheckPriceResult.ProductsEntity.BranchEntity item1 : item.getBranch()) {
                    if (item1.getBranch_id().equals(id)) {
                        return item1.getBranch_address();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the pickup spinner rows: a hint, then one branch name per id in the order given. Ids
     * with no matching branch add no row.
     */
    private List<String> getAddressFromBranchID(String[] id, String product_id) {
        List<String> sets = new ArrayList<String>();
        sets.add(getString(R.string.pleaseselect));
        for (CheckPriceResult.ProductsEntity item : checkPriceResult.getProducts()) {
            if (item.getProduct_id().equals(product_id)) {
                // A null id array is never iterated here. getBranchID returns null only when no
                // product matches product_id, and then this loop is not reached.
                for (String item1 : id) {
                    for (CheckPriceResult.ProductsEntity.BranchEntity item2 : item.getBranch()) {
                        if (item2.getBranch_id().equals(item1)) {
                            sets.add(item2.getBranch_name());
                        }
                    }
                }
            }
        }
        return sets;
    }

    /**
     * Builds the courier rows: a hint, then the description of each delivery option of the
     * matching vendor. A vendor with no delivery list yields only the hint.
     */
    private List<String> grabShippingType(String vendor_id) {
        List<String> items = new ArrayList<String>();
        items.add(getApplicationContext().getString(R.string.pleaseselect));
        for (CheckPriceResult.VendorsEntity item : checkPriceResult.getVendors()) {
            if (item.getVendor_id().equals(vendor_id)) {
                // Delivery may be absent from the server result, so it is checked before its size
                // is read.
                if (item.getDelivery() != null) {
                    for (int i = 0; i < item.getDelivery().size(); i++) {
                        items.add(item.getDelivery().get(i).getDescription());
                    }
                }
            }
        }
        return items;
    }

    /**
     * Returns the saved courier position for this vendor, or 0 when there is none.
     */
    private int getVendorSelect(String vendor_id) {
        if (CartSimplifyActivity.spinnerselect.containsKey(vendor_id)) {
            return CartSimplifyActivity.spinnerselect.get(vendor_id);
        }
        return 0;
    }

    /**
     * Scans the price result's total lines by code. Only "product_total" and "order_total" update
     * the screen, each setting both the label and the amount.
     */
    private void updateProductAndTotalPrice() {
        for (CheckPriceResult.TotalDataEntity total_data_item : checkPriceResult.getTotal_data()) {
            if ("product_total".equals(total_data_item.getCode())) {
                // "HK" is put in front of the server's display string. A display of "$120.00"
                // would show as "HK$120.00".
                String temp = "HK" + total_data_item.getDisplay();
                text_total_product.setText(total_data_item.getName());
                total_product_price.setText(temp);
            } else if ("order_total".equals(total_data_item.getCode())) {
                String temp = "HK" + total_data_item.getDisplay();
                text_total_price.setText(total_data_item.getName());
                total_price.setText(temp);
            }
        }
    }

    /**
     * Copies the shipping fee of price-result vendor 0 into the order vendor that matches the
     * item, then shows the "shipping_total" line. Only updatePriceAsync calls it, and only for
     * shipping method 0.
     */
    private void updateShippingPrice() {
        // A boxed Float, so toString below gives forms such as "30.0" for a fee of 30.
        Float shipping_fee_float = checkPriceResult.getVendors().get(0).getShipping_fee();
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id().equals(mItem.get(0).get_vendor_id())) {
                // The fee always comes from vendor 0 of the price result, whichever order vendor
                // matched.
                CartSimplifyActivity.orderCreate.getVendors().get(i).setShipping_fee(shipping_fee_float.toString());
                CartSimplifyActivity.orderCreate.getVendors().get(i).setMerchant_paid(checkPriceResult.getVendors().get(0).getMerchant_paid());
                for (CheckPriceResult.TotalDataEntity total_data_item : checkPriceResult.getTotal_data()) {
                    if ("shipping_total".equals(total_data_item.getCode())) {
                        total_shipping_fee.setText(total_data_item.getDisplay());
                    }
                }
            }
        }
    }

    /**
     * **************************************************************************
     * <p/>
     * Town Gas Include Method
     * ****************************************************************************
     */

    private void initTownGasLayout()
    {
        // Second enquiry step. Setting 1 makes the back button close this panel instead of leaving
        // the screen.
        enquiry_step = 1;
        towngas_CartLay.setVisibility(View.VISIBLE);
        // The panel opens with the keyboard hidden, as the main screen does.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Loads the questionnaire for the item's vendor and wires the photo slots. A null vendor
        // id leaves the panel without questions or photo handlers.
        showTownGasStep(mItem.get(0).get_vendor_id());

        continues.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both photo slots must be filled. The skip button set up in showTownGasStep is
                // the way to pay without photos.
                if(hasPhoto1 && hasPhoto2) {
                    // Created on the main thread before the upload thread starts, because that
                    // thread posts its result through this field.
                    uploadHandler = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            progress2.dismiss();
                            // The upload runnable sets message.obj to this same literal. String
                            // literals are interned, so the identity check matches on success.
                            if (msg.obj == "uploadsuccess") {
                                confirmToPay();
                            } else {
                                Toast.makeText(SinglePaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // Shown before the thread starts so the handler always has a dialog to
                    // dismiss.
                    progress2 = ProgressDialog.show(SinglePaymentActivity.this, null, getString(R.string.uploadingphoto));
                    uploadPhotoThread = new Thread(uploadphotothread);
                    uploadPhotoThread.start();
                    progress2.setCancelable(true);
                    // Cancelling interrupts the thread and swaps in a plain Handler. A later
                    // result message then arrives at a handler that does nothing, so confirmToPay
                    // is not called.
                    progress2.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            uploadPhotoThread.interrupt();
                            uploadHandler = new Handler();
                        }
                    });

                } else {
                    // Shown when one or both slots lack a photo, so nothing is uploaded.
                    Toast.makeText(SinglePaymentActivity.this, getString(R.string.pleaseupload2photos), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the vendor's questionnaire as JSON by appending the vendor id to the questionnaire
     * URL. It parses the reply into townGasQuestion and draws it.
     */
    private void downLoadQuestions(String vendor_id)
    {
        // The reply is handled on the main thread, so showQuestions can build views directly.
        HkdayRestClient.get(Url.getQuestionnaireUrl()+vendor_id, null, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismisses the dialog that showTownGasStep reshowed. Every outcome of the request
                // dismisses it.
                progress.dismiss();
                String res = null;
                try {
                    res = new String(responseBody, "UTF-8");
                    Gson toJsonString = new Gson();
                    // A body that does not parse lands in the catch and shows the "get question
                    // failed" toast, leaving townGasQuestion unchanged.
                    townGasQuestion = toJsonString.fromJson(res, TownGasQuestion.class);
                    showQuestions();
                } catch (Exception e) {
                    Log.e("questionnaire", e.toString());
                    Toast.makeText(SinglePaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Toast.makeText(SinglePaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads each photo one after another and keeps the server's reference for each. It then puts
     * both references on the order's first product. It runs on the upload thread and blocks on
     * each request.
     */
    public void uploadPhoto(String[] paths, boolean ispath) throws Exception {

        for (int i = 0; i < paths.length; i++) {
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            // ispath true means each entry is a URI string read through the content resolver.
            // Otherwise each entry is a file path decoded directly.
            if (ispath) {
                // Quality 25 on a 0 to 100 scale shrinks the upload at the cost of image detail.
                getBitmapFromContentUri(Uri.parse(paths[i])).compress(Bitmap.CompressFormat.JPEG, 25, baos1);

            } else {
                BitmapFactory.decodeFile(paths[i]).compress(Bitmap.CompressFormat.JPEG, 25, baos1);
            }
            baos1.flush();
            baos1.close();
            // Base64.DEFAULT inserts line breaks in its output. The server receives the encoded
            // text as a form field named "image".
            byte[] photoByte1 = Base64.encode(baos1.toByteArray(), Base64.DEFAULT);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("image", new String(photoByte1)));
            // Synchronous request, which is why this method runs off the main thread.
            String s1 = new MyHttpClient().executeRequest(Url.getUploadTowngasImageUrl(), params);

            JSONObject jsonObject = new JSONObject(s1);
            // On a "success" result the "msg" field is kept as the image reference. images has two
            // slots, matching the two paths the upload runnable passes.
            if ("success".equals(jsonObject.getString("result"))) {
                images[i] = jsonObject.getString("msg");
            } else {
                // Any other result stops the loop. The order is not updated, and the runnable
                // reports "uploadfailed".
                throw new IOException("failed");
            }
        }
        ((OrderCreate.Vendors.Products) CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0)).setImages(images);
    }

    /**
     * Rebuilds the question list from townGasQuestion. It gives one radio group per question and
     * one button per option, and the checked option is written into the order.
     */
    private void showQuestions(){
        // Does nothing while the questionnaire has not loaded or failed to parse.
        if (townGasQuestion!=null)
        {
            ((ViewGroup)findViewById(R.id.questionlay)).removeAllViews();
            // The container is cleared first, so a second load replaces the questions instead of
            // adding to them.
            for (int i=0;i<townGasQuestion.getQuestions().size();i++)
            {
                // Inflated without attaching, then added at the end once its radio buttons are in
                // place.
                View view = getLayoutInflater().inflate(R.layout.towngasquestionmodel, (ViewGroup)findViewById(R.id.questionlay), false);
                ((TextView)view.findViewById(R.id.questionname)).setText(townGasQuestion.getQuestions().get(i).getName());
                RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.question1radio);
                for (int z=0;z<townGasQuestion.getQuestions().get(i).getOption().size();z++)
                {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setText(townGasQuestion.getQuestions().get(i).getOption().get(z).getOption_name());
                    radioButton.setBackgroundResource(R.drawable.rounded_corner_white_grey_button);
                    radioButton.setTextColor(getResources().getColorStateList(R.color.text_grey_white));
                    radioButton.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
                    // An empty StateListDrawable hides the usual radio circle. The button then
                    // shows only its rounded background and text.
                    radioButton.setButtonDrawable(new StateListDrawable());
                    radioGroup.addView(radioButton);

                    final int finalI = i;
                    final int finalZ = z;
                    // finalI and finalZ capture the question and option indexes for this button,
                    // since the loop variables cannot be used inside the listener.
                    radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // The answer goes into every product of each order vendor whose id
                                // matches the question's vendor. It is keyed by question id with
                                // the option value id as value.
                                for (OrderCreate.Vendors item : CartSimplifyActivity.orderCreate.getVendors()) {
                                    if (item.getVendor_id().equals(townGasQuestion.getQuestions().get(finalI).getVendor_id())) {
                                        for (OrderCreate.Vendors.Products item1 : item.getProducts()) {
                                            item1.getQuestions().put(townGasQuestion.getQuestions().get(finalI).getQuestion_id(), townGasQuestion.getQuestions().get(finalI).getOption().get(finalZ).getQuestion_option_value_id());
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Checked after the listener is attached, so each question starts with its
                    // first option recorded in the order.
                    if (z==0)
                    {
                        radioButton.setChecked(true);
                    }
                }
                ((ViewGroup)findViewById(R.id.questionlay)).addView(view);
            }
        }
    }

    /**
     * Opens the photo and questionnaire panel for a vendor. It starts the questionnaire download,
     * wires the sample, skip and photo controls, and shows photos already on disk. It returns
     * false only for a null vendor id.
     */
    private boolean showTownGasStep(String vendor_id) {
        // With no vendor id the panel stays as it was, and none of the handlers below are
        // attached.
        if (vendor_id == null) {
            return false;
        }
        towngas_CartLay.setVisibility(View.VISIBLE);
        // Reshows the existing progress dialog. downLoadQuestions dismisses it on success and on
        // failure.
        progress.show();
        downLoadQuestions(vendor_id);

        towngas_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (townGasQuestion != null) {
                    seeSampleImage(townGasQuestion.getSample_image());
                }
            }
        });

        // Skip goes straight to the confirm dialog. No photos are uploaded and the order's image
        // list is left as it was.
        skipphoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmToPay();
            }
        });

        // Slot 1 uses the file with suffix 999 and slot 2 the file with suffix 998. These are the
        // same names takePhotoFromCamera writes and uploadphotothread reads.
        String path = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg";
        mPhoto1 = new File(path);
        // A file left from an earlier attempt counts as a taken photo and is shown without asking
        // again.
        if (mPhoto1.exists()) {
            setTownGasBitmap(path, towngas_Image1);
            hasPhoto1 = true;
        }
        path = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg";
        mPhoto2 = new File(path);
        if (mPhoto2.exists()) {
            setTownGasBitmap(path, towngas_Image2);
            hasPhoto2 = true;
        }

        // ACTION_DOWN returns false so the view's own handling still runs and can detect a long
        // press. UP and CANCEL return true after restoring the image with PicUtil.changeLight(v,
        // 0).
        towngas_Image1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Passes -50 to PicUtil.changeLight while the finger is down, and 0 again on
                    // release or cancel.
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView) v, -50);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                    // A plain tap opens the saved photo when there is one, and otherwise starts
                    // taking one. After a long press, isLongClick1 is already true, so this UP
                    // only clears the flag.
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView) v, 0);
                        if(isLongClick1 == false) {
                            if(hasPhoto1) {
                                seeImage(Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg");
                            } else {
                                takePhoto(999);
                            }
                        }
                        isLongClick1 = false;
                }
                return true;
            }
        });

        towngas_Image2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView) v, -50);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView) v, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView) v, 0);
                        if(isLongClick2 == false) {
                            if(hasPhoto2) {
                                seeImage(Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg");
                            } else {
                                takePhoto(998);
                            }
                        }
                        isLongClick2 = false;
                }
                return true;
            }
        });


        // A long press retakes the photo only when one exists. Without a photo it does nothing, so
        // the UP that follows still sees false and starts takePhoto.
        towngas_Image1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(hasPhoto1) {
                    takePhoto(999);
                    isLongClick1 = true;
                }
                return true;
            }
        });
        towngas_Image2.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(hasPhoto2) {
                    takePhoto(998);
                    isLongClick2 = true;
                }
                return true;
            }
        });

        return true;
    }

    /**
     * Opens the questionnaire's sample images, passing the array under "urls".
     */
    private void seeSampleImage(String[] URI)
    {
        Intent intent = new Intent(this, TownGasSampleImageActivity.class);
        intent.putExtra("urls", URI);
        startActivity(intent);
    }

    /**
     * Opens a file path in the image viewer under the "uri" extra.
     */
    private void seeImage(String URI) {
        Intent intent = new Intent(this, ImageViewTouchActivity.class);
        intent.putExtra("uri", URI);
        startActivity(intent);
    }

    /**
     * Opens the image; ispath marks URI as a content URI.
     */
    private void seeImage(String URI, boolean ispath) {
        // ispath true puts the value under "content_uri", which the gallery and camera result
        // branches use. false uses "uri" for a plain path.
        Intent intent = new Intent(this, ImageViewTouchActivity.class);
        if (ispath) {
            intent.putExtra("content_uri", URI);
        } else {
            intent.putExtra("uri", URI);
        }
        startActivity(intent);
    }

    /**
     * Offers camera or gallery. flag (999 for slot 1, 998 for slot 2) becomes the request code,
     * and for the camera also the file name suffix.
     */
    private void takePhoto(final int flag) {
        // The left choice is the camera and the right choice the gallery, matching the label order
        // passed to dialogtwoChoose.
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinglePaymentActivity.this.takePhotoFromCamera(flag);

            }
        };
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinglePaymentActivity.this.takePhotoFromGallery(flag);
            }
        };
        AppApplication.dialogtwoChoose(SinglePaymentActivity.this, getString(R.string.pleaseselectphotoway), getString(R.string.photofromcamera),
                getString(R.string.photofromgallery), leftListener, rightListener, true);
    }

    /**
     * Starts a gallery pick whose result comes back under the slot's request code. The temp folder
     * is created first in any case.
     */
    private void takePhotoFromGallery(final int flag) {
        File folder = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/" + AppApplication.localTempImgDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Without read permission only the request is made. Granting it does not launch the
        // picker, so the user has to choose the gallery again.
        if(hasReadExternalStoragePermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, flag);
        } else {
            // onRequestPermissionsResult reacts to this code only when the permission is refused.
            requestReadExternalStoragePermission(Request_ResultCode.GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Starts the camera, saving to the temp folder under the slot's file name. It needs mounted
     * external storage and camera permission.
     */
    private void takePhotoFromCamera(final int flag) {
        String status = Environment.getExternalStorageState();
        // Without mounted storage the camera never starts, and the "no SD card" message is shown
        // instead.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                if(hasCameraPermission()) {
                    File folder = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/" + AppApplication.localTempImgDir);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // For flag 998 the file name ends in "998.jpg", the same path showTownGasStep
                    // and the upload runnable read.
                    Uri camera_uri = Uri.fromFile(new File(folder, AppApplication.localTempImgFileName + flag + ".jpg"));
                    // The target URI is stored in a static field before launch. onActivityResult
                    // falls back to it when the camera returns an intent with no data.
                    if (flag == 998) {
                        photo2_uri = camera_uri;
                    } else {
                        photo_uri = camera_uri;
                    }
                    intent.putExtra("orientation", 0);
                    //是一種int extra ，這個屬性的int值代表角度。

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, camera_uri);
                    // The result returns to onActivityResult with requestCode equal to the slot
                    // flag.
                    startActivityForResult(intent, flag);
                } else {
                    requestCameraPermission(Request_ResultCode.CAMERA_REQUEST_CODE);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SinglePaymentActivity.this, getString(R.string.noSDcard),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(SinglePaymentActivity.this, getString(R.string.noSDcard),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only refusals are handled: an empty result or a first entry that is not granted shows the
     * "operation failed" dialog. A grant does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == Request_ResultCode.GALLERY_REQUEST_CODE) {
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.operationfailed), getString(R.string.ok));
            }
        } else if(requestCode == Request_ResultCode.CAMERA_REQUEST_CODE) {
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.operationfailed), getString(R.string.ok));
            }
        }
    }

    /**
     * Request code 3 is handled only by the card scan branch of onActivityResult.
     */
    private static final int MY_SCAN_REQUEST_CODE = 3;
    /**
     * Request code for the PayPal PaymentActivity launched by createPaypalPayment.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    /**
     * Request code for the Octopus payment intent started by createOctopusPayment.
     */
    private static final int REQ_CODE = 4;
    private static final int REQ_CODE_RETRY = 5;
    /**
     * Login and register (1381) are launched with these codes, but onActivityResult has no branch
     * for them.
     */
    private static final int LOGINREQUEST = 500;
    private static final int REGISTERREQUEST = 501;

    /**
     * Public and static, so other screens fill it before starting this one. Only index 0 drives
     * the screen. deleteCashOrder and deleteOnlineOrder remove entries after payment.
     */
    public static List<Items> mItem = new ArrayList<Items>();
    /**
     * Static, so a URI picked or captured here outlives this activity instance. The upload
     * runnable prefers these URIs over the temp file paths.
     */
    private static Uri photo2_uri;
	private static Uri photo_uri;
    private Bitmap photo;
    /**
     * Temp photo files. checkOutClient deletes them after any checkout response.
     */
    private File mPhoto1, mPhoto2;

    private DefaultHttpClient httpClient;
    private Button continues;

    private float weight;
    private Spinner which_area;
    private LinearLayout shipping_address;
    private EditText address;
    private TextView product_name, pickup_address, quantity, price, total_product_price, total_price, total_shipping_fee, text_total_shipping;
    private RadioGroup shipping_layout;
    private Spinner payment_method;
    private TextView text_total_product;
    private TextView text_total_price;
    private TextView text_select_shipping;
    private ImageView product_img;
    private EditText name;
    private EditText telephone;
    /**
     * Continue-button gates. Each is set by a watcher or spinner listener, and each layout checks
     * its own subset.
     */
    private boolean name_ok, phone_ok, area_ok, payment_method_ok, address_ok, receiverAddress, receiverName, receiverPhone;

    /**
     * Parsed checkout response. Its per-method order id lists feed every payment path.
     */
    private OrderReponse orderReponse;

    /**
     * Payment code to label. Filled in onCreate and used by getPayment and setPaymentMethod.
     */
    Map<String, String> paymethod = new HashMap<String, String>();

    private ProgressDialog progress;
    private Spinner preferred_date;
    private Spinner preferred_time;

    /**
     * Product type from the intent extra. It chooses the layout in GrabInfoAsync.
     */
    private String type;

    // below are for Town Gas
    Button towngas_view, skipphoto;
    ScrollView towngas_CartLay;
    ImageView towngas_Image1, towngas_Image2;
    TownGasQuestion townGasQuestion;
    /**
     * Set when a photo file exists or a camera or gallery result arrives. Both must be true before
     * continue uploads.
     */
    boolean hasPhoto1 = false, hasPhoto2 = false;
    /**
     * Set by a long press so the UP event that ends it does not also open or take a photo.
     */
    boolean isLongClick1 = false, isLongClick2 = false;
    /**
     * Two slots filled by uploadPhoto with the server's image references, in the order the paths
     * were passed.
     */
    String[] images = new String[2];
    /**
     * -1 before any enquiry screen, 0 on the enquiry form, 1 on the photo panel. GrabInfoAsync and
     * onBackPressed read it.
     */
    private int enquiry_step = -1;
    /**
     * Side length in pixels of each square photo slot, computed in onCreate.
     */
    int w;

//    for PayPal
    private String TAG = "PayPal";
    private PaymentConfirmation confirm;
    private HttpPost httpPost;

    /**
     * Latest price check. The three tasks replace it, and nearly every method reads it.
     */
    private CheckPriceResult checkPriceResult;
    /**
     * Set true when a checkout response has been parsed. The PayPal launch thread checks it before
     * starting the payment.
     */
    private boolean threadisfinish = false;
    /**
     * "<app id>-<time in ms>", made in payFunction. Used as a suffix on merchant references and
     * matched by compareTransactionId.
     */
    private String transaction_id;
    /**
     * Order id lists returned by the Tenpay and Alipay handlers (1437), later reported by
     * completeRalvoLix.
     */
    private String tenpay_orderid_array;
    private String alipay_orderid_array;


//  for octopus
    private int octopusStatus = 0;
    /**
     * 1 means a PayPal payment is due. Later 2 means the server executed it, 3 that execution
     * failed, -1 an invalid payment and -2 that the user cancelled.
     */
    private int paypalStatus = 0;
    /**
     * Kept so onActivityResult can query the Octopus result with the same object that built the
     * intent.
     */
    private PayInit Octopuspayment;
    private String octopus_payRef;
    private String octopus_status;
    private String octopus_errMsg;
    private String octopus_orderRef;
    private String octopus_timestamp;
    private String octopus_amount;

    /**
     * Set by createOrder when the items include "code" or "coupon" types (1452), and used to
     * choose the success message.
     */
    private boolean hascode = false;
    private boolean hascoupon = false;
    /**
     * 1 means a Tenpay payment is due. alipayStatus works the same for Alipay. Neither is changed
     * after a result.
     */
    private int tenpayStatus = 0;
    private int alipayStatus = 0;

    private TextView rewardText, rewardPrice;
    private LinearLayout rewardPriceLay;
    private ImageView rewardImg;
    private Button useReward, cancelReward;
    private TextView rewardDiscount;
    private TextView rewardExtraMsg;
    private LinearLayout rewardExtraLay;
    private LinearLayout rewardRow2Lay;
    /**
     * Sent with every price check, so toggling it and running updatePriceAsync makes the server
     * apply or drop point cash.
     */
    private int usePointCash = 0; // 0 = no, 1 = yes

    /**
     * Message sent from the upload thread to uploadHandler.
     */
    Message message;
    Thread uploadPhotoThread;
    /**
     * Receives the upload result on the main thread. Replaced with a no-op Handler when the upload
     * dialog is cancelled.
     */
    Handler uploadHandler;
    ProgressDialog progress2;

    /**
     * Body of the photo upload thread. It picks the two sources, uploads them, and always sends
     * one message whose obj is "uploadsuccess" or "uploadfailed".
     */
    Runnable uploadphotothread = new Runnable() {
        public void run() {
            String[] uri = null;
            boolean ispath;
            String path = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg";
            String path2 = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg";
            if (photo_uri != null || photo2_uri != null) {
                ispath = true;
                // Slot 1 (999) comes first and slot 2 (998) second, which fixes the order of the
                // references in images.
                uri = new String[]{photo_uri != null ? photo_uri.toString() : Uri.fromFile(new File(path)).toString(),
                        photo2_uri != null ? photo2_uri.toString() : Uri.fromFile(new File(path2)).toString()};
            } else {
                // Neither URI is set, so the temp file paths are decoded directly.
                ispath = false;
                uri = new String[]{path, path2};
            }
            try {
                SinglePaymentActivity.this.uploadPhoto(uri, ispath);
                // Reads uploadHandler at this moment, so a cancel that already swapped it sends
                // the result to the no-op handler.
                message = uploadHandler.obtainMessage();
                message.obj = "uploadsuccess";

            } catch (Exception e) {
                message = uploadHandler.obtainMessage();
                message.obj = "uploadfailed";
                Log.e("towngas", e.toString());
                e.printStackTrace();
            }
            // Sent on both outcomes, so the progress dialog is always dismissed.
            uploadHandler.sendMessage(message);
        }
    };


    /**
     * Releases what this screen holds before the activity goes away.
     */
    @Override
    protected void onDestroy() {

        dismissProgressDialog();
        // The bitmap is recycled and cleared only if one was ever assigned.
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        // Stops a pending photo decode so its callback does not set a bitmap on this screen's
        // views after teardown.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Safe to call twice or with no dialog ever shown, since it checks for null and isShowing
     * first.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Used only by the service layout that offers both modes. Each choice sets shipping method 0
     * or 1 and rebuilds the layout through updateInfoAsync.
     */
    private RadioGroup.OnCheckedChangeListener check_listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup v, int cId) {
            // Delivery clears any branch address shown from an earlier pickup choice.
            if (cId == R.id.delivery) {
                pickup_address.setText("");
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(0);
                new updateInfoAsync().execute();
            }

            if (cId == R.id.pickup) {
                CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setShipping_method(1);
                new updateInfoAsync().execute();
            }
        }
    };

    /**
     * Reloads the price from the current checkPriceResult, then builds the shipping or pickup
     * layout for the first product's shipping method.
     */
    public class updateInfoAsync extends AsyncTask<String, String, Integer> {

        /**
         * Replaces the progress field with a new dialog, which dismissProgressDialog closes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(SinglePaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                // Starts from the previous result instead of mItem, so earlier server-side state
                // is carried into the new request.
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null) {
                    return 200;
                } else {
                    return 404;
                }
            } catch (Exception e) {
                Log.e("UpdateSync E", String.valueOf(e));
                return 403;
            }
        }

        /**
         * Runs on the main thread. On 200 it redraws totals and rebuilds the layout. Either
         * failure code shows a dialog and finishes the activity.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d("UpdateSync", Integer.toString(result));
            dismissProgressDialog();
            if (result == 200) {
                updateProductAndTotalPrice();
                // 0 builds the shipping layout and 1 the pickup layout. 2 (enquiry) and any other
                // value keep the current layout.
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method()) {
                    case 0:
                        initShippingLayout();
                        break;
                    case 1:
                        initPickUpLayout();
                        break;
                    case 2: //enquiry
                        break;
                }
                // Re-applied after the layout because initShippingLayout and initPickUpLayout each
                // set their own continue listener.
                if (checkPriceResult.getVendors().get(0).isOverweight()) {
                    continues.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.productoverweight), getString(R.string.confirm));
                        }
                    });
                }
            } else if (result == 404) {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            } else {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            }
        }
    }


    /**
     * Shows the price check's error list and returns false when there is one. A null or empty list
     * returns true.
     */
    private boolean noCheckoutError() {
        // A null list counts as no errors.
        if (checkPriceResult.getError() != null && checkPriceResult.getError().size() > 0) {
            String error_msg = "";
            for (String error_msg1 : checkPriceResult.getError()) {
                // Each message gets "<br>" after it. ["A", "B"] becomes "A<br>B<br>".
                error_msg = error_msg + error_msg1 + "<br>";
            }

            AppApplication.dialogoneChoose(SinglePaymentActivity.this, error_msg, getString(R.string.ok));
            return false;
        }
        return true;
    }

    /**
     * Handles a payment spinner pick. It records the method, adjusts the product price for online
     * or cash methods, and reloads the price.
     */
    @SuppressLint("DefaultLocale")
    private void setPaymentMethod (int position) {
        // Position 0 is the hint row.
        if (position > 0) {

            payment_method_ok = true;

            // Points above 0 reveal the reward row.
            if(checkPriceResult.getReward().getPoints() > 0) {
                rewardPriceLay.setVisibility(View.VISIBLE);
            }


            // A copy of the server's method list, filtered to codes paymethod knows, in server
            // order. This is the same filter and order getPayment uses.
            List<String> shown = new ArrayList<String>(checkPriceResult.getPayment_methods());
            // Duplicates in the server list survive retainAll, and getPayment adds a label for
            // each one too, so the indexes still line up.
            shown.retainAll(paymethod.keySet());
            // Server ["Cash_7", "X", "Paypal"] gives rows [hint, Cash_7 label, Paypal label] and
            // shown ["Cash_7", "Paypal"]. Position 2 therefore stores "Paypal".
            CartSimplifyActivity.orderCreate.getVendors().get(0).setPayment_method(shown.get(position - 1));
            // These four codes are the online methods that can use reward points. The reward
            // buttons get listeners only here.
            if (CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Paypal") || CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Payease") ||
                    CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Octopus") ||
                    CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().equals("Ali-pay")) {

                // Both buttons set usePointCash and reload the price. updatePriceAsync then
                // redraws the reward rows from the server's answer.
                useReward.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 1;
                        new updatePriceAsync().execute();
                    }
                });

                cancelReward.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePointCash = 0;
                        new updatePriceAsync().execute();
                    }
                });

                // The product's price is reset only when the order's first product is still the
                // displayed item.
                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                    int selectoptions = 0;

                    // Compares option arrays pair by pair at each index. Every option must match
                    // for the pay price to be used.
                    for (int i = 0; i < mItem.get(0).getSelect_options().size(); i++) {
                        if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(i), mItem.get(0).getSelect_options().get(i))) {
                            selectoptions++;
                        }
                    }
                    // With two options that both match, selectoptions is 2, and the online price
                    // is applied.
                    if (selectoptions == mItem.get(0).getSelect_options().size()) {
                        // "$" and "," are stripped, so "$1,200.00" becomes "1200.00".
                        CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                        mItem.get(0).setFinal_price(mItem.get(0).getPay_price().replace("$", "").replace(",", ""));
                    }
                }
            } else if (CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method().contains("Cash")) {
                // Cash methods never use point cash, so the discount row is hidden.
                rewardRow2Lay.setVisibility(View.GONE);

                if (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getProduct_id().equals(mItem.get(0).get_product_id())) {
                    int selectoptions = 0;
                    for (int i = 0; i < mItem.get(0).getSelect_options().size(); i++) {
                        if (Arrays.equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getOption().get(i), mItem.get(0).getSelect_options().get(i))) {
                            selectoptions++;
                        }
                    }
                    // The cash price is applied only when the options match and the item has a
                    // cash price.
                    if (selectoptions == mItem.get(0).getSelect_options().size() && mItem.get(0).getCash_price() != null) {
                        CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).setPrice(getCashPrice(0));
                        mItem.get(0).setFinal_price(getCashPrice(0));
                    }
                }
            }
            // Runs for every non-hint pick, including methods that are neither online nor cash, so
            // the per-method amounts are recomputed.
            new updatePriceAsync().execute();

        } else {
            // Picking the hint row again blocks continue until a method is chosen.
            payment_method_ok = false;
        }
    }

    /**
     * Cash price for mItem[index]: cash price plus pay price minus list price. A matching
     * promotion code with a real percentage applies it to the same sum built with pay_price_temp.
     */
    private String getCashPrice(int index) {
        // No promotion codes means the plain formula at the end.
        if (CartSimplifyActivity.promotionCode != null) {
            for (int i = 0; i < CartSimplifyActivity.promotionCode.length; i++) {
                if (CartSimplifyActivity.promotionCode[i].getProduct_id().equals(mItem.get(index).get_product_id())) {
                    // A percentage that is null, the text "null" or "0" falls through to the
                    // break, and then to the plain formula.
                    if (CartSimplifyActivity.promotionCode[i].getDiscount_percent() != null
                            && !CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("null")
                            && !CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("0")) {
                        // If the fields parse to cash 90, temp pay price 100, price 100 and
                        // discount 10, the result is (90 + 100 - 100) * (100 - 10) / 100 = 81.0,
                        // returned as "81.0".
                        return Float.toString((NumberFormat.convertPriceStringToFloat(mItem.get(index).getCash_price())
                                + NumberFormat.convertPriceStringToFloat(mItem.get(index).getPay_price_temp())
                                - NumberFormat.convertPriceStringToFloat(mItem.get(index).get_price()))
                                * (100 - Float.parseFloat(CartSimplifyActivity.promotionCode[i].getDiscount_percent().replace("$", "").replace(",", ""))) / 100);
                    }
                    // Only the first code for this product is looked at.
                    break;
                }
            }
        }
        // With cash 90, pay price 100 and price 100 this returns "90.0".
        return Float.toString(NumberFormat.convertPriceStringToFloat(mItem.get(index).getCash_price())
                + NumberFormat.convertPriceStringToFloat(mItem.get(index).getPay_price())
                - NumberFormat.convertPriceStringToFloat(mItem.get(index).get_price()));
    }

    /**
     * Replaces the shared order with a new one holding one vendor (price-result vendor 0) and,
     * when the vendors match, one product built from mItem[0].
     */
    private void initOrderCreate() {
        // Everything earlier screens stored in the shared order is dropped here.
        CartSimplifyActivity.orderCreate = new OrderCreate();

        List<OrderCreate.Vendors> vendors_list = new ArrayList<OrderCreate.Vendors>();
        // Only the vendor id is set. The remaining constructor arguments are null until the
        // layouts and price updates fill them in.
        vendors_list.add(new OrderCreate.Vendors(checkPriceResult.getVendors().get(0).getVendor_id(), null, null, null, null, null, null, null, null, null, null, null, null, null));
        CartSimplifyActivity.orderCreate.setVendors(vendors_list);

        // The product is added only when vendor 0 and product 0 of the price result share a vendor
        // id.
        if (checkPriceResult.getVendors().get(0).getVendor_id().equals(checkPriceResult.getProducts().get(0).getVendor_id())) {

            // The starting price is the item's pay price with "$" and "," removed.
            // setPaymentMethod may later replace it with a cash price.
            CartSimplifyActivity.orderCreate.getVendors().get(0).addProduct(new OrderCreate.Vendors.Products(checkPriceResult.getProducts().get(0).getProduct_id(), mItem.get(0).getIsdelivey(), null, null, mItem.get(0).getSelect_options(), mItem.get(0).get_quantity(), mItem.get(0).getPay_price().replace("$", "").replace(",", ""), mItem.get(0).getPromotion_code(), mItem.get(0).isProcode_price()));
        }
    }

    /**
     * Returns the spinner rows: a hint, then a label for each server method code that paymethod
     * knows, in server order. Unknown codes get no row.
     */
    private List<String> getPayment() {
        List<String> payments = new ArrayList<String>();
        payments.add(getString(R.string.pleaseselect));
        for (int i = 0; i < checkPriceResult.getPayment_methods().size(); i++) {
            // Filters on the keys only. The label is whatever onCreate put in the map.
            if (paymethod.containsKey(checkPriceResult.getPayment_methods().get(i))) {
                payments.add(paymethod.get(checkPriceResult.getPayment_methods().get(i)));
            }
        }
        return payments;
    }

    /**
     * Reloads the price without changing the layout. It redraws totals, the shipping fee and the
     * reward rows, and stores the amount for the chosen payment method in the order.
     */
    public class updatePriceAsync extends AsyncTask<String, String, Integer> {

        /**
         * Like updateInfoAsync, it replaces the progress field with its own dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(SinglePaymentActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                // Sends the current usePointCash, so reward toggles take effect on this call.
                checkPriceResult = CartHelper.grabCartInfo(checkPriceResult, "3", usePointCash);
                if (checkPriceResult != null) {
                    return 200;
                } else {
                    return 404;
                }
            } catch (Exception e) {
                return 403;
            }
        }

        /**
         * Runs on the main thread. Every failure finishes the activity through the same dialog as
         * the first load.
         */
        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == 200) {
                updateProductAndTotalPrice();
                // Only shipping (method 0) has a fee to copy. Pickup and other methods change
                // nothing here.
                switch (CartSimplifyActivity.orderCreate.getVendors().get(0).getProducts().get(0).getShipping_method()) {
                    case 0:
                        updateShippingPrice();
                        break;
                    case 1:
                        break;
                }

                // Re-applied after each refresh, since the server may now report the vendor as
                // overweight.
                if (checkPriceResult.getVendors().get(0).isOverweight()) {
                    continues.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AppApplication.dialogoneChoose(SinglePaymentActivity.this, getString(R.string.productoverweight), getString(R.string.confirm));
                        }
                    });
                }

                // The total used for online amounts. It switches to the after-reward total only
                // when point cash is active.
                String pay_code = "order_total";
                // Without a chosen method, none of the reward UI or amounts below are touched.
                if(payment_method_ok) {
                    // A null reward skips the reward rows, but the amounts below are still
                    // computed.
                    if (checkPriceResult.getReward() != null) {
                        int reward_point = checkPriceResult.getReward().getPoints();
                        if (reward_point > 0) {
                            Log.d("Use Point Cash?", Boolean.toString(checkPriceResult.getReward().getUsing_point_cash()));
                            String reward_text_color = checkPriceResult.getReward().getDescription().getColor();
                            // The server says point cash is applied. Whether it is usable is then
                            // decided by the description's active flag.
                            if(checkPriceResult.getReward().getUsing_point_cash()) {
                                Log.d("Reward Active?", Boolean.toString(checkPriceResult.getReward().getDescription().getActive()));
                                if (checkPriceResult.getReward().getDescription().getActive()) {
                                    // The online amounts below now read the
                                    // "order_total_after_reward" line.
                                    pay_code = "order_total_after_reward";
                                    rewardRow2Lay.setVisibility(View.VISIBLE);

                                    if (!checkPriceResult.getReward().getDescription().getIcon()) {
                                        rewardImg.setVisibility(View.GONE);
                                    }
                                    rewardDiscount.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    rewardDiscount.setTextColor(Color.parseColor(reward_text_color));

                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setTextSize(16);
                                    useReward.setVisibility(View.GONE);
                                    rewardPrice.setVisibility(View.VISIBLE);
                                    for (CheckPriceResult.TotalDataEntity item : checkPriceResult.getTotal_data()) {
                                        if ("point_cash_amount".equals(item.getCode())) {
                                            Log.d("point cash amount text", item.getName());
                                            rewardText.setText(item.getName());
                                            rewardPrice.setText(item.getDisplay());
                                            // The point cash value from the "point_cash_amount"
                                            // line is stored in the order. checkOutClient later
                                            // sends it to the pay-later call as the amount.
                                            CartSimplifyActivity.orderCreate.getReward().setPoint_cash(item.getValue());
                                        }
                                    }
                                    rewardText.setTextColor(Color.parseColor(reward_text_color));
                                    rewardPrice.setTextColor(Color.parseColor(reward_text_color));
                                    // Marks point cash as used in the order that checkOutClient
                                    // sends.
                                    CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(1);
                                } else {
                                    // Point cash was requested but is not active, so the use
                                    // button is shown greyed out and disabled.
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                }
                                rewardText.setTextColor(Color.parseColor(reward_text_color));
                            } else {
                                // Offered only when the reward is active and, if every item is
                                // charity, no extra message is set. Otherwise the button is
                                // disabled and the description shown.
                                if(checkPriceResult.getReward().getDescription().getActive() && (!checkPriceResult.getReward().getAll_is_charity() || checkPriceResult.getReward().getExtra_message().equals(""))) {
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    rewardText.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#ff7575"));
                                    useReward.setEnabled(true);
                                    // Reset so the next refresh does not request point cash the
                                    // user has not chosen.
                                    usePointCash = 0;
                                } else {
                                    // Disabled state: grey button, no discount row, description
                                    // text shown instead.
                                    rewardRow2Lay.setVisibility(View.GONE);
                                    useReward.setVisibility(View.VISIBLE);
                                    rewardPrice.setVisibility(View.GONE);
                                    useReward.setBackgroundColor(Color.parseColor("#a6a6a6"));
                                    useReward.setEnabled(false);
                                    rewardText.setVisibility(View.VISIBLE);
                                    rewardText.setText(checkPriceResult.getReward().getDescription().getMessage());
                                    if(reward_text_color != null) {
                                        rewardText.setTextColor(Color.parseColor(reward_text_color));
                                    }
                                }
                                // Not using point cash, so the order says 0 whichever branch ran.
                                CartSimplifyActivity.orderCreate.getReward().setUse_point_cash(0);
                            }

                            // A non-empty extra message gets its own row in the reward colour. An
                            // empty one hides the row.
                            if(!checkPriceResult.getReward().getExtra_message().equals("")) {
                                rewardExtraLay.setVisibility(View.VISIBLE);
                                rewardExtraMsg.setText(checkPriceResult.getReward().getExtra_message());
                                if (reward_text_color != null) {
                                    rewardExtraMsg.setTextColor(Color.parseColor(reward_text_color));
                                }
                            } else {
                                rewardExtraLay.setVisibility(View.GONE);
                            }
                        }

                    }

                    // The method normally comes from vendor 0. The free-shipping block is read
                    // only when the order has no vendors.
                    String paymentmethod = null;
                    if (CartSimplifyActivity.orderCreate.getVendors().size() > 0) {
                        paymentmethod = CartSimplifyActivity.orderCreate.getVendors().get(0).getPayment_method();
                    } else if (CartSimplifyActivity.orderCreate.getFree_shipping().getVendors().size() > 0) {
                        paymentmethod = CartSimplifyActivity.orderCreate.getFree_shipping().getPayment_method();
                    }

                    // Stays 0 when no price-result vendor matches vendor 0 of the order.
                    float total_price = 0;
                    for (CheckPriceResult.VendorsEntity item : checkPriceResult.getVendors()) {
                        if (item.getVendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(0).getVendor_id())) {
                            total_price = item.getTotal();
                        }
                    }
                    // Locale.US keeps a dot as the decimal mark. 123.456f is stored as "123.46".
                    CartSimplifyActivity.orderCreate.getVendors().get(0).setTotal_price(String.format(Locale.US, "%.2f", total_price));

                    // Only the chosen method gets a non-zero amount and the rest are "0.0".
                    // checkOutClient later tests each for > 0 to decide which payment flow to
                    // start.
                    float paypal_amount = 0;
                    if ("Paypal".equals(paymentmethod)) {
                        paypal_amount = getTotalPriceFloat(pay_code);
                    }
                    CartSimplifyActivity.orderCreate.setPaypal_amount(String.valueOf(paypal_amount));

                    float payease_amount = 0;
                    if ("Payease".equals(paymentmethod)) {
                        payease_amount = getTotalPriceFloat(pay_code);
                    }
                    CartSimplifyActivity.orderCreate.setPayease_amount(String.valueOf(payease_amount));

                    float octopus_amount = 0;
                    if ("Octopus".equals(paymentmethod)) {
                        octopus_amount = getTotalPriceFloat(pay_code);
                    }
                    // Octopus alone is formatted through NumberFormat.formatFloatWith4she5ruString
                    // with 1, not String.valueOf.
                    CartSimplifyActivity.orderCreate.setOctopus_amount(NumberFormat.formatFloatWith4she5ruString(octopus_amount, 1));

                    float alipay_amount = 0;
                    if ("Ali-pay".equals(paymentmethod)) {
                        alipay_amount = getTotalPriceFloat(pay_code);
                    }
                    CartSimplifyActivity.orderCreate.setAlipay_amount(String.valueOf(alipay_amount));

                    float tenpay_amount = 0;
                    if ("Tenpay_deprecated".equals(paymentmethod)) {
                        tenpay_amount = getTotalPriceFloat(pay_code);
                    }
                    CartSimplifyActivity.orderCreate.setTenpay_amount(String.valueOf(tenpay_amount));
                }
            } else if (result == 404) {
                // Either failure finishes the activity, even when this was only a reward toggle.
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            } else {
                dialogOneChooseAndFinishActivity(getString(R.string.obtainproductinforfailed),
                        getString(R.string.confirm));
            }
        }
    }

    /**
     * Shows the name and phone fields. Each edit goes into static cache fields and the order. A
     * logged-in user's profile values are filled in.
     */
    private void customerInfo() {
        LinearLayout customer_info_layout = (LinearLayout) findViewById(R.id.customer_info_layout);
        customer_info_layout.setVisibility(View.VISIBLE);

        // Looked up again although onCreate already bound the same ids.
        name = (EditText) findViewById(R.id.name);
        telephone = (EditText) findViewById(R.id.telephone);
        final CheckBox ischeckbox = (CheckBox) findViewById(R.id.address_checkbox);

        // The flag is read in dialogPayChoose, where true sends the entered details to the profile
        // edit endpoint.
        ischeckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                CartSimplifyActivity.isAddressChecked = arg1;
            }
        });

        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text clears name_ok and blocks continue. The same rule applies to the
                // phone with phone_ok.
                name_ok = !s.toString().isEmpty();
                CartSimplifyActivity.customer_name = s.toString();
                CartSimplifyActivity.orderCreate.setCustomer_name(s.toString());
            }
        });
        // Set after the watcher is attached, so a profile name also sets name_ok and the order's
        // customer name.
        if (AppApplication.isHasLogin()) {
            name.setText(UserActivity.usermsg.get(0).getFirstname());
        }

        telephone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone_ok = !s.toString().isEmpty();
                CartSimplifyActivity.customer_telephone = s.toString();
                CartSimplifyActivity.orderCreate.setCustomer_telephone(s.toString());
            }
        });
        if (AppApplication.isHasLogin()) {
            telephone.setText(UserActivity.usermsg.get(0).getTelephone());
        }

        LinearLayout checkbox = (LinearLayout) findViewById(R.id.checkbox_layout);
        // A profile missing a name or phone forces the checkbox on and hides it, so the entered
        // details are saved to the profile at payment.
        if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0 && (TextUtils.isEmpty(UserActivity.usermsg.get(0).getFirstname()) || TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone()))) {
            checkbox.setVisibility(View.GONE);
            ischeckbox.setChecked(true);
            CartSimplifyActivity.isAddressChecked = true;
        } else {
            // Otherwise the checkbox shows the cached choice and can be changed.
            ischeckbox.setChecked(CartSimplifyActivity.isAddressChecked);
            checkbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the confirm dialog. Octopus orders over 1000 are stopped with a message instead.
     */
    private void confirmToPay() {
        // The Octopus amount is null until updatePriceAsync has run with a method chosen. "1000.5"
        // is over the limit and stops here, "1000.0" is not.
        if (CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 1000) {
            AppApplication.dialogoneChoose(SinglePaymentActivity.this,
                    getString(R.string.octopusexceed),
                    getString(R.string.ok));
        } else if (CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 0) {
            // Octopus orders of more than 0 get their own confirm text. All others get the generic
            // one.
            dialogPayChoose(getString(R.string.octopusconfirmthisorder),
                    getString(R.string.ok),
                    getString(R.string.cancel));
        } else {
            dialogPayChoose(getString(R.string.confirmthisorder),
                    getString(R.string.ok),
                    getString(R.string.cancel));
        }
    }

    /**
     * Shows the confirm dialog. The listener that pays saves the profile if the address checkbox
     * is set, then calls payFunction.
     */
    protected void dialogPayChoose(String left, String leftButton, String rightButton) {
        // Only dismisses the dialog, so the order stays as it is.
        final View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();

            }
        };
        // Dismisses the dialog, posts a profile update when isAddressChecked is true, and always
        // calls payFunction.
        final View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                // The profile update is sent without waiting for its reply, and payment starts
                // straight after.
                if (CartSimplifyActivity.isAddressChecked) {
                    RequestParams params = new RequestParams();
                    params.put("firstname", CartSimplifyActivity.customer_name);
                    params.put("lastname", " ");
                    params.put("telephone", CartSimplifyActivity.customer_telephone);
                    // Saved-address case: the first saved address id is sent. The address text is
                    // added only when a shipping address is cached.
                    if (UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0) {
                        params.put("address_id", UserActivity.usermsg.get(0).getAddress().get(0).getAddress_id());
                        if (CartSimplifyActivity.shipping_address != null) {
                            params.put("address", CartSimplifyActivity.shipping_address.trim());
                        }
                    } else {
                        // No saved address: id "0" is sent with the cached shipping address.
                        // Without a cached address only the name and phone go out.
                        if (CartSimplifyActivity.shipping_address != null) {
                            params.put("address_id", "0");
                            params.put("address", CartSimplifyActivity.shipping_address.trim());
                        }
                    }

                    // A successful reply only updates the in-memory profile in
                    // UserActivity.usermsg. The body is decoded but not inspected.
                    HkdayRestClient.post(Url.getEditUrl(), params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String response = new String(responseBody, "UTF-8");
                                // Ensures the profile has a first address entry before it is
                                // written.
                                if (UserActivity.usermsg.get(0).getAddress() == null) {
                                    UserActivity.usermsg.get(0).setAddress(new ArrayList<UserAddress>());
                                }
                                if (UserActivity.usermsg.get(0).getAddress().isEmpty()) {
                                    UserAddress ua = new UserAddress("", "");
                                    UserActivity.usermsg.get(0).getAddress().add(ua);
                                }
                                if (CartSimplifyActivity.shipping_address != null) {
                                    UserActivity.usermsg.get(0).getAddress().get(0).setAddress(CartSimplifyActivity.shipping_address.trim());
                                }
                                UserActivity.usermsg.get(0).setTelephone(CartSimplifyActivity.customer_telephone);
                                UserActivity.usermsg.get(0).setFirstname(CartSimplifyActivity.customer_name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", e.toString());
                                Toast.makeText(SinglePaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Log.e("error", e.toString());
                            Toast.makeText(SinglePaymentActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Called whether or not the profile update was sent.
                payFunction();
            }
        };
        // rightButton (cancel) is passed before leftButton (ok), alongside leftListener and
        // rightListener in that order.
        AppApplication.dialogtwoChoose(SinglePaymentActivity.this, left, rightButton, leftButton, leftListener, rightListener);
    }

    /**
     * Makes a new transaction id and creates the order. With an empty mItem only a toast is shown.
     */
    private void payFunction() {
        if (mItem.size() > 0) {
            Time time1 = new Time();
            time1.setToNow();
            // An app id of "42" and a time of 123456789 ms give "42-123456789".
            transaction_id = AppApplication.getId() + "-" + time1.toMillis(true);
            createOrder();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.totalmoneycanto), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading dialog, marks code items, splits coupon products into one-unit entries,
     * then posts the checkout.
     */
    private void createOrder() {

        // Dismissed by checkOutClient or payLaterClient once the server answers.
        progress = ProgressDialog.show(SinglePaymentActivity.this, "", getString(R.string.loading));

//            check if has code
        for (Items item : mItem) {
            // A "code" item changes the final success message to mention the code's time limit.
            if (item.getType().equals("code")) {
                hascode = true;
            }
            if (item.getType().equals("charity")) {
                Log.d("checkout", Integer.toString(item.getRecceipt()));
            }
        }

        //check if has coupon product, then split the number.
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            for (int z = 0; z < CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().size(); z++) {
                for (int k = 0; k < mItem.size(); k++) {
                    // A product matching a "coupon" item is removed and re-added once per unit,
                    // with quantity "1".
                    if (CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(z).getProduct_id().equals(mItem.get(k).get_product_id()) && mItem.get(k).getType().equals("coupon")) {
                        hascoupon = true;
                        OrderCreate.Vendors.Products product_temp = CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(z);
                        // Removing at z shifts the next product into slot z, and the loop's z++
                        // then passes over it.
                        CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().remove(z);
                        int quantity = Integer.valueOf(product_temp.getQuantity());
                        // Every added copy is the same object. Quantity 3 turns one entry into
                        // three references to that object, each serialized separately by Gson.
                        product_temp.setQuantity("1");
                        for (int s = 0; s < quantity; s++) {
                            CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().add(product_temp);
                        }
                    }
                }
            }
        }

        // The order is now final and is sent as it stands.
        checkOutClient();
    }

    /**
     * Sends the whole order as JSON and handles the reply. Cash and enquiry ids go to pay-later,
     * and online methods go to the first due payment app.
     */
    private void checkOutClient() {
        RequestParams params = new RequestParams();

        Gson toJsonString = new Gson();
        // The full shared order, including questionnaire answers and image references, is sent as
        // one "order" form field.
        params.put("order", toJsonString.toJson(CartSimplifyActivity.orderCreate));
        Log.i("order", "order:" + toJsonString.toJson(CartSimplifyActivity.orderCreate));

        // Each status becomes 1 only for an amount above 0. The amounts are set in
        // updatePriceAsync.
        if (CartSimplifyActivity.orderCreate.getOctopus_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) > 0) {
            octopusStatus = 1;
        } else {
            octopusStatus = 0;
        }
        if (CartSimplifyActivity.orderCreate.getPaypal_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getPaypal_amount()) > 0) {
            paypalStatus = 1;
        } else {
            paypalStatus = 0;
        }
        if (CartSimplifyActivity.orderCreate.getTenpay_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getTenpay_amount()) > 0) {
            tenpayStatus = 1;
        } else {
            tenpayStatus = 0;
        }
        if (CartSimplifyActivity.orderCreate.getAlipay_amount() != null && Float.valueOf(CartSimplifyActivity.orderCreate.getAlipay_amount()) > 0) {
            alipayStatus = 1;
        } else {
            alipayStatus = 0;
        }

        // The reply is handled on the main thread. A body containing "Order_id" is parsed, and
        // bodies containing "warning" or "error" are read as a JSON array.
        HkdayRestClient.post(Url.getCheckoutUrl(), params, 90000, new AsyncHttpResponseHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    String cash_orderid_array;
                    Log.i("resp", res);

                    // A substring check on the raw body decides the branch.
                    if (res.contains("Order_id")) {
                        try {
                            Gson toJsonString = new Gson();
                            orderReponse = toJsonString.fromJson(res, OrderReponse.class);
                            threadisfinish = true; // read once by createPaypalPayment's thread

                            RequestParams params1 = new RequestParams();
                            // No cash or enquiry ids means the order was for an online method, or
                            // for one with no status flag.
                            if (!orderReponse.getOrder_id().containsKey("Cash") && !orderReponse.getOrder_id().containsKey("Enquiry")) {
                                // Cash and enquiry items are removed from mItem first. Then the
                                // first due method runs in the order PayPal, Octopus, Tenpay,
                                // Alipay.
                                if (paypalStatus == 1 || octopusStatus == 1 || tenpayStatus == 1 || alipayStatus == 1) {
                                    // Despite its name, it removes mItem entries for vendors whose
                                    // method is cash or enquiry. The online vendor's items are
                                    // removed later, after payment.
                                    deleteCashOrder();
                                    progress.dismiss();
                                    if (paypalStatus == 1) {
                                        createPaypalPayment();
                                    } else if (octopusStatus == 1) {
                                        Log.i("createoctopus", "2");
                                        createOctopusPayment();


                                    } else if (tenpayStatus == 1) {
                                        tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SinglePaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
                                    } else if (alipayStatus == 1) {
                                        alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SinglePaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
                                    } else {
                                        Toast.makeText(getApplication(), "Invalid Payment method", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // No online payment is due: the ids from makePaymentTypeArray
                                    // go to pay-later, with the point cash amount if one was set.
                                    String orderid_array = makePaymentTypeArray();
                                    params1.add("order_id", orderid_array);
                                    // No point cash gives amount "0" and type "normal". Otherwise
                                    // the stored point cash is sent with type "point_cash".
                                    if (CartSimplifyActivity.orderCreate.getReward().getPoint_cash() == null) {
                                        params1.add("amount", "0");
                                        params1.add("type", "normal");
                                    } else {
                                        params1.add("amount", CartSimplifyActivity.orderCreate.getReward().getPoint_cash());
                                        params1.add("type", "point_cash");
                                    }
                                    payLaterClient(params1);
                                }
                            } else {
                                // Builds "[...]" from the cash ids and then the enquiry ids.
                                cash_orderid_array = "[";
                                if (orderReponse.getOrder_id().get("Cash") != null) {
                                    for (int z = 0; z < orderReponse.getOrder_id().get("Cash").length; z++) {
                                        if (z < orderReponse.getOrder_id().get("Cash").length - 1) {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get("Cash")[z] + ",";
                                        } else {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get("Cash")[z];
                                        }
                                    }
                                    // A trailing comma is added after the cash ids. It is removed
                                    // at 2204 when there are no enquiry ids, so cash [11, 12]
                                    // alone gives "[11,12]" and cash [11] with enquiry [20] gives
                                    // "[11,20]".
                                    cash_orderid_array = cash_orderid_array + ",";
                                }
                                if (orderReponse.getOrder_id().get("Enquiry") != null) {
                                    for (int z = 0; z < orderReponse.getOrder_id().get("Enquiry").length; z++) {
                                        if (z < orderReponse.getOrder_id().get("Enquiry").length - 1) {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get("Enquiry")[z] + ",";
                                        } else {
                                            cash_orderid_array = cash_orderid_array + orderReponse.getOrder_id().get("Enquiry")[z];
                                        }
                                    }
                                } else {
                                    cash_orderid_array = cash_orderid_array.substring(0, cash_orderid_array.length() - 1);
                                }
                                cash_orderid_array = cash_orderid_array + "]";

                                params1.add("order_id", cash_orderid_array);
                                // The amount is the order's total price, not a point cash value.
                                params1.add("amount", CartSimplifyActivity.orderCreate.getTotal_price());
                                params1.add("type", "normal");
                                Log.e("PARAMS", cash_orderid_array);
                                payLaterClient(params1);
                            }

                        } catch (Exception e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Log.e("order id error", e.toString());
                            Toast.makeText(getApplication(), getString(R.string.addorderfailed), Toast.LENGTH_SHORT).show();
                            Log.i("handle with adding order", res);
                        }
                    } else if (res.contains("warning")
                            || res.contains("error")) {
                        progress.dismiss();
                        // The body is read as an array and only its first object is shown.
                        JSONArray array = new JSONArray(res);
                        JSONObject object = array.getJSONObject(0);
                        if (object.has("warning")) {
                            Toast.makeText(
                                    getApplication(),
                                    getString(R.string.addorderfailed)
                                            + "<br>"
                                            + object.getString("warning"),
                                    Toast.LENGTH_SHORT).show();
                        } else if (object.has("error")) {
                            Toast.makeText(
                                    getApplication(),
                                    getString(R.string.addorderfailed)
                                            + "<br>"
                                            + object.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        Log.i("handle with adding order", res);
                    } else {
                        // Any other reply is treated as a failed checkout.
                        progress.dismiss();
                        Toast.makeText(getApplication(),
                                "Create PayPal payment fail", Toast.LENGTH_SHORT)
                                .show();
                        Log.i("handle with adding order", res);
                    }
                    // The temp photos are deleted after any checkout reply that reaches this
                    // point, successful or not.
                    if (mPhoto1 != null && mPhoto1.exists()) {
                        mPhoto1.delete();
                    }
                    if (mPhoto2 != null && mPhoto2.exists()) {
                        mPhoto2.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(SinglePaymentActivity.this, getString(R.string.networkfailed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request only dismisses the dialog and shows a timeout toast. The order
                // is not retried.
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(SinglePaymentActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins the order ids of the first method found, checked in the order Paypal, Payease,
     * Octopus, Tenpay_deprecated, Ali-pay. Paypal [5, 6] gives "[5,6]", and no match gives "[]".
     */
    private String makePaymentTypeArray() {
        String orderid_array = "[";

        // Only one method's ids are ever included, even if the reply holds several.
        if (orderReponse.getOrder_id().get("Paypal") != null) {
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Paypal").length; i++) {
                if (i < orderReponse.getOrder_id()
                        .get("Paypal").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Paypal")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Paypal")[i];
                }
            }
        } else if (orderReponse.getOrder_id().get("Payease") != null) {
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Payease").length; i++) {
                if (i < orderReponse.getOrder_id()
                        .get("Payease").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Payease")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Payease")[i];
                }
            }
        } else if (orderReponse.getOrder_id().get("Octopus") != null) {
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Octopus").length; i++) {
                if (i < orderReponse.getOrder_id()
                        .get("Octopus").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Octopus")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Octopus")[i];
                }
            }
        } else if (orderReponse.getOrder_id().get("Tenpay_deprecated") != null) {
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Tenpay_deprecated").length; i++) {
                if (i < orderReponse
                        .getOrder_id().get("Tenpay_deprecated").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse
                            .getOrder_id().get("Tenpay_deprecated")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse
                            .getOrder_id().get("Tenpay_deprecated")[i];
                }
            }
        } else if (orderReponse.getOrder_id().get("Ali-pay") != null) {
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Ali-pay").length; i++) {
                if (i < orderReponse.getOrder_id()
                        .get("Ali-pay").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Ali-pay")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Ali-pay")[i];
                }
            }
        }
        orderid_array = orderid_array + "]";
        return orderid_array;
    }

    /**
     * Posts the pay-later request. On "Success" it clears cash items and starts any due online
     * payment, or shows the success dialog.
     */
    private void payLaterClient(RequestParams params) {
        HkdayRestClient.post(Url.getPayLaterUrl(), params, 90000, new AsyncHttpResponseHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                // Dismissed before the body is read, so every outcome closes the dialog.
                progress.dismiss();
                try {
                String res = new String(responseBody, "UTF-8");

                    // A substring check on the raw body.
                    if (res.contains("Success")) {
//                                  delete the orders that have been checked out
                        deleteCashOrder();
                        if (paypalStatus == 1) {
                            createPaypalPayment();
                        } else if (octopusStatus == 1) {
                            Log.i("createoctopus", "1");
                            createOctopusPayment();



                        } else if (tenpayStatus == 1) {
                            tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SinglePaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
                        } else if (alipayStatus == 1) {
                            alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SinglePaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
                        } else {
                            // No online payment is due, so the final message is chosen from the
                            // code and coupon flags.
                            hasCodeOrNot("");
                        }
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
                Toast.makeText(SinglePaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes from mItem every item whose vendor pays by cash or enquiry, then shows the "order
     * added" toast whatever was removed.
     */
    protected void deleteCashOrder() {
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            // Cash methods are matched by "Cash" in the code, so both "Cash_7" and "Cash_30"
            // count.
            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method().contains("Cash")
                    || CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method().equals("Enquiry")) {
                // Walks backwards so removing an item does not shift the ones still to be checked.
                for (int z = mItem.size() - 1; z > -1; z--) {
                    if (mItem.get(z).get_vendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id())) {
                        mItem.remove(z);
                    }
                }
            }
        }
        Toast.makeText(getApplication(), getString(R.string.addordersuccess), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the items of vendors that paid with this method. Callers pass it after a payment
     * succeeds.
     */
    protected void deleteOnlineOrder(String paymentmethod) {
        Log.i("deleteonline", paymentmethod);
        for (int i = 0; i < CartSimplifyActivity.orderCreate.getVendors().size(); i++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(i).getPayment_method().equals(paymentmethod)) {
                Log.i("deleteonline", "1");
                for (int z = mItem.size() - 1; z > -1; z--) {
                    if (mItem.get(z).get_vendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(i).getVendor_id())) {
                        mItem.remove(z);
                        Log.i("deleteonline", "2");
                    }
                }
            }
        }
    }

    /**
     * Starts the PayPal payment screen from a worker thread, but only if a PayPal amount exists
     * and the checkout reply has been parsed.
     */
    private void createPaypalPayment() {
        progress.dismiss();

        if (CartSimplifyActivity.orderCreate.getPaypal_amount() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set on the main thread before this method is called, so the check passes for
                    // calls made from the checkout reply.
                    if (threadisfinish) {
                                            // The amount string from updatePriceAsync, such as
                                            // "123.45", is parsed into a BigDecimal in HKD.
                                            // "PayPal-" plus the transaction id is passed as the
                                            // description, and the intent is "authorize".
                                            PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(
                            CartSimplifyActivity.orderCreate
                                    .getPaypal_amount()), "HKD",
                            "PayPal-" + transaction_id, "authorize");

                    Log.i("listview",
                            "paypal "
                                    + new BigDecimal(
                                    CartSimplifyActivity.orderCreate
                                            .getPaypal_amount())
                                    + " PayPal"
                                    + transaction_id);


                    Intent intent = new Intent(SinglePaymentActivity.this,
                            PaymentActivity.class);

                    intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);

                    // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                }
            }).start();
        }
    }

    /**
     * Launches the Octopus app with the amount, a merchant reference and the Octopus order ids.
     * Without the app installed it opens the store page instead.
     */
    public void createOctopusPayment() {
        Log.i("octo3", "createOctopusPayment");
        // A null or zero amount does nothing.
        if (CartSimplifyActivity.orderCreate.getOctopus_amount() != null
                && Float.valueOf(CartSimplifyActivity.orderCreate
                .getOctopus_amount()) != 0) {
            PayAppChecking checking = new PayAppChecking(this);

            // PayAppChecking reports the app as present with "T".
            if (checking.isAppInstalled().equals("T")) {
                String orderid_array;
                // Several ids are joined as "[7,8]". A single id is sent bare as "7".
                if (orderReponse.getOrder_id().get("Octopus").length > 1) {
                    orderid_array = "[";
                    for (int z = 0; z < orderReponse.getOrder_id().get("Octopus").length; z++) {
                        if (z < orderReponse.getOrder_id().get("Octopus").length - 1) {
                            orderid_array = orderid_array + orderReponse.getOrder_id().get("Octopus")[z] + ",";
                        } else {
                            orderid_array = orderid_array + orderReponse.getOrder_id().get("Octopus")[z];
                        }
                    }
                    orderid_array = orderid_array + "]";
                } else {
                    orderid_array = String.valueOf(orderReponse.getOrder_id().get("Octopus")[0]);
                }

                Log.i("Octo", AppApplication.octopusMID + " " + CartSimplifyActivity.orderCreate.getOctopus_amount() + " " + "Octopus-" + transaction_id + " " + "orderid:" + orderid_array);

                // The merchant reference is "Octopus-" plus the transaction id, the same value
                // octopusExecute later sends as merchant_ref.
                Octopuspayment = new PayInit(this, AppApplication.octopusMID,
                        "344", CartSimplifyActivity.orderCreate
                        .getOctopus_amount(), "Octopus-" + transaction_id, orderid_array);
                Intent intent = Octopuspayment.genIntent();
                startActivityForResult(intent, REQ_CODE);
            } else {
                // The store link opens with no result, so no payment is recorded for this attempt.
                Intent intent2 = new Intent();
                intent2.setData(Uri.parse("market://details?id=com.octopuscards.nfc_reader"));
                startActivity(intent2);
            }
        }
    }

    /**
     * Returns the value of the first total line whose code matches, as a float, or 0 when none
     * does.
     */
    private float getTotalPriceFloat(String selectedCode) {
        for (CheckPriceResult.TotalDataEntity items : checkPriceResult.getTotal_data()) {
            if (selectedCode.equals(items.getCode())) {
                // Float.parseFloat throws on text that is not numeric.
                return Float.parseFloat(items.getValue());
            }
        }
        return 0;
    }

    /**
     * Routes every returned result: the Alipay and Tenpay handlers check their own codes, then
     * Octopus, PayPal, card scan and the two photo slots.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // These two run for every result and act only on request codes 7 and 6.
        AlipayActivityResult(requestCode, resultCode, intent);
        TenpayActivityResult(requestCode, resultCode, intent);


        // octopus
        if (requestCode == REQ_CODE) {
            Log.i("octopus", "here");
            // All Octopus result fields are cleared first, so values from an earlier attempt are
            // not shown.
            octopus_status = null;
            octopus_payRef = null;
            octopus_errMsg = null;
            octopus_amount = null;
            octopus_orderRef = null;
            octopus_timestamp = null;

            // RESULT_OK with data fills the status from Octopuspayment.query and the payment
            // reference from the intent.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    octopus_status = Octopuspayment.query();
                    octopus_payRef = intent.getStringExtra("pay_payRef");
                }
            }

            if (resultCode == -2) {
                if (intent != null) {
                    octopus_errMsg = intent.getStringExtra("pay_errMsg");
                }
            }

            // Any returned intent overwrites the error message read at 2542.
            if (intent != null) {
                octopus_errMsg = intent.getStringExtra("pay_errMsg");
            }
            octopus_amount = CartSimplifyActivity.orderCreate
                    .getOctopus_amount();
            // The same reference createOctopusPayment passed to PayInit.
            octopus_orderRef = "Octopus-" + transaction_id;

            octopus_timestamp = String.valueOf(new Date());
            Log.i("octo2", octopus_payRef + " " + octopus_status);
            // Queried again, separately from the octopus_status read above.
            String result = Octopuspayment.query();

            int resultV = -1;   //-1　Invaild transation 0 success　1 rejected   2 pending  3 not submit
            Log.i("octopus", result + " " + transaction_id + " " + octopus_errMsg);
            // Each returned code is shifted up by one, so "0" gives resultV 1 (accepted). An
            // unknown string leaves resultV at -1, and then no toast is shown and octopusStatus
            // keeps its old value.
            switch (result) {
                case "-1":
                    resultV = 0;
                    break;
                case "0":
                    resultV = 1;
                    break;
                case "1":
                    resultV = 2;
                    break;
                case "2":
                    resultV = 3;
                    break;
                case "3":
                    resultV = 4;
                    break;
            }

            // Turns the mapped result into a toast and a new octopusStatus. Only case 1 sets 0,
            // which removes the items below.
            switch (resultV) {
                case 0:
                    Toast.makeText(SinglePaymentActivity.this, "Invaild transation!", Toast.LENGTH_SHORT).show();
                    octopusStatus = -1;
                    break;
                case 1:
                    Toast.makeText(SinglePaymentActivity.this, "Transaction accepted successfully", Toast.LENGTH_SHORT).show();
                    octopusStatus = 0;
                    break;
                case 2:
                    Toast.makeText(SinglePaymentActivity.this, "Transation rejected.", Toast.LENGTH_SHORT).show();
                    octopusStatus = -1;
                    break;
                case 3:
                    Toast.makeText(SinglePaymentActivity.this, "Transation is pending, status will be updated within 2hours.", Toast.LENGTH_SHORT).show();
                    octopusStatus = 2;
                    break;
                case 4:
                    Toast.makeText(SinglePaymentActivity.this, "Transation not submitted. No money will be reduced.", Toast.LENGTH_SHORT).show();
                    octopusStatus = -2;
                    break;
            }

            // Reports the result to the server on a background thread, using the fields filled
            // above.
            octopusExecute();

            // Items are removed only for an accepted payment.
            if (octopusStatus == 0) {
                deleteOnlineOrder("Octopus");
            }
            // The Octopus dialog is shown for every outcome. Only status "0" leads to the
            // go-to-main dialog.
            hasCodeOrNot(getString(R.string.octopus));

            // Starts a Tenpay or Alipay payment still due on the same order.
            if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
            }
        }

        // PayPal result: RESULT_OK with a confirmation reports it to the server. Cancel sets -2
        // and result code 2 sets -1. Then any other due payment is started.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // Read under the key the PayPal SDK uses for the confirmation.
                confirm = intent.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                        // paypalExecute posts the confirmation and sets paypalStatus in its reply
                        // handler, which runs later.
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
                // Status -2 later gives the "not submitted" message in hasCodeOrNot.
                paypalStatus = -2;
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == 2) {
                // invalid payment or PayPal configuration
                paypalStatus = -1;
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }


            Log.i("createoctopus", "3");
            // Payment apps are chained one per return: Octopus first, then Tenpay, then Alipay.
            if (octopusStatus == 1) {
                Log.i("createoctopus", "4");
                createOctopusPayment();
            } else if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
            }

        } else if (requestCode == MY_SCAN_REQUEST_CODE) {
            // Card scan result. The summary text is built from the scanned card, and then
            // paypalExecute runs with the stored confirmation.
            if (intent != null
                    && intent.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = intent
                        .getParcelableExtra("io.card.payment.scanResult");

                // Never log a raw card number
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
            // Reuses confirm from an earlier PayPal result.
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
        // Photo slot results. 998 fills slot 2 and 999 fills slot 1, and both mark the panel as
        // shown by setting enquiry_step to 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Slot 2 uses the file ending "998.jpg", the same one the camera was told to
                // write.
                case 998:
                    enquiry_step = 1;
                    String path = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "998.jpg";
                    // A returned intent means the gallery, or a camera that returned data. No
                    // intent means the camera wrote to the temp file.
                    if (intent != null) {
                        Uri temp = intent.getData();
                        // Without data in the intent, the camera URI stored in takePhotoFromCamera
                        // is used.
                        if (temp != null) {
                            photo2_uri = temp;
                        }
                        try {
                            Bitmap bm1 = getBitmapFromContentUri(photo2_uri);
                            towngas_Image2.setImageBitmap(bm1);
                            hasPhoto2 = true;
                            // Closes the camera-or-gallery dialog that takePhoto opened.
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("gallery", e.toString());
                            e.printStackTrace();
                        }
                        // The tap handler is replaced so a tap opens this photo through its
                        // content URI with seeImage(..., true).
                        towngas_Image2.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        PicUtil.changeLight((ImageView) v, -50);
                                        return false;
                                    case MotionEvent.ACTION_CANCEL:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        if(isLongClick2 == false) {
                                            if(hasPhoto2) {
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
                    } else {
                        // No intent: the temp file is decoded in the background by
                        // setTownGasBitmap and the slot is marked as filled.
                        try {
                            setTownGasBitmap(path, towngas_Image2);
                            hasPhoto2 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Slot 1 follows the same steps with suffix 999, photo_uri and towngas_Image1.
                case 999:
                    enquiry_step = 1;
                    String path2 = Environment.getExternalStorageDirectory() + "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + "999.jpg";
                    if (intent != null) {
                        Uri temp2 = intent.getData();
                        if (temp2 != null) {
                            photo_uri = temp2;
                        }
                        try {
                            Bitmap bm1 = getBitmapFromContentUri(photo_uri);
                            towngas_Image1.setImageBitmap(bm1);
                            hasPhoto1 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        towngas_Image1.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        PicUtil.changeLight((ImageView) v, -50);
                                        return false;
                                    case MotionEvent.ACTION_CANCEL:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        PicUtil.changeLight((ImageView) v, 0);
                                        if(isLongClick1 == false) {
                                            if(hasPhoto1) {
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
                    } else {
                        try {
                            setTownGasBitmap(path2, towngas_Image1);
                            hasPhoto1 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
        // Asks the window to rebuild the options menu after any returned result.
        this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Loads a full bitmap from a content URI. If either side is over 4096 pixels it is handed to
     * BitmapUtil.scaleBitmap with 2048. A 5000 x 3000 image is scaled and a 4000 x 4000 one is
     * not.
     */
    public Bitmap getBitmapFromContentUri(Uri contentUri) throws IOException {
        // Calls notifyChange on the URI before loading the bitmap.
        getContentResolver().notifyChange(contentUri, null);
        Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), contentUri);
        if (image.getWidth() > 4096 || image.getHeight() > 4096) {
            image = BitmapUtil.scaleBitmap(image, 2048);
        }
        return image;
    }

    /**
     * Posts the Octopus result to the server on a new thread, then reloads the user's account into
     * UserActivity.usermsg. Failures are only logged.
     */
    void octopusExecute() {
        new Thread(new Runnable() {
            public void run() {
                String url = Url.getOctopusUrl();
                List<NameValuePair> octopusvalues = new ArrayList<NameValuePair>();
                octopusvalues.add(new BasicNameValuePair("result_code", octopus_status)); // charge return code
                octopusvalues.add(new BasicNameValuePair("pay_ref", octopus_payRef)); // payment unique reference
                octopusvalues.add(new BasicNameValuePair("merchant_ref", "Octopus-" + transaction_id));
                octopusvalues.add(new BasicNameValuePair("err_msg", octopus_errMsg)); //success: "" or fail error message
                octopusvalues.add(new BasicNameValuePair("amount", CartSimplifyActivity.orderCreate.getOctopus_amount()));
                octopusvalues.add(new BasicNameValuePair("auth_id", ""));
                // Order ids go out as "[7,8]" for several and bare "7" for one. The field is
                // omitted when the reply has no Octopus ids.
                if (orderReponse.getOrder_id().containsKey("Octopus")) {
                    if (orderReponse.getOrder_id().get("Octopus").length > 1) {
                        String orderid_array = "[";
                        for (int z = 0; z < orderReponse.getOrder_id().get("Octopus").length; z++) {
                            if (z < orderReponse.getOrder_id().get("Octopus").length - 1) {
                                orderid_array = orderid_array + orderReponse.getOrder_id().get("Octopus")[z] + ",";
                            } else {
                                orderid_array = orderid_array + orderReponse.getOrder_id().get("Octopus")[z];
                            }
                        }
                        orderid_array = orderid_array + "]";
                        octopusvalues.add(new BasicNameValuePair("octopus_order_id", orderid_array));

                    } else {
                        octopusvalues.add(new BasicNameValuePair("octopus_order_id", String.valueOf(orderReponse.getOrder_id().get("Octopus")[0])));
                    }
                }
                // Builds a form-encoded POST of the fields above in UTF-8.
                try {
                    httpPost = new HttpPost(url);
                    // Post the parameter to the server
                    UrlEncodedFormEntity param = new UrlEncodedFormEntity(octopusvalues, "UTF-8");
                    httpPost.setEntity(param);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UnsupportedEncodingException: " + e);
                }
                // Send the request to the server
                try {
                    // A blocking call, which is why this runs on its own thread. The reply is only
                    // logged.
                    httpClient = new DefaultHttpClient();
                    String retString = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
                    Log.i("confirm", retString);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection manager is shut down whether or not the request succeeded.
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }

                // Reloads the account after the payment so the cached profile reflects the new
                // order.
                MyHttpClient client = new MyHttpClient(90000, 90000);
                try {
                    UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(client.executeReadRequest(Url.getAccountUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Replaces the progress field with a new loading dialog.
     */
    private void showLoadingProgress() {
        progress = ProgressDialog.show(this, null, getString(R.string.loading));
    }

    /**
     * Sends the PayPal confirmation and payment JSON, the session id and the PayPal order ids to
     * the server. The reply sets paypalStatus to 2 or 3 and shows the result dialog.
     */
    void paypalExecute() {
        RequestParams params = new RequestParams();

        // Both JSON strings come from the stored confirmation, which must be set before this is
        // called.
        String payment = confirm.toJSONObject().toString();
        String payment2 = confirm.getPayment().toJSONObject().toString();

        params.add("payment", payment);
        params.add("payment2", payment2);
        params.add("sessionID", AppApplication.getSESSIONID());
        // Dismissed in both reply handlers.
        showLoadingProgress();

        // Order ids go out as "[5,6]". The field is omitted when the reply has no PayPal ids.
        if (orderReponse.getOrder_id().containsKey("Paypal")) {
            String orderid_array = "[";
            for (int i = 0; i < orderReponse
                    .getOrder_id().get("Paypal").length; i++) {
                if (i < orderReponse.getOrder_id()
                        .get("Paypal").length - 1) {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Paypal")[i]
                            + ",";
                } else {
                    orderid_array = orderid_array
                            + orderReponse.getOrder_id()
                            .get("Paypal")[i];
                }
            }
            orderid_array = orderid_array + "]";
            params.add("orderID", orderid_array);
        }

        HkdayRestClient.post(Url.getPayPalUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                progress.dismiss();
                Log.e("PaypalRet", new String(responseBody));
                // Only this exact body counts as success. Items are removed only in that case.
                if ("HelloHello Paypal".equals(new String(responseBody))) {
                    paypalStatus = 2;
                    deleteOnlineOrder("Paypal");
                    hasCodeOrNot(getString(R.string.paypal));
                } else {
                    // Any other body counts as failed execution (3), and the dialog says so.
                    paypalStatus = 3;
                    hasCodeOrNot(getString(R.string.paypal));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // A failed request is treated the same as an unexpected body.
                progress.dismiss();
                paypalStatus = 3;
                hasCodeOrNot(getString(R.string.paypal));
            }
        });
    }

    /**
     * Handles the Alipay return under request code 7: 0 is ignored, -100 reports a failure, and -1
     * reports success and finishes the order.
     */
    private void AlipayActivityResult(int requestCode, int resultCode,
                                      Intent intent) {
        if (requestCode == 7) {
            // 0 is RESULT_CANCELED, so nothing is reported.
            if (resultCode == 0) {
                // do nothing here
            } else if (resultCode == -100) {
                if (compareTransactionId(intent)) {
                    completeRalvoLix("Ali-pay", "fail", transaction_id, alipay_orderid_array);
                }
            } else if (resultCode == -1) {
                // -1 is RESULT_OK. Success is reported only when the transaction id matches.
                if (compareTransactionId(intent)) {
                    completeRalvoLix("Ali-pay", "success", transaction_id, alipay_orderid_array);
                }
                // Items are removed and the dialog shown even when the id check failed.
                deleteOnlineOrder("Ali-pay");
                hasCodeOrNot(getString(R.string.alipay));
            }
        }
    }

    /**
     * Returns true when the result intent carries a "transaction_id" that contains this checkout's
     * id. A missing extra or a mismatch shows a toast and returns false.
     */
    private boolean compareTransactionId(Intent intent) {
        if (intent != null && intent.hasExtra("transaction_id")) {
            // A containment check: a returned id such as "X-42-123" matches a local id of
            // "42-123".
            if (intent.getExtras().getString("transaction_id").contains(transaction_id)) {
                return true;
            } else {
                Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, "transaction_id error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Handles the Tenpay return under request code 6 in the same way as Alipay. Afterwards it
     * starts an Alipay payment if one is still due.
     */
    private void TenpayActivityResult(int requestCode, int resultCode,
                                      Intent intent) {
        if (requestCode == 6) {
            // 0 is RESULT_CANCELED and is not reported.
            if (resultCode == 0) {
                // do nothing here
            } else if (resultCode == -100) {
                if (compareTransactionId(intent)) {
                    completeRalvoLix("Tenpay_deprecated", "fail", transaction_id, tenpay_orderid_array);
                }
            } else if (resultCode == -1) {
                if (compareTransactionId(intent)) {
                    completeRalvoLix("Tenpay_deprecated", "success", transaction_id, tenpay_orderid_array);
                }
                // Runs even when the id check failed.
                deleteOnlineOrder("Tenpay_deprecated");
                hasCodeOrNot(getString(R.string.tenpay));
            }
            // for multiple payment
            if (alipayStatus == 1) {
                // Runs after any Tenpay result, including a cancel.
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 7, transaction_id);
            }
        }
    }

    /**
     * Reports a Tenpay or Alipay outcome to the server. The reply is ignored whatever it is.
     */
    private void completeRalvoLix(String type, String status, String transaction_id, String order_id) {
        RequestParams params = new RequestParams();
        params.add("type", type);
        params.add("status", status);
        // Dashes are removed from the type, so "Ali-pay" with "42-123" is sent as "Alipay-42-123".
        params.add("transaction_id", type.replace("-", "") + "-" + transaction_id);
        params.add("order_id", order_id);
        // Both callbacks are empty, so a failed report goes unnoticed here.
        HkdayRestClient.post(Url.getRalvolixComplete(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Shows the final message for a payment. payment is the Octopus label, the PayPal label, or ""
     * for cash, pay-later and other paths.
     */
    private void hasCodeOrNot(String payment) {
        Log.i("paymentStatus", payment + " " + octopusStatus + " " + paypalStatus);
        String reward_msg = "";
        // Adds a coloured reward line when the checkout reply says a reward was earned.
        if (orderReponse.getReward_success_msg()) {
            reward_msg = "<br><font color=\"#ff9393\">" + getString(R.string.successOrderRewardMsg) + "</font>";
        }

        // Octopus: a status line followed by the reference, error, order reference, amount and
        // time, each added only when set.
        if (payment.equals(getString(R.string.octopus))) {
            String result = "";

            // "-1" and "1" both give the fail text. A null status (no RESULT_OK) leaves the line
            // empty.
            if ("-1".equals(octopus_status)) {
                result = getString(R.string.octopusfail);
            } else if ("0".equals(octopus_status)) {
                result = getString(R.string.octopussuccess);
            } else if ("1".equals(octopus_status)) {
                result = getString(R.string.octopusfail);
            } else if ("2".equals(octopus_status)) {
                result = getString(R.string.octopuspending);
            } else if ("3".equals(octopus_status)) {
                result = getString(R.string.octopuscancel);
            }

            // Each extra line starts with "<br>".
            if (octopus_payRef != null) {
                result = result + "<br>" + getString(R.string.octopuspayref) + ": " + octopus_payRef;
            }
            if (octopus_errMsg != null) {
                result = result + "<br>" + getString(R.string.octopuserrormsg) + ": " + octopus_errMsg;
            }
            if (octopus_orderRef != null) {
                result = result + "<br>" + getString(R.string.octopusorderref) + ": " + octopus_orderRef;
            }
            if (octopus_amount != null) {
                result = result + "<br>" + getString(R.string.octopusamount) + ": " + octopus_amount;
            }
            if (octopus_timestamp != null) {
                result = result + "<br>" + getString(R.string.octopustimestamp) + ": " + octopus_timestamp;
            }

            // Only status "0" offers going home. Other outcomes keep the user on this screen.
            if ("0".equals(octopus_status)) {
                dialogOneChooseAndGoToMain(payment + ": " + result, getString(R.string.ok));
            } else {
                AppApplication.dialogoneChoose(SinglePaymentActivity.this, payment + ": " + result, getString(R.string.ok));
            }
        } else if (payment.equals(getString(R.string.paypal))) {
            // PayPal status 0 or 1 shows no dialog. Every other status leads to the go-to-main
            // dialog.
            if (paypalStatus == -1) {
                dialogOneChooseAndGoToMain(payment + ": " + getString(R.string.addorderfailed), getString(R.string.ok));
            } else if (paypalStatus == -2) {
                dialogOneChooseAndGoToMain(payment + ": " + getString(R.string.addordernotsubmit), getString(R.string.ok));
            } else if (paypalStatus == 2) {
                dialogOneChooseAndGoToMain(payment + ": " + getString(R.string.addordersuccess) + reward_msg, getString(R.string.ok));
            } else if (paypalStatus == 3) {
                dialogOneChooseAndGoToMain(payment + ": " + getString(R.string.excuteorderfailed), this.getString(R.string.ok));
            }
        } else {
            // Any other payment: code and coupon items get their time-limit notes, otherwise a
            // plain success message.
            if (hascode && hascoupon) {
                dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)
                        + "<br>" + getString(R.string.max14day)
                        + "<br>" + getString(R.string.couponddl), getString(R.string.ok));
            } else if (hascoupon) {
                dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)
                        + "<br>" + getString(R.string.couponddl), getString(R.string.ok));
            } else if (hascode) {
                dialogOneChooseAndGoToMain(getString(R.string.addordersuccess)
                        + "<br>" + getString(R.string.max14day), getString(R.string.ok));
            } else {
                // The plain message appears only when neither Octopus nor PayPal is due or failed:
                // each must be 0 (none) or 2 (pending or executed).
                if ((octopusStatus == 0 || octopusStatus == 2) && (paypalStatus == 0 || paypalStatus == 2)) {
                    dialogOneChooseAndGoToMain(getString(R.string.addordersuccess) + reward_msg, getString(R.string.ok));
                }
            }
        }
    }

    /**
     * Final dialog after a successful order. Members can go home or view their orders. Guests can
     * continue shopping, register or log in.
     */
    public void dialogOneChooseAndGoToMain(String left, String leftButton) {
        // Reads the login state now, not when the order was placed.
        if (AppApplication.isHasLogin()) {
            View.OnClickListener mOnClick1 = new OnClickListener() {
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                    backToHome();
                }
            };
            View.OnClickListener mOnClick2 = new OnClickListener() {
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                    Intent intent = new Intent(SinglePaymentActivity.this, UserActivity.class);
                    intent.putExtra("moreflag", 0);
                    Log.d("singlepaymentflag", "0");
                    startActivity(intent);
                    SinglePaymentActivity.this.finish();
                }
            };
            // The second button opens UserActivity with "moreflag" 0 and closes this screen.
            AppApplication.dialogtwoChoose(SinglePaymentActivity.this, left, leftButton, getString(R.string.view_order_records), mOnClick1, mOnClick2);
        } else {
            String threehkpaysuccess = getString(R.string.threehkpaysuccess);
            View.OnClickListener mOnClick1 = new OnClickListener() {
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                    backToHome();
                }
            };
            View.OnClickListener mOnClick2 = new OnClickListener() {
                public void onClick(View v) {
                    gotoLoginPage();
                }
            };
            View.OnClickListener mOnClick3 = new OnClickListener() {
                public void onClick(View v) {
                    gotoRegisterPage();
                }
            };
            // Labels run continue, register, login, matching the listeners mOnClick1, mOnClick3,
            // mOnClick2.
            AppApplication.dialogThreeChoose(this, threehkpaysuccess,
                    getString(R.string.immediatelylogincanaddtohistory),
                    getString(R.string.nomemberwarning),
                    getString(R.string.continueshopping),
                    getString(R.string.immediatelyregister),
                    getString(R.string.loginin), mOnClick1, mOnClick3, mOnClick2, false);
        }
    }

    /**
     * Opens registration under REGISTERREQUEST. onActivityResult has no branch for this code.
     */
    private void gotoRegisterPage() {
        Intent intent = new Intent(this,
                RegisterActivity.class);
        startActivityForResult(intent, REGISTERREQUEST);
    }

    /**
     * Opens login under LOGINREQUEST, which onActivityResult also ignores.
     */
    private void gotoLoginPage() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, LOGINREQUEST);
    }

    /**
     * Returns to MainActivity without finishing this screen directly.
     */
    private void backToHome() {
        Intent i = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, this one included.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The action bar title is set here and not in onCreate, which passes null.
        restoreActionBar(getString(R.string.checkout));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back closes the photo panel first. A second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Only the photo step (1) is caught. The form (0) and the initial -1 fall through to the
        // default.
        if (enquiry_step > 0) {
            enquiry_step = 0;
            towngas_CartLay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the latest bitmap decode so onDestroy can cancel it. Each call to setTownGasBitmap
     * replaces it.
     */
    private Subscription subscription;

    /**
     * Decodes a photo file on a new thread and sets it on the image view on the main thread.
     */
    private void setTownGasBitmap(final String src, final ImageView img) {
        // Emits the one path and completes.
        subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(src);
                subscriber.onCompleted();
            }
        })
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // BitmapUtil.decodeFile is called with 50, on the background thread chosen
                        // by subscribeOn.
                        return BitmapUtil.decodeFile(s, 50);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    // Runs on the main thread because of observeOn, so setting the bitmap on the
                    // view is allowed here.
                    @Override
                    public void call(Bitmap bm) {
                        img.setImageBitmap(bm);
                    }
                });

    }
}
