package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The backend's data: the seed files of stubs/data (one JSON document each, by file name) and what the calls change. */
public final class Store {

    private final Map<String, JsonElement> seed = new HashMap<>();
    /** Every e-mail address that asked for the activation mail again, in order. */
    public final List<String> resentActivations = new ArrayList<>();

    static Store load(String folder) throws IOException {
        Store store = new Store();
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed data in " + new File(folder).getAbsolutePath());
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 5);
            store.seed.put(name, JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        return store;
    }

    public synchronized JsonElement get(String name) {
        return seed.get(name);
    }

    public synchronized void put(String name, JsonElement value) {
        seed.put(name, value);
    }

    /** The entry of a seed list whose key has the given value, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.get(list).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The reward points a customer holds: the sum of its rows in the points history of rewards.json. */
    public synchronized int points(String customerId) {
        int points = 0;
        for (JsonElement e : seed.get("rewards").getAsJsonObject().getAsJsonArray("history")) {
            if (customerId.equals(e.getAsJsonObject().get("customer_id").getAsString())) {
                points += e.getAsJsonObject().get("points").getAsInt();
            }
        }
        return points;
    }

    /** Adds a row of today to the customer's points history (type as the rewards screen names it). */
    public synchronized void addPoints(String customerId, int points, String type) {
        JsonObject row = new JsonObject();
        row.addProperty("customer_id", customerId);
        row.addProperty("date", java.time.LocalDate.now().toString());
        row.addProperty("points", points);
        row.addProperty("type", type);
        seed.get("rewards").getAsJsonObject().getAsJsonArray("history").add(row);
    }

    public synchronized JsonArray accounts() {
        return seed.get("accounts").getAsJsonArray();
    }

    public synchronized JsonObject account(String key, String value) {
        for (JsonElement e : accounts()) {
            JsonObject account = e.getAsJsonObject();
            if (account.has(key) && value != null && value.equalsIgnoreCase(account.get(key).getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** The orders of one customer, as the order history lists them. */
    public synchronized JsonArray orders(String customerId) {
        JsonArray list = new JsonArray();
        JsonElement orders = seed.get("orders");
        if (orders != null) {
            for (JsonElement e : orders.getAsJsonArray()) {
                if (customerId.equals(e.getAsJsonObject().get("customer_id").getAsString())) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    public synchronized JsonObject addAccount(JsonObject account) {
        int next = 1;
        for (JsonElement e : accounts()) {
            next = Math.max(next, e.getAsJsonObject().get("customer_id").getAsInt() + 1);
        }
        account.addProperty("customer_id", String.valueOf(next));
        accounts().add(account);
        return account;
    }
}
