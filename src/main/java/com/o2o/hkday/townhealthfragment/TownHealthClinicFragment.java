/*
 * Shows the town health clinic page in an embedded WebView with JavaScript and DOM storage on, and
 * sends links starting with "http" to an outside app. onCreateView sets the web field, and
 * onDestroy later reads it to clear the cache.
 */
package com.o2o.hkday.townhealthfragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.o2o.hkday.R;
import com.o2o.hkday.constant.Url;

public class TownHealthClinicFragment extends Fragment {
    /**
     * Set in onCreateView and used again in onDestroy.
     */
    WebView web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.thwebview, container, false);
        //链接WebView
        web = (WebView) rootView.findViewById(R.id.tip_webView);

        //允许webview执行js
        web.getSettings().setJavaScriptEnabled(true);

        //开启本地DOM存储功能
        web.getSettings().setDomStorageEnabled(true);

        //加载webview链接
        web.loadUrl(Url.getTownHealthClinicUrl());

        //以http开头的链接交给外部浏览器打开，其余链接由webview自行加载
        web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldload = false;
                // "https" links also start with "http", so they go outside too.
                if (url != null && url.startsWith("http")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    shouldload = true;
                }
                // True tells the WebView the fragment handled the link, so it won't load it; false
                // lets the WebView load it itself.
                return shouldload;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the disk cache files, not only the in-memory cache.
        web.clearCache(true);

    }
}
