/*
 * The top of the catalogue tree that Gson fills: group, items, variants, modifier groups and
 * modifiers. Lists that are absent stay null.
 */
package shared.common.store.core.data.model;

import java.util.List;

/**
 * A group of the store's out-of-stock catalogue and its items.
 */
public class ProductGroup {

    private String id;
    private List<ProductItem> items;

    public String getId() {
        return id;
    }

    public List<ProductItem> getItems() {
        return items;
    }
}
