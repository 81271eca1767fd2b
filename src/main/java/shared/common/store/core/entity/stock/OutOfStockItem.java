/*
 * Holds a row's identity, fixed at construction, beside its editable state. quantity and checked
 * hold the edits, while the initial pair records the state as loaded. ruleId starts null and is
 * set only through setRuleId. equals and hashCode use type and id alone.
 */
package shared.common.store.core.entity.stock;

import java.util.Objects;

/**
 * A row of the out-of-stock list: a header, an item or a modifier, with its state as loaded and
 * as edited. Checked means in stock. Two rows are equal when type and id are, so a catalogue entry
 * reached twice is listed once.
 */
public class OutOfStockItem {

    public enum Type {
        HEADER, ITEM, MODIFIER
    }

    private final Type type;
    private final String id;
    private final String name;
    private final String code;
    private final String groupId;
    private int quantity;
    private boolean checked;
    /**
     * The loaded values, kept next to the edited ones. Their setters let a caller move this
     * baseline to the current edits.
     */
    private int initialQuantity;
    private boolean initiallyChecked;
    private int ruleCount;
    private String ruleId;

    public OutOfStockItem(Type type, String id, String name, String code, String groupId, int quantity,
                          boolean checked, int initialQuantity, boolean initiallyChecked, int ruleCount) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.code = code;
        this.groupId = groupId;
        this.quantity = quantity;
        this.checked = checked;
        this.initialQuantity = initialQuantity;
        this.initiallyChecked = initiallyChecked;
        this.ruleCount = ruleCount;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getInitialQuantity() {
        return initialQuantity;
    }

    public void setInitialQuantity(int initialQuantity) {
        this.initialQuantity = initialQuantity;
    }

    public boolean isInitiallyChecked() {
        return initiallyChecked;
    }

    public void setInitiallyChecked(boolean initiallyChecked) {
        this.initiallyChecked = initiallyChecked;
    }

    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OutOfStockItem)) {
            return false;
        }
        OutOfStockItem item = (OutOfStockItem) other;
        // Only type and id count, so an ITEM and a MODIFIER with the same id differ, two HEADERs
        // with null ids are equal, and editing quantity or checked never changes equality.
        return type == item.type && Objects.equals(id, item.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields, so editing a row already held in a HashSet or HashMap does
        // not lose it there.
        return Objects.hash(type, id);
    }
}
