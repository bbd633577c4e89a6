/*
 * Public mode-name constants, PAGER and DETAIL, inherited by both listener base classes.
 */
package com.o2o.hkday.listener;

public class BaseListener {

	public static String PAGER = "PAGER";
	public static String DETAIL = "DETAIL";
}
