/*
 * Shows orders fetched for the current store within a time window. The list reloads on a swipe,
 * after the filter dialog is applied, and once a minute while the screen is resumed. Each of these
 * triggers calls loadOrders, which cancels any fetch still running and builds the window and
 * filters from AppSettings. On the main thread it then fills the OrderAdapter, shows an
 * empty-state panel, or shows an error panel with a retry button. The fetch handle is replaced on
 * each load; the polling handle is created in onResume and released, with the fetch, in onPause.
 */
package app.order.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import shared.platform.util.DateFormatter;
import app.core.ordering.client.adapter.OrderAdapter;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import shared.platform.pos.ordering.network.model.OrderResponse;
import shared.platform.pos.ordering.network.model.ThirdPartyOrder;
import app.core.ordering.client.dialog.FilterDialog;
import shared.platform.pos.ordering.presentation.model.OrderItem;
import shared.platform.pos.ordering.presentation.mapper.OrderMapper;
import lib.pos.app.core.settings.AppSettings;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The view and session fields are bound in onViewCreated and stay null until then; the click
 * listener is used only for the filter label.
 */
public class ThirdPartyOrdersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Either handle may be null before its first subscription, which is why both dispose helpers
     * check for null before disposing.
     */
    private Disposable pollSubscription, fetchSubscription;
    private AppSettings session;
    private TextView syncInfoText;
    private TextView filterText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView orderRecycler;
    private OrderAdapter adapter;
    private LinearLayout errorContainer;
    private ImageView errorImage;
    private TextView errorMessageText;
    private Button errorRetryButton;
    private TextView tooltipText;

    /**
     * Cancelling the running fetch stops a late result from overwriting the list after a newer
     * request or after the fragment is paused.
     */
    private void disposeFetch() {
        if (fetchSubscription != null && !fetchSubscription.isDisposed()) {
            fetchSubscription.dispose();
        }
    }

    private void disposePolling() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
        }
    }

    public static ThirdPartyOrdersFragment newInstance() {
        return new ThirdPartyOrdersFragment();
    }

    private void loadOrders() {
        // Dropping the previous fetch first means overlapping triggers (poll tick, swipe, filter,
        // retry) leave only the newest request's result applied.
        disposeFetch();

        Calendar calender = Calendar.getInstance();
        Calendar toCalender = Calendar.getInstance();

        // With the time filter on, only the hour, minute, second and millisecond of the stored
        // start and end are copied onto today's date, so a stored 09:00 to 17:30 becomes today
        // 09:00 to today 17:30. Otherwise the window is now minus two hours to now plus two hours.
        // Calendar is lenient by default, so at 01:15 the hour becomes -1 and rolls back to 23:15
        // on the previous day.
        if (session.isTimeFilterEnabled()) {
            // user time filter
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(session.getFilterStartTime());
            calender.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
            calender.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
            calender.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
            calender.set(Calendar.MILLISECOND, tempCal.get(Calendar.MILLISECOND));

            tempCal = Calendar.getInstance();
            tempCal.setTime(session.getFilterEndTime());
            toCalender.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
            toCalender.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
            toCalender.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
            toCalender.set(Calendar.MILLISECOND, tempCal.get(Calendar.MILLISECOND));

        } else {
            // 2 hours prior
            calender.set(Calendar.HOUR_OF_DAY, calender.get(Calendar.HOUR_OF_DAY) - 2);

            // 2 hours later
            toCalender.set(Calendar.HOUR_OF_DAY, toCalender.get(Calendar.HOUR_OF_DAY) + 2);
        }

        String status;
        // An empty status is sent when the completed filter is off; only that filter maps to a
        // named status.
        if (session.isCompletedFilterEnabled()) {
            status = "completed";
        } else {
            status = "";
        }
        // Both window ends are formatted by DateFormatter; the constant source string and the
        // final true are passed the same way on every call.
        OrderApi.fetchOrders(session.getStoreId(), DateFormatter.format(calender.getTime()),
                DateFormatter.format(toCalender.getTime()), session.getOrderTypeFilter(), status, "XILNEXLIVESALES", session.getPlatformFilter(), true)

                .filter(new Predicate<OrderResponse>() {
                    @Override
                    public boolean test(OrderResponse orderResponse) throws Exception {
                        // A response with a null order list is dropped here, so the Maybe
                        // completes empty and onComplete shows the no-orders panel instead of
                        // onSuccess running.
                        return orderResponse.getOrders() != null;
                    }
                })

                .flatMap(new Function<OrderResponse, MaybeSource<? extends List<ThirdPartyOrder>>>() {
                    /**
                     * Applies a value to the function.
                     *
                     * @param orderResponse the value
                     * @return the result value
                     * @throws Exception on error
                     */
                    @Override
                    public MaybeSource<? extends List<ThirdPartyOrder>> apply(OrderResponse orderResponse) throws Exception {
                        // An empty but non-null list still reaches onSuccess, which leaves an
                        // empty adapter rather than showing the placeholder panel.
                        return Maybe.just(orderResponse.getOrders());
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<ThirdPartyOrder>>() {
                    @Override
                    public void onComplete() {
                        // Clears the adapter and shows the placeholder without a tooltip; the
                        // retry button is made INVISIBLE rather than GONE, so it keeps its space
                        // in the layout.
                        refreshLayout.setRefreshing(false);
                        adapter.setItems(null);
                        updateSyncInfo();

                        errorContainer.setVisibility(View.VISIBLE);
                        errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_3rd_party_placeholder));
                        errorMessageText.setText("No Orders from 3rdParty");
                        tooltipText.setVisibility(View.GONE);
                        errorRetryButton.setVisibility(View.INVISIBLE);
                    }

                    /***
                     * @param d the disposable
                     */
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is stored so disposeFetch can cancel this request; the
                        // spinner starts and any earlier empty or error panel is hidden before
                        // results arrive.
                        fetchSubscription = d;
                        refreshLayout.setRefreshing(true);
                        syncInfoText.setText("Fetching new order...");
                        errorContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<ThirdPartyOrder> orders) {
                        // Network orders are mapped to display items through the OrderMapper
                        // singleton before the adapter receives them.
                        refreshLayout.setRefreshing(false);
                        updateSyncInfo();
                        List<OrderItem> orderItems = OrderMapper.getInstance().mapToOrderItems(orders);
                        adapter.setItems(orderItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        // The list is cleared and the sync text refreshed before error handling,
                        // so stale rows are gone even when handleError consumes the error.
                        adapter.setItems(null);
                        updateSyncInfo();
                        ApiError error = ApiError.from(context, e);
                        // When handleError returns true, the error panel stays hidden as
                        // onSubscribe left it.
                        if (handleError(error)) {
                            return;
                        }
                        errorContainer.setVisibility(View.VISIBLE);
                        errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_error_placeholder));
                        // The API message appears in angle brackets after a fixed heading and a
                        // blank line.
                        errorMessageText.setText(String.format(Locale.US, "Error getting orders\n\n<%s>", error.getMessage()));
                        tooltipText.setVisibility(View.VISIBLE);
                        tooltipText.setText(R.string.information_error_persist_contact_support);
                        errorRetryButton.setVisibility(View.VISIBLE);
                        // Each error installs a new listener in place of the previous one; a retry
                        // runs a fresh loadOrders.
                        errorRetryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadOrders();
                            }
                        });
                    }
                });
    }

    /**
     * The header is rebuilt from the current time rather than from the request, repeating
     * loadOrders' window rule: two hours either side, or the stored filter times.
     */
    private void updateSyncInfo() {
        // Both formats use the default locale; the range shows hours and minutes, the sync time
        // adds seconds, e.g. Showing orders from 09:00 AM - 05:30 PM, then Last sync : 10:42:07
        // AM.
        SimpleDateFormat dateF = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateTimeF = new SimpleDateFormat("hh:mm:ss a");
        Calendar tempCal = Calendar.getInstance();
        Calendar fromCalender = Calendar.getInstance();
        Calendar toCalender = Calendar.getInstance();



        // 2 hours prior
        tempCal.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY) - 2);

        // 2 hours later
        toCalender.set(Calendar.HOUR_OF_DAY, toCalender.get(Calendar.HOUR_OF_DAY) + 2);
        Date currentTime = Calendar.getInstance().getTime();
        // With the filter on, the full stored dates are loaded, but only their times are printed,
        // matching the today-only window in loadOrders.
        if (session.isTimeFilterEnabled()) {
            fromCalender.setTime(session.getFilterStartTime());
            toCalender.setTime(session.getFilterEndTime());
        } else {
            fromCalender.setTime(tempCal.getTime());
        }
        syncInfoText.setText(String.format(Locale.US, "Showing orders from %s - %s\nLast sync : %s", dateF.format(fromCalender.getTime()), dateF.format(toCalender.getTime()), dateTimeF.format(currentTime)));
    }

    // Reloads the orders every minute, starting shortly after subscription
    private void startPolling() {
        // The first tick comes 500 ms after subscribing, then one every 60000 ms; a fetch still
        // running when the next tick fires is cancelled by that tick's loadOrders.
        Observable.interval(500L, 60000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        pollSubscription = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        loadOrders();
                    }

                    // Observable.interval neither completes nor errors on its own, so the timer
                    // stops only when pollSubscription is disposed.
                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Polling and fetching are already stopped in onPause, which runs before the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle args) {
        super.onViewCreated(v, args);
        // The settings object is kept, not its values, so filter changes are read by the next
        // load.
        session = AppSettings.getInstance();

        syncInfoText = v.findViewById(R.id.sync_info_text);
        filterText = v.findViewById(R.id.filter_text);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        orderRecycler = v.findViewById(R.id.third_party_order_recycler_view);
        errorContainer = v.findViewById(R.id.error_container);
        errorImage = v.findViewById(R.id.error_image);
        errorMessageText = v.findViewById(R.id.error_message_text);
        errorRetryButton = v.findViewById(R.id.error_retry_button);
        tooltipText = v.findViewById(R.id.tooltip_text);
        errorContainer.setVisibility(View.GONE);
        filterText.setOnClickListener(this);
        // The adapter starts empty; the first loadOrders below fills it.
        adapter = new OrderAdapter(null);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context));
        orderRecycler.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        // This is the initial load; onResume then starts polling, whose first tick about 500 ms
        // later loads again.
        loadOrders();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater parent, @Nullable ViewGroup v, @Nullable Bundle args) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        return parent.inflate(R.layout.fragment_third_party_order, v, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_text) {
            // Applying the filter reloads at once instead of waiting for the next poll tick.
            new FilterDialog(context, new FilterDialog.FilterListener() {
                @Override
                public void onFilterApplied() {
                    loadOrders();
                }
            }).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both subscriptions end here so nothing updates the views while the fragment is paused;
        // onResume restarts only the polling.
        disposePolling();
        disposeFetch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check prevents a second timer when the current one is still active; after onPause
        // its handle is disposed, so polling restarts.
        if (pollSubscription == null || pollSubscription.isDisposed()) {
            startPolling();
        }
    }
}
