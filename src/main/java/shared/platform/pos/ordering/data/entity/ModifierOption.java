/*
 * Read-only, with only getters. ModifierAdapter shows the title and range on a header and enforces
 * the bounds. A minimum of 0 makes the option optional, and a maximum of 0 lets none of its items
 * be picked.
 */
package shared.platform.pos.ordering.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice within a dynamic modifier, such as "Cooking style": between minSelection and
 * maxSelection of its items are picked.
 */
public class ModifierOption {

    private String id;
    private String title;
    private int minSelection;
    private int maxSelection;
    private List<ModifierItem> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getMinSelection() {
        return minSelection;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public List<ModifierItem> getItems() {
        return items;
    }
}
