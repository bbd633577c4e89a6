package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cart's pricing: the app sends its whole cart (or the order it builds from it), the server prices it from its
 * products and vendors: each line from the seed price and its chosen option values, each vendor's delivery from the
 * rule chosen for it, the reward points the account may spend, and the payment methods all the vendors take.
 */
final class Cart {

    /** What one point is worth in cash, and how many points a dollar of an order earns. */
    static final BigDecimal POINT_CASH = new BigDecimal("0.10");
    static final List<String> PAYMENTS = Arrays.asList("Cash", "Paypal", "Octopus", "Ali-pay");

    private Cart() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.routes.put("app/checkout/price_reward", call ->
                Backend.GSON.toJson(price(store, JsonParser.parseString(call.param("cart_info")).getAsJsonObject(),
                        Account.signedIn(store, call))));
        backend.routes.put("app/checkout/price", call -> Backend.GSON.toJson(
                olderPrice(store, JsonParser.parseString(call.param("cart_info")).getAsJsonObject())));
    }

    /**
     * The older cart's price check: what it needs to price the cart itself, each product's ways to be had and each
     * vendor's ways to pay, branches and delivery rules (a rule's flat fee, up to the vendor's weight limit).
     */
    static JsonObject olderPrice(Store store, JsonObject post) {
        JsonArray products = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("products")) {
            JsonObject product = store.find("products", "product_id", e.getAsJsonObject().get("product_id").getAsString());
            JsonObject line = new JsonObject();
            if (product != null) {
                line.add("product_id", product.get("product_id"));
                line.add("vendor_id", product.get("vendor_id"));
                line.addProperty("weight", Buy.text(product, "weight", "0"));
                line.addProperty("shipping", Buy.text(product, "isShipping", "0"));
                line.addProperty("self_take", Buy.text(product, "self_take", "0"));
                line.addProperty("enquiry", Buy.text(product, "enquiry", "0"));
                line.addProperty("e_delivery", Buy.text(product, "e_delivery", "0"));
                line.addProperty("charity_type", "charity".equals(Buy.text(product, "type", "")) ? "1" : "0");
                line.addProperty("available", "1");
                line.addProperty("new_price", Buy.money(product.get("price").getAsString()));
                JsonObject vendor = store.find("vendors", "vendor_id", product.get("vendor_id").getAsString());
                JsonArray branches = new JsonArray();
                if ("1".equals(Buy.text(product, "self_take", "0")) && vendor.has("branches")) {
                    for (JsonElement b : vendor.getAsJsonArray("branches")) {
                        JsonObject branch = new JsonObject();
                        branch.addProperty("pro2branch_id", product.get("product_id").getAsString() + b.getAsJsonObject().get("branch_id").getAsString());
                        branch.add("product_id", product.get("product_id"));
                        branch.add("branch_id", b.getAsJsonObject().get("branch_id"));
                        branch.addProperty("price", "0");
                        branches.add(branch);
                    }
                }
                line.add("branch", branches);
            }
            products.add(line);
        }
        JsonArray vendors = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("vendors")) {
            JsonObject vendor = store.find("vendors", "vendor_id", e.getAsJsonObject().get("vendor_id").getAsString());
            if (vendor == null) {
                continue;
            }
            JsonObject priced = new JsonObject();
            priced.add("vendor_id", vendor.get("vendor_id"));
            priced.add("vendor_type", vendor.get("vendor_type"));
            priced.addProperty("custom", "0");
            priced.addProperty("max_cost", "0");
            priced.addProperty("discount", "0");
            JsonArray methods = new JsonArray();
            payments(vendor).forEach(methods::add);
            priced.add("payment_method", methods);
            JsonArray pickup = new JsonArray();
            if (vendor.has("branches")) {
                for (JsonElement b : vendor.getAsJsonArray("branches")) {
                    JsonObject branch = b.getAsJsonObject().deepCopy();
                    branch.add("vendor_id", vendor.get("vendor_id"));
                    pickup.add(branch);
                }
            }
            priced.add("pickup", pickup);
            JsonArray delivery = new JsonArray();
            for (JsonElement d : deliveries(vendor)) {
                JsonObject rule = new JsonObject();
                String limit = Buy.text(vendor, "max_weight", "0");
                rule.add("express_rule_id", d.getAsJsonObject().get("express_rule_id"));
                rule.addProperty("custom_rule_id", "0");
                rule.add("description", d.getAsJsonObject().get("description"));
                rule.add("initial_rate", d.getAsJsonObject().get("fee"));
                rule.addProperty("initial_weight", "0".equals(limit) ? "1000" : limit);
                rule.addProperty("max_weight", "0".equals(limit) ? "1000" : limit);
                rule.addProperty("increase_weight", "1");
                rule.addProperty("increase_rate", "0");
                rule.addProperty("max_cap", limit);
                delivery.add(rule);
            }
            priced.add("delivery", delivery);
            vendors.add(priced);
        }
        JsonObject answer = new JsonObject();
        answer.add("products", products);
        answer.add("vendors", vendors);
        answer.add("addon", new JsonArray());
        return answer;
    }

    /** The unit price of a posted line: the seed price with the price of each chosen option value. */
    static BigDecimal unitPrice(JsonObject product, JsonObject chosen, JsonArray optionData) {
        BigDecimal price = new BigDecimal(product.get("price").getAsString());
        if (chosen != null && product.has("options")) {
            for (JsonElement o : product.getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                JsonElement valueId = chosen.get(option.get("product_option_id").getAsString());
                for (JsonElement v : option.getAsJsonArray("option_value")) {
                    JsonObject value = v.getAsJsonObject();
                    if (valueId != null && value.get("product_option_value_id").getAsString().equals(valueId.getAsString())) {
                        BigDecimal delta = new BigDecimal(value.get("price").getAsString());
                        price = "-".equals(value.get("price_prefix").getAsString()) ? price.subtract(delta) : price.add(delta);
                        JsonObject data = new JsonObject();
                        data.addProperty("product_option_id", option.get("product_option_id").getAsString());
                        data.addProperty("product_option_value_id", valueId.getAsString());
                        data.addProperty("option_value", value.get("name").getAsString());
                        optionData.add(data);
                    }
                }
            }
        }
        return price;
    }

    /** The delivery rules a vendor offers; one free standard delivery for a vendor that names none. */
    static JsonArray deliveries(JsonObject vendor) {
        if (vendor.has("delivery")) {
            return vendor.getAsJsonArray("delivery");
        }
        JsonObject standard = new JsonObject();
        standard.addProperty("express_rule_id", "0");
        standard.addProperty("description", "Standard delivery");
        standard.addProperty("fee", "0.00");
        JsonArray list = new JsonArray();
        list.add(standard);
        return list;
    }

    /** The days a vendor that names its time slots delivers on (the three after today), and those slots. */
    static JsonObject deliveryNeed(JsonObject vendor) {
        JsonArray dates = new JsonArray();
        JsonArray times = new JsonArray();
        for (int day = 1; vendor.has("delivery_times") && day <= 3; day++) {
            LocalDate date = LocalDate.now().plusDays(day);
            JsonObject entry = new JsonObject();
            entry.addProperty("date", date.toString());
            entry.addProperty("display", date.format(DateTimeFormatter.ofPattern("d MMM (EEE)", Locale.ENGLISH)));
            entry.addProperty("price", 0);
            dates.add(entry);
        }
        for (JsonElement slot : vendor.has("delivery_times") ? vendor.getAsJsonArray("delivery_times") : new JsonArray()) {
            JsonObject entry = new JsonObject();
            entry.add("time", slot);
            times.add(entry);
        }
        JsonObject need = new JsonObject();
        need.add("date", dates);
        need.add("time", times);
        return need;
    }

    /** The fee of the vendor's delivery rule; nothing while no rule is chosen. */
    static BigDecimal fee(JsonObject vendor, String rule) {
        for (JsonElement d : deliveries(vendor)) {
            if (d.getAsJsonObject().get("express_rule_id").getAsString().equals(rule)) {
                return new BigDecimal(d.getAsJsonObject().get("fee").getAsString());
            }
        }
        return BigDecimal.ZERO;
    }

    /** The ways to pay the vendor takes. */
    static List<String> payments(JsonObject vendor) {
        List<String> taken = new ArrayList<>();
        if (!vendor.has("payments")) {
            return PAYMENTS;
        }
        vendor.getAsJsonArray("payments").forEach(p -> taken.add(p.getAsString()));
        return taken;
    }

    static JsonObject price(Store store, JsonObject post, JsonObject account) {
        JsonArray products = new JsonArray();
        JsonArray errors = new JsonArray();
        Map<String, BigDecimal> vendorTotals = new LinkedHashMap<>();
        Map<String, BigDecimal> vendorWeights = new LinkedHashMap<>();
        Map<String, Boolean> delivered = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : post.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = store.find("products", "product_id", line.get("product_id").getAsString());
            if (product == null) {
                errors.add("Product " + line.get("product_id").getAsString() + " is no longer sold.");
                continue;
            }
            int quantity = line.get("quantity").getAsInt();
            if ("1".equals(Buy.text(product, "subtract", "0")) && quantity > Integer.parseInt(Buy.text(product, "quantity", "0"))) {
                errors.add("Only " + Buy.text(product, "quantity", "0") + " of " + product.get("name").getAsString() + " are left.");
            }
            JsonArray optionData = new JsonArray();
            BigDecimal price = unitPrice(product, line.has("options") ? line.getAsJsonObject("options") : null, optionData);
            BigDecimal lineTotal = price.multiply(BigDecimal.valueOf(quantity));
            String vendorId = product.get("vendor_id").getAsString();
            vendorTotals.merge(vendorId, lineTotal, BigDecimal::add);
            vendorWeights.merge(vendorId, new BigDecimal(Buy.text(product, "weight", "0")).multiply(BigDecimal.valueOf(quantity)), BigDecimal::add);
            delivered.merge(vendorId, "0".equals(Buy.text(line, "shipping_method", "")), Boolean::logicalOr);
            total = total.add(lineTotal);
            JsonObject priced = new JsonObject();
            priced.addProperty("product_id", product.get("product_id").getAsString());
            priced.addProperty("vendor_id", vendorId);
            priced.add("index", line.get("index"));
            priced.addProperty("self_take", Buy.text(product, "self_take", "0"));
            priced.addProperty("shipping", Buy.text(product, "isShipping", "0"));
            priced.addProperty("enquiry", Buy.text(product, "enquiry", "0"));
            priced.addProperty("e_delivery", Buy.text(product, "e_delivery", "0"));
            priced.addProperty("free_shipping", "0");
            priced.addProperty("freezed", "0");
            priced.addProperty("new_price", price.toPlainString());
            priced.addProperty("p_total", lineTotal.toPlainString());
            priced.add("option_data", optionData);
            JsonObject vendor = store.find("vendors", "vendor_id", vendorId);
            priced.add("branch", vendor != null && vendor.has("branches") ? vendor.get("branches") : new JsonArray());
            priced.add("label", product.has("label") ? product.get("label") : new JsonArray());
            products.add(priced);
        }
        Map<String, JsonObject> posted = new LinkedHashMap<>();
        for (JsonElement e : post.getAsJsonArray("vendors")) {
            posted.put(e.getAsJsonObject().get("vendor_id").getAsString(), e.getAsJsonObject());
        }
        JsonArray vendors = new JsonArray();
        List<String> payments = null;
        BigDecimal shipping = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> entry : vendorTotals.entrySet()) {
            JsonObject vendor = store.find("vendors", "vendor_id", entry.getKey());
            BigDecimal fee = delivered.get(entry.getKey()) && posted.containsKey(entry.getKey())
                    ? fee(vendor, Buy.text(posted.get(entry.getKey()), "rule_id", null)) : BigDecimal.ZERO;
            shipping = shipping.add(fee);
            if (payments == null) {
                payments = new ArrayList<>(payments(vendor));
            } else {
                payments.retainAll(payments(vendor));
            }
            JsonObject priced = new JsonObject();
            priced.addProperty("vendor_id", entry.getKey());
            priced.addProperty("vendor_name", vendor.get("name").getAsString());
            priced.addProperty("vendor_type", vendor.get("vendor_type").getAsString());
            priced.addProperty("custom", "0");
            priced.addProperty("weight", vendorWeights.get(entry.getKey()));
            priced.addProperty("overweight", vendor.has("max_weight")
                    && vendorWeights.get(entry.getKey()).compareTo(vendor.get("max_weight").getAsBigDecimal()) > 0);
            priced.addProperty("shipping_fee", fee);
            priced.addProperty("display_shipping_fee", "$" + fee.setScale(2).toPlainString());
            priced.addProperty("merchant_paid", "0");
            priced.addProperty("total", entry.getValue().add(fee));
            priced.addProperty("discount", "0");
            priced.add("delivery", deliveries(vendor));
            priced.add("delivery_need", deliveryNeed(vendor));
            vendors.add(priced);
        }
        JsonObject freeShipping = new JsonObject();
        freeShipping.addProperty("custom", "0");
        freeShipping.addProperty("shipping_fee", 0);
        freeShipping.addProperty("weight", 0);
        freeShipping.addProperty("merchant_paid", 0);
        freeShipping.addProperty("overweight", false);
        freeShipping.add("vendors", new JsonArray());
        freeShipping.add("delivery", new JsonArray());

        BigDecimal orderTotal = total.add(shipping);
        int points = account == null ? 0 : store.points(account.get("customer_id").getAsString());
        BigDecimal pointCash = BigDecimal.valueOf(points).multiply(POINT_CASH).min(orderTotal);
        boolean usePoints = post.has("use_point_cash") && post.get("use_point_cash").getAsInt() == 1 && points > 0;
        JsonArray totals = new JsonArray();
        totals.add(total("product_total", "Sub-total", total));
        totals.add(total("shipping_total", "Delivery", shipping));
        BigDecimal toPay = usePoints ? orderTotal.subtract(pointCash) : orderTotal;
        totals.add(total("order_total", "Total", toPay));
        if (usePoints) {
            totals.add(total("point_cash_amount", "Points used", pointCash));
            totals.add(total("order_total_after_reward", "Total after points", toPay));
        }
        JsonObject description = new JsonObject();
        description.addProperty("color", "#ff7575");
        description.addProperty("active", points > 0);
        description.addProperty("icon", true);
        description.addProperty("message", points + " points, worth $" + pointCash.setScale(2, RoundingMode.DOWN).toPlainString());
        JsonObject reward = new JsonObject();
        reward.addProperty("points", points);
        reward.addProperty("using_point_cash", usePoints);
        reward.addProperty("all_is_charity", false);
        reward.addProperty("extra_message", "");
        reward.add("description", description);
        JsonArray methods = new JsonArray();
        if (payments != null) {
            payments.forEach(methods::add);
        }

        JsonObject answer = new JsonObject();
        answer.add("error", errors);
        answer.add("products", products);
        answer.add("vendors", vendors);
        answer.add("free_shipping", freeShipping);
        answer.add("total_data", totals);
        answer.add("reward", reward);
        answer.add("payment_methods", methods);
        return answer;
    }

    private static JsonObject total(String code, String name, BigDecimal value) {
        JsonObject line = new JsonObject();
        line.addProperty("code", code);
        line.addProperty("name", name);
        line.addProperty("value", value.toPlainString());
        line.addProperty("display", "$" + value.setScale(2).toPlainString());
        line.addProperty("show", 1);
        return line;
    }
}
