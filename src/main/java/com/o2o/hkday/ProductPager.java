package com.o2o.hkday;

import java.util.ArrayList;

/**
 * The pager of every product that is not an event (events open ProductStaticStyledPager). It
 * keeps the whole "detailsurl" list, so the user can swipe between the products, and starts at
 * "index". Each entry is a product id or a product link; a link is reduced to its id, the text
 * after "product_id=".
 */
public class ProductPager extends ProductStaticStyledPager {

	@Override
	public void initPagerViewer() {
		pid = new ArrayList<String>();
		for (String url : getIntent().getStringArrayListExtra("detailsurl")) {
			pid.add(url.contains("product_id=") ? url.substring(url.indexOf("product_id=") + "product_id=".length()) : url);
		}
		index = getIntent().getIntExtra("index", 0);
		super.initPagerViewer();
	}
}
