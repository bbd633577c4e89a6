package com.o2o.hkday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import backend.Backend;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.model.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting for the app's replies while the main looper runs. */
public final class AppTest {

    private AppTest() {
    }

    /** A backend replacement with its seed data only, and an app that has signed nobody in. */
    public static Backend freshBackend() throws Exception {
        Backend.stop();
        AppApplication.setHasLogin(false);
        AppApplication.setSESSIONID(null);
        AppApplication.cart_list.clear();
        AppApplication.setLanguage(null);
        UserActivity.usermsg = new ArrayList<>();
        AppApplication.facebookAccessToken = null;
        com.facebook.AccessToken.setCurrentAccessToken(null);
        if (!(ReflectionHelpers.getStaticField(HkdayRestClient.class, "client") instanceof OwnContextClient)) {
            ReflectionHelpers.setStaticField(HkdayRestClient.class, "client", new OwnContextClient());
        }
        return Backend.start();
    }

    /**
     * The app's client, except that each request keeps HttpClient's per-request state in a context of its own
     * over the shared one. loopj 1.4.8 runs every request in one shared context, where HttpClient keeps the
     * request's connection: of two requests at once (a product page asks for the product and its like together),
     * one can read the other's released connection and fail ("Adapter is detached"), which the tests' load makes
     * happen now and then. It also counts the requests not yet answered.
     */
    static final class OwnContextClient extends AsyncHttpClient {
        static final AtomicInteger open = new AtomicInteger();

        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext shared, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, android.content.Context context) {
            open.incrementAndGet();
            return new AsyncHttpRequest(client, new BasicHttpContext(shared), request, handler) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } finally {
                        open.decrementAndGet();
                    }
                }
            };
        }
    }

    /** Runs the main looper until every request the app made is answered and the answer handled. */
    public static void waitForReplies() {
        waitFor("the app's replies", () -> OwnContextClient.open.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds; the app's HTTP replies arrive from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The next activity that the given one started, created and resumed as the app would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher and runs it until it hands on to its next screen. */
    public static WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        waitFor("the launcher to hand on", welcome::isFinishing);
        return welcome;
    }

    /** Starts the launcher and signs in on the sign-in screen it opens; returns that screen, which has handed on. */
    public static LoginActivity signIn(String email, String password) {
        LoginActivity login = next(launch(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.signin_button).performClick();
        waitFor("the sign-in", login::isFinishing);
        return login;
    }

    /** The message of the alert dialog on screen, or null when none is. */
    public static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
    }

    /**
     * Runs a start that a link or a notification opened until it closes, checks that it put home (landing) under the
     * screen it opened, and returns that screen's Intent (started last, so the first one handed back).
     */
    public static Intent screenOverHome(WelcomeActivity start) {
        waitFor("the start to close", start::isFinishing);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!MainActivity.class.getName().equals(home.getComponent().getClassName()) || !"true".equals(home.getStringExtra("isLanding"))) {
            throw new AssertionError("expected home under the screen, got " + home);
        }
        return screen;
    }

    /** A cart line as the product screen adds it: one unit of a product of a vendor. */
    public static Items cartLine(String productId, String vendorId) {
        Items item = new Items(productId, "p" + productId, "", new ArrayList<>(), "", "", "10", "0", "", "", "", "",
                "product", "1", new String[3], "10", "", new ArrayList<>(), "", "", vendorId, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), "", new ArrayList<>(), false, "", "", "", "10", "10", "0", "1",
                false, "", "", "", "");
        item.set_vendor_id(vendorId);
        return item;
    }

    /** The shown TextView under root whose text is the given one, or null. */
    public static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on the view and lifted there, for views that act on touches rather than clicks. */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Starts the launcher and skips its sign-in screen, as a guest reaches home. */
    public static MainActivity skipToHome() {
        LoginActivity login = next(launch(), LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        return next(login, MainActivity.class);
    }

    /** The text of one view of each row of a list, as its adapter draws the rows; empty while it has no adapter. */
    public static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Robolectric's own TabHost shadow keeps the tabs in a list and puts no tab views in the TabWidget; screens that
     * style their tabs take these two (in @Config(shadows = ...)) so that the real TabHost runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
