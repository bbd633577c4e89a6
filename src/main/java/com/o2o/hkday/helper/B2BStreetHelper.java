/*
 * Gates entry into a vendor's B2B shop. tryToEnterB2BVendor posts the vendor id to the
 * authorization endpoint behind a progress dialog, reads the JSON fields status and text from the
 * reply, and branches on status. SUCCESS opens the shop page. ERROR and PENDING show the server's
 * text. FAILED offers a two-button prompt whose confirm button posts an application through
 * tryToApplyB2B. The two requests share one static progress dialog, and the prompt's buttons both
 * close the shared AppApplication.dialog. isUserB2bVendor answers locally from cached user data
 * instead.
 */
package com.o2o.hkday.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.B2BResponseStatus;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.UserB2B;

import org.apache.http.Header;
import org.json.JSONObject;

public final class B2BStreetHelper {
    /**
     * Holds the dialog of the most recent request. Both callbacks dismiss whatever it holds at
     * that moment, so only one request should be in flight at a time.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * mContext must be an Activity, because the SUCCESS path casts it to call
     * startActivityForResult. The dialog shown and dismissed also needs a window context.
     */
    public static void tryToEnterB2BVendor(final Context mContext, final String vendor_id, final String href) {
        RequestParams params = new RequestParams();
        params.add("vendor_id", vendor_id);
        // Shown before the post and dismissed as the first step of either callback, so it closes
        // on every outcome.
        progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
        HkdayRestClient.post(Url.getB2Bauthorized(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                try {
                    // The body must be a JSON object with string fields status and text. A
                    // non-JSON body or a missing field throws and falls into the network-failed
                    // dialog in the catch below.
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(ret);
                    String status = jsonObject.getString("status");
                    String text = jsonObject.getString("text");
                    // ERROR and PENDING both just show the server's text, and FAILED leads to the
                    // apply prompt. A status matching none of the four only closes the progress
                    // dialog, with nothing shown.
                    if (B2BResponseStatus.ERROR.equals(status)) {
                        AppApplication.dialogoneChoose(mContext, text,
                                mContext.getString(R.string.ok));
                    } else if (B2BResponseStatus.SUCCESS.equals(status)) {
                        gotoShopDetail(mContext, href, vendor_id);
                    } else if (B2BResponseStatus.FAILED.equals(status)) {
                        applyB2Bdialog(mContext, vendor_id);
                    } else if (B2BResponseStatus.PENDING.equals(status)) {
                        AppApplication.dialogoneChoose(mContext, text,
                                mContext.getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppApplication.dialogoneChoose(mContext,
                            mContext.getString(R.string.networkfailed), mContext
                                    .getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                progressDialog.dismiss();
                AppApplication.dialogoneChoose(mContext, mContext
                        .getString(R.string.networkfailed), mContext.getString(R.string.ok));
            }

        });
    }

    /**
     * Builds the shop page URL by appending href to the main URL, e.g. href "/shop/5" becomes main
     * URL followed by "/shop/5". It passes the app name as the street title and starts the
     * activity for result under LOGINICON_CHANGE_REQUEST_CODE, so the calling activity's
     * onActivityResult receives the outcome.
     */
    private static void gotoShopDetail(final Context context, final String href, final String vendor_id) {
        Intent intent = new Intent(context, ShopDetailAcitivity.class);
        intent.putExtra("shopdetailsurl", Url.getMainUrl()
                + href);
        intent.putExtra("streetname", context
                .getString(R.string.app_name));
        intent.putExtra("shopid", vendor_id);
        ((Activity) context).startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
    }

    /**
     * The first listener (cancel) only dismisses AppApplication.dialog. The second (apply)
     * dismisses it and then submits the application, so the prompt is closed before the next
     * progress dialog appears.
     */
    private static void applyB2Bdialog(final Context mContext, final String vendor_id) {

        View.OnClickListener clicker1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
            }

        };
        View.OnClickListener clicker2 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                tryToApplyB2B(mContext, vendor_id);
            }

        };
        AppApplication.dialogtwoChoose(mContext, mContext
                        .getString(R.string.b2bifwantseethisshouldapply),
                mContext.getString(R.string.cancel), mContext
                        .getString(R.string.b2bapply), clicker1, clicker2);

    }

    /**
     * Submits a B2B application for vendor_id. Whatever status comes back, the server's text is
     * shown with an OK button, so success and refusal differ only in the message wording.
     */
    private static void tryToApplyB2B(final Context mContext, final String vendor_id) {
        RequestParams params = new RequestParams();
        params.add("vendor_id", vendor_id);
        progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
        HkdayRestClient.post(Url.getB2Bapply(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(ret);
                    String status = jsonObject.getString("status");
                    String text = jsonObject.getString("text");
                    if (B2BResponseStatus.SUCCESS.equals(status)) {
                        AppApplication.dialogoneChoose(mContext, text,
                                mContext.getString(R.string.ok));
                    } else {
                        AppApplication.dialogoneChoose(mContext, text,
                                mContext.getString(R.string.ok));
                    }
                } catch (Exception e) {
                    // A body that is not UTF-8 text in the expected JSON shape is reported like a
                    // network failure.
                    e.printStackTrace();
                    AppApplication.dialogoneChoose(mContext,
                            mContext.getString(R.string.networkfailed), mContext
                                    .getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                AppApplication.dialogoneChoose(mContext, mContext
                        .getString(R.string.networkfailed), mContext.getString(R.string.ok));
            }

        });
    }

    /**
     * Returns true only when the first cached user entry lists vendor_id among its B2B vendors. A
     * null or empty user list, or a null vendor list, yields false without a request.
     */
    public static boolean isUserB2bVendor(String vendor_id){
            if(UserActivity.usermsg!=null&&UserActivity.usermsg.size()>0&&UserActivity.usermsg.get(0).getUserB2Bs()!=null){
                for(UserB2B userB2B:UserActivity.usermsg.get(0).getUserB2Bs()){
                    if(userB2B.getVendor_id().equals(vendor_id)){
                        return true;
                    }
                }
            }
        return false;
    }
}
