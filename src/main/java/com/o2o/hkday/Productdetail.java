package com.o2o.hkday;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One product, given as a single String "detailsurl" (plus "streetname"): it is shown by the
 * ProductPager logic as a one-item list.
 */
public class Productdetail extends ProductPager {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Object url = getIntent().getExtras().get("detailsurl");
		if (url instanceof String) {
			ArrayList<String> detailsurl = new ArrayList<String>();
			detailsurl.add((String) url);
			getIntent().putStringArrayListExtra("detailsurl", detailsurl);
		}
		super.onCreate(savedInstanceState);
	}
}
