/*
 * Lets the user attach a vaccination to a health-diary day. It loads the list of vaccines from the
 * server, shows their descriptions in a spinner with the chosen one's brand, dosage, period and
 * note, and posts the chosen vaccine id with the diary date. onCreate shows a progress dialog and
 * calls iniClient, whose callbacks fill vac_list and dismiss the dialog. Spinner selection sets
 * selectvacid, which the submit button requires before addClient runs. A successful post opens
 * UserSchedule1 for the same date and closes this screen.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.o2o.hkday.Jsonparse.JsonParseDiaryVacList;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DiaryVac;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class HealthDiaryAdd extends BaseActivity {

    private  Spinner vac_des;
    private String selectvac;
    Handler handler;
    Message message;
    private Button submit;
    /**
     * Replaced on each accepted submit. The network callbacks dismiss whichever dialog is current,
     * and the submit guard reads whether it is showing.
     */
    TransparentProgressDialog progress ;
    /**
     * Filled by iniClient. Spinner positions index it directly, so it must keep the same order as
     * the adapter's label array.
     */
    private  List<DiaryVac> vac_list;
    private TextView brand;
    private TextView dosage;
    private TextView period;
    private TextView note;
    /**
     * Stays null until the spinner reports a selection, and the submit handler refuses to post
     * while it is null.
     */
    private String selectvacid;
    private String diarystartdate;
    private String diary_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthdiary_add);
        brand=(TextView) findViewById(R.id.brand);
        dosage=(TextView) findViewById(R.id.dosage);
        period=(TextView) findViewById(R.id.period);
        note=(TextView) findViewById(R.id.note);
        // The launching intent must carry an extras bundle. startdate is later sent as the date
        // parameter and reused as the action-bar title.
        diarystartdate=getIntent().getExtras().getString("startdate");
        diary_id=getIntent().getExtras().getString("diary_id");
        vac_des = (Spinner) findViewById(R.id.spinner);
        progress = new TransparentProgressDialog(this, R.drawable.loading_rotation);
        // Shown before the vaccine-list request. iniClient's success or failure callback dismisses
        // it.
        progress.show();
        iniClient();

        vac_des.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                //查找被选中的菜单项index
                selectvac= arg0.getItemAtPosition(position).toString();
                // The position maps straight into vac_list because the adapter's array was built
                // from it in the same order.
                selectvacid=vac_list.get(position).getVac_id();
                brand.setText(vac_list.get(position).getBrand());
                dosage.setText(vac_list.get(position).getDosage());
                period.setText(vac_list.get(position).getPeriod());
                note.setText(vac_list.get(position).getNote());

            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onNothingSelected(AdapterView arg0) {
                selectvac=null;
            }
        });

        submit = (Button) findViewById(R.id.done);
        // The bar height is a fixed fraction of the screen width. For example, a 1080-pixel-wide
        // screen gives 1080/6.9 ≈ 156.5, which is truncated to 156 pixels.
        RelativeLayout.LayoutParams bottom_rl_layoutpara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppApplication.SCREENwidth/6.9));
        bottom_rl_layoutpara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        submit.setLayoutParams(bottom_rl_layoutpara);
        submit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ignores taps before any vaccine is selected and while a dialog is still up, so
                // one tap posts at most once.
                if (selectvacid == null || (progress != null && progress.isShowing())) {
                    return;
                }
                // Each accepted click creates a new dialog, which the addClient callbacks dismiss.
                progress = new TransparentProgressDialog(HealthDiaryAdd.this, R.drawable.loading_rotation);
                progress.show();
                addClient();
            }
        });
    }


    private void iniClient()
    {

        // With null params this is a plain GET of the vaccine list.
        HkdayRestClient.get(Url.getDiaryVacListUrl(), null,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    String res = new String(response,"UTF-8");

                    // A decoding or parse exception lands in the catch below, which reports a
                    // network failure and closes the screen.
                    vac_list=JsonParseDiaryVacList.getListItems(res);

                    // The spinner labels are the vaccine descriptions, one per vaccine in list
                    // order.
                    String[] array = new String[vac_list.size()];
                    for(int i=0;i<vac_list.size();i++)
                    {
                        array[i]=vac_list.get(i).getDescripition();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(HealthDiaryAdd.this, R.layout.simple_dropdown_spinner, array);
                    vac_des.setAdapter(adapter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(HealthDiaryAdd.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
                // With no list nothing can be chosen, so the screen closes.
                finish();
            }

        });
    }


    private void addClient()
    {

        RequestParams params = new RequestParams();

        // The diary date is the only form field. The vaccine id is appended to the URL path
        // instead.
        params.add("date", diarystartdate);

        HkdayRestClient.post(Url.getDiaryAddVacUrl()+selectvacid, params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.dismiss();
                try
                {
                    String res = new String(response,"UTF-8");
                    // Success is detected by a substring match on the raw body, not by the status
                    // code.
                    if(res.contains("Success")){
                        Toast.makeText(HealthDiaryAdd.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                        // Returns to the day schedule, passing the same date as selectdate, then
                        // closes this screen.
                        Intent intent = new Intent(HealthDiaryAdd.this, UserSchedule1.class);
                        intent.putExtra("selectdate",diarystartdate);
                        startActivity(intent);
                        HealthDiaryAdd.this.finish();
                    }
                    else{
                        // Any other body keeps the screen open so the user can submit again.
                        Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                    }


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    progress.dismiss();
                    Toast.makeText(HealthDiaryAdd.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // A failed post, unlike a failed list load, leaves the screen open.
                progress.dismiss();
                Log.e("error", e.toString());
                Toast.makeText(HealthDiaryAdd.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();

            }

        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu items are inflated. The hook only configures the action bar, and returning true
        // lets the menu be displayed.
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up/home reports result code 200 to the caller before closing.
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
        // The title is the diary's start date from the launching extras.
        actionBar.setTitle(getIntent().getExtras().getString("startdate"));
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
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN. At that level or higher, the screen
        // closes only when the app is in the background.
        if (level >= 20) {
            if (AppApplication.isBackground(this)) {

                    finish();

            }
        }
    }


}
