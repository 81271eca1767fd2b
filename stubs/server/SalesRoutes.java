/*
 * Part of the back-end stand-in (see BackendServer): a sale by its number, its bill printed on
 * the store's printer, its payment and its void.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SalesRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/sales/get", call -> {
            call.user();
            return sale(backend, call);
        });
        backend.route("POST", "/sales/print-bill", call -> {
            JsonObject user = call.user();
            JsonObject bill = new JsonObject();
            bill.addProperty("salesNo", sale(backend, call).get("salesNo").getAsString());
            bill.addProperty("printedBy", user.get("userId").getAsString());
            backend.state.getAsJsonArray("printedBills").add(bill);
            return null;
        });
        backend.route("POST", "/sales/pay", call -> {
            call.user();
            JsonObject sale = open(sale(backend, call));
            double paid = Double.parseDouble(call.param("paidAmount"));
            if (paid < sale.get("totalPrice").getAsDouble()) {
                throw new BackendServer.HttpError(400, "The paid amount is less than the total");
            }
            sale.addProperty("paidAmount", paid);
            sale.addProperty("status", "Completed");
            return null;
        });
        backend.route("POST", "/sales/void", call -> {
            call.user();
            JsonObject sale = sale(backend, call);
            if ("Cancelled".equals(sale.get("status").getAsString())) {
                throw new BackendServer.HttpError(409, "The sale is already cancelled");
            }
            sale.addProperty("status", "Cancelled");
            sale.addProperty("voidReason", call.param("reason"));
            sale.addProperty("voidedBy", call.param("userId"));
            sale.addProperty("voidLocationId", call.param("locationId"));
            return null;
        });
    }

    /** The sale the request names; 404 for an unknown number. */
    static JsonObject sale(BackendServer backend, BackendServer.Call call) {
        JsonArray sales = backend.state.getAsJsonArray("sales");
        JsonObject sale = BackendServer.find(sales, "salesNo", String.valueOf(call.param("salesNo")));
        if (sale == null) {
            throw new BackendServer.HttpError(404, "Sale " + call.param("salesNo") + " not found");
        }
        return sale;
    }

    /** The sale itself while it is open; 409 otherwise. */
    static JsonObject open(JsonObject sale) {
        if (!"Open".equals(sale.get("status").getAsString())) {
            throw new BackendServer.HttpError(409, "The sale is " + sale.get("status").getAsString().toLowerCase());
        }
        return sale;
    }
}
