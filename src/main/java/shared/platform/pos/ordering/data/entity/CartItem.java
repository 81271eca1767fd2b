/*
 * A cart line, bound for life to the table and product given to its Builder. Its price, quantity,
 * remark, chosen dynamic modifier and picked modifiers can change afterwards. Each instance gets a
 * fresh random id when built, and CartManager uses that id as its map key, so storing an edited
 * copy replaces the line instead of adding a second one.
 */
package shared.platform.pos.ordering.data.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A product in a table's cart (location, area, table) with its dynamic modifier, price, quantity,
 * remark and picked modifiers. A new one has quantity 1.
 */
public class CartItem {

    private final String id;
    private final String locationId;
    private final String areaName;
    private final String tableId;
    private final String productId;
    private String modifierId;
    private String modifierName;
    private double price;
    /**
     * A double, not an int, so fractional quantities can be stored.
     */
    private double quantity = 1;
    private String remark;
    /**
     * Final but mutable: callers add and remove picks on the list returned by getModifiers, since
     * there is no setter.
     */
    private final List<CartModifier> modifiers = new ArrayList<>();

    private CartItem(Builder builder) {
        // Fresh on every build, so two builds from the same Builder give two separate cart lines.
        id = UUID.randomUUID().toString();
        locationId = builder.locationId;
        areaName = builder.areaName;
        tableId = builder.tableId;
        productId = builder.productId;
    }

    public String getId() {
        return id;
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

    public String getProductId() {
        return productId;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<CartModifier> getModifiers() {
        return modifiers;
    }

    /**
     * Takes only the four values that never change; everything else is set on the built item.
     */
    public static class Builder {
        private final String locationId;
        private final String areaName;
        private final String tableId;
        private final String productId;

        public Builder(String locationId, String areaName, String tableId, String productId) {
            this.locationId = locationId;
            this.areaName = areaName;
            this.tableId = tableId;
            this.productId = productId;
        }

        public CartItem build() {
            return new CartItem(this);
        }
    }
}
