/*
 * Shows one diary entry received through intent extras, lets the user pick a new start date on a
 * calendar, and either posts that date to the server or asks the server to delete the entry.
 * onCreate fills the fields and views, and then wires the buttons. Edit reveals the calendar, and
 * the calendar listener keeps date_select current. Confirm closes the calendar, submit sends
 * date_select, and delete sends the diary_id. Both request paths dismiss the shared progressDialog
 * in their callbacks, so the click handler must create it before each request starts.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class HealthDiaryVacEdit extends BaseActivity {
	private LinearLayout buttonlayout;
	private TextView brand, dosage, period, note, description, date;
	private ScrollView userschedule2;
	private TransparentProgressDialog progressDialog;
	/**
	 * date_select is the value that submit sends. It starts equal to diarystartdate and changes
	 * only when the user taps a calendar day.
	 */
	private String brandstr, dosagestr, periodstr, notestr, desstr, date_select, diarystartdate;
	private String diary_id;
	private Button edit, delete, submit, confirm;
	protected Handler handler;
	private CalendarView calendar;
	/**
	 * The pattern must match both the startdate extra and the string built in the calendar
	 * listener, because edit parses the stored date with it.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	protected Handler handler2;
	protected Message message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthdiary_edit);
		brand = (TextView) findViewById(R.id.brand);
		dosage = (TextView) findViewById(R.id.dosage);
		period = (TextView) findViewById(R.id.period);
		note = (TextView) findViewById(R.id.note);
		description = (TextView) findViewById(R.id.description);
		date = (TextView) findViewById(R.id.date);
		userschedule2 = (ScrollView) findViewById(R.id.userschedule2);
		buttonlayout = (LinearLayout) findViewById(R.id.button_layout);
		edit = (Button) findViewById(R.id.edit);
		delete = (Button) findViewById(R.id.delete);
		submit = (Button) findViewById(R.id.submit);
		confirm = (Button) findViewById(R.id.confirm);
		calendar = (CalendarView) this.findViewById(R.id.calendarView1);
		calendar.setShowWeekNumber(false);
		diarystartdate = getIntent().getExtras().getString("startdate");
		// Starting date_select at the stored date means submitting without picking a day resends
		// the original date.
		date_select = diarystartdate;
		brandstr = getIntent().getExtras().getString("brand");
		dosagestr = getIntent().getExtras().getString("dosage");
		periodstr = getIntent().getExtras().getString("period");
		notestr = getIntent().getExtras().getString("note");
		desstr = getIntent().getExtras().getString("description");
		diary_id = getIntent().getExtras().getString("diary_id");

		// set text
		brand.setText(brandstr);
		dosage.setText(dosagestr);
		period.setText(periodstr);
		note.setText(notestr);
		date.setText(diarystartdate);
		description.setText(desstr);

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is created here rather than in onCreate because each request callback
				// dismisses whatever progressDialog currently refers to.
				progressDialog = new TransparentProgressDialog(HealthDiaryVacEdit.this, R.drawable.loading_rotation);
				progressDialog.show();
				deleteClient();
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showButton(submit);
				showButton(confirm);
				// Edit mode hides the detail view and the button row so the calendar takes their
				// place.
				userschedule2.setVisibility(View.GONE);
				buttonlayout.setVisibility(View.GONE);
				calendar.setVisibility(View.VISIBLE);
				// The calendar opens on the stored start date. If parsing fails, the calendar
				// keeps whatever day it already shows, and date_select is left unchanged.
				try {
					Date datew = format.parse(diarystartdate);
					calendar.setDate(datew.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = new TransparentProgressDialog(HealthDiaryVacEdit.this, R.drawable.loading_rotation);
				progressDialog.show();
				submitClient();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm hides only the calendar and itself. Submit stays visible from the
				// earlier showButton call, so the picked date can now be sent.
				calendar.setVisibility(View.GONE);
				hideButton(confirm);
				userschedule2.setVisibility(View.VISIBLE);
				buttonlayout.setVisibility(View.VISIBLE);
			}
		});

		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(CalendarView arg0, int year, int month, int dayofmonth) {
				DecimalFormat df = new DecimalFormat("00");
				// CalendarView months are zero-based and DecimalFormat("00") pads to two digits,
				// so month 2 with day 7 becomes "-03-07", which matches the yyyy-MM-dd pattern.
				date_select = Integer.toString(year) + "-" + df.format(month + 1) + "-" + df.format(dayofmonth);
				date.setText(date_select);
			}
		});
		// Submit starts hidden and disabled, so it only appears once edit has been tapped.
		hideButton(submit);
	}

	private void submitClient() {
		RequestParams params = new RequestParams();
		params.add("date_start", date_select);
		// The diary_id goes in the query string, while the new date is sent as the date_start form
		// field.
		HkdayRestClient.post(Url.getDiaryEditUrl() + "&diary_id=" + diary_id, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				try {
					String res = new String(response, "UTF-8");
					progressDialog.dismiss();
					// Success is judged only by the body containing "Success", whatever the status
					// code. The next screen receives the new date as selectdate, and this one
					// closes.
					if (res.contains("Success")) {
						Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(HealthDiaryVacEdit.this, UserSchedule1.class);
						intent.putExtra("selectdate", date_select);
						startActivityForResult(intent, 0);
						finish();
					} else {
						progressDialog.dismiss();
						Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.editfailed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progressDialog.dismiss();
					Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// On a request failure the screen stays open in its current mode, so the user can
				// try again.
				progressDialog.dismiss();
				Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void deleteClient() {
		// Deletion is a GET with no parameters; the entry is identified only by the diary_id
		// appended to the URL.
		HkdayRestClient.get(Url.getDiaryDeleteUrl() + "&diary_id=" + diary_id, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				try {
					String res = new String(response, "UTF-8");
					progressDialog.dismiss();
					if (res.contains("Success")) {
						Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(HealthDiaryVacEdit.this, UserSchedule1.class);
						// CLEAR_TOP makes an existing UserSchedule1 in the back stack come forward
						// with the activities above it removed, rather than stacking a second
						// copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
						finish();
					} else {
						progressDialog.dismiss();
						Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progressDialog.dismiss();
					Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progressDialog.dismiss();
				Toast.makeText(HealthDiaryVacEdit.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Visibility and the enabled state always change together, so a hidden button also refuses
	 * clicks.
	 */
	private void hideButton(Button input) {
		input.setVisibility(View.GONE);
		input.setEnabled(false);
	}

	private void showButton(Button input) {
		input.setVisibility(View.VISIBLE);
		input.setEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button hands result code 200 to the caller before closing.
		if (item.getItemId() == android.R.id.home) {
			setResult(200);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.diary));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Activation here pairs with deactivation in onPause, so each resume is matched by one
		// pause call.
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
		// Levels at or above TRIM_MEMORY_UI_HIDDEN mean the UI is no longer visible. The activity
		// finishes only when the app is also in the background.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			if (AppApplication.isBackground(this)) {
				finish();
			}
		}
	}
}
