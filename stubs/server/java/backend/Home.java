package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/** Routes around the home screen: the corporate code, search, feedback, the push token and the policy and Q&A pages. */
final class Home {

    private Home() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/special_street/procode", call -> {
            JsonObject offer = store.find("corporate_codes", "code", String.valueOf(call.param("promotion_code")));
            JsonObject answer = new JsonObject();
            if (offer == null) {
                answer.addProperty("result", "failed");
                answer.addProperty("msg", "The code " + call.param("promotion_code") + " is not valid.");
            } else {
                call.session.promotionCode = offer.get("code").getAsString();
                answer.addProperty("result", "success");
                answer.addProperty("msg", offer.get("street_name").getAsString());
            }
            return Backend.GSON.toJson(answer);
        });
        r.put("app/search", call -> {
            String term = call.param("search") == null ? "" : call.param("search").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : store.get("products").getAsJsonArray()) {
                JsonObject product = e.getAsJsonObject();
                if (!term.isEmpty() && product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(listed(store, product));
                }
            }
            return Backend.GSON.toJson(found);
        });
        r.put("app/feedback", call -> {
            String content = call.param("content");
            if (content == null || content.trim().isEmpty()) {
                return "Please write your feedback before sending it.";
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("customer_id", call.param("added_by"));
            feedback.addProperty("content", content);
            list(store, "feedback").add(feedback);
            return "Your feedback has been submitted";
        });
        r.put("app/fcm_token", call -> {
            JsonObject token = new JsonObject();
            token.addProperty("type", call.param("type"));
            token.addProperty("token", call.param("token"));
            token.addProperty("customer_id", call.session.customerId);
            list(store, "fcm_tokens").add(token);
            return "{\"success\":true}";
        });
        for (Map.Entry<String, JsonElement> page : store.get("pages").getAsJsonObject().entrySet()) {
            JsonObject text = page.getValue().getAsJsonObject();
            r.put(page.getKey(), call -> "<html><head><title>" + text.get("title").getAsString() + "</title></head><body><h1>"
                    + text.get("title").getAsString() + "</h1><p>" + text.get("text").getAsString() + "</p></body></html>");
        }
    }

    /** A product as the search results list it, with its vendor's name. */
    private static JsonObject listed(Store store, JsonObject product) {
        JsonObject vendor = store.find("vendors", "vendor_id", product.get("vendor_id").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("product_id", product.get("product_id").getAsString());
        item.addProperty("name", product.get("name").getAsString());
        item.addProperty("thumb", text(product, "thumb", ""));
        item.addProperty("description", text(product, "description", ""));
        item.addProperty("href", "https://app.shop.example/index.php?route=app/product&product_id=" + product.get("product_id").getAsString());
        item.addProperty("vendor_name", vendor == null ? "" : vendor.get("name").getAsString());
        item.addProperty("price", product.get("price").getAsString());
        item.addProperty("old_price", text(product, "old_price", product.get("price").getAsString()));
        item.addProperty("type", text(product, "type", "product"));
        item.addProperty("rating", text(product, "rating", "0"));
        return item;
    }

    private static String text(JsonObject object, String key, String otherwise) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : otherwise;
    }

    /** A list that the calls fill, kept in the store under its name (made empty on first use). */
    private static JsonArray list(Store store, String name) {
        synchronized (store) {
            if (store.get(name) == null) {
                store.put(name, new JsonArray());
            }
            return store.get(name).getAsJsonArray();
        }
    }
}
