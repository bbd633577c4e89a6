/*
 * Serves the buying routes from the shared Store and keeps its changes in the store's lists under
 * the store's lock: likes go in the account's like array, and orders go in an orders list that
 * list makes on first use. checkout signs a guest up through Single when no one is signed in. It
 * prices each vendor's posted lines again from the seed and appends a header, the lines and a
 * footer under the next free order id, marked Unpaid. It takes any points spent as cash off once
 * at the end. The first line of each order carries points_to_earn, which pay_later pays out to a
 * signed-in account. The payment routes mark lines Paid only when the status is success.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes of buying: a product's page and its like, the order made from the checked-out cart (one order a vendor, kept
 * for the account unpaid), pay-later, the donation of reward points, and the billing stand-ins, which answer unpaid:
 * PayPal's check, the Alipay/Tenpay gateway page (its fail redirect) and the Octopus result.
 */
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
                    account.getAsJsonArray("like").add(summary(store, product));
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

        r.put("app/secret/checkout_reward", call -> checkout(store, call, Account.signedIn(store, call)));
        registerOlderCart(store, r);
        r.put("secret/pay_later", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonArray orders = lines(store, account == null ? Single.guest(call) : account, call.param("order_id"));
            if (orders.size() == 0) {
                return "No such order";
            }
            synchronized (store) {
                for (JsonElement e : orders) {
                    JsonObject line = e.getAsJsonObject();
                    line.addProperty("order_status_id", "1");
                    line.addProperty("status", "Pending");
                    line.addProperty("pay_later", true);
                    if (line.has("points_to_earn") && account != null) {
                        store.addPoints(call.session.customerId, line.remove("points_to_earn").getAsInt(), "order_reward");
                    }
                }
            }
            return "Success";
        });
        r.put("secret/paypal", call -> "The payment could not be checked with PayPal.");
        r.put("secret/ralvolix", call -> {
            String back = "https://app.shop.example/index.php?route=secret/ralvolix/fail&Ref=" + call.param("transaction_id");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head><body>"
                    + call.param("payment_method") + ": the payment of $" + call.param("amount") + " was not made. <a href=\""
                    + back + "\">Back to the shop</a></body></html>";
        });
        r.put("secret/ralvolix/complete", call -> payment(store, call.param("order_id"), call.param("type"), call.param("status")));
        r.put("secret/octopus/addOctopusPayment", call -> payment(store, call.param("octopus_order_id"), "Octopus",
                "0".equals(call.param("result_code")) ? "success" : "fail"));

        r.put("app/secret/checkout_reward/charity_vendors", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.get("vendors").getAsJsonArray()) {
                JsonObject vendor = e.getAsJsonObject();
                if ("charity".equals(vendor.get("vendor_type").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("vendor_id", vendor.get("vendor_id"));
                    item.add("name", vendor.get("name"));
                    item.addProperty("image", text(vendor, "image", null));
                    item.addProperty("href", "https://app.shop.example/index.php?route=app/shop&vendor_id=" + vendor.get("vendor_id").getAsString());
                    list.add(item);
                }
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/secret/checkout_reward/donate_reward", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonObject request = com.google.gson.JsonParser.parseString(call.body).getAsJsonObject();
            JsonObject vendor = store.find("vendors", "vendor_id", text(request, "charity_vendor_id", ""));
            int points = request.get("point_will_donate").getAsInt();
            JsonObject answer = new JsonObject();
            synchronized (store) {
                if (account == null || vendor == null || !"charity".equals(vendor.get("vendor_type").getAsString())) {
                    answer.addProperty("error", "No such charity");
                } else if (points <= 0 || points > store.points(call.session.customerId)) {
                    answer.addProperty("error", "You have " + store.points(call.session.customerId) + " points, fewer than " + points + ".");
                } else {
                    store.addPoints(call.session.customerId, -points, "order_donation");
                    answer.addProperty("success", true);
                    answer.addProperty("points", store.points(call.session.customerId));
                }
                if (account != null) {
                    JsonObject donation = request.deepCopy();
                    donation.add("customer_id", account.get("customer_id"));
                    donation.addProperty("status", answer.has("error") ? "refused" : "done");
                    list(store, "donations").add(donation);
                }
            }
            return Backend.GSON.toJson(answer);
        });
    }

    /** The older cart's extra routes: a promotion code, a vendor's questionnaire and its photos, a 3HK number's check. */
    private static void registerOlderCart(Store store, Map<String, Backend.Route> r) {
        r.put("app/pro2code/plist", call -> {
            JsonObject code = store.find("procodes", "code", String.valueOf(call.param("promotion_code")).trim().toUpperCase());
            if (code == null) {
                return "{\"error\":\"Wrong promotion code\"}";
            }
            JsonArray lines = new JsonArray();
            for (JsonElement product : code.getAsJsonArray("products")) {
                JsonObject line = new JsonObject();
                line.add("procode_code", code.get("code"));
                line.add("product_id", product);
                line.addProperty("status", "1");
                line.addProperty("discount_percent", text(code, "discount_percent", "0"));
                line.addProperty("discount_price", text(code, "discount_price", "0"));
                line.add("name", code.get("name"));
                lines.add(line);
            }
            return Backend.GSON.toJson(lines);
        });
        r.put("app/checkout/questions", call -> {
            JsonObject vendor = store.find("vendors", "vendor_id", call.query("vendor_id"));
            JsonObject answer = new JsonObject();
            answer.add("questions", vendor != null && vendor.has("questions") ? vendor.get("questions") : new JsonArray());
            answer.add("sample_image", vendor != null && vendor.has("sample_images") ? vendor.get("sample_images") : new JsonArray());
            return Backend.GSON.toJson(answer);
        });
        r.put("app/secret/upload_image", call -> {
            JsonObject answer = new JsonObject();
            String image = call.param("image");
            if (Account.signedIn(store, call) == null || image == null || image.isEmpty()) {
                answer.addProperty("result", "failed");
                return Backend.GSON.toJson(answer);
            }
            JsonObject upload = new JsonObject();
            synchronized (store) {
                upload.addProperty("path", "image/upload/" + (list(store, "uploads").size() + 1) + ".jpg");
                upload.addProperty("bytes", java.util.Base64.getMimeDecoder().decode(image).length);
                list(store, "uploads").add(upload);
            }
            answer.addProperty("result", "success");
            answer.add("msg", upload.get("path"));
            return Backend.GSON.toJson(answer);
        });
        r.put("app/secret/verify3HK", call -> {
            JsonObject number = store.find("threehk", "msisdn", String.valueOf(call.param("Msisdn")));
            return number != null && number.get("password").getAsString().equals(call.param("Password"))
                    ? "success&" + number.get("balance").getAsString() : "failed";
        });
    }

    /** A list of the store, made empty when the seed has none. */
    static JsonArray list(Store store, String name) {
        synchronized (store) {
            if (store.get(name) == null) {
                store.put(name, new JsonArray());
            }
            return store.get(name).getAsJsonArray();
        }
    }

    /** The order lines of the order ids named in the text ("[3,4]" or "3"): the account's, or anyone's for a null account. */
    private static JsonArray lines(Store store, JsonObject account, String orderIds) {
        JsonArray found = new JsonArray();
        Matcher ids = Pattern.compile("\\d+").matcher(orderIds == null ? "" : orderIds);
        while (ids.find()) {
            for (JsonElement e : list(store, "orders")) {
                JsonObject line = e.getAsJsonObject();
                if (line.get("order_id").getAsString().equals(ids.group())
                        && (account == null || line.get("customer_id").getAsString().equals(account.get("customer_id").getAsString()))) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /**
     * A gateway's answer on the orders it was to pay (named by their ids, as a gateway's callback carries no session):
     * "success" marks them paid, anything else leaves them unpaid.
     */
    private static String payment(Store store, String orderIds, String method, String status) {
        JsonArray orders = lines(store, null, orderIds);
        synchronized (store) {
            for (JsonElement e : orders) {
                JsonObject line = e.getAsJsonObject();
                line.addProperty("payment", method + " " + status);
                if ("success".equals(status)) {
                    line.addProperty("order_status_id", "2");
                    line.addProperty("status", "Paid");
                }
            }
        }
        return orders.size() == 0 ? "No such order" : "success";
    }

    /**
     * Makes the posted order: each vendor's lines priced again from the seed (the options chosen, the delivery rule),
     * one order a vendor under its payment method, points spent as cash when asked; all kept for the account (a
     * guest's for its session) unpaid. A dollar of an order earns a point once it is paid or taken to pay later.
     */
    static String checkout(Store store, Call call, JsonObject account) {
        JsonObject order = com.google.gson.JsonParser.parseString(call.param("order")).getAsJsonObject();
        if (account == null) {
            account = Single.signUp(store, call, order);
        }
        if (account == null) {
            return "[{\"warning\":\"Please Login\"}]";
        }
        JsonArray vendors = order.getAsJsonArray("vendors");
        Map<String, JsonArray> byMethod = new LinkedHashMap<>();
        JsonArray made = new JsonArray();
        BigDecimal orderTotal = BigDecimal.ZERO;
        String checkoutId = String.valueOf(list(store, "orders").size() + 1000);
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (store) {
            // Points are spent as cash order by order, each taking what is left of the account's, up to its total.
            BigDecimal pointCashLeft = order.has("reward") && order.getAsJsonObject("reward").get("use_point_cash").getAsInt() == 1
                    ? BigDecimal.valueOf(store.points(call.session.customerId)).multiply(Cart.POINT_CASH) : BigDecimal.ZERO;
            int pointsUsed = 0;
            for (JsonElement v : vendors) {
                JsonObject posted = v.getAsJsonObject();
                JsonObject vendor = store.find("vendors", "vendor_id", posted.get("vendor_id").getAsString());
                String method = text(posted, "payment_method", null);
                if (vendor == null || method == null || !Cart.payments(vendor).contains(method)) {
                    return "[{\"warning\":\"Choose a way to pay that " + (vendor == null ? "the shop" : vendor.get("name").getAsString()) + " takes.\"}]";
                }
                int next = 1;
                for (JsonElement e : list(store, "orders")) {
                    next = Math.max(next, e.getAsJsonObject().get("order_id").getAsInt() + 1);
                }
                String orderId = String.valueOf(next);
                BigDecimal fee = BigDecimal.ZERO;
                BigDecimal vendorTotal = BigDecimal.ZERO;
                JsonArray lines = new JsonArray();
                for (JsonElement p : posted.getAsJsonArray("products")) {
                    JsonObject item = p.getAsJsonObject();
                    JsonObject product = store.find("products", "product_id", item.get("product_id").getAsString());
                    JsonObject chosen = new JsonObject();
                    JsonArray shown = new JsonArray();
                    for (JsonElement o : item.getAsJsonArray("option")) {
                        JsonArray answer = o.getAsJsonArray();
                        chosen.add(answer.get(0).getAsString(), answer.get(1));
                        shown.add(optionShown(product, answer));
                    }
                    BigDecimal unit = discounted(store, product, Cart.unitPrice(product, chosen, new JsonArray()), text(item, "promotion_code", null));
                    BigDecimal lineTotal = unit.multiply(item.get("quantity").getAsBigDecimal());
                    vendorTotal = vendorTotal.add(lineTotal);
                    if (item.get("shipping_method").getAsInt() == 0) {
                        fee = Cart.fee(vendor, text(posted, "rule_id", null));
                    }
                    JsonObject line = new JsonObject();
                    line.add("customer_id", account.get("customer_id"));
                    line.addProperty("order_id", orderId);
                    line.addProperty("order_product_id", orderId + "0" + lines.size());
                    line.addProperty("checkout_id", checkoutId);
                    line.add("product_id", product.get("product_id"));
                    line.add("name", product.get("name"));
                    line.addProperty("thumb", text(product, "thumb", ""));
                    line.add("quantity", item.get("quantity"));
                    line.addProperty("price", money(unit.toPlainString()));
                    line.addProperty("total", money(lineTotal.toPlainString()));
                    line.addProperty("date_added", date);
                    line.add("vendor", vendor.get("vendor_id"));
                    line.add("vendor_name", vendor.get("name"));
                    line.addProperty("type", text(product, "type", "product"));
                    line.addProperty("payment_method", method);
                    line.addProperty("shipping_method", item.get("shipping_method").getAsInt());
                    line.addProperty("shipping_address", item.get("shipping_method").getAsInt() == 0
                            ? text(order, "shipping_address", "") : text(item, "branch_address", ""));
                    line.add("option", shown);
                    if (order.has("THK") && "3HK_API".equals(text(product, "type", ""))) {
                        line.add("msisdn", order.getAsJsonObject("THK").get("Msisdn"));
                    }
                    for (String key : new String[] {"images", "questions", "receiver_name", "receiver_phone", "installation_address"}) {
                        if (item.has(key)) {
                            line.add(key, item.get(key));
                        }
                    }
                    for (String key : new String[] {"delivery_date", "delivery_time"}) {
                        line.addProperty(key, text(posted, key, "null"));
                    }
                    line.addProperty("order_status_id", "0");
                    line.addProperty("product_status_id", "0");
                    line.addProperty("status", "Unpaid");
                    lines.add(line);
                }
                for (JsonElement e : lines) {
                    e.getAsJsonObject().addProperty("total_shipping", money(fee.toPlainString()));
                }
                vendorTotal = vendorTotal.add(fee);
                orderTotal = orderTotal.add(vendorTotal);
                lines.get(0).getAsJsonObject().addProperty("points_to_earn", vendorTotal.intValue());
                byMethod.computeIfAbsent(method.startsWith("Cash") ? "Cash" : method, k -> new JsonArray()).add(Integer.parseInt(orderId));
                JsonObject header = new JsonObject();
                header.add("customer_id", account.get("customer_id"));
                header.addProperty("order_id", orderId);
                header.addProperty("type", "checkout_header");
                header.addProperty("date_added", date);
                header.addProperty("order_status_id", "0");
                JsonObject footer = header.deepCopy();
                footer.addProperty("type", "checkout_footer");
                int quantity = 0;
                for (JsonElement e : lines) {
                    quantity += e.getAsJsonObject().get("quantity").getAsInt();
                }
                footer.addProperty("quantity", String.valueOf(quantity));
                BigDecimal pointCash = pointCashLeft.min(vendorTotal);
                pointCashLeft = pointCashLeft.subtract(pointCash);
                int points = pointCash.divide(Cart.POINT_CASH, 0, RoundingMode.UP).intValue();
                pointsUsed += points;
                footer.addProperty("total", money(vendorTotal.subtract(fee).toPlainString()));
                footer.addProperty("total_shipping", money(fee.toPlainString()));
                footer.addProperty("point_cash_used", String.valueOf(points));
                footer.addProperty("point_cash_dollar", pointCash.setScale(2).toPlainString());
                list(store, "orders").add(header);
                lines.forEach(list(store, "orders")::add);
                list(store, "orders").add(footer);
                made.add(orderId);
            }
            if (pointsUsed > 0) {
                store.addPoints(call.session.customerId, -pointsUsed, "redeem_cash");
            }
            int earned = orderTotal.intValue();
            JsonObject answer = new JsonObject();
            answer.add("Order_id", Backend.GSON.toJsonTree(byMethod));
            answer.addProperty("checkout_id", checkoutId);
            answer.add("checkout_order_id", made);
            answer.addProperty("point_gained", earned);
            answer.addProperty("reward_success_msg", earned > 0);
            return Backend.GSON.toJson(answer);
        }
    }

    /** A price with the promotion code's discount, when the code covers the product. */
    private static BigDecimal discounted(Store store, JsonObject product, BigDecimal price, String code) {
        JsonObject promotion = code == null ? null : store.find("procodes", "code", code);
        if (promotion == null || !promotion.getAsJsonArray("products").contains(product.get("product_id"))) {
            return price;
        }
        BigDecimal percent = new BigDecimal(text(promotion, "discount_percent", "0"));
        BigDecimal off = percent.signum() > 0 ? price.multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                : new BigDecimal(text(promotion, "discount_price", "0"));
        return price.subtract(off).max(BigDecimal.ZERO);
    }

    /** An answered option as an order shows it: its name and the value's name (or the text typed). */
    private static JsonObject optionShown(JsonObject product, JsonArray answer) {
        JsonObject shown = new JsonObject();
        shown.add("value", answer.get(2));
        for (JsonElement o : product.has("options") ? product.getAsJsonArray("options") : new JsonArray()) {
            if (o.getAsJsonObject().get("product_option_id").getAsString().equals(answer.get(0).getAsString())) {
                shown.add("name", o.getAsJsonObject().get("name"));
            }
        }
        return shown;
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

    /** A product as the lists, the search, the likes and "similar" show it; its like is the count of accounts that like it. */
    static JsonObject summary(Store store, JsonObject product) {
        String id = product.get("product_id").getAsString();
        JsonObject vendor = store.find("vendors", "vendor_id", product.get("vendor_id").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("product_id", id);
        item.addProperty("name", product.get("name").getAsString());
        item.addProperty("thumb", text(product, "thumb", "image/product/" + id + ".png"));
        item.addProperty("description", text(product, "description", product.get("name").getAsString()));
        item.addProperty("href", "https://app.shop.example/index.php?route=app/product&product_id=" + id);
        item.addProperty("vendor_name", vendor == null ? "" : vendor.get("name").getAsString());
        item.addProperty("price", money(product.get("price").getAsString()));
        item.addProperty("old_price", money(text(product, "old_price", product.get("price").getAsString())));
        int likes = 0;
        synchronized (store) {
            for (JsonElement account : store.accounts()) {
                likes += liked(account.getAsJsonObject(), id) != null ? 1 : 0;
            }
        }
        item.addProperty("like", String.valueOf(likes));
        item.addProperty("type", text(product, "type", "product"));
        item.addProperty("rating", text(product, "rating", "0"));
        item.addProperty("brand", text(product, "brand", ""));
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
                similar.add(summary(store, other));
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
        d.addProperty("quantity", text(product, "quantity", "0"));
        d.addProperty("subtract", text(product, "subtract", "0"));
        for (String key : new String[] {"weight", "unit", "event_signup_expired", "condition", "payments"}) {
            if (product.has(key)) {
                d.add(key, product.get(key));
            }
        }
        d.addProperty("product_url", "https://www.shop.example/product/" + id);
        return d;
    }
}
