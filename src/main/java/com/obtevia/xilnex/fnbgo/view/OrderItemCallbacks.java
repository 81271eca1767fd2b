/*
 * Holds the click listener for pre-order rows. It passes the tapped view and every value needed to
 * open that pre-order's sale.
 */
package com.obtevia.xilnex.fnbgo.view;

import android.view.View;

/**
 * What a screen does when a row of an order list is tapped.
 */
public interface OrderItemCallbacks {

    /** A tapped pre-order, with the values needed to open its sale. */
    interface PreOrderClickListener {
        void onOrderItemClick(View view, String areaName, String tableId, int pax, String orderRef,
                              String locationId, String preOrderInvoiceNumber);
    }
}
