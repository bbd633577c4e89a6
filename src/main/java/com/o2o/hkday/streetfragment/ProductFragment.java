/*
 * Shows a scrollable product grid for either one street or the corporate-offer catalogue, topped
 * by an auto-scrolling banner, classification tabs and a sort/filter bar. onCreateView picks the
 * server URLs from the launching intent and starts three requests at once: sort options, tabs and
 * banners. The tab response then triggers the first product load. Sort, filter and tab choices all
 * rewrite the one shared producturl string, reset paging and reload it. Reaching the grid's end
 * fetches further pages on a background task, and scroll events shrink or restore the banner and
 * hide or show the sort bar.
 */
package com.o2o.hkday.streetfragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseItemList;
import com.o2o.hkday.Jsonparse.JsonParseStreetHighlights;
import com.o2o.hkday.R;
import com.o2o.hkday.adapter.FilterListAdapter;
import com.o2o.hkday.adapter.FilterListExpanseAdapter;
import com.o2o.hkday.adapter.HighLightPageAdapter;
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
import com.o2o.hkday.ui.AutoLoadListener.AutoLoadCallBack;
import com.o2o.hkday.ui.AutoLoadListener.IsShowFloatingButton;
import com.o2o.hkday.ui.TransparentProgressDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductFragment extends Fragment implements OnScrollListener{

	/**
	 * Current result list. A full load replaces this reference, and GrabDataTask compares
	 * references against it to discard stale pages.
	 */
	private List<Street_Items_List> productlist =new ArrayList<Street_Items_List>();
	private List<Highlight> streetHighlight =new ArrayList<Highlight>();
	private List<View> highlightitem =new ArrayList<View>();
	private TransparentProgressDialog progress;
	GridView streetproduct;
	TabHost mStickyView;

	StreetProductListAdapter mStreetProductListAdapter;

	AutoScrollViewPager producthighlight;
	RelativeLayout switcher;
	CirclePageIndicator mIndicator;

	Button backToTop;


	private View header_view,footer_view;

	HorizontalScrollView tabscroll;

	Animation animation;
	/**
	 * Next page number for load-more. It is pre-incremented before each request and set back to 1
	 * by every full reload.
	 */
	private int page = 1;
	/**
	 * producturl is the live query: base, then sort part, then filter part, with the
	 * classification part always last so cutClassPart can strip it by splitting.
	 */
	private String producturl,highlighturl,streetSortFilterBaseUrl,streetSortFilterUrl,class_urlpart,
			streetTabUrl;
	int myLastVisiblePos = 0;
	/**
	 * False while a banner resize animation runs, so scroll callbacks do not start a second one on
	 * top of it.
	 */
	private boolean scrolllistenerable =true;
	/**
	 * hassmall records that the banner is currently shrunk. hasmore turns false once a page comes
	 * back short or empty, which stops further load-more requests.
	 */
	private boolean hassmall  =false,hasmore = true;
	private StreetClassification[] street_classification;
	/**
	 * Written on the background thread in GrabDataTask and read in its onPostExecute.
	 */
	private List<Street_Items_List> moreproduct;


	/**
	 * Builds the view tree, sizes the sort bar, banner and grid from the screen width, then shows
	 * the progress dialog and fires the sort, tab and banner requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.street_product_fragment, container, false);


		// If neither extra is present, or isCorporateOffer is false, every URL stays null.
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("streetid")){
			String street_id = intent.getExtras().getString("streetid");
			// The first product URL equals the sort/filter base, so later sort and filter parts
			// can be appended straight onto it.
			producturl= Url.getStreetSortFilterBaseUrl()+street_id;
			highlighturl=Url.getStreetproducthighlighturl()+street_id;

			streetSortFilterBaseUrl = Url.getStreetSortFilterBaseUrl()+ street_id;
			streetSortFilterUrl = Url.getStreetSortFilterUrl()+ street_id;
			
			streetTabUrl = Url.getStreetClassificationUrl()+ street_id;
		}
		else
		if (intent.hasExtra("isCorporateOffer")){
			if (intent.getExtras().getBoolean("isCorporateOffer")) {
				producturl=Url.getCorporateCodeProductUrl();
				// The base used for later sort/filter rebuilds carries a trailing "/" that the
				// initial producturl lacks.
				streetSortFilterBaseUrl = Url.getCorporateCodeProductUrl()+"/";
				streetSortFilterUrl = Url.getCorporateCodeSortFilterUrl();
				highlighturl = Url.getCorporateCodeBannerUrl();
				streetTabUrl = Url.getCorporateCodeTabUrl();
			}
		}

		sortlayout = (LinearLayout) rootView.findViewById(R.id.sortlay);
		// The sort bar height is the screen width divided by 8.53. For example, a 1080 px width
		// gives 126 px after truncation.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				AppApplication.SCREENwidth, (int) (AppApplication.SCREENwidth/8.53));
		param.addRule(RelativeLayout.ALIGN_TOP, R.id.horizon_listview_street);
		sortlayout.setLayoutParams(param);

		sort  = (Button) rootView.findViewById(R.id.sort);
		// Taps do nothing until sortClient has delivered a non-empty sorting list.
		sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sort_filter !=null&& sort_filter.getSorting()!=null &&
						sort_filter.getSorting().size()>0){
					sortDialog();
				}
			}
		});

		filter  = (Button) rootView.findViewById(R.id.filter);
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sort_filter !=null&& sort_filter.getFiltering()!=null &&
						sort_filter.getFiltering().size()>0)
				filterDialog();
			}
		});

		no_product = (TextView) rootView.findViewById(R.id.no_product);

		// Inflating with a root attaches the layout to rootView and returns rootView itself, so
		// header lookups below search the whole tree.
		header_view =  getActivity().getLayoutInflater().inflate(R.layout.staggergridview_header, (ViewGroup) rootView);

		producthighlight = (AutoScrollViewPager) header_view.findViewById(R.id.horizon_listview_highlight);
		// The banner is two thirds of the width. The integer division runs first, so a 1000 px
		// width gives 333*2 = 666 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AppApplication.SCREENwidth,(int) ((AppApplication.SCREENwidth/3)*2));
		switcher = (RelativeLayout)header_view.findViewById(R.id.switcher);

		tabscroll = (HorizontalScrollView) header_view.findViewById(R.id.tabscroll);
		mStickyView = (TabHost) header_view.findViewById(R.id.mStickyView);
		switcher.setLayoutParams(lp);
		mIndicator= (CirclePageIndicator) header_view.findViewById(R.id.indicator);
		// Density converts the 3 dp indicator radius into pixels.
		final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        mIndicator.setRadius(3 * density);
        //Set the page and filled circle colors
        mIndicator.setPageColor(0x26000000);
        mIndicator.setFillColor( 0xFF5EC7CD);
        mIndicator.setStrokeColor(0x00000000);
        mIndicator.setStrokeWidth(0.5f);

		streetproduct = (GridView) rootView.findViewById(R.id.horizon_listview_street);
		// Top padding equals the sort bar height, so the first row starts below the bar. Disabling
		// clip lets items scroll up underneath it.
		streetproduct.setPadding(0, (int)(AppApplication.SCREENwidth/8.53), 0, 0);
		streetproduct.setClipToPadding(false);
		footer_view = getActivity().getLayoutInflater().inflate(R.layout.foottext, null);


		// Stays visible until the first product load finishes, or until any of the requests fails.
		progress = new TransparentProgressDialog(getActivity(),R.drawable.loading_rotation);
		progress.show();

		if (isAdded()){
			sortClient();
			streetTabClient();
			highlightClient();
		}
		
		backToTop = (Button) rootView.findViewById(R.id.backtotop);
		backToTop.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				streetproduct.smoothScrollToPosition(0);
			}});

		return rootView;
	}

	/**
	 * Builds a fresh dialog on each open. Row taps only change the adapter's selected item.
	 * Confirm copies it to the applied item and rebuilds producturl. Cancel or dismiss leaves the
	 * applied sort as it was.
	 */
	private void sortDialog() {
		sort_dialog = new Dialog(getActivity());
		sort_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(getActivity(), R.layout.sort_layout, null);
		sort_dialog.setContentView(detail_layout);
		sort_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		sort_dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Recolours the sort button from whatever producturl holds after the dialog
				// closes.
				sortButton();
			}
		});
		clear_layout = (LinearLayout) detail_layout.findViewById(R.id.clear_layout);
		clear_layout.setVisibility(View.GONE);
		custom  = (TextView) detail_layout.findViewById(R.id.custom);
		custom.setText(sort_title);
		cancel  = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_dialog.dismiss();
			}
		});
		confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative selection means nothing was picked, so the applied sort and title
				// stay unchanged.
				if (sort_adapter.getSelectedItem()>=0){
					sort_adapter.setAppliedItem(sort_adapter.getSelectedItem());
					sort_title = sort_filter.getSorting().get(sort_adapter.getSelectedItem()).getSorting_type();
				}

				// The classification part is removed first and re-added at the end, because
				// cutClassPart drops everything after its marker.
				cutClassPart();
				if (filter_expanse_adapter!=null){
					// The current filter part is kept when re-sorting, so changing the sort does
					// not lose the active filters.
					producturl = streetSortFilterBaseUrl+sort_adapter.getSortPartUrl()+filter_expanse_adapter.getFilterPartUrl();
				}else
					producturl =streetSortFilterBaseUrl+sort_adapter.getSortPartUrl();

				addClassPart();

				Log.e("producturl", producturl);
				sort_dialog.dismiss();
				// Paging restarts at page 1 because the result list is about to be replaced.
				resetLoadMore();
				progress.show();
				productsClient();
			}
		});
		sort_list = (ListView) detail_layout.findViewById(R.id.sort_list);
		sort_list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sort_adapter.setSelectedItem(position);
				// Re-setting the adapter redraws the rows with the new selection mark.
				sort_list.setAdapter(sort_adapter);
				sort_adapter.notifyDataSetChanged();
			}});
		// Resets the tentative selection to the applied one, discarding choices from a previously
		// cancelled dialog.
		sort_adapter.setSelectedItem(sort_adapter.getAppliedItem());
		sort_list.setAdapter(sort_adapter);
		sort_dialog.show();
	}

	/**
	 * Makes producturl end with exactly one classification part. For example,
	 * "...&sort=a&filter_classification_id=3" with class_urlpart "&filter_classification_id=5"
	 * becomes "...&sort=a&filter_classification_id=5". When class_urlpart is null, the URL is left
	 * as is.
	 */
	private void addClassPart(){
		if (class_urlpart!=null && !producturl.contains(CLASSFILTER))
			producturl +=class_urlpart;
		else if (class_urlpart!=null && producturl.contains(CLASSFILTER)){
			cutClassPart();
			producturl +=class_urlpart;
		}
	}
	
	/**
	 * Marker that separates the trailing classification part from the rest of producturl.
	 */
	private String CLASSFILTER = "&filter_classification_id=";
	/**
	 * Non-null only while a "clear all" is pending inside the open filter dialog. Confirm applies
	 * it, and reopening the dialog discards it.
	 */
	private FilterListExpanseAdapter clear_filter_expanse_adapter = null;
	/**
	 * A two-level list. With click_type 1 it shows filter categories from filter_adapter. With
	 * click_type 2 it shows the values of one category from filter_expanse_adapter. Both adapters
	 * keep a working full map and an applied map, and only confirm copies working into applied.
	 */
	private void filterDialog() {
		click_type = 1;
		clear_filter_expanse_adapter = null;
		filter_dialog = new Dialog(getActivity());
		filter_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View detail_layout = View.inflate(getActivity(), R.layout.sort_layout, null);
		filter_dialog.setContentView(detail_layout);
		filter_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		filter_dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
				filterButton();
			}
		});
		clear_layout = (LinearLayout) detail_layout.findViewById(R.id.clear_layout);
		clear_layout.setVisibility(View.VISIBLE);
		TextView clear_all  = (TextView) detail_layout.findViewById(R.id.clear_all);
		clear_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cleared state is built in a separate adapter with no category selected (-1).
				// The real expanse adapter is left untouched until confirm.
				clear_filter_expanse_adapter = new FilterListExpanseAdapter(getActivity(), sort_filter.getFiltering(),-1);
				filter_adapter.setFullMap(clear_filter_expanse_adapter.getFullMap());
				filter_list.setAdapter(filter_adapter);
				filter_adapter.notifyDataSetChanged();
			}
		});
		back_layout  = (LinearLayout) detail_layout.findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the category level and restores the buttons that the value level hid.
				// The category list is refreshed from the expanse adapter's working selections.
				click_type =1;
				back_layout.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				confirm.setEnabled(true);
				confirm.setVisibility(View.VISIBLE);
				clear_layout.setVisibility(View.VISIBLE);
				filter_adapter.setFullMap(filter_expanse_adapter.getFullMap());
				filter_list.setAdapter(filter_adapter);
				filter_adapter.notifyDataSetChanged();
			}
		});
		custom  = (TextView) detail_layout.findViewById(R.id.custom);
		custom.setText(getString(R.string.filter));
		cancel  = (TextView) detail_layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filter_dialog.dismiss();
			}
		});
		confirm = (TextView) detail_layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cutClassPart();
				if (filter_expanse_adapter!=null){
					// Without a pending clear, the working selections become applied in both
					// adapters. With one, the cleared map replaces both the working and applied
					// maps, and the pending clear is dropped.
					if (clear_filter_expanse_adapter == null){
						filter_expanse_adapter.setAppliedMap(filter_expanse_adapter.getFullMap());
						filter_adapter.setAppliedMap(filter_expanse_adapter.getFullMap());
						filter_adapter.setFullMap(filter_expanse_adapter.getFullMap());
						producturl = streetSortFilterBaseUrl+sort_adapter.getSortPartUrl()+filter_expanse_adapter.getFilterPartUrl();
					} else {
						filter_expanse_adapter.setAppliedMap(clear_filter_expanse_adapter.getFullMap());
						filter_expanse_adapter.setFullMap(clear_filter_expanse_adapter.getFullMap());
						filter_adapter.setAppliedMap(clear_filter_expanse_adapter.getFullMap());
						filter_adapter.setFullMap(clear_filter_expanse_adapter.getFullMap());
						producturl = streetSortFilterBaseUrl+sort_adapter.getSortPartUrl()+clear_filter_expanse_adapter.getFilterPartUrl();
						clear_filter_expanse_adapter = null;
					}
				}else
					producturl =streetSortFilterBaseUrl+sort_adapter.getSortPartUrl();

				addClassPart();

				filter_dialog.dismiss();
				resetLoadMore();
				progress.show();
				productsClient();
			}
		});
		filter_list = (ListView) detail_layout.findViewById(R.id.sort_list);
		filter_list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(click_type){
				case 1:
					// The expanse adapter is created on the first category tap and reused
					// afterwards, so selections in other categories survive switching category.
					if (filter_expanse_adapter==null)
						filter_expanse_adapter = new FilterListExpanseAdapter(getActivity(), sort_filter.getFiltering(),position);
					else
						filter_expanse_adapter.setPreviousSelectedItem(position);
					filter_list.setAdapter(filter_expanse_adapter);
					filter_expanse_adapter.notifyDataSetChanged();
					// The dialog title switches to the chosen category's name while its values are
					// shown.
					custom.setText(sort_filter.getFiltering().get(position).getFiltering_type());
					confirm.setVisibility(View.INVISIBLE);
					confirm.setEnabled(false);
					cancel.setVisibility(View.GONE);
					clear_layout.setVisibility(View.GONE);
					back_layout.setVisibility(View.VISIBLE);
					click_type =2;
					break;
				case 2:
					filter_expanse_adapter.selectItem(position);
					filter_list.setAdapter(filter_expanse_adapter);
					filter_expanse_adapter.notifyDataSetChanged();
					// Picking a value returns to the category level at once through the back
					// handler.
					back_layout.performClick();
					break;
				}
			}});
		// Reopening discards unconfirmed edits by copying each applied map back over the working
		// one.
		if (filter_expanse_adapter!=null)
			filter_expanse_adapter.setFullMap(filter_expanse_adapter.getAppliedMap());
		filter_adapter.setFullMap(filter_adapter.getAppliedMap());
		filter_list.setAdapter(filter_adapter);
		filter_dialog.show();
	}

	/**
	 * Removing the classification marker first means a tab choice alone does not highlight the
	 * button. For example, "&filter_classification_id=3" leaves only "3", with no "&filter".
	 */
	private void filterButton(){
		Log.e("producturl", producturl);
		if (producturl.replace(CLASSFILTER, "").contains("&filter"))
			filter.setBackgroundResource(R.drawable.filter_has_button);
		else
			filter.setBackgroundResource(R.drawable.button_filter);
	}

	/**
	 * The button is highlighted when a sort part is present, unless the URL also contains
	 * "discount_rate", in which case it keeps the plain look.
	 */
	private void sortButton(){
		Log.e("producturl", producturl);
		if (producturl.contains("&sort")){
			if (producturl.contains("&sort")&&producturl.contains("discount_rate"))
				sort.setBackgroundResource(R.drawable.button_sort);
			else
				sort.setBackgroundResource(R.drawable.sort_has_button);
		}
		else
			sort.setBackgroundResource(R.drawable.button_sort);
	}

	/**
	 * Parses the tab list with Gson, builds tabs or hides the tab host when the list is null or
	 * empty, and then loads products either way. A parse error or request failure dismisses the
	 * progress dialog and closes the activity if it is still attached.
	 */
	private void streetTabClient(){
		HkdayRestClient.get(streetTabUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try{
					String res = new String(responseBody,"UTF-8");

					Gson gson=new Gson();
					street_classification = gson.fromJson(res, StreetClassification[].class);
					
					if (street_classification!=null&&street_classification.length!=0){
						iniTab();
					}
					else
						mStickyView.setVisibility(View.GONE);
					productsClient();
				}catch(Exception e){
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dismissProgressDialog(progress);
					if (getActivity()!=null){
					Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					getActivity().finish();}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", error.toString());
				if (getActivity()!=null){
				Toast.makeText(getActivity(),  getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				getActivity().finish();}
			}
		});
	}

	/**
	 * Tab 0 is "All". Classification i gets tab id i+1, so in the listener tabId-1 indexes
	 * street_classification.
	 */
	private void iniTab(){    

		mStickyView.setup();

		addTabAll();
		for (int i = 0; i < street_classification.length; i++) {
			RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.tabwidget_street,
							null);
			TextView tvTab = (TextView) indicator.findViewById(R.id.tv_title);
			// Each tab is one eleventh of the screen width high, for example 98 px on a 1080 px
			// screen.
			tvTab.getLayoutParams().height = AppApplication.SCREENwidth/11;
			tvTab.setText(street_classification[i].getClassification_name());

			mStickyView.addTab(mStickyView.newTabSpec(
					String.valueOf(i+1)).setIndicator(indicator)
					.setContent(R.id.blank));
		} 

		mStickyView.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The tab tag is the index string given to newTabSpec, parsed back to a number.
				centerTabItem(Integer.valueOf(tabId));	
				if (Integer.valueOf(tabId)>0){
					// A new classification replaces any previous one through addClassPart. Tab 0
					// clears it and strips the part from the URL.
					class_urlpart = CLASSFILTER+street_classification[Integer.valueOf(tabId)-1].
							getClassification_type_id(); 
					addClassPart();
				}
				else{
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
	 * The marker contains no regex metacharacters, so split cuts at its first literal occurrence
	 * and keeps only the text before it.
	 */
	private void cutClassPart() {
		
		if (producturl.contains(CLASSFILTER))
			producturl = producturl.split(CLASSFILTER)[0];
	}

	private void addTabAll(){
		RelativeLayout indicator = (RelativeLayout )
				LayoutInflater.from(getActivity()).inflate(
						R.layout.tabwidget_street, null);
		TextView tvTab = (TextView) indicator.findViewById(R.id.tv_title);
		tvTab.getLayoutParams().height = AppApplication.SCREENwidth/11;
		tvTab.setText(getString(R.string.all));

		mStickyView.addTab(mStickyView.newTabSpec(
				String.valueOf(0)).setIndicator(
						indicator).setContent(R.id.blank));
	}

	private void centerTabItem(final Integer position){
		// scroll the tab strip so the selected tab sits near the middle of the screen
		TabWidget tabWidget = mStickyView.getTabWidget();

		int leftX = tabWidget.getChildAt(position).getLeft();	

		int screenWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		// For example, leftX 900, tab width 210 and screen 1080 give 900 + 70 - 360 = 610. Tabs
		// near the start give negative values, which are clamped to 0.
		int newX = (leftX +tabWidget.getChildAt(position).getWidth()/3) - screenWidth/3; 

		if (newX < 0) 
			newX = 0; 
		ObjectAnimator animator = ObjectAnimator.ofInt(tabscroll, "scrollX", newX).setDuration(300); 
		animator.start(); 
	}

	/**
	 * Replaces productlist with the response and installs a new adapter. Scroll and item-click
	 * listeners are installed only when results exist. Parse errors and failures close the
	 * activity if it is attached.
	 */
	private void productsClient(){
		Log.d("producturl", producturl);
		HkdayRestClient.get(producturl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try{
					String res = new String(responseBody,"UTF-8");

					productlist = JsonParseItemList.getListItems(res);
					// A page of 10 or more items suggests more may follow. For example, 10 items
					// gives true and 7 gives false.
					hasmore = productlist.size()>=10 ? true:false;
				}catch(Exception e){
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dismissProgressDialog(progress);
					
					if (getActivity()!=null){
					Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					getActivity().finish();}
					return;
				} 
				if (getActivity()!=null){
					// A new adapter is built on each full load, because productlist is a new list
					// each time.
					mStreetProductListAdapter = new StreetProductListAdapter(getActivity().getApplicationContext(), productlist);
					streetproduct.setAdapter(mStreetProductListAdapter);
					if (productlist.size()>0){
						no_product.setVisibility(View.GONE);
						AutoLoadListener listener = new AutoLoadListener(callBack,floatingCallback);
						streetproduct.setOnScrollListener(listener);
						ProductItemClickListener itemClickListener = new ProductItemClickListener
								(getActivity(), productlist, BaseItemClickListener.PAGER);
						streetproduct.setOnItemClickListener(itemClickListener);
					}
					else
						no_product.setVisibility(View.VISIBLE);
				}
				// Reached both when the fragment is attached and when it is detached, so the
				// dialog never outlives a successful load.
				AppApplication.dismissProgressDialog(progress);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", error.toString());
				if (getActivity()!=null){
				Toast.makeText(getActivity(),  getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				getActivity().finish();}
			}
		});
	}

	/**
	 * Builds one sized page view per banner and hands them to the pager. An empty banner list
	 * hides the whole switcher. On success the progress dialog is left for productsClient to
	 * dismiss.
	 */
	private void highlightClient(){
		HkdayRestClient.get(highlighturl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try{
					String res = new String(responseBody,"UTF-8");

					streetHighlight = JsonParseStreetHighlights.getListhightlight(res);
				}catch(Exception e){
					e.printStackTrace();
					Log.e("error", e.toString());
					AppApplication.dismissProgressDialog(progress);
					if (getActivity()!=null){
					Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					getActivity().finish();}
					return;
				} 
				if (getActivity()!=null){ 
					if (streetHighlight.size()>0){
						LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						producthighlight.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
								AppApplication.SCREENwidth,(int) ((AppApplication.SCREENwidth/3)*2));
						// Clears views from any earlier call so the page count matches
						// streetHighlight.
						highlightitem.clear();
						for (int i = 0; i < streetHighlight.size(); i++) {
							View item= mInflater.inflate(R.layout.main_highlight, null);
							RelativeLayout img_list = (RelativeLayout) item.findViewById(R.id.img_list);
							img_list.setLayoutParams(itemParams);
							highlightitem.add(item);
						}
						HighLightPageAdapter highLightPageAdapter = new HighLightPageAdapter(getActivity(), highlightitem, streetHighlight);
						producthighlight.setAdapter(highLightPageAdapter);
						// Pages advance every 5000 ms, and the scroll animation runs at six times
						// its normal duration.
						producthighlight.setInterval(5000);
						producthighlight.startAutoScroll();
						producthighlight.setBorderAnimation(false);   
						producthighlight.setScrollDurationFactor(6); 
						// Must follow setAdapter, because the indicator reads the pager's adapter
						// when attached.
						mIndicator.setViewPager(producthighlight);
					} else
						switcher.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", error.toString());
				if (getActivity()!=null){
				Toast.makeText(getActivity(),  getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				getActivity().finish();}
			}
		});
	}

	private TextView custom,cancel,confirm,no_product;
	private Button sort,filter;
	/**
	 * Filter dialog level: 1 means category list and 2 means value list.
	 */
	private int click_type = 1;
	private LinearLayout sortlayout,back_layout,clear_layout;
	/**
	 * Title shown in the sort dialog. It is updated whenever a sort is confirmed.
	 */
	private String sort_title;

	/**
	 * Parses the sort and filter options and builds both adapters. The first sorting whose id is
	 * the string "6" becomes both selected and applied, and return ends onSuccess at that match.
	 * On any error the sort and filter buttons are disabled, and the activity stays open.
	 */
	private void sortClient(){
		HkdayRestClient.get(streetSortFilterUrl, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try{
					String res = new String(responseBody,"UTF-8");
					Gson gson=new Gson();
					sort_filter =gson.fromJson(res, SortAndFilter.class);
					
					sort_adapter = new SortListAdapter(getActivity(), sort_filter.getSorting());
					filter_adapter = new FilterListAdapter(getActivity(), sort_filter.getFiltering());
					if (sort_filter.getSorting()!=null){
						for (int i= 0;i<sort_filter.getSorting().size();i++)
							if (sort_filter.getSorting().get(i).getSorting_type_id().equals("6")){
								sort_adapter.setSelectedItem(i);
								sort_adapter.setAppliedItem(i);
								sort_title = sort_filter.getSorting().get(i).getSorting_type();
								return;
							}
					}
				}catch(Exception e){
					e.printStackTrace();
					Log.e("error", e.toString());
					if (isAdded())
						Toast.makeText(getActivity(), getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
					sort.setEnabled(false);
					filter.setEnabled(false);
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				AppApplication.dismissProgressDialog(progress);
				Log.e("error", error.toString());
				if (isAdded())
					Toast.makeText(getActivity(),  getString(R.string.networktimeout), Toast.LENGTH_SHORT).show();
				sort.setEnabled(false);
				filter.setEnabled(false);
			}
		});
	}

	private Dialog sort_dialog,filter_dialog;
	private SortAndFilter sort_filter;
	private ListView sort_list,filter_list;
	private SortListAdapter sort_adapter;
	private FilterListAdapter filter_adapter;
	private FilterListExpanseAdapter filter_expanse_adapter;

	/**
	 * Nulling productlist makes any GrabDataTask still running skip its append, through the null
	 * check in onPostExecute.
	 */
	@Override
	public void onDestroy() {
		AppApplication.dismissProgressDialog(progress);
		scrolllistenerable =true;
		hassmall=false;
		productlist =null;
		streetHighlight = null;
		System.gc(); 
		super.onDestroy();

	}

	@Override
	public void onResume(){
		super.onResume();
		// The banner scrolls only while the fragment is visible. onPause stops it.
		producthighlight.startAutoScroll();
	}

	@Override
	public void onPause(){
		super.onPause();
		producthighlight.stopAutoScroll();
	}

	/**
	 * When scrolling stops with the first row visible and no animation running, the banner grows
	 * from a fifth to two thirds of the width over 200 ms. On 1080 px that is 216 to 720.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)  
		{ 
			if (scrolllistenerable){ 
				if (view.getFirstVisiblePosition()==0){
					animation =new LargerAnim(switcher,(int) (((AppApplication.SCREENwidth/3)*2)),AppApplication.SCREENwidth/5);
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							scrolllistenerable =false;
						} 
						@Override
						public void onAnimationRepeat(Animation animation) { 

						}
						@Override
						public void onAnimationEnd(Animation animation) { 
							scrolllistenerable =true;
							// Cleared only after the grow finishes, so a later downward scroll can
							// shrink the banner again.
							hassmall =false;
						}
					});
					animation.setDuration(200);
					switcher.setAnimation(animation);
				}
			}  
		} 
	}

	/**
	 * The scroll direction is taken by comparing the first visible position with the previous
	 * call. A larger value means the user moved down, which shrinks the banner once until it is
	 * restored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos>myLastVisiblePos){
			if (scrolllistenerable){
				if (!hassmall){
					hassmall =true;
					animation =new SmallerAnim(switcher,AppApplication.SCREENwidth/5,(int) (((AppApplication.SCREENwidth/3)*2)));
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							scrolllistenerable =false;
						} 
						@Override
						public void onAnimationRepeat(Animation animation) { 

						}
						@Override
						public void onAnimationEnd(Animation animation) { 
							scrolllistenerable =true; 
						}
					}); 
					animation.setDuration(200);
					switcher.setAnimation(animation);
				}

			} 
		}   
		// Updated on every call, so each comparison covers only the latest movement.
		myLastVisiblePos = currentFirstVisPos;
	}

	/**
	 * which is 0 at the list end, to load the next page while hasmore holds. It is 1 to hide and 2
	 * to show the sort bar. The visibility checks stop an animation from replaying when the state
	 * already matches.
	 */
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadCallBack() {
		@Override
		public void execute(int which) {
			
			switch(which){
			case 0:
				if (hasmore)
					new GrabDataTask().execute(++page);
				break;
			case 1:
				if (sortlayout.getVisibility()!=View.GONE){
					sortlayout.setVisibility(View.GONE);
					sortlayout.startAnimation(AnimationHelper.hideToTop(getActivity()));}
				break;
			case 2:
				if (sortlayout.getVisibility()!=View.VISIBLE){
					sortlayout.setVisibility(View.VISIBLE);
					sortlayout.setAnimation(AnimationHelper.showFromTop(getActivity()));}
				break;
			} 
		}			
	};
	
	AutoLoadListener.IsShowFloatingButton floatingCallback = new IsShowFloatingButton(){

		@Override
		public void isShow(int flag) {
			// Flag 1 shows the back-to-top button; any other value hides it.
			if (flag==1)
				backToTop.setVisibility(View.VISIBLE);
			else
				backToTop.setVisibility(View.INVISIBLE);
		}};

	/**
	 * Called before every full reload, because the next load-more must ask for page 2 of the new
	 * query.
	 */
	private void resetLoadMore(){
		page =1;
	}
	/**
	 * Fetches one further page by appending "&page=n" to producturl and appends it to the grid.
	 * The returned codes only signal success or failure, not the server's status.
	 */
	public class GrabDataTask extends AsyncTask<Integer, String, Integer> {
		// A full load replaces productlist, so a page that answers after one belongs to the old
		// list.
		private final List<Street_Items_List> startList = productlist;
		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				MyHttpClient myHttpClient = new MyHttpClient();
				moreproduct =JsonParseItemList.getListItems(
						myHttpClient.executeReadRequest(producturl+"&page="+params[0]));
				return HttpURLConnection.HTTP_OK;
			}catch(Exception e){
				Log.e("producterror", e.toString());
			}
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A failed fetch winds page back, so the next end-of-list event retries the same page.
			// For example, page 2 fails, page returns to 1, and the next request asks for 2 again.
			// This is skipped after a full reload, because that has already reset page.
			if (result != HttpURLConnection.HTTP_OK && productlist == startList)
				page--;
			if (result == HttpURLConnection.HTTP_OK){ 
				if (productlist!=null && productlist==startList){
					// An empty or missing page ends load-more for this query.
					if (moreproduct==null||moreproduct.size()==0)
						hasmore =false;
					productlist.addAll(moreproduct);
					moreproduct.clear();
					mStreetProductListAdapter.notifyDataSetChanged(); 
				}
			}
		}
	}
}
