/*
 * Fetches a street's full-screen advertisement and, if the server returns one, opens
 * ImageViewActivity with its fields as extras. getInstance stores the given context in a static
 * field and returns the single shared instance. showAds posts the request and, on success, parses
 * the body into dailyHighlight, which intentToImageView then reads. Request failures are ignored.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.ImageViewActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DailyHighlight;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class FullAdsView {

    private DailyHighlight dailyHighlight;
    private static Context context;
    private static FullAdsView fullAdsView = new FullAdsView();

    private FullAdsView(){

    }
    
    /**
     * Every call replaces the stored context, so the last caller's context is the one used to
     * start the activity.
     */
    public static FullAdsView getInstance(Context mContext){
        context = mContext;
        if (fullAdsView==null){
            fullAdsView = new FullAdsView();
        }
        return fullAdsView;
    }

    public void showAds(String street_id){

        RequestParams params = new RequestParams();
        Map<String, String> params_fcm = new HashMap<String, String>();
        params_fcm.put("type", "fcm_android");
        params_fcm.put("token", AppApplication.regid);
        // The registration token and the type "fcm_android" are sent together as one nested "fcm"
        // map.
        params.put("fcm", params_fcm);
        HkdayRestClient.post(Url.getStreetAdsUrl()+street_id, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] responset) {

                String ret = null;

                try {
                    ret = new String(responset, "UTF-8");
                    Gson gson = new Gson();
                    // An empty body parses to null, and then nothing is opened.
                    dailyHighlight = gson.fromJson(ret, DailyHighlight.class);
                    if (dailyHighlight!=null){
                        intentToImageView();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {

            }

        });

    }

    /**
     * Reads dailyHighlight, so it is called only after a successful parse has set it.
     */
    private void intentToImageView() {
        Intent intent = new Intent(context,ImageViewActivity.class);
        intent.putExtra("street_ads",true);
        intent.putExtra("href", dailyHighlight.getHref());
        intent.putExtra("image",dailyHighlight.getImage());
        intent.putExtra("type",dailyHighlight.getType());
        intent.putExtra("streetname",dailyHighlight.getStreet_name());
        intent.putExtra("vendor_id",dailyHighlight.getVendor_id());
        intent.putExtra("product_id",dailyHighlight.getProduct_id());
        intent.putExtra("ga_tag",dailyHighlight.getGa_tag());
        context.startActivity(intent);
    }



}
