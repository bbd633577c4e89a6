/*
 * Shows a street's health intro page in a WebView whose address depends on the app language, with
 * three bottom buttons (reservation, diary, info) that all go through termprocess. A user who is
 * not logged in is sent to LoginActivity with a per-button request code, and onActivityResult
 * opens the matching screen once login succeeds and the agreement flag is "1". A logged-in user
 * whose agreement flag is "0" first sees an agreement dialog; confirming posts the agreement and
 * refreshes the shared UserActivity.usermsg on worker threads. The action-bar SearchView runs a
 * live product search through searchproduct, searchthread and a Handler, tagging each result with
 * its query so stale replies are dropped. TrimFlag links the dialog to onTrimMemory.
 */
package com.o2o.hkday;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseSearchProductList;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.adapter.Searchproductadapter;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.listener.BaseItemClickListener;
import com.o2o.hkday.listener.SearchItemClickListener;
import com.o2o.hkday.model.SearchProductList;
import com.o2o.hkday.search.SearchActivity;
import com.o2o.hkday.ui.FullAdsView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TownHealthIntro extends BaseActivity {
	private WebView web=null;
	private Searchproductadapter adapter;
	private ListView searchproduct;
	private Button reservation,healthdiary,info;
	/**
	 * Holds "0" from the constructor until onCreate overwrites it with the "streetid" extra;
	 * onActivityResult forwards it to the screen opened after login.
	 */
	private String health_street_id;
	List<SearchProductList> searchlist=new ArrayList<SearchProductList>();//搜寻显示的产品列表
	/**
	 * Replaced on every searchproduct call; searchthread posts to whichever handler the field
	 * holds when the thread runs.
	 */
	private android.os.Handler handler;
	Message message;//存放获取信息数据
	private SearchView searchView;//searchview
	public TownHealthIntro(){
		this.health_street_id="0";
	}
	private LinearLayout downbar;
    /**
     * Cleared while the agreement dialog is open so onTrimMemory does not finish the activity
     * under it. Set back to true by either dialog button; the confirm path does so from a worker
     * thread.
     */
    public volatile boolean TrimFlag=true;
    /**
     * Each instance owns these. onCreate and termprocess overwrite them, and onDestroy clears the
     * cache of the dialog WebView.
     */
    AlertDialog.Builder termDialog;
  	
  //定义一个控件
  	WebView webView;
  	//定义一个对话框中显示的view
  	View termView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_intro);
		
		searchproduct=(ListView)findViewById(R.id.searchlist);
		downbar=(LinearLayout)findViewById(R.id.downbar);
		// Bar height is the screen width divided by 7.6, so a 1080 px wide screen gives (int)142.1
		// = 142 px, pinned to the bottom of the RelativeLayout.
		RelativeLayout.LayoutParams butlp=new RelativeLayout.LayoutParams(AppApplication.SCREENwidth,(int)(AppApplication.SCREENwidth/7.6));
		butlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downbar.setLayoutParams(butlp);
		
		// The launching intent must carry extras; every later getExtras() call in this class
		// relies on that too.
		this.health_street_id=getIntent().getExtras().getString("streetid");
		reservation=(Button)findViewById(R.id.reservation);
		healthdiary=(Button)findViewById(R.id.healthdiary);
		info=(Button)findViewById(R.id.info);
		//初始化tip框 
		termView = View.inflate(this, R.layout.term, null);
	    //初始化 WebView 
	    webView = (WebView) termView.findViewById(R.id.tip_webView);
	    //构造 Dialog 
		termDialog = new AlertDialog.Builder(this);
		
		// The three buttons pass type 0, 1 and 2; termprocess and the login request codes map on
		// these values.
		reservation.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				termprocess(0);
			}
		});
		
		healthdiary.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				termprocess(1);
			}});
		
		info.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				termprocess(2);
				}});
		
		web=(WebView)findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
		// Any language value other than the three checked falls back to the same page as
		// TRADITIONAL_CHINESE.
		if(AppApplication.getLanguage().equals("TRADITIONAL_CHINESE"))
			web.loadUrl(Url.getTownHealthIntroUrl());
	    else if(AppApplication.getLanguage().equals("US"))
	    	web.loadUrl(Url.getTownHealthIntroEnUrl());
	    else if(AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE"))
	    	web.loadUrl(Url.getTownHealthIntroCnUrl());	
		else
			web.loadUrl(Url.getTownHealthIntroUrl());
		// Returning true after loading the URL here keeps link clicks inside this WebView, which
		// builds the history that onBackPressed and the home button walk back through.
		web.setWebViewClient(new WebViewClient() {
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  //使用WebView加载显示url 
		   web.loadUrl(url); 
		  //返回true 
		  return true; 
		 } 
		}); 
		// Only when a street id came with the intent is the full-screen ad for that street shown.
		if(getIntent().hasExtra("streetid"))//街道列表连接过来,show装潢
		{
			FullAdsView.getInstance(this).showAds(getIntent().getExtras().getString("streetid"));
		}
	}

