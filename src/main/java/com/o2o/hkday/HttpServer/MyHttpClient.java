package com.o2o.hkday.HttpServer;

import android.util.Log;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP client for worker threads. It shares the session with HkdayRestClient: it sends
 * the stored PHPSESSID as a cookie and stores the one the server sets, so a sign-in made through
 * either client holds for the other. A request that fails gives "" (the reason goes to the log).
 */
public class MyHttpClient {

    private static final String TAG = "MyHttpClient";

    private final int connTimeout;
    private final int soTimeout;

    public MyHttpClient() {
        // The same 150 s as HkdayRestClient uses unless a timeout is given.
        this(150 * 1000, 150 * 1000);
    }

    public MyHttpClient(int connTimeout, int soTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    /** Form POST (UTF-8) of params; returns the reply body. */
    public String executeRequest(String url, List<NameValuePair> params) {
        try {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            return new String(execute(post), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return "";
        }
    }

    /** GET; returns the reply body decoded as UTF-8. */
    public String executeReadRequest(String url) throws UnsupportedEncodingException {
        byte[] body;
        try {
            body = execute(new HttpGet(url));
        } catch (Exception e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return "";
        }
        return new String(body, "UTF-8");
    }

    /** GET; returns the reply body. */
    public String executeGetRequest(String url) {
        try {
            return executeReadRequest(url);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return "";
        }
    }

    private byte[] execute(HttpRequestBase request) throws Exception {
        Log.i(TAG, "HTTP " + request.getMethod() + " " + request.getURI());
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
        // A new client each time, so no cookie store outlives the call: the session cookie is handled by hand.
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            if (AppApplication.getSESSIONID() != null) {
                request.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
            }
            HttpResponse response = client.execute(request);
            HkdayRestClient.obtainSessionId(response.getAllHeaders());
            HttpEntity entity = response.getEntity();
            return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
