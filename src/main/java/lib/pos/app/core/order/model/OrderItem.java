/*
 * Wraps one SaleDto and reads most values straight from it on every call. The three times arrive
 * already parsed. The customer and both line lists are fixed at construction, with empty
 * replacements for null. Only the rider and the cached sale item can change after construction.
 * getModifiers builds a fresh flat list from both line lists on each call.
 */
package lib.pos.app.core.order.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.pos.app.core.api.model.SaleDto;
import lib.pos.app.core.local.room.entity.SaleItem;

/**
 * A sale as the screens use it: its number, status and step, how it is served, its amounts, its
 * customer and delivery details, and its sold lines. Made by SaleMapper.
 */
public class OrderItem {
    private final SaleDto sale;
    private final Date orderTime;
    private final Date pickUpTime;
    private final Date deliveryTime;
    private final OrderCustomer customer;
    private final List<OrderLineItem> lineItems;
    private final List<OrderLineItem> packageSalesDetails;
    private SaleItem saleItem;
    private String rider;

    /**
     * The times are taken as given, so any of them may be null when the sale lacks one or it could
     * not be read.
     */
    public OrderItem(SaleDto sale, Date orderTime, Date pickUpTime, Date deliveryTime) {
        this.sale = sale;
        this.orderTime = orderTime;
        this.pickUpTime = pickUpTime;
        this.deliveryTime = deliveryTime;
        // The null checks happen only here. A customer or list set on the DTO later is not seen,
        // because the references chosen now are kept.
        this.customer = sale.customer == null ? new OrderCustomer() : sale.customer;
        this.lineItems = sale.salesDetails == null ? new ArrayList<OrderLineItem>() : sale.salesDetails;
        this.packageSalesDetails = sale.packageSalesDetails == null ? new ArrayList<OrderLineItem>() : sale.packageSalesDetails;
    }

    public String getSalesNo() {
        return sale.salesNo;
    }

    /** Open, Completed or Cancelled. */
    public String getStatus() {
        return sale.status;
    }

    /** How far a completed live order has got: Order, Start, PickUp, Collect or Delivered. */
    public String getStep() {
        return sale.step;
    }

    /** Dine In, Take Away, Drive Thru or Delivery. */
    public String getSalesType() {
        return sale.salesType;
    }

    public String getShippingProvider() {
        return sale.shippingProvider;
    }

    public String getLocationName() {
        return sale.locationName;
    }

    public String getTableName() {
        return sale.tableName;
    }

    public Date getOrderTime() {
        return orderTime;
    }

    public String getRemarks() {
        return sale.remarks;
    }

    public String getAllocation() {
        return sale.allocation;
    }

    public int getPax() {
        return sale.pax;
    }

    public double getSubTotal() {
        return sale.subTotal;
    }

    public double getTaxAmount() {
        return sale.taxAmount;
    }

    public double getServiceCharge() {
        return sale.serviceCharge;
    }

    public double getDeliveryCharge() {
        return sale.deliveryCharge;
    }

    public double getRoundingAmount() {
        return sale.roundingAmount;
    }

    public double getTotalPrice() {
        return sale.totalPrice;
    }

    /** Never null; an unnamed customer has empty fields. */
    public OrderCustomer getCustomer() {
        return customer;
    }

    public Date getPickUpTime() {
        return pickUpTime;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public String getTrackingNumber() {
        return sale.trackingNumber;
    }

    public String getShippingStatus() {
        return sale.shippingStatus;
    }

    public String getShippingRemark() {
        return sale.shippingRemark;
    }

    /** The delivery address, or null. */
    public OrderAddress getShippingInfo() {
        return sale.shippingAddress;
    }

    /**
     * Returns the DTO's own list when it had one, so changing it changes the sale's details.
     */
    public List<OrderLineItem> getLineItems() {
        return lineItems;
    }

    /** The lines that make up the sale's set packages. */
    public List<OrderLineItem> getPackageSalesDetails() {
        return packageSalesDetails;
    }

    /** Every modifier of the sale's lines and package lines, in line order. */
    public List<OrderModifier> getModifiers() {
        // Plain lines come first, then package lines: lines A (m1, m2) and B (m3) with package P
        // (m4) give [m1, m2, m3, m4]. Each call builds a new list, so adding to it changes nothing
        // here.
        List<OrderModifier> modifiers = new ArrayList<>();
        for (OrderLineItem line : lineItems) {
            // A line without modifiers adds nothing, since OrderLineItem returns an empty list for
            // null.
            modifiers.addAll(line.getModifiers());
        }
        for (OrderLineItem line : packageSalesDetails) {
            modifiers.addAll(line.getModifiers());
        }
        return modifiers;
    }

    /** Attaches the sale item cached on this device. */
    public void setSaleItem(SaleItem saleItem) {
        this.saleItem = saleItem;
    }

    /** The rider delivering a self-delivery sale, or null. */
    public String getRider() {
        return rider;
    }

    /**
     * Set after mapping, since SaleDto carries no rider. PrinterHelper prints it on receipts when
     * it is not empty.
     */
    public void setRider(String rider) {
        this.rider = rider;
    }
}