/**
 * Routes a button press: logged in with agreement "0" shows the agreement dialog; logged in
 * otherwise opens the target screen for type 0, 1 or 2; not logged in opens LoginActivity with a
 * request code chosen by type.
 */
private void termprocess(int type)
{
 if(AppApplication.isHasLogin())
 	{
	 	// Assumes usermsg holds at least one entry whenever the user is logged in; only the first
	 	// entry is checked.
	 	if(UserActivity.usermsg.get(0).getAgreement().equals("0"))
	 	{
	 		TrimFlag=false;
	 		final String streetid=getIntent().getExtras().getString("streetid");
			final String streetname=getIntent().getExtras().getString("streetname");
			// Built before the dialog so the confirm button can start it; it always opens
			// TownHealthActivity, whatever type was pressed.
			final Intent th_intent=new Intent(getApplicationContext(),TownHealthActivity.class);
			th_intent.putExtra("streetid", streetid);
			th_intent.putExtra("streetname", streetname);
				//弹出dailog
				//构建 Dialog 
			   
			    termDialog.setTitle("");
			    
			    // A View can have only one parent. If termView is still attached to an earlier
			    // dialog, a fresh copy is inflated and webView is rebound to it.
			    if(termView.getParent()==null)
			    	termDialog.setView(termView);
			    else
			    {
			    	termView=null;
			    	termView = View.inflate(getApplicationContext(), R.layout.term, null);
				    //初始化 WebView 
				    webView = (WebView) termView.findViewById(R.id.tip_webView);
				    termDialog.setView(termView);
			    }
			    // Not cancelable, so the dialog closes only through its two buttons, and both
			    // reset TrimFlag.
			    termDialog.setCancelable(false);
			    termDialog.setPositiveButton(getString(R.string.confirmterm),new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    // The agreement request runs off the UI thread, so the activity at 199 starts at
			    // once without waiting for the server reply.
			    new Thread(new Runnable() {
			     @Override
			     public void run() {
			    	 TrimFlag=true;
			      MyHttpClient myHttpClient = new MyHttpClient();
				  try {
					  String agreeUrl=Url.getAgreeTermUrl();
					  String agreeterm=myHttpClient.executeReadRequest(agreeUrl);
					  // Only a reply containing "Success" triggers the account refetch; otherwise
					  // usermsg keeps agreement "0" and the dialog appears again on the next
					  // button press.
					  if(agreeterm.contains("Success"))
					  {
						  new Thread(new Runnable() {
					        @Override
					        public void run() {
					              	MyHttpClient myclient = new MyHttpClient();
					              	 try {
					              		// Swaps the shared static list from a worker thread, so
					              		// code reading usermsg sees the new agreement value only
					              		// after this finishes.
					              		UserActivity.usermsg=JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));//把登入的Agreement状态更新
					            } catch (Exception e1) {
					                   e1.printStackTrace();
					            }
				         }
			      }).start(); 
					  }
				  } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
				  }
			    }).start();
			    startActivityForResult(th_intent,Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
			   }
			  }).setNegativeButton(getString(R.string.abortterm),new DialogInterface.OnClickListener() { 
			   public void onClick(DialogInterface dialog, int id) { 
			    dialog.cancel();
			    TrimFlag=true;
			   } 
			  });
			   // Inside the agreement page, links starting with "http" open in an external app via
			   // ACTION_VIEW; any other URL returns false and loads in the dialog's own WebView.
			   webView.loadUrl(Url.getAgreementUrl());
			  //设置WebView参数 
			   webView.setWebViewClient(new WebViewClient() { 
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   boolean override = false; 
			   if (url != null && url.startsWith("http")) { 
			    override = true; 
			    TownHealthIntro.this.startActivity( 
			      new Intent(Intent.ACTION_VIEW, Uri.parse(url))); 
			   } 
			   return override; 
			  } 
			   }); 
			   
			   // The dialog buttons exist only after show(), so their styling waits for onShow
			   // instead of running here.
			   final AlertDialog alertdialog = termDialog.create();
			   alertdialog.setOnShowListener(new DialogInterface.OnShowListener() {
			       @Override
			       public void onShow(DialogInterface dialog) {
			           Button posButton = alertdialog.getButton(AlertDialog.BUTTON_POSITIVE);
			           posButton.setMaxLines(5);
			           posButton.setTextColor(Color.parseColor("#5ec7cd"));
			           posButton.setTypeface(null, Typeface.BOLD);
			           posButton.setPadding(20, 20, 20, 20);
			           Button negButton = alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			           negButton.setMaxLines(2);
			           // Weight 1 with width 0 on both buttons splits the button row into two
			           // equal halves, letting long labels wrap up to the set line counts.
			           LinearLayout.LayoutParams posParams = (LinearLayout.LayoutParams) posButton.getLayoutParams();
			           posParams.weight = 1;
			           posParams.width = 0;
			           LinearLayout.LayoutParams negParams = (LinearLayout.LayoutParams) negButton.getLayoutParams();
			           negParams.weight = 1;
			           negParams.width = 0;
			           negParams.gravity=Gravity.CENTER_VERTICAL;
			           posButton.setLayoutParams(posParams);
			           negButton.setLayoutParams(negParams);
			       }
			   });
			   alertdialog.show();
			   }
	  else
	  {
		  	// Reached when the agreement flag is anything but "0". Types 0 to 2 open their screens
		  	// without the street extras read here; those extras are used only by the default
		  	// branch, which no button in this class reaches.
		  	final String streeturl=getIntent().getExtras().getString("streeturl");
			final String streetid=getIntent().getExtras().getString("streetid");
			final String streetname=getIntent().getExtras().getString("streetname");
			final String streetbg=getIntent().getExtras().getString("streetbg");			
			switch(type){
			case 0:
				Intent intent1=new Intent(getApplicationContext(),Reservationbooking.class);
				startActivity(intent1);
				break;
			case 1:
				Intent intent2=new Intent(getApplicationContext(),UserSchedule1.class);
				startActivity(intent2);
				break;
			case 2:
				Intent intent3=new Intent(getApplicationContext(),TownHealthActivity.class);
				intent3.putExtra("isblog", "1");
				startActivity(intent3);
				break;
			default:
				Intent intent=new Intent(getApplicationContext(),TownHealthActivity.class);
				intent.putExtra("streeturl", streeturl);
				intent.putExtra("streetid", streetid);
				intent.putExtra("streetname", streetname);
				intent.putExtra("streetbg", streetbg);
				intent.putExtra("isblog", "0");
				startActivityForResult(intent,Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
				break;
			}
	  }
 	}
	else
	{
		// Each type gets its own request code so onActivityResult can tell which screen to open
		// after a successful login.
		Intent intent1=null;
		switch(type){
		case 0:
			intent1=new Intent(getApplicationContext(),LoginActivity.class);
			startActivityForResult(intent1,Request_ResultCode.LOGIN_RESERVATION_CODE);
			break;
		case 1:
			intent1=new Intent(getApplicationContext(),LoginActivity.class);
			startActivityForResult(intent1,Request_ResultCode.LOGIN_DIARY_CODE);
			break;
		case 2:
			intent1=new Intent(getApplicationContext(),LoginActivity.class);
			startActivityForResult(intent1,Request_ResultCode.LOGIN_INFO_CODE);
			break;
		default:
			intent1=new Intent(getApplicationContext(),LoginActivity.class);
			startActivityForResult(intent1,Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
			break;
		}
	}
}
/**
 * The action-bar title comes from the "streetname" extra; getActionBar() must return a bar for
 * this to work.
 */
