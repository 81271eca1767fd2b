/*
 * Read-only, with only getters. ModifierAdapter shows its name and price on a check box and copies
 * its id, name, price and adjustment into the CartModifier it creates.
 */
package shared.platform.pos.ordering.data.entity;

/**
 * One pickable item of a modifier option; quantity is how many of it come pre-selected.
 */
public class ModifierItem {

    private String id;
    private String name;
    private double price;
    private double adjustment;
    private int quantity;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getAdjustment() {
        return adjustment;
    }

    public int getQuantity() {
        return quantity;
    }
}
