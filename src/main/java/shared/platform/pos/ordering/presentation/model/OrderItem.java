/*
 * An immutable row, built once from an order, with ten values set in the constructor and read only
 * through getters. PreOrderAdapter shows the reference, area, table, pax and date. On a tap it
 * passes on the area, table, pax, reference, location and invoice number.
 */
package shared.platform.pos.ordering.presentation.model;

/**
 * One row of an order list.
 */
public class OrderItem {

    private final String orderRef;
    private final String invoiceNumber;
    private final String orderDate;
    private final String status;
    private final String orderType;
    private final String platform;
    private final String locationId;
    private final String areaName;
    private final String tableId;
    private final int pax;

    /**
     * Nine String parameters come in a row before pax, so the compiler cannot catch two swapped
     * arguments; callers must keep this exact order.
     */
    public OrderItem(String orderRef, String invoiceNumber, String orderDate, String status, String orderType,
                     String platform, String locationId, String areaName, String tableId, int pax) {
        this.orderRef = orderRef;
        this.invoiceNumber = invoiceNumber;
        this.orderDate = orderDate;
        this.status = status;
        this.orderType = orderType;
        this.platform = platform;
        this.locationId = locationId;
        this.areaName = areaName;
        this.tableId = tableId;
        this.pax = pax;
    }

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
