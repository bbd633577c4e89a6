/*
 * Base for view click listeners; it carries a clicked position, a context and a mode string, and
 * its click handler does nothing.
 */
package com.o2o.hkday.listener;

import android.content.Context;
import android.view.View;

public class BaseClickListener extends BaseListener implements
        View.OnClickListener {

	/**
	 * 所点击的数据
	 */
	protected int position;
	
	/**
	 * 上下文
	 */
	protected Context mContext;
	protected String SELECTMODEL;
	
	
	@Override
	public void onClick(View v) {
	}

}
