/*
 * Shows a town-health storefront screen whose bottom tab bar swaps fragments into one container,
 * with an action-bar search that previews product matches as the user types. The title comes from
 * the "streetname" extra, "isblog" set to "1" opens the blog tab, and "streetid" shows full-screen
 * ads. Each text change calls searchproduct, which records the latest query under the activity
 * lock, installs a main-thread handler and starts a background fetch. The fetch keeps its result
 * only if its query is still the latest, then messages the handler, which binds the list.
 * Submitting a query opens a separate search screen, and returning results refresh the options
 * menu.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.Jsonparse.JsonParseSearchProductList;
import com.o2o.hkday.adapter.Searchproductadapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.SearchItemClickListener;
import com.o2o.hkday.model.SearchProductList;
import com.o2o.hkday.search.SearchActivity;
import com.o2o.hkday.townhealthfragment.TownHealthAboutFragment;
import com.o2o.hkday.townhealthfragment.TownHealthBlogFragment;
import com.o2o.hkday.townhealthfragment.TownHealthReservationFragment;
import com.o2o.hkday.ui.FullAdsView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TownHealthActivity extends BaseActivity {
	/**
	 * Latest query text, written on the main thread and read by the fetch thread; both sides guard
	 * it with the activity's monitor.
	 */
	String searchname;
	Message message;
	private RadioGroup radiogroup;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private RelativeLayout streetpage;
	private String streetname;
	Handler handler = null;
	private ListView searchproduct;
	private Searchproductadapter adapter;
	private SearchView searchView;
	/**
	 * Stays "0" unless the launching intent carries an "isblog" extra.
	 */
	private String isblog = "0";
	/**
	 * Shared with the adapter and item-click listener, so clearing it on collapse also empties
	 * what the adapter shows.
	 */
	List<SearchProductList> searchlist = new ArrayList<SearchProductList>();
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio1:
				TownHealthReservationFragment df = new TownHealthReservationFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.streetfrag_layout, df).commit();
				break;
			case R.id.radio2:
				TownHealthAboutFragment aboutfragment = new TownHealthAboutFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.streetfrag_layout, aboutfragment).commit();
				break;
			case R.id.radio3:
				Intent intent = new Intent(TownHealthActivity.this,
						UserSchedule1.class);
				startActivity(intent);
				// Re-checking the first tab fires this listener again, so after opening the
				// schedule screen the container goes back to the reservation fragment.
				radio1.setChecked(true);
				break;
			case R.id.radio4:
				TownHealthBlogFragment streetblog = new TownHealthBlogFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.streetfrag_layout, streetblog).commit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		setContentView(R.layout.townhealthpage);

		streetpage = (RelativeLayout) findViewById(R.id.townhealthpage);
		// Pushes content below the overlaid, transparent action bar by the app-wide top padding.
		streetpage.setPadding(0, (int) AppApplication.getPaddingtop(), 0, 0);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);

		searchproduct = (ListView) findViewById(R.id.searchlist);

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The tab bar spans the screen width and is 1/7.6 of it tall, so a 1080-pixel-wide screen
		// gives 1080 / 7.6 = 142.1, truncated to 142.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AppApplication.SCREENwidth,
				(int) (AppApplication.SCREENwidth / 7.6));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radiogroup.setLayoutParams(lp);
		radiogroup.setOnCheckedChangeListener(listener);

		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);

		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras() is dereferenced without a null
		// check.
		streetname = intent.getExtras().getString("streetname");
		setTitle(streetname);
		// Loads the reservation fragment first; when isblog is "1", the next check replaces it
		// with the blog fragment.
		radio1.setChecked(true);
		if(getIntent().hasExtra("isblog")){
			isblog = getIntent().getExtras().getString("isblog");
		}
		if (isblog.equals("1")) {
			radio4.setChecked(true);
		}
		if (intent.hasExtra("streetid")) {
			FullAdsView fullads = FullAdsView.getInstance(this);
			String streetid = intent.getExtras().getString("streetid");
			fullads.showAds(streetid);
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(streetname);

	}
	/**
	 * Called on every non-empty change of the search text. Each call installs a fresh handler that
	 * fills the result list on the main thread and then starts a new background fetch.
	 */
	public void searchproduct(String name){
		synchronized (this) {
			this.searchname = name;
		}
	
		// Each call replaces the shared handler, and the fetch thread reads this field only when
		// it finishes, so it posts to whichever handler is current at that moment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj == "searchsuccess") {
					// Builds a fresh adapter over the list the fetch just stored and passes the
					// current query to item clicks.
					adapter = new Searchproductadapter(TownHealthActivity.this,searchlist);
			        searchproduct.setAdapter(adapter);
			        SearchItemClickListener itemClickListener = new SearchItemClickListener(TownHealthActivity.this, searchlist, BaseItemClickListener.DETAIL,searchname);
			        searchproduct.setOnItemClickListener(itemClickListener);	
				}else{
					Toast.makeText(TownHealthActivity.this, "failed", Toast.LENGTH_SHORT).show();
				}
         }
		};
		new Thread(searchthread).start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar();
		// The search view and its listeners exist only on API 11 and above; below that, only the
		// cart badge is set up.
		if (Build.VERSION.SDK_INT >= 11) {
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
	        final MenuItem menuItem_search = menu.findItem(R.id.search);
	        if (Build.VERSION.SDK_INT >= 14) {
                menuItem_search
                        .setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                            // Called when the search action view is collapsed
                            public boolean onMenuItemActionCollapse(MenuItem item) {
                                // Collapsing hides the preview list and empties it, so the next
                                // expand starts blank.
                                searchproduct.setVisibility(View.GONE);
                                searchlist.clear();
                                if(adapter!=null){
                                adapter.notifyDataSetChanged();
                                }
                                return true;
                            }

                            // Called when the search action view is expanded
                            public boolean onMenuItemActionExpand(MenuItem item) {

                                searchproduct.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
            } else {
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                    @Override
                    public boolean onClose() {
                        searchproduct.setVisibility(View.INVISIBLE);
                        // Returning false lets the search view carry out its normal close after
                        // the list is hidden.
                        return false;
                    }
                });
            }
	        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	        searchView.setIconifiedByDefault(false);
	        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
        			ActionBar.LayoutParams.MATCH_PARENT,
        			ActionBar.LayoutParams.MATCH_PARENT);
	        searchView.setLayoutParams(params);
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
										Intent intent = new Intent(TownHealthActivity.this, SearchActivity.class);
						intent.putExtra("searchname", query);
						// The returning result reaches onActivityResult, which invalidates the
						// options menu so the cart and login state redraw.
						startActivityForResult(intent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
						return true;
									}
				
				@Override
				public boolean onQueryTextChange(String newText) {
				// An empty query starts no fetch and leaves the previous results in place.
				if(!newText.isEmpty()){
					searchproduct(newText);
				}
					return true;
				}
			});
	    }
		// prepare the hot count display
		RelativeLayout rl_cart = (RelativeLayout) menu.findItem(R.id.cart).getActionView();
		TextView tv_hot = (TextView) rl_cart.findViewById(R.id.hotlist_hot);
		updateHotCount(tv_hot);
		// Makes the custom cart action view open the cart when tapped, since a custom action view
		// does not route clicks through onOptionsItemSelected.
		new MyMenuItemStuffListener(rl_cart, "cart") {
			@Override
			public void onClick(View v) {
				gotocart();
			}
		};
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {

			// Reports result code 200 to whichever activity started this one before closing.
			setResult(200);
			finish();

		} else if (id == R.id.more) {
			toggle();
			return true;
		} else if(item.getItemId()==R.id.cart)
		{
			gotocart();
			return true;
		} else if(id == R.id.search){
			return true;}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (AppApplication.isHasLogin()) {
		}

		// Shows the filled cart icon whenever the shared cart list holds at least one item.
		if (!AppApplication.cart_list.isEmpty()) {
			MenuItem item = menu.findItem(R.id.cart);
			item.setIcon(R.drawable.activity_cart);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if ("YOUR_SECRET_HERE" == null) {
			Log.e("restart", "restart by dev_user");
			MainActivity2.restartApplication(TownHealthActivity.this);
		}
		
		// Paired with the deactivate call in onPause so analytics see each visible period.
		AppApplication.facebookActivateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppApplication.facebookDeactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the background drawables of the tab bar and its four buttons before the activity
		// is torn down.
		radiogroup.setBackgroundResource(0);
		radio1.setBackgroundResource(0);
		radio2.setBackgroundResource(0);
		radio3.setBackgroundResource(0);
		radio4.setBackgroundResource(0);
		System.gc();
		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
				&& requestCode == Request_ResultCode.RESERVATION_REQUEST_CODE) {
			// A successful login started from the reservation flow continues straight to booking.
			Intent intent = new Intent(this, Reservationbooking.class);
			getWindow().invalidatePanelMenu(0);
			startActivity(intent);
		}
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
				&& requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
			getWindow().invalidatePanelMenu(0);
		}

		// Runs on every result, so the menu is rebuilt even when neither request code matches.
		getWindow().invalidatePanelMenu(0);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Finishes the activity only when the UI is hidden and the app is in the background,
		// freeing its views under memory pressure.
		if (level >= TRIM_MEMORY_UI_HIDDEN) {// only when the UI is hidden and the app is in the background
			if (AppApplication.isBackground(this))
			finish();
			}
	}
	Runnable searchthread = new Runnable() {

		@Override
		public void run() {
			try {
				// Copies the query once so the encode, the fetch and the staleness check below all
				// use the same text.
				String query = searchname;
				String encodingname = URLEncoder.encode(query, "UTF-8");
				List<SearchProductList> result = JsonParseSearchProductList.getListItems(Url
						.getSearchUrl() + encodingname);
				synchronized (TownHealthActivity.this) {
					// Drops results for an outdated query: if the user typed "ab" and then "abc",
					// a late "ab" reply does not overwrite the list, though a message is still
					// sent.
					if (query.equals(searchname)) {
						searchlist = result;
					}
				}
				message = handler.obtainMessage();
				message.obj = "searchsuccess";
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including encoding or network errors, is turned into a "failed"
				// message that shows a short toast on the main thread.
				message = handler.obtainMessage();
				message.obj = "failed";
			}
			handler.sendMessage(message);

		}
	};

}
