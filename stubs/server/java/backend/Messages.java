package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The message centre of the signed-in account: its list with the unread count, one message, marking read, deleting. */
final class Messages {

    private Messages() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        r.put("app/message/ls", call -> {
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.get("messages").getAsJsonArray()) {
                    if (mine(e.getAsJsonObject(), call)) {
                        JsonObject summary = e.getAsJsonObject().deepCopy();
                        summary.remove("content");
                        summary.remove("customer_id");
                        list.add(summary);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("badge", unread(store, call));
            answer.add("messages", list);
            return Backend.GSON.toJson(answer);
        });
        r.put("app/message/badge", call -> "{\"badge\":" + unread(store, call) + "}");
        r.put("app/message/detail", call -> {
            JsonObject message = message(store, call);
            if (message == null) {
                return "{\"error\":\"No such message.\"}";
            }
            JsonObject detail = new JsonObject();
            detail.add("title", message.get("title"));
            detail.add("content", message.get("content"));
            JsonObject answer = new JsonObject();
            answer.add("message", detail);
            return Backend.GSON.toJson(answer);
        });
        r.put("app/message/read", call -> {
            JsonObject message = message(store, call);
            if (message == null) {
                return "{\"error\":\"No such message.\"}";
            }
            synchronized (store) {
                message.addProperty("is_read", true);
            }
            return "{\"badge\":" + unread(store, call) + "}";
        });
        r.put("app/message/delete", call -> {
            JsonObject message = message(store, call);
            if (message == null) {
                return "{\"error\":\"No such message.\"}";
            }
            synchronized (store) {
                store.get("messages").getAsJsonArray().remove(message);
            }
            return "{\"success\":\"" + message.get("message_id").getAsString() + "\"}";
        });
    }

    /** A message belongs to the account that the caller's session signed in. */
    private static boolean mine(JsonObject message, Call call) {
        return call.session.customerId != null && call.session.customerId.equals(message.get("customer_id").getAsString());
    }

    private static int unread(Store store, Call call) {
        int count = 0;
        synchronized (store) {
            for (JsonElement e : store.get("messages").getAsJsonArray()) {
                if (mine(e.getAsJsonObject(), call) && !e.getAsJsonObject().get("is_read").getAsBoolean()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The caller's message of the message_id that the call names, or null. */
    private static JsonObject message(Store store, Call call) {
        JsonObject message = store.find("messages", "message_id", String.valueOf(call.param("message_id")));
        return message != null && mine(message, call) ? message : null;
    }
}
