/*
 * Lets the user pick a vaccine from a list fetched from the server and add it to the health diary
 * for the date passed in the "startdate" extra. onCreate shows a progress dialog and starts the
 * list request. iniClient fills the spinner, and the spinner's listener copies the chosen
 * vaccine's details into the text views and records its id. The submit button posts that id and
 * the date through addClient, and a "Success" reply opens UserSchedule1 for the same date. The
 * progress field is shared by all these steps and also blocks repeated submits.
 */
package com.o2o.hkday.townhealth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.Jsonparse.JsonParseDiaryVacList;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class HealthDiaryAdd extends BaseActivity {

	private TextView brand, dosage, period, note;
	private Spinner vac_des;
	/**
	 * Set by iniClient; its order matches the spinner's items, so a spinner position indexes it
	 * directly.
	 */
	private List<DiaryVac> vac_list;
	/**
	 * select_vac_id stays null until the spinner reports a selection, and addClient will not post
	 * while it is null.
	 */
	private String select_vac, diary_start_date, select_vac_id;
	TransparentProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthdiary_add);
		disableActionBarItemReact();
		brand = (TextView) findViewById(R.id.brand);
		dosage = (TextView) findViewById(R.id.dosage);
		period = (TextView) findViewById(R.id.period);
		note = (TextView) findViewById(R.id.note);
		// The activity needs extras; this date is later sent as the "date" parameter and passed on
		// to UserSchedule1.
		this.diary_start_date = this.getIntent().getExtras().getString("startdate");
		vac_des = (Spinner) findViewById(R.id.spinner);
		progress = new TransparentProgressDialog(this, R.drawable.loading_rotation);
		// Either callback of the list request dismisses this dialog.
		progress.show();
		iniClient();
		vac_des.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				select_vac = parent.getItemAtPosition(position).toString();
				// Works because the adapter's array was built from vac_list in the same order.
				select_vac_id = vac_list.get(position).getVac_id();
				brand.setText(vac_list.get(position).getBrand());
				dosage.setText(vac_list.get(position).getDosage());
				period.setText(vac_list.get(position).getPeriod());
				note.setText(vac_list.get(position).getNote());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				select_vac = null;
			}
		});
		Button submit = (Button) findViewById(R.id.done);
		// Button height is the screen width divided by 6.9; for example, a 1080-pixel width gives
		// (int) 156.5 = 156 pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (AppApplication.SCREENwidth / 6.9));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		submit.setLayoutParams(lp);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while any dialog is showing, including the one from onCreate
				// while the list loads, so at most one add request runs at a time.
				if (progress != null && progress.isShowing()) {
					return;
				}
				// A fresh dialog is made for each accepted submit, because the earlier one was
				// dismissed once the list loaded.
				progress = new TransparentProgressDialog(HealthDiaryAdd.this, R.drawable.loading_rotation);
				progress.show();
				addClient();
			}
		});
	}

	/**
	 * Fetches the vaccine list, keeps it in vac_list and shows each entry's description in the
	 * spinner in the same order; a parse error or a failed request shows a toast and closes the
	 * activity.
	 */
	private void iniClient() {
		HkdayRestClient.get(Url.getDiaryVacListUrl(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					vac_list = JsonParseDiaryVacList.getListItems(res);
					String[] vacliststr = new String[vac_list.size()];
					for (int i = 0; i < vac_list.size(); i++) {
						vacliststr[i] = vac_list.get(i).getDescripition();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(HealthDiaryAdd.this, R.layout.simple_dropdown_spinner, vacliststr);
					vac_des.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progress.dismiss();
				Log.e("error", e.toString());
				Toast.makeText(HealthDiaryAdd.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				finish();

			}
		});
	}

	/**
	 * Posts the selected vaccine id appended to the add URL, with the diary date as a form field;
	 * the reply counts as success only if its body contains "Success".
	 */
	private void addClient() {
		// With no selection there is nothing to post, so the dialog is closed and the generic
		// failure message is shown instead.
		if (select_vac_id == null) {
			progress.dismiss();
			Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.add("date", diary_start_date);
		HkdayRestClient.post(Url.getDiaryAddVacUrl() + select_vac_id, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				progress.dismiss();
				try {
					String res = new String(response, "UTF-8");
					if (res.contains("Success")) {
						Toast.makeText(HealthDiaryAdd.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
						// The next screen gets the same date under the key "selectdate", and this
						// activity finishes so that going back skips the form.
						Intent intent = new Intent(HealthDiaryAdd.this, UserSchedule1.class);
						intent.putExtra("selectdate", diary_start_date);
						startActivity(intent);
						finish();
					} else
						Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Unlike a failed list request, a failed add leaves the form open so the user can
				// try again.
				progress.dismiss();
				Log.e("error", e.toString());
				Toast.makeText(HealthDiaryAdd.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The diary date is used as the action bar title.
		HealthDiaryAdd.this.restoreActionBar(getIntent().getExtras().getString("startdate"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Result code 200 is set only when leaving through the home button.
			this.setResult(200);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the deactivate call in onPause, so each resume is matched by a pause.
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}
}
