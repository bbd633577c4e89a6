/*
 * Loads one ordered product from the server and shows its details. From that screen the user can
 * file a complaint, confirm receipt, redeem an in-store pickup with a code, or show a QR token for
 * staff to scan. onCreate starts a chain: detailClient fetches and parses the order into
 * order_detail, then fetchQrCodeToken requests a token, and only then does detailInitial fill the
 * views and choose which actions are offered from product_status_id and type. Every action
 * replaces the shared progress dialog before its request, and each request callback dismisses it.
 * The receipt and complaint flows also read UserActivity.currentOrderList at index pos. The pickup
 * flow runs three requests in order (password check, item list, submit), and the QR flow polls the
 * order until its status becomes "5".
 */
package com.o2o.hkday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseOrderDetail;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.adapter.BatchRedeemConfirmAdapter;
import com.o2o.hkday.adapter.BatchRedeemListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.BatchRedeemResult;
import com.o2o.hkday.model.OrderDetail;
import com.o2o.hkday.model.QRCodeTokenResponse;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The caller gets one of three results: FEEDBACK_RESULT_CODE after a confirmed receipt,
 * UPDATE_RESULT_CODE after a complaint or a batch pickup, or RESULT_OK carrying a change-selected
 * event after a QR check-in. A failed initial load just finishes.
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView shop_name;
    private TextView shop_name2;
    private TextView date;
    private TextView deliver_date;
    private TextView status;
    private TextView ship_address;
    /**
     * Holds the shipping address when the order is not shipped; when isship is "1", detailInitial
     * hides it and shows ship_address instead.
     */
    private TextView address;
    private TextView tel;
    private TextView email;
    private TextView shipping_method;

    private TextView order_id;
    private TextView quantity;
    private TextView text_quantity;
    private TextView price;
    private TextView total;
    private TextView paymentmethod;
    private TextView shipping_fee;
    private TextView product_name;

    private ImageView img;
    private Button complain;
    private Button satisfy;
    private LinearLayout satisfy_layout;
    private LinearLayout confirm_pickup;
    private LinearLayout instore_pickup_layout;
    private LinearLayout product_detail_layout;

    /**
     * Index of this order in UserActivity.currentOrderList. receiveClient moves that entry to the
     * history list, and the complaint form reads product and vendor ids from it, so it must still
     * point at this order.
     */
    private int pos;
    /**
     * Stays null until the detail response has been parsed, so every method that reads it runs
     * only from detailInitial or from a user action enabled there.
     */
    private OrderDetail order_detail;
    private String order_product_id;
    /**
     * Each action assigns a new dialog here before its request, so dismissProgressDialog closes
     * only the most recently shown one.
     */
    private TransparentProgressDialog progress;
    private EditText pickup_code;
    private TextView installation_address;
    private TextView receiver_name;
    private TextView receiver_phone;
    private TextView rechargedPhonenumber;
    private View qrCodeButton;
    /**
     * Collects the per-dialog QR polling subscriptions so onDestroy can stop any polling that is
     * still running.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetails);

        disableActionBarItemReact();

        // Both extras are required by the screen. getExtras() must not be null here, and a missing
        // "pos" falls back to Bundle's default of 0.
        order_product_id = getIntent().getExtras().getString("order_product_id");
        pos = getIntent().getExtras().getInt("pos");

        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_name2 = (TextView) findViewById(R.id.shop_name2);
        product_name = (TextView) findViewById(R.id.product_name);
        date = (TextView) findViewById(R.id.date);
        deliver_date = (TextView) findViewById(R.id.arrivaltime);
        status = (TextView) findViewById(R.id.status);
        ship_address = (TextView) findViewById(R.id.ship_address);
        address = (TextView) findViewById(R.id.address);
        tel = (TextView) findViewById(R.id.telephone);
        email = (TextView) findViewById(R.id.email);
        shipping_method = (TextView) findViewById(R.id.shipping_method);

        order_id = (TextView) findViewById(R.id.ordernumber);
        quantity = (TextView) findViewById(R.id.quantity);
        text_quantity = (TextView) findViewById(R.id.text_quantity);
        price = (TextView) findViewById(R.id.price);
        total = (TextView) findViewById(R.id.total);
        shipping_fee = (TextView) findViewById(R.id.shipping_fee);
        paymentmethod = (TextView) findViewById(R.id.payment_method);
        img = (ImageView) findViewById(R.id.product_img);
        complain = (Button) findViewById(R.id.complain);
        satisfy = (Button) findViewById(R.id.satisfy);
        installation_address = (TextView) findViewById(R.id.installation_address);
        receiver_name = (TextView) findViewById(R.id.name);
        receiver_phone = (TextView) findViewById(R.id.phone);

        rechargedPhonenumber = (TextView) findViewById(R.id.rechargedphonenumber);

        satisfy_layout = (LinearLayout) findViewById(R.id.satisfy_layout);
        confirm_pickup = (LinearLayout) findViewById(R.id.confirm_pickup);
        instore_pickup_layout = (LinearLayout) findViewById(R.id.instore_pickup_layout);
        product_detail_layout = (LinearLayout) findViewById(R.id.productdetaillay);

        pickup_code = (EditText) findViewById(R.id.pickup_code);

        qrCodeButton = findViewById(R.id.qr_code_btn);

        // Shown before the detail request; both callbacks of that request dismiss it, so the
        // spinner covers the whole initial load.
        progress = new TransparentProgressDialog(this, R.drawable.loading_rotation);
        progress.show();
        detailClient();

    }

    /**
     * Used when the current status does not allow the action: the button stops taking clicks and
     * gets a grey text and box so it looks inactive.
     */
    private void disableButton(Button bt) {

        bt.setEnabled(false);

        bt.setTextColor(getResources().getColor(R.color.gray));
        bt.setBackgroundResource(R.drawable.compainbox);

    }

    /**
     * Runs at the end of detailInitial, after the complain and satisfy buttons are set up, so the
     * pickup branch can override that layout. For statuses other than the five listed, pickup and
     * restaurant orders swap the complain/receive area for a pickup-code field. For the five
     * listed statuses, the arrival-time row is hidden instead. Example: status "1" with type
     * "pickup" hides the cancomplain, cancomplete and satisfy areas that detailInitial had just
     * made visible, and shows the code field.
     */
    private void notShowTime(String product_status_id) {

        if (!product_status_id.equals("3") && !product_status_id.equals("5") && !product_status_id.equals("7")
                && !product_status_id.equals("11") && !product_status_id.equals("22")) {

            if (order_detail.getType().equals("pickup") || order_detail.getType().equals("restaurant")) {
                findViewById(R.id.cancomplain).setVisibility(View.GONE);
                findViewById(R.id.cancomplete).setVisibility(View.GONE);
                satisfy_layout.setVisibility(View.GONE);
                instore_pickup_layout.setVisibility(View.VISIBLE);
                // The confirm area starts grey and has no click listener, so it stays inert until
                // the user first types in the code field.
                confirm_pickup.setBackgroundColor(getResources().getColor(R.color.gray));

                pickup_code.addTextChangedListener(new TextWatcher() {
                    // The first change recolours the area and attaches the click handler. Later
                    // changes set a new listener, which replaces the previous one, so a tap still
                    // starts only one request.
                    public void afterTextChanged(Editable s) {
                        confirm_pickup.setBackgroundColor(getResources().getColor(R.color.pennyblue));
                        confirm_pickup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A fresh dialog is needed here because the initial-load dialog
                                // has already been dismissed; batchRedeemListClient or an error
                                // path closes this one.
                                progress = new TransparentProgressDialog(OrderDetailActivity.this,
                                        R.drawable.loading_rotation);
                                progress.show();
                                batchRedeemPasswordClient();
                            }
                        });
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }

        } else {
            // The id arrivaltime is the same view as deliver_date, so this also hides the date
            // that detailInitial filled in.
            findViewById(R.id.timetext).setVisibility(View.GONE);
            findViewById(R.id.arrivaltime).setVisibility(View.GONE);

        }

    }

    /**
     * Fetches the order with the id appended to the detail URL. It does not fill the page itself;
     * on success it hands over to fetchQrCodeToken, which calls detailInitial whether the token
     * request succeeds or fails.
     */
    private void detailClient() {

        HkdayRestClient.get(Url.getOrderDetailUrl() + order_product_id, null, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Dismissed before parsing, so the spinner also goes away when parsing throws and
                // the screen finishes.
                dismissProgressDialog();
                try {
                    String res = new String(bytes, "UTF-8");
                    Log.i("order_detail", res);
                    // Any failure from decoding or parsing falls into the catch below, which ends
                    // the screen because no later step can run without order_detail.
                    order_detail = JsonParseOrderDetail.getItem(res);

                    fetchQrCodeToken();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // Network errors end the screen too, with a timeout message rather than the failure
            // message used for a bad response.
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dismissProgressDialog();
                Log.e("error", e.toString());
                Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                finish();
            }

        });

    }

    /**
     * detailInitial is called from this request's success and error actions. The page is filled
     * once the detail request succeeds and this token request completes either way.
     */
    private void fetchQrCodeToken() {
        // The token is requested per ordered product, using the same id as the detail request.
        RequestParams requestParams = new RequestParams();
        requestParams.add("order_product_id", order_product_id);
        // This post overload returns an Observable that emits the response parsed as
        // QRCodeTokenResponse, or an error.
        HkdayRestClient.post(Url.getVendorQrCodeTokenUrl(), requestParams, QRCodeTokenResponse.class).subscribe(new Action1<QRCodeTokenResponse>() {
            @Override
            public void call(QRCodeTokenResponse res) {
                // The page is filled first. The QR button appears later because displayQrCode
                // encodes the bitmap on a background scheduler.
                detailInitial();
                // The QR button stays hidden when the response has no item, a null token or an
                // empty token.
                if (res.getItem() != null && res.getItem().getToken() != null && !res.getItem().getToken().isEmpty()) {
                    displayQrCode(res.getItem().getToken());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // On a failed token request the page still renders, just without the QR button.
                detailInitial();
            }
        });
    }

    /**
     * Encodes the token into a 600×600 QR bitmap on the computation scheduler, then switches to
     * the main thread to reveal qrCodeButton. Each tap on that button opens a dialog showing the
     * code and the token text, raises screen brightness, and starts polling the order.
     */
    private void displayQrCode(String token) {
        Observable.just(new Object())
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<Object, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Object o) {
                        try {
                            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                            // With no hints, the writer uses ZXing's default error correction and
                            // margin.
                            final Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                            final BitMatrix bitMatrix = multiFormatWriter.encode(token, BarcodeFormat.QR_CODE, 600, 600, hints);
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            final Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                            return Observable.just(bitmap);
                        } catch (Exception e) {
                            // Encoding failures are sent to the error action at the end of the
                            // chain, which only prints them, so the QR button simply stays hidden.
                            return Observable.error(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap bitmap) {
                        qrCodeButton.setVisibility(View.VISIBLE);
                        qrCodeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The same attributes object is written back on dismiss, so the
                                // brightness set when the dialog opens can be reset afterwards.
                                final WindowManager.LayoutParams layout = getWindow().getAttributes();

                                final Activity activity = OrderDetailActivity.this;
                                LinearLayout linearLayout = new LinearLayout(activity);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER;
                                TextView textView1 = new TextView(activity);
                                textView1.setLayoutParams(layoutParams);
                                textView1.setGravity(Gravity.CENTER);
                                textView1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                textView1.setPadding(0, 25, 0, 25);
                                textView1.setTextSize(21);
                                textView1.setText(R.string.prompt_show_qr_code_to_staff);
                                linearLayout.addView(textView1);

                                // A FrameLayout stacks its children, so the token text is drawn
                                // over the top of the QR image rather than below it, offset by 10
                                // px of top padding.
                                FrameLayout frameLayout = new FrameLayout(activity);
                                frameLayout.setLayoutParams(layoutParams);

                                ImageView imageView = new ImageView(activity);
                                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                imageView.setImageBitmap(bitmap);
                                frameLayout.addView(imageView);

                                TextView textView2 = new TextView(activity);
                                textView2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                textView2.setGravity(Gravity.CENTER);
                                textView2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                textView2.setPadding(0, 10, 0, 0);
                                textView2.setText(token);
                                textView2.setTextSize(18);
                                frameLayout.addView(textView2);

                                linearLayout.addView(frameLayout);

                                // One subscription per dialog: it holds every polling round
                                // started from this dialog and is unsubscribed in the dismiss
                                // listener, which stops polling whenever the dialog closes.
                                final CompositeSubscription subscription = new CompositeSubscription();
                                final Dialog dialog = new AlertDialog.Builder(activity)
                                        .setView(linearLayout)
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // In WindowManager.LayoutParams, -1 means no
                                                // override, so the window goes back to the user's
                                                // normal brightness.
                                                layout.screenBrightness = -1f;
                                                getWindow().setAttributes(layout);

                                                subscription.unsubscribe();
                                            }
                                        })
                                        .create();
                                dialog.show();

                                // polls the order status until the staff has checked the order in
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each round re-schedules itself by calling run() on this
                                        // same runnable, which subscribes a new timer-and-request
                                        // chain.
                                        final Runnable self = this;
                                        // Each round waits 2500 ms and then requests the order.
                                        // For example, the first check happens at least 2.5 s
                                        // after the dialog opens, and the next one 2.5 s after
                                        // that response or error.
                                        subscription.add(Observable.timer(2500, TimeUnit.MILLISECONDS)
                                                .subscribeOn(Schedulers.computation())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .flatMap(new Func1<Long, Observable<OrderDetail>>() {
                                                    @Override
                                                    public Observable<OrderDetail> call(Long aLong) {
                                                        // Uses the Observable overload of get, which parses
                                                        // the same detail response directly into OrderDetail
                                                        // instead of using JsonParseOrderDetail.
                                                        return HkdayRestClient.get(Url.getOrderDetailUrl() + order_product_id, null, OrderDetail.class);
                                                    }
                                                })
                                                .subscribe(new Action1<OrderDetail>() {
                                                    @Override
                                                    public void call(OrderDetail orderDetail) {
                                                        // "5" is also the value receiveClient sets locally
                                                        // after a confirmed receipt. Any other status, or a
                                                        // null body, schedules another round.
                                                        if (orderDetail != null && "5".equals(orderDetail.getProduct_status_id())) {
                                                            dialog.dismiss();
                                                            Toast.makeText(activity, R.string.message_check_in_successful, Toast.LENGTH_SHORT).show();
                                                            // Tells the caller to switch its selection to radio4
                                                            // before the screen closes.
                                                            setResult(Activity.RESULT_OK, Request_ResultCode.createChangeSelectedEvent(R.id.radio4));
                                                            finish();
                                                        } else {
                                                            self.run();
                                                        }
                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        throwable.printStackTrace();
                                                        // Request errors do not stop polling; the next round
                                                        // starts after another 2500 ms delay.
                                                        self.run();
                                                    }
                                                }));
                                        // Registers the dialog's subscription with the
                                        // activity-wide set, so onDestroy stops polling even while
                                        // the dialog is open. Once the dialog's set has been
                                        // unsubscribed, RxJava's CompositeSubscription
                                        // unsubscribes anything added later, so a round already in
                                        // flight cannot restart polling.
                                        compositeSubscription.add(subscription);
                                    }
                                }.run();

                                // Full brightness (1f) makes the code easier to scan. It is
                                // applied after show() and undone in the dismiss listener.
                                layout.screenBrightness = 1f;
                                getWindow().setAttributes(layout);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Must run on the main thread, after order_detail has been set. It fills every view, then
     * decides in a fixed order which actions are offered: complain and satisfy by status, then
     * notShowTime, then a final pass that hides the whole action area. Later steps can override
     * earlier ones.
     */
    protected void detailInitial() {
        LayoutInflater inflater = getLayoutInflater();
        // Only options of the seven listed types get a row, and other types are skipped. If the
        // list is non-empty but no option matches, the section stays visible with no rows; only an
        // empty list hides it.
        if (order_detail.getOptions().size() > 0) {
            for (int i = 0; i < order_detail.getOptions().size(); i++) {
                if (order_detail.getOptions().get(i).getType().equals("radio")
                        || order_detail.getOptions().get(i).getType().equals("select")
                        || order_detail.getOptions().get(i).getType().equals("text")
                        || order_detail.getOptions().get(i).getType().equals("date")
                        || order_detail.getOptions().get(i).getType().equals("time")
                        || order_detail.getOptions().get(i).getType().equals("datetime")
                        || order_detail.getOptions().get(i).getType().equals("date_range")) {

                    // The parent lookup only supplies layout parameters; attachToRoot is false, so
                    // the row is added below with explicit match-parent/wrap-content params.
                    View option_row = inflater.inflate(R.layout.order_option_row, (ViewGroup) findViewById(R.id.order_option_row), false);

                    TextView option_name = (TextView) option_row.findViewById(R.id.option_name);
                    TextView option_value = (TextView) option_row.findViewById(R.id.option_value);

                    if (order_detail.getOptions().get(i).getType().equals("text")) {
                        // Free-text values can be long, so they are left-aligned instead of using
                        // the row's default gravity.
                        option_value.setGravity(Gravity.LEFT);
                    }

                    option_name.setText(order_detail.getOptions().get(i).getName());
                    option_value.setText(order_detail.getOptions().get(i).getValue());

                    product_detail_layout.addView(option_row, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } else {
            product_detail_layout.setVisibility(View.GONE);
        }

        shop_name.setText(order_detail.getVendor_name());
        shop_name2.setText(order_detail.getVendor_name());
        product_name.setText(order_detail.getName());
        NumberFormat.setDatetimeWithoutSed12hourstext(date, order_detail.getDate_added());
        status.setText(order_detail.getStatus());

        address.setText(order_detail.getShipping_address());
        tel.setText(order_detail.getVendor_phone());
        email.setText(order_detail.getVendor_email());
        shipping_method.setText(order_detail.getShip_method());

        order_id.setText(order_detail.getDisplay());
        quantity.setText(order_detail.getQuantity());
        if (order_detail.getUnit() != null && order_detail.getUnit().length() > 0) {
            text_quantity.setText(order_detail.getUnit());
        }
        price.setText(NumberFormat.convertPricetoPrice(order_detail.getPrice()));
        total.setText(NumberFormat.convertPricetoPrice(order_detail.getTotal()));
        shipping_fee.setText(NumberFormat.convertPricetoPrice(order_detail.getShipping_fee()));
        AppApplication.setPaymentMethod(this, paymentmethod, order_detail.getPayment_method());

        // The server sends the literal text "null" for missing values. The date is shown only when
        // both date and time are present, and it is formatted for Chinese or English. Otherwise
        // the vendor-pending message is shown; the time itself is never displayed here.
        if (order_detail.getDelivery_date().equalsIgnoreCase("null") == false
                && order_detail.getDelivery_time().equalsIgnoreCase("null") == false) {
            if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")
                    || AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
                deliver_date.setText(NumberFormat.convertDatetoChinese(order_detail.getDelivery_date()));
            } else {
                deliver_date.setText(NumberFormat.convertDatetoEnglish(order_detail.getDelivery_date()));
            }
        } else {
            deliver_date.setText(getString(R.string.waitvendorupdate));
        }

        // Checks null, empty and the literal "null", because any of the three can mean no
        // preferred time was given.
        if (order_detail.getPreferred_time() != null && order_detail.getPreferred_time().length() > 0 && order_detail.getPreferred_time().equalsIgnoreCase("null") == false) {
            TextView preferred_time = (TextView) findViewById(R.id.preferred_time);
            preferred_time.setVisibility(View.VISIBLE);
            preferred_time.setText(new StringBuilder(getString(R.string.delivery_time)).append(": ").append(order_detail.getPreferred_time()));

        }

        if (order_detail.getPreferred_date() != null && order_detail.getPreferred_date().length() > 0 && order_detail.getPreferred_date().equalsIgnoreCase("null") == false) {
            TextView preferred_date = (TextView) findViewById(R.id.preferred_date);
            preferred_date.setVisibility(View.VISIBLE);
            preferred_date.setText(new StringBuilder(getString(R.string.delivery_date)).append(": ").append(order_detail.getPreferred_date()));

        }

        // Unlike the preferred fields, only null and empty are filtered here, so a literal "null"
        // remark would be displayed.
        if (order_detail.getShipping_remark() != null && order_detail.getShipping_remark().length() > 0) {
            TextView shipping_remark = (TextView) findViewById(R.id.shipping_remark);
            TextView text_shipping_remark = (TextView) findViewById(R.id.text_shipping_remark);
            shipping_remark.setVisibility(View.VISIBLE);
            text_shipping_remark.setVisibility(View.VISIBLE);
            shipping_remark.setText(order_detail.getShipping_remark());
        }

        // For shipped orders the address moves from address to ship_address, and the arrival-time
        // label and date are forced visible. notShowTime may hide them again later.
        if (order_detail.getIsship().equals("1")) {
            findViewById(R.id.timetext).setVisibility(View.VISIBLE);
            deliver_date.setVisibility(View.VISIBLE);
            ship_address.setVisibility(View.VISIBLE);
            ship_address.setText(order_detail.getShipping_address());
            address.setVisibility(View.GONE);
        }

        // Complaints are accepted only for statuses "3", "11" and "12"; any other status greys out
        // the button and shows the cancomplain notice.
        if (order_detail.getProduct_status_id().equals("3") || order_detail.getProduct_status_id().equals("11")
                || order_detail.getProduct_status_id().equals("12")) {
            complain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComplainDialog();
                }

            });
        } else {
            disableButton(complain);
            findViewById(R.id.cancomplain).setVisibility(View.VISIBLE);
        }

        // Receipt can be confirmed only for "3" or "22". Example: with "22", the button is enabled
        // here, but the check at the end of this method hides the whole satisfy area anyway.
        if (order_detail.getProduct_status_id().equals("3") || order_detail.getProduct_status_id().equals("22")) {
            satisfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receivedDialog();
                }

            });
        } else {
            disableButton(satisfy);
            findViewById(R.id.cancomplete).setVisibility(View.VISIBLE);

        }

        // The order holds a relative image path, which is joined to the main URL before loading.
        ImageLoaderConstMethod.imageLoader.displayImage(Url.getMainUrl() + order_detail.getImage(), img,
                ImageLoaderConstMethod.getOptions(), animateFirstListener);

        showRechargedPhoneNumber();

        showProvideMessageLay();

        // Comes after the button setup so the pickup branch can hide the cancomplain and
        // cancomplete notices that the else branches above just made visible.
        notShowTime(order_detail.getProduct_status_id());

        // Last pass: for these four statuses the action area and both notices are hidden, whatever
        // the earlier steps decided.
        if (order_detail.getProduct_status_id().equals("5") || order_detail.getProduct_status_id().equals("7")
                || order_detail.getProduct_status_id().equals("22") || order_detail.getProduct_status_id().equals("23")) {
            findViewById(R.id.satisfy_layout).setVisibility(View.GONE);
            findViewById(R.id.cancomplain).setVisibility(View.GONE);
            findViewById(R.id.cancomplete).setVisibility(View.GONE);

        }

    }

    /**
     * The recharged-number row appears only when the order has a non-empty msisdn; otherwise it
     * keeps its layout visibility.
     */
    private void showRechargedPhoneNumber() {
        if (order_detail.getMsisdn() != null && !order_detail.getMsisdn().isEmpty()) {
            rechargedPhonenumber.setText(order_detail.getMsisdn());
            findViewById(R.id.rechargedphonenumberlay).setVisibility(View.VISIBLE);
        }

    }

    /**
     * All three of installation address, receiver name and receiver phone must be non-empty; if
     * any one is missing, the whole section stays hidden.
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

    /**
     * Asks the user to confirm receipt first. Only the commit button shows a progress dialog and
     * sends the request, and this confirmation dialog closes either way.
     */
    protected void receivedDialog() {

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

                progress = new TransparentProgressDialog(OrderDetailActivity.this, R.drawable.loading_rotation);
                progress.show();
                receiveClient();
                dialog.dismiss();
            }
        });

        AlertDialog d = builder.create();
        d.show();

    }

    /**
     * Success is detected by the body containing the case-sensitive text "success". Any other body
     * leaves the screen open with a failure toast.
     */
    private void receiveClient() {

        RequestParams params = new RequestParams();
        params.put("order_product_id", order_product_id);

        HkdayRestClient.post(Url.getReceivedUrl(), params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                dismissProgressDialog();
                try {
                    String res = new String(bytes, "UTF-8");
                    if (res.contains("success")) {

                        // Updates the local copy to the same status "5" that the QR polling waits
                        // for, although the screen finishes right after.
                        order_detail.setProduct_status_id("5");

                        // Adds before removing, because remove(pos) would shift the list and the
                        // entry at pos would no longer be this order. This keeps the caller's
                        // current and history lists in step without reloading them.
                        UserActivity.historyOrderList.add(UserActivity.currentOrderList.get(pos));
                        UserActivity.currentOrderList.remove(pos);

                        Toast.makeText(OrderDetailActivity.this, getString(R.string.operationsuccess),
                                Toast.LENGTH_SHORT).show();
                        setResult(Request_ResultCode.FEEDBACK_RESULT_CODE);
                        finish();

                    } else {
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.operationfailed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    // The progress dialog was already dismissed at the start of onSuccess, so this
                    // second call finds it not showing and does nothing.
                    dismissProgressDialog();
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dismissProgressDialog();
                Log.e("error", e.toString());
                Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Builds a title and content form whose positive button validates both fields before sending.
     * Validation failures keep the dialog open with a toast.
     */
    private void showComplainDialog() {
        AlertDialog.Builder complainDialog;
        complainDialog = new AlertDialog.Builder(this);
        complainDialog
                .setTitle(getString(R.string.complaintitle) + order_detail.getName() + " - " + order_detail.getVendor_name());

        LayoutInflater factory = getLayoutInflater();
        View l_layout = factory.inflate(R.layout.complain_dialog, null);
        complainDialog.setView(l_layout);

        final EditText complainTitle;
        final EditText complainContent;

        complainTitle = (EditText) l_layout.findViewById(R.id.complainTitle);
        complainContent = (EditText) l_layout.findViewById(R.id.complainContent);

        // An empty listener is still needed so the builder creates the positive button. Its click
        // handler is replaced after show() below, which stops the dialog from closing itself when
        // validation fails.
        complainDialog.setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        complainDialog.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = complainDialog.create();
        dialog.show();

        // getButton returns the button only after show(), so this override must come after
        // dialog.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title is checked before the content, so with both empty the user sees only
                // the missing-title message.
                if (complainTitle.getText() != null && !complainTitle.getText().toString().equals("")) {
                    if (complainContent.getText() != null && !complainContent.getText().toString().equals("")) {

                        progress = new TransparentProgressDialog(OrderDetailActivity.this, R.drawable.loading_rotation);
                        progress.show();

                        RequestParams params = new RequestParams();

                        params.put("title", complainTitle.getText().toString());

                        params.put("content", complainContent.getText().toString());
                        // Product and vendor ids come from the shared order list at pos rather
                        // than from order_detail, so pos must still index this order.
                        params.put("product_id", UserActivity.currentOrderList.get(pos).getProduct_id());
                        params.put("order_product_id", order_product_id);
                        params.put("status", "1");
                        params.put("type", "0");
                        params.put("added_by", AppApplication.getId());
                        params.put("vendor_id", UserActivity.currentOrderList.get(pos).getVendor());

                        complainClient(params);

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.inputcomplaincontent),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.i("inpout", "null?" + complainTitle.getText());
                    Toast.makeText(getApplicationContext(), getString(R.string.inputcomplaintitle), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Success is detected by the body containing "Done". On success the caller is asked to
     * refresh; otherwise the screen stays open with a failure toast.
     */
    private void complainClient(RequestParams params) {

        HkdayRestClient.post(Url.getComplainUrl(), params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                dismissProgressDialog();
                try {
                    String res = new String(bytes, "UTF-8");

                    if (res.contains("Done")) {
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.sendsuccess), Toast.LENGTH_SHORT)
                                .show();
                        setResult(Request_ResultCode.UPDATE_RESULT_CODE);
                        finish();
                    } else {
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.sendfailed), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT)
                            .show();
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dismissProgressDialog();
                Log.e("error", e.toString());
                Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Shows a full-screen list of the items returned for the pickup code. The confirm button
     * starts grey and disabled and is passed to the list adapter; the select-all box selects or
     * deselects every item and toggles its own label.
     */
    private void batchRedeemDialog(BatchRedeemResult brr) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.batch_redemption);
        final Button batch_confirm = (Button) dialog.findViewById(R.id.confirm);
        ListView batch_list = (ListView) dialog.findViewById(R.id.batch_list);
        final CheckBox select_all = (CheckBox) dialog.findViewById(R.id.select_all);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button back = (Button) dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        String title_name = getString(R.string.pickup) + " - " + order_detail.getVendor_name();
        title.setText(title_name);
        final BatchRedeemListAdapter batchRedeemListAdapter = new BatchRedeemListAdapter(this, brr, batch_confirm);
        batch_list.setAdapter(batchRedeemListAdapter);
        batchRedeemListAdapter.notifyDataSetChanged();
        select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    batchRedeemListAdapter.selectAllItems();
                    select_all.setText(R.string.deselect_all);
                } else {
                    batchRedeemListAdapter.deselectAllItems();
                    select_all.setText(R.string.select_all);
                }
                // Refreshes the rows so their check state matches the adapter's new selection.
                batchRedeemListAdapter.notifyDataSetChanged();
            }
        });
        batch_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's current selection into the second confirmation dialog;
                // nothing is sent yet.
                batchConfirmDialog(batchRedeemListAdapter.getSelectedItems());
            }
        });
        batch_confirm.setBackgroundColor(getResources().getColor(R.color.gray));
        batch_confirm.setEnabled(false);

        dialog.show();
    }

    /**
     * Lists the chosen items again for a final check. Confirming sends their order_product_id
     * values as one JSON array string, for example ids "101" and "102" become ["101","102"].
     */
    private void batchConfirmDialog(final List<BatchRedeemResult.MsgEntity> msgEntities) {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View detail_layout = View.inflate(this, R.layout.list_dialog_layout, null);
        // A transparent background lets the inflated layout's own shape show, instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView back = (TextView) detail_layout.findViewById(R.id.back);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
        ListView pickup_list = (ListView) detail_layout.findViewById(R.id.pickup_list);
        final BatchRedeemConfirmAdapter batchRedeemConfirmAdapter = new BatchRedeemConfirmAdapter(this, msgEntities);
        pickup_list.setAdapter(batchRedeemConfirmAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                for (int j = 0; j < msgEntities.size(); j++) {
                    list.add(msgEntities.get(j).getOrder_product_id());
                }
                JSONArray jsonArray = new JSONArray(list);
                progress = new TransparentProgressDialog(OrderDetailActivity.this, R.drawable.loading_rotation);
                progress.show();
                // The dialogs stay open while the request runs; a successful submit ends the
                // activity, which closes them.
                batchRedeemSubmitClient(jsonArray.toString());
            }
        });

        dialog.setContentView(detail_layout);

        dialog.show();
    }

    /**
     * First step of the pickup flow: checks the typed code against this order. On a body
     * containing "Success", the progress dialog stays up and the item list is requested next, and
     * that request dismisses it.
     */
    private void batchRedeemPasswordClient() {
        RequestParams params = new RequestParams();
        // Reads the field when the request is built, so later edits do not affect a request
        // already sent.
        params.put("password", pickup_code.getText());
        HkdayRestClient.post(Url.getBatchClaimPickupPasswordUrl() + order_product_id, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        try {
                            String res = new String(response, "UTF-8");
                            if (res.contains("Success")) {
                                batchRedeemListClient();
                            } else {
                                dismissProgressDialog();
                                AppApplication
                                        .dialogoneChoose(OrderDetailActivity.this, getString(R.string.operationfailed),
                                                getString(R.string.ok));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            Log.e("error", e.toString());
                            Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        dismissProgressDialog();
                        Log.e("error", e.toString());
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The list URL already carries a query string, so the order and product ids are appended with
     * "&". Gson parses the body into BatchRedeemResult, and a result containing "Success" opens
     * the selection dialog.
     */
    private void batchRedeemListClient() {
        HkdayRestClient.get(Url.getBatchClaimPickUpListUrl() + "&order_id="
                + order_detail.getOrder_id() + "&order_product_id=" + order_product_id, null, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                dismissProgressDialog();
                try {
                    String res = new String(bytes, "UTF-8");
                    Log.i("msg:", res);
                    Gson gson = new Gson();
                    com.o2o.hkday.model.BatchRedeemResult brr = gson.fromJson(res, BatchRedeemResult.class);
                    // A body with no result field makes getResult() null; the exception lands in
                    // the catch below, which shows the failure toast.
                    if (brr.getResult().contains("Success")) {
                        batchRedeemDialog(brr);
                    } else {
                        AppApplication.dialogoneChoose(OrderDetailActivity.this, getString(R.string.operationfailed),
                                getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dismissProgressDialog();
                Log.e("error", e.toString());
                Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Final step of the pickup flow: the code is sent again together with the JSON array of
     * selected ids. A body containing "Success" finishes with UPDATE_RESULT_CODE so the caller
     * reloads.
     */
    private void batchRedeemSubmitClient(String order_product_ids) {
        RequestParams params = new RequestParams();
        params.put("password", pickup_code.getText());
        params.put("order_product_id", order_product_ids);
        HkdayRestClient.post(Url.getBatchClaimPickUpUrl(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        dismissProgressDialog();
                        try {
                            String res = new String(response, "UTF-8");
                            if (res.contains("Success")) {
                                Toast.makeText(OrderDetailActivity.this, getString(R.string.operationsuccess),
                                        Toast.LENGTH_SHORT).show();
                                setResult(Request_ResultCode.UPDATE_RESULT_CODE);
                                finish();
                            } else {
                                AppApplication
                                        .dialogoneChoose(OrderDetailActivity.this, getString(R.string.operationfailed),
                                                getString(R.string.ok));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            Toast.makeText(OrderDetailActivity.this, getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        dismissProgressDialog();
                        Log.e("error", e.toString());
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Does nothing when no dialog has been created or the current one is already closed, so
     * several callbacks can call it without harm.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar(getString(R.string.orderdetail));
        return true;
    }

    // override the onResume method
    protected void onResume() {
        // Facebook app activation is recorded on every resume and paired with the deactivation in
        // onPause.
        super.onResume();

        AppApplication.facebookActivateApp(this);
    }

    // override the onPause method
    protected void onPause() {
        super.onPause();

        AppApplication.facebookDeactivateApp(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Closes this screen when the UI is hidden and the whole app is in the background, so
        // memory is freed instead of keeping the order views alive.
        if ((level >= TRIM_MEMORY_UI_HIDDEN) && AppApplication.isBackground(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any QR polling still running before the activity is destroyed, so no callback can
        // call finish() or show a toast afterwards.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
