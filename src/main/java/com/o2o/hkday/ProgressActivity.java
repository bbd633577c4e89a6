/*
 * Shows the progress layout as a plain activity with nothing else.
 */
package com.o2o.hkday;

import android.os.Bundle;

public class ProgressActivity extends BaseActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress);
	}
}
