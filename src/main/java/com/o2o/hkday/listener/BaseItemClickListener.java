/*
 * Base for adapter item click listeners; it carries a context and a mode string, and its
 * item-click handler is empty for subclasses to fill.
 */
package com.o2o.hkday.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public class BaseItemClickListener extends BaseListener implements
		AdapterView.OnItemClickListener {

	/**
	 * 上下文
	 */
	protected Context mContext;
	protected String SELECTMODEL;
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
