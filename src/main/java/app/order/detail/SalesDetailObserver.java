/*
 * Receives the result of SalesDetailFragment2.loadSale and drives that fragment's loader, content
 * and error views through its package-private fields. onSubscribe adds the subscription to the
 * fragment's CompositeDisposable and shows the loader. Success hides the loader and the error view
 * and passes the sale to showSale. Failure hides the content, and unless the fragment's
 * handleError consumes the error, it shows a retry view. Tapping that view calls loadSale again
 * with the same sales number, which creates a new observer.
 */
package app.order.detail;

import android.view.View;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.order.model.OrderItem;

class SalesDetailObserver implements SingleObserver<OrderItem> {
        final SalesDetailFragment2 fragment;
        /**
         * Kept so that a retry reloads the same sale.
         */
        final String salesNo;
        SalesDetailObserver(SalesDetailFragment2 fragment, String salesNo) {
            this.fragment = fragment;
            this.salesNo = salesNo;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Once added, the fragment's disposal in onDestroy stops this observer's callbacks.
            fragment.disposables.add(d);

            fragment.loaderView.setVisibility(View.VISIBLE);
            fragment.errorRetryView.hide();
        }

        @Override
        public void onSuccess(OrderItem value) {
            fragment.loaderView.setVisibility(View.GONE);
            // Hides an error view left over from an earlier failed attempt.
            fragment.errorRetryView.hide();

            fragment.showSale(value);
        }

        @Override
        public void onError(Throwable error) {
            fragment.loaderView.setVisibility(View.GONE);

            // Hides all content so that data from an earlier load is not shown beside the error.
            fragment.buttonContainer.setVisibility(View.GONE);
            fragment.salesDetailContainer.setVisibility(View.GONE);
            fragment.orderedListView.setVisibility(View.GONE);

            final ApiError apiError = ApiError.from(fragment.context, error);

            if(! fragment.handleError(apiError)) {
                fragment.errorRetryView.setErrorDescription(apiError.getMessage());
                fragment.errorRetryView.setRetryText(fragment.getString(R.string.general_retry));

                // The listener is set again on each failure and always points at this observer's
                // sales number.
                fragment.errorRetryView.setOnClickListener(new RetryClickListener(this));
                fragment.errorRetryView.show();
                // Draws the error view above its sibling views.
                fragment.errorRetryView.bringToFront();
            }
        }

        // Loads the sale again when the error view is tapped.
        private class RetryClickListener implements View.OnClickListener {
            final SalesDetailObserver observer;
            RetryClickListener(SalesDetailObserver observer) {
                this.observer = observer;
            }
            @Override
            public void onClick(View v) {
                observer.fragment.loadSale(observer.salesNo);
            }
        }
    }
