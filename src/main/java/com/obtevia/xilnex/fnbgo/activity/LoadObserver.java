/*
 * Drives the out-of-stock screen's loading state for one request started by
 * OutOfStockActivity.loadData. Subscribing registers the subscription with the activity and shows
 * the loader. Success hands the list to the adapter. Failure shows the error view, with a retry
 * that reloads using the store, region and source kept in this observer's fields.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.view.View;

import com.obtevia.xilnex.fnbgo.R;

import lib.pos.app.core.api.service.ApiError;
import shared.common.store.core.entity.stock.OutOfStockItem;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

class LoadObserver implements SingleObserver<List<OutOfStockItem>> {

	final String source;
	final OutOfStockActivity activity;
	final String storeId;
	final String regionId;

	LoadObserver(final OutOfStockActivity activity, final String storeId,
			final String regionId, final String source) {
		this.activity = activity;
		this.storeId = storeId;
		this.regionId = regionId;
		this.source = source;
	}

	@Override
	public void onSuccess(final List<OutOfStockItem> data) {
		activity.adapter.setItems(data);
		activity.loader.setVisibility(View.GONE);

		activity.errorRetryView.hide();
	}

	@Override
	public void onSubscribe(final Disposable d) {
		// Adding to the activity's composite lets its onDestroy cancel a load still in flight.
		activity.disposables.add(d);
		activity.loader.setVisibility(View.VISIBLE);
		activity.errorRetryView.hide();
	}

	@Override
	public void onError(final Throwable t) {
		activity.loader.setVisibility(View.GONE);

		final ApiError apiError = ApiError.from(activity, t);

		// When the activity's common handler takes the error, the loader stays hidden but no retry
		// view appears.
		if (activity.handleCommonError(apiError)) {
			return;
		}

		activity.errorRetryView.setErrorDescription(apiError.getMessage());
		activity.errorRetryView.setRetryText(activity.getString(R.string.general_retry));
		activity.errorRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				activity.loadData(storeId, regionId, source);
			}
		});

		activity.errorRetryView.show();
		activity.errorRetryView.bringToFront();
	}
}
