/*
 * Plain public fields receive the back-end's sale as it arrives, and nothing here checks or
 * converts them. SaleMapper parses the three time strings into dates. OrderItem swaps a null
 * customer or a null detail list for an empty one.
 */
package lib.pos.app.core.api.model;

import java.util.List;

import lib.pos.app.core.order.model.OrderAddress;
import lib.pos.app.core.order.model.OrderCustomer;
import lib.pos.app.core.order.model.OrderLineItem;

/**
 * A sale as the back-end sends it; times are "yyyy-MM-dd HH:mm:ss" text. SaleMapper turns it
 * into an OrderItem.
 */
public class SaleDto {
    public String salesNo;
    public String status;
    public String step;
    public String salesType;
    public String shippingProvider;
    public String locationName;
    public String tableName;
    public String orderTime;
    public String remarks;
    public String allocation;
    /**
     * An int, so it reads 0 unless the response sets it.
     */
    public int pax;
    public double subTotal;
    public double taxAmount;
    public double serviceCharge;
    public double deliveryCharge;
    public double roundingAmount;
    public double totalPrice;
    public OrderCustomer customer;
    public String pickUpTime;
    public String deliveryTime;
    public String trackingNumber;
    public String shippingStatus;
    public String shippingRemark;
    public OrderAddress shippingAddress;
    public List<OrderLineItem> salesDetails;
    public List<OrderLineItem> packageSalesDetails;
}
