/*
 * Activity with no layout or behavior beyond the base onCreate.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
