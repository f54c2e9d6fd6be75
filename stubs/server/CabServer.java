/*
 * A replacement of the app's backend, for running and testing here; not the real server.
 * It answers the requests of shared/api.md for all four host names by path, on 127.0.0.1:
 * HTTP on port 80 and HTTPS on port 443, with the key that the build makes in target/booking.p12.
 * It starts from the data files beside it and keeps passengers and bookings while it runs.
 * Start it from the project's folder: java stubs/server/CabServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's backend calls from in-memory state, and all handlers share it through static
 * fields: the CSV lists loaded once in main, the passengers and bookings maps, and two counters.
 * One lock on handle serializes every request, so these collections need no other synchronization.
 */
public class CabServer {
    static final Path DATA = Path.of("stubs/server");
    static final char[] KEY_PASSWORD = "changeit".toCharArray();

    /**
     * Each row is a LinkedHashMap in the CSV column order; drivers rows are changed in place (the
     * added "free" column), so a driver's state shows up in every later list and booking.
     */
    static List<Map<String, String>> franchises, fares, drivers;
    /** Registered passengers by mobile. */
    static final Map<String, Map<String, String>> passengers = new HashMap<>();
    /**
     * Keyed by the booking code that book hands out, such as "BK5001".
     */
    static final Map<String, Booking> bookings = new HashMap<>();
    /**
     * Pre-incremented when used, so the first passenger gets "CR1001" and the first booking
     * "BK5001"; they restart at these values with each run.
     */
    static int lastCustomer = 1000, lastBooking = 5000;

    static class Booking {
        /**
         * The same map object as the row in drivers, not a copy, so setting its "free" flag here
         * also changes what driverList sees.
         */
        Map<String, String> driver;
        boolean ended;
        /**
         * Stays null until endRide fills it, and start_ride_for_user_action.jsp returns it only
         * once ended is true.
         */
        Map<String, String> receipt;
    }

