package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Routes of the charity street (its NGO classifications, its NGOs page by page, the event calendar) and the two street
 * routes that the charity and town-health streets share with the others, put only where none is yet: a street's blog
 * list and its pop-up ad.
 */
final class Charity {

    /** The NGO list's page size: the app takes a shorter page for the last one. */
    private static final int PAGE = 10;

    private Charity() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/street/v_classification/classifications", call ->
                Backend.GSON.toJson(Browse.where(store, "ngo_classifications", "street_id", call.param("path"))));
        r.put("app/street/v_classification", call -> {
            String classification = call.param("filter_classification_id");
            int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonObject vendor : Browse.where(store, "vendors", "street_id", call.param("path"))) {
                if ((classification == null || classification.equals(vendor.get("classification_id").getAsString()))
                        && index++ / PAGE == page - 1) {
                    JsonObject ngo = new JsonObject();
                    ngo.add("vendor_id", vendor.get("vendor_id"));
                    ngo.add("name", vendor.get("name"));
                    ngo.add("thumb", vendor.get("thumb"));
                    ngo.addProperty("href", "index.php?route=app/shop&vendor_id=" + vendor.get("vendor_id").getAsString());
                    list.add(ngo);
                }
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/charity/calendar", call -> {
            String start = call.param("start_date");
            String end = call.param("end_date");
            JsonArray list = new JsonArray();
            for (JsonElement e : store.get("events").getAsJsonArray()) {
                String date = e.getAsJsonObject().get("date").getAsString();
                if ((start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)) {
                    list.add(e);
                }
            }
            return Backend.GSON.toJson(list);
        });
    }
}
