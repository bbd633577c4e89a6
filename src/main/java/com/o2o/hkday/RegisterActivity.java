/*
 * Collects a new account's email, password, gender, age group and birth month, checks them on the
 * device, then posts them with the device's push token to the registration endpoint. onCreate
 * wires the views, fills the age-group spinner from a server request and the month spinner from
 * the locale's month names. The spinner and gender listeners write into ageGroupId, birthMonth and
 * gender, which check and registerClient read later. The register button copies the trimmed text
 * into the string fields and runs check; only if it passes does it show the progress dialog and
 * call registerClient. The server reply then logs the user in and opens MainActivity, returns the
 * email to the caller, or shows the server's error messages.
 */
package com.o2o.hkday;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Jsonparse.JsonParseRegisterError;
import com.o2o.hkday.Tools.Des;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.RegisterInfo;
import com.o2o.hkday.model.RegisterResult;
import com.o2o.hkday.ui.FlatRoundButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

import rx.functions.Action1;

public class RegisterActivity extends BaseActivity {
	private EditText email;
	private EditText email_confirm;
	private EditText email_referral;
	private EditText password;
	private EditText password2;
	private Spinner ageGroupSpinner;
	private Spinner birthMonthSpiner;
	private FlatRoundButton genderMaleButton;
	private FlatRoundButton genderFemaleButton;
	private TextView referralDesc;
	private String emailstr;
	private String emailconfirmstr;
	private String emailReferralStr;
	private String passwordstr;
	private String passwordstr2;
	ProgressDialog progress;
	/**
	 * An empty string means no gender was chosen; the gender buttons set "M" or "F", and
	 * checkExtraInfo rejects the empty value.
	 */
	private String gender = "";
	/**
	 * Holds the age-group spinner position, not a server id. Position 0 is the "please select" row
	 * added in doFetchRegisterInfo, so 0 means no choice; the first group from the server is 1.
	 */
	private int ageGroupId = 0;
	/**
	 * Holds the month spinner position. 0 is the "please select" row, so 1 is the locale's first
	 * month name. Nothing requires this value to be non-zero.
	 */
	private int birthMonth = 0;

	/**
	 * Filled from the registration reply; registerClient reads only element 0.
	 */
	private ArrayList<RegisterResult> reg_result = new ArrayList<>();
	private String SENDER_ID = AppApplication.registerId;

	Context context;

	static final String TAG = "Register";

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Keeps exactly one button in state 1 and the other in state 0, so the visible selection
	 * always matches the gender field.
	 */
	final View.OnClickListener onGenderButtonCLicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_gender_male:
					gender = "M";
					genderFemaleButton.setButtonState(0);
					genderMaleButton.setButtonState(1);
					break;
				case R.id.btn_gender_female:
					gender = "F";
					genderMaleButton.setButtonState(0);
					genderFemaleButton.setButtonState(1);
					break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.register_button://注册
					// Hides the keyboard before check can open its error dialogs.
					RegisterActivity.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					emailstr = email.getText().toString().trim();
					emailconfirmstr = email_confirm.getText().toString().trim();
					emailReferralStr = email_referral.getText().toString().trim();
					passwordstr = password.getText().toString().trim();
					passwordstr2 = password2.getText().toString().trim();

