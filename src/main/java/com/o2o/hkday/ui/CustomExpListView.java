/*
 * An ExpandableListView whose measured width is capped at the stored screen width and whose height
 * may grow up to 10000 pixels. This lets it size itself to its rows instead of to a fixed box.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.widget.ExpandableListView;

import com.o2o.hkday.constant.AppApplication;

public class CustomExpListView extends ExpandableListView{
	int intGroupid,intGroupPosition,intChildPosition;
	public CustomExpListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(
	            MeasureSpec.makeMeasureSpec(AppApplication.SCREENwidth,
	                MeasureSpec.AT_MOST),
	            MeasureSpec.makeMeasureSpec(10000,
	                MeasureSpec.AT_MOST));

	}
}
