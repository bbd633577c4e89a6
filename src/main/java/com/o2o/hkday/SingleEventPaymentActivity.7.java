package com.o2o.hkday;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.Tools.BitmapUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.OrderReponse;
import com.o2o.hkday.paymentactivity.AlipayHandler;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingleEventPaymentActivity extends BaseActivity {
    ScrollView towngas_CartLay;
    private int enquiry_step = -1;

    private Subscription subscription;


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

    private String transaction_id;
    private String alipay_orderid_array;
    private String tenpay_orderid_array;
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
                        ,"Ali-pay",6,transaction_id);
            }
        }
    }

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

    private int octopusStatus = 0;
    private int paypalStatus = 0;
    private int alipayStatus = 0;
    private String octopus_status;
    private String octopus_payRef;
    private OrderReponse orderReponse;

    private PaymentConfirmation confirm;

    private boolean hascode = false;
    private boolean hascoupon = false;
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
                }
                MyHttpClient myclient = new MyHttpClient(90000,90000);
                try {
                    UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private ProgressDialog progress;
    private void showLoadingProgress() {
        progress = ProgressDialog.show(this, null,
                getString(R.string.loading));
    }

    void paypalExecute() {
        RequestParams params = new RequestParams();
        String confirm_json = confirm.toJSONObject().toString();
        String confirm_json2 = confirm.getPayment().toJSONObject().toString();
        params.add("payment", confirm_json);
        params.add("payment2", confirm_json2);
        params.add("sessionID",AppApplication.getSESSIONID());
        showLoadingProgress();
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

    private DefaultHttpClient httpClient;
    private HttpPost httpPost;
    private String transacSuccess;

    private String TAG = "PayPal";

    private void hasCodeOrNot(String str){
        Log.i("paymentStatus",str+" "+octopusStatus+" "+paypalStatus);
        String successOrderRewardMsg = "";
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
        startActivityForResult(intent,501);
    }

    private void gotoLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent,500);
    }

    private void backToHome() {
        Intent intent=new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private String octopus_errMsg;
    private String octopus_orderRef;
    private String octopus_amount;
    private String octopus_timestamp;
    private Bitmap photo;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar(getString(R.string.signup_confirm));
        return super.onCreateOptionsMenu(menu);
    }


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

        dismissProgressDialog();

        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        if (subscription != null)
            subscription.unsubscribe();

        super.onDestroy();
    }

}
