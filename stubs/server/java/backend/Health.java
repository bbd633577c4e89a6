package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

/**
 * Routes of the town-health street: its intro and terms pages and the consent, the clinic reservations (specialists,
 * clinics, doctors, purposes, free slots, the legal name, booking and cancelling, kept in the account's "reserved"
 * list) and the health diary's vaccinations (kept in the account's "diary" list, which app/diary lists). The terms page,
 * the consent and the account edit (its telephone) are also the account screens' routes: put only where none is yet.
 */
final class Health {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

    private Health() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        Map<String, Backend.Route> r = backend.routes;

        for (String language : new String[] {"", "/en", "/zh_HK", "/cn"}) {
            r.put("townhealth/about" + language, call -> page(store, "about"));
        }
        r.put("app/account/townhealth_agreement", call -> page(store, "agreement"));
        r.put("app/account/townhealth_agreement/agree", call -> update(store, call, "townhealth_agreement", "1"));

        r.put("app/reservation/legal", call -> {
            JsonObject account = Account.signedIn(store, call);
            String name = call.param("legal_name") == null ? "" : call.param("legal_name").trim();
            boolean save = "POST".equals(call.method);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", account == null || save && name.isEmpty() ? "Failed" : save ? "POST" : "GET");
            if (account != null && save && !name.isEmpty()) {
                synchronized (store) {
                    account.addProperty("legal_name", name);
                }
            }
            answer.addProperty("msg", account != null && account.has("legal_name") ? account.get("legal_name").getAsString() : "");
            return Backend.GSON.toJson(answer);
        });
        r.put("app/reservation/view", call -> {
            JsonObject answer = new JsonObject();
            if (call.param("SpecialistID") == null) {
                answer.add("specialists", store.get("specialists"));
            } else {
                JsonArray clinics = new JsonArray();
                for (JsonElement clinic : store.get("clinics").getAsJsonArray()) {
                    if (clinic.getAsJsonObject().getAsJsonArray("specialists").contains(new JsonPrimitive(call.param("SpecialistID")))) {
                        clinics.add(clinic);
                    }
                }
                answer.add("locations", clinics);
            }
            return Backend.GSON.toJson(answer);
        });
        r.put("app/reservation/view/Purpose", call -> {
            JsonObject specialist = store.find("specialists", "SpecialistID", String.valueOf(call.param("SpecialistID")));
            return Backend.GSON.toJson(specialist == null ? new JsonArray() : specialist.get("purposes"));
        });
        r.put("app/reservation/view/Location", call -> {
            JsonObject clinic = store.find("clinics", "LocCode", String.valueOf(call.param("LocCode")));
            return clinic == null ? "" : Backend.GSON.toJson(clinic);
        });
        r.put("app/reservation/view/doctor", call -> {
            if (call.param("DoctorID") != null) {
                JsonObject doctor = doctor(store, call.param("LocCode"), call.param("DoctorID"));
                return doctor == null ? "" : Backend.GSON.toJson(doctor);
            }
            JsonArray doctors = new JsonArray();
            for (JsonObject doctor : Browse.where(store, "doctors", "LocCode", call.param("LocCode"))) {
                if (doctor.get("SpecialistID").getAsString().equals(call.param("SpecialistID"))) {
                    doctors.add(doctor);
                }
            }
            return Backend.GSON.toJson(doctors);
        });
        r.put("app/reservation/view/getSlot", call -> {
            JsonObject doctor = doctor(store, call.param("LocCode"), call.param("DoctorID"));
            String date = day(call.param("date"));
            JsonArray slots = new JsonArray();
            if (doctor != null && date != null) {
                for (JsonElement e : doctor.getAsJsonArray("slots")) {
                    JsonObject slot = e.getAsJsonObject().deepCopy();
                    slot.addProperty("status", String.valueOf(!taken(store, doctor, date, slot.get("timestart").getAsString())));
                    slots.add(slot);
                }
            }
            return Backend.GSON.toJson(slots);
        });
        r.put("app/reservation/add", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonObject doctor = doctor(store, call.param("LocCode"), call.param("DoctorID"));
            String date = day(call.param("date"));
            JsonObject slot = null;
            for (JsonElement e : doctor == null ? new JsonArray() : doctor.getAsJsonArray("slots")) {
                slot = e.getAsJsonObject().get("timestart").getAsString().equals(call.param("time")) ? e.getAsJsonObject() : slot;
            }
            if (account == null || slot == null || date == null) {
                return result("Failed");
            }
            synchronized (store) {
                for (JsonElement e : account.getAsJsonArray("reserved")) {
                    if (active(e) && e.getAsJsonObject().get("SpecialistID").equals(doctor.get("SpecialistID"))) {
                        return result("Same specialist");
                    }
                }
                if (taken(store, doctor, date, call.param("time"))) {
                    return result("Failed");
                }
                JsonObject booking = new JsonObject();
                booking.addProperty("BookingID", String.valueOf(next(store, "reserved", "BookingID")));
                booking.addProperty("date", date);
                booking.add("timestart", slot.get("timestart"));
                booking.add("timeend", slot.get("timeend"));
                booking.add("LocCode", doctor.get("LocCode"));
                booking.add("DoctorID", doctor.get("DoctorID"));
                booking.add("SpecialistID", doctor.get("SpecialistID"));
                booking.addProperty("Purpose", call.param("Purpose"));
                booking.addProperty("status", "Booked");
                account.getAsJsonArray("reserved").add(booking);
            }
            return result("Success");
        });
        r.put("app/reserve/list", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : account == null ? new JsonArray() : account.getAsJsonArray("reserved")) {
                    JsonObject booking = e.getAsJsonObject().deepCopy();
                    JsonObject clinic = store.find("clinics", "LocCode", booking.get("LocCode").getAsString());
                    booking.add("vendor_name", clinic.get("GroupC"));
                    booking.add("Group", clinic.get("GroupC"));
                    booking.add("specialist_name", store.find("specialists", "SpecialistID",
                            booking.get("SpecialistID").getAsString()).get("DescriptionC"));
                    booking.add("DoctorName", store.find("doctors", "DoctorID", booking.get("DoctorID").getAsString()).get("DoctorNameC"));
                    booking.addProperty("thumb", "");
                    list.add(booking);
                }
            }
            return Backend.GSON.toJson(list);
        });
        r.put("app/reservation/add/cancel", call -> {
            JsonObject account = Account.signedIn(store, call);
            synchronized (store) {
                for (JsonElement e : account == null ? new JsonArray() : account.getAsJsonArray("reserved")) {
                    if (active(e) && e.getAsJsonObject().get("BookingID").getAsString().equals(call.param("BookingID"))) {
                        e.getAsJsonObject().addProperty("status", "Cancel");
                        return result("Success");
                    }
                }
            }
            return result("Failed");
        });

        r.put("app/diary/view", call -> Backend.GSON.toJson(store.get("vaccines")));
        r.put("app/diary/addVaccination", call -> {
            JsonObject account = Account.signedIn(store, call);
            JsonObject vaccine = store.find("vaccines", "VacID", String.valueOf(call.param("VacID")));
            String date = day(call.param("date"));
            if (account == null || vaccine == null || date == null) {
                return result("Failed");
            }
            JsonObject entry = new JsonObject();
            synchronized (store) {
                entry.addProperty("diary_id", String.valueOf(next(store, "diary", "diary_id")));
                entry.add("title", vaccine.get("Description"));
                entry.add("description", vaccine.get("ScheduleNote"));
                entry.addProperty("date_start", date);
                entry.addProperty("date_end", date);
                entry.addProperty("time_start", "00:00:00");
                entry.addProperty("time_end", "23:59:59");
                entry.addProperty("status", "1");
                entry.addProperty("color", "");
                entry.addProperty("notification_time", "");
                entry.addProperty("BookingID", "0");
                entry.add("VacID", vaccine.get("VacID"));
                entry.add("detail", vaccine);
                account.getAsJsonArray("diary").add(entry);
            }
            return result("Success");
        });
        r.put("app/diary/edit", call -> {
            JsonObject account = Account.signedIn(store, call);
            String date = day(call.param("date_start"));
            synchronized (store) {
                for (JsonElement e : account == null || date == null ? new JsonArray() : account.getAsJsonArray("diary")) {
                    if (e.getAsJsonObject().get("diary_id").getAsString().equals(call.param("diary_id"))) {
                        e.getAsJsonObject().addProperty("date_start", date);
                        e.getAsJsonObject().addProperty("date_end", date);
                        return result("Success");
                    }
                }
            }
            return result("Failed");
        });
        r.put("app/diary/delete", call -> {
            JsonObject account = Account.signedIn(store, call);
            synchronized (store) {
                Iterator<JsonElement> entries = account == null ? new JsonArray().iterator() : account.getAsJsonArray("diary").iterator();
                while (entries.hasNext()) {
                    if (entries.next().getAsJsonObject().get("diary_id").getAsString().equals(call.param("diary_id"))) {
                        entries.remove();
                        return result("Success");
                    }
                }
            }
            return result("Failed");
        });
    }

    /** A doctor who works at the given clinic, or null. */
    private static JsonObject doctor(Store store, String clinic, String id) {
        JsonObject doctor = store.find("doctors", "DoctorID", String.valueOf(id));
        return doctor != null && doctor.get("LocCode").getAsString().equals(clinic) ? doctor : null;
    }

    /** A date as yyyy-MM-dd, from the app's yyyy-M-d or yyyy-MM-dd; null when there is none. */
    private static String day(String text) {
        try {
            return LocalDate.parse(String.valueOf(text), DAY).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean active(JsonElement booking) {
        return !"Cancel".equals(booking.getAsJsonObject().get("status").getAsString());
    }

    /** Whether any account holds an active booking of this doctor's slot. */
    private static boolean taken(Store store, JsonObject doctor, String date, String time) {
        synchronized (store) {
            for (JsonElement account : store.accounts()) {
                for (JsonElement e : account.getAsJsonObject().getAsJsonArray("reserved")) {
                    JsonObject booking = e.getAsJsonObject();
                    if (active(e) && booking.get("DoctorID").equals(doctor.get("DoctorID"))
                            && booking.get("date").getAsString().equals(date) && booking.get("timestart").getAsString().equals(time)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The next id of an account list (bookings, diary entries), counted over every account. */
    private static int next(Store store, String list, String key) {
        int next = 1;
        for (JsonElement account : store.accounts()) {
            for (JsonElement e : account.getAsJsonObject().getAsJsonArray(list)) {
                next = Math.max(next, e.getAsJsonObject().get(key).getAsInt() + 1);
            }
        }
        return next;
    }

    /** Sets one field of the signed-in account. */
    private static String update(Store store, Call call, String field, String value) {
        JsonObject account = Account.signedIn(store, call);
        if (account == null || value == null) {
            return result("Failed");
        }
        synchronized (store) {
            account.addProperty(field, value);
        }
        return result("Success");
    }

    private static String result(String result) {
        return "{\"result\":\"" + result + "\"}";
    }

    private static String page(Store store, String text) {
        return "<html><body><p>" + store.get("townhealth").getAsJsonObject().get(text).getAsString() + "</p></body></html>";
    }
}
