/*
 * Shows a web page inside the fragment: it inflates a layout holding a progress bar and a WebView,
 * loads a page chosen by the app language, advances the bar as the page loads and keeps followed
 * links inside the same WebView.
 */
package com.o2o.hkday.charityfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.o2o.hkday.BaseFragment;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

public class VolunteerFragment extends BaseFragment{
	private ProgressBar pb;  // 进度条
	private WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.thwebview, container, false);		
		pb=(ProgressBar)rootView.findViewById(R.id.pb);
		web=(WebView)rootView.findViewById(R.id.tip_webView);
		
		// 启用支持JavaScript
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
	   // Language values are compared exactly. Any value other than the three listed falls to the
	   // last branch, which also calls setCookies for the HK page before loading it; the three
	   // named branches load without that call.
	   if (AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
	        web.loadUrl(Url.getCharityvolunteer_HKUrl());
		}
	   else if (AppApplication.getLanguage().equals("US")){
		   web.loadUrl(Url.getCharityvolunteer_ENUrl());
	   }
	   else if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")) {
        	web.loadUrl(Url.getCharityvolunteer_CNUrl());
		}
		else{
      		setCookies(Url.getCharityvolunteer_HKUrl());
	   		web.loadUrl(Url.getCharityvolunteer_HKUrl());
		}
	   
	   
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {   
				pb.setProgress(newProgress);  // Main thread
				// The bar is hidden once progress reaches 100, and nothing in this fragment shows
				// it again, so later navigations in this WebView load without a visible bar.
				if (newProgress == 100) {  
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Loading the URL here and returning true keeps clicked links inside this WebView
				// rather than handing them to another app.
				web.loadUrl(url);// 窗口中打开
				return true;
			} 
		});
		return rootView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true clears the disk cache as well as the in-memory one.
		web.clearCache(true);
	}


}
