/*
 * Signs a user in, either with an account name and password or through Facebook, and then loads
 * the account profile and product history before leaving the screen. onCreate picks one of two
 * layouts based on the "welcomelogin" extra; the normal layout prefills the fields from
 * DES-encrypted values in the "config" preferences. A password sign-in runs clickListener, then
 * checkEdit, then loginClient, which posts the credentials and FCM token. A "Yes" reply stores the
 * id, saves the credentials, fetches the account, and then calls productHistoryClient, which
 * records the login time and routes onward. The Facebook path runs the LoginButton callback, an
 * email check, and facebookLogInClient, which may go to registration, a password link dialog, or
 * onLoginResult. While any request runs, the facebook, register and submit buttons are made
 * unclickable, and each failure branch makes them clickable again.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Jsonparse.JsonParseLogin;
import com.o2o.hkday.Jsonparse.JsonParseProductHistory;
import com.o2o.hkday.Jsonparse.JsonParseUserMsgUpdate;
import com.o2o.hkday.Tools.Des;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.FacebookLogin;
import com.o2o.hkday.model.Login;
import com.o2o.hkday.service.TownHealthNotiOneService;
import com.o2o.hkday.service.TownHealthNotiTwoService;
import com.o2o.hkday.townhealth.ReservationBooking;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Shared by every request path: each new request replaces it with a fresh dialog, and
	 * dismissProgress checks it for null because the Facebook cancel and error callbacks can run
	 * before any dialog was shown.
	 */
	ProgressDialog progress;
	private Button submit;                      //提交按钮
	private TextView register;                 //注册链接
	/**
	 * Read and trimmed by checkEdit and loginClient; initView prefills them from usernamestr and
	 * passwordstr.
	 */
	private EditText username,pwd;
	private TextView forget_password;
	/**
	 * Bound in initialFacebookLogin. Almost every handler in this class toggles its clickable
	 * flag, so it must be bound before any of them runs; both onCreate branches do this.
	 */
	private LoginButton facebook;
	/**
	 * The Facebook SDK delivers the login result to the registered callback only when
	 * onActivityResult forwards results to this manager.
	 */
	private CallbackManager callbackManager;
	/**
	 * Only exists in the normal (non-welcome) layout, which is why onDestroy guards its use with
	 * the same extra check as onCreate.
	 */
	private RelativeLayout login_div;
	/**
	 * Set from the trimmed password field in loginClient and saved by saveLoginInfo. On the
	 * Facebook path onLoginResult saves whatever the last password attempt in this activity left
	 * here, or null if there was none.
	 */
	private String password;
	/**
	 * Counterpart of password: the trimmed account text from the last password attempt, or null if
	 * none was made.
	 */
	private String account;
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Log tag used by the Play Services check.
	 */
	static final String TAG = "Register";
	/**
	 * Decrypted saved account name. It stays "" when nothing was saved or decryption throws. The
	 * welcome layout never decrypts, so there it is always empty when initView copies it into the
	 * field.
	 */
	String usernamestr = "";
	String passwordstr = "";
	/**
	 * Application context set in initView; the Facebook callbacks use it to show Toasts.
	 */
	Context context;

	private String SENDER_ID = AppApplication.registerId;

	public static final String PROPERTY_REG_ID = "registration_id";


	/**
	 * Chooses between the welcome layout and the normal login layout. Both branches call initView
	 * and initialFacebookLogin, because the click handlers touch views bound by each.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before the layout that contains the Facebook LoginButton is inflated, since that
		// widget needs the SDK to be initialised.
		FacebookSdk.sdkInitialize(getApplicationContext());

		super.onCreate(savedInstanceState);
		AppApplication.pagetracker(this,"Login_Activity");
		// Welcome mode hides the action bar, lets the user skip straight to goToMain, and disables
		// the menu. It does not read saved credentials.
		if(getIntent().hasExtra("welcomelogin")){
			ActionBar actionBar = getActionBar();
			if(actionBar!=null) actionBar.hide();
			setContentView(R.layout.welcome_login);
			initView();
			initialFacebookLogin();
			findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					goToMain();
				}
			});
			disableMenu();
		}else {
			Log.d("logincheck","enter");
			// Android requires window features to be requested before setContentView, so this must
			// stay above the layout call.
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			if (getActionBar()!=null){
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			setContentView(R.layout.login);

			RelativeLayout login_page = (RelativeLayout) findViewById(R.id.loginpage);
			login_page.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
			SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);

			initialFacebookLogin();

			// Each value is decrypted separately inside one try block. If the username decrypts
			// but the password throws, usernamestr is filled and passwordstr keeps "".
			try {
				usernamestr = Des.deCrypto(sharedPre.getString("username", ""), "DES_KEY_PLACEHOLDER");
				passwordstr = Des.deCrypto(sharedPre.getString("password", ""), "DES_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
			login_div = (RelativeLayout) findViewById(R.id.login_div);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((AppApplication.SCREENheight / 12) * 7));
			login_div.setLayoutParams(param);
			initView();

			// Only the normal layout gets the trailing "?" on the forgot-password label. This must
			// come after initView, which binds forget_password.
			forget_password.append("?");
		}

	}

	/**
	 * Binds the form views, prefills them with the decrypted credentials, wires the shared click
	 * and focus listeners, and opens the reset-password page in BlogWebActivity when the
	 * forgot-password link is tapped.
	 */
	private void initView() {
		this.submit = (Button) findViewById(R.id.signin_button);
		this.username = (EditText) findViewById(R.id.username_edit);
		this.username.setText(usernamestr);
		this.pwd = (EditText) findViewById(R.id.password_edit);
		this.pwd.setText(passwordstr);
		this.register = (TextView) findViewById(R.id.register_link);

		this.submit.setOnClickListener(this.clickListener);

		this.username.setOnFocusChangeListener(this.focuschangelistener);
		this.pwd.setOnFocusChangeListener(this.focuschangelistener);

		this.register.setOnClickListener(this.clickListener);

		forget_password = (TextView) findViewById(R.id.forgetpassword);
		forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, BlogWebActivity.class);
				intent.putExtra("BlogUrl", Url.getResetPwd());
				intent.putExtra("Other", getString(R.string.forgetpassword));
				startActivity(intent);

			}
		});

		// Set here so the Facebook callbacks, which use it for Toasts, always find it non-null
		// once the view is up.
		context = getApplicationContext();

		// Check device for Play Services APK.
		if (!checkPlayServices()) {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}
	

	/**
	 * When focus leaves the account or password field and the trimmed text is empty, shows a
	 * one-button reminder dialog. Text made only of spaces, such as "   ", trims to "" and counts
	 * as empty.
	 */
	private View.OnFocusChangeListener focuschangelistener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.username_edit:
				if (!hasFocus){
					if (LoginActivity.this.username.getText().toString().trim().isEmpty()){
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.checkusername),getString(R.string.commit));
					}
				}
				break;
			case R.id.password_edit:
				if (!hasFocus){
					if (LoginActivity.this.pwd.getText().toString().trim().isEmpty()){
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.checkpassword),getString(R.string.commit));
					}
				}
				break;
			}

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// All three buttons are made unclickable before the request so a second tap cannot
			// start a parallel login. Every failure branch in loginClient makes them clickable
			// again.
			case R.id.signin_button:
				if (checkEdit()) {
					LoginActivity.this.facebook.setClickable(false);
					LoginActivity.this.register.setClickable(false);
					LoginActivity.this.submit.setClickable(false);

					LoginActivity.this.progress = ProgressDialog.show(LoginActivity.this,
							LoginActivity.this.getString(R.string.logining),LoginActivity.this.getString(R.string.waiting)+ "...");
					// Hides the soft keyboard so it does not cover the progress dialog.
					LoginActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					loginClient();
				}
				break;

			// Opens the registration page in WebActivity, flagged with "login" so that screen
			// knows it came from here.
			case R.id.register_link:
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("weburl",Url.getBeforeLoginUrl());
				intent.putExtra("login",true);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};
	
	// 检查账户与密码是否合法
	private boolean checkEdit() {
		// Checks the account before the password, so at most one dialog appears per tap. It
		// returns true only when both trimmed fields are non-empty.
		if (LoginActivity.this.username.getText().toString().trim().isEmpty()) {
			AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.checkusername),getString(R.string.commit));
		} else if (LoginActivity.this.pwd.getText().toString().trim().isEmpty()) {
			AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.checkpassword),getString(R.string.commit));
		} else {
			return true;
		}
		return false;
	}

	// login client
	private void loginClient() {
		// The trimmed values are kept in fields so saveLoginInfo later stores exactly what was
		// sent.
		password = pwd.getText().toString().trim();
		account = username.getText().toString().trim();
		RequestParams params = new RequestParams();

		Map<String, String> params_fcm = new HashMap<>();
		if (account.contains("@")) {
			params.add("email", account);
		} else {
			params.add("username", account);
		}
		params.add("password", password);

		// The push token from AppApplication.regid travels as a nested "fcm" map next to the
		// credentials.
		params_fcm.put("type","fcm_android");
		params_fcm.put("token",AppApplication.regid);

		params.put("fcm",params_fcm);

		AsyncHttpClient client = new AsyncHttpClient();
		// Attaches the PHP session cookie only when a session id is already known.
		if (AppApplication.getSESSIONID()!=null){
			client.addHeader("Cookie","PHPSESSID="+AppApplication.getSESSIONID());
		}

		// Requests that get no reply within 15000 ms end in onFailure and show the network-timeout
		// dialog.
		client.setTimeout(15000);
		client.post(Url.getLoginUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Log.e("login", res);
						// The reply is classified by substring, and "Yes" is tested first: a reply
						// that contains both "Yes" and "No" takes the success branch.
						if (res.contains("Yes")) {

							Login login = JsonParseLogin.getListLogin(res);

							// On success the user id and logged-in flag are set and the
							// credentials saved before the account fetch. The progress dialog
							// stays up until that fetch answers.
							AppApplication.setId(login.getID());

							AppApplication.setHasLogin(true);

							saveLoginInfo(LoginActivity.this, account, password);

							HkdayRestClient.get(Url.getAccountUrl(), null, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] response) {
									// The dialog closes as soon as the account reply arrives; the
									// product-history request that follows runs without one.
									progress.dismiss();
									try {
										String res = new String(response, "UTF-8");

										// The parser's return value is ignored here;
										// productHistoryClient later reads
										// UserActivity.usermsg.get(0), and an empty list there
										// makes that get throw inside its catch.
										JsonParseUserMsgUpdate.getListUserfromString(res);

										productHistoryClient();
										 
									} catch (Exception e) {
										e.printStackTrace();
										AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
										LoginActivity.this.facebook.setClickable(true);
										LoginActivity.this.register.setClickable(true);
										LoginActivity.this.submit.setClickable(true);
									}

								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
										Throwable e) {
									progress.dismiss();
									Log.e("error", e.toString());
									AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networktimeout),getString(R.string.commit));
									LoginActivity.this.facebook.setClickable(true);
									LoginActivity.this.register.setClickable(true);
									LoginActivity.this.submit.setClickable(true);
								}

							});
						} else if (res.contains("No")) {
							progress.dismiss();

							//email haven't been verified
							JSONObject object = new JSONArray(res).getJSONObject(0);
							if ( object.has("resend") && (object.getInt("resend") == 1) ) {
								LoginActivity.this.facebook.setClickable(true);
								LoginActivity.this.register.setClickable(true);
								LoginActivity.this.submit.setClickable(true);
								showResendDialog(object.getString("Error"));
								return;
							}

							//normal error
							AppApplication.dialogoneChoose(LoginActivity.this,
									object.getString("Error"),
									getString(R.string.commit));
							LoginActivity.this.facebook.setClickable(true);
							LoginActivity.this.register.setClickable(true);
							LoginActivity.this.submit.setClickable(true);
						} else {
							// A reply that contains neither "Yes" nor "No" is reported as a
							// network failure.
							progress.dismiss();
							AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networkfailed),getString(R.string.commit));
							LoginActivity.this.facebook.setClickable(true);
							LoginActivity.this.register.setClickable(true);
							LoginActivity.this.submit.setClickable(true);
						}


				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					progress.dismiss();
					AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				progress.dismiss();
				Log.e("error", e.toString());
				AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networktimeout),getString(R.string.commit));
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}

		});
	}


	/**
	 * Runs the same Yes/No/other handling as loginClient's success handler, but on a reply string
	 * it is given. The Facebook path passes it replies containing "Logged", and its own branches
	 * still depend on "Yes" or "No" appearing in that text.
	 */
	private void onLoginResult(String res)
	{
		try {
			if (res.contains("Yes")) {

				Login login = JsonParseLogin.getListLogin(res);

				AppApplication.setId(login.getID());

				AppApplication.setHasLogin(true);

				// On the Facebook path, account and password still hold the values from the last
				// password attempt, or null if there was none.
				saveLoginInfo(LoginActivity.this, account, password);

				HkdayRestClient.get(Url.getAccountUrl(), null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						progress.dismiss();
						try {
							String res = new String(response, "UTF-8");

							JsonParseUserMsgUpdate.getListUserfromString(res);

							productHistoryClient();

						} catch (Exception e) {
							e.printStackTrace();
							AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
							LoginActivity.this.facebook.setClickable(true);
							LoginActivity.this.register.setClickable(true);
							LoginActivity.this.submit.setClickable(true);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
										  Throwable e) {
						progress.dismiss();
						Log.e("error", e.toString());
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networktimeout),getString(R.string.commit));
						LoginActivity.this.facebook.setClickable(true);
						LoginActivity.this.register.setClickable(true);
						LoginActivity.this.submit.setClickable(true);
					}

				});
			} else if (res.contains("No")) {
				progress.dismiss();

				//email haven't been verified
				JSONObject object = new JSONArray(res).getJSONObject(0);
				if ( object.has("resend") && (object.getInt("resend") == 1) ) {
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
					showResendDialog(object.getString("Error"));
					return;
				}

				//normal error
				AppApplication.dialogoneChoose(LoginActivity.this,
						object.getString("Error"),
						getString(R.string.commit));
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			} else {
				progress.dismiss();
				AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networkfailed),getString(R.string.commit));
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}


		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.toString());
			progress.dismiss();
			AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
			LoginActivity.this.facebook.setClickable(true);
			LoginActivity.this.register.setClickable(true);
			LoginActivity.this.submit.setClickable(true);
		}

	}

	/**
	 * Shows a two-button dialog with the server's error text. The first button asks the server to
	 * resend the verification email; the second only closes the dialog. The caller has already
	 * made the buttons clickable again before this dialog appears.
	 */
	private void showResendDialog(String error) {

		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.dismissProgressDialog(AppApplication.dialog);
				// AppApplication.dialog is closed before the progress dialog opens, so the two
				// dialogs are never shown together.
				LoginActivity.this.progress = ProgressDialog.show(LoginActivity.this, getString(R.string.logining), getString(R.string.resendingemail) + "...");
				//resend
				RequestParams resendparams = new RequestParams();
				// Sends the raw account text, not trimmed, as "email"; loginClient sent a trimmed
				// value, so leading or trailing spaces would differ here.
				resendparams.add("email",LoginActivity.this.username.getText().toString());
				HkdayRestClient.post(Url.getResendEmailUrl(), resendparams,new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						LoginActivity.this.progress.dismiss();
						try {
							String res = new String(bytes,"UTF-8");
							// The match ignores case, so "SUCCESS" or "Success" in the reply both
							// count.
							if (res.toLowerCase().contains("success")) {
								AppApplication.doPiwikLogin(LoginActivity.this);
								AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.hasresend),getString(R.string.ok));
							}else {
								LoginActivity.this.progress.dismiss();
								AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networkfailed),getString(R.string.ok));
								LoginActivity.this.facebook.setClickable(true);
								LoginActivity.this.register.setClickable(true);
								LoginActivity.this.submit.setClickable(true);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							LoginActivity.this.progress.dismiss();
							AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networkfailed),getString(R.string.ok));
							LoginActivity.this.facebook.setClickable(true);
							LoginActivity.this.register.setClickable(true);
							LoginActivity.this.submit.setClickable(true);
						}
					}
					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						LoginActivity.this.progress.dismiss();
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networkfailed),getString(R.string.ok));
						LoginActivity.this.facebook.setClickable(true);
						LoginActivity.this.register.setClickable(true);
						LoginActivity.this.submit.setClickable(true);
					}
				});

			}
		};

		// Closes the resend prompt without a request; the buttons are already clickable at this
		// point.
		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.dismissProgressDialog(AppApplication.dialog);
			}
		};

		//show dialog
		AppApplication.dialogtwoChoose
				(LoginActivity.this,
						error,
						getString(R.string.resendemail),
						getString(R.string.commit),
						listener1,
						listener2,
						true
				);
	}

	/**
	 * Fetches the product history, attaches it to the first user message, confirms the login with
	 * a Toast, records the login time, and starts the two health notification services when the
	 * agreement flag is "1". It then leaves through goToMain, finish with result 200, or the
	 * reservation booking screen.
	 */
	private void productHistoryClient() {
		HkdayRestClient.get(Url.getProductHistoryUrl(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
										
					// Needs UserActivity.usermsg to hold at least one entry by now; otherwise
					// get(0) throws and the catch shows the login-failed dialog.
					UserActivity.usermsg.get(0).setProductHistorylist(JsonParseProductHistory.getListShop(res));

					Toast.makeText(LoginActivity.this, getString(R.string.loginsuccess),
							Toast.LENGTH_SHORT).show();

					Time t = new Time();
					t.setToNow();

					int year = t.year;
					// Time.month is zero-based, so 1 is added; a month index of 2 becomes 3.
					int month = t.month+1;
					int day = t.monthDay;
					int hour = t.hour;
					int minute = t.minute;
					int sec = t.second;

					// The fields are not zero-padded, and the string starts with one space with
					// two spaces before the time; hour 9, minute 7 and second 3 become "9:7:3".
					String date = " " + year + "-" + month + "-" + day + "  " + hour + ":" + minute + ":" + sec;

					AppApplication.setLogintime(date);

					// The text must be exactly "1"; null or any other value skips the diary update
					// and both services.
					if("1".equals(UserActivity.usermsg.get(0).getAgreement())){
						AppApplication.updateDiaryList(LoginActivity.this);

						Intent mIntent = new Intent(LoginActivity.this, TownHealthNotiOneService.class);
						startService(mIntent);

						Intent mIntent_two = new Intent(LoginActivity.this, TownHealthNotiTwoService.class);
						startService(mIntent_two);

					}

					// When LOGINSTYLE is set, welcome mode goes to goToMain, and otherwise the
					// activity returns result code 200 to its caller and finishes.
					if (AppApplication.LOGINSTYLE) {
						if (getIntent().hasExtra("welcomelogin")){
							goToMain();
						}else {
							setResult(200);
							finish();
						}

					}else {
						// When LOGINSTYLE is false, the booking screen opens for a result and this
						// activity stays on the stack.
						Intent intent = new Intent(LoginActivity.this,ReservationBooking.class);
						startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Log.e("error", e.toString());
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}

		});
	}


	/**
	 * Encrypts both values with Des under the same key and preference names that onCreate decrypts
	 * from. If encryption throws, that key is not written and the earlier stored value remains,
	 * but commit still runs.
	 */
	public void saveLoginInfo(Context context, String username, String password) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		try {
			editor.putString("username", Des.enCrypto(username, "DES_KEY_PLACEHOLDER"));
			editor.putString("password", Des.enCrypto(password, "DES_KEY_PLACEHOLDER"));
		}catch (Exception e){
			e.printStackTrace();
		}
		// commit writes synchronously, so the values are on disk before the account request's
		// reply is handled.
		editor.commit();

	}


	/**
	 * Checks that the device has the Google Play Services APK. If it is
	 * missing and the error is not user-recoverable, the activity is finished.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			// A recoverable error also returns false but shows nothing here; only an unrecoverable
			// one finishes the activity.
			return false;
		}
		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package, and the checked exception is rethrown as a
			// RuntimeException.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	
	/**
	 * Scans every running service reported by the system (Integer.MAX_VALUE as the limit) and
	 * compares fully qualified class names, returning true on the first match.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with facebookDeactivateApp in onPause so each foreground period is reported to
		// the Facebook SDK.
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// login_div is bound only outside welcome mode, so the same extra check as in onCreate
		// decides whether it can be touched.
		if (!getIntent().hasExtra("welcomelogin")){
			this.login_div.setBackgroundResource(0);
		}

		// Clearing the backgrounds releases the drawables before the explicit garbage-collection
		// request.
		this.submit.setBackgroundResource(0);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Sets the action bar title to the login label each time the menu is created.
		restoreActionBar(getString(R.string.loginin));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Creates the callback manager, binds the Facebook button, and asks for public_profile and
	 * email. Success disables the buttons and either revokes everything when email was declined or
	 * continues to the email check. Cancel and error only close any progress dialog, because the
	 * buttons are made unclickable only in onSuccess.
	 */
	private void initialFacebookLogin(){
		callbackManager = CallbackManager.Factory.create();
		facebook = (LoginButton) findViewById(R.id.facebook_button);
		facebook.setReadPermissions(Arrays.asList("public_profile", "email"));
		// Callback registration
		facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				LoginActivity.this.facebook.setClickable(false);
				LoginActivity.this.register.setClickable(false);
				LoginActivity.this.submit.setClickable(false);
				// if Facebook login success
				AppApplication.facebookAccessToken = loginResult.getAccessToken().getToken();
				// A DELETE on /me/permissions revokes every grant, so the next attempt asks for
				// email again. Logout, a Toast and clickable buttons follow once that request
				// completes.
				if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("email")){
					//if user did not choose email permission, revoke permissions and logout.
					new GraphRequest(
							AccessToken.getCurrentAccessToken(),
							"/me/permissions",
							null,
							HttpMethod.DELETE,
							new GraphRequest.Callback() {
								@Override
								public void onCompleted(GraphResponse graphResponse)
								{
									LoginManager.getInstance().logOut();
									Toast.makeText(context, "Email permission is needed. Please try again.", Toast.LENGTH_LONG).show();
									LoginActivity.this.facebook.setClickable(true);
									LoginActivity.this.register.setClickable(true);
									LoginActivity.this.submit.setClickable(true);
								}
							}
					).executeAsync();
				}
				else {
					// if user chose email permission, login with email
					onFacebookLogInSuccess(loginResult.getAccessToken());
				}
			}

			@Override
			public void onCancel()
			{
				dismissProgress();
			}

			@Override
			public void onError(FacebookException error)
			{
				dismissProgress();
				error.printStackTrace();
				Toast.makeText(context, context.getString(R.string.data_verify_error), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Requests the id, name and email fields for the logged-in user. Only an email containing "@"
	 * continues to the server login. A missing email key makes getString throw, which leads to the
	 * wrong-data dialog and a Facebook logout.
	 */
	private void onFacebookLogInSuccess(AccessToken accessToken){
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,GraphResponse response) {
						Log.i("LoginActivity", response.toString());
						try {
							String email = object.getString("email");
							if (email!=null && email.contains("@")){
								// Sends the token stored in onSuccess, which comes from the same
								// login result as the accessToken argument.
								facebookLogInClient(AppApplication.facebookAccessToken);
							}else {
								AppApplication.dialogOneChoose(LoginActivity.this,null,"Invalid email address",getString(R.string.ok));
								LoginActivity.this.facebook.setClickable(true);
								LoginActivity.this.register.setClickable(true);
								LoginActivity.this.submit.setClickable(true);
							}

						} catch (Exception e) {
							e.printStackTrace();
							AppApplication.dialogOneChoose(LoginActivity.this,null,getString(R.string.wrongdatafromserver),getString(R.string.ok));
							LoginManager.getInstance().logOut();
							LoginActivity.this.facebook.setClickable(true);
							LoginActivity.this.register.setClickable(true);
							LoginActivity.this.submit.setClickable(true);
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Posts the Facebook token and FCM token, then classifies the reply by substring in the order
	 * Register, Linking, Logged, Failed. A reply containing both "Register" and "Logged" therefore
	 * takes the registration branch.
	 */
	private void facebookLogInClient(String token){

		progress = ProgressDialog.show(this, getString(R.string.logining),getString(R.string.waiting)+ "...");

		RequestParams params = new RequestParams();

		params.add("fb_token", token);

		Map<String, String> params_fcm = new HashMap<>();
		params_fcm.put("type","fcm_android");
		params_fcm.put("token",AppApplication.regid);
		params.put("fcm",params_fcm);

		HkdayRestClient.post(Url.getFacebookLogInUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes){
				// The dialog is closed before the reply is examined, so the registration page, the
				// link dialog and the failure dialog each appear without it.
				dismissProgress();
				try{
					String res = new String(bytes,"UTF-8");
					Log.i("facebook_login",res);
					if (res.contains("Register")){
						Gson gson = new Gson();
						FacebookLogin facebookLogin = gson.fromJson(res,FacebookLogin.class);
						// The Gson-parsed result must equal "Register" exactly. The registration
						// page is opened for a result, and onActivityResult finishes the login
						// when LOGINSUCCESS_RESULT_CODE comes back.
						if (facebookLogin.getResult().equals("Register")){
							Intent intent = new Intent(LoginActivity.this, WebActivity.class);
							intent.putExtra("weburl",Url.getBeforeLoginUrl());
							intent.putExtra("facebook_register",true);
							startActivityForResult(intent,Request_ResultCode.FACEBOOK_LOGIN_REQUEST_CODE);
						}

					}else if (res.contains("Linking")){
						Gson gson = new Gson();
						FacebookLogin facebookLogin = gson.fromJson(res,FacebookLogin.class);
						// Linking asks for the existing account password in a dialog and continues
						// through facebookLinkClient.
						facebookLinkDialog(facebookLogin.getMessage());

					}else if (res.contains("Logged")){

						// Hands the whole reply to the shared Yes/No handling used by password
						// login.
						onLoginResult(res);

					}else if (res.contains("Failed")){

						LoginManager.getInstance().logOut();
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
						LoginActivity.this.facebook.setClickable(true);
						LoginActivity.this.register.setClickable(true);
						LoginActivity.this.submit.setClickable(true);
					}

				}catch (Exception e){
					e.printStackTrace();
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
				}

			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
				LoginManager.getInstance().logOut();
				AppApplication.dialogOneChoose(LoginActivity.this,null,getString(R.string.networkfailed),getString(R.string.ok));
				dismissProgress();
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}
		});
	}

	/**
	 * Posts the current Facebook token with the entered password to link the accounts. A reply
	 * containing "Success" retries facebookLogInClient with the same token; any other reply logs
	 * out of Facebook and shows a failure dialog.
	 */
	private void facebookLinkClient(String password){

		progress = ProgressDialog.show(this, getString(R.string.logining),getString(R.string.waiting)+ "...");

		RequestParams params = new RequestParams();

		// Reads the token from the SDK's current AccessToken rather than the copy stored in
		// AppApplication; both come from the same login here.
		params.add("fb_token", AccessToken.getCurrentAccessToken().getToken());

		params.add("password", password);

		HkdayRestClient.post(Url.getFacebookLinkUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes){
				dismissProgress();
				try{
					String result = new String(bytes,"UTF-8");
					if ( result.contains("Success") ){
						facebookLogInClient(AccessToken.getCurrentAccessToken().getToken());
					}else {
						LoginManager.getInstance().logOut();
						AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.failed),getString(R.string.commit));
						LoginActivity.this.facebook.setClickable(true);
						LoginActivity.this.register.setClickable(true);
						LoginActivity.this.submit.setClickable(true);
					}
				}catch (Exception e){
					e.printStackTrace();
					AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.loginfailed),getString(R.string.commit));
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				//error
				LoginManager.getInstance().logOut();
				AppApplication.dialogOneChoose(LoginActivity.this,null,getString(R.string.networkfailed),getString(R.string.ok));
				dismissProgress();
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}
		});
	}

	/**
	 * Builds a title-less dialog with a fully transparent window background that shows the server
	 * message and a password field. Cancel logs out of Facebook and makes the buttons clickable
	 * again. Confirm sends the untrimmed input to facebookLinkClient and closes the dialog, so the
	 * buttons stay unclickable until that request answers.
	 */
	private void facebookLinkDialog(String message) {
		final Dialog facebook_link_dialog = new Dialog(this);
		facebook_link_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View detail_layout = View.inflate(this, R.layout.facebook_link_dialog, null);
		facebook_link_dialog.setContentView(detail_layout);
		facebook_link_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		final EditText input_code = (EditText) detail_layout.findViewById(R.id.input_password);

		TextView hint = (TextView) detail_layout.findViewById(R.id.message);
		hint.setText(message);

		TextView cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logOut();
				facebook_link_dialog.dismiss();
				LoginActivity.this.facebook.setClickable(true);
				LoginActivity.this.register.setClickable(true);
				LoginActivity.this.submit.setClickable(true);
			}
		});


		TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = input_code.getText().toString();
				facebookLinkClient(input);
				facebook_link_dialog.dismiss();
			}
		});

		facebook_link_dialog.show();
	}


	/**
	 * Guards against no dialog ever having been created and against one that is already closed.
	 */
	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Must run on every result so the Facebook SDK can deliver its login outcome to the
		// registered callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// Result 200 for request code 2 refreshes the options menu; the call at the end of this
		// method refreshes it again for every result.
		if (resultCode == 200 && requestCode == 2) {
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}

		// Returning from the Facebook registration page with a success code sets the logged-in
		// flag, then reuses the account and product-history chain. A parse exception here is only
		// logged, with no dialog.
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
				&& requestCode == Request_ResultCode.FACEBOOK_LOGIN_REQUEST_CODE){

			progress = ProgressDialog.show(this, getString(R.string.logining),getString(R.string.waiting)+"...");
			AppApplication.setHasLogin(true);
			HkdayRestClient.get(Url.getAccountUrl(), null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					dismissProgress();
					try {
						String res = new String(response, "UTF-8");

						JsonParseUserMsgUpdate.getListUserfromString(res);
						productHistoryClient();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
									  Throwable e) {
					dismissProgress();
					Log.e("error", e.toString());
					AppApplication.dialogoneChoose(LoginActivity.this,getString(R.string.networktimeout),getString(R.string.commit));
					LoginActivity.this.facebook.setClickable(true);
					LoginActivity.this.register.setClickable(true);
					LoginActivity.this.submit.setClickable(true);
				}

			});
		}

		// Refreshing after each result lets onPrepareOptionsMenu update the cart icon from
		// cart_list.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Only a non-empty cart swaps in the cart icon; an empty cart leaves the icon from the
		// inflated menu.
		if(!AppApplication.cart_list.isEmpty()){
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		}

		return true;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Finish when the UI is hidden and the app is in the background
		if(level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
			// Finishes only when both are true: the memory level is at least TRIM_MEMORY_UI_HIDDEN
			// and AppApplication reports the app as in the background.
			if (AppApplication.isBackground(this)) {
				finish();
			}
		}
	}

	private void goToMain(){
		Intent intent_in = getIntent();
		// With an "href" extra, six string extras are copied unchanged to ImageViewActivity;
		// without it, MainActivity opens.
		if (intent_in.hasExtra("href"))
		{
			Intent intent = new Intent(this,ImageViewActivity.class);
			intent.putExtra("href",intent_in.getStringExtra("href"));
			intent.putExtra("image",intent_in.getStringExtra("image"));
			intent.putExtra("type",intent_in.getStringExtra("type"));
			intent.putExtra("streetname",intent_in.getStringExtra("streetname"));
			intent.putExtra("vendor_id",intent_in.getStringExtra("vendor_id"));
			intent.putExtra("product_id",intent_in.getStringExtra("product_id"));
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

		// Finishing in both cases means Back does not return to the login screen.
		finish();
	}
}
