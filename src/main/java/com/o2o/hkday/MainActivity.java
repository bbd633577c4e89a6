/*
 * Shows either a two-panel landing screen or a home screen whose charity and product/service pages
 * sit in a pager inside a scroll view under a tab bar. onCreate parses the cached main JSON from
 * shared preferences, then reads the isLanding and defaultTab extras. The landing panels relaunch
 * this activity in home mode with defaultTab 0 or 1. The home path wires the top bar, analytics,
 * scroll callbacks, search list, update check and token upload, splits the static street list,
 * then builds the tabs and the pager. The tab host and the pager keep each other in step, while
 * scroll callbacks move and shrink the tab bar and toggle the floating arrow. The static lists are
 * shared with other classes, and any setup exception opens a dialog that offers exit or restart.
 */
package com.o2o.hkday;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.Jsonparse.JsonParseNewMain;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.adapter.HighLightPageAdapter;
import com.o2o.hkday.adapter.MainPagerAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.TabType;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.UpdateManager;
import com.o2o.hkday.model.B2BStreetVendor;
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.model.MainDailyHighLight;
import com.o2o.hkday.model.MainTab;
import com.o2o.hkday.model.NgoBanner;
import com.o2o.hkday.model.Services;
import com.o2o.hkday.model.Street;
import com.o2o.hkday.search.NewSearchActivity;
import com.o2o.hkday.ui.ObservableScrollView;
import com.o2o.hkday.ui.WrapContentHeightViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the scroll view callbacks so that every scroll position change can reposition the tab
 * bar, resize it and show or hide the up arrow.
 */
public class MainActivity extends MainBaseActivity implements ObservableScrollView.Callbacks {
	/**
	 * Static, so these lists outlive a single activity instance and can be read from other
	 * classes; mainTab is rebuilt by iniTab and handed to the pager adapter.
	 */
	public static List<MainTab> mainTab = new ArrayList<MainTab>();
	public static List<Street> mainStreets = new ArrayList<Street>();
	public static List<Street> moreStreets = new ArrayList<Street>();
	public static List<Street> charityStreets = new ArrayList<Street>();
	/**
	 * Read in onCreate after the cached JSON is parsed, and set to null in onDestroy.
	 */
	public static List<Street> street = new ArrayList<Street>();
	public static List<Services> service = new ArrayList<Services>();
	public static List<B2BStreetVendor> b2BStreetVendors = new ArrayList<B2BStreetVendor>();


	public static MainDailyHighLight dailyHighLight = new MainDailyHighLight();
	public static List<Highlight> highlight = new ArrayList<Highlight>();
	/**
	 * Its home description fills the charity half of the landing screen, and it is passed to the
	 * pager adapter.
	 */
	public static NgoBanner ngo_banner = new NgoBanner();

	public static List<Highlight> charityHighlightList = new ArrayList<Highlight>();
	public static String shopServiceStreetName;
	public static String shopServiceDescription;
	public static String charityStreetName;
	/**
	 * Used as the id of all three charity sub-tabs built in onCreate.
	 */
	public static String charityStreetId;
	private Context context;
	// Values for the GCM registration
	public static final String PROPERTY_REG_ID = "registration_id";
	// The landing page highlight part who can scroll left or right
	HighLightPageAdapter highLightAdapter;
	AutoScrollViewPager highlightpage;
	CirclePageIndicator indicator;

	// Define the tab pages and add tabs
	private List<View> highlightitem = new ArrayList<View>();
	private List<View> mainPages = new ArrayList<View>();
	MainPagerAdapter mMainPagerAdapter;

	WrapContentHeightViewPager mainPager;
	TabHost tabHostView;

	TextView search;
	RelativeLayout qrCodeImage;

	HorizontalScrollView tabscroll;

	FloatingActionButton floatingArrow;

	// Top bar
	LinearLayout topBar;
	TextView topBarCartNumber;


	/**
	 * Set by the first back press and cleared 2000 ms later by a posted runnable.
	 */
	boolean doubleBackToExitPressedOnce = false;//double click to quit program

	// for the 2 landing page
	private boolean pageok = false;
	// if it is landing page or not and default page
	private boolean isLanding = true;
	/**
	 * Tab index: 0 for charity, 1 for product/service. It is reset on every onCreate and then
	 * drives the top bar colour, the arrow tint, the selected tab and the first pager item.
	 */
	private static int INITIAL_PAGE = 0;


