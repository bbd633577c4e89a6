package com.o2o.hkday;

import java.util.ArrayList;

/**
 * The pager of every product that is not an event (events open ProductStaticStyledPager). It
 * keeps the whole "detailsurl" list, so the user can swipe between the products, and starts at
 * "index". Each entry is a product id or a product link, reduced to its id as the event pager does.
 */
public class ProductPager extends ProductStaticStyledPager {

	@Override
	public void initPagerViewer() {
		pid = new ArrayList<String>();
		for (String url : getIntent().getStringArrayListExtra("detailsurl")) {
			pid.add(productId(url));
		}
		index = getIntent().getIntExtra("index", 0);
		super.initPagerViewer();
	}
}
