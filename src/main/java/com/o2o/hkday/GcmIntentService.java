/*
 * Receives push intents from Google Cloud Messaging on a background worker and turns recognised
 * payloads into system notifications whose tap opens a screen chosen by the payload's "Type"
 * extra. onHandleIntent stores the incoming Bundle in a field and classifies it by GCM message
 * type. sendNotification then reads that same field to check the type and a stored user
 * preference, build the target Intent, wrap it in a PendingIntent and post a big-text
 * notification. getStreetName pulls a language-specific street name out of JSON carried in the
 * extras. A static counter supplies both the notification id and the PendingIntent request code,
 * cycling through 0 to 4.
 */
package com.o2o.hkday;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.townhealth.UserSchedule1;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Log tag used by most log lines in onHandleIntent.
	 */
	public static final String TAG = "GCMDemo";
	NotificationCompat.Builder builder;
	/**
	 * Bundle of the intent now being handled. It is written at the start of onHandleIntent and
	 * read by sendNotification and its branches, so sendNotification depends on onHandleIntent
	 * having set it first.
	 */
	private Bundle extras;
	private NotificationManager mNotificationManager;
	/**
	 * Static, so it is shared by every instance of this service. Each branch uses it as the
	 * request code and the notify id, then post-increments it and resets it to 0 on reaching 5. A
	 * sixth notification therefore reuses id 0 and replaces the first.
	 */
	public static int NOTIFICATION_ID = 0;

	/**
	 * Each constant is matched against the "Type" extra to pick a branch in sendNotification. A
	 * new type needs both a branch there and an entry in knowType, otherwise it is ignored.
	 */
	private String HREF  	 = "href";
	private String DIALOG    = "Dialog";
	private String UPDATEHISTORY = "updateHistory";
	private String OFFER = "offer";
	private String PRODUCT = "product";
	private String VENDOR  =  "vendor";
	private String STREET = "street";
	private String STREET_OFFER = "street_offer";
	private String SPECIFIC_PROD = "specific_prod";
	private String BLOG = "blog";
	private String RESERVATION = "reservation";
	private String HEALTH_DIARY = "health_diary";

	/**
	 * Filled from the "Type", "Title" and "Content" extras each time a notification is built.
	 */
	private String type;
	private String title;
	private String content;
	
	/**
	 * Cached value of the "NotificationEnable" preference. Its initial 0 triggers a lazy read, and
	 * only a value of 1 lets notifications be posted. Once it is 1, this instance does not reread
	 * the preference.
	 */
	private int notificationable;

	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public GcmIntentService() {
		super(AppApplication.registerId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Kept in a field because sendNotification reads the extras directly rather than through a
		// parameter.
		extras = intent.getExtras();
		Log.i("intent", "extras:" + extras);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Returns which kind of GCM intent this is (send error, deleted messages or a normal
		// message), which selects the branch below.
		String messageType = gcm.getMessageType(intent);

		// With no extras nothing is posted, but the wakeful intent is still completed below.
		if (extras != null) {

			Log.i(TAG, extras.toString());
			// Error and deleted-message intents also go through sendNotification. Whether anything
			// is shown still depends only on the "Type" extra and the preference.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				Log.i(TAG, "Working... " + SystemClock.elapsedRealtime());
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				Log.i(TAG, "Received: " + extras.getString("Title"));

				sendNotification(extras.toString());
				Log.i("Test info:", extras.toString());

			}
		}
		// Runs for every intent, whichever branch was taken. It returns the intent to the
		// receiver's completeWakefulIntent so the wake lock held while the service started can be
		// released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Each branch follows the same pattern: build a target Intent, wrap it with the current
	 * NOTIFICATION_ID as request code, post a big-text, auto-cancelling notification, then advance
	 * the id. Only the target screen and its extras differ.
	 */
	private void sendNotification(String msg) {
		// The preference is read only when the type is recognised and the cached value is still 0.
		// An unknown type therefore never touches preferences.
		if (knowType(extras.getString("Type")) && notificationable==0) {
			notificationable = SharedPreferencesFactory.grabInteger(GcmIntentService.this, "NotificationEnable");
			Log.e("notificationable", ""+notificationable);
		}
		// Nothing is posted unless the type is known and the preference equals exactly 1. Any
		// other stored value silently drops the push.
		if (knowType(extras.getString("Type")) && notificationable==1) {
			type = extras.getString("Type");
			title = extras.getString("Title");
			content = extras.getString("Content");
			if (HREF.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

				// For "href" the extra is used as a full URI and opened with ACTION_VIEW, so
				// whichever app handles that URI receives it.
				Uri uri = Uri.parse(extras.getString("href"));

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_UPDATE_CURRENT together with a request code that changes per notification
				// keeps up to five pending intents distinct. When a code is reused after
				// wrap-around, the earlier PendingIntent's extras are replaced.
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				// Post-increment: the notification is posted under the current id, and the counter
				// moves on afterwards.
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				// Example: when the id is 4, notify uses 4, the counter becomes 5, and it is reset
				// here to 0.
				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}
				Log.i("GCMHref", "n="+NOTIFICATION_ID);
			}else if (DIALOG.equals(type)) {
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Launches WelcomeActivity with the same action and category a home-screen launch
				// would use.
				Intent intent = new Intent(this, WelcomeActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Title and content are saved to preferences before the notification is shown, so
				// each later "Dialog" push overwrites the previous pair.
				SharedPreferencesFactory.saveString(GcmIntentService.this, "notificationTitle", title);
				SharedPreferencesFactory.saveString(GcmIntentService.this, "notificationContent", content);
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(R.drawable.appicon)
						.setStyle(
								new NotificationCompat.BigTextStyle()
								.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setTicker(title)
										.setAutoCancel(true);
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}
				Log.i("GCMDialog", "n="+NOTIFICATION_ID);

			}else if (UPDATEHISTORY.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Opens UserActivity with no extras; the payload beyond title and content is not
				// used.
				Intent intent = new Intent(this, UserActivity.class);

				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}

			}else if (OFFER.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, OfferActivity.class);
				// The relative "href" is appended to Url.getMainUrl() to form the page address.
				intent.putExtra("offerurl", Url.getMainUrl()+extras.getString("href"));

				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}

			}else if (PRODUCT.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, Productdetail.class);
				// The product page receives the joined URL and an empty street name.
				intent.putExtra("detailsurl", Url.getMainUrl()+extras.getString("href"));
				intent.putExtra("streetname", "");
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}


			}else if (VENDOR.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, ShopDetailAcitivity.class);
				intent.putExtra("shopdetailsurl", Url.getMainUrl()+extras.getString("href"));
				// Besides the joined URL, the shop id comes from the separate "vendor_id" extra.
				intent.putExtra("shopid",extras.getString("vendor_id"));
				intent.putExtra("streetname", "");
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}



			}else if (STREET.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, StreetActivity.class);
				// Here "href" is passed unchanged as a street id rather than joined to a base URL.
				// The street name is resolved from JSON by getStreetName.
				intent.putExtra("streetid", extras.getString("href"));
				intent.putExtra("streetname", getStreetName(extras));

				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}



			}else if (STREET_OFFER.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Handled the same way as "offer": OfferActivity with the main URL plus href.
				Intent intent = new Intent(this, OfferActivity.class);
				intent.putExtra("offerurl", Url.getMainUrl()+extras.getString("href"));

				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}



			}else if (SPECIFIC_PROD.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent intent = new Intent(this, SpecificProductActivity.class);
				// Uses the same "streetid" and "streetname" extras as the street branch, but opens
				// SpecificProductActivity.
				intent.putExtra("streetid", extras.getString("href"));
				intent.putExtra("streetname", getStreetName(extras));

				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}


			}else if (BLOG.equals(type)) {
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, BlogWebActivity.class);
				// The language decides the suffix: TRADITIONAL_CHINESE adds "&language=2", US adds
				// "&language=1", and any other value adds nothing. Because the suffix starts with
				// "&", href has to already end in a query string for the result to be a valid URL.
				if (AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
					intent.putExtra("BlogUrl", Url.getBlogWebUrl()+extras.getString("href")+"&language=2");
				}else if (AppApplication.getLanguage().equals("US")) {
					intent.putExtra("BlogUrl", Url.getBlogWebUrl()+extras.getString("href")+"&language=1");
				}else {
					intent.putExtra("BlogUrl", Url.getBlogWebUrl()+extras.getString("href"));
				}


				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}


			}else if (RESERVATION.equals(type)) {
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent;
				// Logged-in users whose first usermsg entry has agreement "1" go straight to
				// booking. Other logged-in users get the intro screen, with href as the street id.
				// Users who are not logged in are sent to login. This path reads usermsg.get(0),
				// so the list must not be empty whenever login is reported.
				if (AppApplication.isHasLogin()) {
					if ("1".equals(UserActivity.usermsg.get(0)
							.getAgreement())) {
						intent = new Intent(this,
								ReservationBooking.class);
					} else {
						intent = new Intent(this,
								TownHealthIntro.class);
						intent.putExtra("streetid",
								extras.getString("href"));
						intent.putExtra("streetname", getStreetName(extras));
					}
				} else {
					intent = new Intent(this, LoginActivity.class);
				}
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}


			}else if (HEALTH_DIARY.equals(type)) {
				mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent;
				if (AppApplication.isHasLogin()) {
					if ("1".equals(UserActivity.usermsg.get(0).getAgreement())) {
						intent = new Intent(this, UserSchedule1.class);
					} else {
						intent = new Intent(this, TownHealthIntro.class);
						// Unlike the reservation branch, the street id comes from the "street_id"
						// extra, not from "href".
						intent.putExtra("streetid", extras.getString("street_id"));
						intent.putExtra("streetname", getStreetName(extras));
					}
				} else {
					intent = new Intent(this, LoginActivity.class);
				}
				PendingIntent contentIntent = PendingIntent.getActivity(
						this,
						NOTIFICATION_ID,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
				Log.i("Flag","P"+PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
				.setSmallIcon(
								R.drawable.appicon)
								.setStyle(
										new NotificationCompat.BigTextStyle()
										.bigText(content))
										.setContentText(content)
										.setContentTitle(title).setAutoCancel(true);

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID++,
						mBuilder.build());

				if (NOTIFICATION_ID == 5) {
					NOTIFICATION_ID = 0;
				}



			}

		}

	}

	/**
	 * Returns true only for the twelve type constants above. A null or unlisted type gives false,
	 * because each comparison is made as constant.equals(type).
	 */
	private boolean knowType(String type) {
		if (HREF.equals(type) || DIALOG.equals(type) || UPDATEHISTORY.equals(type) || OFFER.equals(type) || PRODUCT.equals(type) || STREET.equals(type) || STREET_OFFER.equals(type) || SPECIFIC_PROD.equals(type) || BLOG.equals(type) || VENDOR.equals(type) || HEALTH_DIARY.equals(type) || RESERVATION.equals(type)) {
			return true;
		}else {
			return false;
		}

	}

	/**
	 * Parses the "street_name" extra as a JSON object keyed by locale. Each value is JSON text for
	 * an object with a "name" field, and getString returns that text whether it was stored as a
	 * string or as a nested object. US maps to "en", TRADITIONAL_CHINESE to "zh_HK",
	 * SIMPLIFIED_CHINESE to "zh_CN", and any other language falls back to "zh_HK". Example: with
	 * language US and {"en":{"name":"Queen's Road"}}, the result is "Queen's Road".
	 */
	private String getStreetName(Bundle extras) {
		// Stays empty when the locale key is missing or the JSON cannot be parsed, so callers
		// receive "" rather than null.
		String street_name = "";

		try {
			JSONObject item = new JSONObject(extras.getString("street_name"));

			if (AppApplication.getLanguage().equals("US")) {
				if (item.has("en")) {
					JSONObject streetname = new JSONObject(item.getString("en"));
					street_name = streetname.getString("name");
				}
			}else if (AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
				if (item.has("zh_HK")) {
					JSONObject streetname = new JSONObject(item.getString("zh_HK"));
					street_name = streetname.getString("name");
				}
			}else if (AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")) {
				if (item.has("zh_CN")) {
					JSONObject streetname = new JSONObject(item.getString("zh_CN"));
					street_name = streetname.getString("name");
				}
			}else {
				if (item.has("zh_HK")) {
					JSONObject streetname = new JSONObject(item.getString("zh_HK"));
					street_name = streetname.getString("name");
				}
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing "name" is only printed; the method still returns
			// whatever street_name holds at that point.
			e.printStackTrace();
		}

		return street_name;

	}

}
