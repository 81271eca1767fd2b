/*
 * Made through Builder, which requires the item, region and quantity and takes a rule id
 * optionally. The request itself is immutable. Gson writes the four fields by name and by default
 * skips nulls, so a request built without setRuleId carries no ruleId at all.
 */
package shared.common.store.core.data.model;

/**
 * One item to mark out of stock in a region; with a rule id it updates that rule.
 */
public class SaveItemRequest {

    private final String itemId;
    private final String regionId;
    private final int quantity;
    private final String ruleId;

    private SaveItemRequest(Builder builder) {
        itemId = builder.itemId;
        regionId = builder.regionId;
        quantity = builder.quantity;
        ruleId = builder.ruleId;
    }

    public static class Builder {
        private final String itemId;
        private final String regionId;
        private final int quantity;
        private String ruleId;

        public Builder(String itemId, String regionId, int quantity) {
            this.itemId = itemId;
            this.regionId = regionId;
            this.quantity = quantity;
        }

        public Builder setRuleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        public SaveItemRequest build() {
            return new SaveItemRequest(this);
        }
    }
}
