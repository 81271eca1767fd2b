/*
 * Observes a request that changes a sale's status. On subscribe it registers the disposable with
 * the fragment and opens a progress dialog, which it stores on the fragment. On completion or
 * failure it first dismisses that dialog. It then shows a success alert, or, if the fragment does
 * not handle the error, a failure alert that includes the error message.
 */
package app.order.detail;

import android.app.ProgressDialog;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.ui.DialogHelper;

class SaleStatusCallback implements CompletableObserver {
    final SalesDetailFragment fragment;
    final String saleNo;

    SaleStatusCallback(SalesDetailFragment fragment, String orderId) {
        this.fragment = fragment;
        this.saleNo = orderId;
    }

    @Override
    public void onSubscribe(Disposable d) {
        fragment.disposables.add(d);

        // The dialog is stored on the fragment so onDestroyView can dismiss it if the view goes
        // away mid-request. The last two arguments make it indeterminate and not cancelable by the
        // user.
        fragment.statusProgressDialog = ProgressDialog.show(fragment.context, fragment.getString(R.string.information_update_sale_order_status), fragment.getString(R.string.information_update_sale_order_status_processing), true, false);
    }

    @Override
    public void onComplete() {
        if (fragment.statusProgressDialog.isShowing()) fragment.statusProgressDialog.dismiss();

        DialogHelper.createAlert(fragment.context, fragment.getString(R.string.information_update_sale_order_status), fragment.getString(R.string.information_update_sale_order_status_success), false, fragment.getString(R.string.general_done), new SaleStatusDoneListener(this)).show();
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.statusProgressDialog.isShowing()) fragment.statusProgressDialog.dismiss();

        ApiError error = ApiError.from(fragment.context, e);
        if (!fragment.handleError(error)) {
            // The error message is appended in parentheses after the retry prompt.
            DialogHelper.createAlert(fragment.context, fragment.getString(R.string.information_update_sale_order_status_failed), "Please try again\n\n(" + error.getMessage() + ")", false, fragment.getString(R.string.general_dismiss), null).show();
        }
    }
}
