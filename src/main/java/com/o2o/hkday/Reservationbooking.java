/*
 * Drives a clinic reservation form and lists the user's existing bookings. Startup fetches the
 * booking list, then the specialist list. Choosing a specialist fetches clinics and visit
 * purposes, and choosing a clinic fetches doctors, so each spinner's labels and the matching id
 * fields depend on the choice above it. A calendar screen supplies the date and time slot.
 * Submitting needs a legal name on record, which is fetched at start or asked for in a dialog and
 * posted, before a confirmation dialog posts the booking. Pull-to-refresh reloads the booking list
 * on a background task.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import atg.taglib.json.util.JSONObject;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseReserveDoctorDetail;
import com.o2o.hkday.Jsonparse.JsonParseReserveDoctorlist;
import com.o2o.hkday.Jsonparse.JsonParseReserveList;
import com.o2o.hkday.Jsonparse.JsonParseReserveLocationDetail;
import com.o2o.hkday.Jsonparse.JsonParseReservePurpose;
import com.o2o.hkday.Jsonparse.JsonParseReserveSpecialist;
import com.o2o.hkday.Jsonparse.JsonParseReserveVendor;
import com.o2o.hkday.adapter.HasReserveListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ReserveDoctorDetail;
import com.o2o.hkday.model.ReserveDoctorlist;
import com.o2o.hkday.model.ReserveLocationDetail;
import com.o2o.hkday.model.ReserveSpecialist;
import com.o2o.hkday.model.ReserveSpecialistDetail;
import com.o2o.hkday.model.ReserveVendor;
import com.o2o.hkday.model.UserReservedlist;
import com.o2o.hkday.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Holds all form state in fields shared by the UI listeners and the asynchronous HTTP callbacks.
 * The callbacks run later, so each id field holds whatever the last selection or response left in
 * it.
 */
public class Reservationbooking extends BaseActivity {

    /**
     * Cascading selectors. A new specialist reloads shop and purpose, and a new shop reloads
     * doctor. The purpose spinner is filled from the plain string array in purposes.
     */
    private Spinner shop, specialist, doctor, purpose;
    private String[] purposes;
    private TextView totaldate, group_tv, address_tv, tel_tv, qual1_tv, qual2_tv, doctor_tv, specialist_tv;
    Handler handler, handler2, bookhandler;
    ProgressDialog progress;
    /**
     * Display labels (selectvendor, selectspecialist, selectdoctor) are the spinner texts, and the
     * *id fields are looked up from the matching list entries. date and time stay null until the
     * calendar returns a result. group is never assigned here, so it is passed on as null when a
     * local booking entry is built.
     */
    private String selectvendor = null, selectspecialist = null, selectdoctor = null, date, time,selectpurpose = null,
            selectvendorid, selectspecialistid, selectdoctorid, group;
    /**
     * Replaced wholesale by each fetch. Element i of each list is the source of label i in its
     * spinner's adapter, which the selection lookups rely on.
     */
    private List<ReserveVendor> shoplist = new ArrayList<ReserveVendor>();
    private List<ReserveSpecialist> speciallist = new ArrayList<ReserveSpecialist>();
    private List<ReserveDoctorlist> doctorlist = new ArrayList<ReserveDoctorlist>();
    private List<UserReservedlist> userReservedlists = new ArrayList<UserReservedlist>();
    /**
     * Public static, so other classes reach the current booking-list adapter. It is rebuilt, not
     * updated in place, after every list load.
     */
    public static HasReserveListAdapter resAdapter;
    TextView trulyname;
    private ReserveLocationDetail loc_detail;
    private AlertDialog.Builder loc_dialog;
    private ReserveDoctorDetail doc_detail;
    private AlertDialog.Builder doc_dialog;
    private ReserveSpecialistDetail spec_detail;
    private AlertDialog.Builder spec_dialog;
    public MyListView reservelist;
    private Button submit,detail1,detail2,detail3;
    private Dialog trulyNameDialog;
    public static boolean isonresume = false;
    /**
     * Static so code outside this instance can reach the pull-to-refresh container. bookClient and
     * RefreshList use it to start and end the refreshing state.
     */
    public static PullToRefreshScrollView scrollView;
    Message message,message2;

