/*
 * Runs the app's main screen: it parses the cached main-page JSON from shared preferences, then
 * builds a highlight carousel, a tab strip and a swipeable page pager from the static lists.
 * onCreate runs the setup steps in a fixed order, and any exception shows a dialog that offers
 * exit or restart. As the scroll view moves, onScrollChanged fades the action bar in, pins the tab
 * strip under it and swaps the menu icons. Typing in the search box starts a background fetch
 * whose result a handler shows in a list, and submitting opens SearchActivity.
 */
package com.o2o.hkday;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.o2o.hkday.Jsonparse.JsonParseNewMain;
import com.o2o.hkday.Jsonparse.JsonParseSearchProductList;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.adapter.HighLightPageAdapter;
import com.o2o.hkday.adapter.MainpagerAdapter;
import com.o2o.hkday.adapter.Searchproductadapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.TabType;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.UpdateManager;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.SearchItemClickListener;
import com.o2o.hkday.model.B2BStreetVendor;
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.model.MainDailyHighLight;
import com.o2o.hkday.model.MainTab;
import com.o2o.hkday.model.SearchProductList;
import com.o2o.hkday.model.Services;
import com.o2o.hkday.model.Street;
import com.o2o.hkday.search.SearchActivity;
import com.o2o.hkday.ui.ObservableScrollView;
import com.o2o.hkday.ui.WrapContentHeightViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends BaseActivity implements
		ObservableScrollView.Callbacks {

	/**
	 * The static lists below are shared across the app and read by iniTab, iniMainPager,
	 * iniHighlight and the static start methods, so each must be filled before the code that reads
	 * it runs.
	 */
	public static MainDailyHighLight dailyHighLight;
	public static List<MainTab> mainTab = new ArrayList<MainTab>();
	/**
	 * onDestroy sets this to null, and onResume restarts the whole app when it finds it null or
	 * empty.
	 */
	public static List<Street> street = new ArrayList<Street>();
	public static List<Services> service = new ArrayList<Services>();
	public static List<B2BStreetVendor> b2BStreetVendors = new ArrayList<B2BStreetVendor>();
	public static List<Highlight> highlight = new ArrayList<Highlight>();
	/**
	 * The handler and the search name always belong to the latest search; searchthread copies both
	 * when it starts.
	 */
	Handler handler;
	Message message;
	String searchname;
	/**
	 * This is the index of the tab selected when the screen opens.
	 */
	private final int INITAILPAGE = 0;
	private List<View> highlightitem = new ArrayList<View>();
	private List<View> mainPages = new ArrayList<View>();

	private ObservableScrollView mObservableScrollView;
	/**
	 * This is the last vertical offset passed to onScrollChanged, which
	 * ViewScrollToTopAndReSizeHeight compares against the placeholder.
	 */
	private int scrollY;
	TabHost mStickyView;
	HorizontalScrollView tabscroll;
	MainpagerAdapter mainpagerAdapter;
	HighLightPageAdapter highLightAdapter;
	Drawable mActionBarBackgroundDrawable;
	Menu menu;
	WrapContentHeightViewPager mainPager;
	boolean doubleBackToExitPressedOnce = false;
	private SearchView searchView;
	private Searchproductadapter adapter;
	private ListView searchproduct;
	List<SearchProductList> searchlist = new ArrayList<SearchProductList>();

	AutoScrollViewPager highlightpage;
	CirclePageIndicator indicator;

	/**
	 * This stays false unless every setup step in onCreate succeeded, and onOptionsItemSelected
	 * ignores clicks until then.
	 */
	private boolean pageok = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy clears this flag again.
		AppApplication.setMain_activity_flag(true);

		setContentView(R.layout.mainactivity2);
		// On API 18 and below, one shared drawable is kept and only its alpha changes. Newer APIs
		// get a fresh ColorDrawable on each scroll.
		if (android.os.Build.VERSION.SDK_INT <= 18)
			iniapiLower18();
		highlightpage = (AutoScrollViewPager) findViewById(R.id.imgscrollView);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mainPager = (WrapContentHeightViewPager) findViewById(R.id.mainpager);
		mStickyView = (TabHost) findViewById(R.id.mStickyView);
		tabscroll = (HorizontalScrollView) findViewById(R.id.tabscroll);
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.mainscrollView);
		getSlidingMenu().setTouchModeAbove(2);
		// The steps run in order because later ones depend on earlier ones. The scroll callbacks
		// use the tab host and the placeholder sized in iniTab, and the tab listener drives
		// mainPager. A parse failure skips every step, and pageok stays false.
		try {
			JsonParseNewMain.parse(SharedPreferencesFactory.grabString(
					MainActivity2.this, "maincache"));
			iniGA();
			iniPiwik();
			iniHighlight();
			iniTab();
			iniMainPager();
			iniScrollView();
			iniSearchView();
			checkUpdate();
			pageok = true;
		} catch (Exception e) {

			dialogRestart();
			e.printStackTrace();
		}

	}

	/**
	 * Both buttons dismiss the shared dialog first. The first finishes this activity, and the
	 * second relaunches the app through restartApplication.
	 */
	private void dialogRestart() {
		View.OnClickListener button1listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				MainActivity2.this.finish();
			}
		};

		View.OnClickListener button2listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				restartApplication(MainActivity2.this);
			}
		};
		AppApplication.dialogtwoChoose(this,
				getString(R.string.networkfailed), getString(R.string.exit),
				getString(R.string.reconnect), button1listener,
				button2listener);

	}

	private void iniGA() {
		// The tracked page name is built from the app name, so each app build reports its own
		// screen.
		AppApplication.pagetracker(this, "Android_Main_" + (getString(R.string.app_name)));
	}

	private void iniPiwik() {
		AppApplication.doPiwikRecordScreen(this,
				"/Main_" + (getString(R.string.app_name)),
				"/Main_" + (getString(R.string.app_name)));

	}

	private void checkUpdate() {
		UpdateManager um = new UpdateManager(this);
		um.checkUpdatebegin();
	}

	private void iniSearchView() {

		searchproduct = (ListView) findViewById(R.id.searchlist);
		// The top padding keeps the first search rows below the action bar area.
		searchproduct.setPadding(0, (int) (AppApplication.getPaddingtop()), 0,
				0);

	}

	private void iniTab() {
		mStickyView.setup();
		RelativeLayout.LayoutParams params;
		Log.e("tabsize", "" + mainTab.size());
		// Each mainTab entry becomes one tab, tagged with its index as a string, and onTabChanged
		// parses the tag back to an int. The tab height is a fixed fraction of screen width: for
		// example, 1080 / 11 gives 98 px.
		for (int i = 0; i < mainTab.size(); i++) {
			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.tabwidget, null);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			tvTab.getLayoutParams().height = AppApplication.SCREENwidth
					/ 11;
			tvTab.setText(mainTab.get(i).getName());
			// Every tab shows the same blank content, so the TabHost only acts as a strip of
			// labels. The real pages live in mainPager.
			mStickyView.addTab(mStickyView.newTabSpec(String.valueOf(i))
					.setIndicator(tabIndicator).setContent(R.id.blank));
		}

		mStickyView
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) { // 注意这里的tabId必须对应标签组件里面的ID。这个方法会出现标签切换监听。

						// Tabs and pages stay in sync in both directions: choosing a tab moves the
						// pager here, and onPageSelected sets the tab back.
						centerTabItem(Integer.valueOf(tabId));
						mainPager.setCurrentItem(Integer.valueOf(tabId), true);

					}
				});

		mStickyView.setCurrentTab(INITAILPAGE);
		// The placeholder reserves the tab strip's exact size below the title. Its top is the
		// threshold that onScrollChanged and ViewScrollToTopAndReSizeHeight use.
		params = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,
				AppApplication.SCREENwidth / 11);
		params.addRule(RelativeLayout.BELOW, R.id.titlelay);
		View placeholder = findViewById(R.id.placeholder);
		placeholder.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		iniTitleColor();
		getWindow().invalidatePanelMenu(0);
		highlightpage.startAutoScroll();

		// street is static and nulled in onDestroy, so finding it empty here sends the user back
		// through the app's launch intent.
		if (street == null || street.size() == 0) {
			Log.e("restart", "restart by swifty");
			restartApplication(MainActivity2.this);
		}

		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll stops while paused, and onResume starts it again.
		highlightpage.stopAutoScroll();
		AppApplication.facebookDeactivateApp(this);
	}

	private void iniScrollView() {

		mObservableScrollView.setCallbacks(this);

		// After each layout, the listener replays the current scroll offset so the bar alpha and
		// tab position are set once the placeholder has a real top. onScrollChanged removes the
		// listener once the strip is pinned.
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				globalLayoutListener);

	}

	private void iniMainPager() {

		LayoutInflater inflater = this.getLayoutInflater();

		// The tab type picks the page layout. A type matching none of the four cases adds no page,
		// so the page list can be shorter than mainTab.
		for (int i = 0; i < mainTab.size(); i++) {
			if (TabType.SERVICE.equals(mainTab.get(i).getType())) {
				mainPages
						.add(inflater.inflate(R.layout.main_service_page, null));

			} else if (TabType.STREETS.equals(mainTab.get(i).getType())) {
				mainPages.add(inflater.inflate(R.layout.mainstreetpage, null));
			} else if (TabType.SPECIAL.equals(mainTab.get(i).getType())) {
				mainPages.add(inflater.inflate(R.layout.main_dailyhighlight,
						null));
			} else if (TabType.B2BSTREET.equals(mainTab.get(i).getType())) {
				mainPages.add(inflater
						.inflate(R.layout.main_b2b_streetpage, null));
			}
		}

		mainpagerAdapter = new MainpagerAdapter(this, mainPages, mainTab);
		mainPager.setAdapter(mainpagerAdapter);
		mainPager.setCurrentItem(0);

		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A new page first scrolls the content back so the tab strip sits at the top, then
				// selects and centres the matching tab.
				ViewScrollToTopAndReSizeHeight(position);
				mStickyView.setCurrentTab(position);
				centerTabItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * If the content is scrolled past the point where the placeholder meets the action bar, this
	 * scrolls back to exactly that point. For example, with placeholder top 600, padding 150 and
	 * scrollY 500: 650 > 600, so it scrolls to 450.
	 */
	private void ViewScrollToTopAndReSizeHeight(int i) {
		if ((scrollY + AppApplication.getPaddingtop()) > findViewById(
				R.id.placeholder).getTop())
			mObservableScrollView
					.scrollTo(
							10,
							(int) (findViewById(R.id.placeholder).getTop() - AppApplication
									.getPaddingtop()));

	}

	private void iniHighlight() {

		// The integer division runs first, so a 1000 px width gives 1000 / 3 * 2 = 666 px of
		// height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,
				AppApplication.SCREENwidth / 3 * 2);

		RelativeLayout switcher = (RelativeLayout) findViewById(R.id.switcher);
		switcher.setLayoutParams(lp);
		// One view is inflated per highlight, and it goes to the adapter alongside the highlight
		// list.
		for (int i = 0; i < highlight.size(); i++) {

			View initem;
			RelativeLayout img_list;
			initem = this.getLayoutInflater().inflate(R.layout.main_highlight,
					null);
			img_list = (RelativeLayout) initem.findViewById(R.id.img_list);
			img_list.setLayoutParams(lp);
			highlightitem.add(initem);
		}

		highLightAdapter = new HighLightPageAdapter(this, highlightitem,
				highlight);
		highlightpage.setAdapter(highLightAdapter);
		// The carousel advances every 3000 ms, and the duration factor stretches each slide
		// animation.
		highlightpage.setInterval(3000);
		highlightpage.setAutoScrollDurationFactor(6);
		highlightpage.setBorderAnimation(false);

		indicator.setViewPager(highlightpage);

		final float density = getResources().getDisplayMetrics().density;

		// The radius is 3 dp converted to pixels. The unselected dots are translucent black and
		// the stroke is fully transparent.
		indicator.setRadius(3 * density);
		indicator.setPageColor(0x26000000);
		indicator.setFillColor(0xFF5EC7CD);
		indicator.setStrokeColor(0x00000000);
		indicator.setStrokeWidth(0.5f);
	}


	/**
	 * The drawable starts fully transparent. Its callback re-applies it as the action bar
	 * background whenever it invalidates.
	 */
	private void iniapiLower18() {

		if (mActionBarBackgroundDrawable == null)
			mActionBarBackgroundDrawable = getResources().getDrawable(
					R.drawable.graybg);
		getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		mActionBarBackgroundDrawable.setAlpha(0);
	}

	private void apiLower18(float apl) {
		getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

		mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		// apl runs from 0 to 255 and is truncated to an int alpha.
		mActionBarBackgroundDrawable.setAlpha((int) apl);
	}

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			onScrollChanged(mObservableScrollView.getScrollY());
		}
	};

	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			// Setting the drawable again makes the action bar redraw with the drawable's new
			// alpha.
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	@Override
	public void onScrollChanged(int scrollY) {
		// The default of 255 means an opaque bar, which the icon choice below uses when no branch
		// lowers it.
		float apl = 255;
		this.scrollY = scrollY;

		// While the placeholder is still below the action bar, the alpha scales with the scroll.
		// For example, with top 600 and scrollY 300, apl = 127.5, and bgColor then has alpha 127
		// over the f7f7f7 grey.
		if ((scrollY + AppApplication.getPaddingtop()) < findViewById(
				R.id.placeholder).getTop()) {

			apl = scrollY / (float) findViewById(R.id.placeholder).getTop()
					* 255;

			if (apl < 0) {
				apl = 0;
			}

			int bgColor = (int) (apl) * 0x01000000 + 0xf7f7f7;
			int titleColor = (int) (apl) * 0x01000000 + 0x000000;

			getActionBar().setTitle("");

			if (android.os.Build.VERSION.SDK_INT <= 18) {
				apiLower18(apl);
			} else {
				getActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));
			}

			// Before pinning, the strip stays at the placeholder's position in the content.
			mStickyView.setTranslationY(Math.max(findViewById(
					R.id.placeholder).getTop(), scrollY));
		} else {
			// Once pinned, the bar stays partly transparent until scrollY itself reaches the
			// placeholder top, and becomes fully opaque after that.
			if (scrollY < findViewById(R.id.placeholder).getTop()) {
				apl = scrollY / (float) findViewById(R.id.placeholder).getTop()
						* 255;

				int bgColor = (int) (apl) * 0x01000000 + 0xf7f7f7;

				int titleColor = (int) (apl) * 0x01000000 + 0x000000;
				if (android.os.Build.VERSION.SDK_INT <= 18) {
					apiLower18(apl);
				} else {
					getActionBar().setBackgroundDrawable(
							new ColorDrawable(bgColor));
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT <= 18) {
					apl = 255;
					apiLower18(apl);
				} else {
					getActionBar()
							.setBackgroundDrawable(new ColorDrawable(0xfff7f7f7));
				}
			}
			getActionBar().setTitle(getString(R.string.app_name));
			// The strip is translated to follow the scroll so that it sits just under the action
			// bar.
			mStickyView.setTranslationY(scrollY + AppApplication.getPaddingtop());
			// Once the strip is pinned, the layout listener is no longer needed. Its removal is
			// guarded because this removal method only exists above API 15.
			if (Build.VERSION.SDK_INT > 15)
				mObservableScrollView.getViewTreeObserver()
						.removeOnGlobalLayoutListener(globalLayoutListener);
		}

		// When the bar is more than half opaque (apl > 128), the icons switch to their scrolled
		// variants. The swap is skipped on devices whose manufacturer contains "LG", and before
		// the menu exists.
		if (notLGDevice() && menu != null) {
			if (apl > 128) {
				((ImageView) menu.findItem(R.id.cart).getActionView()
						.findViewById(R.id.hotlist_bell))
						.setImageResource(R.drawable.mainscrollcart);
				menu.findItem(R.id.search).setIcon(
						getResources().getDrawable(R.drawable.mainscrollsearch));

				menu.findItem(R.id.more).setIcon(
						getResources().getDrawable(R.drawable.mainscrollmenu));

			} else {

				((ImageView) menu.findItem(R.id.cart).getActionView()
						.findViewById(R.id.hotlist_bell))
						.setImageResource(R.drawable.selectcartm);

				menu.findItem(R.id.search).setIcon(
						getResources().getDrawable(R.drawable.selectsearchm));
				menu.findItem(R.id.more).setIcon(
						getResources().getDrawable(R.drawable.selectmenum));
			}
		}

	}

	private boolean notLGDevice() {
		// This returns true when the manufacturer is null or does not contain "LG".
		return !(android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER
				.contains("LG")) ? true : false;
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
		// Clearing the static list makes a later onResume of any instance restart the app.
		street = null;
		AppApplication.setMain_activity_flag(false);
	}

	/**
	 * The target offset puts a third of the tab at a third of the screen, clamped at 0, and
	 * animates there over 300 ms. For example, with left 800, width 240 and screen 1080: 800 + 80
	 * - 360 = 520.
	 */
	public void centerTabItem(int position) {

		TabWidget tabWidget = mStickyView.getTabWidget();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int leftX = tabWidget.getChildAt(position).getLeft();
		int newX = leftX + tabWidget.getChildAt(position).getWidth() / 3
				- (screenWidth / 3);
		if (newX < 0) {
			newX = 0;
		}

		ObjectAnimator animator = ObjectAnimator
				.ofInt(tabscroll, "scrollX", newX).setDuration(300);
		animator.start();

	}

	/**
	 * Each call makes a new handler and a new thread. The worker hands its result to the handler,
	 * and only the latest handler shows it on the UI thread.
	 */
	public void searchproduct(String name) {
		searchname = name;
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (this != handler)
					return;
				// msg.obj is either the parsed list or the "failed" string from searchthread, and
				// the string case shows a toast.
				if (msg.obj instanceof List) {
					searchlist = (List<SearchProductList>) msg.obj;
					adapter = new Searchproductadapter(MainActivity2.this,
							searchlist);
					searchproduct.setAdapter(adapter);
					SearchItemClickListener searchItemClickListener = new SearchItemClickListener(
							MainActivity2.this, searchlist,
							BaseItemClickListener.DETAIL, searchname);
					searchproduct.setOnItemClickListener(searchItemClickListener);

				} else {

					Toast.makeText(MainActivity2.this, "failed",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// the handler must exist before the worker thread posts to it
		new Thread(searchthread).start();

	}

	Runnable searchthread = new Runnable() {

		@Override
		public void run() {
			// The handler and name are copied at start, so a newer search that replaces the fields
			// cannot mix its name with this request's handler.
			final Handler h = handler;
			final String name = searchname;
			Message msg;
			try {

				// The name is URL-encoded as UTF-8 and appended to the search URL.
				String encodingname = URLEncoder.encode(name, "UTF-8");
				List<SearchProductList> result = JsonParseSearchProductList
						.getListItems(Url.getSearchUrl() + encodingname);
				msg = h.obtainMessage();
				msg.obj = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg = h.obtainMessage();
				msg.obj = "failed";
			}
			// The message is handled on the thread that created the handler, here the UI thread,
			// where the list can be touched.
			h.sendMessage(msg);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.global, menu);

		this.menu = menu;
		// Overflow menu items show their icons through the reflection call in setIconEnable.
		setIconEnable(this.menu, true);
		getActionBar().setDisplayShowTitleEnabled(true);
		if (Build.VERSION.SDK_INT >= 11) { // Honeycomb
			// Get the SearchView and set the searchable configuration
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			searchView = (SearchView) menu.findItem(R.id.search)
					.getActionView();
			// Assumes current activity is the searchable activity
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			MenuItem menuItem = menu.findItem(R.id.search);

			// On API 14 and above, collapsing the search hides the list and empties the results.
			// Below API 14, closing only makes the list invisible.
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Do something when collapsed
						searchproduct.setVisibility(View.GONE);
						searchlist.clear();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						return true; // Return true to collapse action view
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Do something when expanded
						searchproduct.setVisibility(View.VISIBLE);
						return true; // Return true to expand action view
					}
				});
			} else {
				searchView.setOnCloseListener(new SearchView.OnCloseListener() {

					@Override
					public boolean onClose() {
						searchproduct.setVisibility(View.INVISIBLE);
						return false;
					}
				});

			}

			// Do not iconify the widget; expand it by default
			searchView.setIconifiedByDefault(false);

			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			searchView.setLayoutParams(params);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				// 用户提交搜索
				public boolean onQueryTextSubmit(String query) {

					// Submitting opens SearchActivity with the query in the "searchname" extra.
					// onActivityResult then invalidates the menu so the cart count refreshes.
					Intent intent = new Intent(MainActivity2.this,
							SearchActivity.class);
					intent.putExtra("searchname", query);
					startActivityForResult(
							intent,
							Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
					return true;
				}

				// 用户正在输入
				@Override
				public boolean onQueryTextChange(String newText) {

					// Each non-empty change starts a new background search, and only the last
					// one's result is shown. Emptied text leaves the previous results in place.
					if (!newText.isEmpty()) {
						searchproduct(newText);
					}
					return true;
				}
			});
		}

		RelativeLayout cartLayout = (RelativeLayout) menu.findItem(R.id.cart)
				.getActionView();
		TextView tv = (TextView) cartLayout.findViewById(R.id.hotlist_hot);
		updateHotCount(tv);
		// A click on the cart's action view opens the cart, the same as selecting the item.
		new MyMenuItemStuffListener(cartLayout, "cart") {
			@Override
			public void onClick(View v) {
				gotocart();
			}
		};

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Before setup succeeds, every click is swallowed. The method returns true in all cases.
		if (pageok) {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				return true;
			} else if (id == R.id.cart) {
				gotocart();
			} else if (id == R.id.more) {
				toggle();
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) // 在Menu将要呈現之前的回呼函式
	{
		// The cart badge is recomputed each time the menu is about to show, for example after
		// invalidatePanelMenu in onResume.
		RelativeLayout cartLayout = (RelativeLayout) menu.findItem(R.id.cart)
				.getActionView();
		TextView tv = (TextView) cartLayout.findViewById(R.id.hotlist_hot);
		updateHotCount(tv);

		return super.onPrepareOptionsMenu(menu); // 回傳 true 才會顯示

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getWindow().invalidatePanelMenu(0);

	}

	/**
	 * The index must be valid in the static street list. The street URL is the main URL plus the
	 * street's relative URL.
	 */
	public static void startcharity(int i, Activity context) {
		Intent th_intent = new Intent(context, CharityStreetActivity.class);
		th_intent.putExtra("streetid", street.get(i).get_id());
		th_intent.putExtra("streetname", street.get(i).get_name());
		th_intent.putExtra("streeturl", Url.getMainUrl()
				+ street.get(i).get_url());
		context.startActivity(th_intent);
	}

	/**
	 * This mirrors startcharity but reads from the static service list and its href.
	 */
	public static void startcharityfromService(int i, Activity context) {
		Intent th_intent = new Intent(context, CharityStreetActivity.class);
		th_intent.putExtra("streetid", service.get(i).getId());
		th_intent.putExtra("streetname", service.get(i).getName());
		th_intent.putExtra("streeturl", Url.getMainUrl()
				+ service.get(i).getHref());
		context.startActivity(th_intent);
	}

	private void iniTitleColor() {

		// This finds the platform action bar title view by resource name. When no such view
		// exists, the colour is simply not applied.
		final int titleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");

		TextView title = (TextView) findViewById(titleId);
		if (title != null)
			title.setTextColor(getResources().getColor(R.color.maingreeen));
	}

	@Override
	public void onBackPressed() {
		// The first press arms a flag for 2000 ms and shows a hint. A second press within that
		// window runs the normal back action.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, this.getString(R.string.pressagainquit),
				Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * The launch intent's flags clear the current task, so the app restarts from its entry
	 * activity. The Facebook session and corporateCodeResult are reset first.
	 */
	public static void restartApplication(Context context) {
		final Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		AppApplication.callFacebookLogout(context);
		AppApplication.corporateCodeResult = null;
		context.startActivity(intent);
	}

	/**
	 * This calls the hidden MenuBuilder method setOptionalIconsVisible by reflection. Any failure,
	 * such as a missing class or a menu of another type, is only printed.
	 */
	private void setIconEnable(Menu menu, boolean enable) {
		try {
			Class<?> clazz = Class
					.forName("com.android.internal.view.menu.MenuBuilder");
			Method m = clazz.getDeclaredMethod("setOptionalIconsVisible",
					boolean.class);
			m.setAccessible(true);

			// 咀嚼enable參數旗標得出要顯示或隱藏圖示
			m.invoke(menu, enable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
