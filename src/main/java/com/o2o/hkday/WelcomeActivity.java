/*
 * Startup splash activity: it picks and applies the UI language, loads saved credentials and then
 * starts fetchTasks, a network chain run through RxJava. That chain first posts the session
 * language. It then runs three requests in parallel: the full-screen ad, the main-page data, and a
 * logout followed by a blocking login. When all of them finish, MyHandler gets a "success" or
 * "error" message on the main thread and opens the next screen or a retry dialog. If the launch
 * came from a deep link or a notification, onCreate also builds a back stack straight to the
 * target screen, and the handler then just closes this page.
 */
package com.o2o.hkday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseLogin;
import com.o2o.hkday.Jsonparse.JsonParseUserMsg;
import com.o2o.hkday.Tools.Des;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.DailyHighlight;
import com.o2o.hkday.model.Login;
import com.o2o.hkday.service.TownHealthNotiOneService;
import com.o2o.hkday.service.TownHealthNotiTwoService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

/**
 * DeepLinkDispatch routes these URL patterns to this activity and puts each {placeholder} into the
 * intent extras under that name, such as product_id. It also sets the is_deep_link_flag boolean
 * that onCreate checks.
 */
@DeepLink({"http://www.shop.example/product/{product_id}",
           "http://www.shop.example/shop-offer/{shop_offer_id}",
           "http://www.shop.example/shop-product/{shop_product_id}",
           "http://www.shop.example/street-offer/{street_offer_id}",
           "http://www.shop.example/street-product-list/{street_product_id}",
           "http://www.shop.example/event-signup/{event_id}",
           "https://www.shop.example/product/{product_id}",
           "https://www.shop.example/shop-offer/{shop_offer_id}",
           "https://www.shop.example/shop-product/{shop_product_id}",
           "https://www.shop.example/street-offer/{street_offer_id}",
           "https://www.shop.example/street-product-list/{street_product_id}",
           "https://www.shop.example/event-signup/{event_id}" })

public class WelcomeActivity extends Activity {

    // Action set on every intent forwarded from a deep link or a notification.
    private static final String ACTION_DEEP_LINK_COMPLEX = "deep_link_complex";
    private static final String ACTION_DEEP_LINK_METHOD = "deep_link_method";
    public static final String PROPERTY_REG_ID = "registration_id";

    // Set by fetchAds from the ad response, and read by the handler to decide between a plain
    // landing and the highlight screen. It stays null when the response parses to nothing.
    DailyHighlight dailyHighlight;
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private String SENDER_ID = AppApplication.registerId;

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Register";

    Message message;


    // Receives the single result message of fetchTasks. Pending messages are cleared in onDestroy.
    MyHandler handler = new MyHandler(this);

    // Static nested class, so a queued message keeps only a weak link to the activity and cannot
    // keep it from being collected.
    private static class MyHandler extends Handler{
        private WeakReference<WelcomeActivity> activityWeakReference;

