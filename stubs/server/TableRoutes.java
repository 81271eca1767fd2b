/*
 * Part of the back-end stand-in (see BackendServer): the account's dining tables, a sale moved to
 * another table or given another pax, guest checks printed (kept in the state's guestChecks) and
 * the riders of self-delivery orders.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class TableRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/tables", call -> tables(backend, call.user()));
        backend.route("POST", "/sales/update-order", call -> {
            JsonObject user = call.user();
            JsonObject sale = SalesRoutes.open(SalesRoutes.sale(backend, call));
            JsonObject table = BackendServer.find(tables(backend, user), "tableName", call.param("tableName"));
            if (table == null) {
                throw new BackendServer.HttpError(404, "Table " + call.param("tableName") + " not found");
            }
            int pax = Integer.parseInt(call.param("pax"));
            if (pax < 1) {
                throw new BackendServer.HttpError(400, "The pax must be at least 1");
            }
            sale.add("tableName", table.get("tableName"));
            sale.add("locationName", table.get("areaName"));
            sale.addProperty("allocation",
                    table.get("areaName").getAsString() + " - " + table.get("tableName").getAsString());
            sale.addProperty("pax", pax);
            return null;
        });
        backend.route("POST", "/sales/print-guest-check", call -> {
            JsonObject user = call.user();
            SalesRoutes.sale(backend, call);
            if (!call.body.has("items") || call.body.getAsJsonArray("items").size() == 0) {
                throw new BackendServer.HttpError(400, "A guest check needs at least one item");
            }
            JsonObject check = call.body.deepCopy();
            check.add("printedBy", user.get("userId"));
            backend.state.getAsJsonArray("guestChecks").add(check);
            return null;
        });
        backend.route("GET", "/riders", call -> {
            call.user();
            List<String> orderNos = Arrays.asList(String.valueOf(call.param("orderNos")).split(","));
            JsonArray answer = new JsonArray();
            for (JsonElement element : backend.state.getAsJsonArray("riders")) {
                if (orderNos.contains(element.getAsJsonObject().get("orderNo").getAsString())) {
                    answer.add(element);
                }
            }
            return answer;
        });
    }

    /** The tables of the user's account. */
    private static JsonArray tables(BackendServer backend, JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : backend.state.getAsJsonArray("tables")) {
            if (element.getAsJsonObject().get("accountId").equals(user.get("accountId"))) {
                answer.add(element);
            }
        }
        return answer;
    }
}
