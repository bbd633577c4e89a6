/*
 * Turns a push notification into an in-app dialog. When launched with extras, onCreate replaces
 * the stored notification keys in shared preferences with the new type, title and content, and for
 * product and href types also the href. It then reads the stored type back and builds a dialog, so
 * a launch without extras still shows whatever the other screens found pending. onResume clears
 * the keys that the image screens' onResume checks for, so a notification is shown once; a later
 * resume finds nothing stored and restarts the application.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;

public class NotificationActivity extends Activity {

	private static final String MSG_DIALOG = "Dialog";
	private static final String MSG_HREF = "href";
	private static final String MSG_BLOG = "blog";
	private static final String MSG_HEALTH_DIARY = "health_diary";
	private static final String MSG_STREET = "street";
	private static final String MSG_PRODUCT = "product";
	private static final String MSG_SPECIFIC_PROD = "specific_prod";
	private static final String MSG_OFFER = "offer";
	private static final String MSG_VENDOR = "vendor";
	private static final String MSG_RESERVATION = "reservation";
	private static final String MSG_UPDATEHISTORY = "updateHistory";
	private static final String MSG_STREET_OFFER = "street_offer";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("FCM", "Notification onCreate Start");

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			Log.i("FCM", "Notification - extra not null");
			// Old keys are removed first so that an href from an earlier notification cannot
			// remain beside a new type that has none.
			SharedPreferencesFactory.remove(this, "notificationTitle");
			SharedPreferencesFactory.remove(this, "notificationContent");
			SharedPreferencesFactory.remove(this, "notificationHref");
			SharedPreferencesFactory.remove(this, "notificationType");

			final String type = getIntent().getExtras().getString("type");
			final String title = getIntent().getExtras().getString("title");
			final String content = getIntent().getExtras().getString("content");
			SharedPreferencesFactory.saveString(this, "notificationType", type);
			SharedPreferencesFactory.saveString(this, "notificationTitle", title);
			SharedPreferencesFactory.saveString(this, "notificationContent", content);
			
			// Only product and href types store an href; dialog and any other type keep only type,
			// title and content.
			if (type != null && !type.equals("")) {
				switch (type) {
					case MSG_DIALOG:
						break;
					case MSG_PRODUCT:
						SharedPreferencesFactory.saveString(this, "notificationHref", getIntent().getExtras().getString("href"));
						break;
					case MSG_HREF:
						SharedPreferencesFactory.saveString(this, "notificationHref", getIntent().getExtras().getString("href"));
						break;
				}
			}
		}

		// A color value of zero is fully transparent, so only the dialog shows over the previous
		// screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		OnClickListener listenerDismiss = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				finish();
			}
		};

		if (SharedPreferencesFactory.hasString(this, "notificationType")) {
			String type = SharedPreferencesFactory.grabString(this, "notificationType");
			switch (type) {
				case MSG_DIALOG:
					AppApplication.showNotification(getWindow().getContext(), listenerDismiss);
					break;
				case MSG_PRODUCT: {
					// Read into a final local here because onResume, which runs after onCreate,
					// removes the key before the button can be tapped.
					final String detailsurl_string = SharedPreferencesFactory.grabString(this, "notificationHref");
					OnClickListener listenerOpen = new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppApplication.dialog.dismiss();
							// The product link goes to WelcomeActivity with notification_flag set,
							// not to a product screen directly.
							Intent intent = new Intent(v.getContext(), WelcomeActivity.class);
							intent.putExtra("notification_flag", true);
							intent.putExtra("detailsurl", detailsurl_string);
							startActivity(intent);
						}
					};

					AppApplication.dialogtwoChoose(
							getWindow().getContext(),
							SharedPreferencesFactory.grabString(this, "notificationContent"),
							getString(R.string.noti_ok),
							getString(R.string.noti_open_app),
							listenerDismiss,
							listenerOpen
					);
					break;
				}
				case MSG_HREF: {
					// The intent is built now, while the href is still stored; onResume clears it
					// before any tap.
					final Uri uri = Uri.parse(SharedPreferencesFactory.grabString(this, "notificationHref"));
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					OnClickListener listenerOpen = new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppApplication.dialog.dismiss();
							v.getContext().startActivity(intent);
						}
					};

					AppApplication.dialogtwoChoose(
							getWindow().getContext(),
							SharedPreferencesFactory.grabString(this,"notificationContent"),
							getString(R.string.noti_ok),
							getString(R.string.noti_open_app),
							listenerDismiss,
							listenerOpen
					);
					break;
				}
				// Unknown types fall back to the plain notification dialog with the dismiss
				// listener.
				default:
					AppApplication.showNotification(getWindow().getContext(), listenerDismiss);
					break;
			}
		}

		Log.i("FCM", "Notification onCreate End");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("FCM", "Notification onDestroy");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.i("FCM", "Notification onResume");
		if (!SharedPreferencesFactory.hasString(this, "notificationType")) {
			// Reached when the keys are already gone, for example on returning here after an
			// opened link; the app is restarted instead of leaving this empty screen.
			MainActivity.restartApplication(this);
		} else {
			SharedPreferencesFactory.remove(this, "notificationTitle");
			SharedPreferencesFactory.remove(this, "notificationContent");
			SharedPreferencesFactory.remove(this, "notificationHref");
			SharedPreferencesFactory.remove(this, "notificationType");
		}
	}
}
