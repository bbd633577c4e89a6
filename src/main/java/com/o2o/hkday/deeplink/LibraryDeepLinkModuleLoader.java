/*
 * Resolves a URL string to a DeepLinkDispatch entry using a registry identical to the one in
 * AppDeepLinkModuleLoader: six paths under both http and https on one host, twelve entries in all,
 * each a class target for WelcomeActivity. parseUri returns the first entry whose pattern matches
 * the string, or null, so any caller must handle the no-match case.
 */
package com.o2o.hkday.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.o2o.hkday.WelcomeActivity;

import java.util.Arrays;
import java.util.List;

public final class LibraryDeepLinkModuleLoader implements Parser {
  /**
   * Fixed-size list in scheme-then-path order. Each pattern's single placeholder names the id
   * taken from the final path segment.
   */
  private static final List<DeepLinkEntry> REGISTRY =
      Arrays.asList(new DeepLinkEntry("http://www.shop.example/product/{product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("http://www.shop.example/shop-offer/{shop_offer_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("http://www.shop.example/shop-product/{shop_product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("http://www.shop.example/street-offer/{street_offer_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("http://www.shop.example/street-product-list/{street_product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("http://www.shop.example/event-signup/{event_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/product/{product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/shop-offer/{shop_offer_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/shop-product/{shop_product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/street-offer/{street_offer_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/street-product-list/{street_product_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null),new DeepLinkEntry("https://www.shop.example/event-signup/{event_id}", DeepLinkEntry.Type.CLASS, WelcomeActivity.class, null));

  @Override
  public DeepLinkEntry parseUri(String uriString) {
    // Linear scan with first match winning. A string that matches no pattern, such as an https URL
    // on another host, yields null.
    for (DeepLinkEntry entry : REGISTRY) {
      if (entry.matches(uriString)) {
        return entry;
      }
    }

    return null;
  }
}
