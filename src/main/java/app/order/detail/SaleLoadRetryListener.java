/*
 * Reads the fragment and sale number from the SaleLoadObserver it was built with, and asks that
 * fragment to load the same sale again.
 */
package app.order.detail;

import android.view.View;

/**
 * The retry view's tap after a failed load: loads the same sale again.
 */
class SaleLoadRetryListener implements View.OnClickListener {
    private final SaleLoadObserver observer;

    SaleLoadRetryListener(SaleLoadObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(View view) {
        // Both values are read at tap time from the observer.
        observer.fragment.loadSale(observer.saleNo);
    }
}
