/*
 * A plain record of one order, with package-private fields and getters only; nothing here sets its
 * fields. OrderMapper copies all ten values into an OrderItem.
 */
package shared.platform.pos.ordering.network.model;

/**
 * An order taken by an ordering channel (live, BYOD or a delivery platform), as the back-end sends it.
 */
public class ThirdPartyOrder {

    String orderRef;
    String invoiceNumber;
    String orderDate;
    String status;
    String orderType;
    String platform;
    String locationId;
    String areaName;
    String tableId;
    /**
     * Defaults to 0 when never set, while the string fields default to null.
     */
    int pax;

    public String getOrderRef() {
        return orderRef;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTableId() {
        return tableId;
    }

    public int getPax() {
        return pax;
    }
}
