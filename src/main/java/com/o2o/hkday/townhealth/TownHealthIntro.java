/*
 * Shows a street's health introduction page in a WebView, chosen by the app language, and sends
 * taps on three bottom-bar buttons (reservation, health diary, street info) through termprocess.
 * termprocess checks the login state and the first cached user record's agreement flag. Logged-out
 * users go to LoginActivity with a request code for each button, users with agreement "0" see a
 * terms dialog, and everyone else goes straight to the matching screen. After a successful login,
 * onActivityResult opens the target screen if the user record now shows agreement "1", then closes
 * this one. Street id, name, url and background come from the launching intent's extras, so the
 * activity expects to be started with them.
 */
package com.o2o.hkday.townhealth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.ui.FullAdsView;

import java.io.UnsupportedEncodingException;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class TownHealthIntro extends BaseActivity {

	private WebView web = null;
	private LinearLayout downBar;
	private Button reservation;
	private Button healthdiary;
	private Button info;
	private AlertDialog.Builder termDialog;
	private View termView;
	private WebView webView;
	/**
	 * Street id from the launching intent; onActivityResult forwards it to the screen opened after
	 * login, and onCreate overwrites the "0" default.
	 */
	private String health_street_id = "0";
	
	// false while the terms dialog is waiting for an answer
	public volatile boolean TrimFlag = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.reservation_intro);

			downBar = (LinearLayout) findViewById(R.id.downbar);
			// The bar spans the full screen width and is width/7.6 tall: a 1080 px wide screen
			// gives (int) 142.1 = 142 px. It is pinned to the parent's bottom.
			RelativeLayout.LayoutParams butlp = new RelativeLayout.LayoutParams(
					AppApplication.SCREENwidth,
					(int) ((double) AppApplication.SCREENwidth / 7.6));
			butlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downBar.setLayoutParams(butlp);

			// loading street id from town health
			health_street_id = this.getIntent().getExtras().getString("streetid");
			
			reservation = (Button) findViewById(R.id.reservation);
			healthdiary = (Button) findViewById(R.id.healthdiary);
			info = (Button) findViewById(R.id.info);
			// term & condition
			termView = View.inflate(this, R.layout.term, null);
			// The terms view is inflated once here and reused by each terms dialog; termprocess
			// inflates a new one when the old one is still attached to an earlier dialog.
			webView = (WebView) termView.findViewById(R.id.tip_webView);
			termDialog = new AlertDialog.Builder(this);
			// 预约服务
			reservation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Type codes 0, 1 and 2 stand for reservation, diary and street info;
					// termprocess uses them to pick the target screen and the login request code.
					termprocess(0);
				}
			});

			// 健康日记
			healthdiary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					termprocess(1);
				}

			});

			// 街区资讯
			info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					termprocess(2);
				}
			});

			web = (WebView) findViewById(R.id.web);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setDomStorageEnabled(true);
			// The three language values map to the Traditional Chinese, Simplified Chinese or
			// English intro page, and any other value falls back to the Traditional Chinese page.
			switch (AppApplication.getLanguage()) {
			case "TRADITIONAL_CHINESE":
				web.loadUrl(Url.getTownHealthIntroUrl());
				break;
			case "SIMPLIFIED_CHINESE":
				web.loadUrl(Url.getTownHealthIntroCnUrl());
				break;
			case "US":
				web.loadUrl(Url.getTownHealthIntroEnUrl());
				break;
			default:
				web.loadUrl(Url.getTownHealthIntroUrl());
				break;
			}

			// Links tapped in the intro page load in this same WebView, which builds the history
			// that the home item and the back key walk through with canGoBack.
			web.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					web.loadUrl(url);
					return true;
				}
			});
			
			FullAdsView afull;
			// The full-screen ad is shown only when the intent carries a street id extra.
			if(getIntent().hasExtra("streetid")){
				afull = FullAdsView.getInstance(TownHealthIntro.this);
				afull.showAds(getIntent().getExtras().getString("streetid"));
			}
	}
	
	/**
	 * Routes a bottom-bar tap by login state and agreement. Logged in with agreement "0", it
	 * builds and shows the terms dialog. Logged in otherwise, it opens ReservationBooking (0),
	 * UserSchedule1 (1) or TownHealthActivity with isblog "1" (2); any other value opens
	 * TownHealthActivity for a result, with all street extras and isblog "0". Logged out, it opens
	 * LoginActivity with LOGIN_RESERVATION_CODE, LOGIN_DIARY_CODE, LOGIN_INFO_CODE or
	 * LOGINICON_CHANGE_REQUEST_CODE, so onActivityResult can resume the chosen action.
	 */
	private void termprocess(int type) {
		if (AppApplication.isHasLogin()) {
			// Only the first cached user record is read; an agreement value of "0" takes the
			// terms-dialog path.
			if (UserActivity.usermsg.get(0).getAgreement().equals("0")) {
				TrimFlag = false;
				
				String streetid = getIntent().getExtras().getString("streetid");
				String streetname = getIntent().getExtras().getString(
						"streetname");
				// Confirming the dialog opens TownHealthActivity with only the street id and name,
				// whichever button was tapped.
				Intent th_intent = new Intent(getApplicationContext(),
						TownHealthActivity.class);
				th_intent.putExtra("streetid", streetid);
				th_intent.putExtra("streetname", streetname);

				termDialog.setTitle("");
				// A View can have only one parent, so a terms view still attached to an earlier
				// dialog is replaced by a freshly inflated one before setView, since adding the
				// attached view again would throw.
				if (termView.getParent() == null) {
					termDialog.setView(termView);
				} else {
					termView = null;
					termView = View.inflate(getApplicationContext(), R.layout.term, null);
					webView = (WebView) termView.findViewById(R.id.tip_webView);
					termDialog.setView(termView);
				}
				// The dialog is not cancelable, so it closes only through the confirm or abort
				// button.
				termDialog.setCancelable(false);
				termDialog.setPositiveButton(
						getString(R.string.confirmterm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								// The agreement request runs off the main thread. If its response
								// contains "Success", a second thread reloads the account into
								// UserActivity.usermsg, so later taps see the new agreement value.
								// The activity below starts at once, without waiting for either
								// thread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										TrimFlag = true;
										
										MyHttpClient myHttpClient = new MyHttpClient();

										try {
											if (myHttpClient
													.executeReadRequest(
															Url.getAgreeTermUrl())
													.contains(
															"Success")) {
												new Thread(new Runnable() {

													@Override
													public void run() {
														MyHttpClient myclient = new MyHttpClient();
														try {
															UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										
									}
								}).start();

								TownHealthIntro.this.startActivityForResult(
										th_intent,
										Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
								
								
							}
						});
				termDialog.setNegativeButton(getString(R.string.abortterm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Abort only closes the dialog and resets TrimFlag; no screen is
								// opened.
								dialog.cancel();
								TrimFlag = true;
							}
						});
				// In the agreement page, links starting with "http" open in an external viewer
				// through ACTION_VIEW; links with other schemes are left to the WebView.
				webView.loadUrl(Url.getAgreementUrl());
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (url != null && url.startsWith("http")) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							return true;
						}
						return false;
					}
				});

				final AlertDialog alertdialog = termDialog.create();
				// The buttons are styled in onShow, once the dialog's button views exist. Weight 1
				// with width 0 on both splits the button row evenly between confirm and abort.
				alertdialog.setOnShowListener(new DialogInterface.OnShowListener() {
				    @Override
				    public void onShow(DialogInterface dialog) {
				        Button pbutton = alertdialog.getButton(DialogInterface.BUTTON_POSITIVE);
				        pbutton.setMaxLines(5);
				        pbutton.setTextColor(Color.parseColor("#5ec7cd"));
				        pbutton.setTypeface(null, Typeface.BOLD);
				        pbutton.setPadding(20, 20, 20, 20);
				        Button nbutton = alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						nbutton.setMaxLines(2);
				        LinearLayout.LayoutParams posParams = (LinearLayout.LayoutParams) pbutton.getLayoutParams();
				        posParams.weight = 1;
				        posParams.width = 0;
				        LinearLayout.LayoutParams negParams = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
				        negParams.weight = 1;
				        negParams.width = 0;
				        negParams.gravity = Gravity.CENTER_VERTICAL;
				        pbutton.setLayoutParams(posParams);
				        nbutton.setLayoutParams(negParams);
				    }
				});
				alertdialog.show();

			} else {
				String streeturl = getIntent().getExtras().getString("streeturl");
				String streetid = getIntent().getExtras().getString("streetid");
				String streetname = getIntent().getExtras().getString(
						"streetname");
				String streetbg = getIntent().getExtras().getString("streetbg");

				switch (type) {
				case 0:
					Intent intent1 = new Intent(getApplicationContext(),
							ReservationBooking.class);
					intent1.putExtra("streetid", streetid);
					intent1.putExtra("streetname", streetname);
					startActivity(intent1);
					break;
				case 1:
					Intent intent2 = new Intent(getApplicationContext(),
							UserSchedule1.class);
					intent2.putExtra("streetid", streetid);
					intent2.putExtra("streetname", streetname);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3 = new Intent(getApplicationContext(),
							TownHealthActivity.class);
					intent3.putExtra("isblog", "1");
					intent3.putExtra("streetid", streetid);
					intent3.putExtra("streetname", streetname);
					startActivity(intent3);
					break;
				default:
					Intent intent = new Intent(getApplicationContext(),
							TownHealthActivity.class);
					intent.putExtra("streeturl", streeturl);
					intent.putExtra("streetid", streetid);
					intent.putExtra("streetname", streetname);
					intent.putExtra("streetbg", streetbg);
					intent.putExtra("isblog", "0");
					startActivityForResult(intent,
							Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
					break;
				}
			}
		} else {
			switch (type) {
			case 0:
				Intent intent0 = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(intent0,
						Request_ResultCode.LOGIN_RESERVATION_CODE);
				break;
			case 1:
				Intent intent1 = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(intent1,
						Request_ResultCode.LOGIN_DIARY_CODE);
				break;
			case 2:
				Intent intent2 = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(intent2,
						Request_ResultCode.LOGIN_INFO_CODE);
				break;
			default:
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(intent,
						Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The street name extra becomes the action bar title.
		String streetname = getIntent().getExtras().getString("streetname");
		restoreActionBar(streetname);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		if (id == R.id.more) {
			toggle();
			return true;
		}

		// Home first steps back in the intro WebView's history; only when there is none does it
		// finish with result code 200. In both cases the item still goes on to the superclass
		// handler.
		if (id == android.R.id.home) {
			if (web.canGoBack()) {
				web.goBack();
			} else {
				setResult(200);
				finish();
			}
		} else if (id == R.id.cart) {
			goToCart();
			return true;
		} else if (id == R.id.search) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The term web view and the button backgrounds are cleared so their drawables and cache
	 * are released with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空WebView缓存
		webView.clearCache(true);

		// 清空每个Button与layout的background
		downBar.setBackgroundResource(0);
		reservation.setBackgroundResource(0);
		info.setBackgroundResource(0);
		healthdiary.setBackgroundResource(0);
		// 呼叫system.gc()，立即执行垃圾回收
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String streetname = this.getIntent().getExtras().getString("streetname");

		// Each login request code resumes its button's action only when the result is
		// LOGINSUCCESS_RESULT_CODE and the first user record now has agreement "1". The target
		// then opens with health_street_id and this activity finishes. Otherwise nothing opens and
		// the user stays here.
		if (UserActivity.usermsg != null && !UserActivity.usermsg.isEmpty()) {
			if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
					&& requestCode == Request_ResultCode.LOGIN_RESERVATION_CODE) {
				// 确认同意条款
				if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
					Intent intent1 = new Intent(getApplicationContext(),
							ReservationBooking.class);
					intent1.putExtra("streetid", health_street_id);
					intent1.putExtra("streetname", streetname);
					intent1.putExtra("backtownhealth", true);
					startActivity(intent1);
					finish();
				}
			} else if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
					&& requestCode == Request_ResultCode.LOGIN_DIARY_CODE) {
				// 确认同意条款
				if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
					Intent intent2 = new Intent(getApplicationContext(),
							UserSchedule1.class);
					intent2.putExtra("streetid", health_street_id);
					intent2.putExtra("streetname", streetname);
					intent2.putExtra("backtownhealth", true);
					startActivity(intent2);
					finish();
				}
			} else if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
					&& requestCode == Request_ResultCode.LOGIN_INFO_CODE) {
				// 确认同意条款
				if (UserActivity.usermsg.get(0).getAgreement().equals("1")) {
					Intent intent3 = new Intent(getApplicationContext(),
							TownHealthActivity.class);
					intent3.putExtra("streetid", health_street_id);
					intent3.putExtra("isblog", "1");
					intent3.putExtra("streetname", streetname);
					startActivity(intent3);
					finish();
				}
			} else if (resultCode == 200
					&& requestCode == 2) {
				getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			}
		}

		// The options menu is invalidated after every result, so onPrepareOptionsMenu runs again
		// and can refresh the cart icon.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cart icon switches to activity_cart only while the shared cart list has items; this
		// method never switches it back.
		if (!AppApplication.cart_list.isEmpty()) {
			MenuItem cart = menu.findItem(R.id.cart);
			cart.setIcon(R.drawable.activity_cart);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Facebook app-event activation here is paired with deactivation in onPause.
		AppApplication.facebookActivateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}
	
	@Override   
	public void onBackPressed() {
		// Like the home item, back walks the intro WebView's history before leaving the screen.
		if (web.canGoBack())
		{
			web.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
}
