/*
 * Shows a set of images in a full-screen swipeable pager. onCreate takes a list of image URLs and
 * a start index from the intent, inflates one page view per URL, and gives the views and URLs
 * together to ImagePagerAdapter. It then attaches a circle page indicator and jumps to the start
 * index; the close button finishes the activity. onResume opens the notification screen when a
 * stored push notification exists, and otherwise lets AppApplication show any store notification.
 */
package com.o2o.hkday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.adapter.ImagePagerAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.ui.ExtendedCirclePageIndicator;
import com.o2o.hkday.ui.ExtendedViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailsPagerActivity extends Activity {
	private ExtendedViewPager pager;
	ImagePagerAdapter pagerAdapter;
	private ExtendedCirclePageIndicator mIndicator;
	private List<View> views = new ArrayList<View>();
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedetailpager);
		
		pager = (ExtendedViewPager) findViewById(R.id.imagepager);
		mIndicator = (ExtendedCirclePageIndicator) findViewById(R.id.indicator);
		Button close = (Button) findViewById(R.id.cancel);
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		ArrayList<String> urllist = this.getIntent().getExtras()
				.getStringArrayList("urllist");
		int index = this.getIntent().getExtras().getInt("index");
		
		LayoutInflater inflater = getLayoutInflater();
		
		// A missing list produces no pages, but the null list is still passed on to the adapter.
		if (urllist != null) {
			for (int i = 0; i < urllist.size(); i++) {
				// Inflated with no parent because the adapter attaches each page itself; one view
				// per URL keeps views and URLs aligned by position.
				views.add(inflater.inflate(R.layout.imagedetailpageitem, null));
			}
		}
		
		pagerAdapter = new ImagePagerAdapter(views, urllist);
		pager.setAdapter(pagerAdapter);
		iniIndicator();

		pager.setCurrentItem(index);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//PushNotification
		if (SharedPreferencesFactory.hasString(this, "notificationType")
				&& SharedPreferencesFactory.hasString(this, "notificationContent")) {
			Intent intent = new Intent(ImageDetailsPagerActivity.this, NotificationActivity.class);
			startActivity(intent);
		} else {
			//Notification from Store
			AppApplication.showNotification(ImageDetailsPagerActivity.this);	        
		}
	}
	
	private void iniIndicator() {
		mIndicator.setViewPager(pager);

		// The radius is given in dp and converted to pixels; for example, a density of 2.0 gives a
		// 6-pixel dot radius.
		final float density = getResources().getDisplayMetrics().density;

		mIndicator.setRadius(3 * density);
		mIndicator.setPageColor(0xFF888888);
		mIndicator.setFillColor(0xFF5EC7CD);
		mIndicator.setStrokeColor(0xFF888888);
		mIndicator.setStrokeWidth(0);

		mIndicator.initAutoChange();
	}
}
