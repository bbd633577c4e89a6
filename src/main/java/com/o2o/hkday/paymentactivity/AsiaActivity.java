/*
 * Hosts a WebView that posts an order's amount, method, ids and transaction id to the payment
 * page, and finishes with a result once the page reaches a success, fail or cancel route. onCreate
 * reads the extras, then initView sets the session cookie and configures the WebView, and the post
 * goes out only after the cookie is in place. onPageStarted checks each URL and calls setResult
 * and finish, while the shared progress dialog and the progress bar follow page loading. Back
 * returns RESULT_RETURN, and onDestroy clears and destroys the WebView.
 */
package com.o2o.hkday.paymentactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.apache.http.util.EncodingUtils;

/* 亚洲支付的公共类,支付宝和财付通都通过这个类进行跳转,因为有些都是一样 */
public class AsiaActivity extends Activity {

    private WebView webView;
    private ProgressDialog dialog;
    private ProgressBar pb;
    private String amount;
    private String order_id;
    private String payment_method;
    private String transaction_id;
    /**
     * This marker comes before the transaction reference in Ali-pay result URLs, and the text
     * after it becomes the returned transaction_id.
     */
    private final String ASIAREF = "&Ref=";
    private final String SUCCESS = "secret/ralvolix/success";
    private final String FAIL = "secret/ralvolix/fail";
    /**
     * These are custom result codes beside RESULT_OK and RESULT_CANCELED: -100 means the payment
     * failed, and -101 means the user left with Back.
     */
    public final static int RESULT_FAILED = -100;
    public final static int RESULT_RETURN = -101;
    private final String CANCEL = "secret/ralvolix/cancel";
    /**
     * These full URL prefixes are matched only for Ali-pay, while other methods match just the
     * route text anywhere in the URL.
     */
    private final String ALIPAYCANCEL=Url.getMainUrl()+"index.php?route="+CANCEL;
    private final String ALIPAYSUCCESS=Url.getMainUrl()+"index.php?route="+SUCCESS;
    private final String ALIPAYFAIL=Url.getMainUrl()+"index.php?route="+FAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thwebview);
        // The extras must be read first, because initView may post them at once on SDK below 21.
        getTenpayIntentData();
        initView();
        AppApplication.progress = new TransparentProgressDialog(this, R.drawable.loading_rotation);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        pb = (ProgressBar) findViewById(R.id.pb);
        webView = (WebView) findViewById(R.id.tip_webView);
        clearCookies(Url.getMainUrl());

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Below SDK 21, clearCookies has already set the session cookie synchronously, so the post
        // is sent here. From SDK 21 it is sent from the cookie callback instead.
        if (Build.VERSION.SDK_INT < 21) {
            postPayment();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("sslerror", error.toString());
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("url", url);
                AppApplication.progress.show();
                // For Ali-pay, only the reference after &Ref= is returned, so "...success&Ref=abc"
                // gives "abc". Other methods return the whole URL as transaction_id.
                if (payment_method.equals("Ali-pay")) {
                    if(url.startsWith(ALIPAYSUCCESS)){
                        setResult(RESULT_OK, setTransactionIdIntent(url.split(ASIAREF)[1]));
                        finish();
                    }else if(url.startsWith(ALIPAYFAIL)){
                        setResult(RESULT_FAILED, setTransactionIdIntent(url.split(ASIAREF)[1]));
                        finish();
                    }else if(url.startsWith(ALIPAYCANCEL)){
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        pb.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (url.contains(SUCCESS)) {
                        setResult(RESULT_OK, setTransactionIdIntent(url));
                        finish();
                    } else if (url.contains(FAIL)) {
                        setResult(RESULT_FAILED, setTransactionIdIntent(url));
                        finish();
                    } else if (url.contains(CANCEL)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        pb.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // The dialog shown in onPageStarted is closed only when a load reaches 100.
                if (newProgress == 100) {
                    AppApplication.dismissProgressDialog(AppApplication.progress);//关闭progress
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Wraps the given text as the transaction_id extra of the result Intent, whether that text is
     * a bare reference or a full URL.
     */
    private Intent setTransactionIdIntent(String url) {
        Intent intent = new Intent();
        try {
            /* Success URL -> index.php?route=secret/ralvolix/success&Ref=transaction_id */
            intent.putExtra("transaction_id", url);
        } catch (Exception e) {
        }
        return intent;
    }

    private void postPayment() {
        // Builds a form body from the four extras read in getTenpayIntentData and posts it to the
        // Url.getRalvolix address.
        String postData = "amount=" + amount + "&payment_method=" + payment_method + "&order_id=" + order_id + "&transaction_id=" + transaction_id;
        webView.postUrl(Url.getRalvolix(), EncodingUtils.getBytes(postData, "BASE64"));
    }

    /**
     * Replaces all cookies with a PHPSESSID cookie for the given URL, so the payment page shares
     * the app's session. From SDK 21, removal is asynchronous, so the cookie is set and the post
     * is sent in its callback, and the method returns early. Below 21, removal is synchronous and
     * the cookie is set at the end.
     */
    private void clearCookies(final String url) {
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.setCookie(url, "PHPSESSID=" + AppApplication.getSESSIONID());
                    postPayment();
                }
            });
            return;
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        cookieManager.setCookie(url, "PHPSESSID=" + AppApplication.getSESSIONID());
    }

    /**
     * Reads the four extras set by AlipayHandler or TenpayHandler.
     */
    public void getTenpayIntentData() {
        amount = getIntent().getExtras().getString("amount");
        payment_method = getIntent().getExtras().getString("payment_method");
        order_id = getIntent().getExtras().getString("order_id");
        transaction_id = getIntent().getExtras().getString("transaction_id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.dismissProgressDialog(AppApplication.progress);
        webView.clearHistory();
        webView.clearCache( true );
        webView.clearFormData();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back reports RESULT_RETURN rather than RESULT_CANCELED, so callers can tell
        // it apart from the page's cancel route.
        setResult(RESULT_RETURN);
        finish();
    }


}
