/*
 * Shows the logged-in user's account screen: it fills the email and avatar from element 0 of the
 * shared static usermsg list, and swaps one of five fragments into userfrag_layout as the radio
 * tabs change, keeping the chosen tab in the "moreflag" intent extra. The static
 * updateProductHistory sorts that user's product history into four static lists by order status
 * id. Logout posts the FCM token to the logout URL. When the reply contains "No", it clears stored
 * credentials and session state through logOutProgress. If the cart still holds items, a
 * background thread checks cart prices, and MyHandler strips b2b and italmenu vendor items on the
 * main thread before going to MainActivity. If app state is gone, onCreate and onResume restart
 * the app instead of building the screen.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.broadcast.TownHealthAlarmReceiver;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.helper.CartHelper;
import com.o2o.hkday.model.CheckPriceResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.ProductHistory;
import com.o2o.hkday.model.UserMsg;
import com.o2o.hkday.ui.TransparentProgressDialog;
import com.o2o.hkday.userfragment.OrderListFragment;
import com.o2o.hkday.userfragment.UserCouponFragment;
import com.o2o.hkday.userfragment.UserFavourFragment;
import com.o2o.hkday.userfragment.UserRewardFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserActivity extends BaseActivity
{

    static final String TAG = "User";
    private RadioGroup radiogroup;
    private Button logout, setting;
    private RoundedImageView user_icon;


    private TextView name;
    /**
     * Logged-in user data shared across screens; only element 0 is read here, so onCreate,
     * onResume and updateProductHistory need it non-null and non-empty, and logOutProgress empties
     * it.
     */
    public static List<UserMsg> usermsg;

    /**
     * Four status buckets filled by updateProductHistory; each call clears all four first, so they
     * reflect only the latest history list.
     */
    public static List<ProductHistory> historyOrderList = new ArrayList<ProductHistory>();
    public static List<ProductHistory> currentOrderList = new ArrayList<ProductHistory>();
    public static List<ProductHistory> historyEventSignUpList = new ArrayList<ProductHistory>();
    public static List<ProductHistory> currentEventSignUpList = new ArrayList<ProductHistory>();

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Cleared before AccountModifyActivity is opened; volatile so a write to this static is seen
     * by other threads that read it.
     */
    public static volatile boolean TrimFlag = true;
    /**
     * Logout dialog; dismissed on every response path, either directly or by MyHandler once the
     * cart check ends.
     */
    ProgressDialog progress;
    TransparentProgressDialog loadingProgress;
    AdapterView.OnItemClickListener historyItemClickListener;
    AdapterView.OnItemClickListener currentItemClickListener;
    /**
     * Built during construction on the main thread, so the background cart check's messages are
     * handled on that thread; it holds the activity only weakly.
     */
    MyHandler handler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature (Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.profile);
        restoreActionBar(null);

        //Fixed statusbar will cover the layout for > Android 4.4 =============================
        RelativeLayout myaccount = (RelativeLayout) findViewById(R.id.profile);
        // Pads the root down by the status-bar height AppApplication reports, so the content
        // starts below the status bar.
        myaccount.setPadding( 0, (int) AppApplication.getPaddingtop(), 0, 0 );

        // Without the app's running state the screen can't be built, so the app is restarted
        // through the welcome screen.
        if(AppApplication.appStillRunning())
        {
            // Any exception while building the screen, such as a null or empty usermsg at the
            // email line, also restarts the app rather than crashing.
            try
            {
                // The buckets are refilled before any tab is checked below, since checking a radio
                // fires the listener that creates the tab fragments.
                updateProductHistory();
                user_icon = (RoundedImageView) findViewById(R.id.imageView2);
                logout = (Button) findViewById(R.id.button4);
                logout.setOnClickListener(onclicklistener);
                setting = (Button) findViewById(R.id.button5);
                setting.setOnClickListener(onclicklistener);

                name = (TextView) findViewById(R.id.name);
                name.setText(usermsg.get(0).getEmail());

                radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
                // Tab bar spans the screen width with height width/6.93; a 1080-pixel-wide screen
                // gives (int)(1080/6.93) = 155 pixels.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        AppApplication.SCREENwidth, (int) (AppApplication.SCREENwidth / 6.93));
                lp.addRule(RelativeLayout.BELOW, R.id.layout1);

                radiogroup.setLayoutParams(lp);

                // The listener must be attached before the setChecked calls so the first check
                // loads a fragment.
                radiogroup.setOnCheckedChangeListener(listener);

                RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);

                RadioButton reward = (RadioButton) findViewById(R.id.radioReward);
                RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
                RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
                RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);

                // Unchecking radio1 first makes a later setChecked(true) on it a real state
                // change, so the listener fires even if the layout starts with it checked.
                radio1.setChecked(false);

                // moreflag picks the tab: 0 current orders, 1 coupons, 2 favourites, 3 history
                // orders, 4 rewards, any other value current orders. The listener writes the same
                // codes back into the intent, so the extra always matches the shown tab.
                if (getIntent().hasExtra("moreflag")) {
                    int flag = getIntent().getExtras().getInt("moreflag");
                    Log.d("moreflag", Integer.toString(flag));
                    switch (flag) {
                        case (1):
                            radio1.setChecked(false);
                            radio2.setChecked(true);
                            break;
                        case (0):
                            radio1.setChecked(true);
                            break;
                        case (2):
                            radio1.setChecked(false);
                            radio3.setChecked(true);
                            break;
                        case (3):
                            radio1.setChecked(false);
                            radio4.setChecked(true);
                            break;
                        case (4):
                            radio1.setChecked(false);
                            reward.setChecked(true);
                            break;
                        default:
                            radio1.setChecked(true);
                            break;
                    }
                }
                else
                {
                    radio1.setChecked(true);
                }
            }
            catch(Exception e)
            {
                restartApplicationAndGotoProfile();
            }

        }   else {
            restartApplicationAndGotoProfile();
        }
    }

    /**
     * Needs usermsg non-null with at least one element, and every entry needs a non-null status
     * id. Status "5", "7", "22" or "23" goes to historyOrderList. "103" goes to
     * historyEventSignUpList, and "101", "102" or "104" go to currentEventSignUpList. Anything
     * else lands in currentOrderList, so "22" is history and "6" is current.
     */
    public static void updateProductHistory(){

        historyOrderList.clear();
        currentOrderList.clear();
        historyEventSignUpList.clear();
        currentEventSignUpList.clear();

        for (int i = 0; i < usermsg.get(0).getProductHistorylist().size(); i++) {
            String orderStatus = usermsg.get(0).getProductHistorylist().get(i).getOrderStatusId();
            if (orderStatus.equals("5") || orderStatus.equals("7") || orderStatus.equals("22") || orderStatus.equals("23")) {
                historyOrderList.add(usermsg.get(0).getProductHistorylist().get(i));
            } else if (orderStatus.equals("103")) {
                historyEventSignUpList.add(usermsg.get(0).getProductHistorylist().get(i));
            } else if (orderStatus.equals("101") ||
                    orderStatus.equals("102") || orderStatus.equals("104")) {
                currentEventSignUpList.add(usermsg.get(0).getProductHistorylist().get(i));
            }  else {
                currentOrderList.add(usermsg.get(0).getProductHistorylist().get(i));
            }
        }
        Log.d("currentorderlist", " " + currentOrderList);
        Log.d("currentorderlist size", Integer.toString(currentOrderList.size()));
        // descending order
        Comparator<ProductHistory> sortByDate = new Comparator<ProductHistory>(){
            @Override
            public int compare(ProductHistory t1, ProductHistory t2){
                if (t1.getEventDate() == null) return 0;
                if (t2.getEventDate() == null) return 0;
                String t1DateStr = t1.getEventDate();
                String t2DateStr = t2.getEventDate();
                Date t1Date;
                Date t2Date;
                try {
                    t1Date = new SimpleDateFormat("yyyy-MM-dd").parse(t1DateStr);
                    t2Date = new SimpleDateFormat("yyyy-MM-dd").parse(t2DateStr);
                    return t1Date.compareTo(t2Date) * -1;
                } catch (Exception e) {
                    return 0;
                }
            }
        };

    }

    /**
     * Stores getClass().toString(), which is "class com.o2o.hkday.UserActivity" rather than the
     * bare name, under the StartTo key. It then drops the cached corporate code result and opens
     * WelcomeActivity with activities above it cleared.
     */
    private void restartApplicationAndGotoProfile() {
        SharedPreferencesFactory.saveString(this, AppApplication.StartTo, getClass().toString());
        AppApplication.corporateCodeResult = null;
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Email and avatar are refreshed on every resume. An icon URL equal to the string "null"
        // means no avatar; otherwise the relative path is appended to the main URL and loaded
        // without cache, so a changed avatar appears.
        if(usermsg != null && !usermsg.isEmpty())
        {   name = (TextView) findViewById(R.id.name);
            name.setText(usermsg.get(0).getEmail());

            if(!usermsg.get(0).getUsericonurl().equals("null")){
            AsynImageLoader.showImageAsynWithoutCache(user_icon, Url.getMainUrl()+ usermsg.get(0).getUsericonurl());}}
        else {
            // usermsg empty case
            MainActivity.restartApplication(this);
        }
        // Paired with facebookDeactivateApp in onPause.
        AppApplication.facebookActivateApp(this);
    }

    /**
     * Static so any Activity can end the local session. It resets the cart's b2b ratio to 1.0 and
     * clears the shipping fields and the "diary" preferences. It also logs out of Facebook,
     * cancels all notifications and cancels the two alarms. usermsg must be non-null.
     */
    public static void logOutProgress(Activity context){
        AppApplication.setHasLogin(false);

        usermsg.clear();
        historyOrderList.clear();
        currentOrderList.clear();
        historyEventSignUpList.clear();
        currentEventSignUpList.clear();
        CartSimplifyActivity.b2b_ratio = 1.0F;
        CartSimplifyActivity.shipping_address = "";
        CartSimplifyActivity.shipping_remark = "";
        CartSimplifyActivity.shipping_address = "";
        CartSimplifyActivity.shipping_remark = "";
        SharedPreferences sharedPre2 = context.getSharedPreferences("diary", 0);
        SharedPreferences.Editor editor2 = sharedPre2.edit();
        editor2.clear();
        editor2.apply();
        LoginManager.getInstance().logOut();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        // cancel finds an alarm only if the PendingIntent matches the one used to set it: same
        // receiver class and request codes 1 and 2, with extras ignored in the match.
        Intent i = new Intent(context.getApplicationContext(), TownHealthAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 1, i, 0);
        PendingIntent pi2 = PendingIntent.getBroadcast(context.getApplicationContext(), 2, i, 0);
        AlarmManager manager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        manager.cancel(pi);
        manager.cancel(pi2);
    }

    /**
     * CLEAR_TOP returns to an existing MainActivity, removing activities above it, and this screen
     * finishes.
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar(getString(R.string.account));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */

    private static int getAppVersion(Context context) {
        // Reads this package's versionCode; a missing entry for the app's own package is rethrown
        // unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    @Override
    protected void onPause()
    {   super.onPause();
        AppApplication.facebookDeactivateApp(this);}

    /**
     * Drops background drawables from the tabs, avatar and buttons before destruction. The finally
     * block always requests a GC, sets LOGINSUCCESS_RESULT_CODE and calls super, even if the
     * cleanup throws.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            try
            {
                // If onCreate failed early these views are null; the NullPointerException is
                // caught by the inner catch and only printed.
                for (int i = 0; i < radiogroup.getChildCount(); i++)
                {//得到RadioGroup下的每一个RadioButton
                    radiogroup.getChildAt(i).setBackgroundResource(0);
                }
                radiogroup.setBackgroundResource(0);

                user_icon.setBackgroundResource(0);
                setting.setBackgroundResource(0);
                logout.setBackgroundResource(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        finally
        {
            System.gc();
            setResult(Request_ResultCode.LOGINSUCCESS_RESULT_CODE);
            super.onDestroy();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // A non-empty cart switches the cart menu item to the activity_cart icon.
        if(!AppApplication.cart_list.isEmpty()){
            menu.findItem(R.id.cart).setIcon(R.drawable.activity_cart);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The cart price check runs on a new thread, off the main thread; its result arrives through
     * handler.
     */
    public  void deleteB2BItems(){
        new Thread(getCheckOut).start();
    }

    Runnable getCheckOut = new Runnable(){
        @Override
        public void run(){
            // The result goes into the shared static checkouts; message 1 means a result came back
            // and 0 means null.
            CartSimplifyActivity.checkouts = CartHelper.grabCartInfo(AppApplication.cart_list, "1", 0);
            if(CartSimplifyActivity.checkouts!=null){
                handler.sendEmptyMessage(1);
            }else{
                handler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * Static with a weak reference so a queued message doesn't keep a destroyed activity alive. If
     * the activity is gone the message is dropped. Otherwise both codes dismiss the logout dialog
     * and go to MainActivity, and code 1 first strips b2b items.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserActivity> activityWeakReference;

        public MyHandler(UserActivity activity) {
            activityWeakReference = new WeakReference<UserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserActivity activity = activityWeakReference.get();
            if(activity!= null){
                switch (msg.what) {
                    case 1:
                        activity.ClearB2BinCart();
                        break;
                    case 0:
                        break;
                }
                AppApplication.dismissProgressDialog(activity.progress);
                activity.gotoMain();
            }
        }
    }

    /**
     * Each vendor whose type is "b2b" or "italmenu", ignoring case, has all its items removed from
     * the cart by vendor id. With vendor A typed b2b and vendor B typed otherwise, A's items go
     * and B's stay. Removal uses the iterator's remove, avoiding ConcurrentModificationException.
     */
    private void ClearB2BinCart(){
        //delete all the b2b items in shopping cart
        for(CheckPriceResult.VendorsEntity vendor: CartSimplifyActivity.checkouts.getVendors() ){
            if(vendor.getVendor_type()!= null && (vendor.getVendor_type().equalsIgnoreCase("b2b")
                    || vendor.getVendor_type().equalsIgnoreCase("italmenu"))){
                Iterator<Items> items = AppApplication.cart_list.iterator();
                while (items.hasNext()){
                    Items item = items.next();
                    if(item.get_vendor_id().equals(vendor.getVendor_id())){
                        items.remove();
                    }
                }
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener()
    {

        public void onCheckedChanged(RadioGroup group, int checkedId)
        {

            // Each tab replaces the fragment in userfrag_layout. The two order tabs share
            // OrderListFragment with listStatusType 0 for current and 1 for history, and pass on
            // listTabType when the intent has it.
            switch(checkedId)
            {
                case R.id.radio1:
                    Bundle currentListBundle = new Bundle();
                    currentListBundle.putInt("listStatusType", 0);
                    if (getIntent().hasExtra("listTabType")) {
                        currentListBundle.putInt("listTabType", getIntent().getExtras().getInt("listTabType"));
                    }
                    OrderListFragment fragment4 = new OrderListFragment();
                    fragment4.setArguments(currentListBundle);
                    getFragmentManager().beginTransaction().replace(R.id.userfrag_layout, fragment4).commit();
                    getIntent().putExtra("moreflag", 0);
                    break;
                case R.id.radioReward:
                    UserRewardFragment rewardFragment = new UserRewardFragment();
                    getFragmentManager().beginTransaction().replace(R.id.userfrag_layout, rewardFragment).commit();
                    getIntent().putExtra("moreflag", 4);
                    break;
                case R.id.radio2:
                    UserCouponFragment fragment2 = new UserCouponFragment();
                    getFragmentManager().beginTransaction().replace(R.id.userfrag_layout, fragment2).commit();
                    getIntent().putExtra("moreflag", 1);
                    break;
                case R.id.radio3:
                    UserFavourFragment fragment = new UserFavourFragment();
                    getFragmentManager().beginTransaction().replace(R.id.userfrag_layout, fragment).commit();
                    getIntent().putExtra("moreflag", 2);
                    break;
                case R.id.radio4:
                    Bundle historyListBundle = new Bundle();
                    historyListBundle.putInt("listStatusType", 1);
                    if (getIntent().hasExtra("listTabType")) {
                        historyListBundle.putInt("listTabType", getIntent().getExtras().getInt("listTabType"));
                    }
                    OrderListFragment fragment3 = new OrderListFragment();
                    fragment3.setArguments(historyListBundle);
                    getFragmentManager().beginTransaction().replace(R.id.userfrag_layout, fragment3).commit();
                    getIntent().putExtra("moreflag", 3);
                    break;
                default:
                    break;

            }

        }
    };

    private View.OnClickListener onclicklistener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // button4 is logout and button5 opens account settings.
            if(v.getId() == R.id.button4)
            {
                //登出时通知服务器
                progress = ProgressDialog.show(UserActivity.this, null,
                        getString(R.string.logouting));
                // The logout request carries an fcm map with type fcm_android and the stored regid
                // token.
                RequestParams params = new RequestParams();
                Map<String, String> params_fcm = new HashMap<String, String>();
                params_fcm.put("type", "fcm_android");
                params_fcm.put("token", AppApplication.regid);
                params.put("fcm", params_fcm);
                HkdayRestClient.post(Url.getLogoutUrl(), params, new AsyncHttpResponseHandler()
                {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response)
                    {
                        try
                        {
                            String responseString = new String(response, "UTF-8");
                            // Logout counts as done when the body contains the text "No"; any
                            // other body leaves the user logged in with a failure toast.
                            if (responseString.contains("No"))
                            {
                                AppApplication.doPiwikLogout(UserActivity.this);
                                Toast.makeText(UserActivity.this, getString(R.string.logoutsuccess),
                                        Toast.LENGTH_SHORT).show();
                                getWindow().invalidatePanelMenu(0);

                                // delete username and pwd from shareperference
                                SharedPreferences sharedPre = getSharedPreferences("config", 0);
                                if(sharedPre.contains("username")) {
                                    SharedPreferences.Editor editor = sharedPre.edit();
                                    editor.remove("username");
                                    editor.remove("password");
                                    editor.commit();
                                }

                                logOutProgress(UserActivity.this);
                                // With items in the cart the dialog stays up until MyHandler
                                // dismisses it after the price check; otherwise it closes here.
                                if(AppApplication.cart_list.size()!=0){
                                    deleteB2BItems();
                                }else{
                                    progress.dismiss();
                                    gotoMain();
                                }

                            }
                            else
                            {
                                progress.dismiss();
                                Toast.makeText(UserActivity.this, getString(R.string.logoutfailed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            // A decoding or processing error dismisses the dialog and shows the
                            // network-failed message.
                            e.printStackTrace();
                            Log.e("error", e.toString());
                            progress.dismiss();
                            Toast.makeText(UserActivity.this, getString(R.string.networkfailed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                    {
                        // Network errors and non-2xx replies land here; the user stays logged in
                        // and sees the timeout message.
                        Log.e("error", e.toString());
                        progress.dismiss();
                        Toast.makeText(UserActivity.this, getString(R.string.networktimeout),
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
            else if(v.getId() == R.id.button5)
            {
                // Settings open with request code 1 after TrimFlag is cleared.
                TrimFlag = false;
                Intent intent = new Intent(UserActivity.this, AccountModifyActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    };
}
