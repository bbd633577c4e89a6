/*
 * Four lower-case status strings for B2B replies: error, failed, success and pending.
 */
package com.o2o.hkday.constant;

public class B2BResponseStatus {

	public static String ERROR = "error";
	public static String FAILED = "failed";
	public static String SUCCESS = "success";
	public static String PENDING = "pending";

}
