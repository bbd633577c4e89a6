package com.o2o.hkday;

import android.app.Fragment;
import android.webkit.CookieManager;

import com.o2o.hkday.constant.AppApplication;

/**
 * Base of the fragments that show the app's own web pages: those pages need the app's session.
 */
public class BaseFragment extends Fragment {

    /** Gives the WebView the app's session cookie (PHPSESSID) for url. */
    public void setCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (AppApplication.getSESSIONID() != null) {
            cookieManager.setCookie(url, "PHPSESSID=" + AppApplication.getSESSIONID());
        }
    }
}
