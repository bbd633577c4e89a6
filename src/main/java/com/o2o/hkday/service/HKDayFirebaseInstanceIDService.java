/*
 * Handles Firebase token refreshes. A new token is stored in the application's static field and in
 * the 'config' preferences, then posted with type 'fcm_android' to the notification registration
 * URL. When the token is empty, it falls back to a token stored earlier.
 */
package com.o2o.hkday.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implementing FirebaseInstanceIdService service
 */
public class HKDayFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";
    /**
     * Preference key for the stored token; it is public so other code can read the same entry.
     */
    public static final String PROPERTY_REG_ID = "registration_id";


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token and registers it with the notification server.
     * An empty token restores the previously stored one.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        if (!token.equals("")) {
            AppApplication.regid = token;
            SharedPreferences prefs = getSharedPreferences("config", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, token);
            // commit writes synchronously, so the token is saved before the network call starts.
            editor.commit();

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("type", "fcm_android"));
            param.add(new BasicNameValuePair("token", AppApplication.regid));

            MyHttpClient myclient = new MyHttpClient();
            try {
                // A failed registration request is only logged; the token stays stored, and
                // nothing here retries the request.
                String compareResult = myclient.executeRequest(Url.getNotificationReg(), param);
                Log.i("fcm_Firebase", compareResult);
            } catch (Exception err) {
                err.printStackTrace();
            }
            Log.i("fcm_regid", "token stored");
        } else {
            SharedPreferences sharedPre = getSharedPreferences("config", 0);
            // An empty stored value leaves AppApplication.regid unchanged.
            if (!sharedPre.getString(PROPERTY_REG_ID, "").equals("")) {
                AppApplication.regid = sharedPre.getString(
                        PROPERTY_REG_ID, "");
            }
        }
    }
}