public void restoreActionBar() {
	ActionBar actionBar = getActionBar();
	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	actionBar.setDisplayShowTitleEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setTitle(getIntent().getExtras().getString("streetname"));
}
/**
 * Sets the current query before starting the worker, because both searchthread and the handler
 * read searchname to tag and filter results.
 */
public void searchproduct(String name)//搜寻
{
	searchname=name;

	// Created on the calling thread, which is the UI thread when called from onQueryTextChange, so
	// handleMessage can touch the list view.
	handler=new android.os.Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results for an older query are dropped; searchname holds the latest one.
			if(!searchname.equals(msg.getData().getString("searchname")))
				return;
			// searchthread puts the result list in obj on success, and "failed" otherwise.
			if(msg.obj instanceof List)
			{
				// Each accepted result replaces the list, adapter and click listener together, so
				// item clicks always index into the list being displayed.
				searchlist=(List<SearchProductList>)msg.obj;
				adapter=new Searchproductadapter(TownHealthIntro.this,searchlist);
		    searchproduct.setAdapter(adapter);
		    SearchItemClickListener searchItemClickListener=new SearchItemClickListener(TownHealthIntro.this,searchlist,BaseItemClickListener.DETAIL,searchname);
		    searchproduct.setOnItemClickListener(searchItemClickListener);
			}
		else
			Toast.makeText(TownHealthIntro.this, "failed", Toast.LENGTH_SHORT).show();

		}

};
	// A new thread starts on every text change; several may run at once and finish out of order,
	// which is why replies carry their query.
	new Thread(searchthread).start();
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);//引入main设计
		restoreActionBar();
		SearchManager searchManager=null;
		// The SearchView exists only from Honeycomb on; the expand/collapse listener needs Ice
		// Cream Sandwich, and older versions fall back to a close listener.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			 searchView =
		            (SearchView)menu.findItem(R.id.search).getActionView();
		     MenuItem menuItem=menu.findItem(R.id.search);
		      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    	  menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
		    	  {
		    		  @Override
			            //ActionView 折叠会执行这个方法
			            public boolean onMenuItemActionCollapse(MenuItem item)
			            {  
			            	// Collapsing hides the result list and empties it, notifying the
			            	// adapter only if a search has already created one.
			            	searchproduct.setVisibility(View.GONE);
			            	searchlist.clear();
			            	if(adapter!=null)
			            	adapter.notifyDataSetChanged();

			                return true;
			            }
			            //ActionView 展开会执行这个方法
			            public boolean onMenuItemActionExpand(MenuItem item)
			            {

			            	 searchproduct.setVisibility(View.VISIBLE);
			                return true;
			            }
		    	  }
		      );
		      }
		      else {
		        	searchView.setOnCloseListener(new SearchView.OnCloseListener() {
		            @Override
		            public boolean onClose() {
		            	searchproduct.setVisibility(View.INVISIBLE);
			             return false;
										}
								    });
		      }
		    // searchManager is non-null here because it is assigned in this same version-guarded
		    // block.
		    searchView.setSearchableInfo(
			            searchManager.getSearchableInfo(getComponentName()));
		     searchView.setIconifiedByDefault(false);
		     //设定 SearchView 的最小宽度 , 填满整个 ActionBar. 系统预设仅会占用一定空间.
		     ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		     searchView.setLayoutParams(params);
		
		    // Submitting opens the full SearchActivity; typing runs the inline search, and empty
		    // text is skipped so clearing the box starts no request.
		    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
  		  
			        	 public boolean onQueryTextSubmit(String query) {
							//处理搜索事件
			        		Intent intent=new Intent(TownHealthIntro.this,SearchActivity.class);
			        		intent.putExtra("searchname", query);
			        		startActivityForResult(intent,Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
							return true;
						}
			             @Override
			             public boolean onQueryTextChange(String newText) {
			            		if(!newText.isEmpty())
							     searchproduct(newText);// 根据newText来更新显示在UI上建议列表
			                 return true;
			           }
			        });
		   }
	    //购物车item

    final RelativeLayout cartLayout =(RelativeLayout)(menu.findItem(R.id.cart)).getActionView();
    TextView tv = (TextView)cartLayout.findViewById(R.id.hotlist_hot);
    updateHotCount(tv);

    // 为整个视图设置监听事件
    new MyMenuItemStuffListener(cartLayout,"cart") {
         @Override
         public void onClick(View v) {
        	 gotocart();
         }
   };

		return true;
	}
	//购物车item的监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result=true;
		// The settings item is consumed with no action, returning true.
		if (id == R.id.action_settings) {
		} else if (id == R.id.more) {
			toggle();
		}
		else if (id == android.R.id.home) { 
			// Home steps back through WebView history first; only with no history does it set
			// result 200 and finish. Both paths then also call the superclass, whose return value
			// is used.
			if(web.canGoBack())
				web.goBack();//返回上一页面 
			else
			{
			setResult(200);//区别引导页的finish()
			finish();
			}
			result = super.onOptionsItemSelected(item);
			}
		else if(id == R.id.cart){
			gotocart();
		}
		else if (id == R.id.search) {
			// handled by the search action view
		}
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}
	@Override
	protected void onDestroy(){//释放资源优化
		super.onDestroy();
		webView.clearCache(true);
		// Drops background drawables from the bar and buttons when the activity is destroyed.
		downbar.setBackgroundResource(0);
		reservation.setBackgroundResource(0);
		info.setBackgroundResource(0);
		healthdiary.setBackgroundResource(0);
		System.gc();
	}
	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    { 
		super.onActivityResult(requestCode, resultCode, data);
		String streetname=getIntent().getExtras().getString("streetname");	
    	// With no user data, none of the post-login redirects run; only the menu refresh at the
    	// end does.
    	if(UserActivity.usermsg !=null && !UserActivity.usermsg.isEmpty())
    	{
    		// After login from the reservation button, the booking screen opens only if the
    		// refreshed agreement flag is "1". This activity then finishes; otherwise the user
    		// stays on this page.
    		if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE&& requestCode==Request_ResultCode.LOGIN_RESERVATION_CODE)
        	{
    			if(UserActivity.usermsg.get(0).getAgreement().equals("1"))
	  			{
    			Intent mainactivityIntent=new Intent(getApplicationContext(),Reservationbooking.class);
    		    mainactivityIntent.putExtra("streetid", health_street_id);
    		    mainactivityIntent.putExtra("streetname", streetname);
    		    mainactivityIntent.putExtra("backtownhealth", true);
            	startActivity(mainactivityIntent);
  	            finish();
	  			}
        	}
        	if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE&& requestCode==Request_ResultCode.LOGIN_DIARY_CODE)
        	{
        		if(UserActivity.usermsg.get(0).getAgreement().equals("1"))
	  			{
    				Intent mainactivityIntent=new Intent(getApplicationContext(),UserSchedule1.class);
        		    mainactivityIntent.putExtra("streetid", health_street_id);
        		    mainactivityIntent.putExtra("streetname", streetname);
        		    mainactivityIntent.putExtra("backtownhealth", true);
                	startActivity(mainactivityIntent);
          	        finish();
	  			}	
        	}
        	if(resultCode==Request_ResultCode.LOGINSUCCESS_RESULT_CODE&& requestCode==Request_ResultCode.LOGIN_INFO_CODE)
        	{
        		if(UserActivity.usermsg.get(0).getAgreement().equals("1"))
	  			{
    				Intent mainactivityIntent=new Intent(getApplicationContext(),TownHealthActivity.class);
    				mainactivityIntent.putExtra("streetid", health_street_id);
	  			    mainactivityIntent.putExtra("isblog", "1");
    				mainactivityIntent.putExtra("streetname", streetname);
    				startActivity(mainactivityIntent);
	            	finish();
	  			}
        		
        	}
        	// A child that returns 200 for request code 2 gets the menu rebuilt; the call after
        	// this block rebuilds it again in every case.
        	if(resultCode==200&& requestCode==2)
    			{
    			getWindow().invalidatePanelMenu(0);
    			}
    	}
    	// Feature 0 is the options panel, so this makes onPrepareOptionsMenu run again and refresh
    	// the cart icon.
    	getWindow().invalidatePanelMenu(0);
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(AppApplication.isHasLogin())
		{
		}
		// The cart icon switches to the filled drawable only when the cart has items; this method
		// never switches it back.
		if(!AppApplication.cart_list.isEmpty())
		menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
		 boolean result=super.onPrepareOptionsMenu(menu);
		return result;
		}
	@Override
	protected void onResume(){
		super.onResume();
		if("YOUR_CRASH_ID"==null)
		{
			Log.e("restart", "restart by watchdog");
			MainActivity2.restartApplication(this);
		}
		AppApplication.facebookActivateApp(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		AppApplication.facebookDeactivateApp(this);
	}
@Override
public void onBackPressed() {
	// Back walks the WebView history before leaving the activity.
	if(web.canGoBack()) //WebView的cangoBack()方法
	web.goBack();//返回上一页面 goback()
	else
	super.onBackPressed();
}
@Override
public void onTrimMemory(int level) {
    super.onTrimMemory(level);    
    // From TRIM_MEMORY_BACKGROUND upward, the activity finishes itself only when the app is in the
    // background and no agreement dialog is pending.
    if ( level >= TRIM_MEMORY_BACKGROUND) {
    	if(AppApplication.isBackground(this)&&TrimFlag)
    	{
  		 finish();
    	}
    }
}

/**
 * Reads searchname once at start and tags the message with it, so a later query typed during the
 * request cannot relabel this result. The query is URL-encoded as UTF-8, so "vitamin c" becomes
 * "vitamin+c". Any exception, including a parse failure, sends the string "failed" instead of a
 * list.
 */
Runnable searchthread=new Runnable()	
{

	@Override
	public void run() {
		String name=searchname;
		Message message=handler.obtainMessage();
		message.getData().putString("searchname", name);
		try {	
			String encodingname=URLEncoder.encode(name, "UTF-8");
			    //编码
			message.obj=JsonParseSearchProductList.getListItems(Url.getSearchUrl()+encodingname);
		} catch (Exception e) {
			e.printStackTrace();
			message.obj="failed";
		}
		handler.sendMessage(message);
	}
	
};
/**
 * Written by searchproduct on the UI thread and read by searchthread and the handler to match
 * replies to the latest query.
 */
String searchname;
}