	private ObservableScrollView mObservableScrollView;//scroll page

	/**
	 * Set to two ninths of tabBarHeight, e.g. 180 gives 40; the bar shrinks toward this height as
	 * the page scrolls.
	 */
	private int minTaBBarHeight;
	private int tabBarHeight;
	/**
	 * Last scroll offset received, kept for ViewScrollToTopAndReSizeHeight.
	 */
	private int scrollY;
	/**
	 * Pushes the current scroll offset through onScrollChanged after a layout pass, so the tab bar
	 * is placed and sized before the user scrolls. It fires after onCreate returns, by which time
	 * tabBarHeight has been read.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			onScrollChanged(mObservableScrollView.getScrollY());
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the app activation event is logged.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// check the main data
		try {
			// A parse failure only opens the restart dialog; onCreate still continues with
			// whatever the static fields hold.
			JsonParseNewMain.parse(SharedPreferencesFactory.grabString(this,
					"maincache"));

		} catch (Exception e1) {
			e1.printStackTrace();
			dialogRestart();
		}
		context = getApplicationContext();
		INITIAL_PAGE = 0;
		String isLandingFlagFromExtra = "";
		if (getIntent().hasExtra("isLanding")) {

			isLandingFlagFromExtra = getIntent().getExtras().getString(
					"isLanding");

		}
		Log.d("isLandingFlagFromExtra", isLandingFlagFromExtra);
		// Only the exact string "false" switches to home mode; a missing extra or any other value
		// keeps the landing screen. defaultTab must be a decimal integer, e.g. "1" gives
		// INITIAL_PAGE 1.
		if (isLandingFlagFromExtra != null && "false".equals(isLandingFlagFromExtra)) {
			isLanding = false;
			String defaultTabFromExtra = getIntent().getExtras().getString("defaultTab");
			if (defaultTabFromExtra != null && !defaultTabFromExtra.isEmpty()) {
				INITIAL_PAGE = Integer.parseInt(defaultTabFromExtra);
			}

		}

		if (isLanding) {
			setContentView(R.layout.mainactivity_landing);
			iniLanding();
		} else {

			// Marks a live home instance; onDestroy clears the flag again for home instances only.
			AppApplication.setMain_activity_flag(true);
			setContentView(R.layout.mainactivity_homebase);
			// On API 18 and below the action bar gets its own drawable, starting fully
			// transparent.
			if (Build.VERSION.SDK_INT <=  18) {
				iniapiLower18();
			}
			// New lists on each home creation, so the split below does not append onto entries
			// left from an earlier instance.
			mainStreets = new ArrayList<Street>();
			moreStreets = new ArrayList<Street>();
			charityStreets = new ArrayList<Street>();


			topBar = (LinearLayout) findViewById(R.id.topBar);

			topBarCartNumber = (TextView) findViewById(R.id.hotlist_hot);




			mainPager = (WrapContentHeightViewPager) findViewById(R.id.mainpager);
			tabHostView = (TabHost) findViewById(R.id.tabHostView);
			tabscroll = (HorizontalScrollView) findViewById(R.id.tabscroll);
			mObservableScrollView = (ObservableScrollView) findViewById(R.id.mainscrollView);
			qrCodeImage = (RelativeLayout) findViewById(R.id.qrCode);
			floatingArrow = (FloatingActionButton) findViewById(R.id.floating_arrow);

			getSlidingMenu().setTouchModeAbove(2);

			// Order matters: the top bar must be set up before the tabs, and iniTab fills mainTab
			// before iniMainPager hands it to the adapter.
			try {
				iniTopBar();
				iniGA();
				iniPiwik();
				iniHighlight();
				iniScrollView();

				iniSearchView();
				// Check the update version
				checkUpdate();
				getRegid();
				// Streets whose name contains the charity street label, compared
				// case-insensitively, are skipped without counting. Of the rest, the first six go
				// to mainStreets and the others to moreStreets, e.g. nine such streets give 6 and
				// 3.
				int count = 0;
				for (Street aStreet : street) {
					if (!aStreet.get_name().toLowerCase().contains(getString(R.string.main_charity_street).toLowerCase())) {
						if (count < 6) {
							mainStreets.add(aStreet);
						} else {
							moreStreets.add(aStreet);
						}
						count++;
					}
				}
				// The three charity sub-tabs share charityStreetId, carry a drawable resource id
				// as text and have the type "charity". Their order matters where list positions
				// are used, since startCharity sends index + 1 as the flag.
				Street ngoTab = new Street(charityStreetId, getString(R.string.homeCharityNgo), "", Integer.toString(R.drawable.home_charity_org),
						"", "", "", "", "", "","charity");
				Street eventTab = new Street(charityStreetId, getString(R.string.homeCharityEvent), "", Integer.toString(R.drawable.home_charity_volunteer),
						"", "", "", "", "", "","charity");
				Street shareTab = new Street(charityStreetId, getString(R.string.homeCharityShare), "", Integer.toString(R.drawable.home_charity_blog),
						"", "", "", "", "", "","charity");
				charityStreets.add(ngoTab);
				charityStreets.add(eventTab);
				charityStreets.add(shareTab);
				iniTab();
				iniMainPager();
				// The arrow tint starts in the colour of the initial tab; onPageSelected updates
				// it later.
				if(INITIAL_PAGE == 0 ){
					floatingArrow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.charityColor)));
				}else{
					floatingArrow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.productServiceColor)));
				}
				floatingArrow.setClickable(true);
				floatingArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int currentTab = tabHostView.getCurrentTab();
						// Tapping the arrow scrolls back so the pager's top sits just below the
						// top padding.
						ViewScrollToTopAndReSizeHeight(currentTab);
					}

				});
				// The arrow starts hidden; onScrollChanged shows it once the scroll passes half
				// the screen height.
				floatingArrow.hide();

				// Full tab bar height, taken from the TabWidget's layout params, which is the
				// upper bound used by the shrink calculation.
				tabBarHeight = tabHostView.getTabWidget().getLayoutParams().height;
				minTaBBarHeight = tabBarHeight * 2 /9;



				if(Build.VERSION.SDK_INT>9){
					// permitAll lifts every StrictMode thread check, network calls on the main
					// thread included.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				// Set only when the whole setup succeeds; until then onOptionsItemSelected
				// swallows menu taps.
				pageok = true;

			} catch (Exception e) {
				dialogRestart();
				e.printStackTrace();
			}

		}

	}
	/**
	 * Two-choice dialog: the first button dismisses it and finishes this activity, the second
	 * dismisses it and relaunches the app through restartApplication.
	 */
	private void dialogRestart(){
		View.OnClickListener button1listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				MainActivity.this.finish();

			}
		};
		View.OnClickListener button2listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				restartApplication(MainActivity.this);

			}
		};
		AppApplication.dialogtwoChoose(this, getString(R.string.networkfailed),
				getString(R.string.exit), getString(R.string.reconnect),
				button1listener, button2listener);
	}

	/**
	 * Fills both descriptions, then makes each half relaunch this activity in home mode on tab 0
	 * (left) or tab 1 (right).
	 */
	private void iniLanding() {

		RelativeLayout left = (RelativeLayout) findViewById(R.id.left);
		RelativeLayout right = (RelativeLayout) findViewById(R.id.right);

		TextView charityDescription = (TextView) findViewById(R.id.charityDescription);
		TextView shopDescription = (TextView) findViewById(R.id.shopDescription);

		charityDescription.setText(ngo_banner.getHome_description());
		shopDescription.setText(shopServiceDescription);


		// Returning false leaves the touch unconsumed, so the click listener below still receives
		// it.
		left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("leftOnClick", "enter");
				Intent goMainIntent = new Intent(view.getContext(),	MainActivity.class);
				goMainIntent.putExtra("isLanding", "false");
				goMainIntent.putExtra("defaultTab", "0");
				// Clearing the task removes the landing instance, so Back from home does not
				// return to it.
				goMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				view.getContext().startActivity(goMainIntent);

			}
		});
		right.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				return false;
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent goMainIntent = new Intent(view.getContext(),	MainActivity.class);
				goMainIntent.putExtra("isLanding", "false");
				goMainIntent.putExtra("defaultTab", "1");
				goMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				view.getContext().startActivity(goMainIntent);

			}
		});

	}

	private void iniTopBar() {

		// Picks the colour by INITIAL_PAGE, the same choice onPageSelected makes later.
		if (INITIAL_PAGE == 0) {

			topBar.setBackgroundColor(getResources().getColor(R.color.charityColor));
			topBarCartNumber.setTextColor(getResources().getColor(R.color.charityColor));

		}else{

			topBar.setBackgroundColor(getResources().getColor(R.color.productServiceColor));
			topBarCartNumber.setTextColor(getResources().getColor(R.color.productServiceColor));
		}
		// cart number tap
		if (AppApplication.getCartlist().size() == 0) {
			// The badge is hidden for an empty cart and otherwise shows the item count;
			// backToMainUpdateCart repeats this on resume and pause.
			topBarCartNumber.setVisibility(View.GONE);
		} else {
			topBarCartNumber.setVisibility(View.VISIBLE);
			topBarCartNumber.setText(Integer.toString(AppApplication
					.getCartlist().size()));
		}

		/**
		 * Top Bar settings including:<br/>
		 * Top bar logo which supports switch each tab<br/>
		 * 
		 * */
		ImageView hkdayIcon = (ImageView) findViewById(R.id.hkdayIcon);
		hkdayIcon.setClickable(true);
		hkdayIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo cycles through the tabs and wraps from the last back to the first: with
				// two tabs, 0 goes to 1 and 1 goes to 0.
				int currentTab = tabHostView.getCurrentTab();
				if(currentTab >= mainTab.size() - 1){
					currentTab = 0;
				}else{
					currentTab ++;
				}
				centerTabItem(currentTab);
				mainPager.setCurrentItem(currentTab, true);

			}
		});
		/**
		 * Menu button here supports calling sliding menu
		 * */
		ImageView settingBtn = (ImageView) findViewById(R.id.more);
		settingBtn.setClickable(true);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens or closes the sliding menu.
				toggle();
			}
		});
		/**
		 * Cart button here supports jump to cart page
		 * */
		RelativeLayout cart = (RelativeLayout) findViewById(R.id.cart);
		cart.setClickable(true);
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCart();
			}
		});
		/**
		 * Search button here supports new search activity
		 * */
		search = (TextView) findViewById(R.id.search);
		search.setClickable(true);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goSearchIntent = new Intent(v.getContext(),
						NewSearchActivity.class);
				v.getContext().startActivity(goSearchIntent);
			}
		});


		/**
		 * qr code button here supports scan qr code activity
		 * */
		qrCodeImage.setClickable(true);
		qrCodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goQrCodeIntent = new Intent(v.getContext(),
						QRScannerActivity.class);
				// Request code 0; onActivityResult reads the scan's "signing" extra without
				// checking the code.
				startActivityForResult(goQrCodeIntent, 0);

			}
		});
	}
	/**
	 * Google Analysis, create the Google analysis just send the screen and its name
	 * */
	private void iniGA(){
		AppApplication.pagetracker(this, "Android_Main_"+getString(R.string.app_name));
	}
	/**
	 * Piwik Analysis, create the Piwik analysis just send the screen and its name
	 * */
	private void iniPiwik(){
		AppApplication.doPiwikRecordScreen(this, "/Main_"+getString(R.string.app_name), "/Main_"+getString(R.string.app_name));
	}
	/**
	 * Check the HKDay app versions
	 * */
	private void checkUpdate() {
		UpdateManager um = new UpdateManager(this);
		um.checkUpdatebegin();
	}

	/**
	 * Registers the stored FCM token with the notification server
	 * 
	 * */
	private void getRegid() {
		// Posts the stored token only when the "config" preferences hold a non-empty value under
		// PROPERTY_REG_ID. It sends type and token, adds the PHPSESSID cookie when a session id is
		// known, and uses a 15 s timeout. Both success and failure are ignored.
		String regid;
		SharedPreferences prefs = getSharedPreferences("config", 0);
		String db_regid = prefs.getString(PROPERTY_REG_ID, "");
		if (!db_regid.isEmpty() && !db_regid.equals("")) {
			regid = db_regid;
			AppApplication.regid = regid;
			// Send the FCM token to the server
			RequestParams params = new RequestParams();
			HashMap<String, Object> urlParams = new HashMap<String, Object>();
			params.add("type", "fcm_android");
			params.add("token", AppApplication.regid);
			Log.i("fcm_Main", params.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			if (AppApplication.getSESSIONID() != null) {
				client.addHeader("Cookie",	"PHPSESSID=" + AppApplication.getSESSIONID());
			}
			client.setTimeout(15000);
			client.post(Url.getNotificationReg(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});

		}

	}

	/**
	 * Initial the search list widget
	 * */
	private void iniSearchView() {
		// The top padding matches the app's padding, so the first results are not drawn under the
		// bar.
		setLvSearch((ListView) findViewById(R.id.searchlist));
		getLvSearch().setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
	}

	/**
	 * 
	 * Builds the charity and product/service tabs
	 * 
	 * */

	private void iniTab() {
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHostView.setup();
		// Cleared first so that a repeated creation does not duplicate entries. Positions 0 and 1
		// become the tab ids "0" and "1" and match the pager page order.
		mainTab.clear();
		mainTab.add(0, new MainTab(getString(R.string.main_charity),
				TabType.CHARITY));
		mainTab.add(1, new MainTab(getString(R.string.main_product_service),
				TabType.PRODUCT_SERVICE));
		Log.e("tabsize", "" + mainTab.size());
		for(int index = 0;index<mainTab.size(); index++) {
			RelativeLayout tabIndicator;
			tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.tabwidget, null);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			// Tab height is one tenth of the screen width, e.g. 1080 gives 108.
			tvTab.getLayoutParams().height = AppApplication.SCREENwidth / 10;
			tvTab.setText("");
			tvTab.setTextSize(13);
			// The tab id is the index as text, parsed back in onTabChanged. Content is a blank
			// view because the pager shows the pages.
			tabHostView.addTab(tabHostView.newTabSpec(String.valueOf(index))
					.setIndicator(tabIndicator).setContent(R.id.blank));
		}
		// A tab change moves the pager; the pager's onPageSelected then sets the same tab again,
		// and TabHost ignores a request for the tab that is already current, which ends the round
		// trip.
		tabHostView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				centerTabItem(Integer.valueOf(tabId));
				mainPager.setCurrentItem(Integer.valueOf(tabId), true);
				Log.d("tabId", tabId);
			}
		});
		tabHostView.setCurrentTab(INITIAL_PAGE);
		for (int index = 0;index<mainTab.size();index++) {
			TextView tvTab = (TextView) tabHostView.getTabWidget()
					.getChildTabViewAt(index).findViewById(R.id.tv_title);
			tvTab.getLayoutParams().height = AppApplication.SCREENwidth/10;
			// The selected tab gets a light background and no text. The other tab gets a dark
			// background and an arrow pointing toward it: ◀ at the left for tab 0, ▶ at the right
			// for tab 1. onPageSelected repeats this block, so the two copies must be kept in
			// step.
			if (index==INITIAL_PAGE) {
				tabHostView.getTabWidget().getChildTabViewAt(index)
						.setBackgroundColor(Color.parseColor("#dde0e5"));
				tvTab.setText("");
			} else {
				String tabText;
				tabHostView.getTabWidget().getChildTabViewAt(index)
						.setBackgroundColor(Color.parseColor("#696f75"));

				if (index == 0) {
					tabText = "◀" + mainTab.get(index).getName();
					tvTab.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				} else {
					tabText =  mainTab.get(index).getName() + "▶";
					tvTab.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				tvTab.setText(tabText);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		getActionBar();
		// Rebuilds the options menu so the icons reflect the current state.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

		AppApplication.facebookActivateApp(this);
		// Refreshes the cart badge after returning from other screens.
		backToMainUpdateCart();
		if (highlightpage != null)
			highlightpage.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The highlight pager is looked up here, so onResume can restart auto-scroll only after a
		// pause has found it; on the first resume it is still null.
		highlightpage = (AutoScrollViewPager) findViewById(R.id.imgscrollView);
		if (highlightpage != null)
			highlightpage.stopAutoScroll();
		AppApplication.facebookDeactivateApp(this);
		backToMainUpdateCart();
	}


	private void iniScrollView(){
		// Registers for scroll events, then for one layout pass so the tab bar is positioned at
		// start.
		mObservableScrollView.setCallbacks(this);
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	/*******************************************************************************
	 * 
	 * Sets up the pager holding the charity and product/service pages
	 * 
	 ******************************************************************************/
	@SuppressLint("InflateParams")
	private void iniMainPager() {
		LayoutInflater inflater = getLayoutInflater();
		// Page order, charity then product/service, must match mainTab and INITIAL_PAGE.
		mainPages.add(inflater.inflate(R.layout.main_charity, null));
		mainPages.add(inflater.inflate(R.layout.main_product_service, null));

		// The adapter receives the shared static lists, not copies made here.
		mMainPagerAdapter = new MainPagerAdapter(this, mainPages,mainTab,highlight,ngo_banner,charityHighlightList);
		mainPager.setAdapter(mMainPagerAdapter);
		mainPager.setCurrentItem(INITIAL_PAGE);

		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				// Scrolls back to the pager top and syncs the tab, then recolours the top bar,
				// badge, arrow and action bar for the chosen page.
				ViewScrollToTopAndReSizeHeight(i);
				tabHostView.setCurrentTab(i);
				Log.d("tabIdPageSelect",Integer.toString(i));
				TabWidget tabWidget = tabHostView.getTabWidget();

				if (i==0){
					if (topBar != null){
						topBar.setBackgroundColor(getResources().getColor(R.color.charityColor));
						topBarCartNumber.setTextColor(getResources().getColor(R.color.charityColor));
					}
					floatingArrow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.charityColor)));
					if (getActionBar() != null){
						// Literal ARGB action bar colours: pink for charity, teal for
						// product/service.
						getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF77AA));
					}
				}
				else{
					if (topBar != null){
						topBar.setBackgroundColor(getResources().getColor(R.color.productServiceColor));
						topBarCartNumber.setTextColor(getResources().getColor(R.color.productServiceColor));
					}
					floatingArrow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.productServiceColor)));
					if (getActionBar() != null){
						getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF5AC3CD));
					}
				}
				for (int index = 0;index<mainTab.size();index++) {
					TextView tvTab = (TextView) tabHostView.getTabWidget()
							.getChildTabViewAt(index).findViewById(R.id.tv_title);
					tvTab.getLayoutParams().height = AppApplication.SCREENwidth/10;
					if (index==i) {
						tabHostView.getTabWidget().getChildTabViewAt(index)
								.setBackgroundColor(Color.parseColor("#dde0e5"));
						tvTab.setText("");
					} else {
						String tabText;
						tabHostView.getTabWidget().getChildTabViewAt(index)
								.setBackgroundColor(Color.parseColor("#696f75"));
						if (index == 0) {
							tabText = "◀" + mainTab.get(index).getName();
							tvTab.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
						} else {
							tabText =  mainTab.get(index).getName() + "▶";
							tvTab.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						}
						tvTab.setText(tabText);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	/**
	 * Scrolls only when the view is past the placeholder. Example: placeholder top 900, padding
	 * 144, scrollY 1200 gives 1344 > 900, so it scrolls to y 756; at scrollY 500, 644 ≤ 900 and
	 * nothing moves.
	 */
	private void ViewScrollToTopAndReSizeHeight(int currentTab) {
		if (scrollY+ AppApplication.getPaddingtop() > findViewById(R.id.placeholder).getTop()) {
			mObservableScrollView.scrollTo(10, (int) (findViewById(R.id.placeholder).getTop() - AppApplication.getPaddingtop()));
		}
	}

	private void iniHighlight() {
	}
	/**
	 * Action bar background used on API 18 and below.
	 */
	Drawable mActionBarBackgroundDrawable;
	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {

		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {

		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {

		}
	};
	/**
	 * Loads the gray background once, installs it on the action bar, and sets alpha 0 so it starts
	 * invisible.
	 */
	private void iniapiLower18(){

		if (mActionBarBackgroundDrawable ==null){
			mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.graybg);
		}
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(
					mActionBarBackgroundDrawable);
		}
		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		mActionBarBackgroundDrawable.setAlpha(0);
	}

	/**
	 * apl is cast to int and used as the drawable alpha, meaningful from 0 (clear) to 255
	 * (opaque).
	 */
	private void apiLower18(float apl){

		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(
					mActionBarBackgroundDrawable);
		}
		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		mActionBarBackgroundDrawable.setAlpha((int) apl);
	}


	@Override
	public void onScrollChanged(int scrollY) {
		this.scrollY=scrollY;
		int i1=scrollY-100;
		float apl = 255;
		float standardAppPaddingTop = 144;
		float diffWithStandard = AppApplication.getPaddingtop() - standardAppPaddingTop;
		float tagBarTuning = 50;
		float tagBarPlaceHolderTransition = diffWithStandard + tagBarTuning;


		// The arrow appears once the scroll passes half the screen height, e.g. beyond 960 on a
		// 1920-pixel screen.
		if (this.scrollY < AppApplication.SCREENheight/2){
			floatingArrow.hide();
		}
		else{
			floatingArrow.show();
		}
		tabHostView.setTranslationY((i1+AppApplication.getPaddingtop()) - tagBarPlaceHolderTransition);



		// The one-shot layout listener is removed here; removeOnGlobalLayoutListener exists only
		// from API 16.
		if (Build.VERSION.SDK_INT > 15) {
			mObservableScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}

		// Swaps the menu icon set by alpha, above 128 or not. This is skipped on LG devices and
		// before the menu exists.
		if (notLGDevice() && this.menu != null) {
			if (apl > 128) {
				((ImageView) menu.findItem(R.id.cart).getActionView().findViewById(R.id.hotlist_bell)).setImageResource(R.drawable.mainscrollcart);
				menu.findItem(R.id.search).setIcon(
						getResources().getDrawable(R.drawable.mainscrollsearch));
				menu.findItem(R.id.more).setIcon(
						getResources().getDrawable(R.drawable.mainscrollmenu));

			} else {
				((ImageView) menu.findItem(R.id.cart).getActionView().findViewById(R.id.hotlist_bell)).setImageResource(R.drawable.selectcartm);
				menu.findItem(R.id.search).setIcon(
						getResources().getDrawable(R.drawable.selectsearchm));
				menu.findItem(R.id.more).setIcon(
						getResources().getDrawable(R.drawable.selectmenum));
			}
		}


		// Linear shrink: the ratio is (scrollY - 600) / 150 clamped to 0..1. With a full height of
		// 180 and a minimum of 40, scrollY 600 or less gives 180, 675 gives 110 and 750 or more
		// gives 40.
		int dynamicTapBarHeight = tabBarHeight-minTaBBarHeight;
		Double initialRatio = Math.min(Math.max((this.scrollY-600)/150.0, 0.0),1.0);
		Double dynamicHeight = (1.0 - initialRatio) * dynamicTapBarHeight;
		int dynamicHeightInt = dynamicHeight.intValue();
		int tabBarAdjustedHeight = minTaBBarHeight + dynamicHeightInt;


		final ViewGroup.LayoutParams lp = tabHostView.getLayoutParams();
		lp.height = tabBarAdjustedHeight;

		// Posting defers setLayoutParams, so the request is not made inside the layout pass that
		// triggered onGlobalLayout.
		tabHostView.post(new Runnable() {
			@Override
			public void run() {
				tabHostView.setLayoutParams(lp);
			}
		});

	}


	private boolean notLGDevice(){
		// True when the manufacturer is unknown or does not contain "LG"; the match is
		// case-sensitive.
		return(Build.MANUFACTURER ==null || !Build.MANUFACTURER.contains("LG"));
	}

	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* Clear the street data incase they exist */
		street = null;
		// Only home instances set the main flag, so only they clear it.
		if (isLanding == false) {
			Log.d("main destroy",Boolean.toString(AppApplication.isMain_activity_flag()));
			AppApplication.setMain_activity_flag(false);
		}
	}

	/**
	 * Scrolls the tab strip so the tab's left third lines up with the screen's first third,
	 * clamped at 0 and animated over 300 ms. Example: left 540, width 540, screen 1080 gives 360;
	 * tab 0 gives a negative value and so 0.
	 */
	public void  centerTabItem(int i) {
		TabWidget tabWidget = tabHostView.getTabWidget();

		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		int left = tabWidget.getChildAt(i).getLeft();

		int width = tabWidget.getChildAt(i).getWidth();
		int newX = left + (width /3) - (screenWidth/3);

		if (newX < 0) {
			newX=0;
		}

		ObjectAnimator animator = ObjectAnimator.ofInt(tabscroll, "scrollX", newX).setDuration(300);
		animator.start();

	}



	/**
	 * Stays null until onCreateOptionsMenu inflates the menu; onScrollChanged checks it before
	 * swapping icons.
	 */
	Menu menu = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when an action bar exists; otherwise it returns true with no
		// items.
		if (getActionBar() != null) {
			getMenuInflater().inflate(R.menu.global, menu);
			this.menu = menu;
			// Calls the hidden MenuBuilder method through reflection to hide overflow icons; any
			// failure is printed and ignored.
			setIconEnable(this.menu, false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setLogo(R.drawable.hkday_welcome_icon);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);

			return super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Before setup finishes, every item is consumed by returning true.
		if (pageok) {
			if (item.getItemId() == R.id.search) {
				getActionBar();
			}
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

	/**
	 * Google Barcode Scanner
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows a scanned "signing" value in the search field in black; results without that extra
		// change nothing.
		if (data != null) {
			if (data.hasExtra("signing")) {
				String ret = data.getExtras().getString("signing");
				Log.d("onactivity result", ret);
				search.setText("Reading: " + ret);
				search.setTextColor(Color.BLACK);

			}
		}
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}



	/**
	 * Opens the charity street screen for streets[index], with the URL built as the main URL plus
	 * the street's URL and the flag set to index + 1. An index outside the list throws.
	 */
	public static void startCharity(List<Street> streets, int index, Activity context) {
		Log.d("enter", "enter");
		Intent th_intent = new Intent(context, CharityStreetActivity.class);
		th_intent.putExtra("streetid", streets.get(index)
				.get_id());
		th_intent.putExtra("streetname", context.getString(R.string.main_charity_street));
		th_intent.putExtra("streeturl", Url
				.getMainUrl() + streets.get(index)
				.get_url());
		th_intent.putExtra("flag", index + 1);
		context.startActivity(th_intent);
	}

	/**
	 * Same as startCharity, but takes the id and link from the static service list and sends no
	 * flag.
	 */
	public static void startCharityFromService(int index, Activity context) {
		Intent th_intent = new Intent(context, CharityStreetActivity.class);
		th_intent.putExtra("streetid", service.get(index)
				.getId());
		th_intent.putExtra("streetname", context.getString(R.string.main_charity_street));
		th_intent.putExtra("streeturl", Url
				.getMainUrl() + service.get(index)
				.getHref());
		context.startActivity(th_intent);
	}

	/**
	 * Colors the action bar title
	 * */
	private void iniTitleColor() {
		// Looks up the platform's action bar title view by its system id to recolour it.
		if (getActionBar() != null) {
			int titleId = Resources.getSystem().getIdentifier("action_bar_title",
					"id", "android");
			TextView title = (TextView) findViewById(titleId);
			title.setTextColor(getResources().getColor(R.color.maingreeen));
		}
	}

	@Override
	public void onBackPressed() {
		// A second Back press within 2000 ms of the first performs the normal back action;
		// otherwise a toast asks for another press.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.pressagainquit), Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;

			}
		}, 2000);
	}
	/**
	 * Clears corporateCodeResult, then starts the package's launch activity in a fresh task.
	 */
	public static void restartApplication(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		AppApplication.corporateCodeResult=null;
		context.startActivity(intent);
	}
	private void setIconEnable(Menu menu, boolean checkbox) {
		try {
			@SuppressLint("PrivateApi") Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
			Method m = clazz.getDeclaredMethod("setOptionalIconsVisible",	Boolean.TYPE);
			m.setAccessible(true);
			m.invoke(menu, checkbox);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void backToMainUpdateCart() {

		// cart number tap
		if (topBarCartNumber != null) {
			// The null check is needed because topBarCartNumber is assigned only on the home path,
			// so it stays null on the landing screen.
			if (AppApplication.getCartlist().size() == 0) {
				topBarCartNumber.setVisibility(View.GONE);
			} else {
				topBarCartNumber.setVisibility(View.VISIBLE);
				topBarCartNumber.setText(Integer.toString(AppApplication
						.getCartlist().size()));
			}
		}


	}
}
