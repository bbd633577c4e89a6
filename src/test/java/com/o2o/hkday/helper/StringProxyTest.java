/*
 * Checks that StringProxy gives the app's own string for an id unless its group maps that id to
 * another string resource.
 */
package com.o2o.hkday.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.o2o.hkday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Runs in the Android host and reads the app's strings from the resource apk that aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class StringProxyTest {

    @Test
    public void readsTheAppsOwnStringUnlessTheGroupReplacesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The event group replaces the app name with the platform's ok string.
        Map<Integer, Integer> eventStrings = Collections.singletonMap(R.string.app_name, android.R.string.ok);
        // Both proxies override getMapping in the same way, giving the map for event and null for
        // any other group; they differ only in the group passed to the constructor.
        StringProxy plain = new StringProxy(context, "shop") {
            @Override
            protected Map<Integer, Integer> getMapping(String group) {
                return "event".equals(group) ? eventStrings : null;
            }
        };
        StringProxy event = new StringProxy(context, "event") {
            @Override
            protected Map<Integer, Integer> getMapping(String group) {
                return "event".equals(group) ? eventStrings : null;
            }
        };
        // For the shop group getMapping gives null, so the app name's own id is expected to be
        // read.
        assertEquals("HKDay", plain.getString(plain.getId(R.string.app_name)));
        // For the event group app_name is expected to turn into android.R.string.ok, so the
        // expected text is read from the same context instead of being written out.
        assertEquals(context.getString(android.R.string.ok), event.getString(event.getId(R.string.app_name)));
    }
}
