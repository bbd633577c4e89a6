package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/** Routes of buying: a product's page and its like, ... */
final class Buy {

    private Buy() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/event", call -> {
            JsonObject product = store.find("products", "product_id", call.query("product_id"));
            if (product == null) {
                return "This product is not available";
            }
            JsonArray answer = new JsonArray();
            answer.add(detail(store, product, call));
            return Backend.GSON.toJson(answer);
        });
        r.put("app/like/check", call -> {
            JsonObject account = Account.signedIn(store, call);
            return String.valueOf(account != null && liked(account, call.query("product_id")) != null);
        });
        r.put("app/like/like", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonObject product = store.find("products", "product_id", call.query("product_id"));
            if (account == null || product == null) {
                return "false";
            }
            synchronized (store) {
                if (liked(account, call.query("product_id")) == null) {
                    account.getAsJsonArray("like").add(summary(store, product, account));
                }
            }
            return "true";
        });
        r.put("app/like/unlike", call -> {
            JsonObject account = Account.signedIn(store, call);
            if (account == null) {
                return "false";
            }
            synchronized (store) {
                account.getAsJsonArray("like").remove(liked(account, call.query("product_id")));
            }
            return "true";
        });
    }

    /** The account's like of a product, or null. */
    private static JsonElement liked(JsonObject account, String productId) {
        for (JsonElement e : account.getAsJsonArray("like")) {
            if (e.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return e;
            }
        }
        return null;
    }

    static String text(JsonObject o, String key, String otherwise) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : otherwise;
    }

    static String money(String amount) {
        return "$" + new BigDecimal(amount).setScale(2).toPlainString();
    }

    /** A product as the lists, the likes and "similar" show it. */
    static JsonObject summary(Store store, JsonObject product, JsonObject account) {
        String id = product.get("product_id").getAsString();
        JsonObject vendor = store.find("vendors", "vendor_id", product.get("vendor_id").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("product_id", id);
        item.addProperty("name", product.get("name").getAsString());
        item.addProperty("thumb", text(product, "thumb", ""));
        item.addProperty("description", text(product, "description", ""));
        item.addProperty("href", "https://app.shop.example/index.php?route=app/product&product_id=" + id);
        item.addProperty("vendor_name", vendor == null ? "" : vendor.get("name").getAsString());
        item.addProperty("price", money(product.get("price").getAsString()));
        item.addProperty("old_price", money(text(product, "old_price", product.get("price").getAsString())));
        item.addProperty("like", account != null && liked(account, id) != null ? "1" : "0");
        item.addProperty("type", text(product, "type", "product"));
        item.addProperty("rating", text(product, "rating", "0"));
        return item;
    }

    /** A product's page, as app/event answers it (one entry of a JSON array), from its seed entry and its vendor's. */
    private static JsonObject detail(Store store, JsonObject product, Call call) {
        String id = product.get("product_id").getAsString();
        String vendorId = product.get("vendor_id").getAsString();
        JsonObject vendor = store.find("vendors", "vendor_id", vendorId);
        JsonObject d = new JsonObject();
        d.addProperty("product_id", id);
        d.addProperty("product_name", product.get("name").getAsString());
        d.addProperty("thumb", text(product, "thumb", ""));
        JsonArray images = new JsonArray();
        if (product.has("images")) {
            for (JsonElement e : product.getAsJsonArray("images")) {
                JsonObject image = new JsonObject();
                image.addProperty("popup", e.getAsString());
                image.addProperty("thumb", e.getAsString());
                images.add(image);
            }
        }
        d.add("images", images);
        d.add("label", product.has("label") ? product.get("label") : new JsonArray());
        d.addProperty("manufacturer", "");
        d.addProperty("model", "");
        d.addProperty("price", money(product.get("price").getAsString()));
        d.addProperty("old_price", money(text(product, "old_price", product.get("price").getAsString())));
        d.addProperty("tax", "");
        d.addProperty("description", text(product, "description", ""));
        d.addProperty("review_status", "0");
        d.addProperty("reviews", "0");
        d.addProperty("products", "");
        d.add("tags", new JsonArray());
        d.addProperty("rating", text(product, "rating", "0"));
        d.addProperty("vendor", vendorId);
        d.addProperty("vendor_name", vendor == null ? "null" : vendor.get("name").getAsString());
        d.addProperty("vendor_image", vendor == null ? "" : text(vendor, "image", ""));
        JsonArray similar = new JsonArray();
        JsonObject account = Account.signedIn(store, call);
        for (JsonElement e : store.get("products").getAsJsonArray()) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("vendor_id").getAsString().equals(vendorId) && !other.get("product_id").getAsString().equals(id)) {
                similar.add(summary(store, other, account));
            }
        }
        d.add("similar", similar);
        d.addProperty("type", text(product, "type", "product"));
        d.add("options", product.has("options") ? product.get("options") : new JsonArray());
        d.addProperty("purchase_limit", "0");
        d.addProperty("shipping", "null");
        for (String key : new String[] {"isShipping", "self_take", "enquiry", "e_delivery"}) {
            d.addProperty(key, text(product, key, "0"));
        }
        for (String key : new String[] {"quantity", "subtract", "weight", "unit", "event_signup_expired", "condition", "payments"}) {
            if (product.has(key)) {
                d.add(key, product.get(key));
            }
        }
        d.addProperty("product_url", "https://www.shop.example/product/" + id);
        return d;
    }
}
