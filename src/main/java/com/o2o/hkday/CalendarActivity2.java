/*
 * Lets the user pick a reservation date and time slot for a doctor at a location, then returns the
 * choice to the calling activity. onCreate reads locationid and doctorid from the intent and
 * starts inithread to load today's slots. Each calendar day change starts thread. Both workers
 * call getschedule, parse the JSON, and pass the result to deliver, which drops any result whose
 * captured generation no longer matches loadGeneration. Only the newest load therefore updates
 * reservationSchedules and date. Tapping an available slot returns its time and date and finishes.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseReservetime;
import com.o2o.hkday.adapter.ReservationitemAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ReservationSchedule;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CalendarActivity2 extends BaseActivity {

	private ListView schedule;
	private TextView noreservation;
	private CalendarView calendar;
	private ProgressBar progressBar;
	/**
	 * Date of the schedule now shown; it is written only in deliver and sent back with the chosen
	 * slot.
	 */
	public static String date;
	private String doctorid;
	private String locationid;
	private RelativeLayout calendarpage;
	private List<ReservationSchedule> reservationSchedules = new ArrayList<ReservationSchedule>();
	Handler handler;
	Handler inihandler;
	Message message;
	/**
	 * Incremented on the UI thread before each day load; workers capture it at start so deliver
	 * can discard results that a later pick has replaced.
	 */
	private volatile int loadGeneration;
	/**
	 * Day chosen in the calendar; the listener writes it and thread reads it when it starts.
	 */
	private volatile String pendingDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.calendar);
		ActionBar actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setDisplayHomeAsUpEnabled(true);

		calendarpage = (RelativeLayout) findViewById(R.id.calendarpage);
		calendarpage.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
		calendar = (CalendarView) findViewById(R.id.calendarView1);
		calendar.setShowWeekNumber(false);
		schedule = (ListView) findViewById(R.id.schedule);
		noreservation = (TextView) findViewById(R.id.noreservation);
		schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only slots whose status is the string "true" can be chosen; any other slot shows
				// an error toast instead.
				if (reservationSchedules.get(position).getSatus()
						.equals("true")) {
					Intent intent = new Intent();
					intent.putExtra("time",
							reservationSchedules.get(position).getTimestart());
					intent.putExtra("date", date);
					// Result code 200 carries the slot's start time and the shown date back to the
					// calling activity.
					CalendarActivity2.this.setResult(200, intent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Reservationbooking.isonresume=true;
					CalendarActivity2.this.finish();

				} else {
					Toast.makeText(CalendarActivity2.this,
							getString(R.string.errordate), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		Intent intent = getIntent();
		locationid = intent.getExtras().getString("locationid");
		doctorid = intent.getExtras().getString("doctorid");

		inihandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Matches the marker that inithread sets on success; otherwise obj holds exception
				// text, which is shown as a toast.
				if (msg.obj == "inisuccess") {
					progressBar.setVisibility(View.INVISIBLE);
					ReservationitemAdapter adapter = new ReservationitemAdapter(
							CalendarActivity2.this, reservationSchedules);
					schedule.setAdapter(adapter);
				} else {
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(CalendarActivity2.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(inithread).start();

		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

			@Override
			public void onSelectedDayChange(CalendarView arg0, int year,
					int month, int dayofmonth) {
				progressBar.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("00");
				// CalendarView months start at 0 and both parts are padded to two digits, so month
				// 0, day 5 gives "-01-05" after the year.
				pendingDate = Integer.toString(year) + "-" + df.format(month + 1)
						+ "-" + df.format(dayofmonth);

				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.obj == "success") {
							progressBar.setVisibility(View.INVISIBLE);
							if (reservationSchedules.size() != 0) {
								noreservation.setVisibility(View.INVISIBLE);
								ReservationitemAdapter adapter = new ReservationitemAdapter(
										CalendarActivity2.this,
										reservationSchedules);
								schedule.setAdapter(adapter);

							} else {
								ReservationitemAdapter adapter = new ReservationitemAdapter(
										CalendarActivity2.this,
										reservationSchedules);
								schedule.setAdapter(adapter);
								noreservation.setVisibility(View.VISIBLE);
							}

						} else {
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(CalendarActivity2.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
						}

					}
				};
				// The increment happens before the worker starts, so the worker captures the new
				// value and any older load still running fails the check in deliver.
				loadGeneration++;
				new Thread(thread).start();
			}
		});

	}

	/**
	 * Adds location, doctor and date as query parameters to the schedule URL and returns the
	 * response text. On an encoding error it returns null, which the callers pass to the parser
	 * inside their try blocks.
	 */
	public String getschedule(String date, String locationid, String doctorid) {
		MyHttpClient myHttpClient = new MyHttpClient();
		String ret = null;
		try {
			ret = myHttpClient.executeReadRequest(Url.getReserveschedule()
					+ "&LocCode=" + locationid + "&DoctorID=" + doctorid
					+ "&date=" + date);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	Runnable inithread = new Runnable() {
		public void run() {
			final int generation = loadGeneration;
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			int month = t.month + 1;
			int day = t.monthDay;
			// Unlike the calendar path, month and day are not zero-padded here, so month 3, day 7
			// gives "-3-7".
			final String today = String.valueOf(year) + "-" + String.valueOf(month) + "-"
					+ String.valueOf(day);

			String ret = getschedule(today, locationid, doctorid);
			try {
				List<ReservationSchedule> loaded = JsonParseReservetime
						.getListUserfromString(ret);
				Message message = inihandler.obtainMessage();
				message.obj = "inisuccess";
				message.setTarget(inihandler);
				// today is passed along so that date is set only if this initial load is still
				// current.
				deliver(generation, today, loaded, message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = inihandler.obtainMessage();
				message.obj = e.toString();
				message.setTarget(inihandler);
				deliver(generation, today, null, message);
			}

		}

	};
	Runnable thread = new Runnable() {
		public void run() {
			// Captured at start; if the user picks another day before the request ends,
			// loadGeneration moves on and deliver drops this result.
			final int generation = loadGeneration;
			final String day = pendingDate;
			String ret = getschedule(day, locationid, doctorid);
			try {
				List<ReservationSchedule> loaded = JsonParseReservetime
						.getListUserfromString(ret);
				Message message = handler.obtainMessage();
				message.obj = "success";
				message.setTarget(handler);
				deliver(generation, day, loaded, message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = handler.obtainMessage();
				message.obj = e.toString();
				message.setTarget(handler);
				// A null day and a null list keep the previous date and schedule while the toast
				// reports the error.
				deliver(generation, null, null, message);
			}

		}

	};

	/**
	 * Applies a worker's result on the UI thread, unless a newer load has started since.
	 */
	private void deliver(final int generation, final String day,
			final List<ReservationSchedule> loaded, final Message reply) {
		// Posting runs the check and the field updates on the thread that created the handler, the
		// UI thread. This keeps them in order with the listener's increment.
		reply.getTarget().post(new Runnable() {
			public void run() {
				if (generation != loadGeneration) {
					return;
				}
				if (day != null) {
					date = day;
				}
				if (loaded != null) {
					reservationSchedules = loaded;
				}
				// Dispatched only after the fields are updated, so the handler builds its adapter
				// from the new list.
				reply.getTarget().dispatchMessage(reply);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		case R.id.action_settings:
			// Consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Finishes only when the UI is hidden and the app is in the background.
		if (level >= TRIM_MEMORY_UI_HIDDEN) {
			if (AppApplication.isBackground(this)) {
				this.finish();
			}
		}
	}

}
