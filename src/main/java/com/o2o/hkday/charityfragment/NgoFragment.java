/*
 * Shows a grid of NGO vendors for one street, with classification tabs for filtering and paged
 * loading as the user scrolls. onCreateView builds the vendor and classification URLs from the
 * "streetid" extra, shows a progress dialog and fetches the classifications. Only after that reply
 * does ngoVendorsClient load the first page, and before it iniTab builds the tabs if there are
 * any. A tab change rewrites the filter part of ngo_list_url, resets the paging state and reloads
 * page one. Scrolling to the end runs GrabDataTask, which appends the next page to the same
 * vendor_list, guarded by page, has_more and load_generation.
 */
package com.o2o.hkday.charityfragment;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.CharityStreetActivity;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.R;
import com.o2o.hkday.ShopDetailAcitivity;
import com.o2o.hkday.adapter.NgoVendorListAdapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoVendor;
import com.o2o.hkday.model.StreetClassification;
import com.o2o.hkday.ui.AutoLoadListener;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

public class NgoFragment extends Fragment {
	private GridView ngo_list;
	/**
	 * Replaced by each first-page response and then grown in place by GrabDataTask, so item click
	 * positions index the same list the adapter shows.
	 */
	private ArrayList<NgoVendor> vendor_list = new ArrayList<NgoVendor>();
	private NgoVendorListAdapter mNgoVendorListAdapter;
	TabHost mStickyView;
	HorizontalScrollView tab_scroll;
	private TransparentProgressDialog progress;
	private View header_view, footer_view;
	private String ngo_list_url;
	private String ngo_tab_url;
	private StreetClassification[] street_classification;
	Button backToTop;
	/**
	 * Number of the last page asked for; the first-page request carries no page parameter and
	 * counts as page 1.
	 */
	private int page = 1;
	/**
	 * Incremented on every tab change so that page tasks started under the old filter discard
	 * their results.
	 */
	private int load_generation = 0;
	/**
	 * Cleared when a first page has fewer than 10 vendors or a later page comes back empty; the
	 * scroll callback loads nothing while it is false.
	 */
	private boolean has_more = true;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute.
	 */
	private ArrayList<NgoVendor> more_vendor;
	RelativeLayout switcher;
	/**
	 * Used both to append a filter and, through contains and split, to find and strip it again.
	 */
	private String CLASS_FILTER = "&filter_classification_id=";
	/**
	 * Holds CLASS_FILTER plus a classification id, or null while the "all" tab is selected.
	 */
	String class_urlpart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ngo_vendor_fragment,
				container, false);
		Intent intent = getActivity().getIntent();
		// Without the extra both URLs stay null.
		if (intent.hasExtra("streetid")) {
			String street_id = intent.getExtras().getString("streetid");
			ngo_list_url = Url.getNgoVendorUrl() + street_id;
			ngo_tab_url = Url.getNgoClassificationUrl() + street_id;
		}
		// Because a non-null root is passed, the header is attached to rootView and the returned
		// view is rootView itself, so the findViewById calls below search the whole fragment
		// layout.
		header_view = getActivity().getLayoutInflater().inflate(
				R.layout.staggergridview_header, (ViewGroup) rootView);
		// Integer division runs first: a screen width of 1080 gives 1080 / 3 * 2 = 720 for the
		// height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AppApplication.SCREENwidth, AppApplication.SCREENwidth / 3 * 2);
		switcher = (RelativeLayout) header_view.findViewById(R.id.switcher);
		switcher.setVisibility(View.GONE);
		tab_scroll = (HorizontalScrollView) header_view
				.findViewById(R.id.tabscroll);
		mStickyView = (TabHost) header_view.findViewById(R.id.mStickyView);
		switcher.setLayoutParams(lp);
		ngo_list = (GridView) rootView.findViewById(R.id.horizon_listview_street);
		footer_view = getActivity().getLayoutInflater().inflate(
				R.layout.foottext, null);
		progress = new TransparentProgressDialog(getActivity(),
				R.drawable.loading_rotation);
		// Dismissed by ngoVendorsClient or by any failure path in either request.
		progress.show();
		if (isAdded()) {
			ngoTabClient();
		}
		backToTop = (Button) rootView.findViewById(R.id.backtotop);
		backToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ngo_list.smoothScrollToPosition(0);

			}
		});
		return rootView;
	}

	private void removeFTView() {
	}

	/**
	 * Keeps at most one filter in the URL: it appends when none is present and otherwise strips
	 * the old one first. A null class_urlpart leaves the URL unchanged.
	 */
	private void addClassPart() {
		if (class_urlpart != null && !ngo_list_url.contains(CLASS_FILTER)) {
			ngo_list_url = ngo_list_url + class_urlpart;
		} else if (class_urlpart != null && ngo_list_url.contains(CLASS_FILTER)) {
			cutClassPart();
			ngo_list_url = ngo_list_url + class_urlpart;
		}

	}

	/**
	 * The vendor request is started from inside this success handler, so the tabs always exist
	 * before the grid is filled. A parse error or a failed request shows a toast and finishes the
	 * activity.
	 */
	private void ngoTabClient() {
		HkdayRestClient.get(ngo_tab_url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Gson gson = new Gson();
					street_classification = gson.fromJson(res,
							StreetClassification[].class);
					// With no classifications the tab strip is hidden and the list stays
					// unfiltered.
					if (street_classification != null && street_classification.length != 0) {
						iniTab();
					} else {
						mStickyView.setVisibility(View.GONE);
					}
					ngoVendorsClient();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dismissProgressDialog(progress);
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", e.toString());
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.networktimeout),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}

		});
	}

	/**
	 * Tab tags are "0" for "all" and i + 1 for classification i, so a tag minus one indexes
	 * street_classification; tag "3" selects element 2.
	 */
	private void iniTab() {
		mStickyView.setup();
		addTabAll();
		for (int i = 0; i < street_classification.length; i++) {
			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater
					.from(getActivity()).inflate(R.layout.tabwidget_street,
							null);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			// The tab height follows the screen width, e.g. 1080 / 11 = 98 pixels.
			tvTab.getLayoutParams().height = AppApplication.SCREENwidth / 11;
			tvTab.setText(street_classification[i].getClassification_name());

			mStickyView.addTab(mStickyView.newTabSpec(String.valueOf(i + 1))
					.setIndicator(tabIndicator).setContent(R.id.blank));
		}
		mStickyView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				centerTabItem(Integer.valueOf(tabId));
				// The URL is rewritten and the paging reset before the reload, so both the first
				// page and any later page tasks use the new filter.
				if (Integer.valueOf(tabId) > 0) {
					class_urlpart = CLASS_FILTER
							+ street_classification[Integer.valueOf(tabId) - 1].getClassification_type_id();
					addClassPart();
				} else {
					class_urlpart = null;
					cutClassPart();
				}
				removeFTView();
				progress.show();
				resetLoadMore();
				ngoVendorsClient();

			}
		});
		mStickyView.setCurrentTab(0);
	}

	/**
	 * Keeps only the text before the first CLASS_FILTER, so base + "&filter_classification_id=7"
	 * becomes base again. Anything that followed the filter is dropped too.
	 */
	private void cutClassPart() {
		if (ngo_list_url.contains(CLASS_FILTER)) {
			ngo_list_url = ngo_list_url.split(CLASS_FILTER)[0];
		}

	}

	private void addTabAll() {
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.tabwidget_street, null);
		TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
		tvTab.getLayoutParams().height = AppApplication.SCREENwidth / 11;
		tvTab.setText(getString(R.string.all));
		mStickyView.addTab(mStickyView.newTabSpec(String.valueOf(0))
				.setIndicator(tabIndicator).setContent(R.id.blank));
	}

	/**
	 * Scrolls the tab strip so the chosen tab sits about a third of the way in. With left 600, tab
	 * width 150 and screen 1080 it gives 600 + 50 - 360 = 290.
	 */
	private void centerTabItem(Integer position) {
		TabWidget tabWidget = mStickyView.getTabWidget();

		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// 按钮前边的左边
		int leftX = tabWidget.getChildAt(position).getLeft();
		int newX = leftX + tabWidget.getChildAt(position).getWidth() / 3
				- screenWidth / 3;

		// Tabs near the start would give a negative offset, so it is clamped to 0.
		if (newX < 0) {
			newX = 0;
		}
		// Animates the scroll view's scrollX property to the target over 300 ms.
		ObjectAnimator animator = ObjectAnimator
				.ofInt(tab_scroll, "scrollX", new int[] { newX }).setDuration(
						300);
		animator.start();

	}

	/**
	 * Loads page one of the current URL, replaces vendor_list, builds a new adapter and reattaches
	 * the listeners.
	 */
	private void ngoVendorsClient() {
		HkdayRestClient.get(ngo_list_url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Gson gson = new Gson();
					vendor_list = gson.fromJson(res,
							new TypeToken<ArrayList<NgoVendor>>() {
							}.getType());
					// Page size is taken to be 10, so a short first page means nothing more to
					// load.
					if (vendor_list.size() < 10) {
						has_more = false;
					} else {
						has_more = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dismissProgressDialog(progress);
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								getString(R.string.networkfailed),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					return;
				}
				// The response can arrive after the fragment has left its activity, and then the
				// grid is not touched.
				if (getActivity() != null) {
					mNgoVendorListAdapter = new NgoVendorListAdapter(
							getActivity().getApplicationContext(), vendor_list);
					ngo_list.setAdapter(mNgoVendorListAdapter);
					// Scroll paging and item clicks are wired only when the page has at least one
					// vendor.
					if (vendor_list.size() > 0) {
						AutoLoadListener autoLoadListener = new AutoLoadListener(
								callBack, floating_callback);
						ngo_list.setOnScrollListener(autoLoadListener);
						ngo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The detail URL is the main URL followed by the vendor's relative
								// href.
								String url = Url.getMainUrl()
										+ vendor_list.get(position).getHref();
								Intent intent = new Intent(getActivity(),
										ShopDetailAcitivity.class);
								intent.putExtra("shopdetailsurl", url);
								intent.putExtra("shopid", vendor_list.get(position).getVendor_id());
								intent.putExtra("streetname", CharityStreetActivity.street_name);
								startActivity(intent);

							}

						});
					}

				}

				// Reached on every success path that did not return early above.
				AppApplication.dismissProgressDialog(progress);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", e.toString());
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.networktimeout),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}

		});
	}

	AutoLoadListener.IsShowFloatingButton floating_callback = new AutoLoadListener.IsShowFloatingButton() {

		@Override
		public void isShow(int isShow) {
			// Only the value 1 shows the button. INVISIBLE hides it but keeps its place in the
			// layout.
			if (isShow == 1) {
				backToTop.setVisibility(View.VISIBLE);
			} else {
				backToTop.setVisibility(View.INVISIBLE);
			}
		}
	};
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute(int method) {
			// Only method 0 (the end of the list) is handled here.
			switch (method) {
			case 0:
				// load the next page while more results are expected
				if (has_more) {
					// The pre-increment means that after a reset the first scroll load asks for
					// page 2.
					new GrabDataTask().execute(++page);
				} 
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		AppApplication.dismissProgressDialog(progress);
		// Tasks finishing after this see a null list and skip the update.
		vendor_list = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * doInBackground runs the request off the main thread and onPostExecute merges the result. 200
	 * and 404 are this task's own success and failure codes, not the HTTP status.
	 */
	public class GrabDataTask extends AsyncTask<Integer, String, Integer> {
		// Tab change count when this task was created; a later tab change makes its page stale.
		private final int generation = load_generation;

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				MyHttpClient myHttpClient = new MyHttpClient();
				Gson gson = new Gson();
				// Reads ngo_list_url when the task runs, so it carries whatever filter is current
				// then.
				more_vendor = gson.fromJson(myHttpClient.executeReadRequest(ngo_list_url
								+ "&page=" + params[0]),
						new TypeToken<ArrayList<NgoVendor>>() {
						}.getType()); 
				return 200;
			} catch (Exception e) {
				e.printStackTrace();
				return 404;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Stale tasks return before touching page, because resetLoadMore has already set it
			// back to 1.
			if (generation != load_generation) {
				return;
			}
			if (result != 200) {
				// The page was not loaded, so the next scroll asks for it again.
				page--;
			}
			if (result == 200 && vendor_list != null) {
				// Copying and then clearing means each fetched page is added only once. A null or
				// empty page ends the paging.
				if (more_vendor != null && more_vendor.size() != 0) {
					vendor_list.addAll(more_vendor);
					more_vendor.clear();
				} else {
					has_more = false;
				}
				mNgoVendorListAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * has_more is not touched here; the new first-page response sets it.
	 */
	private void resetLoadMore() {
		page = 1;
		load_generation++;

	}
}
