/*
 * Callback that carries the tapped Product itself rather than its position.
 */
package com.obtevia.xilnex.fnbgo.view.product;

import shared.platform.pos.ordering.data.entity.Product;

/**
 * A tap on a menu product.
 */
public interface OnProductClickListener {
    void onProductClick(Product product);
}
