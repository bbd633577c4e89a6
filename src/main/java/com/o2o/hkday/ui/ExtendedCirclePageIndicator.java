/*
 * A circle page indicator that remembers its ViewPager and, once initAutoChange is called, resets
 * the zoom of the page the pager settles on. setViewPager must run before initAutoChange, which
 * reads the pager's current item and installs the listener. Whenever scrolling starts settling,
 * the listener compares the pager's current item with previousPosition.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ExtendedCirclePageIndicator extends CirclePageIndicator {
	/**
	 * Pages are found by this tag plus their index, e.g. "image#3" for item 3, so page views must
	 * carry tags in that form to be reset.
	 */
	public static final String VIEW_PAGER_OBJECT_TAG = "image#";
	private static final String TAG = "ImageViewTouchViewPager";
	

	public ExtendedCirclePageIndicator(Context context) {
		super(context);
	}

	public ExtendedCirclePageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExtendedCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int previousPosition;
	private OnPageSelectedListener onPageSelectedListener;
	private ViewPager viewPager;

	@Override
	public void setViewPager(ViewPager view) {
		super.setViewPager(view);
		viewPager = view;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
	
	public void initAutoChange() {
		previousPosition = getViewPager().getCurrentItem();
		setOnPageChangeListener(new MySimpleOnPageChangeListener());
	}

	public class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		@Override
		public void onPageSelected(int position) {
			if (onPageSelectedListener != null) {
				onPageSelectedListener.onPageSelected(position);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				if (previousPosition != getViewPager().getCurrentItem()) {
					try {
						// If a view carries the tag but is not an ImageViewTouch, the
						// ClassCastException is only logged and previousPosition stays unchanged.
						ImageViewTouch ivt = (ImageViewTouch) getViewPager().findViewWithTag(VIEW_PAGER_OBJECT_TAG
										+ getViewPager().getCurrentItem());
						if (ivt != null) {
							// Zooms back to scale 1 with a duration argument of 100.
							ivt.zoomTo(1, 100);
						}
						previousPosition = getViewPager().getCurrentItem();
						
					} catch (ClassCastException e) {
						Log.e(TAG,
								"This view pager should have only ImageViewTouch as a children.",
								e);
					}
				}
			}
		}
	}
	
	public interface OnPageSelectedListener {
		public void onPageSelected(int pageNumber);
	}
}
