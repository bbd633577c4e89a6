/*
 * Hides the ShareSDK logo on the authorization screen once base creation finishes.
 */
package com.o2o.hkday.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyShareSDKAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
}
