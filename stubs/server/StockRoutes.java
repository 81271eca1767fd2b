/*
 * Part of the back-end stand-in (see BackendServer): the store's out-of-stock catalogue per store
 * and source, and each region's out-of-stock rules, which the app saves and removes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class StockRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/stock/items", call -> {
            call.user();
            JsonObject store = backend.state.getAsJsonObject("stockItems").getAsJsonObject(call.param("storeId"));
            if (store == null || !store.has(call.param("source"))) {
                throw new BackendServer.HttpError(404, "No items for this store and source");
            }
            return store.get(call.param("source"));
        });
        backend.route("GET", "/stock/rules", call -> {
            call.user();
            JsonArray rules = regions(backend).getAsJsonArray(call.param("regionId"));
            return rules == null ? new JsonArray() : rules;
        });
        backend.route("POST", "/stock/rules/save", call -> {
            call.user();
            for (JsonElement element : call.body.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("itemId") || !item.has("regionId")) {
                    throw new BackendServer.HttpError(400, "An item and a region are required");
                }
                JsonObject rule;
                if (item.has("ruleId")) {
                    rule = find(backend, item.get("ruleId").getAsString());
                } else {
                    rule = new JsonObject();
                    rule.addProperty("id", UUID.randomUUID().toString());
                    rule.add("itemId", item.get("itemId"));
                    rule.addProperty("startTime", "00:00:00");
                    rule.addProperty("endTime", "23:59:59");
                    rules(backend, item.get("regionId").getAsString()).add(rule);
                }
                rule.add("quantity", item.get("quantity"));
            }
            return null;
        });
        backend.route("POST", "/stock/rules/remove", call -> {
            call.user();
            for (JsonElement id : call.body.getAsJsonArray("ruleIds")) {
                JsonObject rule = find(backend, id.getAsString());
                for (String region : regions(backend).keySet()) {
                    regions(backend).getAsJsonArray(region).remove(rule);
                }
            }
            return null;
        });
    }

    private static JsonObject regions(BackendServer backend) {
        return backend.state.getAsJsonObject("stockRules");
    }

    /** The region's rules, an empty list made for a region that has none yet. */
    private static JsonArray rules(BackendServer backend, String regionId) {
        if (!regions(backend).has(regionId)) {
            regions(backend).add(regionId, new JsonArray());
        }
        return regions(backend).getAsJsonArray(regionId);
    }

    private static JsonObject find(BackendServer backend, String ruleId) {
        for (String region : regions(backend).keySet()) {
            JsonObject rule = BackendServer.find(regions(backend).getAsJsonArray(region), "id", ruleId);
            if (rule != null) {
                return rule;
            }
        }
        throw new BackendServer.HttpError(404, "Rule " + ruleId + " not found");
    }
}