    /**
     * Constant names serve as JSON strings through String.valueOf, which gives name(). result and
     * msg are response keys, and GET and POST are the values expected under result for the read
     * and write calls.
     */
    public enum TrulyNameResult {
        result,
        msg,
        GET,
        Failed,
        POST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservationbook2);
        ActionBar actionbar = getActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionbar.setDisplayHomeAsUpEnabled(true);
        AppApplication.pagetracker(this,"Android_Reservation_Form");
        AppApplication.doPiwikRecordScreen(this, "/Reservation_Form","/Reservation_Form");

        // Keeps the soft keyboard closed when the form opens, since the form starts with spinners
        // and no focused text input.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        scrollView= (PullToRefreshScrollView) this.findViewById(R.id.reservationpage);
        shop = (Spinner) findViewById(R.id.spinner1);
        specialist = (Spinner) findViewById(R.id.spinner2);
        doctor = (Spinner) findViewById(R.id.spinner3);
        purpose = (Spinner) findViewById(R.id.purpose);
        totaldate = (TextView) findViewById(R.id.totaltime);
        trulyname = (TextView) findViewById(R.id.usertrulyname);
        // Tapping the shown legal name opens the edit dialog prefilled with the name. The
        // localized label and the colon are stripped first, so "Name:Chan" becomes "Chan".
        trulyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterTrulyNameDialog(trulyname.getText().toString().replace(getString(R.string.reservationtrulyname) +":",""));
            }
        });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new Submitaction());
        detail1 = (Button) findViewById(R.id.detail1);
        detail2 = (Button) findViewById(R.id.detail2);
        detail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                locDesClient();
            }
        });
        detail3 = (Button) findViewById(R.id.detail3);
        detail3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The doctor detail request needs a doctor id. After a placeholder label is
                // selected the id is null, so the tap does nothing.
                if (doctor.getSelectedItem() !=null&&selectdoctorid!=null) {
                    docDesClient();
                }
            }
        });
        reservelist = (MyListView) findViewById(R.id.listView1);
        // A pull gesture starts RefreshList, which reloads the booking list off the UI thread and
        // ends the refreshing state itself.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                new RefreshList().execute();
            }
        });
        // iniClient creates the loading dialog that the later spinner callbacks reuse. Both calls
        // return at once and their responses arrive asynchronously.
        iniClient();
        initTrulyname();
        shop.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Shows the loading dialog again while the doctors for the newly chosen clinic are
                // fetched. doctorClient's callbacks dismiss it.
                if (progress==null||!progress.isShowing()){
                    progress.show();
                }
                selectvendor = arg0.getItemAtPosition(arg2).toString();
                // Copies the id of the shoplist entry whose getVendor_namec() is the selected
                // label, compared with ==. If nothing matches, as with the "cannot reserve"
                // placeholder, selectvendorid keeps its previous value.
                for (int i = 0; i < shoplist.size(); i++) {
                    if (shoplist.get(i).getVendor_namec() == selectvendor) {
                        selectvendorid = shoplist.get(i).getVendorid();
                        break;
                    }
                }
                // Needs both selectvendorid and selectspecialistid, so it runs after the lookup
                // above. The specialist id was set when the specialist was chosen.
                doctorClient();
                // Resets the date label to its prompt because any slot picked earlier belonged to
                // the previous clinic. Submitaction refuses to continue while the label still
                // equals this prompt.
                totaldate.setText(getString(R.string.selectreservationtime));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectvendor = null;
            }

        });
        doctor.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                selectdoctor = arg0.getItemAtPosition(arg2).toString();
                // Cleared before the search so that a label with no matching entry, such as the
                // placeholder, leaves no doctor id. The detail button then ignores taps and the
                // calendar receives a null doctor id.
                selectdoctorid = null;
                for (int i = 0; i < doctorlist.size(); i++) {
                    if (doctorlist.get(i).getNameC() == selectdoctor) {
                        selectdoctorid = doctorlist.get(i).getDoctor_id();
                        break;
                    }
                }
                totaldate.setText(getString(R.string.selectreservationtime));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectdoctor = null;
                // Reached when the doctor spinner loses every selectable item, and tells the user
                // no booking is possible.
                AppApplication.dialogoneChoose(Reservationbooking.this, getString(R.string.cannotreserve), getString(R.string.cancel));
            }

        });
        purpose.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                selectpurpose = arg0.getItemAtPosition(arg2).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectpurpose = null;
            }

        });
        specialist.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Shows the loading dialog while clinics and purposes are fetched. locClient
                // dismisses it when its response arrives.
                if (progress==null||!progress.isShowing()){
                    progress.show();
                }
                selectspecialist = arg0.getItemAtPosition(arg2).toString();
                // Takes the specialist id from the entry whose getNameC() is the selected label
                // (compared with ==). The clinic and purpose URLs below are built from this id.
                for (int i = 0; i < speciallist.size(); i++) {
                    if (speciallist.get(i).getNameC() == selectspecialist) {
                        selectspecialistid = speciallist.get(i)
                                .getSpecialist_id();
                        break;
                    }
                }
                // Two independent requests. Setting the shop adapter in locClient selects its
                // first clinic, which in turn fetches doctors.
                locClient();
                purposeClient();
                totaldate.setText(getString(R.string.selectreservationtime));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectspecialist = null;
            }

        });
        // Opens the slot calendar for the current clinic and doctor ids. The picked date and time
        // come back through onActivityResult.
        totaldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Reservationbooking.this, CalendarActivity2.class);
                intent.putExtra("locationid", selectvendorid);
                intent.putExtra("doctorid", selectdoctorid);
                startActivityForResult(intent, Request_ResultCode.CALENDER_REQUEST_CODE);
            }
        });

    }

    class Submitaction implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The date label differs from its prompt only after onActivityResult has set a slot.
            // Without a shown legal name, the name dialog comes first, and trulynameClient opens
            // the confirmation once the name is saved. Otherwise the confirmation opens directly.
            if (!totaldate.getText().toString().equals(getString(R.string.selectreservationtime)))
                if (trulyname.getVisibility() != View.VISIBLE) {
                    enterTrulyNameDialog(null);
                }else {
                    dialog();
                }
            else
                Toast.makeText(Reservationbooking.this, getString(R.string.selectreservationtime), Toast.LENGTH_SHORT).show();
        }
    }

    private void initTrulyname() {
        // Reads the stored legal name. The label is shown only when the response's result is "GET"
        // and msg is non-empty, so visibility of trulyname is what marks "name on record" for
        // Submitaction. A failed request leaves it hidden.
        HkdayRestClient.get(Url.getReservationTrulyName(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String ret = new String(bytes, "UTF-8");
                    if (ret != null) {
                        JSONObject object = new JSONObject(ret);
                        if (String.valueOf(TrulyNameResult.GET).equals(object.getString(String.valueOf(TrulyNameResult.result))) && !object.getString(String.valueOf(TrulyNameResult.msg)).isEmpty()) {
                            trulyname.setText(getString(R.string.reservationtrulyname) +":"+ object.getString(String.valueOf(TrulyNameResult.msg)));
                            trulyname.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    private void iniClient() {
        // Creates the loading dialog only if none is showing. It stays up across specClient and
        // locClient until locClient's response dismisses it.
        if (progress==null||!progress.isShowing()) {
            progress = ProgressDialog.show(this, "", getString(R.string.downloadlist));
        }
        HkdayRestClient.get(Url.getReservelist(), null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            userReservedlists = JsonParseReserveList
                                    .getListUserfromString(res);
                            // The adapter gets a filtered copy without cancelled bookings, while
                            // userReservedlists keeps the full parsed list.
                            resAdapter = new HasReserveListAdapter(Reservationbooking.this, hidedeleteitem(userReservedlists));
                            reservelist.setAdapter(resAdapter);
                            // The specialist fetch starts only after the booking list loaded, so a
                            // failure here closes the screen before any spinner is filled.
                            specClient();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDismiss();
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            // Any parse or UI error in the first load ends the activity, as does a
                            // network failure below.
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void specClient() {
        HkdayRestClient.get(Url.getReservespecialist(),
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            speciallist = JsonParseReserveSpecialist
                                    .getListUserfromString(res);

                            // Builds labels in list order, so label i corresponds to
                            // speciallist.get(i) for the selection lookup.
                            String[] specialliststr = new String[speciallist
                                    .size()];
                            for (int i = 0; i < speciallist.size(); i++) {
                                specialliststr[i] = speciallist.get(i)
                                        .getNameC();
                            }
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                                    Reservationbooking.this, R.layout.simple_dropdown_spinner, specialliststr);
                            // Setting a non-empty adapter selects its first item, which runs the
                            // specialist listener and starts the clinic and purpose fetches.
                            specialist.setAdapter(adapter2);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDismiss();
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

    }

    private void locClient() {
        // Logs the full clinic URL, which is the base path with the specialist id appended.
        Log.e("LocUrl:",Url.getReservevender() + selectspecialistid);
        HkdayRestClient.get(
                Url.getReservevender()+selectspecialistid, null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            shoplist = JsonParseReserveVendor
                                    .getListUserfromString(res);
                            String[] shopliststr;
                            // With no clinics the spinner still gets one entry, the "cannot
                            // reserve" text. dialog() later checks for that text to block booking.
                            if (shoplist.size() < 1) {
                                shopliststr = new String[1];
                                shopliststr[0] = getString(R.string.cannotreserve);
                            } else {
                                shopliststr = new String[shoplist.size()];
                                for (int i = 0; i < shoplist.size(); i++) {
                                    shopliststr[i] = shoplist.get(i)
                                            .getVendor_namec();
                                }
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    Reservationbooking.this, R.layout.simple_dropdown_spinner, shopliststr);
                            // Replacing the adapter selects its first entry and fires the shop
                            // listener, which loads doctors. That includes the placeholder entry,
                            // whose lookup finds no id.
                            shop.setAdapter(adapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDismiss();
                            Log.e("error", e.toString());
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Runs after the try and also after the catch, so the loading dialog
                        // opened for this step is closed on every success path.
                        progressDismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void doctorClient() {
        // The query joins clinic code and specialist id, e.g. base + "&LocCode=12&SpecialistID=3".
        // A null id appears as the text "null".
        HkdayRestClient.get(Url.getReservedoctor() + "&LocCode="
                + selectvendorid + "&SpecialistID=" + selectspecialistid, null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        // Dismissed first, before parsing, so the dialog closes even if the
                        // response cannot be read.
                        progressDismiss();
                        try {
                            String res = new String(response, "UTF-8");
                            doctorlist = JsonParseReserveDoctorlist
                                    .getListUserfromString(res);
                            String[] doctorliststr;
                            // Same placeholder rule as for clinics. With no doctors the single
                            // entry is the "cannot reserve" text, and the doctor lookup finds no
                            // id.
                            if (doctorlist.size() < 1) {
                                doctorliststr = new String[1];
                                doctorliststr[0] = getString(R.string.cannotreserve);
                            } else {
                                doctorliststr = new String[doctorlist.size()];
                                for (int i = 0; i < doctorlist.size(); i++) {
                                    doctorliststr[i] = doctorlist.get(i)
                                            .getNameC();
                                }
                            }
                            ArrayAdapter<String> adapterd = new ArrayAdapter<String>(
                                    Reservationbooking.this,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    doctorliststr);
                            doctor.setAdapter(adapterd);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            // A doctor-list parse error closes the whole screen, as in the other
                            // list fetches.
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void purposeClient() {
        // Purposes depend only on the specialist, so this runs in parallel with the clinic fetch
        // and does not wait for a clinic.
        HkdayRestClient.get(Url.getReservepurpose() + "&SpecialistID=" + selectspecialistid, null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            // The parser returns a ready string array that backs the purpose
                            // spinner directly. Its first entry becomes selectpurpose through the
                            // spinner listener.
                            purposes = JsonParseReservePurpose.getListPurpose(res);
                            ArrayAdapter<String> adapterp = new ArrayAdapter<String>(
                                    Reservationbooking.this, android.R.layout.simple_spinner_dropdown_item, purposes);
                            purpose.setAdapter(adapterp);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDismiss();
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void locDesClient() {
        // Fetches address and phone for the currently selected clinic id, appended to the base
        // URL.
        HkdayRestClient.get(Url.getReservelocationdetail() +selectvendorid,
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            loc_detail = JsonParseReserveLocationDetail
                                    .getItem(res);
                            // A new builder and view are made on every tap, so details never carry
                            // over from a previous clinic.
                            loc_dialog = new AlertDialog.Builder(
                                    Reservationbooking.this);
                            View detail_layout = View.inflate(
                                    Reservationbooking.this,
                                    R.layout.reservationlocation, null);
                            loc_dialog.setView(detail_layout);
                            loc_dialog.setTitle("");
                            group_tv = (TextView) detail_layout
                                    .findViewById(R.id.group);
                            address_tv = (TextView) detail_layout
                                    .findViewById(R.id.address);
                            tel_tv = (TextView) detail_layout
                                    .findViewById(R.id.tel);
                            group_tv.setText(loc_detail.getGroup());
                            address_tv.setText(loc_detail.getAddress());
                            tel_tv.setText(loc_detail.getTel());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDismiss();
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            // Returns before show() so that a half-built or stale builder is not
                            // displayed after a parse error. Unlike the list fetches, this failure
                            // keeps the screen open.
                            return;
                        }
                        loc_dialog.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void docDesClient() {
        HkdayRestClient.get(
                Url.getReservedoctor() +"&LocCode="
                        + selectvendorid + "&DoctorID=" + selectdoctorid,
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] response) {
                        try {
                            String res = new String(response, "UTF-8");
                            doc_detail = JsonParseReserveDoctorDetail
                                    .getItem(res);
                            doc_dialog = new AlertDialog.Builder(
                                    Reservationbooking.this);
                            View detail_layout = View.inflate(
                                    Reservationbooking.this,
                                    R.layout.reservationdoctor, null);
                            doc_dialog.setView(detail_layout);
                            doc_dialog.setTitle("");
                            qual1_tv = (TextView) detail_layout
                                    .findViewById(R.id.qualification1);
                            qual2_tv = (TextView) detail_layout
                                    .findViewById(R.id.qualification2);
                            doctor_tv = (TextView) detail_layout
                                    .findViewById(R.id.doctor);
                            qual1_tv.setText(doc_detail.getQualification1());
                            qual2_tv.setText(doc_detail.getQualification2());
                            doctor_tv.setText(doc_detail.getName());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progressDismiss();
                            Toast.makeText(Reservationbooking.this,
                                    getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        doc_dialog.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                                      byte[] errorResponse, Throwable e) {

                        progressDismiss();
                        Log.e("error", e.toString());
                        Toast.makeText(Reservationbooking.this,
                                getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shared by all callbacks. It checks both null and showing, so calling it more than once per
     * request does nothing extra.
     */
    private void progressDismiss(){
        if (progress!=null&&progress.isShowing()){
            progress.dismiss();
        }
    }

    private void enterTrulyNameDialog(String namestr) {
        // A fresh dialog per call, kept in a field so the button listeners below can dismiss it.
        // The colour value 0 is fully transparent, letting the layout draw its own frame.
        trulyNameDialog = new Dialog(this);
        trulyNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View detail_layout = View.inflate(this, R.layout.truly_name_dialog, null);
        trulyNameDialog.setContentView(detail_layout);
        trulyNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final EditText input_code = (EditText) detail_layout.findViewById(R.id.input_code);
        // namestr is null when opened from Submitaction, giving an empty field, and is the current
        // name when opened by tapping the label.
        if (namestr!=null) {
            input_code.setText(namestr);
        }
        TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
        TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
        View.OnClickListener cancellistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trulyNameDialog.dismiss();
            }
        };
        View.OnClickListener confirmlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text must be non-empty. The dialog closes right away and the result
                // of the POST is handled in trulynameClient.
                if (checkTruename(input_code.getText().toString().trim())){
                    trulynameClient(input_code.getText().toString().trim());
                    trulyNameDialog.dismiss();
                }else {
                    Toast.makeText(Reservationbooking.this, getString(R.string.please_enter_correctname), Toast.LENGTH_SHORT).show();
                }
            }
        };
        cancel.setOnClickListener(cancellistener);
        confirm.setOnClickListener(confirmlistener);
        trulyNameDialog.show();
    }

    private boolean checkTruename(String s) {
        // Only rejects empty input. A caller that trims first rejects whitespace-only names too.
        return !s.isEmpty();
    }

    private void trulynameClient(String tn) {
        // Replaces the progress field with a new loading dialog, so progressDismiss afterwards
        // closes this one.
        progress = ProgressDialog.show(this, "", getString(R.string.loading));
        RequestParams params = new RequestParams();
        params.add("legal_name", tn);
        HkdayRestClient.post(Url.getReservationTrulyName(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDismiss();
                try {
                    String ret = new String(bytes, "UTF-8");
                    if (ret != null && !ret.isEmpty()) {

                        JSONObject object = new JSONObject(ret);
                        String result = object.getString(String.valueOf(TrulyNameResult.result));

                        // Only a result of "POST" counts as saved. Any other value, an empty body,
                        // or a parse error shows the network-failed toast and leaves the label
                        // unchanged.
                        if (String.valueOf(TrulyNameResult.POST).equals(result)) {
                            // Checked before the label is made visible. A name entered because the
                            // label was hidden (the submit path) continues straight to the booking
                            // confirmation, while editing an existing name does not.
                            if (trulyname.getVisibility()==View.GONE) {
                                dialog();
                            }
                            trulyname.setText(getString(R.string.reservationtrulyname) + ":" + object.getString(String.valueOf(TrulyNameResult.msg)));
                            trulyname.setVisibility(View.VISIBLE);

                        }else {
                            throw new Exception("trulynameAPI return not POST");
                        }

                    } else {
                        throw new Exception("trulynameAPI return null or nothing");
                    }
                } catch (Exception e) {
                    Toast.makeText(Reservationbooking.this,getString(R.string.networkfailed),Toast.LENGTH_SHORT).show();
                    Log.e("trulyname", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Calls dismiss on the field directly. The field was set at the start of this
                // method, so it holds this request's dialog.
                progress.dismiss();
                Toast.makeText(Reservationbooking.this,getString(R.string.networktimeout),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Confirmation dialog. The message reads specialist-clinic, then date and time on the next
     * line, e.g. "Dental-Central\n2024-05-01 10:00-10:30".
     */
    protected void dialog() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(selectspecialist + "-" + selectvendor + "\n"
                + date + " " + time);
        builder.setTitle(getString(R.string.reservation));

        // When the selected clinic is the "cannot reserve" placeholder, only an OK button is
        // offered, so no booking request can be sent.
        if (shop.getSelectedItem().toString()
                .contains(getString(R.string.cannotreserve))) {
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Booking also needs a calendar result. Without one, confirming just
                            // closes the dialog.
                            if (date != null && time != null) {
                                progress = ProgressDialog.show(
                                        Reservationbooking.this, null, getString(R.string.loading));
                                bookClient();
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.abort),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void bookClient() {
        // Only the start of the slot is sent, e.g. "10:00-10:30" splits into ["10:00", "10:30"]
        // and "10:00" is posted. A time without "-" is sent whole.
        final String[] time1=time.split("-");
        RequestParams params = new RequestParams();
        // Parameter names are the server's form fields. Purpose, clinic code and doctor id come
        // from the current spinner selections.
        params.add("time", time1[0]);
        params.add("date", date);
        params.add("Purpose", selectpurpose);
        params.add("LocCode", selectvendorid);
        params.add("DoctorID", selectdoctorid);

        HkdayRestClient.post(Url.getAddreserve(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                progressDismiss();
                try {
                    String res = new String(response, "UTF-8");
                    // The outcome is read from the response text. "Success" takes precedence,
                    // "Same specialist" gets its own message, and anything else counts as failure.
                    if (res
                            .contains("Success")) {
                        // Appends a local entry with status "booking" and the slot start used for
                        // both time fields. group is null at this point.
                        userReservedlists.add(new UserReservedlist(null,date,time1[0],time1[0],
                                selectvendor,selectspecialist,"booking",null,selectvendorid,selectspecialistid,selectdoctor,group));
                        Toast.makeText(Reservationbooking.this, "success",
                                Toast.LENGTH_SHORT).show();
                        // Puts the scroll view into its refreshing state after a successful
                        // booking.
                        scrollView.setRefreshing();
                        resAdapter.notifyDataSetChanged();

                    } else if (res
                            .contains("Same specialist")) {
                        Toast.makeText(Reservationbooking.this, getString(R.string.samespecialist),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Reservationbooking.this, getString(R.string.failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    Toast.makeText(Reservationbooking.this,
                            getString(R.string.networkfailed),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                              byte[] errorResponse, Throwable e) {

                progressDismiss();
                Log.e("error", e.toString());
                Toast.makeText(Reservationbooking.this,
                        getString(R.string.networktimeout),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compares the id of the selected item against the settings action and the action-bar Up
        // button.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home) {
            // Up returns to the town health screen only when the launcher passed backtownhealth as
            // true. The street name and id are forwarded so that screen can reopen its street.
            if (getIntent().hasExtra("backtownhealth")) {
                if (getIntent().getExtras().getBoolean("backtownhealth")) {
                    String streetname = getIntent().getExtras()
                            .getString("streetname");
                    String streetid = getIntent().getExtras().getString("streetid");
                    Intent intent = new Intent(this, TownHealthActivity.class);
                    intent.putExtra("streetname",streetname);
                    intent.putExtra("streetid",streetid);
                    startActivity(intent);

                }
            }
            // Every Up press ends this screen, whether or not another activity was started.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted. Only this result code carries a slot, which arrives as
        // "date" and "time" extras and is shown as "date time" in the label that Submitaction
        // checks.
        if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
            Bundle bunde = data.getExtras();
            date = bunde.getString("date");
            time = bunde.getString("time");
            totaldate.setText(date + " " + time);
        }
        // Asks the window to rebuild its options menu after returning from the calendar.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    // Leaves out reservations whose status marks them as cancelled.
    public List<UserReservedlist> hidedeleteitem(List<UserReservedlist> list){
        List<UserReservedlist> obj=new ArrayList<UserReservedlist>();
        for (int i=0;i<list.size();i++){
            // Status is compared against two literal values, and every other status is kept in the
            // original order. For example, statuses [booking, Cancel, booking] give two entries.
            // The list passed in is not changed.
            if (!list.get(i).getStatus().equals("預約已取消")&&!list.get(i).getStatus().equals("Cancel")){
                obj.add(list.get(i));
            }
        }
        return obj;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reports the activity as active to the Facebook SDK helper on every resume, paired with
        // the deactivate call in onPause.
        AppApplication.facebookActivateApp(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        AppApplication.facebookDeactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the list view null, a RefreshList that finishes after destruction skips setting the
        // adapter.
        reservelist=null;
        System.gc();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 20 is the value of ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, so any trim level from
        // UI-hidden upward closes this screen when the app helper reports the app in the
        // background.
        if(level >=20 && AppApplication.isBackground(this))
            finish();
    }

    /**
     * Reloads bookings with a blocking request on a worker thread, then rebuilds the adapter on
     * the UI thread.
     */
    public class RefreshList extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            MyHttpClient myHttpClient=new MyHttpClient();
            Integer integer;
            try{
                // Runs off the UI thread and replaces userReservedlists there. Any exception, from
                // the network or the parser, is reduced to the failure code.
                String ret = myHttpClient.executeReadRequest(Url.getReservelist());
                userReservedlists = JsonParseReserveList.getListUserfromString(ret);
                // 200 and 404 are local markers for parsed and failed, not the server's status
                // code.
                integer = 200;
            }catch (Exception e){
                integer = 404;
            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On failure the old adapter stays in place. On success a new filtered adapter
            // replaces it, which also drops any entry added locally after a booking.
            if (result==200 && reservelist != null) {
                resAdapter = new HasReserveListAdapter(Reservationbooking.this, hidedeleteitem(userReservedlists));
                reservelist.setAdapter(resAdapter);
                resAdapter.notifyDataSetChanged();
            }
            // Runs on success and on failure alike, so the pull-to-refresh indicator always stops.
            scrollView.onRefreshComplete();
        }
    }
}
