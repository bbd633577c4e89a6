package com.o2o.hkday;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens shown on their own, like a dialog (the web page screen): no sliding menu and
 * no shared action bar items.
 */
public class BaseActivityDialog extends FragmentActivity {
}
