/*
 * Signs in again from the sign-in saved in the "config" preferences: it decrypts the user name and
 * password with Des, using one key for both, and posts them with the stored push registration id
 * to the login URL. A reply containing "Yes" is parsed, and the application's user id and
 * signed-in flag are set before the delegate hears "true". Every other outcome reports "false"
 * through the same delegate: a missing activity, no saved user name, a decryption error, a reply
 * without "Yes" or one that fails to parse, or a transport failure.
 */
package com.o2o.hkday.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Jsonparse.JsonParseLogin;
import com.o2o.hkday.Tools.Des;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Login;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Signs in again with the credentials saved at the last sign-in (prefs "config", DES-encrypted),
 * for a request the server refused with "Please Login". The callback gets "true" when the server
 * accepted them, otherwise "false".
 */
public class AsynLoginTask {

    /**
     * The outcome arrives as the text "true" or "false", not as a boolean.
     */
    public interface AsyncResponse {
        void processFinish(String output);
    }

    /**
     * Used only to reach the preferences; when it is null, reLogin reports "false" without reading
     * anything.
     */
    private final Activity activity;
    private final AsyncResponse delegate;

    public AsynLoginTask(Activity activity, AsyncResponse delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void reLogin() {
        if (activity == null) {
            delegate.processFinish("false");
            return;
        }
        SharedPreferences sharedPre = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Only the user name key is checked. A missing password reads as an empty string and is
        // still decrypted and sent.
        if (!sharedPre.contains("username")) {
            delegate.processFinish("false");
            return;
        }
        String username;
        String password;
        try {
            username = Des.deCrypto(sharedPre.getString("username", ""), "DES_KEY_PLACEHOLDER");
            password = Des.deCrypto(sharedPre.getString("password", ""), "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            Log.e("AsynLoginTask", "saved credentials unreadable", e);
            delegate.processFinish("false");
            return;
        }
        // A non-empty saved registration id replaces AppApplication.regid. An empty one leaves
        // whatever value it already held, and that value is what goes out as the fcm token below.
        String regid = sharedPre.getString("registration_id", "");
        if (!regid.equals("")) {
            AppApplication.regid = regid;
        }

        RequestParams params = new RequestParams();
        // A saved name that contains "@" is sent in the email field, and any other name in the
        // username field, so the server sees only one of the two.
        if (username.contains("@")) {
            params.put("email", username);
        } else {
            params.put("username", username);
        }
        params.put("password", password);
        Map<String, String> fcm = new HashMap<String, String>();
        fcm.put("type", "fcm_android");
        fcm.put("token", AppApplication.regid);
        // The type and token travel together as one nested fcm parameter beside the credentials.
        params.put("fcm", fcm);

        HkdayRestClient.post(Url.getLoginUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response, "UTF-8");
                    // Success is judged by the substring "Yes" anywhere in the body. Only then is
                    // the body parsed as a Login, whose id becomes the application's user id.
                    if (res.contains("Yes")) {
                        Login login = JsonParseLogin.getListLogin(res);
                        AppApplication.setId(login.getID());
                        AppApplication.setHasLogin(true);
                        delegate.processFinish("true");
                        return;
                    }
                } catch (Exception e) {
                    Log.e("AsynLoginTask", "login reply", e);
                }
                // Reached when the body lacks "Yes" or when decoding or parsing it threw.
                delegate.processFinish("false");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e("AsynLoginTask", "login failed: " + error);
                delegate.processFinish("false");
            }
        });
    }
}
