package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.o2o.hkday.paymentactivity.TenpayHandler;
import com.o2o.hkday.utility.AsynLoginTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingleEventPaymentActivity extends BaseActivity{
    /**
     * Maps warning text from the checkout response to a string resource id for display.
     */
    private static Map<String,Integer> responseTranslations = new HashMap<String,Integer>();
    public static List<Items> mItem;
    private ProgressDialog progress;
    Message message;
    private boolean threadisfinish = false;
    private int octopusStatus = 0;
    private int paypalStatus = 0;
    private boolean hascode = false;
    private boolean hascoupon = false;
    private int tenpayStatus = 0;
    private int alipayStatus = 0;
    private File mPhoto1;
    private File mPhoto2;
    private String eventRegEmail;
    private OrderReponse orderReponse;
    private LinearLayout shipping_address;
    private EditText address;
    private String transaction_id;
    private String tenpay_orderid_array;
    private String alipay_orderid_array;

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void dismissProgressDialog() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    private void confirmToPay(final String hint){
        // An Octopus amount above 1000 stops here with a notice and no pay dialog. A positive
        // amount up to 1000 adds the Octopus confirmation text to the hint. A null amount skips
        // both checks, and a non-numeric one makes Float.valueOf throw NumberFormatException.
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
                    // The whole name goes into firstname, and lastname is sent as a single space.
                    shipping_params.put("lastname", " ");
                    shipping_params.put("telephone", CartSimplifyActivity.customer_telephone);
                    // When the profile already has an address, the first one is overwritten by its
                    // id. Otherwise address_id "0" is sent with the entered address.
                    if (UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0).getAddress() != null && UserActivity.usermsg.get(0).getAddress().size() > 0) {
                        shipping_params.put("address_id", UserActivity.usermsg.get(0).getAddress().get(0).getAddress_id());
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
                                // The cached profile is updated to match what was posted. The
                                // address list is created if null and gets a placeholder entry if
                                // empty, so index 0 can be set. An empty usermsg throws here and
                                // ends in the network-failed toast.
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
                // payFunction runs as soon as the profile post is sent, without waiting for its
                // answer, so checkout does not depend on the shipping details being saved first.
                payFunction();
            }
        };
        AppApplication.dialogtwoChoose(SingleEventPaymentActivity.this, msg, fail, success, failEvent, successEvent);

    }

    private void payFunction(){
        // An empty mItem never reaches createOrder; the user only sees a toast.
        if (mItem.size()>0) {
            Time today=new Time();
            today.setToNow();

            // The transaction id is the app id, a dash and the current time in milliseconds; an id
            // of 7 at 1500 ms gives "7-1500". It is passed on to the Tenpay and Alipay handlers.
            transaction_id=AppApplication.getId()+"-"+today.toMillis(true);
            createOrder();
        }else {
            Toast.makeText(getApplicationContext(), getString(R.string.totalmoneycanto), Toast.LENGTH_SHORT).show();
        }
    }

    private void createOrder() {
        progress = ProgressDialog.show(this, "", getString(R.string.loading));
        // hascode becomes true when any item has type "code"; charity items only log their receipt
        // value.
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
                        if (mItem.get(k).getType().equals("coupon")){
                            hascoupon=true;
                            OrderCreate.Vendors.Products pro=CartSimplifyActivity.orderCreate.getVendors().get(i).getProducts().get(j);
                            // Each coupon product is replaced by single-quantity entries appended
                            // to the end of the same vendor's list, one per unit, so a quantity of
                            // 3 becomes three entries with quantity "1". All copies are the same
                            // object, so changing one changes all of them. A quantity of "0"
                            // removes the product outright.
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

    private void checkOutClient() {
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        params.put("order", gson.toJson(CartSimplifyActivity.orderCreate));

        if (eventRegEmail != null) {
            Log.i("SinglePayment", "SessionId present: " + (AppApplication.getSESSIONID() != null));
            Log.i("SinglePayment", "eventRegEmail = " + eventRegEmail);
        }

        Log.i("order", "order:" + gson.toJson(CartSimplifyActivity.orderCreate));

        // Each flag is 1 only for a non-null amount above zero. These flags decide below whether a
        // gateway starts or the order goes through payLaterClient.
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
                    // Success is detected by the substring "Order_id" in the raw body, before any
                    // JSON parsing. A body that contains it but does not map onto OrderReponse
                    // lands in the inner catch.
                    if (res.contains("Order_id")) {
                        try{
                            Gson gson = new Gson();
                            orderReponse = gson.fromJson(res, OrderReponse.class);
                            RequestParams params = new RequestParams();
                            String orderid_array = "[";
                            if (!orderReponse.getOrder_id().containsKey("Cash") && !orderReponse.getOrder_id().containsKey("Enquiry")) {
                                // With neither Cash nor Enquiry ids and no online amount above
                                // zero, the order is settled through payLaterClient with the ids
                                // of the first payment type present. point_cash is sent as the
                                // amount when it is set; otherwise the amount is "0".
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

                                    // When an online amount is set, deleteCashOrder runs first and
                                    // only one gateway starts. PayPal, Octopus, Tenpay and Alipay
                                    // are checked in that order, and the first flag equal to 1
                                    // wins.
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
                                        alipay_orderid_array = AlipayHandler.getInstance().createAliPayment(SingleEventPaymentActivity.this, orderReponse, CartSimplifyActivity.orderCreate, "Ali-pay", 6, transaction_id);
                                    } else {
                                        Toast.makeText(getApplication(),"Invalid Payment method",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Example: Cash [11,12] and Enquiry [13] give "[11,12,13]". With
                                // only Cash, the comma added after the Cash ids is cut off below,
                                // giving "[11,12]". With only Enquiry the result is "[13]".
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
                        // This is set once the order-id branch finishes, including when the inner
                        // catch handled an error.
                        threadisfinish=true;
                    } else if (res.contains("warning") || res.contains("error")){
                        progress.dismiss();
                        // Warning and error bodies are read as a JSON array, and only its first
                        // object is examined.
                        JSONArray jsonArray = new JSONArray(res);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.has("warning")) {
                            // "Please Login" triggers a re-login when the app holds a login.
                            // Otherwise, or if the re-login does not return "true", the login
                            // screen opens and this activity finishes.
                            if ("Please Login".equals(jsonObject.getString("warning"))) {
                                if (AppApplication.isHasLogin() ) {
                                    AsynLoginTask asynLoginTask = new AsynLoginTask(SingleEventPaymentActivity.this,new AsynLoginTask.AsyncResponse() {
                                        @Override
                                        public void processFinish(String output) {
                                            if ("true".equals(output)) {
                                                // The retry calls checkOutClient directly, not
                                                // createOrder, so coupon entries that were already
                                                // split are not split again; the same orderCreate is
                                                // posted once more.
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
                                // A warning with an entry in responseTranslations is shown through
                                // the mapped string resource; any other warning text is shown as
                                // received.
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
                        progress.dismiss();
                        Toast.makeText(getApplication(), "Create PayPal payment fail", Toast.LENGTH_SHORT).show();
                        Log.i("handle with adding order", res);
                    }
                    // The photo files are deleted after any of the three response branches. They
                    // are kept when onSuccess throws into the outer catch and when the request
                    // ends in onFailure.
                    if (mPhoto1 != null && mPhoto1.exists())
                        mPhoto1.delete();
                    if (mPhoto2 != null && mPhoto2.exists())
                        mPhoto2.delete();
                } catch (Exception e) {
                    // Besides an encoding error, a warning or error body that does not parse as
                    // JSON also lands here.
                    e.printStackTrace();
                    Log.e("error",e.toString());
                    progress.dismiss();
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
        // Only one payment type contributes ids: Paypal wins over Payease, then Octopus,
        // Tenpay_deprecated and Ali-pay. Paypal [5,6] gives "[5,6]", and with none of these keys
        // the result is "[]".
        String sub = "[";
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
}
