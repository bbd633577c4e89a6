/*
 * Shows a charity's about page: a banner image and description, followed by a list of highlights
 * for the street whose id comes from the host activity's intent. onCreateView shows a progress
 * dialog and starts the banner request. The highlight request in listClient is sent only from the
 * banner request's success handler, so the two requests run in sequence and share one dialog. A
 * network failure, or an exception while reading the banner, dismisses the dialog and finishes the
 * host activity.
 */
package com.o2o.hkday.charityfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.Jsonparse.JsonParseStreetHighlights;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.adapter.CharityListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.model.NgoBanner;
import com.o2o.hkday.ui.MyListView;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AboutFragment extends Fragment {

    private ImageView charity_image;
    private TextView charity_text;
    private MyListView my_list;
    private CharityListAdapter adapter;
    /**
     * Replaced by the parsed highlights in the second request's success handler.
     */
    private List<Highlight> mList = new ArrayList<>();
    private TransparentProgressDialog progress;
    /**
     * Banner parsed from the first response; its home_image path is appended to the main URL to
     * form the image address.
     */
    private NgoBanner ngo_banner;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,		Bundle savedInstanceState) {		
        View rootView = inflater.inflate(R.layout.charity_about, container, false);

        // 图片
        charity_image = (ImageView) rootView.findViewById(R.id.charityimage);
        // Sizes the image to the full screen width and two thirds of it in height. Integer
        // division runs first, so a width of 1000 gives 1000/3 = 333, then 666.
        charity_image.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.SCREENwidth,AppApplication.SCREENwidth/3*2));
        //文字
        charity_text = (TextView) rootView.findViewById(R.id.charitytext);
        my_list = (MyListView) rootView.findViewById(R.id.list);
        my_list.setFocusable(false);
        progress = new TransparentProgressDialog(getActivity(), R.drawable.loading_rotation);
        // The dialog stays up across both requests and is dismissed by whichever handler ends the
        // chain.
        progress.show();
        httpClient(Url.getCharityaboutUrl());
        return rootView;
    }
    /**
     * Fetches the banner; on success fills the image and text, then chains into listClient.
     */
    private void httpClient(String charity_about_url) {

        HkdayRestClient.get(charity_about_url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Any exception in decoding, parsing or filling the views lands in the catch
                    // below, which dismisses the dialog and closes the host activity.
                    String ret = new String(responseBody, "UTF-8");
                    final Gson gson = new Gson();
                    ngo_banner = gson.fromJson(ret, NgoBanner.class);
                    AsynImageLoader.showImageAsyn(charity_image, Url.getMainUrl()+ngo_banner.getHome_image());
                    charity_text.setText(ngo_banner.getHome_description());
                    // The highlight request starts only after the banner is shown, so the dialog
                    // is left showing here.
                    listClient();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppApplication.dismissProgressDialog(progress);
                    if(getActivity()!=null){
                        getActivity().finish();
                    }

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                AppApplication.dismissProgressDialog(progress);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }
        });
    }
    /**
     * Builds the highlight URL by appending the host intent's "streetid" extra, and sends the
     * request only while a host activity is attached.
     */
    private void listClient() {
        String url = null;
        if(getActivity()!=null){
            url = Url.getStreetproducthighlighturl()+getActivity().getIntent().getExtras().getString("streetid");
        }
        if(url!=null){
            HkdayRestClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Dismissed before parsing so that a parse failure below still clears the
                    // dialog; such a failure is only logged and the list gets no adapter.
                    AppApplication.dismissProgressDialog(progress);
                    try {
                        String ret = new String(bytes, "UTF-8");
                        Log.d("streetlistret", ret);
                        mList = JsonParseStreetHighlights.getListhightlight(ret);
                        adapter = new CharityListAdapter(getActivity(), mList);
                        my_list.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    AppApplication.dismissProgressDialog(progress);
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                }
            });
        }

    }
}
