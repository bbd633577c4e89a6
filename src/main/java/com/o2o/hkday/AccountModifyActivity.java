/*
 * Shows the signed-in user's profile, always taken from the first element of the shared static
 * UserActivity.usermsg list, lets the user edit it, and posts the edits to the server. onCreate
 * binds the views, fills them through iniDate, fetches the age and income choices through
 * registerInfoClient, and only then attaches change listeners so that the finish button appears
 * once something is edited. Pressing finish builds request parameters, copies the values into
 * usermsg through updateLocal and posts them; on success finishProcess reopens this screen. A
 * second path cancels the terms agreement through a confirmation dialog and disagreeClient. The
 * static TrimFlag is cleared while the avatar picker is open and set again when a picture comes
 * back.
 */
package com.o2o.hkday;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.o2o.hkday.Jsonparse.JsonParseUserMsgUpdate;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.RegisterInfo;
import com.o2o.hkday.model.UserAddress;
import com.o2o.hkday.ui.ClearEditText;
import com.o2o.hkday.uploadpic.UpLoadPicActivity;
import com.o2o.hkday.userfragment.Editpwd;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/*
 * 可以修改个人信息的页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AccountModifyActivity extends BaseActivity implements TextWatcher {
	private RoundedImageView user_img;
	private ClearEditText first_name;
	private ClearEditText last_name;
	private EditText email;
	private ClearEditText tel;
	private ClearEditText addr;
	private Spinner gender;
	private Button changePassword;
	/**
	 * Filled by registerInfoClient from the server response; holds the age and income choice lists
	 * that back the two spinners.
	 */
	private RegisterInfo reg_info;
	private Spinner age_group;
	private Spinner income_group;
	private Button townhealthCancel;
	private TextView term;
	private TextView text_term;
	private Button finish;
	/**
	 * Set in the finish click handler just before updateLocal reads it, so updateLocal must not
	 * run before a finish click has chosen a value.
	 */
	private String sex;
	/**
	 * Becomes true when the gender spinner reports a selection or when a watched text field
	 * changes.
	 */
	boolean changed = false;
	// 判断是否点击用装图片的Image
	public static volatile boolean TrimFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_modify_page);
		// Sets the login-success code up front so the caller receives it even if the user leaves
		// without saving; onDestroy sets it again.
		setResult(Request_ResultCode.LOGINSUCCESS_RESULT_CODE);

		user_img = (RoundedImageView) findViewById(R.id.usericon);
		user_img.setOnClickListener(new Clicklistener());
		email = (EditText) findViewById(R.id.email);
		tel = (ClearEditText) findViewById(R.id.tel);
		addr = (ClearEditText) findViewById(R.id.addr);
		gender = (Spinner) findViewById(R.id.gender);
		first_name = (ClearEditText) findViewById(R.id.first);
		last_name = (ClearEditText) findViewById(R.id.last);
		age_group = (Spinner) findViewById(R.id.age_group);
		income_group = (Spinner) findViewById(R.id.income_group);

		// The B2B block is shown only when the user has at least one B2B record, and only the
		// first record is displayed.
		if (UserActivity.usermsg != null && UserActivity.usermsg.get(0).getUserB2Bs() != null && UserActivity.usermsg.get(0).getUserB2Bs().size() > 0) {
			LinearLayout b2b_layout = (LinearLayout) findViewById(R.id.b2b_layout);
			b2b_layout.setVisibility(View.VISIBLE);
			EditText b2b_discount = (EditText) findViewById(R.id.b2b_discount);
			EditText b2b_credit_line = (EditText) findViewById(R.id.b2b_credit_line);
			EditText b2b_credit_term = (EditText) findViewById(R.id.b2b_credit_term);
			EditText b2b_restaurant_name = (EditText) findViewById(R.id.b2b_restaurant_name);
			TextView b2b_vendor_name = (TextView) findViewById(R.id.b2b_vendor_name);
			
			b2b_restaurant_name.setText(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getRestaurant_name());
			b2b_credit_line.setText(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getCredit_line());
			b2b_credit_term.setText(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getCredit_term());
			// The discount is shown as a negative percentage, so a stored discount of "5" is
			// displayed as "-5%".
			b2b_discount.setText("-" + UserActivity.usermsg.get(0).getUserB2Bs().get(0).getDiscount() + "%");
			b2b_vendor_name.setText(UserActivity.usermsg.get(0).getUserB2Bs().get(0).getVendor_name());
		}
		
		text_term = (TextView) findViewById(R.id.text_townhealth);
		term = (TextView) findViewById(R.id.townhealth);
		townhealthCancel = (Button) findViewById(R.id.townhealthCancel);
		townhealthCancel.setOnClickListener(new Clicklistener());

		// An agreement value of "1" shows the terms label, its value and the cancel button; any
		// other value hides all three.
		if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
			text_term.setVisibility(View.VISIBLE);
			term.setVisibility(View.VISIBLE);
			townhealthCancel.setVisibility(View.VISIBLE);
		} else {
			text_term.setVisibility(View.GONE);
			term.setVisibility(View.GONE);
			townhealthCancel.setVisibility(View.GONE);
		}

		changePassword = (Button) findViewById(R.id.changePassword);
		changePassword.setOnClickListener(new Clicklistener());
		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(new Clicklistener());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// iniDate fills the fields before addListener attaches the text watchers, so the initial
		// setText calls do not count as edits and do not reveal the finish button.
		iniDate();
		registerInfoClient();
		addListener();
	}

	/* 初始化用户的信息 */
	private void iniDate() {
		// Only the first stored address is shown; the address field stays empty when the list is
		// empty.
		if (!UserActivity.usermsg.get(0).getAddress().isEmpty())
			addr.setText(UserActivity.usermsg.get(0).getAddress().get(0)
					.getAddress());
		email.setText(UserActivity.usermsg.get(0).getEmail());
		tel.setText(UserActivity.usermsg.get(0).getTelephone());
		first_name.setText(UserActivity.usermsg.get(0).getFirstname());
		last_name.setText(UserActivity.usermsg.get(0).getLastname());
		// The icon is loaded only when the stored path is not the literal string "null"; the path
		// is relative and is appended to the main URL.
		if (!UserActivity.usermsg.get(0).getUsericonurl().equals("null")) {
			AsynImageLoader.showImageAsynWithoutCache(user_img, Url
					.getMainUrl()
					+ UserActivity.usermsg.get(0).getUsericonurl());
		}
		// Maps the stored code to a spinner position: "M" is 1, "F" is 2, and anything else is 0,
		// the placeholder entry.
		if (UserActivity.usermsg.get(0).getGender().equals("M"))
			gender.setSelection(1);
		else if (UserActivity.usermsg.get(0).getGender().equals("F"))
			gender.setSelection(2);
		else
			gender.setSelection(0);
		if (UserActivity.usermsg.get(0).getAgreement().equals("0")) {
			term.setText(R.string.disagree);
		} else if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
			term.setText(R.string.agree);
		}
	}

	private void addListener() {
		// Any reported selection, even one the spinner makes on its own, marks the form as changed
		// and shows the finish button.
		gender.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changed = true;
				finish.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The address field gets no watcher, so an address edit on its own does not reveal the
		// finish button.
		email.addTextChangedListener(this);
		tel.addTextChangedListener(this);
		first_name.addTextChangedListener(this);
		last_name.addTextChangedListener(this);
	}

	/**
	 * Requests the registration choice lists, parses them with Gson into RegisterInfo, and fills
	 * each spinner with a "please select" entry followed by the server values in order.
	 */
	private void registerInfoClient() {
		HkdayRestClient.get(Url.getRegisterInfoUrl(), null,
				new AsyncHttpResponseHandler() {
					@Override
					/* 返回成功！ */
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						/* 给年龄一栏填信息 */
						try {

							// Any failure in decoding or parsing is reported as a network failure
							// toast.
							String response = new String(responseBody, "UTF-8");
							Gson gson = new Gson();
							reg_info = gson.fromJson(response,
									RegisterInfo.class);

							List<String> age_list = new ArrayList<String>();
							age_list.add(getString(R.string.pleaseselect));
							// Each server age entry goes in after the placeholder, so the entry at
							// list index i ends up at spinner position i + 1.
							for (int i = 0; i < reg_info.getValues().getAge_group()
									.size(); i++) {
								age_list.add(reg_info.getValues().getAge_group().get(i).getValue());
							}
							ArrayAdapter<String> age = new ArrayAdapter<String>(
									AccountModifyActivity.this,
									R.layout.spinner_custom_style, age_list);
							age_group.setAdapter(age);
							// The stored age group id doubles as the spinner position. Index 0 is
							// the "please select" entry, so id 3 selects the third entry from the
							// server. A non-numeric id leaves the placeholder selected.
							try {
								age_group.setSelection(Integer.parseInt(UserActivity.usermsg
										.get(0).getAge_group_id()));
							} catch (NumberFormatException e) {
								age_group.setSelection(0);
							}
							/* 给收入一栏填充信息 */

							List<String> income_list = new ArrayList<String>();
							income_list.add(getString(R.string.pleaseselect));
							for (int i = 0; i < reg_info.getValues()
									.getMonthly_income_group().size(); i++) {
								income_list.add(reg_info.getValues().getMonthly_income_group().get(i).getValue());
							}
							ArrayAdapter<String> income = new ArrayAdapter<String>(
									AccountModifyActivity.this,
									R.layout.spinner_custom_style, income_list);
							income_group.setAdapter(income);
							// Uses the same position-equals-id rule as the age spinner: a stored
							// income id of 2 selects the second server entry.
							try {
								income_group.setSelection(Integer
										.parseInt(UserActivity.usermsg.get(0)
												.getMonthly_income_group_id()));
							} catch (NumberFormatException e) {
								income_group.setSelection(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							Toast.makeText(AccountModifyActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("error", error.toString());
						Toast.makeText(AccountModifyActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.facebookActivateApp(this);
		// Reloads the icon without cache on every resume, so the picture refreshes when the user
		// comes back from another screen.
		if (!UserActivity.usermsg.get(0).getUsericonurl().equals("null")) {
			AsynImageLoader.showImageAsynWithoutCache(user_img, Url
					.getMainUrl()
					+ UserActivity.usermsg.get(0).getUsericonurl());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

	/**
	 * Sends the agree-terms request. A body containing "Success" sets the local agreement to "1"
	 * and updates the label; a decode error or a network failure shows a toast and closes the
	 * activity.
	 */
	private void agreeClient() {
		HkdayRestClient.get(Url.getAgreeTermUrl(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							if (response.contains("Success")) {
								UserActivity.usermsg.get(0).setAgreement("1");
								term.setText(R.string.agree);
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.networkfailed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							Toast.makeText(AccountModifyActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
							finish();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("error", error.toString());
						Toast.makeText(AccountModifyActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});

	}

	/**
	 * Returns true when the trimmed phone number is not empty; otherwise it shows a toast and
	 * returns false. The caller still sends the other fields without a telephone.
	 */
	private boolean telChecked() {
		if (tel.getText().toString().trim().length() > 0) {
			return true;
		}
		Toast.makeText(this, getString(R.string.cannotedittelephone),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	class Clicklistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The confirmation dialog opens only when the agreement is not already "0".
			case R.id.townhealthCancel:
				if (!UserActivity.usermsg.get(0).getAgreement().equals("0"))
					dialog();
				break;
			case R.id.finish:
				// Email is always sent, even when empty; telephone, first name and last name are
				// sent only when they are not blank.
				RequestParams params = new RequestParams();
				params.put("email", email.getText().toString().trim());
				if (telChecked()) {
					params.put("telephone", tel.getText().toString().trim());
				}

				if (first_name.getText().toString().trim().length() > 0) {
					params.put("firstname", first_name.getText().toString()
							.trim());
				}
				if (last_name.getText().toString().trim().length() > 0) {
					params.put("lastname", last_name.getText().toString()
							.trim());
				}
				// If the selected text equals the male string the code is "M"; any other non-zero
				// position gives "F"; position 0 keeps the stored gender. For example, position 2
				// sends "F".
				if (gender.getSelectedItem().toString()
						.equals(getString(R.string.male)))
					sex = "M";
				else if (gender.getSelectedItemPosition() != 0)
					sex = "F";
				else
					sex = UserActivity.usermsg.get(0).getGender();
				Log.d("gender", gender.getSelectedItem().toString());
				params.put("gender", sex);

				// Edits the first stored address by its id, or sends id "0" when the user has no
				// address yet.
				if (!UserActivity.usermsg.get(0).getAddress().isEmpty()) {
					params.put("address_id", UserActivity.usermsg.get(0)
							.getAddress().get(0).getAddress_id());
					params.put("address", addr.getText().toString().trim());
				} else {
					params.put("address_id", "0");
					params.put("address", addr.getText().toString().trim());
				}
				// Sends the spinner position as the age group id, the reverse of the mapping used
				// when loading. Position 0, the placeholder, and -1, no selection because the
				// choices have not arrived, both leave the field out.
				if (age_group.getSelectedItemPosition() != -1 && age_group.getSelectedItemPosition() != 0) {
					params.put("age_group", Integer.toString(age_group
							.getSelectedItemPosition()));
					UserActivity.usermsg.get(0).setAge_group_id(
							Integer.toString(age_group.getSelectedItemPosition()));
				}

				if (income_group.getSelectedItemPosition() != -1 && income_group.getSelectedItemPosition() != 0) {
					params.put(
							"monthly_income_group",
							Integer.toString(income_group
									.getSelectedItemPosition()));
					UserActivity.usermsg.get(0)
							.setMonthly_income_group_id(
									Integer.toString(income_group
											.getSelectedItemPosition()));
				}
				// The local copy is updated before the post and so stays changed even if the post
				// fails; finishProcess calls updateLocal again on success.
				updateLocal();
				updateClient(params);
				// Hides the soft keyboard only when some view has focus, since the window token
				// comes from that view.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.changePassword:
				Intent in = new Intent(AccountModifyActivity.this,
						Editpwd.class);
				// Opens the password editor with request code 1; onActivityResult does not tell
				// the request codes apart.
				startActivityForResult(in, 1);
				break;
			case R.id.usericon:
				// Cleared while the picture picker is open; onActivityResult sets it back after a
				// successful pick.
				TrimFlag = false;
				Intent intent = new Intent(AccountModifyActivity.this,
						UpLoadPicActivity.class);
				startActivityForResult(intent, 0);
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Any change to a watched field marks the form as changed and shows the finish button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		changed = true;
		finish.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the edit parameters. The response body is decoded but not inspected, so any success
	 * status runs finishProcess. A failure only shows a toast and leaves the screen open.
	 */
	private void updateClient(RequestParams params) {
		HkdayRestClient.post(Url.getEditUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							finishProcess();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							Toast.makeText(AccountModifyActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("error", error.toString());
						Toast.makeText(AccountModifyActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 再次获取数据更新
	 */
	public void updateUserInfo() {
		URL getUserInfoURL = null;
		try {
			getUserInfoURL = new URL(Url.getAccountUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (getUserInfoURL != null) {
			HttpURLConnection getUserInfoConn = null;
			try {
				getUserInfoConn = (HttpURLConnection) getUserInfoURL
						.openConnection();
				InputStream in = new BufferedInputStream(
						getUserInfoConn.getInputStream());
				// Copies the stream in chunks of up to 1024 bytes until read returns -1, so bodies
				// of any length are collected.
				byte[] data = new byte[1024];
				int len = 0;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while ((len = in.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				in.close();
				Log.d("AccountModifyResponse", outStream.toString());
				byte[] resArray = outStream.toByteArray();
				// Decodes with the platform default charset, unlike the response handlers, which
				// use UTF-8.
				String resStr = new String(resArray);
				JsonParseUserMsgUpdate.getListUserfromString(resStr);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the form values into the first usermsg entry. The telephone is kept only when it is
	 * not blank, and the gender comes from the sex field set by the finish click.
	 */
	private void updateLocal() {
		UserActivity.usermsg.get(0).setEmail(email.getText().toString().trim());
		if (tel.getText().toString().trim().length() > 0)
			UserActivity.usermsg.get(0).setTelephone(
					tel.getText().toString().trim());
		UserActivity.usermsg.get(0).setFirstname(
				first_name.getText().toString().trim());
		UserActivity.usermsg.get(0).setLastname(
				last_name.getText().toString().trim());
		UserActivity.usermsg.get(0).setGender(sex);
		// Adds an empty address when none exists, so the get(0) below always has an entry to write
		// into.
		if (UserActivity.usermsg.get(0).getAddress().isEmpty()) {
			UserAddress address = new UserAddress("", "");
			UserActivity.usermsg.get(0).getAddress().add(address);
		}
		UserActivity.usermsg.get(0).getAddress().get(0)
				.setAddress(addr.getText().toString().trim());
	}

	/**
	 * After a successful save, starts this activity with CLEAR_TOP so the screen redraws from the
	 * updated usermsg, then confirms with a toast.
	 */
	private void finishProcess() {
		updateLocal();
		Intent intent = new Intent(this, AccountModifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
		Toast.makeText(this, getString(R.string.updateprofilesuccess),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the cancel-terms request. A body containing "Success" sets the agreement to "0" and
	 * hides the terms views. Unlike agreeClient, failures only show a toast and the screen stays
	 * open.
	 */
	private void disagreeClient() {
		HkdayRestClient.get(Url.getCancelTermUrl(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							if (response.contains("Success")) {
								// Update locally.
								UserActivity.usermsg.get(0).setAgreement("0");
								term.setText(R.string.disagree);
								term.setVisibility(View.GONE);
								townhealthCancel.setVisibility(View.GONE);
								text_term.setVisibility(View.GONE);
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.networkfailed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							Toast.makeText(AccountModifyActivity.this,
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("error", error.toString());
						Toast.makeText(AccountModifyActivity.this,
								getString(R.string.networktimeout),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Shows the shared two-button dialog. Abort restores the terms label from the stored
	 * agreement; commit sends the cancel request. Both dismiss the dialog through the static
	 * AppApplication.dialog.
	 */
	protected void dialog() {

		android.view.View.OnClickListener abortListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserActivity.usermsg.get(0).getAgreement().equals("0")) {
					term.setText(getString(R.string.disagree));
				} else if (UserActivity.usermsg.get(0).getAgreement()
						.equals("1")) {
					term.setText(getString(R.string.agree));
				}
				AppApplication.dialog.dismiss();
			}
		};
		android.view.View.OnClickListener commitListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disagreeClient();
				AppApplication.dialog.dismiss();
			}
		};

		AppApplication.dialogtwoChoose(AccountModifyActivity.this,
				getString(R.string.cancelauthorization),
				getString(R.string.abort), getString(R.string.commit),
				abortListener, commitListener);
	}

	// 重写从相册获取的照片显示
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles any returned result with RESULT_OK the same way, whatever the request code: the
		// returned URI becomes the avatar image and TrimFlag is set again.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			user_img.setImageURI(data.getData());
			TrimFlag = true;
		}
		// Invalidating the options panel makes the menu and action bar title be rebuilt through
		// onCreateOptionsMenu.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Sets the action bar title to the account settings string each time the menu is created.
		restoreActionBar(getString(R.string.accountSetting));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// setBackground exists only from Jelly Bean on, so older versions fall back to the
		// deprecated setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			user_img.setBackground(null);
		} else {
			user_img.setBackgroundDrawable(null);
		}
		// Drops the image view and its background and requests a collection, sets the
		// login-success result again, and resets UserActivity's own TrimFlag before handing over
		// to super.onDestroy.
		user_img = null;
		System.gc();
		setResult(Request_ResultCode.LOGINSUCCESS_RESULT_CODE);
		UserActivity.TrimFlag = true;
		super.onDestroy();
	}
}
