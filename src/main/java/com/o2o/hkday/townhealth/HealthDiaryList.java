/*
 * Shows the entries of UserSchedule1.healthdiary in an expandable list grouped by start date, with
 * every group expanded and no group able to collapse. iniGroup collects the distinct dates in
 * TreeSet order, and iniChild builds one list of entries per date in that same order, so groups
 * and children share indices. Tapping an entry opens HealthDiaryVacEdit for vaccine entries or
 * UserSchedule2 for other entries, passing the entry's fields as extras.
 */
package com.o2o.hkday.townhealth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.ExpandableAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.model.HealthDiary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HealthDiaryList extends BaseActivity {

	ExpandableAdapter adapter;
	ExpandableListView listView;
	/**
	 * groups.get(i) is the start date whose entries are in children.get(i).
	 */
	List<String> groups = new ArrayList<String>();
	List<List<HealthDiary>> children = new ArrayList<List<HealthDiary>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableActionBarItemReact();
		setContentView(R.layout.healthdiarylist);
		listView = (ExpandableListView) findViewById(R.id.ExpandableListView);
		// Reads the static list kept on UserSchedule1, which must already be filled when this
		// activity starts.
		groups = iniGroup(UserSchedule1.healthdiary);
		children = iniChild(UserSchedule1.healthdiary, groups);
		adapter = new ExpandableAdapter(this, groups, children);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups never collapse and the
				// expandGroup loop at the end of onCreate leaves all of them open.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				try {
					// An entry counts as a vaccine entry when its vac id is present and not "0";
					// only then is the first element of getVac() cast to DiaryVac and read.
					if (children.get(groupPosition).get(childPosition).getVac_id() != null && !children.get(groupPosition).get(childPosition).getVac_id().equals("0")) {
						Intent intent = new Intent(HealthDiaryList.this, HealthDiaryVacEdit.class);
						intent.putExtra("brand", ((DiaryVac) children.get(groupPosition).get(childPosition).getVac().get(0)).getBrand());
						intent.putExtra("dosage", ((DiaryVac) children.get(groupPosition).get(childPosition).getVac().get(0)).getDosage());
						intent.putExtra("period", ((DiaryVac) children.get(groupPosition).get(childPosition).getVac().get(0)).getPeriod());
						intent.putExtra("note", ((DiaryVac) children.get(groupPosition).get(childPosition).getVac().get(0)).getNote());
						intent.putExtra("description", ((DiaryVac) children.get(groupPosition).get(childPosition).getVac().get(0)).getDescripition());
						intent.putExtra("startdate", children.get(groupPosition).get(childPosition).getStartdate());
						intent.putExtra("diary_id", children.get(groupPosition).get(childPosition).getDiary_id());
						HealthDiaryList.this.startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(HealthDiaryList.this, UserSchedule2.class);
						intent.putExtra("diarytitle", children.get(groupPosition).get(childPosition).getTitle());
						intent.putExtra("diarycontent", children.get(groupPosition).get(childPosition).getContent());
						intent.putExtra("startdate", children.get(groupPosition).get(childPosition).getStartdate());
						intent.putExtra("starttime", children.get(groupPosition).get(childPosition).getStarttime());
						intent.putExtra("enddate", children.get(groupPosition).get(childPosition).getEnddate());
						intent.putExtra("endtime", children.get(groupPosition).get(childPosition).getEndtime());
						intent.putExtra("diary_id", children.get(groupPosition).get(childPosition).getDiary_id());
						intent.putExtra("status", children.get(groupPosition).get(childPosition).getStatus());
						HealthDiaryList.this.startActivityForResult(intent, 0);
					}
					// true marks the click as handled; the catch returns false if any step threw,
					// for example on an empty vac list.
					return true;
				} catch (Exception e) {
					Log.e("HealthDiaryList", "Could not open diary entry", e);
					return false;
				}
			}
		});
		// Runs after setAdapter so that getGroupCount reflects the built groups.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * For each date, scans all diaries and keeps those with that start date in their original
	 * order, so the cost is dates times diaries. For example, dates ["2014-09-05", "2014-09-06"]
	 * and entries A(05), B(06), C(05) give [[A, C], [B]].
	 */
	private List<List<HealthDiary>> iniChild(ArrayList<HealthDiary> diaries, List<String> groupNames) {
		List<List<HealthDiary>> result = new ArrayList<List<HealthDiary>>();
		for (String date : groupNames) {
			List<HealthDiary> child = new ArrayList<HealthDiary>();
			for (HealthDiary hd : diaries) {
				if (date.equals(hd.getStartdate())) {
					child.add(hd);
				}
			}
			result.add(child);
		}
		return result;
	}

	/**
	 * The TreeSet drops duplicate dates and orders them by string comparison. For zero-padded
	 * year-month-day text this matches date order, so "2014-10-01" comes after "2014-09-30".
	 */
	private List<String> iniGroup(ArrayList<HealthDiary> diaries) {
		List<String> date = new ArrayList<String>();
		Set<String> group = new TreeSet<String>();
		for (HealthDiary diary : diaries) {
			group.add(diary.getStartdate());
		}
		for (String string : group) {
			date.add(string);
		}
		return sort(date);
	}

	private List<String> sort(List<String> date) {
		for(String s:date){
			s.replace("-", "");
		}
		return date;
	}

	@Override
	protected void onResume() {
		super.onResume();
			// Paired with the deactivate call in onPause.
			AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
			AppApplication.facebookDeactivateApp(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		HealthDiaryList.this.restoreActionBar(getString(R.string.diary));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Unlike HealthDiaryAdd, the home button here finishes without setting a result.
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
