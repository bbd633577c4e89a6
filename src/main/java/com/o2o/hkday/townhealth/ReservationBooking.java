/*
 * Drives a reservation form. It loads the user's existing bookings and a chain of dependent
 * dropdowns: specialist first, then clinic and purpose, then doctor. It also gets a date and time
 * from a calendar screen and posts a booking. Each dropdown change clears the chosen time and
 * starts the next server request, and the selected ids are kept in fields that later requests
 * read. A real name and phone number must be on file before booking; validName and validPhone
 * track this, and cancelling a dialog closes the screen while either is missing. Network callbacks
 * update views and share one progress dialog, and most load failures show a message and finish the
 * activity.
 */
package com.o2o.hkday.townhealth;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.CalendarActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseReserveDoctorDetail;
import com.o2o.hkday.Jsonparse.JsonParseReserveDoctorlist;
import com.o2o.hkday.Jsonparse.JsonParseReserveList;
import com.o2o.hkday.Jsonparse.JsonParseReserveLocationDetail;
import com.o2o.hkday.Jsonparse.JsonParseReservePurpose;
import com.o2o.hkday.Jsonparse.JsonParseReserveSpecialist;
import com.o2o.hkday.Jsonparse.JsonParseReserveVendor;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.StringFormat;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.adapter.HasReserveListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.ReserveDoctorDetail;
import com.o2o.hkday.model.ReserveDoctorlist;
import com.o2o.hkday.model.ReserveLocationDetail;
import com.o2o.hkday.model.ReserveSpecialist;
import com.o2o.hkday.model.ReserveVendor;
import com.o2o.hkday.model.UserReservedlist;
import com.o2o.hkday.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReservationBooking extends BaseActivity
{
	/**
	 * Through String.valueOf, the constant names serve as JSON keys ("result", "msg") and as
	 * expected result values ("GET", "POST") of the real-name endpoint.
	 */
	public enum TrulyNameResult
	{
		result, msg, GET, Failed, POST
	}

	/**
	 * Replaced by a new adapter every time the list is loaded or refreshed, built over a filtered
	 * copy that leaves out cancelled items.
	 */
	public static HasReserveListAdapter resAdapter;
	/**
	 * Its refresh listener starts RefreshList, which ends the refresh animation on success and on
	 * failure.
	 */
	public static PullToRefreshScrollView scrollView;

	public MyListView reservelist;
	private Spinner clinic;
	private Spinner specialist;
	private Spinner doctor;
	private Spinner purpose;
	private TextView totaldate;
	/**
	 * date and time are set only by the calendar result in onActivityResult and stay null until
	 * then; dialog() checks them before booking.
	 */
	private String date;
	private String time;

	/**
	 * Display names of the current selections, used in the confirmation text and the locally added
	 * booking entry; requests send the matching ids below instead.
	 */
	private String selectvendor = null;
	private String selectspecialist = null;
	private String selectdoctor = null;
	private String selectpurpose = null;
	/**
	 * An empty string means the prompt at position 0 is selected, and null means no selection
	 * event has arrived yet; requests check for both before using an id.
	 */
	private String selectvendorid;
	private String selectspecialistid;
	private String selectdoctorid;

	/**
	 * Backing array of the purpose spinner; index 0 is always replaced with the prompt text.
	 */
	private String[] purposes;
	private List<ReserveVendor> cliniclist = new ArrayList<>();
	private List<ReserveSpecialist> specialistList = new ArrayList<>();
	private List<ReserveDoctorlist> doctorlist = new ArrayList<>();

	private List<UserReservedlist> userReservedlists = new ArrayList<>();

	private AlertDialog.Builder loc_dialog;
	private ReserveLocationDetail loc_detail;
	private TextView group_tv;
	private String group;
	private TextView address_tv;
	private TextView tel_tv;

	private AlertDialog.Builder doc_dialog;
	private ReserveDoctorDetail doc_detail;
	private TextView qual1_tv;
	private TextView qual2_tv;
	private TextView doctor_tv;

	private Dialog trulyNameDialog;
	private TextView true_name_tv;
	private TextView phone_tv;
	private Dialog phoneDialog;

	/**
	 * Both flags must be true (see isHasFullMsg) for the screen to stay open after a name, phone
	 * or error dialog is cancelled.
	 */
	private boolean validName = false;
	private boolean validPhone = false;

	/**
	 * Shared by the initial load, the selection listeners and the submit calls, and reassigned by
	 * several methods, so progressDismiss always acts on whichever dialog is current.
	 */
	ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservationbook2);

		disableActionBarItemReact();

		ActionBar actionbar = getActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		AppApplication.pagetracker(this, "Android_Reservation_Form");
		AppApplication.doPiwikRecordScreen(this, "/Reservation_Form", "/Reservation_Form");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 強制隱藏鍵盤

		scrollView = (PullToRefreshScrollView) findViewById(R.id.reservationpage);

		clinic = (Spinner) findViewById(R.id.clinic);
		specialist = (Spinner) findViewById(R.id.specialist);
		doctor = (Spinner) findViewById(R.id.doctor);
		purpose = (Spinner) findViewById(R.id.purpose);
		totaldate = (TextView) findViewById(R.id.totaltime);
		true_name_tv = (TextView) findViewById(R.id.usertrulyname);
		phone_tv = (TextView) findViewById(R.id.user_phone);

		// Reopens the name dialog prefilled with the shown name after its label prefix is removed.
		TextView modify_info_tv = (TextView) findViewById(R.id.modify_info);
		modify_info_tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enterTrulyNameDialog(true_name_tv.getText().toString()
						.replace(getString(R.string.reservationtrulyname) + ":", ""));
			}
		});

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A time counts as chosen once the text no longer equals the prompt;
				// onActivityResult replaces the text and every dropdown change resets it.
				if (!totaldate.getText().toString().equals(getString(R.string.selectreservationtime)))
				{
					// The name view becomes visible only after a name is known, so a user without
					// one is asked first; on that first save trueNameClient opens the confirmation
					// itself.
					if (true_name_tv.getVisibility() != View.VISIBLE)
					{
						enterTrulyNameDialog(null);
					}
					else
					{
						dialog();
					}
				}
				else
				{
					Toast.makeText(ReservationBooking.this, getString(R.string.selectreservationtime),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button clinicDetail = (Button) findViewById(R.id.clinic_detail);
		clinicDetail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Details need a chosen clinic id; with the prompt selected the id is empty and
				// the tap does nothing.
				if (selectvendorid != null && !"".equals(selectvendorid))
				{
					locDesClient();
				}
			}
		});

		Button doctorDetail = (Button) findViewById(R.id.doctor_detail);
		doctorDetail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Needs both a selected doctor entry and a resolved doctor id; the prompt position
				// leaves the id empty.
				if (doctor.getSelectedItem() != null && selectdoctorid != null && !"".equals(selectdoctorid))
				{
					docDesClient();
				}
			}
		});

		reservelist = (MyListView) findViewById(R.id.listView1);

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				new RefreshList().execute();
			}
		});

		// iniClient starts the dropdown chain (list first, then specialists), while initTrueName
		// sends its own request at the same time, so their callbacks may arrive in either order.
		iniClient();
		initTrueName();

		// A Spinner also reports its initial selection after an adapter is set, so each setAdapter
		// call in the loaders feeds these listeners and drives the next step of the chain.
		clinic.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Shows the shared progress dialog again; doctorClient dismisses it when its
				// response arrives or when it takes its empty-id branch.
				if (progress != null)
				{
					if (!progress.isShowing())
					{
						progress.show();
					}
				}

				// Position 0 holds the prompt, or the only entry when no clinic can be reserved,
				// so the id is cleared instead of being resolved from a name.
				if (arg2 > 0)
				{
					selectvendor = arg0.getItemAtPosition(arg2).toString();
					// The id is found by matching display names, not by position; with duplicate
					// names the first match wins, and with no match the previous id is kept.
					for (int i = 0; i < cliniclist.size(); i++)
					{
						if (cliniclist.get(i).getVendor_namec().equals(selectvendor))
						{
							selectvendorid = cliniclist.get(i).getVendorid();
							break;
						}
					}
				}
				else
				{
					selectvendorid = "";
				}

				// Reloads doctors for the new clinic and specialist pair; if either id is empty,
				// the doctor spinner gets only its prompt.
				doctorClient();

				// A clinic change invalidates a previously picked time, because the calendar was
				// opened with the old clinic and doctor ids.
				totaldate.setText(getString(R.string.selectreservationtime));
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				selectvendor = null;
			}
		});

		doctor.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Same name-to-id lookup as the clinic listener, with the same first-match rule
				// for duplicate names.
				if (arg2 > 0)
				{
					selectdoctor = arg0.getItemAtPosition(arg2).toString();
					for (int i = 0; i < doctorlist.size(); i++)
					{
						if (doctorlist.get(i).getNameC().equals(selectdoctor))
						{
							selectdoctorid = doctorlist.get(i).getDoctor_id();
							break;
						}
					}
				}
				else
				{
					selectdoctorid = "";
				}

				totaldate.setText(getString(R.string.selectreservationtime));
			}

			// Fires when the spinner loses its selection, for example when its adapter is empty,
			// and tells the user no booking is possible.
			public void onNothingSelected(AdapterView<?> arg0)
			{
				selectdoctor = null;
				AppApplication.dialogoneChoose(ReservationBooking.this, getString(R.string.cannotreserve),
						getString(R.string.cancel));
			}
		});

		purpose.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// At position 0, selectpurpose becomes empty and an empty Purpose is posted if the
				// user books.
				if (arg2 > 0)
				{
					selectpurpose = arg0.getItemAtPosition(arg2).toString();
				}
				else
				{
					selectpurpose = "";
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				selectpurpose = "";
			}
		});

		specialist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (progress != null)
				{
					if (!progress.isShowing())
					{
						progress.show();
					}
				}
				// Unlike the other listeners, this one stores the name even at position 0, so
				// selectspecialist can hold the prompt text.
				selectspecialist = arg0.getItemAtPosition(arg2).toString();

				if (arg2 > 0)
				{
					for (int i = 0; i < specialistList.size(); i++)
					{
						if (specialistList.get(i).getNameC().equals(selectspecialist))
						{
							selectspecialistid = specialistList.get(i).getSpecialist_id();
							break;
						}
					}
				}
				else
				{
					selectspecialistid = "";
				}
				// A specialist change reloads clinics and purposes; the new clinic adapter then
				// reports its initial selection, which in turn runs doctorClient.
				locClient();
				purposeClient();
				totaldate.setText(getString(R.string.selectreservationtime));
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				selectspecialist = null;
			}
		});

		totaldate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The calendar receives the current clinic and doctor ids, which may be empty, and
				// returns the date and time through onActivityResult.
				Intent intent = new Intent(ReservationBooking.this, CalendarActivity.class);
				intent.putExtra("locationid", selectvendorid);
				intent.putExtra("doctorid", selectdoctorid);
				startActivityForResult(intent, Request_ResultCode.CALENDER_REQUEST_CODE);
			}
		});
	}

	private void initTrueName()
	{
		// Prefills the phone line from the cached user profile; validPhone becomes true only for a
		// non-empty number.
		if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0
				&& !TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone()))
		{
			String text = getString(R.string.reservation_phone) + ": "
					+ UserActivity.usermsg.get(0).getTelephone();
			phone_tv.setText(text);
			validPhone = true;
		}

		// Fetches the saved real name, which is accepted only when result equals GET and msg is
		// non-empty.
		HkdayRestClient.get(Url.getReservationTrulyName(), null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes)
			{
				String ret = null;
				try
				{
					ret = new String(bytes, "UTF-8");
					JSONObject object = new JSONObject(ret);
					if (String.valueOf(TrulyNameResult.GET).equals(object.getString(String
							.valueOf(TrulyNameResult.result)))
							&& !object.getString(String.valueOf(TrulyNameResult.msg)).isEmpty())
					{
						String text = getString(R.string.reservationtrulyname) + ": "
								+ object.getString(String.valueOf(TrulyNameResult.msg));
						true_name_tv.setText(text);
						true_name_tv.setVisibility(View.VISIBLE);

						validName = true;
					}

					// Runs after the name check, so a missing name or phone opens the name dialog;
					// a user with a name but no phone confirms the name and then gets the phone
					// dialog from trueNameClient.
					if (!isHasFullMsg())
					{
						enterTrulyNameDialog(null);
					}
				}
				catch (Exception e)
				{
					// A parse error is only logged; the flags and views keep their earlier state.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable)
			{
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
				ReservationBooking.this.finish();
			}
		});
	}

	/**
	 * First link of the load chain: the reserved list loads, then specClient runs on success, and
	 * any failure here closes the screen.
	 */
	private void iniClient()
	{
		// Keeps a dialog that is already on screen instead of stacking a second one.
		if (progress == null || !progress.isShowing())
		{
			progress = ProgressDialog.show(this, "", getString(R.string.downloadlist));
		}

		HkdayRestClient.get(Url.getReservelist(), null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response, "UTF-8");
					userReservedlists = JsonParseReserveList.getListUserfromString(res);
					// The adapter gets a filtered copy, so userReservedlists itself still holds
					// the cancelled entries.
					resAdapter = new HasReserveListAdapter(ReservationBooking.this,
							hideDeleteItem(userReservedlists));
					reservelist.setAdapter(resAdapter);

					specClient();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error", e.toString());

					progressDismiss();
					Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT)
							.show();
					ReservationBooking.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				progressDismiss();
				Log.e("error", e.toString());
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
				ReservationBooking.this.finish();
			}
		});
	}

	private void specClient()
	{
		HkdayRestClient.get(Url.getReservespecialist(), null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response, "UTF-8");
					specialistList = JsonParseReserveSpecialist.getListUserfromString(res);

					// The array is one longer than the list: index 0 holds the prompt and index i
					// holds item i-1, so three specialists give a four-entry array with the names
					// at 1 to 3.
					int i = 1;
					String[] speciallistListstr = new String[specialistList.size() + 1];
					speciallistListstr[0] = getString(R.string.please_select_specialist);
					for (; i <= specialistList.size(); i++)
					{
						speciallistListstr[i] = specialistList.get(i - 1).getNameC();
					}

					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(ReservationBooking.this,
							R.layout.simple_dropdown_spinner, speciallistListstr);
					// Setting the adapter fires the specialist listener for position 0; that
					// clears the specialist id and sends clinic and purpose down their prompt-only
					// branches.
					specialist.setAdapter(adapter2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error", e.toString());

					progressDismiss();
					Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT)
							.show();
					ReservationBooking.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				progressDismiss();
				Log.e("error", e.toString());
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
				ReservationBooking.this.finish();
			}
		});
	}

	private void locClient()
	{
		// Without a specialist id, no request is sent and the clinic spinner gets only its prompt.
		if (selectspecialistid != null && !"".equals(selectspecialistid))
		{
			Log.e("LocUrl:", Url.getReservevender() + selectspecialistid);
			HkdayRestClient.get(Url.getReservevender() + selectspecialistid, null, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response)
				{
					try
					{
						String res = new String(response, "UTF-8");
						cliniclist = JsonParseReserveVendor.getListUserfromString(res);

						String[] clinicliststr;
						// With no clinics, the single entry is the cannot-reserve text at position
						// 0; the clinic listener treats it as no clinic and dialog() detects it by
						// its text.
						if (cliniclist.size() < 1)
						{
							clinicliststr = new String[]{getString(R.string.cannotreserve)};

						}
						else
						{
							int i = 1;
							clinicliststr = new String[cliniclist.size() + 1];
							clinicliststr[0] = getString(R.string.please_select_clinic);
							for (; i <= cliniclist.size(); i++)
							{
								clinicliststr[i] = cliniclist.get(i - 1).getVendor_namec();
							}
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReservationBooking.this,
								R.layout.simple_dropdown_spinner, clinicliststr);
						clinic.setAdapter(adapter);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						progressDismiss();
						Log.e("error", e.toString());
						Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						ReservationBooking.this.finish();
					}
					// Runs after both the success path and the catch, so the progress dialog is
					// dismissed either way.
					progressDismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
				{
					progressDismiss();
					Log.e("error", e.toString());
					Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout),
							Toast.LENGTH_SHORT).show();
					ReservationBooking.this.finish();
				}
			});
		}
		else
		{
			String[] clinicliststr = new String[]{getString(R.string.please_select_clinic)};

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReservationBooking.this,
					R.layout.simple_dropdown_spinner, clinicliststr);
			clinic.setAdapter(adapter);
			progressDismiss();
		}
	}

	/**
	 * Doctors need both ids, and the request appends LocCode and SpecialistID to the base doctor
	 * URL.
	 */
	private void doctorClient()
	{
		if (selectspecialistid != null && selectvendorid != null && !"".equals(selectspecialistid)
				&& !"".equals(selectvendorid))
		{
			HkdayRestClient.get(Url.getReservedoctor() + "&LocCode=" + selectvendorid + "&SpecialistID="
					+ selectspecialistid, null, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response)
				{
					// The dialog is dismissed before parsing, so the catch branch below has no
					// dismiss of its own.
					progressDismiss();
					try
					{
						String res = new String(response, "UTF-8");
						doctorlist = JsonParseReserveDoctorlist.getListUserfromString(res);

						String[] doctorliststr;
						// Same one-entry fallback as for clinics: position 0 holds the
						// cannot-reserve text, and the doctor listener turns it into an empty id.
						if (doctorlist.size() < 1)
						{
							doctorliststr = new String[]{getString(R.string.cannotreserve)};
						}
						else
						{
							int i = 1;
							doctorliststr = new String[doctorlist.size() + 1];
							doctorliststr[0] = getString(R.string.please_select_doctor);
							for (; i <= doctorlist.size(); i++)
							{
								doctorliststr[i] = doctorlist.get(i - 1).getNameC();
							}
						}

						ArrayAdapter<String> adapterd = new ArrayAdapter<String>(ReservationBooking.this,
								R.layout.simple_dropdown_spinner, doctorliststr);
						doctor.setAdapter(adapterd);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("error", e.toString());

						Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						ReservationBooking.this.finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
				{
					progressDismiss();
					Log.e("error", e.toString());
					Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout),
							Toast.LENGTH_SHORT).show();
					ReservationBooking.this.finish();
				}
			});
		}
		else
		{
			String[] doctorliststr = new String[]{getString(R.string.please_select_doctor)};

			ArrayAdapter<String> adapterd = new ArrayAdapter<String>(ReservationBooking.this,
					R.layout.simple_dropdown_spinner, doctorliststr);
			doctor.setAdapter(adapterd);
			progressDismiss();
		}
	}

	private void purposeClient()
	{
		if (selectspecialistid != null && !"".equals(selectspecialistid))
		{
			HkdayRestClient.get(Url.getReservepurpose() + "&SpecialistID=" + selectspecialistid, null,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response)
						{
							try
							{
								String res = new String(response, "UTF-8");
								purposes = JsonParseReservePurpose.getListPurpose(res);

								// The parsed array needs at least one element; whatever index 0
								// held is overwritten by the prompt, and an empty array throws
								// here and closes the screen.
								purposes[0] = getString(R.string.please_select_purpose);

								ArrayAdapter<String> adapterp = new ArrayAdapter<String>(ReservationBooking.this,
										R.layout.simple_dropdown_spinner, purposes);
								purpose.setAdapter(adapterp);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Log.e("error", e.toString());

								progressDismiss();
								Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
								ReservationBooking.this.finish();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
						{
							progressDismiss();
							Log.e("error", e.toString());
							Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout),
									Toast.LENGTH_SHORT).show();
							ReservationBooking.this.finish();
						}
					});
		}
		else
		{
			purposes = new String[1];
			purposes[0] = getString(R.string.please_select_purpose);
			ArrayAdapter<String> adapterp = new ArrayAdapter<String>(ReservationBooking.this,
					R.layout.simple_dropdown_spinner, purposes);
			purpose.setAdapter(adapterp);
			progressDismiss();
		}
	}

	/**
	 * Shows clinic details in a dialog; unlike the dropdown loaders, its failures only show a
	 * message and keep the screen open.
	 */
	private void locDesClient()
	{
		if (selectvendorid != null && !"".equals(selectvendorid))
		{
			HkdayRestClient.get(Url.getReservelocationdetail() + selectvendorid, null,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response)
						{
							try
							{
								String res = new String(response, "UTF-8");
								loc_detail = JsonParseReserveLocationDetail.getItem(res);

								loc_dialog = new AlertDialog.Builder(ReservationBooking.this);
								View detail_layout = View.inflate(ReservationBooking.this,
										R.layout.reservationlocation, null);
								loc_dialog.setView(detail_layout);
								loc_dialog.setTitle("");

								group_tv = (TextView) detail_layout.findViewById(R.id.group);
								address_tv = (TextView) detail_layout.findViewById(R.id.address);
								tel_tv = (TextView) detail_layout.findViewById(R.id.tel);

								group_tv.setText(loc_detail.getGroup());
								address_tv.setText(loc_detail.getAddress());
								tel_tv.setText(loc_detail.getTel());

								loc_dialog.show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Log.e("error", e.toString());
								progressDismiss();
								Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
						{
							progressDismiss();
							Log.e("error", e.toString());
							Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		else
		{
			progressDismiss();
		}
	}

	/**
	 * Doctor details use the same base URL as the doctor list, with DoctorID in place of
	 * SpecialistID; the guard checks the specialist and clinic ids, and the caller has already
	 * checked the doctor id.
	 */
	private void docDesClient()
	{
		if (selectspecialistid != null && selectvendorid != null && !"".equals(selectspecialistid)
				&& !"".equals(selectvendorid))
		{
			HkdayRestClient.get(Url.getReservedoctor() + "&LocCode=" + selectvendorid + "&DoctorID="
					+ selectdoctorid, null, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response)
				{
					try
					{
						String res = new String(response, "UTF-8");
						doc_detail = JsonParseReserveDoctorDetail.getItem(res);

						doc_dialog = new AlertDialog.Builder(ReservationBooking.this);
						View detail_layout = View.inflate(ReservationBooking.this, R.layout.reservationdoctor,
								null);
						doc_dialog.setView(detail_layout);
						doc_dialog.setTitle("");

						qual1_tv = (TextView) detail_layout.findViewById(R.id.qualification1);
						qual2_tv = (TextView) detail_layout.findViewById(R.id.qualification2);
						doctor_tv = (TextView) detail_layout.findViewById(R.id.doctor);

						qual1_tv.setText(doc_detail.getQualification1());
						qual2_tv.setText(doc_detail.getQualification2());
						doctor_tv.setText(doc_detail.getName());

						doc_dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("error", e.toString());
						progressDismiss();
						Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
				{
					progressDismiss();
					Log.e("error", e.toString());
					Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
			progressDismiss();
		}
	}
	/**
	 * Does nothing when there is no dialog or it is already hidden, so callers may call it
	 * repeatedly.
	 */
	private void progressDismiss()
	{
		if (progress != null)
		{
			if (progress.isShowing())
			{
				progress.dismiss();
			}
		}
	}

	/**
	 * Builds a fresh, non-cancelable dialog on each call; name_str prefills the field, and null
	 * leaves it empty.
	 */
	private void enterTrulyNameDialog(String name_str)
	{
		trulyNameDialog = new Dialog(this);
		trulyNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(this, R.layout.truly_name_dialog, null);
		trulyNameDialog.setContentView(detail_layout);
		trulyNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		trulyNameDialog.setCancelable(false);

		final EditText input_code = (EditText) detail_layout.findViewById(R.id.input_code);
		if (name_str != null)
		{
			input_code.setText(name_str);
		}
		TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		OnClickListener cancel_listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel closes the whole screen unless both a name and a phone are on file.
				trulyNameDialog.dismiss();
				if (!isHasFullMsg())
				{
					ReservationBooking.this.finish();
				}
			}
		};
		OnClickListener confirm_listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog closes before validation, so a rejected name comes back through
				// alertDialog's retry with an empty field.
				trulyNameDialog.dismiss();
				// checkTrueName returns 0 to accept the name, and 1 or 2 for the two rejection
				// messages; any other value closes the dialog and does nothing more.
				switch (StringFormat.checkTrueName(input_code.getText().toString().trim()))
				{
					case 0:
						trueNameClient(input_code.getText().toString().trim());
						break;
					case 1:
						alertDialog(1, getString(R.string.please_enter_correctname));
						break;
					case 2:
						alertDialog(1, getString(R.string.reserve_name_invalid));
						break;
					default:
						break;
				}
			}
		};
		cancel.setOnClickListener(cancel_listener);
		confirm.setOnClickListener(confirm_listener);

		trulyNameDialog.show();
	}

	/**
	 * Reuses the name dialog layout, replacing its prompt text and switching the field to phone
	 * input.
	 */
	private void enterPhoneDialog()
	{
		phoneDialog = new Dialog(this);
		phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(this, R.layout.truly_name_dialog, null);
		phoneDialog.setContentView(detail_layout);
		TextView content = (TextView) detail_layout.findViewById(R.id.content);
		content.setText(getString(R.string.enter_reserve_phone));
		phoneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		phoneDialog.setCancelable(false);
		final EditText input_phone = (EditText) detail_layout.findViewById(R.id.input_code);
		input_phone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// Prefilled with the cached number when one exists.
		if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0
				&& UserActivity.usermsg.get(0).getTelephone() != null)
		{
			input_phone.setText(UserActivity.usermsg.get(0).getTelephone());
		}
		TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);

		OnClickListener cancel_listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				phoneDialog.dismiss();
				if (!isHasFullMsg())
				{
					ReservationBooking.this.finish();
				}
			}
		};

		OnClickListener confirm_listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				phoneDialog.dismiss();
				// Uses the same return-code scheme as the name check: 0 posts the number, and 1 or
				// 2 show an error whose retry reopens this dialog.
				switch (StringFormat.checkPhone(input_phone.getText().toString().trim()))
				{
					case 0:
						phoneClient(input_phone.getText().toString().trim());
						break;
					case 1:
						alertDialog(2, getString(R.string.reserve_phone_empty));
						break;
					case 2:
						alertDialog(2, getString(R.string.reserve_phone_invalid));
						break;
					default:
						break;
				}
			}
		};
		cancel.setOnClickListener(cancel_listener);
		confirm.setOnClickListener(confirm_listener);

		phoneDialog.show();
	}

	// type 1 retries the name input, type 2 the phone input
	private void alertDialog(@IntRange(from = 1, to = 2) final int type, String alert)
	{
		// Cancel follows the same rule as the input dialogs, and retry opens a fresh input dialog
		// of the given type.
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(this, R.layout.dialog2bt_title, null);
		dialog.setContentView(detail_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView title = (TextView) detail_layout.findViewById(R.id.title);
		title.setText(getString(R.string.reserve_input_error));
		TextView content = (TextView) detail_layout.findViewById(R.id.content);
		TextView tv_1 = (TextView) detail_layout.findViewById(R.id.textview1);
		TextView tv_2 = (TextView) detail_layout.findViewById(R.id.textview2);

		OnClickListener onClickListener_cancel = new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				if (!isHasFullMsg())
				{
					ReservationBooking.this.finish();
				}
			}
		};

		OnClickListener onClickListener_retry = new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				if (type == 1)
				{
					enterTrulyNameDialog(null);
				}
				else if (type == 2)
				{
					enterPhoneDialog();
				}
			}
		};

		tv_1.setText(getString(R.string.cancel));
		tv_1.setOnClickListener(onClickListener_cancel);
		tv_2.setText(getString(R.string.retry));
		tv_2.setOnClickListener(onClickListener_retry);

		content.setText(alert);
		dialog.show();
	}

	private boolean isHasFullMsg()
	{
		return validName && validPhone;
	}

	/**
	 * Posts the entered name as legal_name; it counts as saved only if result equals POST, and the
	 * shown name is taken from the response msg, not from tn.
	 */
	private void trueNameClient(final String tn)
	{
		progress = ProgressDialog.show(this, "", getString(R.string.loading));
		RequestParams params = new RequestParams();
		params.add("legal_name", tn);
		HkdayRestClient.post(Url.getReservationTrulyName(), params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes)
			{
				progressDismiss();
				try
				{
					String ret = new String(bytes, "UTF-8");
					// An empty body is turned into an exception so it reaches the catch and shows
					// the failure message.
					if (ret.isEmpty())
					{
						throw new Exception("trulynameAPI return null or nothing");
					}

					JSONObject object = new JSONObject(ret);
					String result = object.getString(String.valueOf(TrulyNameResult.result));
					if (!String.valueOf(TrulyNameResult.POST).equals(result))
					{
						throw new Exception("trulynameAPI return not POST");
					}

					// The name view is still GONE only on the first successful save, so the
					// confirmation dialog opens only then, once a booking time is chosen as the
					// Book button asks. The phone prompt follows on every save.
					boolean firstSave = true_name_tv.getVisibility() == View.GONE
							&& !totaldate.getText().toString().equals(getString(R.string.selectreservationtime));
					String text = getString(R.string.reservationtrulyname) + ": "
							+ object.getString(String.valueOf(TrulyNameResult.msg));
					true_name_tv.setText(text);
					true_name_tv.setVisibility(View.VISIBLE);
					// Set only after the POST result is confirmed, so a failed save leaves the
					// name flag unchanged.
					validName = true;
					enterPhoneDialog();
					if (firstSave)
					{
						dialog();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
					Log.e("trulyname", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable)
			{
				// progress was assigned at the start of this method, so it is non-null here.
				progress.dismiss();
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Saves the phone through the profile edit URL; success means the body contains the substring
	 * Success, and only then are the cached profile, the label and validPhone updated.
	 */
	private void phoneClient(final String tel)
	{
		progress = ProgressDialog.show(this, "", getString(R.string.loading));

		RequestParams params = new RequestParams();
		params.put("telephone", tel);

		HkdayRestClient.post(Url.getEditUrl(), params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				progressDismiss();
				try
				{
					String r = new String(response, "UTF-8");
					if (r.contains("Success"))
					{
						// Updates the first cached profile entry so later prefills show the new
						// number.
						UserActivity.usermsg.get(0).setTelephone(tel);
						String text = getString(R.string.reservation_phone) + ":" + tel;
						phone_tv.setText(text);
						validPhone = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				Log.e("error", e.toString());

				progressDismiss();
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	//show dialog confirm or cancel reservation processing
	protected void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message lists specialist and clinic, then date and time, then the name and phone
		// labels exactly as shown.
		builder.setMessage(selectspecialist + "-" + selectvendor + "\n" + date + " " + time + "\n"
				+ true_name_tv.getText() + "\n" + phone_tv.getText());
		builder.setTitle(getString(R.string.reservation));

		// When no clinic can be reserved, the dialog offers only OK, so no booking can be posted.
		if (clinic.getSelectedItem().toString().contains(getString(R.string.cannotreserve)))
		{
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		else
		{
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirm posts only after a calendar result has set both date and time.
					if (date != null && time != null)
					{
						progress = ProgressDialog.show(ReservationBooking.this, null,
								getString(R.string.loading));
						bookClient();
					}
				}
			});

			builder.setNegativeButton(getString(R.string.abort), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void bookClient()
	{
		// Only the part before the first "-" is sent; for example "10:00-10:30" posts time
		// "10:00".
		final String[] time1 = time.split("-");

		RequestParams params = new RequestParams();
		params.add("time", time1[0]);
		params.add("date", date);
		// Purpose is empty when the purpose prompt is still selected.
		params.add("Purpose", selectpurpose);
		params.add("LocCode", selectvendorid);
		params.add("DoctorID", selectdoctorid);
		HkdayRestClient.post(Url.getAddreserve(), params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				progressDismiss();
				try
				{
					String res = new String(response, "UTF-8");

					// The response is matched by substring: "Success" books, "Same specialist"
					// shows its own message, and anything else shows a generic failure.
					if (res.contains("Success"))
					{
						UserReservedlist reservedlist;
						// The local entry has status "booking" and uses time1[0] as both start and
						// end; RefreshList then replaces the whole list with the server's copy.
						userReservedlists.add(reservedlist = new UserReservedlist(null, date, time1[0], time1[0],
								selectvendor, selectspecialist, "booking", null, selectvendorid,
								selectspecialistid, selectdoctor, group));
						Toast.makeText(ReservationBooking.this, "success", Toast.LENGTH_SHORT).show();

						scrollView.setRefreshing();
						new RefreshList().execute();
						resAdapter.notifyDataSetChanged();
						// Clearing both ids first sends locClient, doctorClient and purposeClient
						// down their prompt-only branches while specClient reloads the
						// specialists, which resets the form.
						selectspecialistid = "";
						selectvendorid = "";
						specClient();
						locClient();
						doctorClient();
						purposeClient();
					}
					else if (res.contains("Same specialist"))
					{
						Toast.makeText(ReservationBooking.this, getString(R.string.samespecialist),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ReservationBooking.this, getString(R.string.failed), Toast.LENGTH_SHORT)
								.show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ReservationBooking.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				progressDismiss();
				Log.e("error", e.toString());
				Toast.makeText(ReservationBooking.this, getString(R.string.networktimeout), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{

			return true;
		}
		else if (id == android.R.id.home)
		{
			// Going up opens TownHealthActivity only when the starting intent carried
			// backtownhealth set to true, passing the street extras along; the screen finishes in
			// every case.
			if (getIntent().hasExtra("backtownhealth"))
			{
				if ((boolean) getIntent().getExtras().getBoolean("backtownhealth"))
				{
					String streetname = getIntent().getExtras().getString("streetname");
					String streetid = getIntent().getExtras().getString("streetid");
					Intent intent = new Intent(this, TownHealthActivity.class);
					intent.putExtra("streetname", streetname);
					intent.putExtra("streetid", streetid);
					startActivity(intent);
				}
			}
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is checked, not the request code; a matching result supplies date
		// and time and shows them as "date time".
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE)
		{
			Bundle bundle = data.getExtras();
			date = bundle.getString("date");
			time = bundle.getString("time");
			totaldate.setText(new StringBuilder(date).append(" ").append(time));
		}
		// Refreshes the options menu after any result.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Returns a new list without entries whose status equals either cancelled-status string; the
	 * input list is not changed, and an empty input gives an empty list.
	 */
	public List<UserReservedlist> hideDeleteItem(List<UserReservedlist> list)
	{
		List<UserReservedlist> obj = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			if (!list.get(i).getStatus().equals("預約已取消") && !list.get(i).getStatus().equals("Cancel"))
			{
				obj.add(list.get(i));
			}
		}
		return obj;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// With the list view nulled, RefreshList's onPostExecute, which checks it, skips updating
		// a destroyed screen.
		reservelist = null;
		System.gc();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// When the UI is hidden and the app is in the background, the screen closes rather than
		// staying in memory.
		if (level >= TRIM_MEMORY_UI_HIDDEN)
		{
			boolean isBackground = AppApplication.isBackground(this);
			if (isBackground)
			{
				finish();
			}
		}
	}

	/**
	 * Reloads the reserved list off the main thread with a blocking HTTP client, then rebuilds the
	 * adapter on the main thread.
	 */
	public class RefreshList extends AsyncTask<String, String, Integer>
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			MyHttpClient myHttpClient = new MyHttpClient();
			try
			{
				String ret = myHttpClient.executeReadRequest(Url.getReservelist());
				// Reassigns the shared field from the worker thread; onPostExecute reads it
				// afterwards.
				userReservedlists = JsonParseReserveList.getListUserfromString(ret);
				// 200 and 404 are markers for onPostExecute, not status codes read from the
				// response.
				return 200;
			}
			catch (Exception e1)
			{
				return 404;
			}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result == 200 && reservelist != null)
			{
				resAdapter = new HasReserveListAdapter(ReservationBooking.this,
						hideDeleteItem(userReservedlists));
				reservelist.setAdapter(resAdapter);
				resAdapter.notifyDataSetChanged();
			}
			// Runs for both outcomes, so the pull-to-refresh indicator does not stay spinning
			// after a failure.
			scrollView.onRefreshComplete();
		}
	}
}
