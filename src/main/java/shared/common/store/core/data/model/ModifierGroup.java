/*
 * Filled by Gson from modifiers. The list is null when the JSON has none.
 */
package shared.common.store.core.data.model;

import java.util.List;

/**
 * A variant's group of modifiers in the out-of-stock catalogue.
 */
public class ModifierGroup {

    private List<Modifier> modifiers;

    public List<Modifier> getModifiers() {
        return modifiers;
    }
}
