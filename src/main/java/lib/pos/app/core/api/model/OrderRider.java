/*
 * Holds one order number and the name of its assigned rider, read-only once the back-end's reply
 * fills it.
 */
package lib.pos.app.core.api.model;

/**
 * The rider the back-end assigned to a self-delivery order.
 */
public class OrderRider {
    private String orderNo;
    private String rider;

    public String getOrderNo() {
        return orderNo;
    }

    public String getRider() {
        return rider;
    }
}
