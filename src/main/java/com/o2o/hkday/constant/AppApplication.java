package com.o2o.hkday.constant;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.o2o.hkday.CartSimplifyActivity;
import com.o2o.hkday.ImageDetailsPagerActivity;
import com.o2o.hkday.Jsonparse.JsonParseUserMsgUpdate;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.R;
import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.model.CorporateCodeResult;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.ProductHistory;
import com.o2o.hkday.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Application class: holds the app's static state (session, sign-in, language, cart, screen
 * size) and the helpers the screens share (dialogs, tracking, account and diary refresh, links).
 *
 * Google Analytics and Piwik are outside services that are not rebuilt here: their tracking calls
 * only write to the log. Facebook calls go through the real SDK when it is configured (an app id in
 * the manifest); without one they only log, so a run without Facebook still works.
 */
public class AppApplication extends Application {

    private static final String TAG = "AppApplication";

    /** Prefs key (SharedPreferencesFactory) under which the search history is kept. */
    private static final String SEARCH_HISTORY_KEY = "searchHistory";

    public static int SCREENwidth;
    public static int SCREENheight;

    /** The last dialog shown by the dialog helpers below. */
    public static Dialog dialog;
    public static TransparentProgressDialog progress;

    public static List<Items> cart_list = new ArrayList<Items>();
    public static List<Items> AOI_list = new ArrayList<Items>();
    public static List<String> searchHistoryList = new ArrayList<String>();
    public static List<ProductHistory> productHistorylist = new ArrayList<ProductHistory>();

    /** FCM token, set once Firebase hands one out (or restored from prefs "config"). */
    public static String regid;
    /** GCM sender id; GCM is an outside service that is not rebuilt here. */
    public static String registerId = "";
    public static String facebookAccessToken;
    public static String VersionName;
    /** Octopus merchant id, passed to the billing gateway (a stand-in that answers unpaid). */
    public static String octopusMID = "";
    /** Folder (under external storage) and file-name prefix of photos taken for an order. */
    public static String localTempImgDir = "tempimg";
    public static String localTempImgFileName = "photo";
    /** Prefs key that remembers the screen to reopen after a restart. */
    public static String StartTo = "StartTo";
    public static final String RESERVATION = "reservation";
    public static String corporateCodeUsed = "";
    public static CorporateCodeResult corporateCodeResult;

    /** The system locale as language_COUNTRY (e.g. zh_HK), read when the class loads, before any screen. */
    public static String sDefSystemLanguage = systemLanguage();

    /** true: a sign-in returns to the caller; false: it goes on to the reservation screen. */
    public static boolean LOGINSTYLE = true;

