/*
 * Passes each reply's headers to HkdayRestClient.obtainSessionId, then hands the call on unchanged
 * to the wrapped handler, so the stored session id is current when caller code runs. Failures are
 * also logged.
 */
package com.o2o.hkday.constant;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class WrappedResponseHandler extends AsyncHttpResponseHandler{

    private AsyncHttpResponseHandler handler;

    WrappedResponseHandler(AsyncHttpResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        HkdayRestClient.obtainSessionId(headers);
        handler.onSuccess(statusCode,headers,bytes);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        // A failure may arrive without headers.
        if(headers != null)
            HkdayRestClient.obtainSessionId(headers);
        Log.w("HkdayRestClient", "HTTP Request Failed:", throwable);
        handler.onFailure(statusCode,headers,bytes,throwable);
    }
}
