/*
 * Part of the back-end stand-in (see BackendServer): a delivery's booking and its provider's
 * shipping state by tracking number, and a change of a sale's shipping provider.
 */
package server;

import com.google.gson.JsonObject;

class DeliveryRoutes {

    static void register(BackendServer backend) {
        backend.route("GET", "/delivery/sales-info", call -> {
            call.user();
            JsonObject sale = BackendServer.find(backend.state.getAsJsonArray("sales"), "trackingNumber", call.param("trackingNo"));
            if (sale == null) {
                throw new BackendServer.HttpError(404, "No delivery has tracking number " + call.param("trackingNo"));
            }
            JsonObject answer = new JsonObject();
            answer.add("trackingNo", sale.get("trackingNumber"));
            answer.add("salesNo", sale.get("salesNo"));
            answer.add("shippingProvider", sale.get("shippingProvider"));
            return answer;
        });
        backend.route("GET", "/delivery/shipping-info", call -> {
            call.user();
            JsonObject shipment = BackendServer.find(backend.state.getAsJsonArray("shipments"), "trackingNo", call.param("trackingNo"));
            if (shipment == null) {
                throw new BackendServer.HttpError(404, "The provider knows no tracking number " + call.param("trackingNo"));
            }
            return shipment;
        });
        backend.route("POST", "/delivery/provider", call -> {
            call.user();
            JsonObject sale = SalesRoutes.sale(backend, call);
            String provider = call.param("shippingProvider");
            if (!"Delivery".equals(sale.get("salesType").getAsString()) || provider == null || provider.isEmpty()) {
                throw new BackendServer.HttpError(400, "A delivery sale and a provider name are needed");
            }
            sale.addProperty("shippingProvider", provider);
            // The new provider has booked nothing yet: the old booking's tracking number goes.
            sale.remove("trackingNumber");
            return null;
        });
    }
}
