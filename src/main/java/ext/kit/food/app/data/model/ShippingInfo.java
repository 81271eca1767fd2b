/*
 * Read-only holder whose status and rider name DeliveryStatus combines with a SalesInfo. A missing
 * or empty rider name means no rider has taken the delivery yet.
 */
package ext.kit.food.app.data.model;

/**
 * The provider's shipping state for a tracking number: its status and the rider, once one took it.
 */
public class ShippingInfo {

    private String status;
    private String riderName;

    public String getStatus() {
        return status;
    }

    public String getRiderName() {
        return riderName;
    }
}
