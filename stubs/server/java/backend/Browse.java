/*
 * Serves the browsing routes from the shared Store: register binds each route name in
 * backend.routes to a lambda that reads seed lists through where, which hands back deep copies, so
 * the fields a route adds to its answer never reach the store. Each product list is a predicate
 * over the seed products. lists wires three routes to it: a page, its sorts and filters, and the
 * classifications its products use. page keeps the shop and classification filters of the query.
 * It sorts by price, name or product id, descending unless the order is ASC, and cuts pages of ten
 * counted from one. The follow routes read and edit the signed-in account's followed array under
 * the store's lock, and a shop's count is a scan of every account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Routes of browsing: the product lists of a street, of the corporate offer street, of a scheme and of the B2B vendors
 * (sorted, filtered by shop and by classification, a page at a time, with their banners); a street's shops, offers,
 * blogs and pop-up ad; a shop page with its follows, products, offers, news and NGO tabs; one offer, news item or blog.
 */
final class Browse {

    private static final int PAGE_SIZE = 10;

    private Browse() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;
        Function<Call, String> corporate = call -> where(store, "streets", "corporate", "true").get(0).get("street_id").getAsString();

        lists(r, store, call -> inStreet(store, call.param("path")),
                "app/street/filter", "app/street/filter2/getSortingFilteringByStreet", "app/street/classification");
        lists(r, store, call -> inStreet(store, corporate.apply(call)),
                "app/special_street/procode/plist", "app/special_street/procode/cands", "app/special_street/procode/classification");
        r.put("app/special_street/procode/plist/", r.get("app/special_street/procode/plist"));
        lists(r, store, call -> call.param("scheme_id") != null ? p -> call.param("scheme_id").equals(str(p, "scheme_id"))
                : inStreet(store, call.param("path")),
                "app/street/specificlist", "app/street/specificlist/getSortAndFilter", "app/street/specificlist/classification");
        lists(r, store, call -> b2b(store, call), "app/street/B2B", "app/street/B2B/getSortAndFilter", "app/street/B2B/classification");

