package com.o2o.hkday.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Map;

/**
 * Receives the links of the manifest's filters and dispatches each, as DeepLinkDispatch's generated
 * delegate does: the first module loader whose registry matches the link gives the activity, which
 * is started with the link's parameters as extras and DeepLink.IS_DEEP_LINK set. A link that no
 * entry matches starts nothing.
 */
@DeepLinkHandler({AppDeepLinkModule.class, LibraryDeepLinkModule.class})
public class DeepLinkActivity extends Activity {

    private static final Parser[] LOADERS = {new AppDeepLinkModuleLoader(), new LibraryDeepLinkModuleLoader()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getDataString();
        DeepLinkEntry entry = null;
        for (int i = 0; uri != null && entry == null && i < LOADERS.length; i++) {
            entry = LOADERS[i].parseUri(uri);
        }
        if (entry == null) {
            Log.w("deeplink", "No registered entity to handle deep link: " + uri);
        } else {
            Intent intent = new Intent(this, entry.getActivityClass()).setAction(getIntent().getAction())
                    .setData(getIntent().getData());
            for (Map.Entry<String, String> parameter : entry.getParameters(uri).entrySet()) {
                intent.putExtra(parameter.getKey(), parameter.getValue());
            }
            intent.putExtra(DeepLink.IS_DEEP_LINK, true).putExtra(DeepLink.URI, uri);
            startActivity(intent);
        }
        finish();
    }
}
