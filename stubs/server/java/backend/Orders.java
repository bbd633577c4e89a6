package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The account's routes: its orders (detail, QR token, receipt, complaint, pick-up batch redeem, code and coupon
 * confirm), its coupons, its reward points, and its profile (edit, terms, picture, password). Orders are the rows of
 * the seed list "orders" that the order history lists (a header, the products, a footer per order).
 */
final class Orders {

    /** Product statuses after which an order product is done: complete, cancelled, and the history ones. */
    private static final List<String> DONE = List.of("5", "7", "22", "23");

    private Orders() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/account/history/product", call -> {
            JsonObject row = product(store, call);
            if (row == null) {
                return error("No such order.");
            }
            JsonObject vendor = store.find("vendors", "vendor_id", str(row, "vendor"));
            JsonObject detail = row.deepCopy();
            String[][] defaults = {{"image", str(row, "thumb")}, {"current_status", str(row, "status")},
                    {"shipping_address", ""}, {"shipping_method", ""}, {"ship_method", str(row, "shipping_method")},
                    {"shipping_fee", "0"}, {"date_modified", str(row, "date_added")}, {"delivery_date", "null"},
                    {"delivery_time", "null"}, {"courier_id", ""}, {"IsShip", "0"}, {"display", "#" + str(row, "order_id")},
                    {"vendor_phone", str(vendor, "telephone")}, {"vendor_email", str(vendor, "email")}};
            for (String[] kv : defaults) {
                if (!detail.has(kv[0])) {
                    detail.addProperty(kv[0], kv[1]);
                }
            }
            if (!detail.has("option")) {
                detail.add("option", new JsonArray());
            }
            return Backend.GSON.toJson(detail);
        });
        r.put("app/vendor/parse_qrcode/token", call -> {
            JsonObject row = product(store, call);
            if (row == null) {
                return error("No such order.");
            }
            JsonObject item = new JsonObject();
            synchronized (store) {
                if (!DONE.contains(str(row, "product_status_id"))) {
                    if (!row.has("qr_token")) {
                        row.addProperty("qr_token", UUID.randomUUID().toString());
                    }
                    item.add("token", row.get("qr_token"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("item", item);
            return Backend.GSON.toJson(answer);
        });
        r.put("checkout/complete_product", call -> {
            JsonObject row = product(store, call);
            if (row == null || !List.of("3", "22").contains(str(row, "product_status_id"))) {
                return error("This order can not be marked received.");
            }
            complete(store, call.session.customerId, row, "5", "Complete");
            return "success";
        });
        r.put("app/complaint", call -> {
            JsonObject row = product(store, call);
            if (row == null || str(call.param("title")).isEmpty() || str(call.param("content")).isEmpty()) {
                return error("A complaint needs your order, a title and a text.");
            }
            JsonObject complaint = new JsonObject();
            for (String key : new String[] {"order_product_id", "product_id", "vendor_id", "title", "content"}) {
                complaint.addProperty(key, call.param(key));
            }
            complaint.addProperty("customer_id", call.session.customerId);
            synchronized (store) {
                if (store.get("complaints") == null) {
                    store.put("complaints", new JsonArray());
                }
                store.get("complaints").getAsJsonArray().add(complaint);
            }
            return "Done";
        });

        r.put("app/account/batch_claim_pickup/checkPassword", call -> {
            JsonObject row = product(store, call);
            return "{\"result\":\"" + (row != null && pickupPassword(store, row, call) ? "Success" : "Failed") + "\"}";
        });
        r.put("app/account/batch_claim_pickup/listing", call -> {
            JsonObject row = product(store, call);
            JsonArray msg = new JsonArray();
            if (row != null) {
                for (JsonElement e : store.orders(call.session.customerId)) {
                    JsonObject other = e.getAsJsonObject();
                    if (str(other, "order_id").equals(call.param("order_id")) && "pickup".equals(str(other, "type"))
                            && str(other, "vendor").equals(str(row, "vendor")) && !DONE.contains(str(other, "product_status_id"))) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[] {"order_product_id", "name", "quantity", "price", "total"}) {
                            item.add(key, other.get(key));
                        }
                        item.addProperty("display", "#" + str(other, "order_id"));
                        item.add("product_type", other.get("type"));
                        item.add("image", other.get("thumb"));
                        item.add("option", other.has("option") ? other.get("option") : new JsonArray());
                        msg.add(item);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", msg.size() > 0 ? "Success" : "Failed");
            answer.add("msg", msg);
            return Backend.GSON.toJson(answer);
        });
        r.put("app/account/batch_claim_pickup", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(call.param("order_product_id")).getAsJsonArray()) {
                JsonObject row = product(store, call.session.customerId, id.getAsString());
                if (row == null || !pickupPassword(store, row, call) || DONE.contains(str(row, "product_status_id"))) {
                    return "{\"result\":\"Failed\"}";
                }
                rows.add(row);
            }
            for (JsonObject row : rows) {
                complete(store, call.session.customerId, row, "5", "Complete");
            }
            return "{\"result\":\"" + (rows.isEmpty() ? "Failed" : "Success") + "\"}";
        });
        r.put("app/account/expire_check", call -> claim(store, call, "code"));
        r.put("app/account/claim_coupon", call -> claim(store, call, "coupon"));

        r.put("app/coupon", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.get("coupons").getAsJsonArray()) {
                JsonObject coupon = e.getAsJsonObject();
                if (!str(coupon, "customer_id").equals(call.session.customerId)) {
                    continue;
                }
                if (str(coupon, "coupon_id").equals(call.param("coupon_id"))) {
                    JsonObject vendor = store.find("vendors", "vendor_id", str(coupon, "vendor_id"));
                    JsonObject detail = coupon.deepCopy();
                    detail.addProperty("vendor_name", str(vendor, "name"));
                    detail.addProperty("vendor_image", "image/vendor/" + str(coupon, "vendor_id") + ".png");
                    return Backend.GSON.toJson(detail);
                }
                list.add(coupon);
            }
            return call.param("coupon_id") == null ? Backend.GSON.toJson(list) : error("No such coupon.");
        });
        r.put("app/coupon/use_coupon", call -> {
            synchronized (store) {
                for (JsonElement e : store.get("coupons").getAsJsonArray()) {
                    JsonObject coupon = e.getAsJsonObject();
                    if (str(coupon, "customer_id").equals(call.session.customerId)
                            && str(coupon, "coupon_id").equals(call.param("coupon_id")) && coupon.get("quota").getAsInt() > 0) {
                        coupon.addProperty("quota", String.valueOf(coupon.get("quota").getAsInt() - 1));
                        return "You have use the coupon";
                    }
                }
            }
            return error("This coupon can not be used any more.");
        });

        r.put("app/account/reward/tnc", call -> store.get("rewards").getAsJsonObject().get("tnc").getAsString());
        r.put("app/account/reward", call -> {
            if (Account.signedIn(store, call) == null) {
                return "{\"result\":\"Please Login\"}";
            }
            int points = 0;
            String earned = null;
            for (JsonObject row : points(store, call.session.customerId)) {
                points += row.get("points").getAsInt();
                if (row.get("points").getAsInt() > 0 && (earned == null || str(row, "date").compareTo(earned) > 0)) {
                    earned = str(row, "date");
                }
            }
            JsonObject message = new JsonObject();
            message.addProperty("points", points);
            message.addProperty("expire_date", points == 0 || earned == null ? ""
                    : (Integer.parseInt(earned.substring(0, 4)) + 1) + earned.substring(4, 10) + " 00:00:00");
            return "{\"result\":\"success\",\"message\":" + Backend.GSON.toJson(message) + "}";
        });
        r.put("app/account/reward/history", call -> {
            if (Account.signedIn(store, call) == null) {
                return "{\"result\":\"Please Login\"}";
            }
            List<JsonObject> rows = points(store, call.session.customerId);
            rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            return "{\"result\":\"success\",\"message\":" + Backend.GSON.toJson(rows) + "}";
        });

        r.put("app/account/edit", call -> {
            JsonObject account = Account.signedIn(store, call);
            if (account == null) {
                return error("Please Login");
            }
            String[][] fields = {{"email", "email"}, {"telephone", "telephone"}, {"firstname", "firstname"},
                    {"lastname", "lastname"}, {"gender", "gender"}, {"age_group", "age_group_id"},
                    {"monthly_income_group", "monthly_income_group_id"}};
            synchronized (store) {
                for (String[] field : fields) {
                    if (call.param(field[0]) != null) {
                        account.addProperty(field[1], call.param(field[0]));
                    }
                }
                if (call.param("address") != null) {
                    address(store, account, call.param("address_id"), call.param("address"));
                }
            }
            return "{\"success\":\"Success\"}";
        });
        r.put("app/account/townhealth_agreement/cancel", call -> {
            JsonObject account = Account.signedIn(store, call);
            if (account == null) {
                return error("Please Login");
            }
            synchronized (store) {
                account.addProperty("townhealth_agreement", "0");
            }
            return "{\"success\":\"Success\"}";
        });
        r.put("app/account/editpw", call -> {
            JsonObject account = Account.signedIn(store, call);
            if (account == null || !account.get("password").getAsString().equals(call.param("old_password"))) {
                return error("The old password is wrong.");
            }
            String password = str(call.param("new_password"));
            if (password.length() < 4 || !password.equals(call.param("confirm"))) {
                return error("The new password must have 4 characters or more and match its confirmation.");
            }
            synchronized (store) {
                account.addProperty("password", password);
            }
            return "{\"success\":\"Success\"}";
        });
        r.put("app/account/propic", call -> {
            JsonObject account = Account.signedIn(store, call);
            if (account == null || str(call.param("image")).isEmpty()) {
                return "{\"result\":\"failed\",\"msg\":\"No picture, or not signed in.\"}";
            }
            String picture = Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(call.param("image")));
            String path = "index.php?route=app/account/propic/image&customer_id=" + call.session.customerId;
            synchronized (store) {
                if (store.get("pictures") == null) {
                    store.put("pictures", new JsonObject());
                }
                store.get("pictures").getAsJsonObject().addProperty(call.session.customerId, picture);
                account.addProperty("profile_pic", path);
            }
            return "{\"result\":\"success\",\"msg\":\"" + path + "\"}";
        });
        r.put("app/account/propic/image", call -> {
            JsonElement pictures = store.get("pictures");
            String id = str(call.param("customer_id"));
            return pictures == null || !pictures.getAsJsonObject().has(id) ? null
                    : "data:image;base64," + pictures.getAsJsonObject().get(id).getAsString();
        });
    }

    /** The signed-in customer's order product that the call names by order_product_id, or null. */
    private static JsonObject product(Store store, Call call) {
        return call.session.customerId == null ? null : product(store, call.session.customerId, call.param("order_product_id"));
    }

    private static JsonObject product(Store store, String customerId, String orderProductId) {
        for (JsonElement e : store.orders(customerId)) {
            if (str(e.getAsJsonObject(), "order_product_id").equals(orderProductId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sets the product's status; once every product of its order is done, the whole order is complete. */
    private static void complete(Store store, String customerId, JsonObject row, String statusId, String status) {
        synchronized (store) {
            row.addProperty("product_status_id", statusId);
            row.addProperty("status", status);
            List<JsonObject> order = new ArrayList<>();
            boolean done = true;
            for (JsonElement e : store.orders(customerId)) {
                JsonObject other = e.getAsJsonObject();
                if (str(other, "order_id").equals(str(row, "order_id"))) {
                    order.add(other);
                    done &= !other.has("order_product_id") || DONE.contains(str(other, "product_status_id"));
                }
            }
            for (JsonObject other : done ? order : List.<JsonObject>of()) {
                other.addProperty("order_status_id", "5");
            }
        }
    }

    private static boolean pickupPassword(Store store, JsonObject row, Call call) {
        JsonObject vendor = store.find("vendors", "vendor_id", str(row, "vendor"));
        return vendor != null && vendor.has("pickup_password") && str(vendor, "pickup_password").equals(call.param("password"));
    }

    /** Confirms the use of a code or coupon order once; a later confirm answers with the use already made. */
    private static String claim(Store store, Call call, String type) {
        JsonObject row = product(store, call);
        if (row == null || !type.equals(str(row, "type"))) {
            return error("No such " + type + " order.");
        }
        synchronized (store) {
            if (!row.has("pick_up_time")) {
                row.addProperty("code", type.substring(0, 1).toUpperCase() + str(row, "order_id") + "-" + str(row, "order_product_id"));
                row.addProperty("pick_up_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                complete(store, call.session.customerId, row, "23", "Used");
            }
            JsonObject answer = new JsonObject();
            answer.add("server_time", row.get("pick_up_time"));
            answer.add("status_description", row.get("status"));
            answer.add("code", row.get("code"));
            answer.add("status", row.get("product_status_id"));
            return Backend.GSON.toJson(answer);
        }
    }

    private static List<JsonObject> points(Store store, String customerId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.get("rewards").getAsJsonObject().getAsJsonArray("history")) {
            if (str(e.getAsJsonObject(), "customer_id").equals(customerId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** Edits the account's address of that id, or adds one under a new id. */
    private static void address(Store store, JsonObject account, String id, String text) {
        int next = 1;
        for (JsonElement a : account.getAsJsonArray("address")) {
            if (str(a.getAsJsonObject(), "address_id").equals(id)) {
                a.getAsJsonObject().addProperty("address", text);
                return;
            }
        }
        for (JsonElement e : store.accounts()) {
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("address")) {
                next = Math.max(next, a.getAsJsonObject().get("address_id").getAsInt() + 1);
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("address_id", String.valueOf(next));
        address.addProperty("address", text);
        account.getAsJsonArray("address").add(address);
    }

    private static String str(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return Backend.GSON.toJson(answer);
    }
}
