package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Routes of the start (language, home page, ad, version) and of the account: sign-in (password and Facebook), the account itself, registration, sign-out. */
final class Account {

    private Account() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/language", call -> {
            if (call.param("language_code") != null) {
                call.session.language = call.param("language_code");
            }
            return "{\"success\":\"" + call.session.language + "\"}";
        });
        r.put("app/fullads", call -> Backend.GSON.toJson(store.get("fullads")));
        r.put("app/home", call -> Backend.GSON.toJson(store.get("home")));
        r.put("app/version", call -> Backend.GSON.toJson(store.get("version")));
        r.put("app/account/beforelogin", call -> page("Terms of use",
                "By going on you agree to the terms of use and the privacy policy of this shopping app."));
        r.put("account/forgotten", call -> page("Forgotten your password?",
                "Enter the e-mail address of your account and we will send you a link to reset your password."));

        r.put("app/account/login", call -> {
            String email = call.param("email") != null ? call.param("email") : call.param("username");
            JsonObject account = store.account("email", email);
            if (account == null || !account.get("password").getAsString().equals(call.param("password"))) {
                return logged("No", null, "Warning: No match for E-Mail Address and/or Password.", false);
            }
            if (!"1".equals(account.get("status").getAsString())) {
                return logged("No", null, "Warning: Your account has not been activated yet.", true);
            }
            call.session.customerId = account.get("customer_id").getAsString();
            return logged("Yes", call.session.customerId, null, false);
        });
        r.put("app/account/logout", call -> {
            call.session.customerId = null;
            return logged("No", null, null, false);
        });
        r.put("app/account/account", call -> {
            JsonArray list = new JsonArray();
            JsonObject account = signedIn(store, call);
            if (account != null) {
                JsonObject answer = account.deepCopy();
                answer.remove("password");
                answer.remove("facebook_id");
                answer.remove("diary");
                // The favourites are served with the products' and shops' current figures.
                JsonArray like = new JsonArray();
                for (JsonElement e : account.getAsJsonArray("like")) {
                    JsonObject product = store.find("products", "product_id", e.getAsJsonObject().get("product_id").getAsString());
                    like.add(product == null ? e : Buy.summary(store, product));
                }
                answer.add("like", like);
                JsonArray followed = new JsonArray();
                for (JsonElement e : account.getAsJsonArray("followed")) {
                    JsonObject vendor = store.find("vendors", "vendor_id", e.getAsJsonObject().get("vendor_id").getAsString());
                    followed.add(vendor == null ? e : Browse.shop(store, vendor));
                }
                answer.add("followed", followed);
                list.add(answer);
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/account/history_checkout_level", call -> signedIn(store, call) == null ? "{\"error\":\"Please Login\"}"
                : Backend.GSON.toJson(store.orders(call.session.customerId)));
        r.put("app/diary", call -> {
            JsonObject account = signedIn(store, call);
            return Backend.GSON.toJson(account == null ? new JsonArray() : account.get("diary"));
        });
        r.put("app/account/register/resend", call -> {
            JsonObject account = store.account("email", call.param("email"));
            if (account == null) {
                return "{\"error\":\"unknown e-mail\"}";
            }
            synchronized (store) {
                store.resentActivations.add(account.get("email").getAsString());
            }
            return "{\"success\":\"success\"}";
        });
        r.put("app/account/register_info", call -> Backend.GSON.toJson(store.get("register_info")));
        r.put("app/account/register", call -> {
            String email = call.param("email");
            if (email == null || email.isEmpty() || call.param("password") == null || call.param("password").isEmpty()) {
                return "{\"email\":\"E-Mail Address and password are required!\"}";
            }
            if (!call.param("password").equals(call.param("confirm"))) {
                return "{\"confirm\":\"Password confirmation does not match password!\"}";
            }
            if (store.account("email", email) != null) {
                return "{\"warning\":\"E-Mail Address is already registered!\"}";
            }
            JsonObject account = newAccount(email, call.param("password"), call.param("gender"));
            account.addProperty("age_group_id", call.param("age_group"));
            store.addAccount(account);
            call.session.customerId = account.get("customer_id").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("Registered", true);
            result.addProperty("Logged", 1);
            result.addProperty("ID", call.session.customerId);
            JsonArray answer = new JsonArray();
            answer.add(result);
            return Backend.GSON.toJson(answer);
        });

        r.put("app/account/facebook/index2", call -> {
            JsonObject person = facebookPerson(store, call.param("fb_token"));
            if (person == null) {
                return facebook("Failed", "The Facebook sign-in could not be checked.");
            }
            String facebookId = person.get("id").getAsString();
            JsonObject account = store.account("facebook_id", facebookId);
            if (account == null && "1".equals(call.param("register"))) {
                account = newAccount(person.get("email").getAsString(), "", "");
                account.addProperty("firstname", person.get("first_name").getAsString());
                account.addProperty("lastname", person.get("last_name").getAsString());
                account.addProperty("facebook_id", facebookId);
                store.addAccount(account);
            }
            if (account != null) {
                call.session.customerId = account.get("customer_id").getAsString();
                return logged("Yes", call.session.customerId, null, false);
            }
            if (store.account("email", person.get("email").getAsString()) != null) {
                return facebook("Linking", "An account with " + person.get("email").getAsString()
                        + " exists already. Enter its password to link it to Facebook.");
            }
            return facebook("Register", "No account is linked to this Facebook user yet.");
        });
        r.put("app/account/facebook/linking", call -> {
            JsonObject person = facebookPerson(store, call.param("fb_token"));
            JsonObject account = person == null ? null : store.account("email", person.get("email").getAsString());
            if (account == null || !account.get("password").getAsString().equals(call.param("password"))) {
                return "{\"result\":\"Failed\"}";
            }
            synchronized (store) {
                account.addProperty("facebook_id", person.get("id").getAsString());
            }
            return "{\"result\":\"Success\"}";
        });
    }

    static JsonObject signedIn(Store store, Call call) {
        return call.session.customerId == null ? null : store.account("customer_id", call.session.customerId);
    }

    /** The person that a Facebook token stands for: Facebook can't be reached here, so the seed data maps tokens to people. */
    private static JsonObject facebookPerson(Store store, String token) {
        JsonElement people = store.get("facebook");
        return token != null && people != null && people.getAsJsonObject().has(token)
                ? people.getAsJsonObject().getAsJsonObject(token) : null;
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    static JsonObject newAccount(String email, String password, String gender) {
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("status", "1");
        account.addProperty("townhealth_agreement", "0");
        account.addProperty("firstname", "");
        account.addProperty("lastname", "");
        account.addProperty("telephone", "");
        account.addProperty("fax", "");
        account.addProperty("gender", gender == null ? "" : gender);
        account.addProperty("patient_id", "");
        account.addProperty("profile_pic", "null");
        for (String list : new String[] {"like", "followed", "address", "reserved", "diary"}) {
            account.add(list, new JsonArray());
        }
        return account;
    }

    private static String logged(String logged, String id, String error, boolean resend) {
        JsonObject item = new JsonObject();
        item.addProperty("Logged", logged);
        if (id != null) {
            item.addProperty("ID", id);
        }
        if (error != null) {
            item.addProperty("Error", error);
        }
        if (resend) {
            item.addProperty("resend", 1);
        }
        JsonArray answer = new JsonArray();
        answer.add(item);
        return Backend.GSON.toJson(answer);
    }

    private static String facebook(String result, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("message", message);
        return Backend.GSON.toJson(answer);
    }
}
