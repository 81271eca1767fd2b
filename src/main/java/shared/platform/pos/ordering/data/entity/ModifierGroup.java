/*
 * A read-only dynamic modifier with only getters; nothing in this class sets its fields. The
 * options field starts as an empty list, so getOptions is non-null unless the field is replaced
 * with null.
 */
package shared.platform.pos.ordering.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic modifier of a product: its price (or an open price the cashier types), whether it is
 * the default one (defaultValue 1), and its modifier options.
 */
public class ModifierGroup {

    private String id;
    private String name;
    private double price;
    private boolean openPrice;
    /**
     * An int rather than a boolean; only the value 1 marks the default.
     */
    private int defaultValue;
    private List<ModifierOption> options = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean isOpenPrice() {
        return openPrice;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public List<ModifierOption> getOptions() {
        return options;
    }
}
