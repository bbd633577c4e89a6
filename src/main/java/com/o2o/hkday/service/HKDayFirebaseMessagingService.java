/*
 * Receives Firebase messages and turns each into a system notification that opens
 * NotificationActivity. Before notifying, it writes the title, content and type into shared
 * preferences, and for href and product messages also the link; the opened activity reads them
 * from there. Messages with a data payload use its title, content and type keys. Messages carrying
 * only a notification use its body, with the app name as title and the dialog type.
 */
package com.o2o.hkday.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.o2o.hkday.NotificationActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.SharedPreferencesFactory;

import java.util.Map;

/**
 * Implement FirebaseMessagingService service
 */

public class HKDayFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";
    private static final String MSG_DIALOG = "Dialog";
    private static final String MSG_BLOG = "blog";
    private static final String MSG_STREET = "street";
    private  static final String MSG_HEALTH_DIARY = "health_diary";
    private static final String MSG_RESERVATION = "reservation";
    private static final String MSG_UPDATEHISTORY = "updateHistory";
    private static final String MSG_OFFER = "offer";
    private static final String MSG_STREET_OFFER = "street_offer";
    private static final String MSG_PRODUCT = "product";
    private static final String MSG_HREF = "href";
    private static final String MSG_VENDOR = "vendor";
    private static final String MSG_SPECIFIC_PROD = "specific_prod";
    /**
     * Serves as both the pending-intent request code and the notification id. The data path
     * overwrites it with the current time, while the body-only path reuses whatever value it last
     * held.
     */
    private static int NOTIFICATION_ID = 0;

    private Log log;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM","onMessageReceived");
        // A data payload takes priority; the notification body is used only when there are no data
        // keys, and a message with neither is ignored.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            onMessageProcess(remoteMessage.getData());
        } else if (remoteMessage.getNotification() != null) {
            onMessageProcess(remoteMessage.getNotification().getBody());
        }
    }

    private void onMessageProcess(Map<String,String> message)
    {
        Log.d("FCM","onMessageProcess Map<String, String> messageData");
        boolean validType = true;
        String type     = message.get("type");
        String title    = message.get("title");
        String content  = message.get("content");
        // Casting milliseconds to int keeps the low 32 bits, which differ from message to message,
        // so each pending intent gets its own request code.
        NOTIFICATION_ID = (int) System.currentTimeMillis();
        SharedPreferencesFactory.saveString(this, "notificationTitle",title);
        SharedPreferencesFactory.saveString(this, "notificationContent",content);

        Intent pushNotification = new Intent(this, NotificationActivity.class);
        // CLEAR_TOP closes any activities above an existing NotificationActivity in the task,
        // instead of stacking another copy.
        pushNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, pushNotification, PendingIntent.FLAG_ONE_SHOT);
        // Only the href and product types store a link. A null or empty type skips the switch, and
        // any other type stores nothing extra.
        if (!(type==null || type.equals(""))) {
            switch (type) {
                case MSG_HREF:
                    SharedPreferencesFactory.saveString(this, "notificationHref",message.get("href"));
                    break;
                case MSG_PRODUCT:
                    SharedPreferencesFactory.saveString(this, "notificationHref",message.get("href"));
                    break;
                case MSG_DIALOG:
                    break;
            }
        }
        Log.i("NOTIFICATION_ID","n:"+NOTIFICATION_ID);
        if (validType) {
            Log.i("NOTIFICATION","validType:"+type);
            // The type is saved exactly as received, even when it is missing.
            SharedPreferencesFactory.saveString(this, "notificationType",type);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes every notification this app currently shows before posting, so only the
            // latest data message stays visible.
            notificationManager.cancelAll();
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void onMessageProcess(String body) {
        Log.d("FCM","onMessageProcess String messageBody");
        SharedPreferencesFactory.saveString(this, "notificationTitle",getString(R.string.hkday));
        SharedPreferencesFactory.saveString(this, "notificationContent",body);
        SharedPreferencesFactory.saveString(this, "notificationType",MSG_DIALOG);

        Intent pushNotification = new Intent(this, NotificationActivity.class);
        pushNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, pushNotification, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(getString(R.string.hkday))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
