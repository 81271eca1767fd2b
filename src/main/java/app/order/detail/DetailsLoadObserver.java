/*
 * Receives the result of CustomerDetailsFragment.loadOrderDetails and drives that fragment's
 * loading, content and error views. onSubscribe shows the loader and hides both panels. onSuccess
 * hides the loader and hands the order to bindOrder. onError hides everything and either lets the
 * fragment's handleError take the error or shows the retry view. Its RetryListener reloads the
 * same sales number, which builds a fresh observer.
 */
package app.order.detail;

import android.view.View;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.order.model.OrderItem;

class DetailsLoadObserver implements SingleObserver<OrderItem> {

    final CustomerDetailsFragment fragment;
    final String salesNo;

    DetailsLoadObserver(CustomerDetailsFragment fragment, String salesNo) {
        this.fragment = fragment;
        this.salesNo = salesNo;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Adding the handle to the fragment's disposables lets onDestroy clear this load too. Both panels
        // stay hidden until data arrives.
        fragment.disposables.add(d);
        fragment.loaderView.setVisibility(View.VISIBLE);
        fragment.errorRetryView.hide();
        fragment.salesDetailContainer.setVisibility(View.GONE);
        fragment.customerDetailsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(OrderItem order) {
        fragment.loaderView.setVisibility(View.GONE);
        fragment.errorRetryView.hide();

        fragment.bindOrder(order);
    }

    @Override
    public void onError(Throwable e) {
        fragment.loaderView.setVisibility(View.GONE);
        fragment.salesDetailContainer.setVisibility(View.GONE);
        fragment.customerDetailsContainer.setVisibility(View.GONE);

        ApiError error = ApiError.from(fragment.context, e);
        // When handleError returns true, the fragment has dealt with the error itself and the
        // retry view stays hidden.
        if (!fragment.handleError(error)) {
            fragment.errorRetryView.setErrorDescription(error.getMessage());
            fragment.errorRetryView.setRetryText(fragment.getString(R.string.general_retry));
            // Each error sets a new listener, which replaces the one from any earlier failure.
            fragment.errorRetryView.setOnClickListener(new RetryListener(this));
            fragment.errorRetryView.show();
            // Drawn above the sibling views so the loader and panels cannot cover it.
            fragment.errorRetryView.bringToFront();
        }
    }

    /**
     * Keeps the observer only to read its fragment and salesNo. The outer fragment field, used to
     * hide the view, is the same object.
     */
    class RetryListener implements View.OnClickListener {
        private final DetailsLoadObserver observer;

        RetryListener(DetailsLoadObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            // hide error retry
            fragment.errorRetryView.hide();
            // reload order
            observer.fragment.loadOrderDetails(observer.salesNo);
        }
    }

}
