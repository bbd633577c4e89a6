/*
 * Checks the town-health diary reminders end to end under a shifted default time zone. Signing in
 * starts the two reminder services. Diary entries are added for today and tomorrow, and each
 * service is run by hand to post the notification for its day. The alarms that restart the
 * services are then fired through the receiver, and signing out must cancel the alarms and clear
 * the notifications. The default zone is process-wide, so tearDown restores the one saved in zone.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.o2o.hkday.broadcast.TownHealthAlarmReceiver;
import com.o2o.hkday.service.TownHealthNotiOneService;
import com.o2o.hkday.service.TownHealthNotiTwoService;
import com.o2o.hkday.townhealth.UserSchedule1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The diary's reminders: started by the sign-in, posted at their hour, started again by their alarm, ended by the sign-out. */
@RunWith(RobolectricTestRunner.class)
public class TownHealthRemindersTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The services' clock is the wall clock: a time zone whose local time is now hh:05 stands in for the hour coming. */
    private static void clockAt(int hour) {
        // Milliseconds since midnight UTC, from 0 to 86399999.
        long now = System.currentTimeMillis() % 86400000L;
        // Example: hour 9 targets 09:05, which is 32700000 ms; at 14:00 UTC now is 50400000, and
        // (32700000 - 50400000 + 172800000) % 86400000 gives 68700000. The two added days keep the
        // sum positive before the remainder.
        long offset = ((hour * 60 + 5) * 60000L - now + 2 * 86400000L) % 86400000L;
        // Offsets above twelve hours fold back by a day, so 68700000 becomes -17700000 (minus 4 h
        // 55 min), and 14:00 UTC reads 09:05 locally; the offset stays within twelve hours either
        // way and fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "reminders"));
    }

    private static String day(int fromToday) {
        // Calendar uses the default zone, so after clockAt the date is the shifted zone's date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Runs a reminder service as its start would and returns the notifications it posted. */
    private static List<Notification> run(Intent start, Class<? extends Service> type, int count) {
        assertEquals(type.getName(), start.getComponent().getClassName());
        // Creates the service and delivers one start with flags 0 and start id 1.
        Robolectric.buildService(type, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager is shared across runs, so count is the total posted so far, not
        // the number posted by this run.
        AppTest.waitFor("the reminders", () -> shadowOf(manager).getAllNotifications().size() == count);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<Integer> alarmFlags(AlarmManager alarms) {
        List<Integer> flags = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm's pending intent must target the alarm receiver; its flag extra reads as
            // 0 when absent.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(TownHealthAlarmReceiver.class.getName(), fired.getComponent().getClassName());
            flags.add(fired.getIntExtra("flag", 0));
        }
        return flags;
    }

    @Test
    public void theSignInStartsBothRemindersWhichPostTheEntriesDueAndTheSignOutCancelsThem() throws Exception {
        // The clock reads 09:05 from here on, until the shift to 08:05 below.
        clockAt(9);
        AppTest.freshBackend();
        MainActivity home = TownHealthSupport.home("amy@example.com", "amy12345");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Sign-in starts both services, one then two; their intents are kept so the services can
        // be run later.
        Intent one = app.getNextStartedService();
        Intent two = app.getNextStartedService();

        UserSchedule1 diary = Robolectric.buildActivity(UserSchedule1.class, new Intent(home, UserSchedule1.class)).setup().get();
        TownHealthSupport.add(TownHealthSupport.loaded(diary), 0, "Vaxigrip");
        // The second diary opens on tomorrow's date through selectdate, so its entry falls on
        // tomorrow.
        diary = Robolectric.buildActivity(UserSchedule1.class, new Intent(home, UserSchedule1.class).putExtra("selectdate", day(1))).setup().get();
        TownHealthSupport.add(TownHealthSupport.loaded(diary), 1, "Pneumovax 23");

        // Service one, run at 09:05, posts only tomorrow's entry, and the notification opens the
        // diary on that date.
        Notification tomorrow = run(one, TownHealthNotiOneService.class, 1).get(0);
        assertEquals("Tomorrow at 00:00:00: Pneumococcal", tomorrow.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(tomorrow.contentIntent).getSavedIntent();
        assertEquals(UserSchedule1.class.getName(), opens.getComponent().getClassName());
        assertEquals(day(1), opens.getStringExtra("selectdate"));

        // Service two runs at 08:05.
        clockAt(8);
        Notification today = null;
        for (Notification posted : run(two, TownHealthNotiTwoService.class, 2)) {
            // Two notifications are now posted; the loop keeps the one that is not tomorrow's,
            // compared by reference.
            today = posted == tomorrow ? today : posted;
        }
        assertEquals("Today at 00:00:00: Seasonal influenza", today.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(day(0), shadowOf(today.contentIntent).getSavedIntent().getStringExtra("selectdate"));

        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertEquals(List.of(1, 2), alarmFlags(alarms));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Both alarms are set for tomorrow, and each is then fired by hand through the
            // receiver.
            assertEquals(day(1), new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()));
            new TownHealthAlarmReceiver().onReceive(home, shadowOf(alarm.operation).getSavedIntent());
        }
        // Firing the alarm with flag 1 and then the one with flag 2 restarted service one and then
        // service two.
        assertEquals(TownHealthNotiOneService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(TownHealthNotiTwoService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // With moreflag 0 the account page shows button4, which signs out.
        UserActivity account = Robolectric.buildActivity(UserActivity.class,
                new Intent(home, UserActivity.class).putExtra("moreflag", 0)).setup().get();
        account.findViewById(R.id.button4).performClick();
        AppTest.waitFor("the sign-out", account::isFinishing);
        // After the sign-out no alarm is scheduled and no notification is showing.
        assertEquals(List.of(), alarmFlags(alarms));
        assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
