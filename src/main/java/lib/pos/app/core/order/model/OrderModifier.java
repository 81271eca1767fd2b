/*
 * Read-only modifier values. PrinterHelper prints quantity times price, without multiplying by the
 * quantity of the line the modifier belongs to.
 */
package lib.pos.app.core.order.model;

/**
 * A modifier chosen on a sold line, such as an extra topping, with its own quantity and unit price.
 */
public class OrderModifier {
    private long modifierId;
    private String modifierName;
    private int quantity;
    private double price;

    public long getModifierId() {
        return modifierId;
    }

    public String getModifierName() {
        return modifierName;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }
}
