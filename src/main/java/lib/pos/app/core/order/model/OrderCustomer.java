/*
 * Read-only customer details. OrderItem creates an empty one when the sale has none, so its
 * getters then return null.
 */
package lib.pos.app.core.order.model;

/**
 * The customer a sale is for; every field may be empty.
 */
public class OrderCustomer {
    private String customerName;
    private String customerContact;
    private String customerEmail;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }
}
