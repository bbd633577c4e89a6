/*
 * Shows a paged grid of products for one listing source, chosen from the launching intent's
 * extras: a street id, a corporate offer flag, a scheme, or a B2B flag. It also shows an
 * auto-scrolling banner header, classification tabs and optional sort and filter dialogs.
 * onCreateView picks the URLs and starts the sort/filter request (only when a sort/filter base URL
 * exists), the tab request and the banner request, and the tab request then calls productsClient
 * to load the first page. The shared product_url string holds the current query, and the dialogs
 * and tabs rebuild it from the base URL plus sort, filter and classification parts, reset paging
 * and reload. Reaching the bottom fetches more pages in a GrabdataTask that appends to
 * product_list, while the scroll direction shows or hides the sort bar.
 */
package com.o2o.hkday.specificproductfragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseItemList;
import com.o2o.hkday.Jsonparse.JsonParseStreetHighlights;
import com.o2o.hkday.ProductPager;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.FilterListAdapter;
import com.o2o.hkday.adapter.FilterListExpanseAdapter;
import com.o2o.hkday.adapter.ProductHighlightAdapter;
import com.o2o.hkday.adapter.SortListAdapter;
import com.o2o.hkday.adapter.StreetProductListAdapter;
import com.o2o.hkday.anim.LargerAnim;
import com.o2o.hkday.anim.SmallerAnim;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.AnimationHelper;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.ProductItemClickListener;
import com.o2o.hkday.model.Filtering;
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.model.SortAndFilter;
import com.o2o.hkday.model.Sorting;
import com.o2o.hkday.model.StreetClassification;
import com.o2o.hkday.model.Street_Items_List;
import com.o2o.hkday.ui.AutoLoadListener;
import com.o2o.hkday.ui.TransparentProgressDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpecificProductFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Current listing request URL, rebuilt by sort, filter and tab changes; load-more appends
	 * "&page=N" to it, and addClassPart keeps the classification segment at its tail.
	 */
	private String product_url;
	private String streetTabUrl;
	private String streetSortFilterUrl;
	/**
	 * Base that the sort and filter parts are appended to; when it is null the sort bar is hidden
	 * and the sort/filter request is never made.
	 */
	private String streetSortFilterBaseUrl;
	private String highlight_url;
	private TransparentProgressDialog progress;
	/**
	 * Tabs parsed from the tab URL; tab tag k greater than 0 maps to index k-1, and tag 0 is the
	 * extra "all" tab.
	 */
	private StreetClassification[] street_classification;
	GridView street_product;
    private List<Street_Items_List> product_list=new ArrayList<Street_Items_List>();
    private List<Street_Items_List> more_product;
    private List<Highlight> streetHighlight = new ArrayList<Highlight>();
    private List<View> highlight_item = new ArrayList<View>();
    RelativeLayout switcher;
	TabHost mStickyView;
	HorizontalScrollView  tabscroll;
    StreetProductListAdapter  mStreetProductListAdapter;
    /**
     * Last requested page; the first full load counts as page 1, each load-more pre-increments it
     * and resetLoadMore sets it back to 1.
     */
    private int page=1;
    CirclePageIndicator mIndicator;
    private View header_view;
    private View footer_view;
    /**
     * First visible grid position seen by the previous onScroll call, used to detect downward
     * scrolling.
     */
    int myLastVisiblePos=0;
