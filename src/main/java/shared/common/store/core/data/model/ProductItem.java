/*
 * Filled by Gson from the JSON names id, name, code and variants. It has no setters, so it does
 * not change once parsed, and an absent field is null.
 */
package shared.common.store.core.data.model;

import java.util.List;

/**
 * An item of the out-of-stock catalogue and its variants.
 */
public class ProductItem {

    private String id;
    private String name;
    private String code;
    private List<ProductVariant> variants;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }
}
