/*
 * Marks this empty class as a DeepLinkDispatch module, the library's hook for collecting deep-link
 * entries.
 */
package com.o2o.hkday.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

@DeepLinkModule
public class AppDeepLinkModule {
}