        r.put("app/street/info", call -> {
            JsonObject answer = new JsonObject();
            for (JsonObject street : where(store, "streets", "street_id", call.param("street_id"))) {
                answer.add("name", street.get("name"));
            }
            return Backend.GSON.toJson(answer);
        });
        r.put("app/street/bannerlist", call -> banners(store, call.param("street_id")));
        r.put("app/special_street/procode/banner", call -> banners(store, corporate.apply(call)));
        r.put("app/street/B2B/banner", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject vendor : vendors(store, b2b(store, call))) {
                for (JsonElement image : vendor.getAsJsonArray("vendor_images")) {
                    JsonObject banner = new JsonObject();
                    banner.add("image", image);
                    banner.addProperty("type", "vendor");
                    banner.add("product_id", vendor.get("vendor_id"));
                    banner.addProperty("href", "index.php?route=app/shop&vendor_id=" + str(vendor, "vendor_id"));
                    banner.add("street_name", vendor.get("name"));
                    list.add(banner);
                }
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/street/vendorlist", call -> shops(store, inStreet(store, call.param("path"))));
        r.put("app/special_street/procode/slist", call -> shops(store, inStreet(store, corporate.apply(call))));
        r.put("app/street/offerlist", call -> offers(store, "street_id", call.param("street_id")));
        r.put("app/special_street/procode/olist", call -> offers(store, "street_id", corporate.apply(call)));
        r.put("app/street/bloglist", call -> Backend.GSON.toJson(where(store, "blogs", "street_id", call.param("street_id"))));
        r.put("app/special_street/procode/blist", call -> Backend.GSON.toJson(where(store, "blogs", "street_id", corporate.apply(call))));
        r.put("app/street/popup", call -> {
            List<JsonObject> street = where(store, "streets", "street_id", call.param("street_id"));
            return street.isEmpty() || !street.get(0).has("popup") ? "" : Backend.GSON.toJson(street.get(0).get("popup"));
        });

        r.put("app/shop", call -> {
            List<JsonObject> found = where(store, "vendors", "vendor_id", call.param("vendor_id"));
            if (found.isEmpty()) {
                return "{\"error\":\"No such shop.\"}";
            }
            JsonObject vendor = found.get(0);
            JsonObject shop = new JsonObject();
            shop.add("vendor_id", vendor.get("vendor_id"));
            shop.add("vendor_name", vendor.get("name"));
            shop.addProperty("vendor_image", "image/vendor/" + str(vendor, "vendor_id") + ".png");
            shop.addProperty("vendor_description", str(vendor, "description"));
            shop.addProperty("total_product", String.valueOf(products(store, ofVendor(vendor)).size()));
            for (String key : new String[] {"address_1", "telephone", "email", "store_url"}) {
                shop.addProperty(key, str(vendor, key));
            }
            shop.add("vendor_type", vendor.get("vendor_type"));
            shop.add("vendor_images", vendor.get("vendor_images"));
            return Backend.GSON.toJson(shop);
        });
        r.put("app/follows/check", call -> {
            synchronized (store) {
                JsonObject account = Account.signedIn(store, call);
                return String.valueOf(account != null && has(account.getAsJsonArray("followed"), "vendor_id", call.param("vendor_id")));
            }
        });
        r.put("app/follows/totalfollow", call -> String.valueOf(follows(store, call.param("vendor_id"))));
        r.put("app/follows/follow", call -> follow(store, call, true));
        r.put("app/follows/unfollow", call -> follow(store, call, false));
        r.put("app/shop/plist", call -> page(store, call, ofVendor(call.param("vendor_id")), Backend.parseForm(
                str(where(store, "sorting", "sorting_type_id", "2").get(0), "sorting_field"))));
        r.put("app/shop_filter", call -> page(store, call, ofVendor(call.param("vendor_id"))));
        r.put("app/shop_filter/getSortingFilteringByShop", call -> sortFilter(store, ofVendor(call.param("vendor_id"))));
        r.put("app/shop/getOffer", call -> offers(store, "vendor_id", call.param("vendor_id")));
        r.put("app/shop/getNews", call -> {
            List<JsonObject> list = where(store, "news", "vendor_id", call.param("vendor_id"));
            for (JsonObject news : list) {
                news.addProperty("href", "index.php?route=app/news&news_id=" + str(news, "news_id"));
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/charity/detail/info", call -> {
            JsonObject vendor = where(store, "vendors", "vendor_id", call.param("vendor_id")).get(0);
            JsonObject info = new JsonObject();
            for (String key : new String[] {"description", "address_1", "email", "store_url", "donation_link"}) {
                info.addProperty(key, str(vendor, key));
            }
            info.addProperty("tel", str(vendor, "telephone"));
            info.addProperty("show", vendor.has("donation_link"));
            return Backend.GSON.toJson(info);
        });
        r.put("app/charity/detail/event", call -> {
            JsonElement events = where(store, "vendors", "vendor_id", call.param("vendor_id")).get(0).get("events");
            return Backend.GSON.toJson(events == null ? new JsonArray() : events);
        });

        r.put("app/street_offer", call -> offer(store, "street_offer_id", call.param("street_offer_id")));
        r.put("app/offer", call -> offer(store, "offer_id", call.param("offer_id")));
        r.put("app/news", call -> {
            List<JsonObject> found = where(store, "news", "news_id", call.param("news_id"));
            if (found.isEmpty()) {
                return "{\"error\":\"No such news.\"}";
            }
            JsonObject news = found.get(0);
            news.add("information_id", news.remove("news_id"));
            news.addProperty("status", "1");
            news.addProperty("language_id", call.session.language == null ? "en" : call.session.language);
            news.addProperty("store_id", "0");
            return Backend.GSON.toJson(news);
        });
        r.put("app/blog/blog", call -> {
            List<JsonObject> found = where(store, "blogs", "id", call.param("blog_id"));
            if (found.isEmpty()) {
                return "<html><body><h1>No such blog post.</h1></body></html>";
            }
            JsonObject blog = found.get(0);
            return "<html><head><title>" + str(blog, "title") + "</title></head><body><h1>" + str(blog, "title") + "</h1><p>"
                    + str(blog, "author") + ", " + str(blog, "date") + "</p><p>" + str(blog, "content") + "</p></body></html>";
        });
    }

    /** The three routes of one product list: a page of it, its sorts and filters, and its classifications. */
    private static void lists(Map<String, Backend.Route> r, Store store, Function<Call, Predicate<JsonObject>> which,
                              String page, String sortFilter, String classifications) {
        r.put(page, call -> page(store, call, which.apply(call)));
        r.put(sortFilter, call -> sortFilter(store, which.apply(call)));
        r.put(classifications, call -> {
            JsonArray list = new JsonArray();
            List<JsonObject> products = products(store, which.apply(call));
            for (JsonElement e : store.get("classifications").getAsJsonArray()) {
                String id = str(e.getAsJsonObject(), "classification_type_id");
                if (products.stream().anyMatch(p -> id.equals(str(p, "classification_id")))) {
                    list.add(e);
                }
            }
            return Backend.GSON.toJson(list);
        });
    }

    private static String page(Store store, Call call, Predicate<JsonObject> which) {
        return page(store, call, which, Map.of());
    }

    /** One page of the chosen products, filtered by shop and classification and sorted as the query asks, or else as sorting does. */
    private static String page(Store store, Call call, Predicate<JsonObject> which, Map<String, String> sorting) {
        boolean asked = call.param("sort") != null;
        String sort = asked ? call.param("sort") : sorting.get("sort");
        String direction = asked ? call.param("order") : sorting.get("order");
        List<JsonObject> list = products(store, which.and(p -> wanted(call, "filter_vendor_id", p, "vendor_id"))
                .and(p -> wanted(call, "filter_classification_id", p, "classification_id")));
        Comparator<JsonObject> order = "price".equals(sort) ? Comparator.comparing(p -> new BigDecimal(str(p, "price")))
                : "name".equals(sort) ? Comparator.comparing(p -> str(p, "name"))
                : Comparator.comparing(p -> Integer.valueOf(str(p, "product_id")));
        list.sort("ASC".equals(direction) ? order : order.reversed());
        int from = (call.param("page") == null ? 0 : Integer.parseInt(call.param("page")) - 1) * PAGE_SIZE;
        JsonArray answer = new JsonArray();
        for (JsonObject p : list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()))) {
            answer.add(Buy.summary(store, p));
        }
        return Backend.GSON.toJson(answer);
    }

    private static boolean wanted(Call call, String filter, JsonObject product, String key) {
        return call.param(filter) == null || call.param(filter).equals(str(product, key));
    }

    /** The sorts the server knows, and a filter by shop when the chosen products come from more than one shop. */
    private static String sortFilter(Store store, Predicate<JsonObject> which) {
        JsonArray shops = new JsonArray();
        for (JsonObject vendor : vendors(store, which)) {
            JsonObject shop = new JsonObject();
            shop.add("classification_name", vendor.get("name"));
            shop.add("classification_type_id", vendor.get("vendor_id"));
            shops.add(shop);
        }
        JsonArray filtering = new JsonArray();
        if (shops.size() > 1) {
            JsonObject byShop = new JsonObject();
            byShop.addProperty("filtering_type", "Shop");
            byShop.addProperty("filtering_type_id", "1");
            byShop.addProperty("filtering_field", "&filter_vendor_id=");
            byShop.add("classification", shops);
            filtering.add(byShop);
        }
        JsonObject answer = new JsonObject();
        answer.add("Sorting", store.get("sorting"));
        answer.add("Filtering", filtering);
        return Backend.GSON.toJson(answer);
    }

    private static String banners(Store store, String streetId) {
        List<JsonObject> street = where(store, "streets", "street_id", streetId);
        return Backend.GSON.toJson(street.isEmpty() ? new JsonArray() : street.get(0).get("banners"));
    }

    private static String shops(Store store, Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        for (JsonObject vendor : vendors(store, which)) {
            list.add(shop(store, vendor));
        }
        return Backend.GSON.toJson(list);
    }

    /** A shop as the shop lists and the account's followed shops show it. */
    static JsonObject shop(Store store, JsonObject vendor) {
        String id = str(vendor, "vendor_id");
        JsonObject shop = new JsonObject();
        shop.addProperty("vendor_id", id);
        shop.addProperty("thumb", "image/vendor/" + id + ".png");
        shop.add("name", vendor.get("name"));
        shop.addProperty("description", str(vendor, "description"));
        shop.addProperty("href", "index.php?route=app/shop&vendor_id=" + id);
        shop.addProperty("followed", String.valueOf(follows(store, id)));
        shop.addProperty("TotalProduct", String.valueOf(products(store, ofVendor(vendor)).size()));
        return shop;
    }

    private static String follow(Store store, Call call, boolean follow) {
        synchronized (store) {
            JsonObject account = Account.signedIn(store, call);
            String id = call.param("vendor_id");
            if (account != null && follow != has(account.getAsJsonArray("followed"), "vendor_id", id)) {
                JsonArray followed = account.getAsJsonArray("followed");
                if (follow) {
                    followed.add(shop(store, where(store, "vendors", "vendor_id", id).get(0)));
                } else {
                    for (int i = followed.size() - 1; i >= 0; i--) {
                        if (id.equals(str(followed.get(i).getAsJsonObject(), "vendor_id"))) {
                            followed.remove(i);
                        }
                    }
                }
            }
            return String.valueOf(follows(store, id));
        }
    }

    private static int follows(Store store, String vendorId) {
        synchronized (store) {
            int count = 0;
            for (JsonElement account : store.accounts()) {
                if (has(account.getAsJsonObject().getAsJsonArray("followed"), "vendor_id", vendorId)) {
                    count++;
                }
            }
            return count;
        }
    }

    private static boolean has(JsonArray list, String key, String value) {
        if (list != null) {
            for (JsonElement e : list) {
                if (value.equals(str(e.getAsJsonObject(), key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The offers (of a street or of a shop) with their products. */
    private static String offers(Store store, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject offer : where(store, "offers", key, value)) {
            list.add(withProducts(store, offer));
        }
        return Backend.GSON.toJson(list);
    }

    private static String offer(Store store, String key, String id) {
        List<JsonObject> found = where(store, "offers", key, id);
        return found.isEmpty() ? "{\"error\":\"No such offer.\"}" : Backend.GSON.toJson(withProducts(store, found.get(0)));
    }

    private static JsonObject withProducts(Store store, JsonObject offer) {
        JsonArray products = new JsonArray();
        for (JsonElement id : offer.getAsJsonArray("products")) {
            products.add(Buy.summary(store, where(store, "products", "product_id", id.getAsString()).get(0)));
        }
        offer.add("product", products);
        offer.addProperty("sort_order", "0");
        offer.addProperty("status", "1");
        return offer;
    }

    /** The products of a street's shops (trade shops left out) and those listed in it besides. */
    private static Predicate<JsonObject> inStreet(Store store, String streetId) {
        return p -> {
            JsonObject vendor = where(store, "vendors", "vendor_id", str(p, "vendor_id")).get(0);
            return streetId.equals(str(vendor, "street_id")) && !"b2b".equals(str(vendor, "vendor_type"))
                    || p.has("streets") && p.getAsJsonArray("streets").contains(new JsonPrimitive(streetId));
        };
    }

    /** The products of the trade shops whose agreement the signed-in customer has. */
    private static Predicate<JsonObject> b2b(Store store, Call call) {
        JsonObject account = Account.signedIn(store, call);
        JsonArray agreements = account == null ? null : account.getAsJsonArray("B2B");
        return p -> has(agreements, "vendor_id", str(p, "vendor_id"));
    }

    private static Predicate<JsonObject> ofVendor(JsonObject vendor) {
        return ofVendor(str(vendor, "vendor_id"));
    }

    private static Predicate<JsonObject> ofVendor(String vendorId) {
        return p -> vendorId.equals(str(p, "vendor_id"));
    }

    private static List<JsonObject> products(Store store, Predicate<JsonObject> which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.get("products").getAsJsonArray()) {
            if (which.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The shops of the chosen products, in the order of the seed. */
    private static List<JsonObject> vendors(Store store, Predicate<JsonObject> which) {
        List<JsonObject> products = products(store, which);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.get("vendors").getAsJsonArray()) {
            if (products.stream().anyMatch(ofVendor(e.getAsJsonObject()))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Copies of the entries of a seed list whose key has the given value. */
    static List<JsonObject> where(Store store, String name, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.get(name).getAsJsonArray()) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
