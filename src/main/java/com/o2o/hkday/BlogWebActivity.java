package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the web page in the "BlogUrl" extra (a blog post, or the reset-password page). The title
 * is the "Other" extra when given, else the "streetname" extra.
 */
public class BlogWebActivity extends BaseActivity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thwebview);
		CharSequence name = getIntent().hasExtra("Other") ? getIntent().getStringExtra("Other")
				: getIntent().getCharSequenceExtra("streetname");
		restoreActionBar(name == null ? null : name.toString());

		final ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
		WebView web = (WebView) findViewById(R.id.tip_webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				pb.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, progress);
			}
		});
		// Links open in this WebView.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("BlogUrl"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
