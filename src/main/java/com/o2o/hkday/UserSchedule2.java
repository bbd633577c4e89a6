/*
 * Shows one diary entry that arrives through the launching Intent's extras: its title, its
 * content, a start–end time range and the start date followed by its weekday name. onCreate reads
 * every extra first and then fills the text views. Times are formatted by NumberFormat.transDate,
 * and the date by NumberFormat.convertDateFormat plus getWeek. The action bar is a transparent
 * overlay with an up arrow, and pressing it returns result code 200 and closes the screen.
 * Facebook activation is switched on in onResume and off in onPause.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserSchedule2 extends BaseActivity {
	private TextView title;
	private TextView content;
	private TextView diarydate;
	private TextView starttime;
	private String diarytitle;
	private String diarycontent;
	private String diarystartdate;
	private String diarystarttime;
	private String diaryenddate;
	private String diaryendtime;
	private String diary_id;
	private String status;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView. Overlay mode draws the
		// content under the transparent action bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.userschedule2);
		// Because the bar overlays the content, the top padding adds
		// AppApplication.getPaddingtop() so the first text starts below it.
		findViewById(R.id.userschedule2).setPadding(15, 15+(int)AppApplication.getPaddingtop(), 15, 15);
		// getExtras() is dereferenced directly, and any key that is absent yields a null string.
		diarytitle = getIntent().getExtras().getString("diarytitle");
		diarycontent = getIntent().getExtras().getString("diarycontent");
		diarystartdate = getIntent().getExtras().getString("startdate");
		diarystarttime = getIntent().getExtras().getString("starttime");
		diaryenddate = getIntent().getExtras().getString("enddate");
		diaryendtime = getIntent().getExtras().getString("endtime");
		diary_id = getIntent().getExtras().getString("diary_id");
		status = getIntent().getExtras().getString("status");
		diarydate = (TextView) findViewById(R.id.diarydate);
		title = (TextView) findViewById(R.id.diarytitle);
		title.setText(diarytitle);
		content = (TextView) findViewById(R.id.diarycontent);
		content.setText(diarycontent);
		starttime = (TextView) findViewById(R.id.starttime);
		starttime.setText(NumberFormat.transDate(diarystarttime)+" - "+NumberFormat.transDate(diaryendtime));
		
			// getWeek expects startdate in the form yyyy-MM-dd.
			String week = getWeek(diarystartdate);
			diarydate.setText(NumberFormat.convertDateFormat(diarystartdate)+" "+week);
	}
	/**
	 * Parses pTime as yyyy-MM-dd and maps Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday)
	 * to a localized string resource. For example, a date whose DAY_OF_WEEK is 2 returns
	 * R.string.monday. If parsing fails, the Calendar keeps the current time, so today's weekday
	 * is returned.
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
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.diary));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; this only configures the action bar, and returning true lets
		// the menu be shown.
		restoreActionBar();
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The caller receives result code 200 when the user leaves through the up arrow.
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
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Level 20 is TRIM_MEMORY_UI_HIDDEN, so this branch runs at that level or higher, and only
		// while AppApplication reports the app as backgrounded.
		if (level >= 20 && AppApplication.isBackground(this)) {
			finish();
		}
	}
}
