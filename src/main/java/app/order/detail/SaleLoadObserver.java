/*
 * Drives the sale detail screen through one load of a sale. On subscription it registers the
 * disposable with the fragment and shows only the loader. On success it hands the sale to the
 * fragment for display. On failure it hides the content and, unless the fragment consumes the
 * error, shows a retry panel. It writes the fragment's package-visible views directly, so those
 * views must be bound before the load is subscribed.
 */
package app.order.detail;

import android.view.View;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.order.model.OrderItem;

class SaleLoadObserver implements SingleObserver<OrderItem> {
    final SalesDetailFragment fragment;
    final String saleNo;

    SaleLoadObserver(SalesDetailFragment fragment, String saleNo) {
        this.fragment = fragment;
        this.saleNo = saleNo;
    }

    @Override
    public void onSuccess(OrderItem sale) {
        fragment.loaderView.setVisibility(View.GONE);

        fragment.errorRetryView.hide();

        fragment.showSale(sale);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Adding the disposable to the fragment's composite lets onDestroy cancel a load that is
        // still pending.
        fragment.disposables.add(d);

        fragment.loaderView.setVisibility(View.VISIBLE);
        fragment.errorRetryView.hide();
        fragment.buttonContainer.setVisibility(View.GONE);
        fragment.remarksContainer.setVisibility(View.GONE);
        fragment.saleDetailContainer.setVisibility(View.GONE);
        fragment.orderedListView.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable e) {
        fragment.loaderView.setVisibility(View.GONE);

        fragment.buttonContainer.setVisibility(View.GONE);
        fragment.remarksContainer.setVisibility(View.GONE);
        fragment.saleDetailContainer.setVisibility(View.GONE);
        fragment.orderedListView.setVisibility(View.GONE);

        ApiError error = ApiError.from(fragment.context, e);
        // The retry panel is shown only when handleError returns false. Its click listener is
        // given this observer.
        if (!fragment.handleError(error)) {
            fragment.errorRetryView.setErrorDescription(error.getMessage());
            fragment.errorRetryView.setRetryText(fragment.getString(R.string.general_retry));
            fragment.errorRetryView.setOnClickListener(new SaleLoadRetryListener(this));
            fragment.errorRetryView.show();
            fragment.errorRetryView.bringToFront();
        }
    }
}
