/*
 * Shows the town-health introduction page in an embedded WebView and shows a progress bar until
 * loading finishes. The page is picked by the app language. onCreateView switches on JavaScript
 * and DOM storage before the first load. The WebView's cache is cleared when the fragment is
 * destroyed.
 */
package com.o2o.hkday.townhealthfragment;

import android.annotation.SuppressLint;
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

public class TownHealthAboutFragment extends BaseFragment {
	private WebView web;

	private ProgressBar pb;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.thwebview, container, false);

		web = rootView.findViewById(R.id.tip_webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);

		pb = rootView.findViewById(R.id.pb);

		// Switching on a String throws NullPointerException if getLanguage returns null.
		// "TRADITIONAL_CHINESE" and any unmatched value load the same URL, but only the default
		// branch calls setCookies first.
		switch (AppApplication.getLanguage()) {
		case "US":
			web.loadUrl(Url.getTownHealthIntroEnUrl());
			break;
		case "SIMPLIFIED_CHINESE":
			web.loadUrl(Url.getTownHealthIntroCnUrl());
			break;
		case "TRADITIONAL_CHINESE":
			web.loadUrl(Url.getTownHealthIntroUrl());
			break;
		default:
			setCookies(Url.getTownHealthIntroUrl());
			web.loadUrl(Url.getTownHealthIntroUrl());
		}
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// The bar is hidden only when progress reaches exactly 100.
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		web.setWebViewClient(new WebViewClient() {
			// Every link loads in this same WebView, and returning true stops the system from
			// handing the URL to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				web.loadUrl(url);
				return true;
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true clears disk-cached files as well as memory.
		web.clearCache(true);
	}
}
