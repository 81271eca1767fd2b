/*
 * Shows one sale's totals and ordered items, and offers print, payment and void actions for it.
 * Location, area, table, order type and sales number come from the arguments set by newInstance
 * and are checked in onCreate. onViewCreated binds the views and keeps the content hidden.
 * loadSale then fetches the sale from OrderApi together with the cached sale items and hands the
 * result to SalesDetailObserver, which calls back into showSale or shows a retry view. The buttons
 * act on the sale field set during loading. Print and void run OrderApi calls whose subscriptions
 * join the shared CompositeDisposable, and their progress dialogs are also dismissed in onStop.
 */
package app.order.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.PaymentActivity;
import com.obtevia.xilnex.fnbgo.app.AppConfig;
import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;
import com.obtevia.xilnex.fnbgo.view.ErrorRetryView;

import app.adapter.OrderedItemAdapter;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.api.model.SaleDto;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.local.room.entity.SaleItem;
import app.order.dialog.VoidSaleDialog;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.app.core.order.mapper.SaleMapper;
import lib.pos.app.core.printer.PrinterHelper;
import lib.pos.app.core.settings.AppSettings;
import lib.pos.ui.DialogHelper;
import lib.kit.ui.LoadingHelper;

import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class SalesDetailFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_LOCATION_ID = "locId";
    private static final String KEY_LOCATION_NAME = "locName";
    private static final String KEY_TABLE_ID = "tableId";
    private static final String KEY_AREA_NAME = "areaName";
    private static final String KEY_ORDER_TYPE = "orderType";
    private static final String KEY_SALES_NO = "salesNo";
    private static final String KEY_IS_FROM_SALES_HISTORY = "isFromSalesHistory";
    /**
     * Settings singleton fetched in onViewCreated. It enables the payment and print buttons and
     * chooses how printBill prints.
     */
    private AppSettings posSettings;

    /**
     * Package-private so that SalesDetailObserver can hide it when loading fails.
     */
    LinearLayout salesDetailContainer;

    private TextView subTotalText;
    private TextView taxAmountText;
    private TextView serviceChargeText;
    private TextView deliveryChargeText;
    private TextView roundingAmountText;
    private TextView totalPriceText;
    private TextView salesNoText;

    private Button printButton;
    private Button paymentButton;
    private Button voidSaleButton;

    /**
     * Shown by SalesDetailObserver while the sale loads.
     */
    ProgressBar loaderView;

    ErrorRetryView errorRetryView;

    LinearLayout buttonContainer;
    RecyclerView orderedListView;
    private OrderedItemAdapter saleItemAdapter;

    private String locationId, locationName, areaName, tableId, salesNo;
    private OrderType orderType;
    /**
     * When true, an open sale shows the void button instead of the payment button.
     */
    private boolean isFromSalesHistory;;
    /**
     * Set inside loadSale's zip function on the io scheduler. It stays null until a load succeeds,
     * and each click action checks it before acting.
     */
    private OrderItem sale;

    /**
     * Read from AppConfig in onViewCreated and put before every amount in showSaleTotals.
     */
    private String currencySymbol;

    /**
     * Kept in a field so that the print callbacks and onStop can dismiss it.
     */
    private ProgressDialog printProgressDialog;

    /**
     * Kept in a field so that the void callbacks and onStop can dismiss it.
     */
    private ProgressDialog voidProgressDialog;

    /**
     * Holds the load, print and void subscriptions. It is disposed in onDestroy, so no callback of
     * those requests runs after that.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * tableId may be null except for dine-in orders. orderType goes in as a Serializable and is
     * cast back in onCreate.
     */
    public static SalesDetailFragment2 newInstance(String locationId, String locationName, String areaName, String tableId,
                                                  OrderType orderType, String salesNo, boolean isFromSalesHistory) {
        SalesDetailFragment2 fragment = new SalesDetailFragment2();
        Bundle args = new Bundle();
        {
            args.putString(KEY_LOCATION_ID, locationId);
            args.putString(KEY_LOCATION_NAME, locationName);
            args.putString(KEY_AREA_NAME, areaName);
            args.putString(KEY_TABLE_ID, tableId);
            args.putSerializable(KEY_ORDER_TYPE, orderType);
            args.putString(KEY_SALES_NO, salesNo);
            args.putBoolean(KEY_IS_FROM_SALES_HISTORY, isFromSalesHistory);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            locationId = getArguments().getString(KEY_LOCATION_ID);
            locationName = getArguments().getString(KEY_LOCATION_NAME);
            areaName = getArguments().getString(KEY_AREA_NAME);
            tableId = getArguments().getString(KEY_TABLE_ID);

            salesNo = getArguments().getString(KEY_SALES_NO);

            orderType = (OrderType) getArguments().getSerializable(KEY_ORDER_TYPE);
            isFromSalesHistory = getArguments().getBoolean(KEY_IS_FROM_SALES_HISTORY);

            // Fails fast for any order type: location id, location name and area name must all be
            // non-empty.
            if(TextUtils.isEmpty(locationId) ||
                    TextUtils.isEmpty(locationName) ||
                    TextUtils.isEmpty(areaName)) {
                throw new IllegalStateException("'locationId', 'locationName' and 'areaName' cannot be empty or null");
            }

            // Only dine-in needs a table id. Other order types may pass null.
            if(orderType == OrderType.DINE_IN && TextUtils.isEmpty(tableId)) {
                throw new IllegalStateException("'tableId' cannot be empty or null");
            }
        }
    }

    /**
     * The disabled look comes from multiplying the background by gray. Enabling removes the filter
     * again.
     */
    private void setPaymentButtonEnabled(boolean isEnabled) {
        Drawable paymentButtonDrawable = paymentButton.getBackground();

        if(isEnabled) {
            paymentButtonDrawable.setColorFilter(null);
        } else {
            paymentButtonDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }

        paymentButton.setEnabled(isEnabled);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_ordered_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currencySymbol = AppConfig.getCurrency(context);
        posSettings = AppSettings.getInstance();

        salesDetailContainer = (LinearLayout) view.findViewById(R.id.sales_detail_container);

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
        loaderView.setVisibility(View.GONE);

        errorRetryView = view.findViewById(R.id.error_retry_view);
        errorRetryView.hide();

        buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);

        printButton = view.findViewById(R.id.btn_print);
        printButton.setOnClickListener(this);

        paymentButton = view.findViewById(R.id.btn_payment);
        paymentButton.setOnClickListener(this);

        voidSaleButton = view.findViewById(R.id.btn_void_sale);
        voidSaleButton.setOnClickListener(this);

        orderedListView = (RecyclerView) view.findViewById(R.id.ordered_list_recycler_view);
        orderedListView.setLayoutManager(new LinearLayoutManager(context));

        saleItemAdapter = new OrderedItemAdapter(null);
        orderedListView.setAdapter(saleItemAdapter);

        // Payment follows the settings flag. Print is disabled only when the print mode equals
        // "Disable" exactly.
        setPaymentButtonEnabled(posSettings.isPaymentEnabled());
        printButton.setEnabled(!posSettings.getPrintMode().equals("Disable"));

        // The content stays hidden until showSale reveals it after loading. The buttons are shown
        // only for open sales.
        buttonContainer.setVisibility(View.GONE);
        salesDetailContainer.setVisibility(View.GONE);
        orderedListView.setVisibility(View.GONE);

        // Without a sales number nothing is loaded, and the screen stays empty.
        if (salesNo != null) {
            loadSale(salesNo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        disposables.dispose();
    }

    // Combines the sale from the server with the first cached sale item.
    final void loadSale(String salesNo) {
        // zip waits for both sources. If either one fails, the observer's onError runs instead.
        // The mapper's result is also stored in the sale field so the click handlers can use it.
        // Only the first cached row is attached, and an empty table leaves the sale item unset.
        // Both sources run on the io scheduler, and the result arrives on the main thread.
        Single.zip(OrderApi.getSale(getSession().getToken(), salesNo),
                AppDatabase.getInstance().saleItemDao().getAll(),
                new BiFunction<SaleDto, List<SaleItem>, OrderItem>() {
                    @Override
                    public OrderItem apply(SaleDto saleDto, List<SaleItem> saleItem) {
                        sale = SaleMapper.getInstance().map(saleDto);
                        if(saleItem.size() > 0) {
                            sale.setSaleItem(saleItem.get(0));
                        }
                        return sale;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SalesDetailObserver(this, salesNo));
    }

    /**
     * A null result still reveals the containers, but totals, items and buttons keep their earlier
     * state.
     */
    final void showSale(@Nullable OrderItem result) {
        if(result != null) {
            showSaleTotals(result);
            saleItemAdapter.setItems(result.getLineItems(), result.getPackageSalesDetails(), result.getModifiers());

            // The status is lowercased, so "OPEN" and "Open" both match. Any other status hides
            // the whole button container.
            switch (result.getStatus().toLowerCase()) {
                case "open":
                    buttonContainer.setVisibility(View.VISIBLE);

                    // An open sale reached from the sales history can only be voided. Otherwise it
                    // can only be paid.
                    if (isFromSalesHistory) {
                        paymentButton.setVisibility(View.GONE);
                        voidSaleButton.setVisibility(View.VISIBLE);
                    } else {
                        paymentButton.setVisibility(View.VISIBLE);
                        voidSaleButton.setVisibility(View.GONE);
                    }

                    break;
                default:
                    buttonContainer.setVisibility(View.GONE);
            }
        }

        salesDetailContainer.setVisibility(View.VISIBLE);
        orderedListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        Context context;
        int messageId;
        // Print and payment act only when a sale is loaded, and otherwise show a toast naming the
        // missing sale.
        switch (view.getId()) {
            case R.id.btn_print: {
                if(sale != null) {
                    printBill();
                } else {
                    context = getContext();
                    messageId = R.string.information_printer_no_sale;

                    Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.btn_payment: {
                if(sale != null) {
                    // Passes the table id, which may be null for orders that are not dine-in, and
                    // the sales number as a string.
                    PaymentActivity.start(getContext(), tableId, String.valueOf(sale.getSalesNo()));
                } else {
                    context = getContext();
                    messageId = R.string.information_payment_no_sale;

                    Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.btn_void_sale: {
                // The dialog opens even when no sale is loaded. The sale is checked only after a
                // reason is confirmed.
                VoidSaleDialog voidSaleDialog = new VoidSaleDialog(getContext(), new VoidSaleDialog.Listener() {
                    @Override
                    public void onConfirm(String reason) {
                        LoadingHelper.hideKeyboard(requireActivity());

                        if(sale != null) {
                            voidSale(String.valueOf(sale.getSalesNo()), reason);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.information_payment_no_sale), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                voidSaleDialog.show();

                break;
            }
        }
    }

    /**
     * Only these two modes print. "Generic" prints locally through PrinterHelper, the other sends
     * the sales number to OrderApi, and any other mode value does nothing.
     */
    private void printBill() {
        String printMode = posSettings.getPrintMode();
        // Mode values other than the two cases fall through without printing.
        switch (printMode) {
            case "Xilnex POS":
                printReceipt(String.valueOf(sale.getSalesNo()));
                break;
            case "Generic":
                PrinterHelper.printBill(context, sale);
                break;
        }
    }

    /**
     * The progress dialog opens in onSubscribe, on the subscribing thread, before the request runs
     * on the io scheduler.
     */
    private void printReceipt(String receiptNo) {
        OrderApi.printBill(getSession().getToken(), receiptNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                // The dialog may be null or already closed by onStop, so it is checked before
                // dismissing.
                if (printProgressDialog != null && printProgressDialog.isShowing()) {
                    printProgressDialog.dismiss();
                }

                DialogHelper.createAlert(context, getString(R.string.information_printer_print_bill), getString(R.string.information_printer_print_bill_success), true, getString(R.string.general_close), null).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);

                // Indeterminate and not cancelable, so it blocks the screen until a callback or
                // onStop closes it.
                printProgressDialog = ProgressDialog.show(context,
                        getString(R.string.information_printer_print_processing),
                        getString(R.string.general_loading),
                        true, false);
            }

            @Override
            public void onError(Throwable e) {
                if (printProgressDialog != null && printProgressDialog.isShowing()) {
                    printProgressDialog.dismiss();
                }

                // handleError gets the first chance at the error. Only when it returns false does
                // the failure alert show the message.
                ApiError error = ApiError.from(context, e);

                if(! handleError(error)) {
                    DialogHelper.createAlert(context, getString(R.string.information_printer_print_bill_failed), "Please try again\n\n(" + error.getMessage() + ")", false, getString(R.string.general_dismiss), null).show();
                }
            }
        });
    }

    /**
     * Each amount uses Locale.US with two decimals, so the decimal point stays a dot on any
     * device. For example, "$" and 12.5 give "$ 12.50".
     */
    private void showSaleTotals(OrderItem order) {
        salesNoText.setText(String.valueOf(order.getSalesNo()));

        subTotalText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getSubTotal()));
        taxAmountText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getTaxAmount()));
        serviceChargeText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getServiceCharge()));
        roundingAmountText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getRoundingAmount()));
        deliveryChargeText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getDeliveryCharge()));
        totalPriceText.setText(String.format(Locale.US, "%s %.2f", currencySymbol, order.getTotalPrice()));
    }

    private void voidSale(String saleId, String reason) {
        // Voids as the session user at this fragment's location, with the reason entered in the
        // dialog.
        OrderApi.voidSale(getSession().getToken(), saleId, getSession().getUserId(), locationId, reason, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        if (voidProgressDialog != null && voidProgressDialog.isShowing()) {
                            voidProgressDialog.dismiss();
                        }

                        // Closing the success alert finishes the host activity, which leaves the
                        // voided sale's screen.
                        DialogHelper.createAlert(context, getString(R.string.information_void_sale_title), getString(R.string.information_void_sale_success), false, getString(R.string.general_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requireActivity().finish();
                            }
                        }).show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                        voidProgressDialog = ProgressDialog.show(context,
                                getString(R.string.information_void_sale_title),
                                getString(R.string.information_void_sale_processing),
                                true, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same check as for the print dialog, since onStop may already have
                        // dismissed it.
                        if (voidProgressDialog != null && voidProgressDialog.isShowing()) {
                            voidProgressDialog.dismiss();
                        }

                        ApiError error = ApiError.from(context, e);

                        if(! handleError(error)) {
                            // Shown without a title, as the message alone.
                            DialogHelper.createAlert(context, null, error.getMessage(), false, getString(R.string.general_dismiss), null).show();
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();

        if (printProgressDialog != null && printProgressDialog.isShowing()) {
            printProgressDialog.dismiss();
        }

        if (voidProgressDialog != null && voidProgressDialog.isShowing()) {
            voidProgressDialog.dismiss();
        }
    }
}
