/*
 * Settings screen that shows the app version, a language choice, a claim checkbox, a notification
 * toggle and buttons for web pages, update check, feedback and cache clearing. onCreate wires the
 * controls from the stored settings. The language radio group routes to one confirmation dialog
 * per language, which either saves the choice and restarts the app or puts the radio buttons back
 * to the stored language. Feedback sending and cache deletion run as worker Runnables that report
 * back through the shared handler and message fields, so each flow creates its handler on the UI
 * thread before it starts its worker. The web buttons pick a URL by the stored language.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Tools.CacheControl;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity {
	/**
	 * Root of the app's external-storage data folder. Its size is shown on the clear-cache button,
	 * and fileThread deletes its contents.
	 */
	File cache_file;
	private RadioGroup radioGroup;
	private RadioButton hk, us, cn;
	private Button clear_cache;
	/**
	 * progress, handler and message are shared by the feedback and cache flows. Each flow replaces
	 * progress and handler just before starting its worker, and the worker fills message before
	 * posting it, so the flow started last owns them.
	 */
	ProgressDialog progress;
	Handler handler;
	Message message;
	/**
	 * Feedback text captured on the UI thread when the user commits, and read later by
	 * feedbackThread on its worker thread.
	 */
	private String note;
	private RelativeLayout setting_page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting2);
		iniVersion();
		setting_page = (RelativeLayout) findViewById(R.id.settingpage);
		// Example: for package com.o2o.hkday with external storage at /sdcard, the path becomes
		// /sdcard/Android/data/com.o2o.hkday/.
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		String packageName = getPackageName();
		String cachePath = sdcard + "/Android/data/" + packageName + "/";
		cache_file = new File(cachePath);
		hk = (RadioButton) findViewById(R.id.hk);
		us = (RadioButton) findViewById(R.id.us);
		cn = (RadioButton) findViewById(R.id.cn);

		// Pre-checks the button for the stored language before the listener is attached below, so
		// this initial check does not open a change dialog. An unrecognised language value leaves
		// no button checked.
		switch (AppApplication.getLanguage()) {
		case "US":
			us.setChecked(true);
			break;
		case "TRADITIONAL_CHINESE":
			hk.setChecked(true);
			break;
		case "SIMPLIFIED_CHINESE":
			cn.setChecked(true);
			break;
		}
		radioGroup = (RadioGroup) SettingActivity.this
				.findViewById(R.id.languagelayout);
		radioGroup.setOnCheckedChangeListener(checkListener);

		Button about_BTN = (Button) findViewById(R.id.about);
		about_BTN.setOnClickListener(new listener());
		Button update_BTN = (Button) findViewById(R.id.update);
		update_BTN.setOnClickListener(new listener());
		Button feedback_BTN = (Button) findViewById(R.id.feedback);
		feedback_BTN.setOnClickListener(new listener());
		Button term_BTN = (Button) findViewById(R.id.clause);
		term_BTN.setOnClickListener(new listener());
		Button help_BTN = (Button) findViewById(R.id.help);
		help_BTN.setOnClickListener(new listener());
		Button policy_BTN = (Button) findViewById(R.id.policy);
		policy_BTN.setOnClickListener(new listener());
		CheckBox claim_CB = (CheckBox) findViewById(R.id.claim);
		// Mirrors the stored claim flag, and each change writes the new state back through
		// ClaimActivity.
		claim_CB.setChecked(ClaimActivity.isClaimInfo(this));
		claim_CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					ClaimActivity.saveClaimInfo(SettingActivity.this, true);
				} else {
					ClaimActivity.saveClaimInfo(SettingActivity.this, false);
				}
			}
		});

		clear_cache = (Button) findViewById(R.id.clearcache);
		// The label is the clearcache string followed by the formatted folder size in parentheses.
		// After a successful delete, the handler resets it to the bare string.
		long size = CacheControl.getFolderSize(cache_file);
		String formatSize = CacheControl.getFormatSize(size);
		String buttontext = getString(R.string.clearcache) + " (" + formatSize
				+ ")";
		clear_cache.setText(buttontext);
		clear_cache.setOnClickListener(new listener());
		help_BTN.setOnClickListener(new listener());

		ToggleButton toggle = (ToggleButton) findViewById(R.id.notification);

		// Only a stored value of 1 counts as enabled. The listener saves 1 or -1, and any value
		// other than 1 shows the toggle off.
		int notification_enable = SharedPreferencesFactory.grabInteger(this, "NotificationEnable");
		if(notification_enable==1){
			toggle.setChecked(true);
		}else{
			toggle.setChecked(false);
		}
		
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					SharedPreferencesFactory.saveInteger(SettingActivity.this, "NotificationEnable", 1);
				} else {
					SharedPreferencesFactory.saveInteger(SettingActivity.this, "NotificationEnable", -1);
				}
			}
		});
	}

	/**
	 * Each selection opens the confirmation dialog for that language. Nothing is saved until the
	 * user confirms there.
	 */
	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			if (arg1 == R.id.hk) {
				hkDialog();
			} else if (arg1 == R.id.us) {
				usDialog();
			} else if (arg1 == R.id.cn) {
				cnDialog();
			}
		}

	};

	/**
	 * Inflates the feedback form into an AlertDialog. Commit reads the text into note, shows a
	 * progress dialog, builds the result handler and starts feedbackThread. Abort only dismisses
	 * the dialog, so nothing is sent.
	 */
	protected void feedbackDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.feedbackdialog,
				(ViewGroup) findViewById(R.id.dialog));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.feedback))
				.setView(layout)
				.setPositiveButton(getString(R.string.commit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditText feedback=(EditText)layout.findViewById(R.id.feedback);
								note=feedback.getText().toString();
								progress = ProgressDialog.show(
										SettingActivity.this, "",
										getString(R.string.sending));
								// the handler must exist before the worker thread posts to it
								handler = new Handler() {

									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										// The worker tags msg.obj as sendsuccess or sendfailed.
										// Anything other than the success tag shows the fail
										// toast, and the progress dialog is dismissed in both
										// branches.
										if (msg.obj == "sendsuccess") {
											Toast.makeText(SettingActivity.this,
													"done", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(SettingActivity.this,
													"fail", Toast.LENGTH_SHORT)
													.show();
										}
										progress.dismiss();
									}

								};
								new Thread(feedbackThread).start();
							}
						})
				.setNegativeButton(getString(R.string.abort),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Asks for confirmation through the shared two-button dialog in AppApplication. The right
	 * button starts fileThread behind a progress dialog, and the left button only closes the
	 * dialog.
	 */
	protected void clearCache() {
		View.OnClickListener leftBtn = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
			}
		};
		View.OnClickListener rightBtn = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				progress = ProgressDialog.show(SettingActivity.this, "",
						getString(R.string.waiting));

				// the handler must exist before the worker thread posts to it
				handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						progress.dismiss();
						// On success the label drops the size suffix that onCreate added. On
						// failure the label keeps the old size and a toast is shown.
						if (msg.obj == "deletesuccess") {
							clear_cache
									.setText(getString(R.string.clearcache));
						} else {
							Toast.makeText(
									SettingActivity.this,
									getString(R.string.clearcachefailed),
									Toast.LENGTH_SHORT).show();
						}
					}
				};

				new Thread(fileThread).start();

			}
		};
		AppApplication.dialogtwoChoose(SettingActivity.this,
				getString(R.string.clearcachedialog),
				getString(R.string.quit), getString(R.string.commit),
				leftBtn, rightBtn);
	}

	/**
	 * Language switches are refused while cart_list has items: that one-button dialog only reverts
	 * the radio group. With an empty cart, yes stores TRADITIONAL_CHINESE and restarts through
	 * MainActivity.restartApplication, and no reverts the radio group.
	 */
	protected void hkDialog() {
		if (AppApplication.cart_list.size() > 0) {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}
			};
			AppApplication.dialogoneChoose(SettingActivity.this,
					getString(R.string.pleaseswitchlanguagewhencartempty),
					getString(R.string.quit), leftBtn);
		} else {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}

			};
			View.OnClickListener rightBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingActivity.saveLanguage(SettingActivity.this,
							"TRADITIONAL_CHINESE");
					MainActivity.restartApplication(SettingActivity.this);
				}
			};
			AppApplication.dialogtwoChoose(SettingActivity.this,
					getString(R.string.changelanguage),
					getString(R.string.no), getString(R.string.yes), leftBtn,
					rightBtn);
		}
	}

	/**
	 * Sets the radio buttons back to the stored language. The listener is detached first because
	 * setChecked would otherwise fire checkListener and reopen a language dialog, and it is
	 * reattached afterwards.
	 */
	private void changeCheckBoxStatus() {
		radioGroup.setOnCheckedChangeListener(null);
		switch (AppApplication.getLanguage()) {
		case "US":
			us.setChecked(true);
			hk.setChecked(false);
			cn.setChecked(false);
			break;
		case "TRADITIONAL_CHINESE":
			hk.setChecked(true);
			us.setChecked(false);
			cn.setChecked(false);
			break;
		case "SIMPLIFIED_CHINESE":
			hk.setChecked(false);
			us.setChecked(false);
			cn.setChecked(true);
			break;
		}
		radioGroup.setOnCheckedChangeListener(checkListener);
	}

	/**
	 * Same flow as hkDialog, but it stores US and labels the buttons quit and commit instead of no
	 * and yes.
	 */
	protected void usDialog() {
		if (AppApplication.cart_list.size() > 0) {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}
			};
			AppApplication.dialogoneChoose(SettingActivity.this,
					getString(R.string.pleaseswitchlanguagewhencartempty),
					getString(R.string.quit), leftBtn);
		} else {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}

			};
			View.OnClickListener rightBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingActivity.saveLanguage(SettingActivity.this,
							"US");
					MainActivity.restartApplication(SettingActivity.this);

				}
			};
			AppApplication.dialogtwoChoose(SettingActivity.this,
					getString(R.string.changelanguage),
					getString(R.string.quit), getString(R.string.commit),
					leftBtn, rightBtn);
		}
	}

	/**
	 * Same flow as usDialog, but it stores SIMPLIFIED_CHINESE.
	 */
	protected void cnDialog() {
		if (AppApplication.cart_list.size() > 0) {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}
			};
			AppApplication.dialogoneChoose(SettingActivity.this,
					getString(R.string.pleaseswitchlanguagewhencartempty),
					getString(R.string.quit), leftBtn);
		} else {
			View.OnClickListener leftBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppApplication.dialog.dismiss();
					changeCheckBoxStatus();
				}

			};
			View.OnClickListener rightBtn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingActivity.saveLanguage(SettingActivity.this,
							"SIMPLIFIED_CHINESE");
					MainActivity.restartApplication(SettingActivity.this);

				}
			};
			AppApplication.dialogtwoChoose(SettingActivity.this,
					getString(R.string.changelanguage),
					getString(R.string.quit), getString(R.string.commit),
					leftBtn, rightBtn);
		}

	}

	/**
	 * A single click handler type shared by all buttons, which dispatches on the view id. Each of
	 * the three web entries builds a WebActivity intent whose weburl extra depends on the stored
	 * language. If the language matches none of the cases, the extra is left unset.
	 */
	class listener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent;
			int code;
			switch (arg0.getId()) {
			case R.id.clause:
				intent = new Intent(SettingActivity.this, WebActivity.class);
				switch (AppApplication.getLanguage()) {
				case "TRADITIONAL_CHINESE":
					intent.putExtra("weburl", Url.getTCUrl());
					break;
				case "US":
					intent.putExtra("weburl", Url.getTC_engUrl());
					break;
				case "SIMPLIFIED_CHINESE":
					intent.putExtra("weburl", Url.getTC_cnUrl());
					break;
				}
				startActivity(intent);
				break;
			case R.id.help:
				intent = new Intent(SettingActivity.this, WebActivity.class);
				switch (AppApplication.getLanguage()) {
				case "TRADITIONAL_CHINESE":
					intent.putExtra("weburl", Url.getQAUrl());
					break;
				case "US":
					intent.putExtra("weburl", Url.getQA_engUrl());
					break;
				case "SIMPLIFIED_CHINESE":
					intent.putExtra("weburl", Url.getQA_cnUrl());
					break;
				}
				startActivity(intent);
				break;
			case R.id.update:
				UpdateManager um = new UpdateManager(SettingActivity.this);
				um.checkUpdate();
				break;
			case R.id.about:
				aboutDialog();
				break;
			case R.id.policy:
				intent = new Intent(SettingActivity.this, WebActivity.class);
				switch (AppApplication.getLanguage()) {
				case "TRADITIONAL_CHINESE":
					intent.putExtra("weburl", Url.getPrivacyUrl());
					break;
				case "US":
					intent.putExtra("weburl", Url.getPrivacy_engUrl());
					break;
				case "SIMPLIFIED_CHINESE":
					intent.putExtra("weburl", Url.getPrivacy_cnUrl());
					break;
				}
				startActivity(intent);
				break;
			// Feedback needs a logged-in user. Otherwise the login screen is started for a result,
			// and onActivityResult opens the dialog after a successful login.
			case R.id.feedback:
				if (AppApplication.isHasLogin()) {
					feedbackDialog();
				} else {
					intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					code = Request_ResultCode.FEEDBACK_REQUEST_CODE;
					startActivityForResult(intent, code);
				}
				break;
			case R.id.clearcache:
				clearCache();
				break;

			}

		}

	}

	/**
	 * Shows the fixed about text with a single quit button that dismisses it.
	 */
	protected void aboutDialog() {
		AlertDialog.Builder alteBuilder = new AlertDialog.Builder(SettingActivity.this);
		alteBuilder.setMessage(getString(R.string.aboutthing));
		alteBuilder.setTitle(getString(R.string.about));
		alteBuilder.setNegativeButton(getString(R.string.quit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alteBuilder.create().show();
	}

	/**
	 * Runs off the UI thread so the folder deletion does not block the screen. Only when
	 * deleteFolderFile reports success are the ImageLoader caches also cleared. The result tag
	 * goes to the handler that clearCache created before starting this Runnable.
	 */
	Runnable fileThread = new Runnable() {

		@Override
		public void run() {
			boolean bool = CacheControl.deleteFolderFile(cache_file, true);
			if (bool) {
				// 释放图片占用的内存
				ImageLoader.getInstance().clearMemoryCache();
				// 释放硬盘缓存
				ImageLoader.getInstance().clearDiskCache();

				message = handler.obtainMessage();
				message.obj = "deletesuccess";
			} else {
				message = handler.obtainMessage();
				message.obj = "deletefailed";
			}
			handler.sendMessage(message);
		}
	};

	/**
	 * Called from onCreateOptionsMenu. It enables the up arrow and sets the section title, and it
	 * does nothing when there is no action bar.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.title_section3));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A successful login for FEEDBACK_REQUEST_CODE resumes the feedback flow. The options panel is
	 * invalidated after every result, so onPrepareOptionsMenu re-evaluates the cart icon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Request_ResultCode.FEEDBACK_REQUEST_CODE
				&& resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE) {
			feedbackDialog();
		}
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
				&& requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		}
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Switches the cart item icon to activity_cart when cart_list is non-empty. With an empty
	 * cart, the icon from R.menu.main stays.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!AppApplication.cart_list.isEmpty()) {
			menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		}
		return (super.onPrepareOptionsMenu(menu));
	}

	/**
	 * Appends " versionName(versionCode)" to the version label; for example, name 1.2 and code 5
	 * give " 1.2(5)". A failed lookup only prints the stack trace and leaves the label unchanged.
	 */
	private void iniVersion() {
		try {
			TextView version = (TextView) findViewById(R.id.version);
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version.append(" " + info.versionName + "(" + info.versionCode
					+ ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Posts content (the captured note) and added_by (the current user id from AppApplication) to
	 * the feedback URL. The send counts as successful only when the response text equals the
	 * confirmation sentence exactly; any other text is tagged sendfailed.
	 */
	Runnable feedbackThread = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> postdatas = new ArrayList<NameValuePair>();

			postdatas.add(new BasicNameValuePair("content", note));

			String customer_id = AppApplication.getId();
			postdatas.add(new BasicNameValuePair("added_by", customer_id));

			MyHttpClient myclient = new MyHttpClient();
			String urlString = Url.getFeedbackUrl();

			String client_msg = myclient.executeRequest(urlString, postdatas);
			if (client_msg.equals("Your feedback has been submitted")) {
				message = handler.obtainMessage();
				message.obj = "sendsuccess";
			} else {
				message = handler.obtainMessage();
				message.obj = "sendfailed";
			}
			handler.sendMessage(message);
		}

	};
	
	/**
	 * Reports activation to the Facebook helper in AppApplication on each resume, paired with
	 * deactivation in onPause.
	 */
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
	
	/**
	 * Clears the background of the settings page on destroy, so the view no longer holds its
	 * background drawable.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setting_page.setBackgroundResource(0);
	}
	
}
