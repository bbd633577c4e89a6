/*
 * Schedules a daily reminder check and posts reminders for health diary entries that start the
 * next day. Each start arms an exact wake-up alarm for the next 9:00, which broadcasts to
 * TownHealthAlarmReceiver with flag 1. If the service starts between 9:00 and 9:29, a worker
 * thread also reads the diary list from the 'diary' preferences. It posts a notification for each
 * entry whose start date is tomorrow, then stops the service. Notifications are keyed by the
 * entry's diary id, so a repeated run replaces a reminder rather than adding a second one.
 */
package com.o2o.hkday.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.o2o.hkday.Jsonparse.JsonParseDiaryList;
import com.o2o.hkday.R;
import com.o2o.hkday.broadcast.TownHealthAlarmReceiver;
import com.o2o.hkday.model.HealthDiary;
import com.o2o.hkday.townhealth.UserSchedule1;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TownHealthNotiOneService extends Service {
    private List<HealthDiary> healthdiary;
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the diary start date and start time joined by a single space.
     */
    private DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Date Fdate = null;
    private Calendar diary_date = Calendar.getInstance();
    private Calendar diary_date2 = Calendar.getInstance();
    /**
     * Gives each content intent a different action. PendingIntent matches intents by action but
     * not by extras, so reminders for different dates stay distinct.
     */
    private int action_num = 1;
    /**
     * Hour of day (0-23) used both for the alarm time and for the window in which reminders are
     * posted.
     */
    private final int NOTI_HOUR = 9;

    public TownHealthNotiOneService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("service 1 start", "start");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long timemillis = this.getMillSeconds();
        Intent receive_intent = new Intent(this.getApplicationContext(), TownHealthAlarmReceiver.class);
        receive_intent.putExtra("flag", 1);
        // Request code 1 with an equal intent yields the same PendingIntent each time, so every
        // start replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 1, receive_intent, 0);
        // From API 19 on, set() may deliver late, so setExact is used to fire at 9:00.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, timemillis, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timemillis, pi);
        }
        Calendar calendar = Calendar.getInstance();
        // Reminders are posted only when the service starts between 9:00 and 9:29; at 8:59 or 9:45
        // it only rearms the alarm.
        if(calendar.get(Calendar.HOUR_OF_DAY) == NOTI_HOUR && calendar.get(Calendar.MINUTE) < 30) {
            new Thread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    // The diary is read and parsed off the main thread.
                    healthdiary = getDiary();
                    if(healthdiary!= null && healthdiary.size() > 0) {
                        for (int i = 0; i < healthdiary.size(); i++) {
                            String time_jar = healthdiary.get(i).getStartdate() + " " + healthdiary.get(i).getStarttime();
                            try {
                                Fdate = format2.parse(time_jar);
                                diary_date.setTime(Fdate);
                                // Shifts the parsed time back one day, so an entry starting on day
                                // N is compared as day N-1; this makes the check below match
                                // entries that start tomorrow.
                                diary_date2 = diary_date;
                                diary_date2.add(Calendar.DATE,-1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // An entry whose date or time fails to parse is skipped, and the
                                // loop moves on to the next entry.
                                continue;
                            }
                            Calendar today = Calendar.getInstance();
                            // Compares day of year and year, so only the calendar date matters,
                            // not the hour. The year check stops the same day in another year from
                            // matching.
                            if (today.get(Calendar.DAY_OF_YEAR) == diary_date2.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == diary_date2.get(Calendar.YEAR)) {
                                NotificationManager mNotificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                CharSequence notificationTitle = getString(R.string.townhealthservice);
                                Calendar calendar = Calendar.getInstance();
                                // The notification's displayed time is today at 9:00, not the
                                // moment it is posted.
                                calendar.set(Calendar.HOUR_OF_DAY, 9);
                                calendar.set(Calendar.MINUTE, 00);
                                calendar.set(Calendar.SECOND, 00);
                                long when = calendar.getTimeInMillis();
                                Intent notificationIntent = new Intent(getApplicationContext(),
                                        UserSchedule1.class);
                                notificationIntent.putExtra("selectdate", healthdiary.get(i).getStartdate());
                                notificationIntent.setAction("intent" + String.valueOf(action_num));
                                action_num++;
                                PendingIntent contentIntent = PendingIntent
                                        .getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, 0);

                                Notification noti = new Notification.Builder(getApplicationContext())
                                        .setContentTitle(notificationTitle)
                                        .setContentText(
                                                getString(R.string.thservice1) + healthdiary.get(i).getStarttime() + getString(R.string.thservice2) + healthdiary.get(i).getTitle())
                                        .setSmallIcon(R.drawable.appicon)
                                        .setContentIntent(contentIntent).setWhen(when)
                                        .build();
                                // AUTO_CANCEL removes the notification once it is tapped.
                                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                                Log.d("notifacation", "notifacation is ok");
                                // The diary id must parse as an int. Using it as the notification
                                // id makes a later run for the same entry replace its reminder.
                                int notification_id = Integer.parseInt(healthdiary.get(i).getDiary_id());
                                mNotificationManager.notify(notification_id,noti);
                            }
                        }
                    }
                    // Stops the service after the check, whether or not any reminder was posted.
                    stopSelf();
                }
            }).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the next 9:00 in epoch milliseconds. From 9:00 onward (hour above 8) it first moves
     * to tomorrow, so 8:45 gives today at 9:00 and 9:10 gives tomorrow at 9:00.
     */
    private long getMillSeconds(){
        long output;
        Calendar calendar = Calendar.getInstance();
        if(calendar.get(Calendar.HOUR_OF_DAY) > NOTI_HOUR - 1){
            calendar.add(Calendar.DATE,1);
        }
        calendar.set(Calendar.HOUR_OF_DAY,NOTI_HOUR);
        calendar.set(Calendar.MINUTE,00);
        calendar.set(Calendar.SECOND,00);
        output = calendar.getTimeInMillis();
        return output;
    }

    /**
     * Returns an empty list when the 'diary_list' key is absent or parsing it throws.
     */
    private List<HealthDiary> getDiary(){
        SharedPreferences diary_store = this.getSharedPreferences("diary", MODE_PRIVATE);
        List<HealthDiary> output = new ArrayList<>();
        if (diary_store.contains("diary_list"))
        {
            try {
                output = JsonParseDiaryList.getListItems(diary_store.getString("diary_list",""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }


}
