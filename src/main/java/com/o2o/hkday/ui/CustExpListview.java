/*
 * An expandable list view that ignores its parent's size limits and measures itself as tall as its
 * rows need, up to 10000 pixels.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.widget.ExpandableListView;

import com.o2o.hkday.constant.AppApplication;

public class CustExpListview extends ExpandableListView {

	int intGroupPosition, intChildPosition, intGroupid;

	public CustExpListview(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is capped at AppApplication.SCREENwidth, and both passed-in specs are discarded.
		super.onMeasure(MeasureSpec.makeMeasureSpec(AppApplication.SCREENwidth,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(10000,
				MeasureSpec.AT_MOST));
	}

}
