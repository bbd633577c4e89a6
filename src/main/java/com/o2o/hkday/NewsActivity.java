/*
 * Shows one news article fetched from the URL passed in the "NewsUrl" extra. onCreate builds the
 * views and shows a progress dialog, then newsClient issues an asynchronous GET. On success the
 * body is decoded as UTF-8 and parsed into newsDetail, and newsInitial fills the image, title,
 * date and HTML text; any failure shows a toast and closes the screen. Two buttons step the
 * article text size within a fixed range, a tap on the photo opens the larger image viewer, and
 * the options menu swaps the cart icon when the cart list has items.
 */
package com.o2o.hkday;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.o2o.hkday.Jsonparse.JsonParseNewsDetail;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.Share;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.ImageLoaderConstMethod;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NewsDetail;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

public class NewsActivity extends BaseActivity {

	private TextView title, date, content;
	private ImageView news_img;
	private String NewsUrl;
	/**
	 * Null until the request succeeds; the image tap and share handlers read it.
	 */
	private NewsDetail newsDetail;
	private TransparentProgressDialog progress;
	private ImageLoadingListener animateFirstListener = new ImageLoaderConstMethod.AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if(getActionBar()!=null)
		{
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		}
		setContentView(R.layout.newsdetail);

		RelativeLayout news_page = (RelativeLayout) findViewById(R.id.newspage);
		news_page.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
		title = (TextView) findViewById(R.id.title);
		news_img = (ImageView) findViewById(R.id.newsimage);
		// Integer division runs first, so the height is two thirds of the width rounded down: a
		// width of 1080 gives 360, then 720.
		news_img.setLayoutParams(new LinearLayout.LayoutParams(
				AppApplication.SCREENwidth, AppApplication.SCREENwidth / 3 * 2));
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.newstext);
		Button bigger = (Button) findViewById(R.id.big);
		Button smaller = (Button) findViewById(R.id.small);
		smaller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTextSize returns pixels, so the value is converted to sp before it is
				// adjusted; setTextSize with a single float argument takes sp.
				float size = DensityUtil.pixelsToSp(
						getApplicationContext(), content.getTextSize());
				// Shrinking stops once the size drops below 16, so 16 becomes 15 and 15 stays; the
				// larger button likewise stops once the size reaches 24.
				if (size >= 16)
					content.setTextSize(size - 1);

			}
		});

		bigger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float size = DensityUtil.pixelsToSp(getApplicationContext(),
						content.getTextSize());
				if (size < 24)
					content.setTextSize(size + 1);

			}
		});

		Button share = (Button)findViewById(R.id.share);
		// The share button is hidden, so its clicker only runs if something makes the button
		// visible again.
		share.setVisibility(View.INVISIBLE);
		share.setOnClickListener(new clicker());

		NewsUrl = getIntent().getExtras().getString("NewsUrl");
		
		news_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> url = new ArrayList<String>();
				// Backslashes are stripped from the stored image path before use, as newsInitial
				// also does.
				url.add(newsDetail.getImage().replace("\\", ""));
				AppApplication.seeBiggerImage(url, 0, NewsActivity.this);
				
			}
		});
		progress = new TransparentProgressDialog(this,R.drawable.loading_rotation);
		progress.show();
		newsClient();

	}

	private void newsClient() {

		HkdayRestClient.get(NewsUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				progress.dismiss();
				try {
					// Parsing and view setup share this try, so malformed JSON or a missing field
					// shows the network-failed message and finishes the activity.
					String res = new String(response, "UTF-8");
					newsDetail = JsonParseNewsDetail.getItem(res);
					newsInitial();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(NewsActivity.this,getString(R.string.networkfailed), Toast.LENGTH_SHORT)
							.show();
					finish();

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				progress.dismiss();
				Log.e("error", e.toString());
				Toast.makeText(NewsActivity.this,getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
				finish();

			}
		});

	}

	protected void newsInitial() {
		ImageLoaderConstMethod.imageLoader.displayImage(
				Url.getMainUrl()
						+ newsDetail.getImage().replace("\\", ""),
				news_img, ImageLoaderConstMethod.getOptions(),
				animateFirstListener);
		title.setText(newsDetail.getTitle());
		NumberFormat.setDatetimeWithoutSed12hourstext(date,newsDetail.getDate());		
		content.setText(Html.fromHtml(newsDetail.getDescription()));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.news));
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// rebuild the options menu so the cart icon is refreshed
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu resource's default icon stays when the cart is empty; a non-empty cart switches
		// it to the active cart icon.
		if (!AppApplication.cart_list.isEmpty())
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		return true;
	}

	class clicker implements OnClickListener {

		@Override
		public void onClick(
				View arg0)
		{
			// Only the share button id is handled; any other view using this listener does
			// nothing.
			switch(arg0.getId())
			{
			case R.id.share:
				Share.share(NewsActivity.this,
						newsDetail.getTitle(),
						Url.getMainUrl()+ newsDetail.getImage(),
						NewsUrl);
				break;
			}

			
		}
	}
}
