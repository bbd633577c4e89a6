/*
 * Schedules a daily wake-up alarm for 08:00 and, when started between 08:00 and 08:29, posts one
 * notification for each saved diary entry dated today. onStartCommand always re-arms the alarm
 * first, using getMillSeconds for the trigger time. It then checks the time window and hands the
 * diary work to a background thread. That thread reads entries through getDiary, parses each
 * entry's date and time into the shared Fdate and diary_date fields, and stops the service when it
 * has finished.
 */
package com.o2o.hkday.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
public class TownHealthNotiTwoService extends Service{
	
	/**
	 * Filled on the worker thread from getDiary; an empty list means no notifications are posted.
	 */
	private List<HealthDiary> healthdiary;
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
	private DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Fdate and diary_date are reused for every entry in the loop, so each pass overwrites the
	 * previous entry's parsed time.
	 */
	private Date Fdate = null;
	
	private Calendar diary_date = Calendar.getInstance();
	/**
	 * getMillSeconds uses a literal 8 and a "> 7" check rather than this constant, so changing the
	 * hour here means changing both places.
	 */
	private final int NOTI_HOUR = 8; // notification time hour

	/**
	 * Incremented once per notification so each notification's Intent has its own action string.
	 * Intents that differ in action are not merged into one PendingIntent, even though their
	 * extras differ anyway.
	 */
	private int action_num = 300;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("service 2 start", "start");
        AlarmManager mAlarmManager; 
		mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		long triggerAtTime = getMillSeconds();
		Intent receive_intent = new Intent(getApplicationContext(), TownHealthAlarmReceiver.class);
		receive_intent.putExtra("flag", 2);
		// Request code 2 with flags 0 matches the same PendingIntent on every start, so the new
		// alarm replaces the earlier one instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 2, receive_intent, 0);
		// From API 19, set() may be batched and delivered late, so setExact keeps the trigger at
		// 08:00.
		if (Build.VERSION.SDK_INT >= 19) {
			mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
		} else {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
		}
        Calendar calendar = Calendar.getInstance();
		// Only a start in the first half hour of the notification hour does the diary work; at
		// 08:45, for example, only the alarm is re-armed.
		if(calendar.get(Calendar.HOUR_OF_DAY) == NOTI_HOUR && calendar.get(Calendar.MINUTE) < 30){
			new Thread(new Runnable() { 
	            @Override
	            @TargetApi(16)
	            public void run() { 
	            		healthdiary = getDiary(); //get all of notes in diary
	            		if(healthdiary != null && healthdiary.size() > 0) {
	            			for(int i=0;i<healthdiary.size();i++) {
	            				String time_jar = healthdiary.get(i).getStartdate() + " " + healthdiary.get(i).getStarttime();
	            				try {
	            					// Startdate plus starttime must match format2, for example
	            					// "2015-03-02 09:30:00"; an entry that fails to parse is
	            					// skipped and the others still run.
	            					Fdate = format2.parse(time_jar);
	            					diary_date.setTime(Fdate);
	            				} catch (ParseException e) {
	            					e.printStackTrace();
	            					continue;
	            				}
	            		
	            				Calendar today = Calendar.getInstance();
	            				// Comparing both day-of-year and year matches only entries on
	            				// today's calendar date; the entry's time of day is ignored.
	            				if(today.get(Calendar.DAY_OF_YEAR) == diary_date.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == diary_date.get(Calendar.YEAR)) {
	            					NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        						CharSequence notificationTitle = getString(R.string.townhealthservice);
	        						
	        						Calendar calendar = Calendar.getInstance();
	        						calendar.set(Calendar.HOUR_OF_DAY, NOTI_HOUR);
	        						calendar.set(Calendar.MINUTE, 0);
	        						calendar.set(Calendar.SECOND, 0);
	        				        // Every notification's timestamp is shown as today at 08:00,
	        				        // whatever the entry's own start time.
	        				        long when = calendar.getTimeInMillis();   
	        						
	        						Intent intent1 = new Intent(getApplicationContext(), UserSchedule1.class);
	        						intent1.putExtra("selectdate", healthdiary.get(i).getStartdate()); //notification opens today's notes
	        						intent1.setAction("intent" + String.valueOf(action_num));
	        				        action_num++;
	        						// The request code is the current time truncated to int, so
	        						// successive notifications normally get distinct
	        						// PendingIntents.
	        						PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), intent1, 0);			
	        						Notification noti = new Notification.Builder(getApplicationContext())
	        			        	.setContentTitle(notificationTitle)
	        			        	.setContentText(getString(R.string.thservice3) + healthdiary.get(i).getStarttime() + getString(R.string.thservice2) + healthdiary.get(i).getTitle())
	        			        	.setSmallIcon(R.drawable.appicon)
	        			        	.setContentIntent(pendingIntent).setWhen(when).build();
	        							noti.flags |= Notification.FLAG_AUTO_CANCEL;
	        					        
	        				        Log.d("notifacation", "notifacation is ok");
	        					        
	        				        // The diary id must parse as an int; two entries with the same
	        				        // id replace each other's notification.
	        				        mNotificationManager.notify(Integer.parseInt(healthdiary.get(i).getDiary_id()), noti);
	            				}
	            			}
	            		}
	            		// stopSelf is called only here, after the loop, on the worker thread.
	            		TownHealthNotiTwoService.this.stopSelf();
	            } 
	        }).start(); 
		}
		return super.onStartCommand(intent, flags, startId);
	}
    
    /**
     * Returns the next 08:00:00 from now. At 07:45 that is today 08:00; at 08:10 or later the day
     * is advanced first, giving tomorrow 08:00.
     */
    private long getMillSeconds() {
        long triggerAtTime = 0L;
    	Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.HOUR_OF_DAY) > 7) {
			calendar.add(Calendar.DATE, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 8); //get next notification time
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		triggerAtTime = calendar.getTimeInMillis();
		return triggerAtTime;
    }

	/**
	 * Returns an empty list if the "diary_list" key is absent or its JSON fails to parse, because
	 * tem keeps its initial empty value.
	 */
	private List<HealthDiary> getDiary(){ 
		SharedPreferences preferences = getSharedPreferences("diary", MODE_PRIVATE); 
		List<HealthDiary> tem=new ArrayList<HealthDiary>();
		if (preferences.contains("diary_list")) { 
			try {
				tem=JsonParseDiaryList.getListItems(preferences.getString("diary_list", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tem; 
	} 


}