    private static String language;
    private static boolean hasLogin = false;
    private static String id;
    private static String SESSIONID;
    private static float paddingtop;
    private static boolean main_activity_flag = false;
    private static String logintime;

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREENwidth = dm.widthPixels;
        SCREENheight = dm.heightPixels;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                VersionName = info.versionName.replace("-debug", "");
            }
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (RuntimeException e) {
            Log.w(TAG, "Facebook is not configured (no app id): its calls only log. " + e.getMessage());
        }
        // The shared image loader: some screens and the settings' cache clearing use it without setting it up.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        try {
            if (SharedPreferencesFactory.hasString(this, SEARCH_HISTORY_KEY)) {
                JSONArray saved = new JSONArray(SharedPreferencesFactory.grabString(this, SEARCH_HISTORY_KEY));
                searchHistoryList.clear();
                for (int i = 0; i < saved.length(); i++) {
                    searchHistoryList.add(saved.getString(i));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "search history not restored", e);
        }
    }

    private static String systemLanguage() {
        Locale locale = Locale.getDefault();
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    // ---------------------------------------------------------------- state

    /** "US", "TRADITIONAL_CHINESE" or "SIMPLIFIED_CHINESE"; until set, derived from the system locale. */
    public static String getLanguage() {
        if (language != null) {
            return language;
        }
        String sys = sDefSystemLanguage == null ? "" : sDefSystemLanguage;
        switch (sys) {
            case "zh_TW":
            case "zh_HK":
                return "TRADITIONAL_CHINESE";
            case "zh_CN":
                return "SIMPLIFIED_CHINESE";
            default:
                return "US";
        }
    }

    public static void setLanguage(String language) {
        AppApplication.language = language;
    }

    public static boolean isHasLogin() {
        return hasLogin;
    }

    public static void setHasLogin(boolean hasLogin) {
        AppApplication.hasLogin = hasLogin;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        AppApplication.id = id;
    }

    public static String getSESSIONID() {
        return SESSIONID;
    }

    public static void setSESSIONID(String sessionid) {
        SESSIONID = sessionid;
    }

    public static float getPaddingtop() {
        return paddingtop;
    }

    public static void setPaddingtop(float paddingtop) {
        AppApplication.paddingtop = paddingtop;
    }

    public static boolean isMain_activity_flag() {
        return main_activity_flag;
    }

    public static void setMain_activity_flag(boolean main_activity_flag) {
        AppApplication.main_activity_flag = main_activity_flag;
    }

    public static List<Items> getCartlist() {
        return cart_list;
    }

    public static void setLogintime(String logintime) {
        AppApplication.logintime = logintime;
    }

    /**
     * The static state is set up by the start screen (it always sets the language). After the
     * process was killed and a screen is recreated directly, that state is gone.
     */
    public static boolean appStillRunning() {
        return language != null;
    }

    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- dialogs

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // Callers hand markup (<br>, <font>); plain line breaks are kept as <br>.
        builder.setMessage(message == null ? null : Html.fromHtml(message.replace("\n", "<br>")));
        return builder;
    }

    /**
     * Shows the dialog, stores it in {@link #dialog}, then binds each button to the caller's
     * listener (the listener dismisses {@link #dialog} itself). A button without a listener just
     * dismisses the dialog.
     */
    private static Dialog show(AlertDialog.Builder builder, boolean cancelable, int[] buttons,
                               View.OnClickListener[] listeners) {
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(cancelable);
        dialog = alert;
        alert.show();
        for (int i = 0; i < buttons.length; i++) {
            Button button = alert.getButton(buttons[i]);
            if (button == null) {
                continue;
            }
            final View.OnClickListener listener = listeners[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        alert.dismiss();
                    }
                }
            });
        }
        return alert;
    }

    private static final DialogInterface.OnClickListener NO_OP = null;

    public static void dialogoneChoose(Context context, String message, String button) {
        show(builder(context, null, message).setPositiveButton(button, NO_OP), true,
                new int[]{DialogInterface.BUTTON_POSITIVE}, new View.OnClickListener[]{null});
    }

    public static void dialogoneChoose(Context context, String title, String message, String button) {
        show(builder(context, title, message).setPositiveButton(button, NO_OP), true,
                new int[]{DialogInterface.BUTTON_POSITIVE}, new View.OnClickListener[]{null});
    }

    public static void dialogOneChoose(Context context, String title, String message, String button) {
        dialogoneChoose(context, title, message, button);
    }

    public static void dialogoneChoose(Context context, String message, String button,
                                       View.OnClickListener listener) {
        dialogoneChoose(context, message, button, listener, false);
    }

    public static void dialogoneChoose(Context context, String message, String button,
                                       View.OnClickListener listener, boolean cancelable) {
        show(builder(context, null, message).setPositiveButton(button, NO_OP), cancelable,
                new int[]{DialogInterface.BUTTON_POSITIVE}, new View.OnClickListener[]{listener});
    }

    /** One button; pressing it closes the dialog and finishes the activity. */
    public static void dialogOneChooseAndFinishActivity(final Activity activity, String message, String button) {
        dialogoneChoose(activity, message, button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        }, false);
    }

    /** Two buttons: left (negative) with leftListener, right (positive) with rightListener. */
    public static void dialogtwoChoose(Context context, String message, String leftButton, String rightButton,
                                       View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialogtwoChoose(context, message, leftButton, rightButton, leftListener, rightListener, false);
    }

    public static void dialogtwoChoose(Context context, String message, String leftButton, String rightButton,
                                       View.OnClickListener leftListener, View.OnClickListener rightListener,
                                       boolean cancelable) {
        show(builder(context, null, message)
                        .setNegativeButton(leftButton, NO_OP)
                        .setPositiveButton(rightButton, NO_OP), cancelable,
                new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE},
                new View.OnClickListener[]{leftListener, rightListener});
    }

    /**
     * A title, two lines of text and three buttons, each with its listener in the same order.
     */
    public static void dialogThreeChoose(Context context, String title, String message, String message2,
                                         String button1, String button2, String button3,
                                         View.OnClickListener listener1, View.OnClickListener listener2,
                                         View.OnClickListener listener3, boolean cancelable) {
        String text = message2 == null ? message : (message == null ? message2 : message + "\n" + message2);
        show(builder(context, title, text)
                        .setNegativeButton(button1, NO_OP)
                        .setNeutralButton(button2, NO_OP)
                        .setPositiveButton(button3, NO_OP), cancelable,
                new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
                        DialogInterface.BUTTON_POSITIVE},
                new View.OnClickListener[]{listener1, listener2, listener3});
    }

    public static void dismissProgressDialog(Dialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "dialog not dismissed", e);
        }
    }

    /**
     * Shows a push message that was stored in prefs (notificationTitle / notificationContent) and
     * then forgets it, so it is shown once. Nothing stored: nothing shown.
     */
    public static void showNotification(Context context) {
        if (!SharedPreferencesFactory.hasString(context, "notificationContent")) {
            return;
        }
        String title = SharedPreferencesFactory.grabString(context, "notificationTitle");
        String content = SharedPreferencesFactory.grabString(context, "notificationContent");
        SharedPreferencesFactory.remove(context, "notificationTitle");
        SharedPreferencesFactory.remove(context, "notificationContent");
        dialogoneChoose(context, title, content, context.getString(R.string.noti_ok));
    }

    /** Shows the stored push message; its button runs the listener. */
    public static void showNotification(Context context, View.OnClickListener listener) {
        String title = SharedPreferencesFactory.grabString(context, "notificationTitle");
        String content = SharedPreferencesFactory.grabString(context, "notificationContent");
        show(builder(context, title, content).setPositiveButton(context.getString(R.string.noti_ok), NO_OP), false,
                new int[]{DialogInterface.BUTTON_POSITIVE}, new View.OnClickListener[]{listener});
    }

    // ---------------------------------------------------------------- tracking

    // Google Analytics: an outside service that is not rebuilt; the call only logs.
    public static void pagetracker(Activity activity, String screen) {
        Log.i("GA", "screen " + screen);
    }

    // Piwik: an outside service that is not rebuilt; these calls only log.
    public static void doPiwikRecordScreen(Activity activity, String path, String title) {
        Log.i("Piwik", "screen " + path + " (" + title + ")");
    }

    public static void doPiwikRecordEvent(Activity activity, String category, String action, String name) {
        Log.i("Piwik", "event " + category + "/" + action + "/" + name);
    }

    public static void doPiwikRecordSearch(Activity activity, String category, String keyword, int count) {
        Log.i("Piwik", "search " + category + " '" + keyword + "' " + count);
    }

    public static void doPiwikLogin(Activity activity) {
        Log.i("Piwik", "login");
    }

    public static void doPiwikLogout(Activity activity) {
        Log.i("Piwik", "logout");
    }

    // Facebook: the real SDK when it is initialized (an app id is configured), else only a log line.
    public static void facebookActivateApp(Activity activity) {
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(activity);
        } else {
            Log.i("Facebook", "activateApp (not configured)");
        }
    }

    public static void facebookDeactivateApp(Activity activity) {
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.deactivateApp(activity);
        } else {
            Log.i("Facebook", "deactivateApp (not configured)");
        }
    }

    public static void callFacebookLogout(Context context) {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        } else {
            Log.i("Facebook", "logOut (not configured)");
        }
    }

    // ---------------------------------------------------------------- account and diary

    /**
     * Reloads the signed-in user's account (likes, follows, addresses...) into UserActivity.usermsg.
     * The order history already loaded is kept.
     */
    public static void updateAccount() {
        if (UserActivity.usermsg != null && !UserActivity.usermsg.isEmpty()
                && UserActivity.usermsg.get(0) != null
                && UserActivity.usermsg.get(0).getProductHistorylist() != null) {
            productHistorylist = UserActivity.usermsg.get(0).getProductHistorylist();
        }
        HkdayRestClient.get(Url.getAccountUrl(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JsonParseUserMsgUpdate.getListUserfromString(new String(response, "UTF-8"));
                } catch (Exception e) {
                    Log.e(TAG, "account not updated", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e(TAG, "account not updated: " + error);
            }
        });
    }

    /** Keeps the health diary where the reminder services read it: prefs "diary" / diary_list. */
    public static void saveDiary(Context context, String diary) {
        SharedPreferences.Editor editor = context.getSharedPreferences("diary", Context.MODE_PRIVATE).edit();
        editor.putString("diary_list", diary);
        editor.commit();
    }

    /** Fetches the health diary in the background into prefs "diary" / diary_list. */
    public static void updateDiaryList(final Context context) {
        final Context appContext = context.getApplicationContext();
        HkdayRestClient.get(Url.getDiaryEarnUrl(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    saveDiary(appContext, new String(response, "UTF-8"));
                } catch (Exception e) {
                    Log.e(TAG, "diary not saved", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Log.e(TAG, "diary not loaded: " + error);
            }
        });
    }

    /** Same as updateDiaryList, but blocking: for worker threads. */
    public static void updateDiaryListHttp(Context context) {
        try {
            String diary = new MyHttpClient().executeReadRequest(Url.getDiaryEarnUrl());
            if (diary != null && !diary.isEmpty()) {
                saveDiary(context, diary);
            }
        } catch (Exception e) {
            Log.e(TAG, "diary not loaded", e);
        }
    }

    // ---------------------------------------------------------------- links and images

    public static void goToUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the server for the web donation page of a charity_url_* type (reply: {"url", "message"}),
     * closes {@link #progress}, then offers to open the page.
     */
    public static void charityWebDonationClient(String type, final Context context) {
        HkdayRestClient.get(Url.getCharityDonationUrl() + type, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dismissProgressDialog(progress);
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    ProductConstantMethod.webDonationDialog(reply.getString("url"),
                            reply.optString("message", ""), context);
                } catch (Exception e) {
                    Log.e(TAG, "donation page", e);
                    dialogoneChoose(context, context.getString(R.string.networkfailed), context.getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                dismissProgressDialog(progress);
                dialogoneChoose(context, context.getString(R.string.networkfailed), context.getString(R.string.ok));
            }
        });
    }

    /** Opens the full-screen image pager at index. */
    public static void seeBiggerImage(ArrayList<String> urls, int index, Context context) {
        Intent intent = new Intent(context, ImageDetailsPagerActivity.class);
        intent.putStringArrayListExtra("urllist", urls);
        intent.putExtra("index", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Makes phone numbers, e-mail addresses and web links in the text tappable. */
    public static void clickTextView(TextView textView) {
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the name of a payment method code (as the payment screens name them). */
    public static void setPaymentMethod(Context context, TextView textView, String method) {
        if (method == null) {
            return;
        }
        String name;
        switch (method) {
            case "Enquiry":
                name = context.getString(R.string.billpay);
                break;
            case "Cash":
                name = context.getString(R.string.cash);
                break;
            case "Cash_0":
                name = context.getString(R.string.cash0);
                break;
            case "Cash_7":
                name = context.getString(R.string.cash7);
                break;
            case "Cash_30":
                name = context.getString(R.string.cash30);
                break;
            case "Paypal":
                name = context.getString(R.string.paypal);
                break;
            case "Payease":
                name = context.getString(R.string.payease);
                break;
            case "Octopus":
                name = context.getString(R.string.octopus);
                break;
            case "Ali-pay":
                name = context.getString(R.string.alipay);
                break;
            case "Tenpay":
            case "Tenpay_deprecated":
                name = context.getString(R.string.tenpay);
                break;
            default:
                name = method;
                break;
        }
        textView.setText(name);
    }

    private static int screenWidth(Context context) {
        return SCREENwidth > 0 ? SCREENwidth : context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Side of a square street icon in the three-column street grids. */
    public static int getStreetIconWidth(Context context) {
        return screenWidth(context) / 3 - dp(context, 20);
    }

    /** A square product image in the two-column product grids. */
    public static RelativeLayout.LayoutParams getImageLayoutParams(Context context) {
        int side = screenWidth(context) / 2 - dp(context, 10);
        return new RelativeLayout.LayoutParams(side, side);
    }

    /** An offer banner: full width, half as high. */
    public static RelativeLayout.LayoutParams getOfferImageLayoutParams(Context context) {
        int width = screenWidth(context);
        return new RelativeLayout.LayoutParams(width, width / 2);
    }

    // ---------------------------------------------------------------- small helpers

    /** A value worth showing: not null, not empty and not the text "null". */
    public static boolean usefulStr(String str) {
        return str != null && !str.trim().isEmpty() && !"null".equals(str);
    }

    /** A product type this app can open ("addon" is the one it has no screen for). */
    public static boolean isValidProduct(String type) {
        return type != null && !"addon".equals(type);
    }

    /** Keeps the search history of the search screen (also across restarts). */
    public static void updateSearchHistoryList(List<String> list, Context context) {
        if (list != searchHistoryList) {
            searchHistoryList.clear();
            searchHistoryList.addAll(list);
        }
        SharedPreferencesFactory.saveString(context, SEARCH_HISTORY_KEY, new JSONArray(searchHistoryList).toString());
    }

    /** Numbers the cart items by position (Items.index), as the price check matches them by it. */
    public static void addIndexToCartList() {
        for (int i = 0; i < cart_list.size(); i++) {
            cart_list.get(i).setIndex(i);
        }
    }

    /** Whether the cart already holds an enquiry or 3HK API product (only one is allowed). */
    public static boolean hasEnquiryOr3HKAPI() {
        for (Items item : cart_list) {
            if (ProductConstantMethod.isEnquiryor3HKAPI(item)) {
                return true;
            }
        }
        return false;
    }

    /** How many of this product the cart holds. */
    public static int getQuantityInCartByID(String productId) {
        int quantity = 0;
        for (Items item : cart_list) {
            if (productId != null && productId.equals(item.get_product_id()) && usefulStr(item.get_quantity())) {
                try {
                    quantity += Integer.parseInt(item.get_quantity().trim());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "quantity " + item.get_quantity());
                }
            }
        }
        return quantity;
    }

    /** The 3HK password verified for the current order (stored in the shared order), or null. */
    public static String get3HkPassword() {
        if (CartSimplifyActivity.orderCreate == null || CartSimplifyActivity.orderCreate.getTHK() == null) {
            return null;
        }
        return CartSimplifyActivity.orderCreate.getTHK().getPassword();
    }
}
