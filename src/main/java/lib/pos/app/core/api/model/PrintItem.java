/*
 * Carries one printed line's item, quantity, remark, unit price and modifiers, all fixed at
 * construction; OrderApi.printGuestCheck sends a list of these.
 */
package lib.pos.app.core.api.model;

import java.util.List;

/**
 * A line of a guest check, as the back-end prints it.
 */
public class PrintItem {
    private final String itemId;
    private final String itemName;
    private final int quantity;
    private final String remark;
    private final double price;
    private final List<PrintModifier> modifiers;

    /**
     * Keeps the modifiers list as passed, without copying it.
     */
    public PrintItem(String itemId, String itemName, int quantity, String remark, double price,
                     List<PrintModifier> modifiers) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.quantity = quantity;
        this.remark = remark;
        this.price = price;
        this.modifiers = modifiers;
    }
}
