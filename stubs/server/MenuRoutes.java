/*
 * Part of the back-end stand-in (see BackendServer): the store's menu, its categories with their
 * products (dynamic modifiers, modifier options and items), joined from the state's
 * menuCategories and menuProducts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MenuRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/menu", call -> {
            call.user();
            return menu(backend);
        });
    }

    /** Each category with its products in the category's order; unknown product ids are left out. */
    private static JsonArray menu(BackendServer backend) {
        JsonArray products = backend.state.getAsJsonArray("menuProducts");
        JsonArray answer = new JsonArray();
        for (JsonElement element : backend.state.getAsJsonArray("menuCategories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray categoryProducts = new JsonArray();
            for (JsonElement productId : category.getAsJsonArray("productIds")) {
                JsonObject product = BackendServer.find(products, "id", productId.getAsString());
                if (product != null) {
                    categoryProducts.add(product);
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("id", category.get("id"));
            entry.add("name", category.get("name"));
            entry.add("products", categoryProducts);
            answer.add(entry);
        }
        return answer;
    }
}
