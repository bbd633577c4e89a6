/*
 * Builds the calendar screen in onCreate, then fetches the diary list from the server and keeps it
 * in the static healthdiary list. It marks each entry's start date on the calendar and lists the
 * entries of the selected day. selectdate is the one piece of state that the calendar listener,
 * the add button and showDay share; each day tap changes it and redraws the list. Until the fetch
 * succeeds, the list below the calendar stays empty, because only the day listener and the
 * response handler call showDay.
 */
package com.o2o.hkday.townhealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.Jsonparse.JsonParseDiaryList;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.model.HealthDiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * The health-diary calendar: the user's diary entries are marked on a month calendar, and the
 * entries of the selected day ("selectdate" extra, yyyy-MM-dd, else today) are listed below it. From
 * here a vaccination is added on the selected day (HealthDiaryAdd) and all entries are listed
 * (HealthDiaryList, which reads healthdiary). The fetched list is also stored in the "diary"
 * preferences, where the reminder services read it. With "backtownhealth", Back returns to the
 * town-health street ("streetid", "streetname").
 */
public class UserSchedule1 extends BaseActivity {
	/**
	 * Static, so another screen can read the last fetched list without a new request. It starts
	 * empty and is replaced, not cleared, on each successful load.
	 */
	public static ArrayList<HealthDiary> healthdiary = new ArrayList<HealthDiary>();

	/**
	 * One pattern serves both the selectdate extra and the diary start dates. showDay compares
	 * them as plain strings, so both must use this zero-padded year-month-day form.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private CompactCalendarView calendar;
	private ListView dayList;
	private String selectdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableActionBarItemReact();
		setContentView(R.layout.user_health_schedule1);
		restoreActionBar(getString(R.string.diary));
		// Without the extra, today is used, formatted in the same pattern.
		selectdate = getIntent().hasExtra("selectdate") ? getIntent().getStringExtra("selectdate") : format.format(new Date());
		final TextView month = (TextView) findViewById(R.id.month);
		calendar = (CompactCalendarView) findViewById(R.id.diary_calendar);
		dayList = (ListView) findViewById(R.id.diary_list);
		// A malformed extra leaves the calendar as it was and resets selectdate to today, so later
		// string comparisons still see the expected pattern.
		try {
			calendar.setCurrentDate(format.parse(selectdate));
		} catch (ParseException e) {
			selectdate = format.format(new Date());
		}
		// Reads the month back from the calendar, so the header follows whatever setCurrentDate
		// did above.
		month.setText(NumberFormat.getYearMonthStr(calendar.getFirstDayOfCurrentMonth()));
		calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
			@Override
			public void onDayClick(Date dateClicked) {
				// Updates the shared selection before redrawing, so the add button also uses the
				// tapped day.
				selectdate = format.format(dateClicked);
				showDay();
			}

			@Override
			public void onMonthScroll(Date firstDayOfNewMonth) {
				month.setText(NumberFormat.getYearMonthStr(firstDayOfNewMonth));
			}
		});
		findViewById(R.id.diary_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current selection; if the user never tapped a day, this is the
				// starting day.
				startActivity(new Intent(UserSchedule1.this, HealthDiaryAdd.class).putExtra("startdate", selectdate));
			}
		});
		findViewById(R.id.diary_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserSchedule1.this, HealthDiaryList.class));
			}
		});
		// Runs last, after the views and listeners exist, because the response handler uses
		// calendar and calls showDay.
		loadDiary();
	}

	private void loadDiary() {
		HkdayRestClient.get(Url.getDiaryEarnUrl(), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// The raw text is saved exactly as received; it is not rebuilt from the parsed
					// list.
					String res = new String(response, "UTF-8");
					healthdiary = JsonParseDiaryList.getListItems(res);
					// If parsing throws, this save and the calendar update are skipped, and the
					// catch shows the toast.
					AppApplication.saveDiary(UserSchedule1.this, res);
					// Clears the old markers so a reload does not double them. Each entry then
					// adds one marker, the false argument holds back the redraw, and invalidate
					// below draws all of them at once.
					calendar.removeAllEvents();
					for (HealthDiary diary : healthdiary) {
						// A start date not in yyyy-MM-dd throws ParseException, which jumps to the
						// catch and leaves the remaining entries unmarked and the day list not
						// refreshed.
						calendar.addEvent(new Event(getResources().getColor(R.color.maingreeen), format.parse(diary.getStartdate()).getTime()), false);
					}
					calendar.invalidate();
					// Refreshes the list for the current selection now that healthdiary holds the
					// new data.
					showDay();
				} catch (Exception e) {
					// Any error, whether from decoding, from parsing or from a bad date, shows the
					// same network message as a failed request.
					e.printStackTrace();
					Toast.makeText(UserSchedule1.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				Toast.makeText(UserSchedule1.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Lists the entries of the selected day; a tap opens a vaccination in HealthDiaryVacEdit and any
	 * other entry in UserSchedule2, with the extras HealthDiaryList gives them.
	 */
	private void showDay() {
		// day holds the entries in the same order as titles, so one list position indexes both.
		final List<HealthDiary> day = new ArrayList<HealthDiary>();
		List<String> titles = new ArrayList<String>();
		for (HealthDiary diary : healthdiary) {
			// Exact string match on the start date only, so an entry that runs over several days
			// is listed only on its first day.
			if (selectdate.equals(diary.getStartdate())) {
				day.add(diary);
				titles.add(diary.getTitle());
			}
		}
		dayList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HealthDiary diary = day.get(position);
				Intent intent;
				// A vac_id that is neither null nor "0" marks a vaccination, and its first vac
				// record fills the editor's extras.
				if (diary.getVac_id() != null && !diary.getVac_id().equals("0")) {
					DiaryVac vac = (DiaryVac) diary.getVac().get(0);
					intent = new Intent(UserSchedule1.this, HealthDiaryVacEdit.class);
					intent.putExtra("brand", vac.getBrand());
					intent.putExtra("dosage", vac.getDosage());
					intent.putExtra("period", vac.getPeriod());
					intent.putExtra("note", vac.getNote());
					intent.putExtra("description", vac.getDescripition());
				} else {
					intent = new Intent(UserSchedule1.this, UserSchedule2.class);
					intent.putExtra("diarytitle", diary.getTitle());
					intent.putExtra("diarycontent", diary.getContent());
					intent.putExtra("starttime", diary.getStarttime());
					intent.putExtra("enddate", diary.getEnddate());
					intent.putExtra("endtime", diary.getEndtime());
					intent.putExtra("status", diary.getStatus());
				}
				// Both target screens receive the day and the diary id.
				intent.putExtra("startdate", diary.getStartdate());
				intent.putExtra("diary_id", diary.getDiary_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Reopens the street only when the caller asked for it; finish runs either way, so this
		// screen never stays on the back stack.
		if (getIntent().getBooleanExtra("backtownhealth", false)) {
			startActivity(new Intent(this, TownHealthActivity.class).putExtra("streetid", getIntent().getStringExtra("streetid"))
					.putExtra("streetname", getIntent().getStringExtra("streetname")));
		}
		finish();
	}
}