        public MyHandler( WelcomeActivity activity ){
            activityWeakReference = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the activity has already been collected, the result is dropped and no navigation
            // happens.
            WelcomeActivity activity = this.activityWeakReference.get();
            if (activity == null) {
                return;
            }else{

                // Deep-link and notification launches have already started their own target stack
                // in onCreate, so this page is only closed here.
                if(isDirectPage){
                    activity.onDestroy();
                    activity.finish();
                }else {
                    // The success subscriber of fetchTasks sets obj to this same literal. Every
                    // other value, which is "error" in practice, leads to the retry dialog.
                    if (msg.obj == "success") {

                        // The first matching branch wins. A one-time "start to UserActivity"
                        // preference is honoured only while logged in, and it is removed so that
                        // it fires just once.
                        if(UserActivity.class.toString().equals(SharedPreferencesFactory.grabString(activity, AppApplication.StartTo)) && AppApplication.isHasLogin()){
                        	SharedPreferencesFactory.remove(activity, AppApplication.StartTo);

                            Intent intent = new Intent(activity, UserActivity.class);
                            activity.startActivity(intent);
                        }else if(activity.getIntent().hasExtra("product_link")){
                            Intent intent = new Intent(activity, ProductPager.class);
                            ArrayList<String> detailsurl = new ArrayList<String>();
                            detailsurl.add(activity.getIntent().getStringExtra("product_link"));
                            intent.putExtra("detailsurl", detailsurl);
                            activity.startActivity(intent);
                        }else if (!AppApplication.isHasLogin()) {

                            if (activity.dailyHighlight == null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("welcomelogin", true);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("welcomelogin", true);
                                intent.putExtra("href", activity.dailyHighlight.getHref());
                                intent.putExtra("image", activity.dailyHighlight.getImage());
                                intent.putExtra("type", activity.dailyHighlight.getType());
                                intent.putExtra("streetname", activity.dailyHighlight.getStreet_name());
                                intent.putExtra("vendor_id", activity.dailyHighlight.getVendor_id());
                                intent.putExtra("product_id", activity.dailyHighlight.getProduct_id());
                                intent.putExtra("ga_tag", activity.dailyHighlight.getGa_tag());
                                activity.startActivity(intent);
                            }
                        } else if (activity.dailyHighlight == null) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("isLanding", "true");
                            intent.putExtra("defaultTab", "");
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, ImageViewActivity.class);
                            intent.putExtra("href", activity.dailyHighlight.getHref());
                            intent.putExtra("image", activity.dailyHighlight.getImage());
                            intent.putExtra("type", activity.dailyHighlight.getType());
                            Log.d("Welcome Product Type", String.valueOf(activity.dailyHighlight.getType()));
                            if("product".equals(activity.dailyHighlight.getType())) {
                                Log.d("Is Product Welcome", "True");
                            }
                            intent.putExtra("streetname", activity.dailyHighlight.getStreet_name());
                            intent.putExtra("vendor_id", activity.dailyHighlight.getVendor_id());
                            intent.putExtra("product_id", activity.dailyHighlight.getProduct_id());
                            intent.putExtra("ga_tag", activity.dailyHighlight.getGa_tag());
                            activity.startActivity(intent);
                        }

                        // The splash page is closed after any successful navigation, so back does
                        // not return to it.
                        activity.finish();

                    } else {

                        activity.dialogRestart();

                    }
                }
            }
        }
    }

    // Shows a two-button network-failure dialog through the shared AppApplication.dialog. Exit
    // closes this page. Reconnect reruns the whole fetch chain, including the language post.
    private void dialogRestart(){

        View.OnClickListener button1listener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                WelcomeActivity.this.finish();

            }
        };

        View.OnClickListener button2listener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AppApplication.dialog.dismiss();
                // Runs fetchTasks again from the start. Its result comes back to the same handler,
                // so a second failure opens this dialog again.
                fetchTasks.run();
            }

        };

        AppApplication.dialogtwoChoose(WelcomeActivity.this, getString(R.string.networkfailed), getString(R.string.exit),getString(R.string.reconnect), button1listener, button2listener);
    }

    // Decrypted in onCreate from the "config" preferences and used by login on an IO thread. When
    // nothing is stored, both stay empty and are still sent.
    String usernamestr = "";
    String passwordstr = "";

    private static boolean isDirectPage = false;//set to true when opened from a deep link or notification; the handler then just closes this page

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("WelcomeTimes", "onCreate START");
        // The flag is static, so it is reset on every creation to keep an earlier deep-link launch
        // from closing a normal launch.
        isDirectPage = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashpage);

        initSize();

        SharedPreferences sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);

        String language;
        // A saved "language" preference takes priority. Only when none exists is the system locale
        // mapped to one of the three supported names.
        if(sharedPre.contains("language"))
            language = sharedPre.getString("language", "US");
        else{
            // Example: a system locale of "zh_HK" gives TRADITIONAL_CHINESE, then
            // Locale.TRADITIONAL_CHINESE here, and later language_code "zh_HK" in setSessionLang.
            // Any locale outside the three listed falls to "US".
            switch(AppApplication.sDefSystemLanguage){
                case "zh_TW":
                case "zh_HK":
                    language = "TRADITIONAL_CHINESE";
                    break;
                case "zh_CN":
                    language = "SIMPLIFIED_CHINESE";
                    break;
                default:
                    language = "US";
                    break;
            }
        }

        Resources resources=getResources();
        Configuration config=resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Stored before fetchTasks starts, because setSessionLang reads it back to choose the
        // server language code.
        AppApplication.setLanguage(language);
        switch(language){
            case "US":
                config.locale = Locale.US;
                resources.updateConfiguration(config, dm);
                break;
            case "TRADITIONAL_CHINESE":
                config.locale = Locale.TRADITIONAL_CHINESE;
                resources.updateConfiguration(config, dm);
                break;
            case "SIMPLIFIED_CHINESE":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(config, dm);
                break;
            default:
                break;
        }
        // Both values are decrypted with Des.deCrypto. On failure the stack trace is printed and
        // whatever was already assigned remains.
        if(sharedPre.contains("username")){

            try {
                usernamestr = Des.deCrypto(sharedPre.getString("username", ""), "DES_KEY_PLACEHOLDER");
                passwordstr = Des.deCrypto(sharedPre.getString("password", ""), "DES_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        // Check device for Play Services APK.
        if (!checkPlayServices()) {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

        // Called on the application context. It records the current versionCode under its own
        // preferences file.
        checkAppVersion(getApplicationContext());

        Log.i("WelcomeTimes", "onCreate BEFORE FETCHING");
        // Started before the intent is examined, so the network chain also runs on deep-link and
        // notification launches. The handler then only finishes the page.
        fetchTasks.run();


        Intent intent=getIntent();


        // Deep-link launch: exactly one target is chosen by which placeholder extra is present,
        // checked in the order product, event, shop offer, shop product, street offer, street
        // product.
        if(intent.getBooleanExtra("is_deep_link_flag", false)){

            Log.d("deeplink", "starting Welcome deeplink");
            isDirectPage = true;


            Bundle bundle = intent.getExtras();
            Log.d("deeplink", "bundle:"+bundle.toString());

            Intent newIntent = null;

            // Parent entry of the synthetic back stack, so that back from the target lands on the
            // main screen's default tab.
            Intent newIntentParent = new Intent(getApplicationContext(), MainActivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
            newIntentParent.putExtra("isLanding", "true");
            newIntentParent.putExtra("defaultTab", "");

            if(bundle.getString("product_id")!=null){

                newIntent = new Intent(getApplicationContext(), ProductPager.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                ArrayList<String> detailsurl = new ArrayList<String>();
                detailsurl.add(Url.getProductUrl() + bundle.getString("product_id"));
                newIntent.putExtra("detailsurl", detailsurl);

            }else if(bundle.getString("event_id")!=null){


                    // Event sign-up links open the static-styled pager, also built on the product
                    // URL prefix.
                    newIntent = new Intent(getApplicationContext(), ProductStaticStyledPager.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                    ArrayList<String> detailsurl = new ArrayList<String>();
                    detailsurl.add(Url.getProductUrl() + bundle.getString("event_id"));
                    newIntent.putExtra("detailsurl", detailsurl);

            }else if(bundle.getString("shop_offer_id")!=null){

                newIntent = new Intent(getApplicationContext(), OfferActivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                newIntent.putExtra("offerurl", Url.getOfferUrl() + bundle.getString("shop_offer_id"));
            }
            else if(bundle.getString("shop_product_id")!=null){

                // Non-numeric shop ids leave newIntent null, so no stack is started and the
                // handler only closes this page.
                if(TextUtils.isDigitsOnly(bundle.getString("shop_product_id"))) {
                    newIntent = new Intent(getApplicationContext(), ShopDetailAcitivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                    String shopdetailsurl = Url.getShopUrl() + intent.getExtras().getString("shop_product_id");
                    newIntent.putExtra("shopdetailsurl", shopdetailsurl);
                    newIntent.putExtra("shopid", bundle.getString("shop_product_id"));
                }
            }

            else if(bundle.getString("street_offer_id")!=null){

                newIntent = new Intent(getApplicationContext(), OfferActivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                newIntent.putExtra("offerurl", Url.getStreetOfferUrl() + bundle.getString("street_offer_id"));
            }
            else if(bundle.getString("street_product_id")!=null) {

                newIntent = new Intent(getApplicationContext(), StreetActivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
                newIntent.putExtra("streetid", bundle.getString("street_product_id"));
                newIntent.putExtra("flag", 1);
            }

            // Starts the parent first, then the target on top, as one task stack.
            if(newIntent != null && newIntentParent != null){
                TaskStackBuilder stackBuilder= TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addNextIntent(newIntentParent);
                stackBuilder.addNextIntent(newIntent);
                stackBuilder.startActivities();
            }

        }
        // Normal launches end here. Only a notification launch goes on to open a product page.
        if(!intent.getBooleanExtra("notification_flag", false))
            return;

        isDirectPage = true;
        Bundle bundle = intent.getExtras();
        Intent newIntent = new Intent(getApplicationContext(), ProductPager.class).setAction(ACTION_DEEP_LINK_COMPLEX);
        Intent newIntentParent = new Intent(getApplicationContext(), MainActivity.class).setAction(ACTION_DEEP_LINK_COMPLEX);
        newIntentParent.putExtra("isLanding", "true");
        newIntentParent.putExtra("defaultTab", "");

        ArrayList<String> detailsurl = new ArrayList<String>();
        // The notification's detailsurl extra is a path that is appended to the main site URL.
        detailsurl.add(Url.getMainUrl() + bundle.getString("detailsurl"));
        newIntent.putExtra("detailsurl", detailsurl);

        if(newIntent != null && newIntentParent != null){
            newIntent.putExtra("streetname", "");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntent(newIntentParent);
            stackBuilder.addNextIntent(newIntent);
            stackBuilder.startActivities();
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * the error is not user recoverable, the activity is finished.
     */
    private boolean checkPlayServices() {

        // Returns false whenever Play Services is unavailable, and finishes the activity only when
        // the error cannot be recovered by the user. It is called from both onCreate and onResume.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {

        // Returns the installed versionCode. A missing package is turned into an unchecked
        // RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void checkAppVersion(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(PROPERTY_APP_VERSION,
                Context.MODE_PRIVATE);

        int appVersion = getAppVersion(this);
        // Integer.MIN_VALUE as the default makes the first run always count as a version change
        // and store the code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        Log.i("appVersion", "now:"+appVersion+",local:"+registeredVersion);
        // The version is only recorded here. Nothing in this class reads it back apart from this
        // comparison.
        if (registeredVersion != appVersion || (appVersion == 0 && registeredVersion == 0)) {
            Log.i(TAG, "App version changed.");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        AppApplication.facebookActivateApp(this);

        // A notification stored in preferences, requiring both a type and a content entry, opens
        // NotificationActivity. Otherwise AppApplication shows its own notification.
        if(SharedPreferencesFactory.hasString(this, "notificationType") && SharedPreferencesFactory.hasString(this, "notificationContent")){

            Intent intent = new Intent(this,NotificationActivity.class);
            startActivity(intent);

        } else AppApplication.showNotification(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppApplication.facebookDeactivateApp(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued result message, so a late fetch result cannot start navigation after
        // destruction.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initSize(){

        // Stores the screen size in pixels and the theme's action bar height as shared values in
        // AppApplication for other screens.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        AppApplication.SCREENwidth = metric.widthPixels;
        AppApplication.SCREENheight = metric.heightPixels;

        // actionBarSize is resolved from the current theme and falls back to 0. The TypedArray
        // must be recycled after use.
        final TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        AppApplication.setPaddingtop( actionbarSizeTypedArray.getDimension(0, 0) );
        actionbarSizeTypedArray.recycle();

    }

    // Each run starts the full chain: setSessionLang must finish before the parallel stage begins.
    // Any error anywhere ends the chain and posts "error". Success posts "success" on the main
    // thread.
    Runnable fetchTasks = new Runnable() {
        @Override
        public void run() {
            setSessionLang().flatMap(new Func1<Void, Observable<Void>>() {
                @Override
                public Observable<Void> call(Void aVoid){

                    // Three branches run in parallel. The third first calls the logout URL and
                    // clears the local session id, and only then logs in again, so login always
                    // starts from a fresh session.
                    List<Observable<Void>> parallels = Arrays.asList(fetchAds(),fetchMainPage(),
                            HkdayRestClient.get(Url.getLogoutUrl(), null).flatMap(new Func1<HkdayRestClient.Response, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(HkdayRestClient.Response response){

                                    AppApplication.setSESSIONID(null);
                                    return loginAsync();
                                }
                            }));

                    // zip waits for one item from each branch and emits a single null. A branch
                    // that completes without emitting would keep this stage from emitting at all.
                    return Observable.zip(parallels,
                            new FuncN<Void>() {
                                @Override
                                public Void call(Object... args) {
                                    return null;
                                }
                            });
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void o) {
                // The shared message field is refilled from the handler's pool on each result. Its
                // obj is the marker that handleMessage compares.
                message = handler.obtainMessage();
                message.obj = "success";
                handler.sendMessage(message);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e("welcome error", "general exception");
                    Log.e("StreetE", throwable.toString());
                    throwable.printStackTrace();
                    // The same handler path as success, with the failure marker that leads to
                    // dialogRestart.
                    message = handler.obtainMessage();
                    message.obj = "error";
                    handler.sendMessage(message);
                }
            });
        }

        // Posts the chosen language as language_code: US gives "en", TRADITIONAL_CHINESE gives
        // "zh_HK", SIMPLIFIED_CHINESE gives "zh_CN", and anything else also gives "en".
        Observable<Void> setSessionLang(){
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(final Subscriber<? super Void> subscriber) {
                    Log.i("WelcomeTimes", "setSessionLang START");
                    RequestParams params = new RequestParams();

                    switch(AppApplication.getLanguage()){
                        case "US":
                            params.add("language_code", "en");
                            break;
                        case "TRADITIONAL_CHINESE":
                            params.add("language_code", "zh_HK");
                            break;
                        case "SIMPLIFIED_CHINESE":
                            params.add("language_code", "zh_CN");
                            break;
                        default:
                            params.add("language_code", "en");
                            break;
                    }

                    HkdayRestClient.post(Url.getLanguageUrl(), params,new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.i("WelcomeTimes", "setSessionLang END");
                            // Emits one null item and completes, which lets flatMap start the
                            // parallel stage. Any HTTP failure is passed on as the chain's error.
                            subscriber.onNext(null);
                            subscriber.onCompleted();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            subscriber.onError(error);
                        }
                    });
                }
            });
        }

        // Wraps the blocking login call and moves it onto the IO scheduler, so its synchronous
        // HTTP requests do not run on the main thread. It always emits success, whatever the login
        // result.
        Observable<Void> loginAsync(){
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(final Subscriber<? super Void> subscriber) {
                    Log.i("WelcomeTimes", "login START");
                    login();
                    Log.i("WelcomeTimes", "login END");
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io());
        }

        // Sends the platform and app version. The response body is cached under "maincache" in
        // preferences for the main screen.
        Observable<Void> fetchMainPage(){
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(final Subscriber<? super Void> subscriber) {
                    Log.i("FetchTasks", "fetchMainPage - START");
                    RequestParams params = new RequestParams();
                    params.add("APP_PLATFORM", "android");

                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        subscriber.onError(e);
                        e.printStackTrace();
                        return;
                    }
                    // The "-debug" suffix is removed before sending. Example: "2.3.1-debug"
                    // becomes "2.3.1", which is also stored in AppApplication.VersionName.
                    String version = pInfo.versionName.replace("-debug","");
                    AppApplication.VersionName = version;

                    params.add("APP_VERSION", version);
                    HkdayRestClient.post(Url.getMainPage(), params,new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String ret = null;
                            try {
                                ret = new String(responseBody, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // A body that could not be decoded, or the literal text "null", is
                            // treated as a failure of the whole chain.
                            if(ret == null || ret.equals("null")){
                                subscriber.onError(new NullPointerException());
                            }else{
                                SharedPreferencesFactory.saveString(WelcomeActivity.this, "maincache", ret);
                                Log.e("Ret:", ret);
                                Log.i("FetchTasks", "fetchMainPage - END");
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            subscriber.onError(error);
                        }
                    });
                }
            });
        }

        // Posts the push registration token to the ad endpoint and parses the JSON reply into
        // dailyHighlight.
        Observable<Void> fetchAds(){
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(final Subscriber<? super Void> subscriber) {
                    Log.i("FetchTasks", "fetchAds - START");
                    RequestParams params = new RequestParams();
                    try {
                        // Sends the regid value held at this moment, which may be set before login
                        // loads the stored registration id.
                        params.add("token", AppApplication.regid);
                        params.add("type", "fcm_android");
                        HkdayRestClient.post(Url.getFullAdsUrl(), params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String rets = null;
                                try {
                                    rets = new String(responseBody, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if(rets != null){

                                    Log.i("fullAdsUrlRet", rets);
                                    Gson gson = new Gson();
                                    // Gson returns null for a "null" body, so dailyHighlight stays
                                    // null and the handler takes the no-ad branches.
                                    dailyHighlight = gson.fromJson(rets, DailyHighlight.class);

                                    if(dailyHighlight != null){
                                        if(dailyHighlight.getProduct_type() == null)
                                            Log.d("Product Type Ads", "null");
                                        else
                                            Log.d("Product Type Ads", dailyHighlight.getProduct_type());
                                    }
                                    Log.i("FetchTasks", "fetchAds - END");
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                subscriber.onError(error);
                            }
                        });
                    } catch (Exception e) {
                        subscriber.onError(e);
                        Log.e("welcome error", "get full ads url error");
                        Log.e("welcome error exception", e.toString());
                    }
                }
            });
        }
    };

    // Runs on an IO thread through loginAsync and makes synchronous requests. On success it marks
    // the app as logged in, loads the account, and starts the agreement-dependent services.
    private void login(){

        String[] response = new String[1];
        // A current Facebook access token takes priority over the stored username and password.
        if (AccessToken.getCurrentAccessToken() != null){

            //getAccessToken...
            String accessToken = AccessToken.getCurrentAccessToken().getToken();
            MyHttpClient myclient = new MyHttpClient();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fb_token", accessToken));
            response[0] = myclient.executeRequest(Url.getFacebookLogInUrl(),params);

        }else{

            // A registration id saved in "config" replaces the in-memory one, and it is then sent
            // as the fcm token with the login.
            String db_regid = getSharedPreferences("config", MODE_PRIVATE).getString("registration_id", "");

            if (!db_regid.equals("")) {
                AppApplication.regid = db_regid;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if(usernamestr.contains("@"))
                params.add(new BasicNameValuePair("email", usernamestr));
            else
                params.add(new BasicNameValuePair("username", usernamestr));
            params.add(new BasicNameValuePair("password", passwordstr));
            params.add(new BasicNameValuePair("fcm[type]", "fcm_android"));
            params.add(new BasicNameValuePair("fcm[token]", AppApplication.regid));
            MyHttpClient client = new MyHttpClient();
            response[0] = client.executeRequest(Url.getLoginUrl(), params);
        }


        Log.d("login response",response[0]);
        // Success is detected by the response text containing "Yes". The user id is then parsed,
        // and a parse failure only prints the stack trace.
        if(response[0].contains("Yes")){
            try {
                Login login = JsonParseLogin.getListLogin(response[0]);

                AppApplication.setId(login.getID());
                Log.d("login", login.getID());


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when parsing the id failed. This flag is what makes the handler skip
            // LoginActivity.
            AppApplication.setHasLogin(true);

            try {

                MyHttpClient myclient = new MyHttpClient();

                // Fills the shared UserActivity.usermsg list from the account URL. Only the first
                // entry's agreement is checked.
                UserActivity.usermsg = JsonParseUserMsg.getListUserfromString(myclient.executeReadRequest(Url.getAccountUrl()));

                // With agreement "1", the diary list is refreshed and both town-health
                // notification services are started. Any exception in this block is logged and
                // does not affect the login state.
                if("1".equals(UserActivity.usermsg.get(0).getAgreement())){

                    AppApplication.updateDiaryListHttp(this);

                    Intent startIntent = new Intent(WelcomeActivity.this, TownHealthNotiOneService.class);

                    startService(startIntent);

                    Intent startIntent2 = new Intent(WelcomeActivity.this, TownHealthNotiTwoService.class);

                    startService(startIntent2);

                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("usermsg", e.toString());
            }

        }

    }

}
