/*
 * Part of the back-end stand-in (see BackendServer): the orders the ordering channels took
 * (live, BYOD), queried by channel, store, location, status, type, platform and date range.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class OrderRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/orders", call -> orders(backend, call));
    }

    /**
     * The matching orders; an empty or absent filter matches all. Dates are "yyyy-MM-dd HH:mm:ss",
     * so they compare as text. With none matching, the answer has no orders field.
     */
    private static Object orders(BackendServer backend, BackendServer.Call call) {
        call.user();
        String from = call.param("from");
        String to = call.param("to");
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            throw new BackendServer.HttpError(400, "from and to are required");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : backend.state.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            String date = order.get("orderDate").getAsString();
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0
                    && matches(order, "channel", call.param("channel"))
                    && matches(order, "storeId", call.param("storeId"))
                    && matches(order, "locationId", call.param("locationId"))
                    && matches(order, "status", call.param("status"))
                    && matches(order, "orderType", call.param("orderType"))
                    && matches(order, "platform", call.param("platform"))) {
                found.add(order);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(order -> order.get("orderDate").getAsString());
        found.sort("true".equals(call.param("latestFirst")) ? byDate.reversed() : byDate);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (!found.isEmpty()) {
            JsonArray orders = new JsonArray();
            found.forEach(orders::add);
            answer.add("orders", orders);
        }
        return answer;
    }

    private static boolean matches(JsonObject order, String field, String wanted) {
        return wanted == null || wanted.isEmpty()
                || (order.has(field) && order.get(field).getAsString().equalsIgnoreCase(wanted));
    }
}
