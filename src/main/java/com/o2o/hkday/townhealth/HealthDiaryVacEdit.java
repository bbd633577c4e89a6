/*
 * Shows one diary entry passed in through Intent extras and lets the user delete it or move its
 * start date. Edit swaps the detail scroll view and button row for a calendar set to the current
 * start date. Picking a day rewrites date_select and the date label, and confirm brings the
 * details back. Submit posts date_select for diary_id and delete asks the server to remove the
 * entry. Each request is started by a click that creates progressDialog, the response handler
 * dismisses it, and a reply containing "Success" opens UserSchedule1 and closes this screen.
 */
package com.o2o.hkday.townhealth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.R;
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

	private TextView date;
	private CalendarView calendar;
	/**
	 * date_select starts equal to diarystartdate, so a submit made without picking a day sends the
	 * original start date back unchanged.
	 */
	private String date_select, diary_id, diarystartdate;
	private ScrollView userschedule2;
	private LinearLayout buttonlayout;
	private TransparentProgressDialog progressDialog;
	private Button submit;
	private Button confirm;
	
	/**
	 * Matches the yyyy-MM-dd text that the date extra and the calendar listener both use, so the
	 * stored date can be parsed back into calendar millis.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableActionBarItemReact();
		setContentView(R.layout.healthdiary_edit);
		TextView brand = (TextView) this.findViewById(R.id.brand);
		TextView dosage = (TextView) this.findViewById(R.id.dosage);
		TextView period = (TextView) this.findViewById(R.id.period);
		TextView note = (TextView) this.findViewById(R.id.note);
		TextView description = (TextView) this.findViewById(R.id.description);
		date = (TextView) this.findViewById(R.id.date);
		userschedule2 = (ScrollView)this.findViewById(R.id.userschedule2);
		buttonlayout = (LinearLayout)this.findViewById(R.id.button_layout);
		Button edit = (Button)this.findViewById(R.id.edit);
		Button delete = (Button)this.findViewById(R.id.delete);
		submit = (Button)this.findViewById(R.id.submit);
		confirm = (Button)this.findViewById(R.id.confirm);
		calendar = (CalendarView)this.findViewById(R.id.calendarView1);
		calendar.setShowWeekNumber(false);
		
		// The launching Intent must carry all of these string extras; they are only displayed,
		// except startdate and diary_id, which feed the requests.
		diarystartdate = this.getIntent().getExtras().getString("startdate");
		date_select = diarystartdate;
		String brandstr = this.getIntent().getExtras().getString("brand");
		String dosagestr = this.getIntent().getExtras().getString("dosage");
		String periodstr = this.getIntent().getExtras().getString("period");
		String notestr = this.getIntent().getExtras().getString("note");
		String desstr = this.getIntent().getExtras().getString("description");
		diary_id = this.getIntent().getExtras().getString("diary_id");
		brand.setText(brandstr);
		dosage.setText(dosagestr);
		period.setText(periodstr);
		note.setText(notestr);
		date.setText(diarystartdate);
		description.setText(desstr);
		
		
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new TransparentProgressDialog(HealthDiaryVacEdit.this, R.drawable.loading_rotation);
				progressDialog.show();
				deleteClient();
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit stays hidden and disabled from onCreate until edit is pressed, so a new
				// date can only be sent after the calendar has been opened.
				showButton(submit);
				showButton(confirm);
				userschedule2.setVisibility(View.GONE);
				buttonlayout.setVisibility(View.GONE);
				calendar.setVisibility(View.VISIBLE);
				try {
					// If the stored date does not parse, the exception is only logged and the
					// calendar keeps its own default date.
					Date datew = format.parse(diarystartdate);
					calendar.setDate(datew.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new TransparentProgressDialog(HealthDiaryVacEdit.this, R.drawable.loading_rotation);
				progressDialog.show();
				submitClient();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.setVisibility(View.GONE);
				// Only confirm is hidden here; submit stays enabled, so the chosen date can still
				// be sent after returning to the details.
				hideButton(confirm);
				userschedule2.setVisibility(View.VISIBLE);
				buttonlayout.setVisibility(View.VISIBLE);
			}
		});
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayofmonth) {
				DecimalFormat df = new DecimalFormat("00");
				// CalendarView reports months from zero, hence the +1, and "00" pads to two
				// digits: day 7 of the third month gives month 2, formatted as YYYY-03-07.
				date_select = Integer.toString(year) + "-" + df.format(month + 1) + "-" + df.format(dayofmonth);
				date.setText(date_select);
			}
		});
		hideButton(submit);
	}
	

	private void submitClient() {
		RequestParams params = new RequestParams();
		params.add("date_start", date_select);
		// diary_id goes into the URL with "&", joining a query string the edit URL already has,
		// while the new date travels as the date_start form field.
		HkdayRestClient.post(Url.getDiaryEditUrl() + "&diary_id=" + diary_id, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					progressDialog.dismiss();
					// Success is judged only by the text "Success" anywhere in the body, not by
					// the HTTP status code.
					if (res.contains("Success")) {
						Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(HealthDiaryVacEdit.this, UserSchedule1.class);
						// selectdate hands the new date to UserSchedule1.
						intent.putExtra("selectdate", date_select);
						HealthDiaryVacEdit.this.startActivityForResult(intent, 0);
						HealthDiaryVacEdit.this.finish();
					} else {
						progressDialog.dismiss();
						Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.editfailed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progressDialog.dismiss();
					Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					HealthDiaryVacEdit.this.finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progressDialog.dismiss();
				Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void deleteClient() {
		// Delete is a GET with no body; the entry is named only by diary_id in the URL.
		HkdayRestClient.get(Url.getDiaryDeleteUrl() + "&diary_id=" + diary_id, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					progressDialog.dismiss();
					if (res.contains("Success")) {
						Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(HealthDiaryVacEdit.this, UserSchedule1.class);
						// CLEAR_TOP reuses an existing UserSchedule1 in the task and drops the
						// activities above it, rather than stacking another copy; the submit path
						// does not set this flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						HealthDiaryVacEdit.this.startActivityForResult(intent, 0);
						HealthDiaryVacEdit.this.finish();
					} else {
						progressDialog.dismiss();
						Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progressDialog.dismiss();
					Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					HealthDiaryVacEdit.this.finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progressDialog.dismiss();
				Toast.makeText(HealthDiaryVacEdit.this, HealthDiaryVacEdit.this.getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}

		});
	}


	/**
	 * GONE also frees the button's layout space, and disabling it stops clicks while it is hidden.
	 */
	private void hideButton(Button button) {
		button.setVisibility(View.GONE);
		button.setEnabled(false);
	}


	private void showButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setEnabled(true);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.restoreActionBar(this.getString(R.string.diary));
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Result code 200 tells the caller the screen was left through the home arrow.
			this.setResult(200);
			this.finish();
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
}
