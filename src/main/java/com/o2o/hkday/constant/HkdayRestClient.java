/*
 * Wraps one shared loopj AsyncHttpClient for app requests. Every get and post adds a PHPSESSID
 * cookie when AppApplication holds a session id. Replies pass through WrappedResponseHandler,
 * which feeds Set-Cookie headers back into AppApplication via obtainSessionId, so the session
 * carries across calls. Rx overloads turn the callbacks into Observables emitting a Response, and
 * further overloads decode that Response with Gson into a given class. put works apart from these:
 * it uploads a file over HttpURLConnection on the io scheduler.
 */
package com.o2o.hkday.constant;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HkdayRestClient {
    /**
     * One instance for the process. The cookie header and timeout that a call sets stay on it and
     * apply to the next request, whichever overload makes that request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        Log.i("HkdayRestClient", "HTTP GET " + url);
        // With no session id yet, no cookie is added. obtainSessionId fills the id once a reply
        // sets PHPSESSID.
        if (AppApplication.getSESSIONID() != null) {
            client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        }
        // The value is in milliseconds, so 150 * 1000 gives 150 seconds.
        client.setTimeout(150 * 1000);
        client.get(url, params, new WrappedResponseHandler(responseHandler));
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        try {
            Log.i("HkdayRestClient", "HTTP POST " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppApplication.getSESSIONID() != null) {
            client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        }
        client.setTimeout(150 * 1000);
        client.post(url, params, new WrappedResponseHandler(responseHandler));
    }

    public static void post(String url, HttpEntity params,
                            String contentType, AsyncHttpResponseHandler responseHandler) {
        try {
            Log.i("HkdayRestClient", "HTTP POST " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppApplication.getSESSIONID() != null) {
            client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        }
        client.setTimeout(150 * 1000);
        // The first argument is the Context, passed as null. The entity is sent as the body with
        // the given content type.
        client.post(null, url, params, contentType, new WrappedResponseHandler(responseHandler));
    }

    /**
     * Emits one PutProgress, with SUCCESS status and the server's reply bytes, once the upload and
     * the reading of the reply finish. Any error goes to onError, including an HTTP error status,
     * which getInputStream raises as an IOException. The work runs on Schedulers.io at
     * subscription, and each subscription uploads again.
     */
    public static Observable<PutProgress> put(final String urlStr, final  File file) {
        return Observable.create(new Observable.OnSubscribe<PutProgress>() {
            @Override
            public void call(Subscriber<? super PutProgress> subscriber) {
                PutProgress putProgress = new PutProgress();
                putProgress.setStatus(PutProgress.PENDING);
                InputStream upstream = null;
                DataOutputStream out = null;
                DataInputStream dis = null;
                try {
                    upstream = new FileInputStream(file);
                    // File size, the divisor for progress. An empty file never enters the loop, so
                    // progress stays 0 and no division by zero happens.
                    long upsize = file.length();

                    URL url = new URL(urlStr);
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setDoOutput(true);
                    httpCon.setRequestMethod("PUT");

                    out = new DataOutputStream(httpCon.getOutputStream());
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    int len1 = 0;
                    while ((len = upstream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        len1 += len;
                        // Fraction sent so far. A 10000-byte file read as 4096, 4096 and 1808
                        // gives 0.4096, 0.8192 and 1.0. The subscriber receives the object only
                        // once, after the reply is read.
                        putProgress.setProcess(len1 / (double)upsize);
                    }
                    // Closing the output ends the request body before the reply is read.
                    out.close();
                    dis = new DataInputStream(httpCon.getInputStream());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    len = 0;
                    // The two counters swap roles here: len1 holds each chunk and len totals the
                    // reply size.
                    while ((len1 = dis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len1);
                        len += len1;
                    }
                    putProgress.setStatus(PutProgress.SUCCESS);
                    putProgress.setResponse(new Response(bos.toByteArray(), null));
                    subscriber.onNext(putProgress);
                    bos.close();
                    dis.close();
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                } finally {
                    closeQuietly(upstream);
                    closeQuietly(out);
                    closeQuietly(dis);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Closes a stream if one was opened and ignores close failures, so cleanup does not replace
     * the error already reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same as the two-argument get, but with a caller-chosen timeout in milliseconds that stays on
     * the shared client afterwards.
     */
    public static void get(String url, RequestParams params, int time,
                           AsyncHttpResponseHandler responseHandler) {
        Log.i("HkdayRestClient", "HTTP GET " + url);
        if (AppApplication.getSESSIONID() != null) {
            client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        }
        client.setTimeout(time);
        client.get(url, params, new WrappedResponseHandler(responseHandler));
    }

    /**
     * Post counterpart of the timed get.
     */
    public static void post(String url, RequestParams params, int time,
                            AsyncHttpResponseHandler responseHandler) {
        Log.i("HkdayRestClient", "HTTP POST " + url);
        if (AppApplication.getSESSIONID() != null) {
            client.addHeader("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        }
        client.setTimeout(time);
        client.post(url, params, new WrappedResponseHandler(responseHandler));
    }


    /**
     * Scans response headers for Set-Cookie, matched case-insensitively, and stores the PHPSESSID
     * value. For Set-Cookie: PHPSESSID=ab12; path=/ the value splits at ; into PHPSESSID=ab12 and
     * path=/, and the first part splits at = to give ab12.
     */
    public static void obtainSessionId(Header[] headers) {
        try {
            for (Header header:headers) {
                if (header.getName().toLowerCase().equals("set-cookie")){
                    String[] cookies = header.getValue().split(";");
                    for (String cookie:cookies) {
                        if (cookie.trim().startsWith("PHPSESSID")){
                            // A cookie with nothing after = gives a one-element array, so index 1
                            // throws. The outer catch logs it and leaves the remaining headers
                            // unread, as it does for a null header array.
                            String sessId = cookie.split("=")[1];
                            Log.i("CookieHandler", "SESEID received");
                            AppApplication.setSESSIONID(sessId);
                        }
                    }

                }
            }
        } catch (Throwable e) {
            Log.e("CookieHandler", "Error...");
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent until subscription, and each subscriber triggers its own request. Success
     * emits one Response with body and headers, then completes. Failure emits the library's
     * throwable.
     */
    public static Observable<Response> get(final String url, final RequestParams params) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(final Subscriber<? super Response> subscriber) {
                get(url, params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        subscriber.onNext(new Response(bytes, headers));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Same bridge as the Observable get, over the form post.
     */
    public static Observable<Response> post(final String url, final RequestParams params) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(final Subscriber<? super Response> subscriber) {
                post(url, params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        subscriber.onNext(new Response(bytes, headers));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Same bridge, over the entity post with content type.
     */
    public static Observable<Response> post(final String url, final HttpEntity params, final String contentType) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(final Subscriber<? super Response> subscriber) {
                post(url, params, contentType,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        subscriber.onNext(new Response(bytes, headers));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }


    /**
     * Decodes the body as UTF-8 JSON into parseTarget with Gson. Unlike the typed posts, it does
     * not check for an error key, so such a body is parsed as parseTarget. Decoding or parsing
     * failures become onError.
     */
    public static <T> Observable<T> get(final String url, final RequestParams params,final Class<T> parseTarget) {
        return get(url, params).flatMap(new Func1<Response,Observable<T>>() {
            @Override
            public Observable<T> call(Response response) {
                try {
                    Gson gson = new Gson();
                    String retStr = new String(response.getBody(), "UTF-8");
                    return Observable.just(gson.fromJson(retStr, parseTarget));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * The body must be a JSON object, or JSONObject throws and the error is emitted. A top-level
     * error key fails the stream with its text before Gson runs, so {"error":"bad code"} ends in
     * an Exception with message bad code.
     */
    public static <T> Observable<T> post(final String url, final RequestParams params,final Class<T> parseTarget) {
        return post(url, params).flatMap(new Func1<Response,Observable<T>>() {
            @Override
            public Observable<T> call(Response response) {
                try {
                    Gson gson = new Gson();
                    String retStr = new String(response.getBody(), "UTF-8");
                    JSONObject beError = new JSONObject(retStr);
                    if(beError.has("error"))
                        return Observable.error(new Exception(beError.getString("error")));
                    Log.i("HkdayRestClient","JSON Request: " + url);
                    return Observable.just(gson.fromJson(retStr, parseTarget));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Same checks as the typed form post, applied to the entity post.
     */
    public static <T> Observable<T> post(final String url, final HttpEntity params, final String contentType, final Class<T> parseTarget) {
        return post(url, params, contentType).flatMap(new Func1<Response,Observable<T>>() {
            @Override
            public Observable<T> call(Response response) {
                try {
                    Gson gson = new Gson();
                    String retStr = new String(response.getBody(), "UTF-8");
                    JSONObject beError = new JSONObject(retStr);
                    if(beError.has("error"))
                        return Observable.error(new Exception(beError.getString("error")));
                    Log.i("HkdayRestClient","JSON Request: " + url);
                    return Observable.just(gson.fromJson(retStr, parseTarget));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }


    /**
     * Turns absent params into an empty string rather than the text null.
     */
    private static String paramsString(RequestParams params) {
        if (params == null) {
            return "";
        } else {
            return params.toString();
        }
    }

    /**
     * Writes non-ASCII characters and the characters " < > & as decimal references, so "é" becomes
     * "&#233;". A character above 0xFFFF is two chars and becomes two references.
     */
    private static String escapeHTML(String s) {
        // Output is never shorter than the input, so the input length makes a fitting starting
        // capacity.
        StringBuilder out = new StringBuilder(Math.max(16, s.length()));
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 127 || c == '"' || c == '<' || c == '>' || c == '&') {
                out.append("&#");
                out.append((int) c);
                out.append(';');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Holds a reply's raw body and headers as passed in. put leaves the headers null.
     */
    public static class Response {
        private byte[] body;
        private Header[] headers;

        public Response(byte[] body, Header[] headers) {
            this.body = body;
            this.headers = headers;
        }

        public byte[] getBody() {
            return body;
        }

        public Header[] getHeaders() {
            return headers;
        }
    }

    /**
     * Upload state. put sets PENDING at the start and SUCCESS before its single emission. Failures
     * reach the subscriber through onError.
     */
    public static class PutProgress {

        public static final int PENDING = 1;

        public static final int SUCCESS = 2;

        public static final int FAILED = 3;

        private int status;

        private Response response;

        /**
         * Fraction of the file written, from 0.0 to 1.0.
         */
        private double process;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Response getResponse() {
            return response;
        }

        public void setResponse(Response response) {
            this.response = response;
        }

        public double getProcess() {
            return process;
        }

        public void setProcess(double process) {
            this.process = process;
        }
    }
}