    public static void main(String[] args) throws Exception {
        franchises = read("franchises.csv");
        fares = read("fares.csv");
        drivers = read("drivers.csv");
        // Every driver starts free; book sets the flag to "0" and endRide sets it back to "1".
        for (Map<String, String> driver : drivers) {
            driver.put("free", "1");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("target/booking.p12"))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source make SSLContext use the JDK defaults; only the
        // server's own key comes from the store.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The same handler serves both ports, so a path gives the same answer over HTTP and HTTPS.
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https)) {
            server.createContext("/", CabServer::handle);
            server.start();
        }
        System.out.println("CabServer: listening on 127.0.0.1:80 and :443");
    }

    /** Rows of a CSV file beside this one, each a map from the header's names. */
    static List<Map<String, String>> read(String file) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve(file));
        String[] names = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The lock also covers the response write, so a slow client holds up the other requests until
     * close.
     */
    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        // An empty body still yields one pair, so form gets the key "" with value ""; a pair
        // without "=" maps to "".
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        try {
            // Only the last path segment is used, so "/any/dir/book_car_action.jsp" routes to
            // "book_car_action.jsp" whatever the host or folders.
            body = answer(path.substring(path.lastIndexOf('/') + 1), form);
        } catch (RuntimeException e) {
            // Any RuntimeException inside answer, such as a missing number in Double.parseDouble
            // or a fare that orElseThrow does not find, becomes {"msg":"0"} with status 200.
            body = json(Map.of("msg", "0"));
        }
        // answer returns null only for an unknown request name, which becomes 404 with an empty
        // object.
        if (body == null) {
            status = 404;
            body = "{}";
        }
        System.out.println(path + " " + form + " -> " + body);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static String answer(String request, Map<String, String> form) {
        switch (request) {
            case "franchise_location_view_action.jsp":
                return json(franchises);
            case "registration_action.jsp":
                return register(form);
            case "customer_login_auth_action.jsp": {
                Map<String, String> passenger = passengers.get(form.get("mobile_no"));
                if (passenger == null || !passenger.get("password").equals(form.get("password"))) {
                    return msg("0");
                }
                // A one-entry Map.of copied into a LinkedHashMap puts "msg" first, ahead of the
                // passenger's fields in insertion order.
                Map<String, String> answer = new LinkedHashMap<>(Map.of("msg", "1"));
                answer.putAll(passenger);
                return json(answer);
            }
            case "fare_details_action.jsp": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> fare : fares) {
                    // A form without franchise_id matches no row and yields "[]".
                    if (fare.get("franchise_id").equals(form.get("franchise_id"))) {
                        Map<String, String> row = new LinkedHashMap<>(fare);
                        row.remove("franchise_id");
                        row.remove("type_id");
                        list.add(row);
                    }
                }
                return json(list);
            }
            case "driver_list_action.jsp":
            case "vh_type_driver_list.jsp":
                // Only the vh_type request filters by vehicle type; driver_list_action.jsp passes
                // null and lists every type.
                return driverList(form, request.startsWith("vh_type") ? form.get("v_type_id") : null);
            case "book_car_action.jsp":
                return book(form);
            case "active_booking_action.jsp": {
                Booking booking = bookings.get(form.get("booking_code"));
                if (booking == null) {
                    return msg("0");
                }
                Map<String, String> answer = new LinkedHashMap<>(Map.of("msg", "1"));
                // Copies the driver's fields by these exact keys; a key the row lacks gives the
                // JSON string "null".
                for (String key : new String[] { "name", "car_number", "driver_moble_no" }) {
                    answer.put(key, booking.driver.get(key));
                }
                answer.put("status", booking.ended ? "ended" : "booked");
                return json(answer);
            }
            case "start_ride_for_user_action.jsp": {
                Booking booking = bookings.get(form.get("booking_code"));
                return booking == null || !booking.ended ? msg("0") : json(booking.receipt);
            }
            case "end_ride_action.jsp":
                return endRide(form);
            default:
                return null;
        }
    }

    static String register(Map<String, String> form) {
        // The duplicate check comes first, so a mobile number already registered gets "2" even if
        // other fields are bad.
        String mobile = form.getOrDefault("mobile", "");
        if (passengers.containsKey(mobile)) {
            return msg("2");
        }
        if (mobile.isEmpty() || form.getOrDefault("password", "").isEmpty()
                || franchises.stream().noneMatch(f -> f.get("franchise_id").equals(form.get("franchise_code")))) {
            return msg("0");
        }
        Map<String, String> passenger = new LinkedHashMap<>();
        passenger.put("full_name", form.get("name"));
        passenger.put("mobile_no", mobile);
        passenger.put("email", form.get("email_id"));
        passenger.put("franchisee_code", form.get("franchise_code"));
        passenger.put("password", form.get("password"));
        passenger.put("status", "1");
        // A field absent from the form is stored as null and later serialized by json as the
        // string "null".
        passenger.put("customer_rcode", "CR" + ++lastCustomer);
        passengers.put(mobile, passenger);
        return msg("1");
    }

    /** The franchise's free drivers, of one type when typeId is given, nearest first. */
    static String driverList(Map<String, String> form, String typeId) {
        // A missing coordinate throws from parseDouble, which handle turns into {"msg":"0"}.
        double lat = Double.parseDouble(form.get("current_lat"));
        double lon = Double.parseDouble(form.get("current_lon"));
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> driver : drivers) {
            if (driver.get("franchisee_code").equals(form.get("franchise_code")) && driver.get("free").equals("1")
                    && (typeId == null || driver.get("type_id").equals(typeId))) {
                Map<String, String> row = new LinkedHashMap<>(driver);
                row.remove("free");
                row.remove("type_id");
                // The distance is stored as a two-decimal string, for example "1.25".
                row.put("distance", format(distanceKm(lat, lon,
                        Double.parseDouble(driver.get("lat")), Double.parseDouble(driver.get("lon")))));
                list.add(row);
            }
        }
        // Sorts by parsing that rounded string back, so drivers equal to two decimals keep their
        // CSV order, since List.sort is stable; Locale.ROOT in format keeps the parse working.
        list.sort(Comparator.comparingDouble(row -> Double.parseDouble(row.get("distance"))));
        return json(list);
    }

    /** Great-circle distance by the haversine formula. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // 6371 is the Earth's mean radius in km; one degree of latitude along a meridian gives
        // about 111.19 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String book(Map<String, String> form) {
        for (Map<String, String> driver : drivers) {
            // Takes the first free driver with that car number; marking it busy removes it from
            // driver lists until endRide frees it.
            if (driver.get("car_number").equals(form.get("car_no")) && driver.get("free").equals("1")) {
                driver.put("free", "0");
                Booking booking = new Booking();
                booking.driver = driver;
                String code = "BK" + ++lastBooking;
                bookings.put(code, booking);
                return json(Map.of("msg", "1", "booking_code", code));
            }
        }
        return msg("0");
    }

    /** The driver's side: ends the ride, frees the driver and works out the fare. */
    static String endRide(Map<String, String> form) {
        Booking booking = bookings.get(form.get("booking_code"));
        // An ended booking cannot be ended twice, so the receipt and the driver's state are set
        // once.
        if (booking == null || booking.ended) {
            return msg("0");
        }
        // All parsing and the fare lookup happen before any state changes, so a failing request
        // leaves the booking and driver untouched.
        double distance = Double.parseDouble(form.get("distance"));
        double waitMinutes = Double.parseDouble(form.get("wait_minutes"));
        Map<String, String> fare = fares.stream()
                .filter(f -> f.get("franchise_id").equals(booking.driver.get("franchisee_code"))
                        && f.get("type_id").equals(booking.driver.get("type_id")))
                .findFirst().orElseThrow();
        double othersFare = Double.parseDouble(fare.get("wait_rate")) * waitMinutes;
        // The fare is a flat price_per_km for the first 3 km plus price_per_km2 for each km
        // beyond, plus waiting. With 50, 12, a wait_rate of 2, 5 km and 4 minutes: 50 + 12 × 2 + 2
        // × 4 = 82, formatted "82.00".
        double price = Double.parseDouble(fare.get("price_per_km"))
                + Double.parseDouble(fare.get("price_per_km2")) * Math.max(0, distance - 3) + othersFare;
        booking.ended = true;
        booking.driver.put("free", "1");
        booking.receipt = new LinkedHashMap<>();
        booking.receipt.put("msg", "1");
        booking.receipt.put("price_taken", format(price));
        // Uses the raw form text, so an absent ride_minutes shows as "null min".
        booking.receipt.put("totalDistance", form.get("distance") + " km");
        booking.receipt.put("totalTime", form.get("ride_minutes") + " min");
        booking.receipt.put("othersFare", format(othersFare));
        return msg("1");
    }

    static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the JVM's default locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String msg(String code) {
        return json(Map.of("msg", code));
    }

    /**
     * Every leaf becomes a JSON string, numbers included; null becomes "null" in quotes.
     */
    static String json(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(json(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(json(entry.getKey()) + ":" + json(entry.getValue()));
            }
            return "{" + String.join(",", items) + "}";
        }
        // Only backslash and double quote are escaped here.
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
