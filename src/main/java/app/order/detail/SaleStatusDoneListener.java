/*
 * Uses the fragment and sale number held by the SaleStatusCallback to load the sale again when the
 * dialog button is tapped. Which button was tapped is not checked.
 */
package app.order.detail;

import android.content.DialogInterface;

/**
 * The done dialog's button after a status change: loads the sale again so the new step shows.
 */
class SaleStatusDoneListener implements DialogInterface.OnClickListener {
    private final SaleStatusCallback callback;

    SaleStatusDoneListener(SaleStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both values are read at click time from the callback.
        callback.fragment.loadSale(callback.saleNo);
    }
}
