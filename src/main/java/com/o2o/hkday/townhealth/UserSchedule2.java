/*
 * Displays one health diary entry passed in the launching intent's extras: its title, its content,
 * a start–end time line and a date line with the weekday name. Times are formatted by
 * NumberFormat.transDate and the date by NumberFormat.convertDateFormat, while getWeek works out
 * the weekday from the yyyy-MM-dd start date.
 */
package com.o2o.hkday.townhealth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserSchedule2 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so the overlay action bar is
		// requested first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		disableActionBarItemReact();
		setContentView(R.layout.user_health_schedule2);

		// The top padding is AppApplication's top padding plus 15, which keeps the content clear
		// of the overlaid action bar.
		findViewById(R.id.userschedule2).setPadding(15, (int) AppApplication.getPaddingtop() + 15, 15, 15);
		
		String diary_title = this.getIntent().getExtras()
				.getString("diarytitle");
		String diary_content = this.getIntent().getExtras()
				.getString("diarycontent");
		String diary_start_date = this.getIntent().getExtras().getString("startdate");
		String diary_start_time = this.getIntent().getExtras().getString("starttime");
		String diary_end_time = this.getIntent().getExtras().getString("endtime");
		
		TextView diarydate = (TextView) findViewById(R.id.diarydate);
		
		TextView title = (TextView) findViewById(R.id.diarytitle);
		title.setText(diary_title);

		TextView content = (TextView) findViewById(R.id.diarycontent);
		content.setText(diary_content);
		
		TextView start_time = (TextView) findViewById(R.id.starttime);
		StringBuilder stringBuilder = new StringBuilder(NumberFormat.transDate(diary_start_time)).append(" - ")
				                                                                                .append(NumberFormat.transDate(diary_end_time));
		start_time.setText(stringBuilder);
		
		String week = getWeek(diary_start_date);
		stringBuilder = new StringBuilder(NumberFormat.convertDateFormat(diary_start_date)).append(" ").append(week);
		diarydate.setText(stringBuilder);
	}

	/**
	 * Parses pTime as yyyy-MM-dd and maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for
	 * Saturday) to a weekday string. For example, a date falling on a Wednesday gives 4 and
	 * R.string.wednesday. If parsing fails, the exception is only logged and the calendar keeps
	 * the current time, so today's weekday is returned.
	 */
	private String getWeek(String pTime) {

		String Week = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = getString(R.string.sunday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = getString(R.string.monday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = getString(R.string.tuesday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = getString(R.string.wednesday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = getString(R.string.thursday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = getString(R.string.friday);
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = getString(R.string.saturday);
		}
		return Week;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar(this.getString(R.string.diary));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home returns result 200 and finishes, and the item is still passed to the superclass
			// handler.
			setResult(200);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		AppApplication.facebookActivateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}
	
	// close the screen once its UI is hidden while the app is in the background
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		
		if(level >= TRIM_MEMORY_UI_HIDDEN && AppApplication.isBackground(this))
		{
			finish();
		}
	
	}
	
}
