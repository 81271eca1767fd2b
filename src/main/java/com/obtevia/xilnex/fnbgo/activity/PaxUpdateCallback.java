/*
 * Tracks the server update of an order's pax (guest) count for TableOrderActivity. When
 * subscribed, it adds the disposable to the activity's shared subscriptions and shows the update
 * progress dialog. When the update finishes or fails, it dismisses that dialog and shows a result
 * alert. The new pax value reaches the activity and its badge only after the user closes the
 * success alert.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.DialogInterface;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import lib.pos.app.core.api.service.ApiError;
import lib.pos.ui.DialogHelper;

class PaxUpdateCallback implements CompletableObserver {
    /**
     * The activity whose progress dialog, disposable set, pax state and badge icon this callback
     * reads and changes.
     */
    final TableOrderActivity tableOrderActivity;
    /**
     * The pax count sent in the update. It is applied locally only when the update succeeds.
     */
    final int pax;

    PaxUpdateCallback(TableOrderActivity tableOrderActivity, int pax) {
        this.tableOrderActivity = tableOrderActivity;
        this.pax = pax;
    }

    @Override
    public void onComplete() {
        tableOrderActivity.dismissUpdateDialog();
        DialogHelper.createAlert(
                tableOrderActivity,
                tableOrderActivity.getString(R.string.information_cart_update_order_pax),
                tableOrderActivity.getString(R.string.information_cart_update_order_pax_success),
                false,
                tableOrderActivity.getString(R.string.general_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The local pax and the badge change inside the close handler, so the
                        // toolbar keeps the old count until the alert is dismissed. A failed
                        // update leaves both unchanged.
                        tableOrderActivity.setPaxNumber(pax);
                        TableOrderActivity.setBadgeCount(tableOrderActivity, tableOrderActivity.badgeIcon,
                                String.valueOf(pax));
                    }
                }).show();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The disposable goes into the activity's CompositeDisposable so that onDestroy can cancel
        // a pending request.
        tableOrderActivity.subscriptions.add(d);
        tableOrderActivity.showUpdateProgressDialog(
                tableOrderActivity.getString(R.string.information_cart_update_order_pax_processing),
                tableOrderActivity.getString(R.string.general_loading)
        );
    }

    @Override
    public void onError(Throwable e) {
        tableOrderActivity.dismissUpdateDialog();
        ApiError error = ApiError.from(tableOrderActivity, e);
        // handleCommonError returns true when it has dealt with the error itself. Only when it
        // returns false is the failure alert shown, with the error message appended.
        if (!tableOrderActivity.handleCommonError(error)) {
            DialogHelper.createAlert(
                    tableOrderActivity,
                    tableOrderActivity.getString(R.string.information_cart_update_order_pax_failed),
                    "Please try again\n\n(" + error.getMessage() + ")",
                    false,
                    tableOrderActivity.getString(R.string.general_close),
                    null
            ).show();
        }
    }
}
