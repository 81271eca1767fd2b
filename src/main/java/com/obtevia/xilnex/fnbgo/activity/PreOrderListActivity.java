/*
 * Shows the pre-orders for the next seven days at the current store, and opens one for table
 * ordering when tapped. Each load fires two third-party order queries at once, merges their
 * results and hands them to the adapter as mapped order items. An empty result or a failed request
 * replaces the list with a retry view that reloads. The lifecycle drives loading: every onResume
 * starts a fresh load, the refresh menu item does the same, and onStop disposes whatever request
 * is still in flight.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.view.ErrorRetryView;
import com.obtevia.xilnex.fnbgo.view.OrderItemCallbacks;

import shared.platform.util.DateFormatter;
import shared.platform.pos.ordering.adapter.PreOrderAdapter;
import shared.platform.pos.ordering.network.model.OrderResponse;
import lib.pos.app.core.api.model.OrderType;
import shared.platform.pos.ordering.network.model.ThirdPartyOrder;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.settings.AppSettings;
import shared.platform.pos.ordering.presentation.mapper.OrderMapper;
import shared.platform.pos.ordering.presentation.model.OrderItem;

import io.reactivex.MaybeObserver;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreOrderListActivity extends BaseActivity implements OrderItemCallbacks.PreOrderClickListener {

    private ProgressBar loadingBar;
    private ErrorRetryView errorRetryView;
    private RecyclerView recyclerView;
    private PreOrderAdapter adapter;
    private AppSettings settings;
    /**
     * Subscription of the latest load; replaced in onSubscribe and disposed by cancelRequest.
     */
    private Disposable disposable;

    /**
     * Disposes the running load so its callbacks no longer update the views; a null or
     * already-disposed subscription is left alone.
     */
    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Always cancels first, so a refresh, retry or second onResume never leaves two loads racing
     * to fill the same list.
     */
    private void loadPreOrders(String locationId) {
        cancelRequest();

        // range: from the start of tomorrow until the end of the seventh day from now
        Calendar c = Calendar.getInstance();
        // Example: called on a Monday at 15:30, c becomes Tuesday 00:00:00.000 and c2 the
        // following Monday 23:59:59.000.
        Calendar c2 = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        c2.add(Calendar.DAY_OF_MONTH, 7);
        c2.set(Calendar.HOUR_OF_DAY, 23);
        c2.set(Calendar.MINUTE, 59);
        c2.set(Calendar.SECOND, 59);
        c2.set(Calendar.MILLISECOND, 0);

        // Both queries share the token, date window, location and "completed" status; they differ
        // only in the sales channel tag and which store id from settings is sent.
        Single<OrderResponse> byoPreOrderRequest = OrderApi.getThirdPartyOrders(
                getCredential().getToken(),
                DateFormatter.format(c.getTime()),
                DateFormatter.format(c2.getTime()),
                locationId,
                "completed",
                "XILNEXBYODSALES",
                settings.getByodStoreId(),
                true);

        Single<OrderResponse> livePreOrderRequest = OrderApi.getThirdPartyOrders(
                getCredential().getToken(),
                DateFormatter.format(c.getTime()),
                DateFormatter.format(c2.getTime()),
                locationId,
                "completed",
                "XILNEXLIVESALES",
                settings.getLiveStoreId(),
                true);


        // zip waits for both responses; if either request fails, the combined stream fails and
        // onError runs instead of showing partial results.
        Single.zip(
                byoPreOrderRequest,
                livePreOrderRequest,
                new BiFunction<OrderResponse, OrderResponse, List<ThirdPartyOrder>>() {
                    @Override
                    public List<ThirdPartyOrder> apply(OrderResponse byoResponse, OrderResponse liveOrderResponse) {
                        // BYOD orders come first, then live orders; a null response or null order
                        // list adds nothing rather than failing.
                        List<ThirdPartyOrder> dataMassaged = new ArrayList<>();
                        if (byoResponse != null) {
                            if (byoResponse.getOrders() != null) {
                                dataMassaged.addAll(byoResponse.getOrders());
                            }
                        }
                        if (liveOrderResponse != null) {
                            if (liveOrderResponse.getOrders() != null) {
                                dataMassaged.addAll(liveOrderResponse.getOrders());
                            }
                        }
                        return dataMassaged;
                    }
                })
                .filter(new Predicate<List<ThirdPartyOrder>>() {
                    @Override
                    public boolean test(List<ThirdPartyOrder> thirdPartyOrders) {
                        if (thirdPartyOrders.size() > 0) {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<ThirdPartyOrder>>() {
                    @Override
                    public void onComplete() {
                        loadingBar.setVisibility(View.GONE);
                        adapter.setItems(null);

                        errorRetryView.setErrorDescription(getString(R.string.information_pre_order_no_item));
                        errorRetryView.setRetryText(getString(R.string.general_retry));
                        errorRetryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPreOrders(settings.getStoreId());
                            }
                        });
                        errorRetryView.show();
                        errorRetryView.bringToFront();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the subscription here lets cancelRequest stop this load before
                        // any result arrives.
                        disposable = d;
                        loadingBar.setVisibility(View.VISIBLE);
                        errorRetryView.hide();
                    }

                    @Override
                    public void onSuccess(List<ThirdPartyOrder> thirdPartyOrderList) {
                        loadingBar.setVisibility(View.GONE);
                        errorRetryView.hide();
                        // Converts the raw orders into the adapter's display model in one pass.
                        List<OrderItem> items = OrderMapper.getInstance().mapToOrderItems(thirdPartyOrderList);
                        adapter.setItems(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        adapter.setItems(null);

                        // The shared handler gets the first chance; only when it returns false is
                        // the error message shown with a retry button.
                        ApiError error = ApiError.from(PreOrderListActivity.this, e);
                        if (!handleCommonError(error)) {
                            errorRetryView.setErrorDescription(error.getMessage());
                            errorRetryView.setRetryText(getString(R.string.general_retry));
                            errorRetryView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPreOrders(settings.getStoreId());
                                }
                            });
                            errorRetryView.show();
                            errorRetryView.bringToFront();
                        }
                    }
                });
    }

    /**
     * Needs no extras; everything is loaded from settings and the API.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PreOrderListActivity.class);
        context.startActivity(starter);
    }

    /**
     * Opens the tapped pre-order as a live order at its area, table and location, passing the
     * pre-order invoice number along.
     */
    @Override
    public void onOrderItemClick(View view, String areaName, String tableId, int pax, String orderRef,
                                 String locationId, String preOrderInvoiceNumber) {
        TableOrderActivity.startFromSales(this,
                "live order",
                areaName,
                tableId,
                OrderType.LIVE_ORDER,
                pax,
                orderRef,
                locationId,
                preOrderInvoiceNumber,
                null,
                false);
    }

    /**
     * Binds the views and builds an empty adapter; no request is made here because onResume loads
     * straight after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.action_bar_title_pre_order_list));
        }

        settings = AppSettings.getInstance();

        loadingBar = (ProgressBar) findViewById(R.id.loader_view);
        loadingBar.setVisibility(View.GONE);
        errorRetryView = (ErrorRetryView) findViewById(R.id.error_retry_view);
        errorRetryView.hide();
        recyclerView = (RecyclerView) findViewById(R.id.pre_order_list_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no items; loadPreOrders fills or clears it later.
        adapter = new PreOrderAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_pre_order_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; refresh reloads with the store id from settings, the same location used
        // on resume and retry.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_refresh:
                loadPreOrders(settings.getStoreId());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads every time the screen becomes visible, so returning from an opened order shows the
     * current list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPreOrders(settings.getStoreId());
    }

    /**
     * Drops the in-flight load once the screen is hidden, so no callback updates the views of a
     * stopped activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelRequest();
    }
}
