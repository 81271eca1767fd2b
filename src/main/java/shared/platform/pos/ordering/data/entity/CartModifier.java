/*
 * An immutable pick, made through its Builder with id, name, option id and price required and
 * adjustment optional. ModifierAdapter identifies a pick by the pair of option id and item id, so
 * the same item under two options stays two separate picks.
 */
package shared.platform.pos.ordering.data.entity;

/**
 * A modifier item picked for a cart item, under the modifier option it belongs to.
 */
public class CartModifier {

    private final String id;
    private final String name;
    private final String optionId;
    private final double price;
    private final double adjustment;

    private CartModifier(Builder builder) {
        id = builder.id;
        name = builder.name;
        optionId = builder.optionId;
        price = builder.price;
        adjustment = builder.adjustment;
    }

    public String getId() {
        return id;
    }

    public String getOptionId() {
        return optionId;
    }

    public static class Builder {
        private final String id;
        private final String name;
        private final String optionId;
        private final double price;
        /**
         * Not final and not set by the Builder constructor, so it stays 0 unless setAdjustment is
         * called.
         */
        private double adjustment;

        public Builder(String id, String name, String optionId, double price) {
            this.id = id;
            this.name = name;
            this.optionId = optionId;
            this.price = price;
        }

        public Builder setAdjustment(double adjustment) {
            this.adjustment = adjustment;
            // Returns the builder so the call can chain straight into build.
            return this;
        }

        public CartModifier build() {
            return new CartModifier(this);
        }
    }
}
