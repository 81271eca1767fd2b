/*
 * Shows the details of one sale and lets the user void it or change its status. onCreate reads and
 * checks the launch arguments, and onViewCreated binds the views and starts loadSale. loadSale
 * zips the server sale with cached sale items off the main thread and hands the result to
 * SaleLoadObserver, which calls showSale. The void and status buttons open dialogs whose
 * confirmations call voidSale or changeSaleStatus. Every request adds its disposable to one shared
 * CompositeDisposable and raises a progress dialog kept in a field. onDestroyView dismisses
 * dialogs still showing, and onDestroy disposes all pending requests.
 */
package app.order.detail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.AppConfig;
import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;
import com.obtevia.xilnex.fnbgo.view.ErrorRetryView;

import lib.pos.ui.DialogHelper;
import lib.kit.ui.LoadingHelper;
import lib.pos.network.DependencyInjector;
import app.adapter.OrderedItemAdapter;
import lib.pos.app.core.local.room.entity.SaleItem;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.api.model.SaleDto;
import app.order.dialog.SaleStatusDialog;
import app.order.dialog.VoidSaleDialog;
import lib.pos.app.core.order.mapper.SaleMapper;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.app.core.settings.AppSettings;

import java.util.List;
import java.util.Locale;

import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public class SalesDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are filled from the arguments in onCreate. salesNo selects the sale that onViewCreated
     * loads.
     */
    private String locationId, locationName, areaName, tableId, salesNo;
    private OrderType orderType;
    /**
     * Holds the last loaded sale, assigned inside the zip function in loadSale. It stays null
     * until a load succeeds, which is why both click paths check it before acting.
     */
    private OrderItem sale;
    private OrderedItemAdapter salesAdapter;
    RecyclerView orderedListView;
    MaterialCardView remarksContainer;
    LinearLayout buttonContainer;
    private TextView remarksText;
    /**
     * When true, the screen works as history: the amounts panel is shown and the status button is
     * disabled.
     */
    private boolean fromSalesHistory;
    LinearLayout saleDetailContainer;
    private TextView subTotalText;
    private TextView taxAmountText;
    private TextView serviceChargeText;
    private TextView deliveryChargeText;
    private TextView roundingAmountText;
    private TextView totalPriceText;
    private TextView salesNoText;
    /**
     * This currency label is prefixed to every amount. It is read from AppConfig in onViewCreated,
     * before the load starts.
     */
    private String currency;
    ProgressBar loaderView;
    ErrorRetryView errorRetryView;
    private Button voidSaleButton, changeStatusButton;
    private ProgressDialog voidProgressDialog;
    /**
     * Package-visible so SaleStatusCallback can assign and dismiss it.
     */
    ProgressDialog statusProgressDialog;

    /**
     * Holds the disposable of every request. It is disposed once, in onDestroy; after that,
     * anything added to it is disposed at once.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both sources are subscribed on the io scheduler, and the observer runs on the main thread.
     * Single.zip emits only after both succeed; if either fails, SaleLoadObserver.onError runs and
     * no sale is mapped.
     */
    final void loadSale(String saleNo) {
        // Combine the sale from the server with the first cached sale item
        Single.zip(OrderApi.getSale(getSession().getToken(), saleNo), AppDatabase.getInstance().saleItemDao().getAll(), new BiFunction<SaleDto, List<SaleItem>, OrderItem>() {
            @Override
            public OrderItem apply(SaleDto saleDto, List<SaleItem> saleItems) {
                // The sale field is written here on a background thread, before onSuccess delivers
                // the same object on the main thread.
                sale = SaleMapper.getInstance().map(saleDto);

                // Only the first cached SaleItem is attached. An empty table leaves the mapped
                // sale without one.
                if (saleItems.size() > 0) {
                    sale.setSaleItem(saleItems.get(0));
                }

                return sale;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaleLoadObserver(this, saleNo));
    }

    /**
     * Packs the arguments into a Bundle under the keys that onCreate reads back, with orderType
     * stored as a Serializable. onCreate throws if location id, location name or area name is
     * empty, or if tableId is empty for DINE_IN.
     */
    public static SalesDetailFragment newInstance(String locationId, String locationName, String areaName, String tableId, OrderType orderType, String salesNo, boolean fromSalesHistory) {
        SalesDetailFragment salesDetailFragment = new SalesDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("locId", locationId);
        arguments.putString("locName", locationName);
        arguments.putString("areaName", areaName);
        arguments.putString("tableId", tableId);
        arguments.putSerializable("orderType", orderType);
        arguments.putString("salesNo", salesNo);
        arguments.putBoolean("isFromSalesHistory", fromSalesHistory);
        salesDetailFragment.setArguments(arguments);
        return salesDetailFragment;
    }

    /**
     * Called on the main thread with a freshly loaded sale. Status checks lowercase the server
     * status first, so "Cancelled" and "cancelled" behave alike.
     */
    final void showSale(OrderItem sale) {
        orderedListView.setVisibility(View.VISIBLE);

        salesAdapter.setOrderInfo(sale.getLocationName(), sale.getTableName(), sale.getOrderTime());
        salesAdapter.setItems(sale.getLineItems(), sale.getPackageSalesDetails(), sale.getModifiers());

        showRemarks(sale);
        showAmounts(sale);

        // A cancelled sale hides both the void and status buttons.
        if ("cancelled".equals(sale.getStatus().toLowerCase())) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }

        // Only completed sales get a step label and colour. For example, step "Collect" on a sale
        // whose type is "Delivery" shows "Status : Delivering". A step outside the five cases
        // keeps its raw text and the positive colour.
        if ("completed".equals(sale.getStatus().toLowerCase())) {
            String status = sale.getStep();
            int statusColor = getResources().getColor(R.color.colorPositive);

            switch (sale.getStep()) {
                case "PickUp":
                    status = "Ready Pickup";
                    statusColor = getResources().getColor(R.color.orderStatusColorOrderReadyForPickup);
                    break;
                case "Collect":
                    if (sale.getSalesType().toLowerCase().equals("delivery")) {
                        status = "Delivering";
                        statusColor = getResources().getColor(R.color.orderStatusColorOrderDelivering);
                    } else {
                        status = "Collected";
                        statusColor = getResources().getColor(R.color.orderStatusColorOrderCollected);
                    }
                    break;
                case "Start":
                    status = "Preparing";
                    statusColor = getResources().getColor(R.color.orderStatusColorOrderPreparing);
                    break;
                case "Delivered":
                    status = "Delivered";
                    statusColor = getResources().getColor(R.color.orderStatusColorOrderDelivered);
                    break;
                case "Order":
                    status = "Order Received";
                    statusColor = getResources().getColor(R.color.orderStatusColorOrderReceived);
                    break;
            }

            changeStatusButton.setText(String.format(Locale.US, "Status : %s", status));
            // In history mode the button keeps its default background and only the label changes.
            if (!fromSalesHistory) changeStatusButton.setBackgroundColor(statusColor);
        }

        if (fromSalesHistory) {
            saleDetailContainer.setVisibility(View.VISIBLE);

            changeStatusButton.setEnabled(false);
            // In history mode an open sale hides the status button. Any other status leaves it
            // visible but disabled, so it acts as a label.
            if ("open".equals(sale.getStatus().toLowerCase())) {
                changeStatusButton.setVisibility(View.GONE);
            } else {
                changeStatusButton.setVisibility(View.VISIBLE);
            }
        } else {
            saleDetailContainer.setVisibility(View.GONE);

            changeStatusButton.setEnabled(true);
        }

        // Void permission comes from app settings and applies in both modes.
        voidSaleButton.setEnabled(AppSettings.getInstance().canVoidSale());

        loaderView.setVisibility(View.GONE);
        errorRetryView.hide();
    }

    private void showAmounts(OrderItem sale) {
        salesNoText.setText(String.valueOf(sale.getSalesNo()));
        // Every amount is formatted with Locale.US to two decimals. For example, currency "USD"
        // and 12.5 give "USD 12.50", with a dot separator whatever the device locale.
        subTotalText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getSubTotal()));
        taxAmountText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getTaxAmount()));
        serviceChargeText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getServiceCharge()));
        roundingAmountText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getRoundingAmount()));
        deliveryChargeText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getDeliveryCharge()));
        totalPriceText.setText(String.format(Locale.US, "%s %.2f", currency, sale.getTotalPrice()));
    }

    private void showRemarks(OrderItem sale) {
        // TextUtils.isEmpty treats null and "" alike, so either hides the remarks card.
        if (TextUtils.isEmpty(sale.getRemarks())) {
            remarksContainer.setVisibility(View.GONE);
        } else {
            remarksContainer.setVisibility(View.VISIBLE);
            remarksText.setText(sale.getRemarks());
        }
    }

    /**
     * Sends the chosen step for the sale number. The request runs on io, and SaleStatusCallback
     * handles the progress dialog and the result alerts on the main thread.
     */
    private void changeSaleStatus(String saleNo, String status) {
        OrderApi.changeStatus(getSession().getToken(), saleNo, status, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaleStatusCallback(this, saleNo));
    }

    /**
     * Sends the sale number as a string, along with the session user id, the location name from
     * the arguments and the reason the user typed. The observer below mirrors SaleStatusCallback
     * but uses the void dialog field.
     */
    private void voidSale(OrderItem sale, String reason) {
        OrderApi.voidSale(getSession().getToken(), String.valueOf(sale.getSalesNo()), getSession().getUserId(), locationName, reason, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                if (voidProgressDialog.isShowing()) voidProgressDialog.dismiss();

                DialogHelper.createAlert(context, getString(R.string.information_void_sale_title), getString(R.string.information_void_sale_success), false, getString(R.string.general_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the success alert's button finishes the whole hosting activity,
                        // not just this fragment.
                        requireActivity().finish();
                    }
                }).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);

                // The dialog is created before the request runs and stored in the field, so
                // onComplete, onError and onDestroyView can all dismiss it.
                voidProgressDialog = ProgressDialog.show(context, getString(R.string.information_void_sale_title), getString(R.string.information_void_sale_processing), true, false);
            }

            @Override
            public void onError(Throwable e) {
                if (voidProgressDialog.isShowing()) voidProgressDialog.dismiss();

                ApiError error = ApiError.from(context, e);
                // Only when handleError returns false is the failure shown here, with the error
                // message appended.
                if (!handleError(error)) {
                    DialogHelper.createAlert(context, getString(R.string.information_void_sale_failed), "Please try again\n\n(" + error.getMessage() + ")", false, getString(R.string.general_dismiss), null).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases this fragment's entries from the dependency registry as soon as its view is
        // gone.
        DependencyInjector.getInstance(context).getRegistry().release(this);

        // Each dialog field stays null until a request of that kind has subscribed, hence the null
        // checks.
        if (null != voidProgressDialog && voidProgressDialog.isShowing()) {
            voidProgressDialog.dismiss();
        }

        if (null != statusProgressDialog && statusProgressDialog.isShowing()) {
            statusProgressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currency = AppConfig.getCurrency(context);

        remarksContainer = view.findViewById(R.id.sales_remarks_container);
        remarksText = view.findViewById(R.id.sales_remarks_text);

        saleDetailContainer = view.findViewById(R.id.sales_detail_container);
        LinearLayout subTotalContainer = view.findViewById(R.id.sub_total_container);
        LinearLayout serviceChargeContainer = view.findViewById(R.id.service_charge_container);
        LinearLayout deliveryChargeContainer = view.findViewById(R.id.delivery_charge_container);
        LinearLayout taxContainer = view.findViewById(R.id.tax_container);
        LinearLayout roundingContainer = view.findViewById(R.id.rounding_container);

        subTotalText = view.findViewById(R.id.sub_total_text);
        serviceChargeText = view.findViewById(R.id.service_charge_text);
        deliveryChargeText = view.findViewById(R.id.delivery_charge_text);
        taxAmountText = view.findViewById(R.id.tax_amount_text);
        roundingAmountText = view.findViewById(R.id.rounding_amount_text);
        salesNoText = view.findViewById(R.id.sales_no_text);
        totalPriceText = view.findViewById(R.id.total_price_text);

        loaderView = view.findViewById(R.id.loader_view);
        // The loader and retry panel start hidden; SaleLoadObserver.onSubscribe shows the loader
        // once loading begins.
        loaderView.setVisibility(View.GONE);

        errorRetryView = view.findViewById(R.id.error_retry_view);
        errorRetryView.hide();

        buttonContainer = view.findViewById(R.id.button_container);

        voidSaleButton = view.findViewById(R.id.btn_void_sale);
        voidSaleButton.setOnClickListener(this);
        changeStatusButton = view.findViewById(R.id.btn_change_status);
        changeStatusButton.setOnClickListener(this);

        orderedListView = view.findViewById(R.id.ordered_list_recycler_view);
        orderedListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts without data; showSale fills in the order info and items later.
        salesAdapter = new OrderedItemAdapter(null);
        orderedListView.setAdapter(salesAdapter);

        // The load starts only after every view is bound, because the observer touches them as
        // soon as it subscribes.
        loadSale(salesNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are expected to come from newInstance; the fragment reads them without a
        // null check.
        locationId = getArguments().getString("locId");
        locationName = getArguments().getString("locName");
        areaName = getArguments().getString("areaName");
        tableId = getArguments().getString("tableId");
        salesNo = getArguments().getString("salesNo");
        orderType = (OrderType) getArguments().getSerializable("orderType");
        fromSalesHistory = getArguments().getBoolean("isFromSalesHistory");

        // Fails fast on missing location data, before any view is created or any request is made.
        if (TextUtils.isEmpty(locationId) || TextUtils.isEmpty(locationName) || TextUtils.isEmpty(areaName)) {
            throw new IllegalStateException("'locationId', 'locationName' and 'areaName' cannot be empty or null");
        }

        // Only dine-in orders require a table id; other order types may leave it empty.
        if (orderType == OrderType.DINE_IN) {
            if (TextUtils.isEmpty(tableId)) {
                throw new IllegalStateException("'tableId' cannot be empty or null");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_view_live_order_ordered_list, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any load, status or void request still running when the fragment itself is
        // destroyed.
        disposables.dispose();
    }

    @Override
    public void onClick(View view) {
        Dialog dialog;

        switch (view.getId()) {
            case R.id.btn_void_sale:
                dialog = new VoidSaleDialog(context, new VoidSaleDialog.Listener() {
                    @Override
                    public void onConfirm(String reason) {
                        LoadingHelper.hideKeyboard(requireActivity());

                        // The void dialog opens even before the sale has loaded, and the null
                        // check happens only at confirm time. The status button, by contrast,
                        // checks before opening its dialog.
                        if (sale != null) {
                            voidSale(sale, reason);
                        } else {
                            Toast.makeText(context, getString(R.string.information_payment_no_sale), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.btn_change_status:
                if (sale == null) {
                    Toast.makeText(context, getString(R.string.information_payment_no_sale), Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog = new SaleStatusDialog(context, sale, new SaleStatusDialog.Listener() {
                    @Override
                    public void onStatusSelected(String status) {
                        // Choosing the sale's current step sends nothing. For example, picking
                        // "Start" again on a sale already at "Start" is ignored.
                        if (!status.equals(sale.getStep())) {
                            changeSaleStatus(String.valueOf(sale.getSalesNo()), status);
                        }
                    }
                });
                break;
            default:
                return;
        }

        // Reached only from the two button cases, because the default case returns before a dialog
        // exists.
        dialog.show();
    }
}
