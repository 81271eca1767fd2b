/*
 * Holds the delivery address fields as read-only values. OrderItem.getShippingInfo returns this
 * object, or null when the sale has no address.
 */
package lib.pos.app.core.order.model;

/**
 * Where a delivery sale goes; every part may be empty.
 */
public class OrderAddress {
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String city;
    private String postcode;

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }
}
