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
                    found.add(Buy.summary(store, product));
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
            Buy.list(store, "feedback").add(feedback);
            return "Your feedback has been submitted";
        });
        r.put("app/fcm_token", call -> {
            JsonObject token = new JsonObject();
            token.addProperty("type", call.param("type"));
            token.addProperty("token", call.param("token"));
            token.addProperty("customer_id", call.session.customerId);
            Buy.list(store, "fcm_tokens").add(token);
            return "{\"success\":true}";
        });
        for (Map.Entry<String, JsonElement> page : store.get("pages").getAsJsonObject().entrySet()) {
            JsonObject text = page.getValue().getAsJsonObject();
            r.put(page.getKey(), call -> "<html><head><title>" + text.get("title").getAsString() + "</title></head><body><h1>"
                    + text.get("title").getAsString() + "</h1><p>" + text.get("text").getAsString() + "</p></body></html>");
        }
    }
}
