/*
 * Groups the callbacks an out-of-stock row sends its screen: quantity edits, check toggles with
 * the row's position, and taps on its rules.
 */
package com.obtevia.xilnex.fnbgo.view;

import shared.common.store.core.entity.stock.OutOfStockItem;

/**
 * What a row of the out-of-stock list tells its screen.
 */
public interface ItemSelectionListener {

    interface ItemSelectionCallback {
        void onQuantityChanged(OutOfStockItem item, int quantity);

        /** Called before the row's state changes: the screen flips it. */
        void onItemChecked(OutOfStockItem item, int position);

        void onRulesClicked(OutOfStockItem item);
    }
}
