package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvolix.octopus_lib.PayAppChecking;
import com.ralvolix.octopus_lib.PayInit;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.card.payment.CreditCard;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class SingleEventPaymentActivity extends BaseActivity {

    private PaymentConfirmation confirm;

    /**
     * paypal
     */
    private String TAG = "PayPal";
    private boolean threadisfinish = false;
    private CheckPriceResult checkPriceResult;
    private OrderReponse orderReponse;
    private String transaction_id;
    private ProgressDialog progress;
    /**
     * octopus
     */
    private String octopus_status;
    private String octopus_payRef;
    private String octopus_errMsg;
    private PayInit Octopuspayment;
    private String octopus_amount;
    private String octopus_orderRef;
    private String octopus_timestamp;
    /**
     * A value of 1 marks that provider as still to be launched. Result handling overwrites it.
     * Octopus uses 0 accepted, 2 pending, -1 rejected or invalid, -2 not submitted. PayPal uses -2
     * cancelled, -1 invalid extras, and 2 as the value checked after paypalExecute.
     */
    private int octopusStatus = 0;
    private int paypalStatus = 0;
    private int tenpayStatus = 0;
    private int alipayStatus = 0;
    private String type;
    /**
     * Static, so the photo URIs outlive this activity instance while the process lives.
     */
    private static Uri photo_uri;
    private static Uri photo2_uri;
    ImageView towngas_Image1;
    ImageView towngas_Image2;
    boolean hasPhoto1 = false;
    boolean hasPhoto2 = false;
    boolean isLongClick1 = false;
    boolean isLongClick2 = false;
    /**
     * Starts at -1 and becomes 1 once either photo result arrives.
     */
    private int enquiry_step = -1;

    /**
     * Static and shared; items removed here are gone for every reader of this list.
     */
    public static List<Items> mItem;

    private String tenpay_orderid_array;
    private String alipay_orderid_array;


    /**
     * Posts the order with a 90000 ms timeout. Only a response body containing "Success" counts as
     * accepted. The progress dialog is dismissed on every outcome.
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

                        // Only the first pending provider is launched here, checked in the order
                        // PayPal, Octopus, Tenpay, Alipay. The rest are chained from
                        // onActivityResult once each earlier provider returns.
                        if (paypalStatus == 1)
                            createPaypalPayment();
                        else if (octopusStatus == 1) {
                            Log.i("createoctopus", "1");
                            createOctopusPayment();
                        } else if (tenpayStatus == 1) {
                            tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
                        } else if (alipayStatus == 1) {
                            alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 6, transaction_id);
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
     * Removes from the shared mItem list every item whose vendor pays by "Cash" or "Enquiry".
     * Those orders need no online payment once the server accepts the order.
     */
    protected void deleteCashOrder() {
        for (int j = 0; j < CartSimplifyActivity.orderCreate.getVendors().size(); j++) {
            if (CartSimplifyActivity.orderCreate.getVendors().get(j).getPayment_method().equals("Cash") || CartSimplifyActivity.orderCreate.getVendors().get(j).getPayment_method().equals("Enquiry")) {
                // Iterates from the end so that removing an item does not shift the indexes still
                // to be visited.
                for (int i = mItem.size() - 1; i > -1; i--) {
                    if (mItem.get(i).get_vendor_id().equals(CartSimplifyActivity.orderCreate.getVendors().get(j).getVendor_id())) {
                        mItem.remove(i);
                    }
                }
            }
        }
    }

    /**
     * orderType must equal the vendor's payment method string exactly, e.g. "Octopus" or "Paypal".
     * Matching vendors' items are removed from mItem.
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
     * Does nothing when no PayPal amount is set. threadisfinish is read once, when the thread
     * runs. If it is false then, no PayPal screen opens.
     */
    private void createPaypalPayment() {
        progress.dismiss();
        if (CartSimplifyActivity.orderCreate.getPaypal_amount() != null) {
            new Thread(new Runnable() {
                public void run() {
                    if (threadisfinish) {
                        // The amount string must parse as a BigDecimal, otherwise the constructor
                        // throws. The payment is in HKD, and its reference is "PayPal-" plus
                        // transaction_id.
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
     * Returns without launching when the Octopus amount is null or parses to zero. A non-numeric
     * amount throws NumberFormatException.
     */
    public void createOctopusPayment() {
        Log.i("octo3","createOctopusPayment");
        if (CartSimplifyActivity.orderCreate.getOctopus_amount() == null || Float.valueOf(CartSimplifyActivity.orderCreate.getOctopus_amount()) == 0) {
            return;
        } else {
            PayAppChecking checkapp = new PayAppChecking(this);
            // "T" means the Octopus app is installed. Otherwise the user is sent to its store
            // listing, and the payment is not retried from here.
            if (checkapp.isAppInstalled().equals("T")) {
                String octopus_orderid_array = "";
                // Joins the Octopus order ids for PayInit. Several ids give an opening bracket and
                // comma-joined ids with no closing bracket, e.g. {12, 15} gives "[12,15". One id
                // gives just "12", e.g. {12} gives "12". An empty array throws at index 0.
                if (orderReponse.getOrder_id().get("Octopus").length > 1) {
                    octopus_orderid_array = "[";
                    for (int i = 0; i < orderReponse.getOrder_id().get("Octopus").length; i++) {
                        if (i < orderReponse.getOrder_id().get("Octopus").length - 1) {
                            octopus_orderid_array += orderReponse.getOrder_id().get("Octopus")[i] + ",";
                        } else octopus_orderid_array += orderReponse.getOrder_id().get("Octopus")[i];
                    }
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
     * Returns the value of the first total whose code matches, or 0 when none matches. A
     * non-numeric value throws NumberFormatException.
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
     * Request codes: 1 is PayPal, 3 is card scan, 4 is Octopus, 999 and 998 are the two photos.
     * The Alipay and Tenpay handlers are given every result first, whatever its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AlipayActivityResult(requestCode, resultCode, data);
        TenpayActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            Log.i("octopus", "here");
            // Clears the previous Octopus results so values from an earlier attempt never carry
            // into this one.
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
                if (data != null)
                    octopus_errMsg = data.getStringExtra("pay_errMsg");
            }
            // Whenever data is present, this overwrites the error message set above, whatever the
            // result code.
            if (data != null)
                octopus_errMsg = data.getStringExtra("pay_errMsg");
            octopus_amount = CartSimplifyActivity.orderCreate.getOctopus_amount();
            octopus_orderRef = "Octopus-" + transaction_id;
            octopus_timestamp = String.valueOf(new Date());
            Log.i("octo2", octopus_payRef + " " + octopus_status);
            String res = Octopuspayment.query();

            String tran_id = transaction_id;
            Log.i("octopus", res + " " + tran_id + " " + octopus_errMsg);
            // Maps the Octopus query code to octopusStatus: "0" accepted gives 0, "1" rejected
            // gives -1, "2" pending gives 2, "3" not submitted gives -2, "-1" invalid gives -1.
            // Any other code leaves octopusStatus unchanged. A null code throws here, since a
            // String switch dereferences its value.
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
            octopusExecute();
            // Only an accepted transaction removes the Octopus vendors' items. Rejected, pending
            // and unsubmitted payments leave them in mItem.
            if (octopusStatus == 0) {
                deleteOnlineOrder("Octopus");
            }
            hasCodeOrNot(getString(R.string.octopus));
            // Continues the chain after Octopus. PayPal is not relaunched from here.
            if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 6, transaction_id);
            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the data intent is dereferenced without a null check.
                confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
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
                paypalStatus = -2;
                Log.i(TAG, "The user canceled.");
                ensureLogoutIfNeed();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                paypalStatus = -1;
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                ensureLogoutIfNeed();
            }
            Log.i("createoctopus", "3");
            // After PayPal returns, whatever its outcome, the next pending provider is launched in
            // the order Octopus, Tenpay, Alipay.
            if (octopusStatus == 1) {
                Log.i("createoctopus", "4");
                createOctopusPayment();
            } else if (tenpayStatus == 1) {
                tenpay_orderid_array = TenpayHandler.getInstance().createTenpayPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Tenpay_deprecated", 6, transaction_id);
            } else if (alipayStatus == 1) {
                alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 6, transaction_id);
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
        // Photo results are handled only on RESULT_OK. A cancelled camera or gallery leaves both
        // images and flags unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 999:
                    enquiry_step = 1;
                    // Camera output path, e.g. "<external storage>/<temp dir>/<temp name>999.jpg".
                    // The request code is used as the file suffix.
                    String f = Environment.getExternalStorageDirectory() + "/"
                            + AppApplication.localTempImgDir + "/"
                            + AppApplication.localTempImgFileName;

                    f = f + "999.jpg";

                    if (data != null) {

                        // A gallery pick returns a content URI. If it is null, the previous
                        // photo_uri is kept and decoded again.
                        Uri uri = data.getData();

                        if (uri != null) {
                            photo_uri = uri;
                        }

                        Bitmap bitmap = null;
                        try {
                            bitmap = getBitmapFromContentUri(photo_uri);
                            towngas_Image1.setImageBitmap(bitmap);
                            hasPhoto1 = true;
                            AppApplication.dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Returning false on ACTION_DOWN passes the press on to the view's own
                        // touch handling. ACTION_UP and ACTION_CANCEL restore the brightness.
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
                                // A tap that was not a long click opens the photo if one exists,
                                // else retakes it. The long-click flag is reset for the next
                                // gesture.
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
        // Refreshes the options menu after every result so it reflects the new state.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }


    /**
     * A logout request is sent only for the "event" type when no user is logged in. It is used
     * after a cancelled or invalid PayPal result.
     */
    private void ensureLogoutIfNeed() {
        if ("event".equals(type) && !AppApplication.isHasLogin()) {
            HkdayRestClient.get(Url.getLogoutUrl(), null)
                    .subscribe();
        }
    }

    /**
     * Images wider or taller than 4096 px are passed to BitmapUtil.scaleBitmap with 2048. Smaller
     * images are returned as decoded.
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
}
