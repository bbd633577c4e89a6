/*
 * Shows the diary entries held in UserSchedule1.healthdiary under their start dates in an
 * always-expanded list, and opens an editor for a tapped entry. iniGroup collects the distinct
 * start dates, and iniChild builds a parallel list of entries for each date. ExpandableAdapter
 * receives both lists, so groups[i] and childs[i] must describe the same date. A tapped child
 * opens UserSchedule2 for a plain entry or HealthDiaryVacEdit for a vaccine entry, passing its
 * fields as extras.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.o2o.hkday.adapter.ExpandableAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.model.HealthDiary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HealthDiaryList extends BaseActivity{

    ExpandableListView listView;
    ExpandableAdapter adapter;
    List<String>groups=new ArrayList<String>();
    /**
     * Index-aligned with groups: childs.get(i) holds the entries whose start date is
     * groups.get(i).
     */
    List<List<HealthDiary>>childs=new ArrayList<List<HealthDiary>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthdiarylist);
        listView =(ExpandableListView)findViewById(R.id.ExpandableListView);
        // The shared static list is read once here to build both lists.
        groups=iniGroup(UserSchedule1.healthdiary);
        childs=iniChild(UserSchedule1.healthdiary, groups);


        adapter = new ExpandableAdapter(this,groups,childs);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group taps, so groups cannot be collapsed. The loop at
                // the end of onCreate expands all of them.
                return true;
            }
        });




        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    try {
                        // A vac_id of null or "0" marks a plain diary entry, and any other value
                        // marks a vaccine entry.
                        if (childs.get(groupPosition).get(childPosition).getVac_id()==null||childs.get(groupPosition).get(childPosition).getVac_id().equals("0")) {
                            // Plain entries go to the general editor with their title, content,
                            // start and end date and time, id and status.
                            Intent intent = new Intent(HealthDiaryList.this, UserSchedule2.class);

                            intent.putExtra("diarytitle", childs.get(groupPosition).get(childPosition).getTitle());
                            intent.putExtra("diarycontent", childs.get(groupPosition).get(childPosition).getContent());
                            intent.putExtra("startdate", childs.get(groupPosition).get(childPosition).getStartdate());
                            intent.putExtra("starttime", childs.get(groupPosition).get(childPosition).getStarttime());
                            intent.putExtra("enddate", childs.get(groupPosition).get(childPosition).getEnddate());
                            intent.putExtra("endtime", childs.get(groupPosition).get(childPosition).getEndtime());
                            intent.putExtra("diary_id", childs.get(groupPosition).get(childPosition).getDiary_id());
                            intent.putExtra("status", childs.get(groupPosition).get(childPosition).getStatus());

                            startActivityForResult(intent, 0);
                        } else {
                            // Vaccine entries pass only the first DiaryVac of the entry. An empty
                            // vaccine list or an element of another type throws into the catch
                            // below.
                            Intent intent = new Intent(HealthDiaryList.this, HealthDiaryVacEdit.class);
                            intent.putExtra("brand", ((DiaryVac) childs.get(groupPosition).get(childPosition).getVac().get(0)).getBrand());
                            intent.putExtra("dosage", ((DiaryVac) childs.get(groupPosition).get(childPosition).getVac().get(0)).getDosage());
                            intent.putExtra("period", ((DiaryVac) childs.get(groupPosition).get(childPosition).getVac().get(0)).getPeriod());
                            intent.putExtra("note", ((DiaryVac) childs.get(groupPosition).get(childPosition).getVac().get(0)).getNote());
                            intent.putExtra("description", ((DiaryVac) childs.get(groupPosition).get(childPosition).getVac().get(0)).getDescripition());
                            intent.putExtra("startdate", childs.get(groupPosition).get(childPosition).getStartdate());
                            intent.putExtra("diary_id", childs.get(groupPosition).get(childPosition).getDiary_id());

                            // Both editors are started with the same request code, 0.
                            startActivityForResult(intent, 0);
                        }
                        return true;
                    }
                    catch (Exception e)
                    {
                        // Any exception above is logged and the click is left unhandled.
                        Log.e("HealthDiaryList", "Could not open diary entry", e);
                        return false;
                    }
                }

        });
        //全部展开
        for (int i = 0; i < adapter.getGroupCount(); i++)
            listView.expandGroup(i);
    }



    // childs[group]
    private List<List<HealthDiary>> iniChild(ArrayList<HealthDiary> healthDiaries,List<String> groupDates) {
        // Scans all entries once per date and keeps each date's entries in their original list
        // order. For example, entries dated B, A, B give groups [A, B] and childs [[2nd entry],
        // [1st entry, 3rd entry]].
        List<List<HealthDiary>> childs = new ArrayList<List<HealthDiary>>();
        for (String date : groupDates) {
            List<HealthDiary> dateChilds = new ArrayList<HealthDiary>();
            for (HealthDiary hd : healthDiaries) {
                if (date.equals(hd.getStartdate())) {
                    dateChilds.add(hd);
                }
            }
            childs.add(dateChilds);
        }
        return childs;
    }

    // groups
    private List<String> iniGroup(ArrayList<HealthDiary> healthDiaries) {
        List<String> date = new ArrayList<String>();
        // The TreeSet drops duplicate dates and iterates in ascending string order. That order is
        // chronological only if every date uses the same zero-padded format.
        Set<String> groupSet = new TreeSet<String>();
        for (HealthDiary hd : healthDiaries) {
            groupSet.add(hd.getStartdate());
        }
        for (String groupDate : groupSet) {
            date.add(groupDate);
        }
        return sort(date);
    }

    private List<String> sort(List<String> date) {
        List<String> tempDate = new ArrayList<String>();
        for (String s : date) {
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

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is the fixed diary string, not a date.
        actionBar.setTitle(getString(R.string.diary));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up/home closes without setting a result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
