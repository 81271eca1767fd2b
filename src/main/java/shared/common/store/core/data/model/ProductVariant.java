/*
 * Filled by Gson the same way as ProductItem. modifierGroups is null when the JSON lacks it, so
 * code that walks down to modifiers has to check for that.
 */
package shared.common.store.core.data.model;

import java.util.List;

/**
 * A variant of a catalogue item, with the modifier groups it offers.
 */
public class ProductVariant {

    private String id;
    private String name;
    private String code;
    private List<ModifierGroup> modifierGroups;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<ModifierGroup> getModifierGroups() {
        return modifierGroups;
    }
}
