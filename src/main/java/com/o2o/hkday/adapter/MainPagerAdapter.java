/*
 * Builds the home screen's swipeable tab pages: the pager hands out a fixed list of prebuilt page
 * views and, each time one is attached, fills it according to the matching MainTab's type. Charity
 * pages get a banner image, a street grid and a highlight list. Product/service pages get an
 * auto-scrolling highlight carousel with dot indicator, a corporate-code row, two street grids
 * with a show/hide toggle and a daily-specials grid. The corporate-code path runs from the text
 * field through confirm and an HTTP post to either an error dialog or StreetActivity, sharing the
 * code and parsed result through AppApplication's static fields so a later page build can show the
 * code as applied.
 */
package com.o2o.hkday.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.StreetActivity;
import com.o2o.hkday.Jsonparse.JsonParseCorporateCodeResult;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.TabType;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.ProductListItemClickListener;
import com.o2o.hkday.model.Highlight;
import com.o2o.hkday.model.MainTab;
import com.o2o.hkday.model.NgoBanner;
import com.o2o.hkday.ui.MyGridView;
import com.o2o.hkday.ui.MyListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MainPagerAdapter extends PagerAdapter{
	
        /**
         * Page views and their tabs are read by the same index in instantiateItem, so tabs needs
         * an entry for every page position.
         */
        List<View> pages = new ArrayList<View>();
        List<MainTab> tabs = new ArrayList<MainTab>();
        /**
         * Static yet assigned by every constructor call, so all instances read the banner list
         * passed to the most recent constructor.
         */
        public static List<Highlight> highlight = new ArrayList<Highlight>();
        Context context;
        
        private NgoBanner ngo_banner;
        /**
         * Whether the extra street grid is expanded; set false on construction and flipped by the
         * view-more label's click listener.
         */
        private boolean isMoreStreetShown;
        
        //find corporate code views
        private EditText input_code;
        /**
         * Views of the most recently built product/service page; the text watcher, the confirm
         * listener and the network callbacks read these fields instead of captured locals.
         */
        private TextView confirm, continueBtn;
        private Dialog remind_dialog;
        private ProgressDialog progress;
        
        private LayoutInflater mInflater;
        /**
         * One holder shared by all instances and replaced on each instantiateItem; the init
         * methods fill it during that call only.
         */
        private static ViewHolder holder;
        HighLightPageAdapter highLightAdapter;
    	private List<View> highlightitem = new ArrayList<View>();
        private List<Highlight> charityHighlightList = new ArrayList<Highlight>();
        
        
        
        private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
            }
        };
        		
    	/**
    	 * Keeps the given lists by reference. Context must be an Activity, because both init
    	 * methods and startCorporateActivity cast it.
    	 */
    	public MainPagerAdapter(Context context, List<View> pages,
                    List<MainTab> tabs, List<Highlight> highlight, NgoBanner ngo_banner,
                    List<Highlight> charityHighlightList){
    		
    		this.pages = pages;
    		this.tabs = tabs;
    		this.context = context;
    		this.highlight = highlight;
    		this.ngo_banner = ngo_banner;
    		this.charityHighlightList = charityHighlightList;
			this.isMoreStreetShown = false;
    		
    		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    	}
    	
        @Override
        public int getCount() {
                // The page count comes from pages, not from tabs.
                return pages.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
                // Identity works as the check because instantiateItem returns the page view itself
                // as the key object.
                return view == object;
        }
        
        @SuppressLint("CutPasteId")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                // The page is attached first and then populated; a tab whose type matches neither
                // branch below is attached with no setup.
                container.addView(pages.get(position));
                
                holder = new ViewHolder();
                
        		// The tab type picks the setup, and the view's tag records which kind of page it
        		// is.
        		if(TabType.CHARITY.equals(tabs.get(position).getType())){
        			pages.get(position).setTag(TabType.CHARITY);
        			initCharityTab(position);
        		}
    			
        		if(TabType.PRODUCT_SERVICE.equals(tabs.get(position).getType())){
        			pages.get(position).setTag(TabType.PRODUCT_SERVICE);
        			initProductServiceTab(position);
        		}
    			
                return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; its adapters and listeners remain, and the next
                // instantiateItem for this position runs the setup again.
                container.removeView(pages.get(position));
        }
        
        /**
         * Lookups for a single page build; a charity build and a product build fill different
         * fields and leave the rest null.
         */
        private class ViewHolder 
        {
        	AutoScrollViewPager highlightpage;
        	MyGridView moreStreetGrid, mainStreetGrid;
            MyListView charityList;
        	MyGridView charityTabGrid;
        	MyGridView dailyGrid;
            RecyclerView horizontalListView1;
            RecyclerView horizontalListView2;
        	CirclePageIndicator indicator;
        	ImageView charityImage;
        }
        
        /**
         * Wires the charity page: the street grid shows MainActivity.charityStreets, the banner
         * loads from the server base URL plus ngo_banner's home image path, and the list shows
         * charityHighlightList. Needs ngo_banner non-null and context to be an Activity.
         */
        public void initCharityTab(int position){
        	
            holder.charityImage = (ImageView) pages.get(position).findViewById(R.id.charityimage);
            holder.charityTabGrid = (MyGridView) pages.get(position).findViewById(R.id.charitytablist);
                
                CharityTabListViewAdapter  charityStreetViewAdapter = new CharityTabListViewAdapter((Activity) context, MainActivity.charityStreets);
                holder.charityTabGrid.setAdapter(charityStreetViewAdapter);
            
            holder.charityList = (MyListView) pages.get(position).findViewById(R.id.list);
            holder.charityList.setFocusable(false);
            
            AsynImageLoader.showImageAsyn(holder.charityImage, Url.getMainUrl() + ngo_banner.getHome_image());
            
            CharityListAdapter adapter = new CharityListAdapter(context, charityHighlightList);
            holder.charityList.setAdapter(adapter);
            
        }
        
        /**
         * Fills a product/service page in order: carousel and indicator, corporate-code row, the
         * two street grids, then the daily-specials grid. Relies on MainActivity's static street
         * lists and dailyHighLight being set before the page is first shown.
         */
        public void initProductServiceTab(int position){
            
            //初始化横幅
            holder.highlightpage = (AutoScrollViewPager) pages.get(position).findViewById(R.id.imgscrollView);
            holder.indicator = (CirclePageIndicator)pages.get(position).findViewById(R.id.indicator);
            holder.highlightpage.startAutoScroll();
            // The banner area is full screen width and two thirds as tall, with integer division
            // done first: width 1080 gives 1080/3*2 = 720, width 1000 gives 333*2 = 666.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,AppApplication.SCREENwidth/3*2);
            
            RelativeLayout switcher = (RelativeLayout) pages.get(position).findViewById(R.id.switcher);
            switcher.setLayoutParams(lp);
            
            // A fresh list on each build, with one inflated main_highlight view per Highlight,
            // each sized like the switcher. HighLightPageAdapter gets views and data as parallel
            // lists, so an empty highlight list yields an empty carousel.
            highlightitem = new ArrayList<View>();
            for (int i = 0; i < highlight.size(); i++) {
            	View item = mInflater.inflate(R.layout.main_highlight, null);
            	
            	RelativeLayout img_list = (RelativeLayout)item.findViewById(R.id.img_list);
            	img_list.setLayoutParams(lp);
            	
            	highlightitem.add(item);
            }
            
            highLightAdapter = new HighLightPageAdapter(context, highlightitem,highlight);
            holder.highlightpage.setAdapter(highLightAdapter);
            // Auto-scroll settings: an interval of 3000 between pages, the slide animation
            // stretched by a factor of 6, and border animation turned off.
            holder.highlightpage.setInterval(3000);
            holder.highlightpage.setScrollDurationFactor(6);
            holder.highlightpage.setBorderAnimation(false);
            
            //indicator
            holder.indicator.setViewPager(holder.highlightpage);
            float density = context.getResources().getDisplayMetrics().density;
    		// The dot radius scales with screen density: density 2.0 gives 6 px, density 3.0 gives
    		// 9 px.
    		holder.indicator.setRadius(3*density);
    		holder.indicator.setPageColor(0x26000000);
    		holder.indicator.setFillColor(0xFF5EC7CD);
    		holder.indicator.setStrokeColor(0x00000000);
    		holder.indicator.setStrokeWidth(0.5f);
            
            LinearLayout layout = (LinearLayout) pages.get(position).findViewById(R.id.promotionCodeRow2);
            input_code = (EditText) pages.get(position).findViewById(R.id.input_code);
            confirm = (TextView) pages.get(position).findViewById(R.id.confirm);
            continueBtn = (TextView) pages.get(position).findViewById(R.id.offer_continue);
            
            // Confirm is clickable only while the field holds text: an empty field greys it out,
            // and any character restores the pennyblue colour.
            input_code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String text = input_code.getText().toString();
					Log.d("procode text", text);
					if (text.equals("")) {
						confirm.setClickable(false);
						confirm.setTextColor(Color.parseColor("#C7D0D6"));
					}
					else{
						confirm.setClickable(true);
						confirm.setTextColor(context.getResources().getColor(R.color.pennyblue));
					}
				}
			});
				
			// Starts unclickable to match an empty field; the onClick check on the text still
			// refuses an empty code.
			confirm.setClickable(false);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String input = input_code.getText().toString();
					if (!input.isEmpty()) {
						// The modal loader stays up until one of the network callbacks dismisses
						// it.
						progress = ProgressDialog.show(context, "", context.getString(R.string.loading));
						progress.show();
						corporateCodeClient(input);
					}
				}
			});
	
			// A code already accepted earlier, meaning the result contains "success", is shown as
			// applied. The field is filled and made uneditable by dropping its key listener,
			// confirm is hidden, and continue reopens the corporate street.
			if(AppApplication.corporateCodeResult != null && AppApplication.corporateCodeResult.getResult().contains("success")){
				input_code.setText(AppApplication.corporateCodeUsed);
				input_code.setKeyListener(null);
				confirm.setVisibility(View.GONE);
				continueBtn.setVisibility(View.VISIBLE);
				continueBtn.setClickable(true);
				continueBtn.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						startCorporateActivity();
					}
				});
			}
            //初始化主题推广街
            holder.mainStreetGrid = (MyGridView) pages.get(position).findViewById(R.id.mainstreetlist);
                
                // Both street grids use the same adapter class over different static lists from
                // MainActivity, and context is cast to Activity here as well.
                HorizontalListViewAdapter  mainStreetViewAdapter = new HorizontalListViewAdapter((Activity) context, MainActivity.mainStreets);
                holder.mainStreetGrid.setAdapter(mainStreetViewAdapter);
            
            //初始化推荐的街
            holder.moreStreetGrid = (MyGridView) pages.get(position).findViewById(R.id.morestreetlist);
                
                HorizontalListViewAdapter  moreStreetViewAdapter = new HorizontalListViewAdapter((Activity) context, MainActivity.moreStreets);
                holder.moreStreetGrid.setAdapter(moreStreetViewAdapter);

                // Copied into a final local so the click listener keeps this page's grid even
                // after holder is replaced by a later build.
                final MyGridView moreStreetsGrid = holder.moreStreetGrid;
                
                final TextView streetViewMore = (TextView)pages.get(position).findViewById(R.id.viewMoreStreet);
                streetViewMore.setClickable(true);
                streetViewMore.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				// Swaps grid visibility and the label text. The flag lives on the adapter,
        				// so the state carries over to the next build of the page.
        				if (isMoreStreetShown) {
        					moreStreetsGrid.setVisibility(View.GONE);
        					streetViewMore.setText(context.getString(R.string.viewMoreStreet));
        					isMoreStreetShown = false;
        				}
        				else {
        					moreStreetsGrid.setVisibility(View.VISIBLE);
        					streetViewMore.setText(context.getString(R.string.viewLessStreet));
        					isMoreStreetShown = true;
        				}
        			}
        		});
            
            String str1 = context.getString(R.string.todaySpecial1);
			String str2 = context.getString(R.string.todaySpecial2);
			// Only the second string is wrapped in a red font tag, so Html.fromHtml renders just
			// that part in red.
			Spanned heading = Html.fromHtml(str1 + " <font color=red>" + str2 + "</font>");
			TextView headView = (TextView)pages.get(position).findViewById(R.id.todaySpecialHeading);
			headView.setText(heading);
			holder.dailyGrid = (MyGridView) pages.get(position).findViewById(R.id.dailygridview);
	        
	        ProductListItemClickListener listener;
	        // The click listener and the grid adapter are built from the same hot list, so a
	        // tapped position maps to the product displayed there.
	        listener = new ProductListItemClickListener(context, MainActivity.dailyHighLight.getHot(), context.getString(R.string.app_name), "", false);
	        
	        holder.dailyGrid.setOnItemClickListener(listener);
	        
	        

	        SimilarProductAdapter viewAdapter = new SimilarProductAdapter(context,
	                                                MainActivity.dailyHighLight.getHot());
	        
	        holder.dailyGrid.setAdapter(viewAdapter);
        }
        
        /**
         * Posts the code as promotion_code, with the reply handled in the callbacks. The code is
         * stored in AppApplication.corporateCodeUsed before sending so that the success branch can
         * put it back into the field.
         */
        private void corporateCodeClient(String code) {
			RequestParams params = new RequestParams();
			AppApplication.corporateCodeUsed = code;
			params.put("promotion_code", code);
	
			HkdayRestClient.post(Url.getCorporateCodeUrl(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							// Dismissed before parsing, so the loader closes whatever the body
							// contains.
							progress.dismiss();
							try {
								// Confirm is greyed out after any reply that reaches this
								// callback.
								confirm.setClickable(false);
								confirm.setTextColor(Color.parseColor("#C7D0D6"));
								// The body is decoded as UTF-8 and parsed into the shared result,
								// which later page builds and startCorporateActivity read.
								String res = new String(response, "UTF-8");
								AppApplication.corporateCodeResult = JsonParseCorporateCodeResult.getItem(res);
								
								// A result containing neither "success" nor "enter" is a
								// rejection: the invalid-code dialog appears and both the stored
								// code and the field are cleared. A result with either word, e.g.
								// "success", opens the street instead.
								if (!AppApplication.corporateCodeResult.getResult().contains("success") &&
									!AppApplication.corporateCodeResult.getResult().contains("enter")) {
									
									corporateRemindDialog();
									
									AppApplication.corporateCodeUsed = "";
									input_code.setText("");
								}
								else {
									input_code.setText(AppApplication.corporateCodeUsed);
									startCorporateActivity();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("error", e.toString());
								AppApplication.corporateCodeUsed = "";
								progress.dismiss();
								corporateRemindDialog();
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							// A network or HTTP failure only closes the loader and shows a toast;
							// the field and the stored code are left as they were.
							progress.dismiss();
							Log.e("error", e.toString());
							Toast.makeText(context, context.getString(R.string.networkfailed), 
									Toast.LENGTH_SHORT).show();
						}
					});
		}
        
        /**
         * Builds a new titleless dialog on each call with a transparent window background
         * (ColorDrawable(0)), so only the inflated layout is visible. The back key or the dialog's
         * own button dismisses it.
         */
        private void corporateRemindDialog() {
			remind_dialog = new Dialog(context);
			remind_dialog.setCancelable(true);
			remind_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View detail_layout = View.inflate(context, R.layout.dialog_layout, null);
			remind_dialog.setContentView(detail_layout);
			remind_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	
			TextView content = (TextView) detail_layout.findViewById(R.id.content);
			// This local confirm is the dialog's button and shadows the page's confirm field
			// within this method.
			TextView confirm = (TextView) detail_layout.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					remind_dialog.dismiss();
				}
			});
			
			content.setText(context.getString(R.string.invalid_corporate_code));
			
			remind_dialog.show();
		}
		
		/**
		 * Needs corporateCodeResult non-null. Its msg serves as the street name for both analytics
		 * calls and the StreetActivity extra, and isCorporateOffer marks the street as opened
		 * through a code.
		 */
		private void startCorporateActivity(){
			AppApplication.pagetracker((Activity)context, "Android_Street_" + AppApplication.corporateCodeResult.getMsg());
			AppApplication.doPiwikRecordScreen((Activity)context, "/Street_" + AppApplication.corporateCodeResult.getMsg(), "/Street_" +  AppApplication.corporateCodeResult.getMsg());
			
			android.content.Intent intent = new android.content.Intent(context.getApplicationContext(), StreetActivity.class);
	        intent.putExtra("streetname", AppApplication.corporateCodeResult.getMsg());
	        intent.putExtra("isCorporateOffer", true);
	        context.startActivity(intent);
		}
}
