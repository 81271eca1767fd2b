/*
 * Read-only, with only getters. ProductRepository finds products by id across the menu's
 * categories. The modifier group list starts empty rather than null.
 */
package shared.platform.pos.ordering.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store's menu, with its dynamic modifiers (sizes or variants, each with its own
 * price and modifier options).
 */
public class Product {

    private String id;
    private String name;
    private List<ModifierGroup> modifierGroups = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ModifierGroup> getModifierGroups() {
        return modifierGroups;
    }
}
