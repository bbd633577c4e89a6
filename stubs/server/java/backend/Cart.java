package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/** The cart's pricing: the app sends its whole cart, the server prices it from its products and vendors. */
final class Cart {

    private Cart() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.routes.put("app/checkout/price_reward", call -> {
            JsonObject post = JsonParser.parseString(call.param("cart_info")).getAsJsonObject();
            JsonArray products = new JsonArray();
            JsonArray errors = new JsonArray();
            Map<String, BigDecimal> vendorTotals = new LinkedHashMap<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : post.getAsJsonArray("products")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject product = store.find("products", "product_id", line.get("product_id").getAsString());
                if (product == null) {
                    errors.add("Product " + line.get("product_id").getAsString() + " is no longer sold.");
                    continue;
                }
                BigDecimal price = new BigDecimal(product.get("price").getAsString());
                BigDecimal lineTotal = price.multiply(new BigDecimal(line.get("quantity").getAsString()));
                String vendorId = product.get("vendor_id").getAsString();
                vendorTotals.merge(vendorId, lineTotal, BigDecimal::add);
                total = total.add(lineTotal);
                JsonObject priced = new JsonObject();
                priced.addProperty("product_id", product.get("product_id").getAsString());
                priced.addProperty("vendor_id", vendorId);
                priced.add("index", line.get("index"));
                priced.addProperty("new_price", price.toPlainString());
                priced.addProperty("p_total", lineTotal.toPlainString());
                products.add(priced);
            }
            JsonArray vendors = new JsonArray();
            for (Map.Entry<String, BigDecimal> entry : vendorTotals.entrySet()) {
                JsonObject vendor = store.find("vendors", "vendor_id", entry.getKey());
                JsonObject priced = new JsonObject();
                priced.addProperty("vendor_id", entry.getKey());
                priced.addProperty("vendor_name", vendor.get("name").getAsString());
                priced.addProperty("vendor_type", vendor.get("vendor_type").getAsString());
                priced.addProperty("total", entry.getValue());
                vendors.add(priced);
            }
            JsonArray totals = new JsonArray();
            totals.add(total("product_total", "Sub-total", total));
            totals.add(total("order_total", "Total", total));
            JsonObject answer = new JsonObject();
            answer.add("error", errors);
            answer.add("products", products);
            answer.add("vendors", vendors);
            answer.add("total_data", totals);
            return Backend.GSON.toJson(answer);
        });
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
