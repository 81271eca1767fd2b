/*
 * A holder of one menu category's id, name and products with getters only. The product list starts
 * empty rather than null, and getProducts returns the list itself, not a copy.
 */
package app.data.product;

import java.util.ArrayList;
import java.util.List;

import shared.platform.pos.ordering.data.entity.Product;

/**
 * A category of the store's menu with its products, in menu order.
 */
public class ProductCategory {

    private String id;
    private String name;
    private List<Product> products = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }
}
