/*
 * Shows the page named by the "weburl" extra in a WebView, with a spinner until the page finishes
 * loading. The back button depends on the launch extras. With "facebook_register" it registers
 * through the Facebook login URL and finishes with LOGINSUCCESS_RESULT_CODE when the reply says
 * "Yes". With "login" true it is labelled as agreement and opens RegisterActivity. Otherwise it
 * just closes.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Jsonparse.JsonParseLogin;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Login;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class WebActivity extends BaseActivityDialog {

    private WebView webview;
    TransparentProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        webview = (WebView) findViewById(R.id.webView1);

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // facebook_register is tested only for presence, so its value never matters; login
                // must be present and true.
                if (getIntent().hasExtra("facebook_register"))
                    facebookRegisterClient();
                else
                if (getIntent().hasExtra("login") && getIntent().getExtras().getBoolean("login")) {
                    Intent intent = new Intent(WebActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    finish();
            }
        });

        // weburl is required: without extras getExtras returns null and this line throws.
        String url = getIntent().getExtras().getString("weburl");

        if (getIntent().hasExtra("login") && getIntent().getExtras().getBoolean("login"))
            back.setText(getString(R.string.agree_auth));

        webview.loadUrl(url);

        // Shown before the page loads and dismissed in onPageFinished.
        progressDialog = new TransparentProgressDialog(this, R.drawable.loading_rotation);

        progressDialog.show();

        // Setting a WebViewClient keeps link navigation inside this WebView; loading is
        // asynchronous, so attaching it after loadUrl still catches the finish.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

        });

    }

    /**
     * Replaces the progressDialog field, so onDestroy dismisses this newer dialog if it is still
     * showing.
     */
    private void facebookRegisterClient() {
        progressDialog = new TransparentProgressDialog(this, R.drawable.loading_rotation);
        progressDialog.show();

        RequestParams params = new RequestParams();
        // Sends the stored Facebook access token with register=1 and the FCM token map.
        params.add("fb_token", AppApplication.facebookAccessToken);
        params.add("register", "1");
        Map<String, String> params_fcm = new HashMap<String, String>();
        params_fcm.put("type", "fcm_android");
        params_fcm.put("token", AppApplication.regid);
        params.put("fcm", params_fcm);
        HkdayRestClient.post(Url.getFacebookLogInUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                try {
                    String res = new String(response, "UTF-8");
                    Login login;
                    Log.i("facebook_login", res);
                    login = JsonParseLogin.getListLogin(res);

                    // Only a logged value of "Yes" stores the id and finishes; any other value or
                    // a parse failure leaves the screen open.
                    if (login.getLogged().equals("Yes")) {
                        AppApplication.setId(login.getID());
                        setResult(Request_ResultCode.LOGINSUCCESS_RESULT_CODE);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // A failed request only removes the spinner; no message is shown.
                progressDialog.dismiss();
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.facebookActivateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppApplication.facebookDeactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) also deletes the disk cache; a still-showing dialog is dismissed so its
        // window doesn't outlive the activity.
        webview.clearCache(true);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
