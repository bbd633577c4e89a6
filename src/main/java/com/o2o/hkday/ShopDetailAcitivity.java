/*
 * Shows one shop's detail page, loaded from the URL and street name passed as intent extras.
 * onCreate puts up a spinning progress layout and starts a chain of three requests. shopClient
 * fetches and parses the shop, checkFollowClient reads whether the user follows it, and
 * followClient reads the follower count and then calls shopInitial to build the real layout, tabs
 * and image pager. A failure at most steps shows a toast and finishes the screen. The static
 * shopdetail and streetname are shared beyond this screen, so onResume writes this screen's values
 * back and onDestroy clears shopdetail only if it still holds this screen's shop.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.Jsonparse.JsonParseShops;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.Share;
import com.o2o.hkday.adapter.ShopPagerAdapter;
import com.o2o.hkday.charityfragment.NgoAboutFragment;
import com.o2o.hkday.charityfragment.NgoEventFragment;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Shops;
import com.o2o.hkday.shopfragment.ShopAboutFragment;
import com.o2o.hkday.shopfragment.ShopNewsFragment;
import com.o2o.hkday.shopfragment.ShopOfferFragment;
import com.o2o.hkday.shopfragment.ShopProductFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopDetailAcitivity extends BaseActivity {

	private String shopdetailsurl;
	/**
	 * Kept static so getStreetName() can return the street name of the shop on screen, which puts
	 * its own back when it resumes.
	 */
	private static String streetname;
	/**
	 * Static, so follow() and unFollow() read it through the class. Each screen puts its own shop
	 * back here when it resumes, and onDestroy nulls it only while it still holds this screen's shop.
	 */
	public static Shops shopdetail;
	/**
	 * This screen's own parsed shop, kept so onResume and onDestroy can tell it apart from
	 * whatever another screen has put in the static shopdetail.
	 */
	private Shops ownshopdetail;
	/**
	 * Set true only at the end of shopInitial. Until then the menu stays empty,
	 * onPrepareOptionsMenu does nothing, onDestroy skips view cleanup and onResume skips its view
	 * check.
	 */
	private boolean pageok=false;
	private List<View> pageView = new ArrayList<View>();
	/**
	 * Whether the user follows the shop. It is set from a "true" or "false" reply of the
	 * check-follow request and flipped by each heart tap; any other reply leaves it unchanged.
	 */
	private boolean liked;
	private TextView follownum;
	/**
	 * Raw follower-count text from followClient. It is non-null once that request has succeeded,
	 * and only then do heart taps adjust newnum.
	 */
	private String followednum;
	/**
	 * Shown follower count, parsed from followednum and moved by one on each follow or unfollow
	 * tap without asking the server again.
	 */
	private int newnum;
	private ImageView followshop;
	Resources r;
	private RadioGroup radioGroup;
	/**
	 * Request code for the login screen that a heart tap opens when nobody is logged in;
	 * onActivityResult answers it by reloading follow state and count.
	 */
	private static final int REQUEST_LIKE_STATUS = 200;
	private ImageView shopimg;
	private ImageView share;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null!=getActionBar()){
			getActionBar().setTitle("");
			getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.loading_bg));
		}
		// The progress layout stays until shopInitial replaces it with R.layout.shopdetail.
		setContentView(R.layout.progress);
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.rotate);
		ImageView loading_img=(ImageView)findViewById(R.id.loading_cirlce);
		loading_img.startAnimation(anim);
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry a bundle
		// with these extras.
		shopdetailsurl = intent.getExtras().getString("shopdetailsurl");
		streetname = intent.getExtras().getString("streetname");
		ShopDetailAcitivity.this.setTitle(streetname);
		shopClient();
		
	}
	
	/**
	 * First request of the load chain. On success the parsed shop goes to both the static
	 * shopdetail and ownshopdetail before checkFollowClient runs, because the later requests build
	 * their URLs from shopdetail's vendor id. A parse error or network failure toasts and finishes
	 * the screen.
	 */
	private void shopClient(){
		HkdayRestClient.get(shopdetailsurl, null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
				String res = new String(response,"UTF-8");				
				shopdetail = JsonParseShops.getListShopdetail(res);
				ownshopdetail = shopdetail;
				checkFollowClient();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
					ShopDetailAcitivity.this.finish();
				}
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
				ShopDetailAcitivity.this.finish();
			}

		});
	}
	
	/**
	 * Builds the full page from shopdetail, liked and newnum, so it must only run after
	 * followClient has filled them. It swaps in the shopdetail layout, fills the header, and wires
	 * the share and heart buttons. It then picks tab labels and fragments by vendor type, fills
	 * the image pager and shows a first fragment.
	 */
	protected void shopInitial(){
			restoreActionBar(getString(R.string.shop));
			if(null!=getActionBar()){
				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			}
			// Makes the action bar menu rebuild; onCreateOptionsMenu inflates it only once pageok
			// is true.
			ShopDetailAcitivity.this.getWindow().invalidatePanelMenu(0);
			setContentView(R.layout.shopdetail);
		    AppApplication.pagetracker(this, "Android_Shop_"+shopdetail.getVendor_id()+"_"+shopdetail.getVendor_name());
		    AppApplication.doPiwikRecordScreen(this, "/Shop_"+shopdetail.getVendor_id()+"_"+shopdetail.getVendor_name(), "/Shop_"+shopdetail.getVendor_id()+"_"+shopdetail.getVendor_name());
		    RelativeLayout switcher=(RelativeLayout)findViewById(R.id.switcher);
		    followshop=(ImageView)findViewById(R.id.follow);
		    radioGroup=(RadioGroup)findViewById(R.id.radiogroup2);
			if(liked){
				Log.i("like","liked here");
				followshop.setImageResource(R.drawable.heart_grey);
			}else{
				Log.i("like","unliked here");
				followshop.setImageResource(R.drawable.heart_black);
			}
			ActionBar bar=getActionBar();
			bar.setHomeButtonEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			TextView productnum=(TextView)findViewById(R.id.productnum);
			shopimg=(ImageView)findViewById(R.id.shopimg);
			// The logo box is capped at a 3:2 shape with integer division at each step: for a 720
			// px screen the height is 720/6 = 120 and the width is 720/6/2*3 = 60*3 = 180.
			shopimg.setMaxHeight(AppApplication.SCREENwidth/6);
			shopimg.setMaxWidth(AppApplication.SCREENwidth/6/2*3);
		    TextView shopname=(TextView)findViewById(R.id.shopname);
		    shopname.setText(shopdetail.getVendor_name());
		    // Skips a null image path and the bare value "image/"; any other path is joined to the
		    // main URL and loaded asynchronously.
		    if(shopdetail.getVendor_image()!=null&&!shopdetail.getVendor_image().equals("image/")){
		    AsynImageLoader.showImageAsyn( shopimg, Url.getMainUrl()+shopdetail.getVendor_image());
		    }
		    productnum.setText(shopdetail.getTotal_product()+" "+getString(R.string.productnumber));
			follownum=(TextView)findViewById(R.id.follownum);
		    follownum.setText(""+newnum);
		    share = (ImageView) findViewById(R.id.share);
	        share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the shop name, its image under the share base URL, and a link made of
					// the share base plus "shop-product/" and the vendor id.
					Share.share(ShopDetailAcitivity.this,shopdetail.getVendor_name(),Url.getShareUrl()+shopdetail.getVendor_image(),Url.getShareUrl()+ "shop-product/" + shopdetail.getVendor_id());
				}});
		    // The tab bar spans the screen width and sits at the bottom. Its height is width/7.6
		    // cast down, so a 720 px screen gives 94.
		    RelativeLayout.LayoutParams butlp=new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,(int) (AppApplication.SCREENwidth/7.6));
			butlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			radioGroup.setLayoutParams(butlp);
		    // Charity vendors reuse the same five radio ids with other words, backgrounds and
		    // fragments. Here radio1 is about, radio3 is events, radio4 is donate (the products)
		    // and radio5 is news. For other vendors radio1 is products, radio3 is offers, radio4 is
		    // news and radio5 is about.
		    if("charity".equals(shopdetail.getVendor_type())){
				radioGroup.findViewById(R.id.radio1).setBackgroundResource(R.drawable.checkngofront);
				radioGroup.findViewById(R.id.radio3).setBackgroundResource(R.drawable.check_event);
				radioGroup.findViewById(R.id.radio4).setBackgroundResource(R.drawable.check_ngo_donate);
				radioGroup.findViewById(R.id.radio5).setBackgroundResource(R.drawable.check_news);
				((RadioButton)radioGroup.findViewById(R.id.radio1)).setText(R.string.tab_about);
				((RadioButton)radioGroup.findViewById(R.id.radio3)).setText(R.string.tab_events);
				((RadioButton)radioGroup.findViewById(R.id.radio4)).setText(R.string.donate);
				((RadioButton)radioGroup.findViewById(R.id.radio5)).setText(R.string.tab_news);
				// Each check builds a new fragment and replaces whatever streetfrag_layout holds;
				// nothing is reused or added to the back stack, and an id with no case changes
				// nothing.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch(checkedId){
						case R.id.radio5:
							ShopNewsFragment shopnewsfragment = new ShopNewsFragment();
							getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,shopnewsfragment).commit();
							break;
						case R.id.radio4:
							ShopProductFragment ShopProductfragment = new ShopProductFragment();
							getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,ShopProductfragment).commit();
							break;
						case R.id.radio3:
							NgoEventFragment ngoEventFragment = new NgoEventFragment();
							getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,ngoEventFragment).commit();
							break;
						case R.id.radio1:
							NgoAboutFragment ngoAboutfragment = new NgoAboutFragment();
							getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,ngoAboutfragment).commit();
							break;
						}
					}
				});
			}
			else{
			// Same replace pattern, with the shop fragments for non-charity vendors.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group,
						int checkedId) {
					switch(checkedId){
					case R.id.radio5:
						ShopAboutFragment shopaboutfragment = new ShopAboutFragment();
						getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,shopaboutfragment).commit();
						break;
					case R.id.radio4:
						ShopNewsFragment shopnewsfragment = new ShopNewsFragment();
						getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,shopnewsfragment).commit();
						break;
					case R.id.radio3:
						ShopOfferFragment shopofferfragment = new ShopOfferFragment();
						getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,shopofferfragment).commit();
						break;
					case R.id.radio1:
						ShopProductFragment shopfragment = new ShopProductFragment();
						getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout,shopfragment).commit();
						break;
					}

				}
			});
			}
		    ViewPager scroller=(ViewPager)findViewById(R.id.imgscrollView);
			CirclePageIndicator  indicator  = (CirclePageIndicator)findViewById(R.id.indicator);
			// With images, the banner box is full width and one third as tall (720 px gives 240),
			// and one inflated page view is added per image. The shop name turns white.
			if(shopdetail.getVendor_images()!=null&&shopdetail.getVendor_images().length>0){
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth, AppApplication.SCREENwidth/3);
				switcher.setLayoutParams(parms);
				LayoutInflater layoutInflater = ShopDetailAcitivity.this.getLayoutInflater();
		        for (int i=0;i<shopdetail.getVendor_images().length;i++) {
	            	pageView.add(layoutInflater.inflate(R.layout.productimgscroll, null));
	            }
		        shopname.setTextColor(getResources().getColor(R.color.white));
			}else{
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				switcher.setLayoutParams(parms);
				switcher.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppApplication.SCREENwidth/7/2*3,AppApplication.SCREENwidth/7);
		    	params.topMargin=DensityUtil.dip2px(ShopDetailAcitivity.this, 15);
		    	params.leftMargin=DensityUtil.dip2px(ShopDetailAcitivity.this,15);
		    	params.bottomMargin=DensityUtil.dip2px(ShopDetailAcitivity.this,15);
		    	shopimg.setLayoutParams(params);
		    	shopname.setTextColor(getResources().getColor(R.color.black));
			}
			if(liked){
				Log.i("like","liked here");
				followshop.setImageResource(R.drawable.heart_grey);
			}else{
				Log.i("like","unliked here");
				followshop.setImageResource(R.drawable.heart_black);
			}
			ShopPagerAdapter proPagerAdapter=new ShopPagerAdapter(shopdetail.getVendor_images().length,pageView,shopdetail.getVendor_images());
			scroller.setAdapter(proPagerAdapter);
			indicator.setViewPager(scroller);
			// Indicator dot radius is 3 dp scaled by screen density, e.g. 6 px at density 2.0.
			final float density = getResources().getDisplayMetrics().density;
			indicator.setRadius(3*density);
			indicator.setPageColor(0xFF888888);
			indicator.setFillColor(0xFF8F1E00);
			indicator.setStrokeColor(0xFF888888);
			indicator.setStrokeWidth(0);
		    // A logged-in tap flips the heart, the local count and liked at once, then sends the
		    // follow or unfollow request in the background. The request's result does not undo the
		    // change on screen. A logged-out tap opens the login screen instead.
		    followshop.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Log.i("mlistnew", Url.getFollowVender()+shopdetail.getVendor_id());
					if(AppApplication.isHasLogin()){
						if(liked){
							Toast.makeText(ShopDetailAcitivity.this, getString(R.string.unfollow), Toast.LENGTH_SHORT).show();
							followshop.setImageResource(R.drawable.heart_black);
							unFollow();
							if(followednum!=null){
								newnum=newnum-1;
								follownum.setText(""+newnum);
							}
							liked=false;
						}else{
							Toast.makeText(ShopDetailAcitivity.this, getString(R.string.follow), Toast.LENGTH_SHORT).show();
							followshop.setImageResource(R.drawable.heart_grey);
							follow();
							if(followednum!=null){
								newnum=newnum+1;
								follownum.setText(""+newnum);
							}
							liked=true;
						}					
					}else{
						Intent intent = new Intent(ShopDetailAcitivity.this, LoginActivity.class);
						startActivityForResult(intent, REQUEST_LIKE_STATUS);
					}
				}
		    });
		    // An intent extra tag of 4 checks radio5, which makes the listener above load news for
		    // charities or about for other shops. Without it, the default fragment is put in
		    // directly with no radio change.
		    if(getIntent().hasExtra("tag")&&getIntent().getExtras().getInt("tag")==4){
		    	RadioButton rb = (RadioButton)findViewById(R.id.radio5);
		    	rb.setChecked(true);
		    }else if("charity".equals(shopdetail.getVendor_type())){
				NgoAboutFragment f0 = new NgoAboutFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, f0).commit();
		    }else{
				ShopProductFragment f0 = new ShopProductFragment();
				getFragmentManager().beginTransaction().replace(R.id.streetfrag_layout, f0).commit();
		    }
			pageok=true;
		}
	
	/**
	 * Third request: fetches the follower count as plain text, parses it into newnum, then builds
	 * the page. A reply that is not an integer throws NumberFormatException, which is caught,
	 * toasted and ends the screen. checkFollowResetClient also calls it after login, and then the
	 * whole page is rebuilt with the new count.
	 */
	private void followClient(){
		HkdayRestClient.get(Url.getTotalfollowUrl()+shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
				String res = new String(response,"UTF-8");				
				followednum=res;
				newnum=Integer.parseInt(followednum);	
				// shopInitial reads getVendor_images().length without a null check, so a missing
				// array becomes an empty one here.
				if(shopdetail.getVendor_images()==null){
					shopdetail.setVendor_images(new String[0]);
				}
				// A screen closed while it loaded builds nothing.
				if(!ShopDetailAcitivity.this.isFinishing()){
					shopInitial();
				}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
					ShopDetailAcitivity.this.finish();
				}
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
				ShopDetailAcitivity.this.finish();
			}

		});
	}
	
	/**
	 * Second request. It sets liked from a reply of exactly "true" or "false"; any other text
	 * leaves liked at its default of false on a fresh screen. It then calls followClient.
	 */
	private void checkFollowClient(){
		HkdayRestClient.get(Url.getCheckfollowUrl()+shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
				String res = new String(response,"UTF-8");				
				if(res.equals("true")){
					liked=true;
				}else if(res.equals("false")){
					liked=false;
				}
				}catch(Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
					ShopDetailAcitivity.this.finish();
				}	
				followClient();
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
				ShopDetailAcitivity.this.finish();
			}

		});
	}
	
	/**
	 * Same check as checkFollowClient, run after the login screen returns. It also repaints the
	 * heart, which exists because a login can only be requested from the built page. It then calls
	 * followClient to refresh the count and rebuild the page.
	 */
	private void checkFollowResetClient(){
		HkdayRestClient.get(Url.getCheckfollowUrl()+shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
				String res = new String(response,"UTF-8");				
				if(res.equals("true")){
					liked=true;
				}else if(res.equals("false")){
					liked=false;
				}
				if(liked){
					followshop.setImageResource(R.drawable.heart_grey);
				}else{
					followshop.setImageResource(R.drawable.heart_black);
				}
				}catch(Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
					ShopDetailAcitivity.this.finish();
				}	
				followClient();
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
				ShopDetailAcitivity.this.finish();
			}

		});
	}
	
	/**
	 * Until the page is built, it returns true with no items, so the progress screen shows an
	 * empty menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(pageok){
		getMenuInflater().inflate(R.menu.main, menu);
		restoreActionBar(getString(R.string.shop));
		return  super.onCreateOptionsMenu(menu);
		}else{
			return true;
		}
	}
	
	@Override
	public void onDestroy(){
		// Cleanup runs only when shopInitial has finished. Setting resource 0 clears the logo,
		// heart, tab and share drawables.
		if(pageok){
			if(shopimg!=null){
				shopimg.setImageResource(0);
				followshop.setImageResource(0);
				radioGroup.setBackgroundResource(0);
				for(int i=0;i<radioGroup.getChildCount();i++){
					radioGroup.getChildAt(i).setBackgroundResource(0);
				}
				share.setBackgroundResource(0);
			}
			// Another shop screen may have put its own shop in the static field; that shop is left
			// alone.
			if(shopdetail==ownshopdetail){
				shopdetail=null;
			}
			findViewById(R.id.overlay).setBackgroundResource(0);
			// Only a hint; the runtime may ignore it.
			System.gc();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the street name of whichever screen last ran onCreate or onResume, or null before
	 * any has set it.
	 */
	public static String getStreetName(){
		return streetname;
	}
	
	/**
	 * Sends the follow request. On success it only logs the reply and calls
	 * AppApplication.updateAccount. Errors toast but leave liked and the count as the tap set
	 * them.
	 */
	private void follow(){
		// Uses the static shopdetail, which onResume has set to this screen's shop.
		HkdayRestClient.get(Url.getFollowUrl()+ShopDetailAcitivity.shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Log.i("follow", res);
					AppApplication.updateAccount();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
				}
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * Same as follow() but with the unfollow URL, and the same handling of success and failure.
	 */
	private void unFollow(){
		HkdayRestClient.get(Url.getUnfollowUrl()+ShopDetailAcitivity.shopdetail.getVendor_id(), null, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					String res = new String(response, "UTF-8");
					Log.i("unFollow", res);
					AppApplication.updateAccount();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e.toString());
					Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networkfailed),
							Toast.LENGTH_SHORT).show();
				}
			}		
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] errorResponse,
					Throwable e) {
				Log.e("error", e.toString());
				Toast.makeText(ShopDetailAcitivity.this, getString(R.string.networktimeout),
						Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the login screen returns, whatever its result, follow state and count are reloaded
		// from the server.
		if (requestCode == REQUEST_LIKE_STATUS) {
			checkFollowResetClient();
		}
		if (resultCode == Request_ResultCode.LOGINSUCCESS_RESULT_CODE
				&& requestCode == Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE) {
			ShopDetailAcitivity.this.getWindow().invalidatePanelMenu(0);
		}
		// The menu is invalidated on every returned result, so it is rebuilt whichever screen came
		// back.
		ShopDetailAcitivity.this.getWindow().invalidatePanelMenu(0);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Swaps in the cart icon only when the page is built and the shared cart list has items.
		// The inflated R.menu.main must contain R.id.cart.
		if (pageok&&!AppApplication.cart_list.isEmpty()) {
			MenuItem cartmenu = menu.findItem(R.id.cart);
			cartmenu.setIcon(R.drawable.activity_cart);
		}
		return true;
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// At TRIM_MEMORY_UI_HIDDEN or higher levels, the screen finishes itself when
		// AppApplication.isBackground reports the app as backgrounded.
		if(level>=TRIM_MEMORY_UI_HIDDEN){
			if(AppApplication.isBackground(this)){
				this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts this screen's street name and shop back into the shared statics, since another shop
		// screen opened on top may have overwritten them.
		streetname = getIntent().getExtras().getString("streetname");
		if(ownshopdetail!=null){
			shopdetail=ownshopdetail;
		}
		// onDestroy's cleanup sets tab backgrounds to 0, which leaves getBackground() null. A
		// missing radio group, a missing first tab, or a first tab with no background sends the
		// user through MainActivity.restartApplication.
		if (pageok) {
			if (radioGroup == null
					|| radioGroup.getChildAt(0) == null
					|| radioGroup.getChildAt(0).getBackground() == null) {
					MainActivity.restartApplication(this);
				}
		}
		// Paired with facebookDeactivateApp in onPause.
		AppApplication.facebookActivateApp(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}
}
