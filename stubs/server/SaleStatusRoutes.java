/*
 * Part of the back-end stand-in (see BackendServer): moves a live order's sale to another step.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class SaleStatusRoutes {

    private static final List<String> STEPS = Arrays.asList("Order", "Start", "PickUp", "Collect", "Delivered");

    static void register(BackendServer backend) {
        backend.route("POST", "/sales/change-step", call -> {
            JsonObject user = call.user();
            JsonObject sale = SalesRoutes.sale(backend, call);
            String step = call.param("step");
            if (!STEPS.contains(step)) {
                throw new BackendServer.HttpError(400, "Unknown step " + step);
            }
            if ("Cancelled".equals(sale.get("status").getAsString())) {
                throw new BackendServer.HttpError(409, "The sale is cancelled");
            }
            sale.addProperty("step", step);
            sale.addProperty("stepChangedBy", user.get("userId").getAsString());
            return null;
        });
    }
}