//    member variables for sort and filter
    private Button sort;
    private Button filter;
    private Dialog sort_dialog;
	private Dialog filter_dialog;
	private LinearLayout sort_layout;
	private TextView custom;
	private TextView cancel;
	private TextView confirm;
	private ListView sort_list;
	private ListView filter_list;
    private LinearLayout clear_layout;
    private LinearLayout back_layout;
    private SortAndFilter sort_filter;
    private FilterListExpanseAdapter filter_expanse_adapter;
    /**
     * Non-null only after "clear all" is tapped in the open filter dialog; confirm applies its
     * empty selection and then nulls it, and filterDialog nulls it on every open.
     */
    private FilterListExpanseAdapter clear_filter_expanse_adapter=null;
    private SortListAdapter sort_adapter;
    private FilterListAdapter filter_adapter;
    private String sort_title;
    /**
     * False while a header resize animation is running, so that no second animation starts on top
     * of it.
     */
    private boolean scrolllistenerable=true;
    /**
     * True once the header has been shrunk, so it shrinks only once until the grow animation ends.
     */
    private boolean hassmall=false;
	/**
	 * Gates load-more; set false when a page returns fewer than 10 items or a load-more page comes
	 * back empty.
	 */
	private boolean hasmore=true;
	private TextView no_product;
	/**
	 * 1 while the filter dialog lists filter categories, 2 while it lists the options of one
	 * category.
	 */
	private int click_type=1;
	AutoScrollViewPager  product_highlight;
	/**
	 * CLASSFILTER plus the selected tab's classification id, or null when the "all" tab is
	 * selected.
	 */
	String class_urlpart;
	private String CLASSFILTER="&filter_classification_id=";
	Animation animation;
  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.street_product_fragment, container, false);
		Intent intent =getActivity().getIntent();
		// The first matching extra wins, in the order streetid, isCorporateOffer, scheme, isB2b;
		// if none matches, or the matching flag is false, every URL field keeps its null default.
		if(intent.hasExtra("streetid")){
		  String street_id=intent.getExtras().getString("streetid");
		  product_url = Url.getSpecificListUrl()+street_id;
		  highlight_url=Url.getStreetproducthighlighturl()+street_id;
		  streetSortFilterBaseUrl=Url.getSpecificListUrl()+street_id;
		  streetSortFilterUrl=Url.getSpecificListSortFilterUrl()+street_id;
		  streetTabUrl=Url.getSpecificListClassificationUrl()+street_id;
		}else if(intent.hasExtra("isCorporateOffer")){
			if(intent.getExtras().getBoolean("isCorporateOffer")){
				product_url=Url.getCorporateCodeProductUrl();
				// The corporate base differs from product_url only by a trailing "/", which comes
				// before the appended sort part.
				streetSortFilterBaseUrl=Url.getCorporateCodeProductUrl()+"/";
				streetSortFilterUrl=Url.getCorporateCodeSortFilterUrl();
				highlight_url=Url.getCorporateCodeBannerUrl();
				streetTabUrl=Url.getCorporateCodeTabUrl();
			}
		}else if(intent.hasExtra("scheme")){
			String street_id=intent.getExtras().getString("scheme");
			product_url = Url.getSpecificSchemeUrl()+street_id;
			// Schemes have no banner, so highlightClient hides the switcher.
			highlight_url=null;
			streetSortFilterBaseUrl=Url.getSpecificSchemeUrl()+street_id;
			streetSortFilterUrl=Url.getSpecificListSortFilterSchemeUrl()+street_id;
			streetTabUrl=Url.getSpecificListClassificationSchemeUrl()+street_id;
		}else if(intent.hasExtra("isB2b")){
			if(intent.getExtras().getBoolean("isB2b")){
				product_url=Url.getB2bListUrl();
				// A null base hides the sort bar and skips sortClient, even though a sort/filter
				// URL is assigned.
				streetSortFilterBaseUrl=null;
				streetSortFilterUrl=Url.getB2bListSortFilterUrl();
				highlight_url=Url.getB2bBanner();
				streetTabUrl=Url.getB2bClassificationUrl();
			  }
		}

		sort_layout =(LinearLayout) rootView.findViewById(R.id.sortlay);
		if(streetSortFilterBaseUrl==null){
			sort_layout.setVisibility(View.GONE);
		}else{
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( AppApplication.SCREENwidth, (int) (AppApplication.SCREENwidth/8.53));
			param.addRule(RelativeLayout.ALIGN_TOP, R.id.horizon_listview_street);
			sort_layout.setLayoutParams(param);
			sort = (Button)rootView.findViewById(R.id.sort);
			sort.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The buttons do nothing until sortClient has parsed sort_filter and the
					// matching list is non-empty.
					if(sort_filter!=null&&sort_filter.getSorting()!=null&&sort_filter.getSorting().size()>0){
					sortDialog();}
				}
			});
	
			filter = (Button)rootView.findViewById(R.id.filter);
			filter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sort_filter!=null&&sort_filter.getFiltering()!=null&&sort_filter.getFiltering().size()>0){
					filterDialog();}
				}
			});
		}
		
		no_product=(TextView)rootView.findViewById(R.id.no_product);
		
		// Passing a root with the two-argument inflate attaches the header to rootView and returns
		// rootView, so the following lookups search the whole fragment tree.
		header_view= getActivity().getLayoutInflater().inflate(R.layout.staggergridview_header, (ViewGroup) rootView);
		product_highlight=(AutoScrollViewPager)header_view.findViewById(R.id.horizon_listview_highlight);
		// The banner is two-thirds of the width, computed with integer division first: 1080 gives
		// 360*2 = 720, 1000 gives 333*2 = 666.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,AppApplication.SCREENwidth/3*2);
        switcher=(RelativeLayout) header_view.findViewById(R.id.switcher);
        tabscroll = (HorizontalScrollView) header_view.findViewById(R.id.tabscroll);
	    mStickyView = (TabHost) header_view.findViewById(R.id.mStickyView);

	    switcher.setLayoutParams(lp);

		mIndicator = (CirclePageIndicator) header_view.findViewById(R.id.indicator);
		final float density = getResources().getDisplayMetrics().density;	
        mIndicator.setRadius(3 * density);
        mIndicator.setPageColor(0x26000000);
        mIndicator.setFillColor(0xFF5EC7CD);
        mIndicator.setStrokeColor(0);
        mIndicator.setStrokeWidth(0.5f);	
		
		street_product=(GridView)rootView.findViewById(R.id.horizon_listview_street);
		if(streetSortFilterBaseUrl!=null){
		street_product.setPadding(0, (int) (AppApplication.SCREENwidth/8.53), 0, 0);
		// With clipping off, rows scrolled up are still drawn in the padded strip under the sort
		// bar instead of being cut off at its edge.
		street_product.setClipToPadding(false);}
		footer_view= getActivity().getLayoutInflater().inflate(R.layout.foottext,null);
		
		progress=new TransparentProgressDialog(getActivity(),
				R.drawable.loading_rotation);
		progress.show();
	    // The three requests run concurrently; products load only once the tab request completes,
	    // so the first product request never carries a class part.
	    if(isAdded()){
	    	if(streetSortFilterBaseUrl!=null){
	        sortClient();}
	        streetTabClient();
	        highlightClient();} 
		return rootView;
				  
	}

	/**
	 * Builds a new dialog on every open, listing sort_adapter's options; confirm rebuilds
	 * product_url from the base, the sort part and the applied filter part, re-adds the class
	 * part, resets paging and reloads. Every way of dismissing it refreshes the sort button
	 * background.
	 */
	private void sortDialog() {
		sort_dialog = new Dialog(getActivity());
		sort_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View detail_layout = View.inflate(getActivity(), R.layout.sort_layout,
				null);

		sort_dialog.setContentView(detail_layout);

		sort_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		sort_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				sortButton();
			}
		});

		clear_layout = (LinearLayout) detail_layout
				.findViewById(R.id.clear_layout);
		clear_layout.setVisibility(View.GONE);
		custom = (TextView) detail_layout.findViewById(R.id.custom);
		custom.setText(sort_title);
		cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_dialog.dismiss();
			}
		});

		confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative selection means nothing is chosen, so the applied item and the title
				// stay unchanged.
				if (sort_adapter.getSelectedItem() >= 0) {
					sort_adapter.setAppliedItem(sort_adapter.getSelectedItem());
					sort_title = ((Sorting) sort_filter.getSorting()
							.get(sort_adapter.getSelectedItem()))
							.getSorting_type();
				}
				cutClassPart();
				if (filter_expanse_adapter != null) {

					product_url = streetSortFilterBaseUrl
							+ sort_adapter.getSortPartUrl()	+ filter_expanse_adapter.getFilterPartUrl();
				} else {
					product_url = streetSortFilterBaseUrl+ sort_adapter.getSortPartUrl();
				}
				// Re-appends the current tab's classification filter so that a sort change keeps
				// the selected tab.
				addClassPart();
				Log.e("product_url", product_url);
				sort_dialog.dismiss();
				resetLoadMore();
				progress.show();
				productsClient();
			}
		});

		sort_list = (ListView) detail_layout.findViewById(R.id.sort_list);
		sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap only marks the selection; nothing is applied until confirm. Setting the
				// adapter again redraws the rows.
				sort_adapter.setSelectedItem(position);
				sort_list.setAdapter(sort_adapter);
				sort_adapter.notifyDataSetChanged();

			}
		});
		// Reopening discards an unconfirmed selection by restoring the applied item.
		sort_adapter.setSelectedItem(sort_adapter.getAppliedItem());
		sort_list.setAdapter(sort_adapter);

		sort_dialog.show();

	}

	/*
	 * to separate sort/filter and class part and append the class part to
	 * sort/filter
	 */
	private void addClassPart() {
		// If the URL lacks CLASSFILTER, the class part is appended; otherwise everything from the
		// first CLASSFILTER on is cut and the new part appended. E.g.
		// "...&sort=x&filter_classification_id=3" with "&filter_classification_id=5" becomes
		// "...&sort=x&filter_classification_id=5". A null class_urlpart leaves the URL unchanged.
		if (class_urlpart != null && !product_url.contains(CLASSFILTER)) {
			product_url = product_url + class_urlpart;
		} else if (class_urlpart != null && product_url.contains(CLASSFILTER)) {
			cutClassPart();
			product_url = product_url + class_urlpart;
		}
	}

	/**
	 * Two-level list in one dialog: filter_adapter lists the categories, a category tap switches
	 * to filter_expanse_adapter's options, and back or an option pick returns to the categories.
	 * The full map holds pending choices and the applied map holds confirmed ones; unconfirmed
	 * choices are reset to the applied ones on each open.
	 */
	private void filterDialog() {
		click_type = 1;
		clear_filter_expanse_adapter = null;

		filter_dialog = new Dialog(getActivity());
		filter_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View detail_layout = View.inflate(getActivity(), R.layout.sort_layout,
				null);

		filter_dialog.setContentView(detail_layout);

		filter_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		filter_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				filterButton();
			}
		});

		clear_layout = (LinearLayout) detail_layout
				.findViewById(R.id.clear_layout);
		clear_layout.setVisibility(View.VISIBLE);
		TextView clear_all = (TextView) detail_layout
				.findViewById(R.id.clear_all);
		clear_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index -1 builds an adapter whose full map serves as the cleared selection; it is
				// only shown in the list until confirm applies it.
				clear_filter_expanse_adapter = new FilterListExpanseAdapter(
						getActivity(), sort_filter.getFiltering(), -1);
				filter_adapter.setFullMap(clear_filter_expanse_adapter
						.getFullMap());
				filter_list.setAdapter(filter_adapter);
				filter_adapter.notifyDataSetChanged();
			}
		});

		back_layout = (LinearLayout) detail_layout
				.findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click_type = 1;
				back_layout.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				confirm.setEnabled(true);
				confirm.setVisibility(View.VISIBLE);
				clear_layout.setVisibility(View.VISIBLE);
				// Copies the pending option choices into the category list so that it reflects
				// them. The expanse adapter exists here because back is shown only after a
				// category tap has created it.
				filter_adapter.setFullMap(filter_expanse_adapter.getFullMap());
				filter_list.setAdapter(filter_adapter);
				filter_adapter.notifyDataSetChanged();
			}
		});

		custom = (TextView) detail_layout.findViewById(R.id.custom);
		custom.setText(getString(R.string.filter));
		cancel = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filter_dialog.dismiss();
			}

		});

		confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cutClassPart();
				if (filter_expanse_adapter != null) {

					// Without "clear all", the pending choices become applied in both adapters and
					// their filter part goes into the URL.
					if (clear_filter_expanse_adapter == null) {
						filter_expanse_adapter.setAppliedMap(filter_expanse_adapter
								.getFullMap());
						filter_adapter
								.setAppliedMap(filter_expanse_adapter.getFullMap());
						filter_adapter
								.setFullMap(filter_expanse_adapter.getFullMap());
						product_url = streetSortFilterBaseUrl
								+ sort_adapter.getSortPartUrl()
								+ filter_expanse_adapter.getFilterPartUrl();
					} else {
						// After "clear all", the cleared map becomes both pending and applied in
						// both adapters, and its filter part is used.
						filter_expanse_adapter
								.setAppliedMap(clear_filter_expanse_adapter
										.getFullMap());
						filter_expanse_adapter
								.setFullMap(clear_filter_expanse_adapter
										.getFullMap());
						filter_adapter
								.setAppliedMap(clear_filter_expanse_adapter
										.getFullMap());
						filter_adapter.setFullMap(clear_filter_expanse_adapter
								.getFullMap());
						product_url = streetSortFilterBaseUrl
								+ sort_adapter.getSortPartUrl()
								+ clear_filter_expanse_adapter
										.getFilterPartUrl();
						clear_filter_expanse_adapter = null; // clear anyway
					}
				} else {

					product_url = streetSortFilterBaseUrl
							+ sort_adapter.getSortPartUrl();
				}
				addClassPart();
				filter_dialog.dismiss();
				resetLoadMore();
				progress.show();
				productsClient();
			}
		});

		filter_list = (ListView) detail_layout.findViewById(R.id.sort_list);
		filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (click_type) {

				case 1:
					// Created lazily on the first category tap for that position; later taps reuse
					// it and only switch which category it shows.
					if (filter_expanse_adapter == null) {
						filter_expanse_adapter = new FilterListExpanseAdapter(
								getActivity(), sort_filter.getFiltering(),
								position);
					} else {
						filter_expanse_adapter
								.setPreviousSelectedItem(position);
					}

					filter_list.setAdapter(filter_expanse_adapter);
					filter_expanse_adapter.notifyDataSetChanged();
					custom.setText(((Filtering) sort_filter.getFiltering().get(position))
							.getFiltering_type());
					confirm.setVisibility(View.INVISIBLE);
					confirm.setEnabled(false);
					cancel.setVisibility(View.GONE);
					clear_layout.setVisibility(View.GONE);
					back_layout.setVisibility(View.VISIBLE);
					click_type = 2;
					break;

				case 2:
					// Records the tapped option, then performClick on back returns to the category
					// level and re-enables confirm.
					filter_expanse_adapter.selectItem(position);
					filter_list.setAdapter(filter_expanse_adapter);
					filter_expanse_adapter.notifyDataSetChanged();
					back_layout.performClick();
				}

			}
		});
		// Drops unconfirmed choices from a previous, cancelled open by copying the applied map
		// back into the pending one.
		if (filter_expanse_adapter != null) {
			filter_expanse_adapter.setFullMap(filter_expanse_adapter
					.getAppliedMap());
		}
		filter_adapter.setFullMap(filter_adapter.getAppliedMap());
		filter_list.setAdapter(filter_adapter);
		filter_dialog.show();

	}

	private void filterButton() {
		Log.e("producturl", product_url);
		// CLASSFILTER also begins with "&filter", so it is removed first; e.g.
		// "...&filter_classification_id=5" alone leaves no "&filter" and keeps the plain button.
		if (product_url.replace(CLASSFILTER, "").contains("&filter")) {
			filter.setBackgroundResource(R.drawable.filter_has_button);
		} else {
			filter.setBackgroundResource(R.drawable.button_filter);
		}
	}

	private void sortButton() {
		Log.e("product_url", product_url);
		// The plain button shows when there is no "&sort" or when the URL contains
		// "discount_rate"; any other sort shows the marked button.
		if (!product_url.contains("&sort")) {
			sort.setBackgroundResource(R.drawable.button_sort);
		} else {
			if (!product_url.contains("&sort")
					|| (product_url.contains("&sort") && product_url
							.contains("discount_rate"))) {
				sort.setBackgroundResource(R.drawable.button_sort);
			} else {
				sort.setBackgroundResource(R.drawable.sort_has_button);
			}
		}
	}

	

	/*
	 * load the classification tabs, or go straight to the products when there is no tab url
	 */
	private void streetTabClient(){
		// With no tab URL the tab bar is hidden and products load at once; otherwise they load
		// after the tabs are built.
		if(streetTabUrl!=null){
	HkdayRestClient.get(streetTabUrl, null,
		    new AsyncHttpResponseHandler(){
		    	
		    	@Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	            	try {
	            		String res = new String(response,"UTF-8");
						Gson gson=new Gson();
						street_classification = gson.fromJson(res, StreetClassification[].class);
						// A null or empty classification array hides the tab bar, and products are
						// loaded in either case; a parse error closes the activity.
						if(street_classification!=null&&street_classification.length!=0)
						iniTab();
						else 
						mStickyView.setVisibility(View.GONE); 
						productsClient();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("error", e.toString());
						 AppApplication.dismissProgressDialog(progress);
						 if (getActivity()!=null){
						 Toast.makeText(getActivity(),
								 getString(R.string.networkfailed),
								 Toast.LENGTH_SHORT).show();
						 getActivity().finish();}
					}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	AppApplication.dismissProgressDialog(progress);
            	Log.e("error", e.toString());
            	if(getActivity()!=null){
            		Toast.makeText(getActivity(),
            				getString(R.string.networktimeout),
            				Toast.LENGTH_SHORT).show();
            		getActivity().finish();}
            }
    		    
		    });
		}else{
			mStickyView.setVisibility(View.GONE); 
			productsClient();
		}
	}
	
	 /*
     * initialize tab bar and set onchange listener
     */
    private void iniTab() {
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        mStickyView.setup();

        addTabAll();
        
        for (int i = 0; i < street_classification.length; i++) {
            RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tabwidget_street, null);
            TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
            tvTab.getLayoutParams().height = AppApplication.SCREENwidth / 11;
            tvTab.setText(street_classification[i].getClassification_name());
            // Tab tags are the strings "1" to "n", so the change listener can parse them back into
            // an index.
            mStickyView.addTab(mStickyView.newTabSpec(String.valueOf(i + 1))
                    .setIndicator(tabIndicator).setContent(R.id.blank));
        }

        mStickyView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
             centerTabItem(Integer.valueOf(tabId));
                if(Integer.valueOf(tabId)>0){
                   // Builds the class part from the tab's classification id and puts it at the
                   // URL's tail, then reloads from page 1.
                   class_urlpart=CLASSFILTER + street_classification[Integer.valueOf(tabId)-1].getClassification_type_id();
                   addClassPart();
               }else{
            	   class_urlpart=null;
            	   cutClassPart();
               }                    
               progress.show(); 
               resetLoadMore();
               productsClient();
          }
        });

        mStickyView.setCurrentTab(0);

    }
    
    /**
     * Keeps only the text before the first CLASSFILTER, e.g. "a&sort=b&filter_classification_id=3"
     * becomes "a&sort=b".
     */
    private void cutClassPart(){
    	if(product_url.contains(CLASSFILTER)){
    		product_url=product_url.split(CLASSFILTER)[0];
    	}
    }

    /*
     * add to ALL to be the first tab
     */
    private void addTabAll(){
    	  RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tabwidget_street, null);
          TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
          tvTab.getLayoutParams().height = AppApplication.SCREENwidth / 11;
          tvTab.setText(getString(R.string.all));
          mStickyView.addTab(mStickyView.newTabSpec(String.valueOf(0))
                  .setIndicator(tabIndicator).setContent(R.id.blank));
          
    }
    
    /**
     * Scrolls the tab strip so the point one-third into the tab lines up with one-third of the
     * screen, clamped at 0. E.g. a tab at left 900, width 300, on a 1080 screen gives 900+100-360
     * = 640.
     */
    private void centerTabItem(Integer position){
        TabWidget tabWidget = mStickyView.getTabWidget();  
        int screenWidth= getActivity().getWindowManager().getDefaultDisplay().getWidth();
	        int leftX = tabWidget.getChildAt(position).getLeft();  
	        int newX =leftX+tabWidget.getChildAt(position).getWidth()/3-screenWidth/3; 
	        if(newX<0)
	        	newX=0;     
	        ObjectAnimator animator = ObjectAnimator.ofInt(tabscroll, "scrollX", newX).setDuration(300);
	        animator.start();
     }

	/**
	 * Replaces product_list with the first page and a new adapter; the auto-load and item click
	 * listeners are attached only when the page is non-empty, otherwise the empty-state text
	 * shows.
	 */
	private void productsClient() {
		
		HkdayRestClient.get(product_url, null,
			    new AsyncHttpResponseHandler(){
			    	
			    	@Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		            	
		        		try {
		            		String res = new String(response,"UTF-8");
		            		product_list = JsonParseItemList.getListItems(res);
		            		 // A page with fewer than 10 items is taken as the last, which stops
		            		 // load-more.
		            		 if(product_list.size()<10){
					            	hasmore=false;
					            }else{
					            	hasmore=true;
					        }
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							AppApplication.dismissProgressDialog(progress);
							if (getActivity()!=null){
							Toast.makeText(getActivity(),
									getString(R.string.networkfailed),
									Toast.LENGTH_SHORT).show();
							getActivity().finish();}
							return;
						}
		        		if(getActivity()!=null){
		  		       mStreetProductListAdapter = new StreetProductListAdapter(getActivity()
		                        .getApplicationContext(), product_list);
		               street_product.setAdapter(mStreetProductListAdapter);
					        if(product_list.size()>0){
					        	no_product.setVisibility(View.GONE);
					            // The scroll listener is an AutoLoadListener driving callBack,
					            // which handles both load-more and sort bar visibility.
					            AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
					        	street_product.setOnScrollListener(autoLoadListener);
					        	ProductItemClickListener productItemClickListener= 
										new ProductItemClickListener(getActivity(), product_list, BaseItemClickListener.PAGER);
								street_product.setOnItemClickListener(productItemClickListener);							
							}else{
					            no_product.setVisibility(View.VISIBLE); 
						}
		        		}
		        		AppApplication.dismissProgressDialog(progress);
		            }
	
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		            	AppApplication.dismissProgressDialog(progress);
		            	Log.e("error", e.toString());
		            	if(getActivity()!=null){
		            		Toast.makeText(getActivity(),
		            				getString(R.string.networktimeout),
		            				Toast.LENGTH_SHORT).show();
		            		getActivity().finish();}
		            }
			    }); 

	}
	private void startProductDetail(int position) {

		// Opens ProductPager with a one-element URL list for the item at this position, with
		// request code 2, through the activity.
		String productdetailurl = Url.getProductUrl()
				+ product_list.get(position).getProduct_id();
		ArrayList<String> detailsurl = new ArrayList<String>();
		detailsurl.add(productdetailurl);
		Intent intent = new Intent(
				getActivity().getApplicationContext(),
				ProductPager.class);
		intent.putExtra("detailsurl", detailsurl);
		intent.putExtra("streetname", getActivity().getTitle());
		getActivity().startActivityForResult(
				intent,
				2);
	}
	
	private void highlightClient() {
		// With no banner URL, or when the request fails, the whole switcher is hidden.
		if(highlight_url!=null){
			HkdayRestClient.get(highlight_url, null,
				    new AsyncHttpResponseHandler(){
				    	@Override
				        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		            	try {
		            		String res = new String(response,"UTF-8");
							streetHighlight = JsonParseStreetHighlights
									.getListhightlight(res);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							 AppApplication.dismissProgressDialog(progress);
							 if (getActivity()!=null){
							 Toast.makeText(getActivity(),
									 getString(R.string.networkfailed),
									 Toast.LENGTH_SHORT).show();
							 getActivity().finish();}
							 return;
						}
		            	if(getActivity()!=null){
			        		 if (streetHighlight.size() > 0) {

									product_highlight.setVisibility(View.VISIBLE);

									LayoutInflater mInflater = getActivity()
											.getLayoutInflater();
									// Each banner page gets the switcher's size, width by
									// two-thirds of the width.
									RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
											AppApplication.SCREENwidth,
											AppApplication.SCREENwidth / 3 * 2);
									for (int i = 0; i < streetHighlight.size(); i++) {
										View item = mInflater.inflate(
												R.layout.main_highlight, null);
										RelativeLayout img_list = (RelativeLayout) item
												.findViewById(R.id.img_list);
										img_list.setLayoutParams(itemParams);
										highlight_item.add(item);
									}

									ProductHighlightAdapter productHighlightAdapter = new ProductHighlightAdapter(
											getActivity(), highlight_item,
											streetHighlight);
									product_highlight
											.setAdapter(productHighlightAdapter);
									// Pages advance every 5000 ms; a duration factor of 6
									// lengthens each page transition.
									product_highlight.setInterval(5000);
									product_highlight.startAutoScroll();
									product_highlight.setBorderAnimation(false);
									product_highlight.setScrollDurationFactor(6);
									mIndicator.setViewPager(product_highlight);	

								} else {
									// No banners: the switcher, including the indicator, is
									// hidden.
									switcher.setVisibility(View.GONE);
		            	}
            		}
		            }

		            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	            	AppApplication.dismissProgressDialog(progress);
	            	Log.e("error", e.toString());
	            	if(isAdded()){
	            	Toast.makeText(getActivity(),
        					getString(R.string.networktimeout),
        					Toast.LENGTH_SHORT).show();}
	            	switcher.setVisibility(View.GONE);
	            }
			    	
			    });
		}else{
			switcher.setVisibility(View.GONE);
		}
			
		}
	
	/**
	 * Parses the sort/filter options and builds both adapters, then preselects and applies the
	 * sorting whose type id equals "6" and uses its name as the dialog title. If none matches,
	 * nothing is preselected and sort_title stays null. On a parse error or request failure both
	 * buttons are disabled.
	 */
	private void sortClient() {
		HkdayRestClient.get(streetSortFilterUrl, null,
			    new AsyncHttpResponseHandler(){
			    	@Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		            	try {
		            		String res = new String(response,"UTF-8");
		            		Gson gson=new Gson();
		            		sort_filter = gson.fromJson(res, SortAndFilter.class);

							sort_adapter = new SortListAdapter(getActivity(),
									sort_filter.getSorting());
							filter_adapter = new FilterListAdapter(
									getActivity(), sort_filter.getFiltering());
							if (sort_filter.getSorting() != null) {
								for (int i = 0; i < sort_filter.getSorting()
										.size(); i++) {
									if (((Sorting) sort_filter.getSorting().get(i))
											.getSorting_type_id().equals("6")) {

										sort_adapter.setSelectedItem(i);
										sort_adapter.setAppliedItem(i);
										sort_title = ((Sorting) sort_filter.getSorting()
												.get(i)).getSorting_type();
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", e.toString());
							if (isAdded()) {
								Toast.makeText(getActivity(),
										getString(R.string.networkfailed),
										Toast.LENGTH_SHORT).show();
							}
							sort.setEnabled(false);
							filter.setEnabled(false);
						}

		        	}
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		            	AppApplication.dismissProgressDialog(progress);
		            	Log.e("error", e.toString());
		               if (isAdded()) {
		            	   Toast.makeText(getActivity(),
		            			   getString(R.string.networktimeout),
		            			   Toast.LENGTH_SHORT).show();
		               }
		               sort.setEnabled(false);
		               filter.setEnabled(false);
		           }
			    	
			    });
		}

	
	  //call back listener for loading more data
    AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
       @Override
       public void execute(int state) {
        // if scroll bottom, then start loading more data
        	switch(state){
        	   case 0:
        		   if(hasmore){
                   // The pre-increment means the first load-more requests page 2 after the full
                   // load of page 1.
                   new GrabdataTask().execute(++page);}
                   break;
                   
        	   case 1:
        		   if(streetSortFilterBaseUrl!=null&&sort_layout.getVisibility()!=View.GONE){
        			   sort_layout.setVisibility(View.GONE); 
        			   sort_layout.startAnimation(AnimationHelper.hideToTop(getActivity()));

        		   }
        		   break;
        	   case 2:
        		   if(streetSortFilterBaseUrl!=null&&sort_layout.getVisibility()!=View.VISIBLE){
        			   sort_layout.setVisibility(View.VISIBLE);
        			   sort_layout.setAnimation(AnimationHelper.showFromTop(getActivity()));

        		   }
        		   break;
        	} 
       }
    };
    
    
    @Override
    public void onDestroy() {
    	 // Nulling the lists makes a GrabdataTask that finishes later drop its page through the
    	 // startList check.
    	 AppApplication.dismissProgressDialog(progress);
	     scrolllistenerable=true;
	     hassmall=false;
		 product_list = null;
		 streetHighlight = null;
		 System.gc();
	      
		super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The banner scrolls only while the fragment is resumed; onPause stops it.
    	product_highlight.startAutoScroll();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	product_highlight.stopAutoScroll();
    }
    
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // When scrolling stops at the top, LargerAnim, built from the heights width*2/3 and
	    // width/5, runs on the switcher for 200 ms. It blocks new animations while running and
	    // clears hassmall when it ends so the header can shrink again.
	    if ((scrollState == SCROLL_STATE_IDLE)&&scrolllistenerable&&(view.getFirstVisiblePosition()==0)) {
	    animation=new LargerAnim(switcher,AppApplication.SCREENwidth/3*2,AppApplication.SCREENwidth/5);    	
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				scrolllistenerable=false;
 		
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				scrolllistenerable=true;
				hassmall=false; 
			}
		});
        animation.setDuration(200);
	    switcher.setAnimation(animation);
	    }

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 int currentFirstVisPos = view.getFirstVisiblePosition();
		  
         // The first move of the first visible position downward, while no animation runs, starts
         // SmallerAnim once. hassmall stays true until the grow animation resets it.
         if((currentFirstVisPos > myLastVisiblePos)&&scrolllistenerable&&(!hassmall)) {

        	   hassmall=true;
        	   animation=new SmallerAnim(switcher,AppApplication.SCREENwidth/5,AppApplication.SCREENwidth/3*2);
               animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					scrolllistenerable=false;
		
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					scrolllistenerable=true;

				}
			});
			 animation.setDuration(200);
			 switcher.setAnimation(animation); 
                  }
         
          // Updated on every callback, so the comparison is always between consecutive scroll
          // events.
          myLastVisiblePos = currentFirstVisPos; 
	}
	  /*
     * reset page to be 1 if user change the sort, filter or category
     */
    private void resetLoadMore(){
    	page=1;
    }
    
    
	  /**
	   * Fetches one more page on a background thread. The result is 200 on success and 404 for any
	   * exception, not the HTTP status. On the UI thread the items are appended only if
	   * product_list is still the list captured when the task was created, because a sort, filter
	   * or tab reload replaces that list and a stale page must not mix in.
	   */
	  public class GrabdataTask  extends AsyncTask<Integer, String, Integer> {

	    	// The list shown when this page was requested; a newer full load replaces it.
	    	private final List<Street_Items_List> startList = product_list;
	     
	    	@Override
			protected Integer doInBackground(Integer... params){
				 Integer responseStatus=200;
			      try {
						MyHttpClient myHttpClient = new MyHttpClient();
						// The page number is appended to the current query, read when the task
						// runs.
						String responseReturn = myHttpClient.executeReadRequest(product_url+"&page="+params[0]);						
						more_product=  JsonParseItemList.getListItems(responseReturn);						
						return responseStatus;
						
					} catch (Exception e) {
						Log.e("producterror",e.toString());
						responseStatus=404;
						return responseStatus;
					}	
			}
	    	
	    	@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(result==200){
					if(product_list!=null&&product_list==startList){
						if(more_product==null||more_product.size()==0){
							hasmore=false;
						}
						product_list.addAll(more_product);
						// Clearing more_product after the copy leaves product_list holding the
						// appended items and the adapter sees them on the notify.
						more_product.clear();
						mStreetProductListAdapter.notifyDataSetChanged();
				   }
				}
			}
	  }
	   
}