					// The progress dialog exists only after check passes; both registerClient
					// callbacks dismiss it, so they depend on this order.
					if (check()) {
						progress = ProgressDialog.show(RegisterActivity.this, "",
								getString(R.string.registing));
						registerClient();
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableActionBarItemReact();
		setContentView(R.layout.register_simplify);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(R.string.welcome_register_link);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		email = (EditText) findViewById(R.id.email);
		email_confirm = (EditText) findViewById(R.id.email_confirm);
		email_referral = (EditText) findViewById(R.id.referral_email);
		password = (EditText) findViewById(R.id.password_edit);
		password2 = (EditText) findViewById(R.id.password_edit2);
		genderMaleButton = (FlatRoundButton) findViewById(R.id.btn_gender_male);
		genderFemaleButton = (FlatRoundButton) findViewById(R.id.btn_gender_female);
		genderMaleButton.setOnClickListener(onGenderButtonCLicked);
		genderFemaleButton.setOnClickListener(onGenderButtonCLicked);

		genderMaleButton.setHoverRespond(false);
		genderFemaleButton.setHoverRespond(false);

		ageGroupSpinner = findViewById(R.id.spinner_age_group);
		birthMonthSpiner = findViewById(R.id.spinner_birth_month);

		Button register = (Button) findViewById(R.id.register_button);
		register.setOnClickListener(clickListener);

		referralDesc = findViewById(R.id.referral_desc);

		String tncText = getString(R.string.referrerTnc);
		int length = tncText.length();
		SpannableString tnc = new SpannableString(tncText);
		// The span covers the whole terms text (0 to length), so a tap anywhere on it opens
		// WebActivity with the terms page for the current language.
		ClickableSpan tncCs = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent_web = new Intent(RegisterActivity.this, WebActivity.class);
				// Each of the three language keys maps to its own terms URL.
				switch (AppApplication.getLanguage()) {
					case "SIMPLIFIED_CHINESE":
						intent_web.putExtra("weburl", Url.getTC_cnUrl());
						break;
					case "TRADITIONAL_CHINESE":
						intent_web.putExtra("weburl", Url.getTCUrl());
						break;
					case "US":
						intent_web.putExtra("weburl", Url.getTC_engUrl());
						break;
				}
				startActivity(intent_web);
			}
		};
		tnc.setSpan(tncCs, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		referralDesc.append(tnc);
		referralDesc.append(getString(R.string.referrerDesc2));
		// A ClickableSpan gets taps only when the TextView has LinkMovementMethod.
		referralDesc.setMovementMethod(LinkMovementMethod.getInstance());

		context = getApplicationContext();
		// Check device for Play Services APK.
		if (!checkPlayServices()) {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		doFetchRegisterInfo();
		showMonthList();


	}

	private void showMonthList() {
		Locale locale = getResources().getConfiguration().locale;
		List<String> monthList = new ArrayList<>();
		monthList.add(getString(R.string.pleaseselect));
		// Adding the prompt row first shifts every month down by one position, which is why
		// birthMonth 1 is the first month.
		monthList.addAll(Arrays.asList(new DateFormatSymbols(locale).getMonths()));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_custom_style, monthList);
		birthMonthSpiner.setAdapter(adapter);

		birthMonthSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				birthMonth = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				birthMonth = 0;
			}
		});
	}

	/**
	 * The age-group adapter and its listener are set only when the request succeeds. If it fails,
	 * the failure is only logged, ageGroupId stays 0, and checkExtraInfo blocks registration.
	 */
	private void doFetchRegisterInfo() {
		HkdayRestClient
				.get(Url.getRegisterInfoUrl(), null, RegisterInfo.class)
				.subscribe(new Action1<RegisterInfo>() {
					@Override
					public void call(RegisterInfo registerInfo) {
						List<String> ageGroups = new ArrayList<>();
						ageGroups.add(getString(R.string.pleaseselect));
						// Group values are added in server order after the prompt row, so spinner
						// position i is server group i - 1.
						for (int i = 0; i < registerInfo.getValues().getAge_group().size(); i++) {
							ageGroups.add(registerInfo.getValues().getAge_group().get(i).getValue());
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.spinner_custom_style, ageGroups);
						ageGroupSpinner.setAdapter(adapter);

						ageGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
								ageGroupId = i;
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {
								ageGroupId = 0;
							}
						});
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.e(TAG, "Failed to fetch register info", throwable);
					}
				});
	}


	/**
	 * Sends the form fields plus a map of push type and the current AppApplication.regid token
	 * under the key "fcm". The reply is decoded in onSuccess.
	 */
	private void registerClient() {
		RequestParams params = new RequestParams();
		params.add("email", emailstr);
		params.add("password", passwordstr);
		params.add("confirm", passwordstr2);
		params.add("referral_email", emailReferralStr);
		// age_group and birth_month are sent as spinner positions, e.g. the second server group is
		// sent as "2".
		params.add("age_group", String.valueOf(ageGroupId));
		params.add("birth_month", String.valueOf(birthMonth));
		params.add("gender", gender);

		Map<String, String> params_fcm = new HashMap<>();
		params_fcm.put("type", "fcm_android");
		params_fcm.put("token", AppApplication.regid);

		params.put("fcm", params_fcm);

		HkdayRestClient.post(Url.getRegisterUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] response) {
				// Dismissed first because every branch below ends the wait.
				progress.dismiss();
				try {
					String res = new String(response, "UTF-8");

					// The reply is classified by substring. Any "true" means success and is parsed
					// as a JSON array; otherwise "warning" shows a generic failure on the email
					// field, and anything else goes to JsonParseRegisterError.
					if (res.contains("true")) {
						JsonParser parser = new JsonParser();
						JsonArray jArray = parser.parse(res).getAsJsonArray();
						Gson gson = new Gson();
						for (JsonElement obj : jArray) {
							reg_result.add(gson.fromJson(obj, RegisterResult.class));
						}
						// logged == 1 means the server opened a session. The id and login flag are
						// stored, the credentials are saved, and the user goes to MainActivity.
						// Any other value means the account needs the email step, so the email is
						// handed back to the caller.
						if (1 == reg_result.get(0).getLogged()) {
							AppApplication.setId(reg_result.get(0).getID());
							AppApplication.setHasLogin(true);
							saveLoginInfo(RegisterActivity.this, emailstr,
									passwordstr);

							//注册跳转1
							UserActivity.usermsg = new ArrayList<>();
							AppApplication.updateAccount();
							AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
							builder.setMessage(getString(R.string.register_login));
							builder.setPositiveButton(
									getString(R.string.commit),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent_main = new Intent(RegisterActivity.this, MainActivity.class);
											// NEW_TASK with CLEAR_TASK empties the back stack, so
											// Back from MainActivity does not return to this form.
											intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent_main);
											Toast.makeText(RegisterActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
											finish();
										}
									});
							builder.create().show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
							builder.setMessage(getString(R.string.registerandemail));
							builder.setPositiveButton(
									getString(R.string.commit),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											//如果注册成功 带回去邮箱
											RegisterActivity.this.getIntent().putExtra("email", emailstr);
											setResult(200, RegisterActivity.this.getIntent());
											finish();
										}
									});
							builder.create().show();
						}
					} else if (res.contains("warning")) {
						Log.i("regfail1", res);
						email.requestFocus();
						email.setError(getString(R.string.registerfailed));
						AppApplication.dialogoneChoose(RegisterActivity.this, getString(R.string.registerfailed),
								getString(R.string.commit));
					} else {
						try {
							Log.i("regfail", res);
							// Errors are joined with "<br>" after each item, e.g. ["a","b"] gives
							// "a<br>b<br>". A parse failure or an empty list falls back to the
							// generic failure text.
							strings = JsonParseRegisterError.getResponse(res);
						} catch (Exception e) {
							e.printStackTrace();
							strings = null;
						}
						String res2 = "";
						if (strings != null) {
							for (int i = 0; i < strings.size(); i++) {
								res2 += strings.get(i) + "<br>";
							}
						}
						if (res2.isEmpty()) {
							res2 = getString(R.string.registerfailed);
						}
						AppApplication.dialogoneChoose(RegisterActivity.this, res2,
								getString(R.string.ok));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					Toast.makeText(RegisterActivity.this,
							getString(R.string.networkfailed), Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] headers, byte[] errorResponse,
								  Throwable arg3) {
				// A transport failure or an HTTP error status ends here, and the user sees a
				// timeout message.
				progress.dismiss();
				Log.e("error", arg3.toString());
				Toast.makeText(RegisterActivity.this,
						getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
			}

		});
	}

	private ArrayList<String> strings;

	/*
     * 邮箱 密码的合法性  检查
     */
	private boolean check() {
		// The checks run in this order: required fields, email pattern, email confirmation,
		// password match, length, then checkExtraInfo. The first failure focuses its field, shows
		// a dialog and returns false. The confirmation field is not in this condition, so an empty
		// confirmation reaches the equality test instead.
		if (!emailstr.isEmpty() && !passwordstr.isEmpty()
				&& !passwordstr2.isEmpty()) {
			if (emailstr.matches(".+@.+\\.[a-zA-Z]+")) {
				if (emailstr.equals(emailconfirmstr)) {
					if (passwordstr.equals(passwordstr2)) {
						// Allows 4 to 20 characters: "abc" is rejected and "abcd" passes.
						if (passwordstr.length() > 3 && passwordstr.length() < 21) {
							return checkExtraInfo();
						} else {
							password.requestFocus();
							password.setError(getString(R.string.checkregister));
							AppApplication.dialogoneChoose(this,
									getString(R.string.checkregister),
									getString(R.string.commit));
							return false;
						}
					} else {
						password.requestFocus();
						password.setError(getString(R.string.check_password_match));
						AppApplication.dialogoneChoose(this,
								getString(R.string.check_password_match),
								getString(R.string.commit));
						return false;
					}
				} else {
					email_confirm.requestFocus();
					email_confirm.setError(getString(R.string.checkemailconfirm));
					AppApplication.dialogoneChoose(this,
							getString(R.string.checkemailconfirm),
							getString(R.string.commit));
					return false;
				}
			} else {
				email.requestFocus();
				email.setError(getString(R.string.checkemail));
				AppApplication
						.dialogoneChoose(this, getString(R.string.checkemail),
								getString(R.string.commit));
				return false;
			}
		} else {
			// Flags each empty field separately, but the dialog text comes from getRegisterHint,
			// which also lists a missing gender or age group.
			email.requestFocus();
			if (emailstr.isEmpty())
				email.setError(getString(R.string.mustwrite_email));
			if (emailconfirmstr.isEmpty())
				email_confirm.setError(getString(R.string.mustwrite_email));
			if (passwordstr.isEmpty())
				password.setError(getString(R.string.mustwrite_password));
			if (passwordstr2.isEmpty())
				password2.setError(getString(R.string.mustwrite_password));
			AppApplication.dialogoneChoose(this, getRegisterHint(),
					getString(R.string.commit));
			return false;
		}
	}

	private boolean checkExtraInfo() {
		boolean result;
		// Registration needs a gender and an age group other than position 0; birth month is
		// optional.
		result = true && !gender.isEmpty() && ageGroupId != 0;

		if (!result) {
			AppApplication.dialogoneChoose(this, getRegisterHint(),
					getString(R.string.commit));
		}
		return result;
	}

	/**
	 * Builds one line per missing item. For example, an empty email with no gender gives the email
	 * message, "<br>", then the gender message, with the trailing break removed.
	 */
	private String getRegisterHint() {
		StringBuilder mustWrite = new StringBuilder();
		if (emailstr.isEmpty()) {
			mustWrite.append(getString(R.string.mustwrite_email));
			mustWrite.append("<br>");
		}
		if (passwordstr.isEmpty() || passwordstr2.isEmpty()) {
			mustWrite.append(getString(R.string.mustwrite_password));
			mustWrite.append("<br>");
		}
		if (gender.isEmpty()) {
			mustWrite.append(getString(R.string.must_select_gender));
			mustWrite.append("<br>");
		}
		if (ageGroupId == 0) {
			mustWrite.append(getString(R.string.must_select_age_group));
			mustWrite.append("<br>");
		}

		// Drop the trailing "<br>"
		if (mustWrite.length() > 0) {
			mustWrite.setLength(mustWrite.length() - "<br>".length());
		}
		return mustWrite.toString();
	}

	/**
	 * 保存登录信息
	 *
	 * @param context
	 * @param emailstr
	 * @param passwordstr
	 */
	private void saveLoginInfo(Context context, String emailstr,
							   String passwordstr) {
		// The email and password are stored encrypted in the private "config" preferences. If
		// encryption throws, commit writes no new values and any earlier entries stay.
		SharedPreferences sharedPre = context
				.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		try {
			String deusername = Des.enCrypto(emailstr, "DES_KEY_PLACEHOLDER");
			String depassword = Des.enCrypto(passwordstr, "DES_KEY_PLACEHOLDER");
			editor.putString("username", deusername);
			editor.putString("password", depassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If the
	 * error is not user recoverable, the activity is finished.
	 */
	private boolean checkPlayServices() {
		// The return value is only logged in onCreate. A non-recoverable error finishes the
		// activity, and a recoverable one just returns false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Turns the checked NameNotFoundException into an unchecked exception, so callers need no
		// try block.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}


	@Override
	protected void onResume() {
		// onResume and onPause pass this activity to AppApplication's activate and deactivate
		// hooks in matching pairs.
		super.onResume();
		AppApplication.facebookActivateApp(RegisterActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(RegisterActivity.this);
	}
}
