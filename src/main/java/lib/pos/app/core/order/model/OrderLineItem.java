/*
 * A read-only record of one sold line, filled from the sale's details. price is per unit, so
 * PrinterHelper multiplies it by quantity.
 */
package lib.pos.app.core.order.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sold line of a sale: the item, its quantity, unit price, remark and modifiers. inCart tells
 * a line still held in the cart from one already sent.
 */
public class OrderLineItem {
    private long itemId;
    private String itemName;
    private int quantity;
    private double price;
    private String remark;
    private boolean inCart;
    private List<OrderModifier> modifiers;

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isInCart() {
        return inCart;
    }

    public List<OrderModifier> getModifiers() {
        // A null list gives a new empty list on each call, so anything added to it is lost.
        // Callers can always iterate without a null check.
        return modifiers == null ? new ArrayList<OrderModifier>() : modifiers;
    }
}
