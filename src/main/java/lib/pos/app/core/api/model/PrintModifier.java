/*
 * Carries one modifier of a printed line, with its quantity and price, fixed at construction and
 * sent inside a PrintItem's modifiers list.
 */
package lib.pos.app.core.api.model;

/**
 * A modifier of a guest check's line, as the back-end prints it.
 */
public class PrintModifier {
    private final String modifierId;
    private final String modifierName;
    private final int quantity;
    private final double price;

    public PrintModifier(String modifierId, String modifierName, int quantity, double price) {
        this.modifierId = modifierId;
        this.modifierName = modifierName;
        this.quantity = quantity;
        this.price = price;
    }
}
