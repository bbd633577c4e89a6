package com.o2o.hkday.adapter;

import android.content.Context;
import android.view.View;

import com.o2o.hkday.model.Highlight;

import java.util.List;

/**
 * The banner pager of a specific-product page; it pages and opens banners as HighLightPageAdapter.
 */
public class ProductHighlightAdapter extends HighLightPageAdapter {

	public ProductHighlightAdapter(Context context, List<View> pages, List<Highlight> highlight) {
		super(context, pages, highlight);
	}
}
