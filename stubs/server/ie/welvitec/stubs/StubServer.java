/*
 * STAND-IN for the app's server (not the real one): a small HTTP server on 127.0.0.1 that does the
 * work of each call the app makes on the data of a JSON file (stubs/server/data.json),
 * keeping its state in memory. Sign-in and card processing are plain stand-ins: any phone number signs
 * in, a card is kept by its number alone. Every answer is {success, data, userMessage, code, reloadRestaurant}.
 * Alone: java -cp <gson jar> stubs/server/ie/welvitec/stubs/StubServer.java [port] [data file]
 */
package ie.welvitec.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    /** Order failure codes; 99 = the menu changed (the app shows no dialog for it). */
    static final int CLOSED = 1, INVALID = 2, SLOT_FULL = 3, UNAVAILABLE = 4, MIN_ORDER = 5, PAYMENT = 6,
            NO_ORDER = 7, VOUCHER = 8, CARD = 9, MENU_CHANGED = 99;
    private static final Gson GSON = new Gson();
    private static final int TABLE_SERVICE = 3;

    private final HttpServer http;
    private final JsonObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private int lastOrderId = 1000;

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        if (!data.has("orders")) data.add("orders", new JsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, Path dataJson) throws IOException {
        return new StubServer(port, JsonParser.parseString(Files.readString(dataJson)).getAsJsonObject());
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** A session cookie ("name=value") as sign-in issues it. */
    public String newSession() {
        String cookie = "session=" + UUID.randomUUID();
        sessions.add(cookie);
        return cookie;
    }

    /** The live data (restaurants, menus, account, appConfig, vouchers, and "orders" by id). */
    public JsonObject data() { return data; }

    /** Query/form parameters or JSON bodies received on a path such as "Order/Order", oldest first. */
    public List<JsonObject> received(String path) {
        return received.getOrDefault(path.replaceFirst("^/", ""), List.of());
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
                JsonObject req = request(ex);
                received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(req);
                JsonObject answer;
                if (!path.equals("Account/SignIn") && !signedIn(ex)) {
                    status = 401;
                    answer = fail("Please sign in.", 401, false);
                } else {
                    answer = route(ex.getRequestMethod() + " " + path, req);
                    if (answer == null) { status = 404; answer = fail("Unknown call " + path, 404, false); }
                }
                body = GSON.toJson(answer);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(fail("Server error: " + e, 500, false));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private boolean signedIn(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";")) if (sessions.contains(c.trim())) return true;
        return false;
    }

    private static JsonObject request(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject req = type.contains("json") && !text.isBlank() ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        String form = type.contains("form") ? text : "";
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            req.addProperty(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return req;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private JsonObject route(String call, JsonObject req) {
        JsonObject account = data.getAsJsonObject("account");
        JsonObject details = account.getAsJsonObject("details");
        if (call.startsWith("DELETE Payment/PaymentAccounts/"))
            return deleteAccount(Integer.parseInt(call.substring(call.lastIndexOf('/') + 1)));
        switch (call) {
            case "POST Account/SignIn":
                return str(req, "phoneNumber").isBlank() ? fail("Please enter your phone number.", INVALID, false) : ok(newSession());
            case "GET Account/AccountDetails": return ok(details);
            case "GET App/Config": return ok(data.get("appConfig"));
            case "POST Account/AgreeOldEnoughToHaveAlcohol": {
                JsonObject prompt = details.getAsJsonObject("requireAgeConfirmationForAlcoholOrdersData");
                if (prompt != null) prompt.addProperty("DisplayConfirmationPrompt", false);
                return ok(true);
            }
            case "POST Account/CustomerName": {
                String name = str(req, "customerName").trim();
                if (name.isEmpty()) return fail("Please enter your name.", INVALID, false);
                details.addProperty("customerName", name);
                return ok(true);
            }
            case "GET Payment/PaymentAccounts": return ok(account.get("paymentAccounts"));
            case "POST Payment/Card": return addCard(str(req, "cardNumber").replaceAll("\\s", ""));
            case "GET Restaurant/Restaurants": return restaurants();
            case "GET Restaurant/PreOrderSlots": {
                JsonObject r = restaurant("physicalRestaurantId", num(req, "physicalRestaurantId"));
                return r == null ? fail("This restaurant is not available.", INVALID, false) : ok(slots(details(r)));
            }
            case "GET Restaurant/Menu": {
                JsonObject menu = menu(num(req, "menuId"));
                return menu == null ? fail("This menu is not available.", INVALID, false) : ok(menu);
            }
            case "GET Order/CurrentMenuVersionGuid": {
                JsonObject r = restaurant("physicalRestaurantId", num(req, "physicalRestaurantId"));
                JsonObject menu = r == null ? null : menu(num(r, "menuId"));
                if (menu == null) return fail("This restaurant is not available.", INVALID, false);
                JsonObject version = new JsonObject();
                version.add("menuId", menu.get("id"));
                version.add("versionGuid", menu.get("versionGuid"));
                return ok(version);
            }
            case "POST Order/Order": return createOrder(req);
            case "POST Order/ApplyVoucherCode": return applyVoucher(req);
            case "POST Order/Submit": return submit(req);
            default: return null;
        }
    }

    // ---- restaurants and menus

    private JsonObject restaurants() {
        JsonArray list = data.getAsJsonArray("restaurants");
        for (JsonElement e : list) {
            JsonObject d = details(e.getAsJsonObject());
            JsonArray times = new JsonArray();
            for (JsonElement slot : slots(d)) times.add(slot.getAsJsonObject().get("key"));
            d.add("timesForPreorderIfConsist", times.size() > 0 ? times : null);
        }
        return ok(list);
    }

    private static JsonObject details(JsonObject restaurant) { return restaurant.getAsJsonObject("restaurantDetails"); }

    private static JsonArray slots(JsonObject details) {
        return bool(details, "allowPreOrders", false) && details.has("preOrderSlots") ? details.getAsJsonArray("preOrderSlots") : new JsonArray();
    }

    private JsonObject restaurant(String key, double id) {
        for (JsonElement e : data.getAsJsonArray("restaurants"))
            if (num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject menu(double id) {
        for (JsonElement e : data.getAsJsonArray("menus")) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private Map<Long, JsonObject> menuItems(JsonObject restaurant) {
        Map<Long, JsonObject> items = new HashMap<>();
        JsonObject menu = menu(num(restaurant, "menuId"));
        if (menu != null)
            for (JsonElement s : menu.getAsJsonArray("sections"))
                for (JsonElement i : s.getAsJsonObject().getAsJsonArray("items")) items.put(i.getAsJsonObject().get("id").getAsLong(), i.getAsJsonObject());
        return items;
    }

    // ---- payment accounts

    private JsonObject paymentAccount(double id) {
        for (JsonElement e : data.getAsJsonObject("account").getAsJsonArray("paymentAccounts"))
            if (num(e.getAsJsonObject(), "paymentAccountId") == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject addCard(String number) {
        if (!number.matches("\\d{12,19}")) return fail("Please enter a valid card number.", CARD, false);
        JsonArray accounts = data.getAsJsonObject("account").getAsJsonArray("paymentAccounts");
        int id = 0;
        for (JsonElement e : accounts) id = Math.max(id, e.getAsJsonObject().get("paymentAccountId").getAsInt());
        JsonObject card = new JsonObject();
        card.addProperty("paymentAccountId", id + 1);
        card.addProperty("paymentAccountType", "CardPaymentAccount");
        card.addProperty("bin", number.substring(0, 6));
        card.addProperty("description", "Card ending in " + number.substring(number.length() - 4));
        card.addProperty("isDefaultPaymentMethod", accounts.size() == 0);
        accounts.add(card);
        return ok(card);
    }

    private JsonObject deleteAccount(int id) {
        JsonObject found = paymentAccount(id);
        if (found == null) return fail("This payment method was not found.", PAYMENT, false);
        data.getAsJsonObject("account").getAsJsonArray("paymentAccounts").remove(found);
        return ok(bool(found, "isDefaultPaymentMethod", false));
    }

    /** Null if the account exists and the restaurant accepts its kind (cash or card), else the failure. */
    private JsonObject checkPayment(JsonObject details, double accountId) {
        JsonObject account = paymentAccount(accountId);
        if (account == null) return fail("Please choose a payment method.", PAYMENT, false);
        boolean cash = str(account, "paymentAccountType").contains("CashPaymentAccount");
        if (!bool(details, cash ? "acceptCashOrders" : "acceptCardOrders", false))
            return fail(cash ? "This restaurant does not accept cash." : "This restaurant does not accept cards.", PAYMENT, false);
        return null;
    }

    // ---- orders

    /** Null if the order's pre-order slot (one of the restaurant's) is free, or else the restaurant is open; else the failure. */
    private JsonObject checkOpen(JsonObject details, JsonObject order) {
        String key = str(order, "requestedDeliveryOrPickupTimeUtc");
        for (JsonElement slot : slots(details))
            if (key.equals(str(slot.getAsJsonObject(), "key")))
                return bool(slot.getAsJsonObject(), "full", false) ? fail("This time is now full. Please choose another time.", SLOT_FULL, false) : null;
        return bool(details, "open", true) ? null : fail("Sorry, this restaurant is currently closed.", CLOSED, true);
    }

    private JsonObject createOrder(JsonObject req) {
        JsonObject r = restaurant("virtualRestaurantId", num(req, "virtualRestaurantId"));
        if (r == null) return fail("This restaurant is not available any more.", CLOSED, true);
        JsonObject d = details(r);
        JsonObject refused = checkOpen(d, req);
        if (refused != null) return refused;
        JsonArray lines = req.has("orderVm") ? req.getAsJsonArray("orderVm") : new JsonArray();
        if (lines.size() == 0) return fail("Your basket is empty.", INVALID, false);
        Map<Long, JsonObject> items = menuItems(r);
        double food = 0, tax = 0;
        for (JsonElement line : lines) {
            JsonObject item = items.get(line.getAsJsonObject().get("menuItemId").getAsLong());
            if (item == null) return fail("The menu has changed.", MENU_CHANGED, true);
            if (!bool(item, "available", true)) return fail(str(item, "name") + " is not available any more.", UNAVAILABLE, false);
            double unit = num(item, "price");
            Map<JsonObject, Integer> chosen = new HashMap<>();
            for (JsonElement idElement : line.getAsJsonObject().getAsJsonArray("menuItemOptionSetItemIds")) {
                JsonObject[] found = element(item, idElement.getAsLong());
                if (found == null) return fail("The menu has changed.", MENU_CHANGED, true);
                if (!bool(found[1], "available", true)) return fail(str(found[1], "name") + " is not available any more.", UNAVAILABLE, false);
                chosen.merge(found[0], 1, Integer::sum);
                unit += num(found[1], "price");
            }
            for (JsonElement o : item.getAsJsonArray("itemOptions"))
                if (bool(o.getAsJsonObject(), "required", false) && !chosen.containsKey(o.getAsJsonObject()))
                    return fail("Please choose " + str(o.getAsJsonObject(), "name") + " for " + str(item, "name") + ".", UNAVAILABLE, false);
            food += unit;
            tax += unit * num(item, "taxRate") / 100;
        }
        if (food < num(d, "minOrder")) return fail(String.format("The minimum order is %.2f.", num(d, "minOrder")), MIN_ORDER, false);
        if (!str(req, "paymentAccountId").isEmpty() && (refused = checkPayment(d, num(req, "paymentAccountId"))) != null) return refused;
        if (num(req, "pickupLocationType") == TABLE_SERVICE && !hasTable(d, num(req, "pickupLocationId")))
            return fail("Please choose your table.", INVALID, false);
        JsonObject order = req.deepCopy();
        order.addProperty("orderId", ++lastOrderId);
        order.addProperty("status", "created");
        order.addProperty("foodTotal", round(food));
        order.addProperty("productTaxAmount", round(tax));
        order.add("voucherBasketItems", new JsonArray());
        totals(order, d);
        data.getAsJsonObject("orders").add(String.valueOf(lastOrderId), order);
        return ok(order);
    }

    /** {option, element} of the item holding that element id, or null. */
    private static JsonObject[] element(JsonObject item, long id) {
        for (JsonElement o : item.getAsJsonArray("itemOptions"))
            for (JsonElement e : o.getAsJsonObject().getAsJsonArray("optionElements"))
                if (e.getAsJsonObject().get("id").getAsLong() == id) return new JsonObject[]{o.getAsJsonObject(), e.getAsJsonObject()};
        return null;
    }

    private static boolean hasTable(JsonObject details, double id) {
        JsonArray tables = JsonParser.parseString(str(details, "pickupLocationOptions").isEmpty() ? "[]" : str(details, "pickupLocationOptions")).getAsJsonArray();
        for (JsonElement t : tables) if (num(t.getAsJsonObject(), "id") == id) return true;
        return false;
    }

    /**
     * Delivery fee (delivery orders), voucher, processing fee (cash or card rates; location-service rates
     * for table service) on food + delivery + voucher, tax (products + delivery + voucher tax), the tip,
     * and the total: food + delivery + voucher + fee (not below 0) + tax + tip.
     */
    private void totals(JsonObject order, JsonObject d) {
        boolean delivery = num(order, "deliveryType") == 0;
        double deliveryFee = delivery ? num(d, "deliveryFee") : 0, voucher = 0, voucherTax = 0;
        for (JsonElement v : order.getAsJsonArray("voucherBasketItems")) {
            voucher += num(v.getAsJsonObject(), "amount");
            voucherTax += num(v.getAsJsonObject(), "taxAmount");
        }
        JsonObject account = paymentAccount(num(order, "paymentAccountId"));
        boolean card = account != null && str(account, "paymentAccountType").contains("CardPaymentAccount");
        boolean table = num(order, "pickupLocationType") == TABLE_SERVICE;
        String percent = table ? (card ? "locationServicePercentFeeCard" : "locationServicePercentFeeCash") : (card ? "percentVat" : "percentVatCash");
        String fixed = table ? (card ? "locationServiceFixedFeeCard" : "locationServiceFixedFeeCash") : (card ? "fixedVat" : "fixedVatCash");
        double base = num(order, "foodTotal") + deliveryFee + voucher;
        double fee = account == null ? 0 : num(d, fixed) + base * num(d, percent) / 100;
        double tax = Math.max(0, num(order, "productTaxAmount") + (delivery ? num(d, "deliveryFeeTaxAmount") : 0) + voucherTax);
        double tip = num(order, "tipAmount");
        order.addProperty("deliveryFee", round(deliveryFee));
        order.addProperty("voucherAmount", round(voucher));
        order.addProperty("processingFee", round(fee));
        order.addProperty("taxAmount", round(tax));
        order.addProperty("totalPrice", round(Math.max(0, base + fee) + tax + tip));
    }

    private JsonObject order(JsonObject req) {
        JsonElement o = data.getAsJsonObject("orders").get(str(req, "orderId"));
        return o == null ? null : o.getAsJsonObject();
    }

    private JsonObject applyVoucher(JsonObject req) {
        JsonObject order = order(req);
        if (order == null || !"created".equals(str(order, "status"))) return fail("This order can not take a voucher.", NO_ORDER, false);
        JsonObject d = details(restaurant("virtualRestaurantId", num(order, "virtualRestaurantId")));
        if (!bool(d, "allowVouchers", false)) return fail("This restaurant does not accept vouchers.", VOUCHER, false);
        JsonObject refused = checkPayment(d, num(req, "paymentAccountId"));
        if (refused != null) return refused;
        String code = str(req, "code");
        JsonObject voucher = null;
        for (JsonElement v : data.getAsJsonArray("vouchers"))
            if (str(v.getAsJsonObject(), "code").equalsIgnoreCase(code)) voucher = v.getAsJsonObject();
        if (voucher == null) return fail("The voucher code " + code + " is not valid.", VOUCHER, false);
        double food = num(order, "foodTotal");
        double amount = -round(voucher.has("percent") ? food * num(voucher, "percent") / 100 : Math.min(num(voucher, "amount"), food));
        JsonObject applied = new JsonObject();
        applied.addProperty("name", str(voucher, "code"));
        applied.addProperty("description", str(voucher, "description"));
        applied.addProperty("amount", amount);
        applied.addProperty("taxAmount", round(amount * num(voucher, "taxRate") / 100));
        JsonArray list = new JsonArray();
        list.add(applied);
        order.add("voucherBasketItems", list);
        order.addProperty("paymentAccountId", (int) num(req, "paymentAccountId"));
        totals(order, d);
        return ok(list);
    }

    private JsonObject submit(JsonObject req) {
        JsonObject order = order(req);
        if (order == null || !"created".equals(str(order, "status"))) return fail("This order can not be placed.", NO_ORDER, false);
        JsonObject d = details(restaurant("virtualRestaurantId", num(order, "virtualRestaurantId")));
        JsonObject refused = checkOpen(d, order);
        if (refused == null) refused = checkPayment(d, num(req, "paymentAccountId"));
        if (refused != null) return refused;
        order.addProperty("paymentAccountId", (int) num(req, "paymentAccountId"));
        if (bool(d, "allowChefNotes", false)) order.addProperty("chefNotes", str(req, "chefNotes"));
        order.addProperty("status", "placed");
        totals(order, d);
        return ok(order);
    }

    // ---- answers and JSON helpers

    private static JsonObject ok(Object value) {
        JsonObject a = answer(true, null, 0, false);
        a.add("data", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return a;
    }

    private static JsonObject fail(String message, int code, boolean reloadRestaurant) {
        return answer(false, message, code, reloadRestaurant);
    }

    private static JsonObject answer(boolean success, String message, int code, boolean reload) {
        JsonObject a = new JsonObject();
        a.addProperty("success", success);
        a.addProperty("userMessage", message);
        a.addProperty("code", code);
        a.addProperty("reloadRestaurant", reload);
        return a;
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
