/*
 * Integer request codes in three groups, 0 to 5, 20 to 22 and 30 to 32, and result codes from 200
 * to 500, plus a helper pair that carries a view id in an Intent.
 */
package com.o2o.hkday.constant;

import android.content.Intent;
import android.support.annotation.IdRes;

public class Request_ResultCode {
	
	public static int CALENDER_REQUEST_CODE = 0;
	public static int RESERVATION_REQUEST_CODE = 1;
	public static int LOGINICON_CHANGE_REQUEST_CODE = 2;
	public static int SETTING_REQUEST_CODE = 3;
	public static int FEEDBACK_REQUEST_CODE = 4;
	public static int FACEBOOK_LOGIN_REQUEST_CODE = 5;
	
	public static int LOGIN_RESERVATION_CODE = 20;
	public static int LOGIN_DIARY_CODE = 21;
	public static int LOGIN_INFO_CODE = 22;
	
	public static int CAMERA_REQUEST_CODE = 30;
	public static int GALLERY_REQUEST_CODE = 31;
	public static int READ_EXTERNAL_REQUEST_CODE = 32;
	
	public static int LOGINSUCCESS_RESULT_CODE = 200;
	public static int CHANGELANGUAGE_RESULT_CODE = 300;
	public static int FEEDBACK_RESULT_CODE = 400;
	public static int UPDATE_RESULT_CODE = 500;

	/**
	 * Packs a view id under the key changeSelected. getChangeSelectedEventPayload reads it back
	 * and returns 0 when the extra is absent, and 0 is never a valid resource id.
	 */
	public static Intent createChangeSelectedEvent(@IdRes int viewId) {
		Intent intent = new Intent();
		intent.putExtra("changeSelected", viewId);
		return intent;
	}

	@IdRes
	public static int getChangeSelectedEventPayload(Intent intent) {
		return intent.getIntExtra("changeSelected", 0);
	}
}
