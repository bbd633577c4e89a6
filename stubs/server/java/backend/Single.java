package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Routes of the one-item checkouts: a guest's 3HK top-up order (kept for the guest's session) and its hand-over to
 * the account that the guest signs in to or registers afterwards; and a guest's event sign-up, which makes an
 * account for the e-mail given in the sign-up form.
 */
final class Single {

    private Single() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/secret/checkout3HK", call -> Buy.checkout(store, call, guest(call)));
        r.put("app/secret/order_after_register", call -> {
            JsonObject account = Account.signedIn(store, call);
            boolean handed = false;
            synchronized (store) {
                for (JsonElement e : Buy.list(store, "orders")) {
                    JsonObject row = e.getAsJsonObject();
                    JsonObject number = row.has("msisdn") ? store.find("threehk", "msisdn", row.get("msisdn").getAsString()) : null;
                    handed |= account != null && account.get("email").getAsString().equalsIgnoreCase(call.param("email"))
                            && row.get("order_id").getAsString().equals(call.param("order_id"))
                            && row.get("customer_id").getAsString().startsWith("guest-")
                            && number != null && number.get("password").getAsString().equals(call.param("password"));
                }
                for (JsonElement e : Buy.list(store, "orders")) {
                    if (handed && e.getAsJsonObject().get("order_id").getAsString().equals(call.param("order_id"))) {
                        e.getAsJsonObject().add("customer_id", account.get("customer_id"));
                    }
                }
            }
            return handed ? "success" : "failed";
        });
    }

    /** Who a caller that is not signed in orders as: a guest of its session. */
    static JsonObject guest(Call call) {
        JsonObject guest = new JsonObject();
        guest.addProperty("customer_id", "guest-" + call.session.id);
        return guest;
    }

    /**
     * A guest's sign-up for an event: the posted answer to the event's profile e-mail option names a new account,
     * which is made and signed in to the session. Null when the order is no such sign-up or the e-mail has an
     * account already (its owner signs in).
     */
    static JsonObject signUp(Store store, Call call, JsonObject order) {
        for (JsonElement v : order.getAsJsonArray("vendors")) {
            for (JsonElement p : v.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = store.find("products", "product_id", p.getAsJsonObject().get("product_id").getAsString());
                for (JsonElement o : product != null && product.has("options") ? product.getAsJsonArray("options") : new JsonArray()) {
                    for (JsonElement a : p.getAsJsonObject().getAsJsonArray("option")) {
                        JsonArray answer = a.getAsJsonArray();
                        if ("event".equals(Buy.text(product, "type", "")) && Buy.text(o.getAsJsonObject(), "option_type", "").startsWith("text.email.profile")
                                && answer.get(0).getAsString().equals(o.getAsJsonObject().get("product_option_id").getAsString())
                                && store.account("email", answer.get(2).getAsString()) == null) {
                            JsonObject account = store.addAccount(Account.newAccount(answer.get(2).getAsString(), "", ""));
                            call.session.customerId = account.get("customer_id").getAsString();
                            return account;
                        }
                    }
                }
            }
        }
        return null;
    }
}
