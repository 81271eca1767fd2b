/*
 * Hosts the order screen for one area and table. onCreate reads the launch extras written by
 * startForDelivery or startFromSales. When a sales number is present, checkSalesHasItems loads the
 * sale to decide whether items are in the cart before OrderPagerAdapter builds the tabs. The
 * options menu shows pax, table-change, kitchen-message, guest-check and reprint actions depending
 * on sales status, order type and whether the screen was opened from sales history. Network work
 * runs as RxJava chains subscribed on the io scheduler and observed on the main thread. Each
 * chain's disposable is collected in subscriptions and disposed in onDestroy, while onStop
 * dismisses all four progress dialogs.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;

import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import lib.pos.app.core.adapter.OrderPagerAdapter;
import lib.pos.app.core.api.model.OrderRider;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.api.model.PrintItem;
import lib.pos.app.core.api.model.PrintModifier;
import lib.pos.app.core.api.model.SaleDto;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.api.service.RiderRepository;
import lib.pos.app.core.dialog.ChangeTableDialog;
import lib.pos.app.core.dialog.PaxDialog;
import shared.platform.pos.ordering.data.CartManager;
import lib.pos.app.core.local.TableRepository;
import lib.pos.app.core.local.room.entity.SaleItem;
import lib.pos.app.core.local.table.DiningTable;
import lib.pos.app.core.order.mapper.SaleMapper;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.app.core.order.model.OrderLineItem;
import lib.pos.app.core.order.model.OrderModifier;
import lib.pos.app.core.printer.PrinterHelper;
import lib.pos.app.core.settings.AppSettings;
import lib.pos.app.core.widget.BadgeDrawable;
import lib.pos.network.DependencyInjector;
import lib.pos.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class TableOrderActivity extends BaseActivity {
    /**
     * Dismissed after the rider lookup succeeds or fails, and in onStop.
     */
    private ProgressDialog fetchDialog;
    /**
     * The pax menu icon, captured in onCreateOptionsMenu, so it stays null until the menu exists.
     * It is package-visible so PaxUpdateCallback can redraw its badge after a successful update.
     */
    LayerDrawable badgeIcon;
    private String accountId;
    private AppSettings session;
    private String storeId;
    private OrderType orderType;
    private String remark;
    private String salesNo;
    private String areaName;
    private String tableName;
    private String salesStatus;
    private String orderSource;
    private String deliveryType;
    private MenuItem changeTableItem;
    private MenuItem printGuestCheckItem;
    /**
     * The guest count. It is seeded from the pax extra, which is 0 when the activity is launched
     * for delivery because Bundle.getInt defaults to 0. The pax dialog changes it directly for a
     * new order, and PaxUpdateCallback changes it after a server update succeeds.
     */
    private int paxNumber;
    private MenuItem paxMenuItem;
    private MenuItem reprintReceiptItem;
    /**
     * When true, onCreateOptionsMenu hides the pax, kitchen-message and change-table actions
     * whatever the sales status is.
     */
    private boolean isFromSalesHistory;
    private TabLayout contentTabLayout;
    private ViewPager contentViewPager;
    private ProgressDialog loadingDialog;
    private ProgressDialog printDialog;
    private ProgressDialog updateDialog;
    private String customSalesType;

    private MenuItem kitchenMessageItem;
    /**
     * Collects the disposables of every Rx chain started here and in PaxUpdateCallback. It is
     * disposed once, in onDestroy, and a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Each dismiss helper checks for null and for isShowing, so callbacks and onStop can call it
     * whether or not that dialog was ever created.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dismissPrintDialog() {
        if (printDialog != null && printDialog.isShowing()) {
            printDialog.dismiss();
        }
    }

    private void dismissFetchDialog() {
        if (fetchDialog != null && fetchDialog.isShowing()) {
            fetchDialog.dismiss();
        }
    }

    /**
     * Package-visible and final so that PaxUpdateCallback can close the update dialog on either
     * outcome.
     */
    final void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    /**
     * Fetches the riders for this single sales number, copies the rider whose order number matches
     * onto the order, and prints it as a live order. A null or empty rider list prints the order
     * without a rider.
     */
    private void checkSelfDeliveryOrder(final OrderItem orderItem) {
        List<String> orderNoList = new ArrayList<>();
        // The sales number is turned into text with String.valueOf, the same form compared against
        // each rider's order number below.
        orderNoList.add(String.valueOf(orderItem.getSalesNo()));
        RiderRepository.getRiders(getCredential().getToken(), orderNoList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<OrderRider>>() {
                    @Override
                    public void onSuccess(List<OrderRider> response) {
                        dismissFetchDialog();
                        if (response != null && response.size() > 0) {
                            for (OrderRider orderNo : response) {
                                if (String.valueOf(orderItem.getSalesNo()).equals(orderNo.getOrderNo())) {
                                    orderItem.setRider(orderNo.getRider());
                                    printLiveOrder(orderItem);
                                }
                            }
                        } else {
                            printLiveOrder(orderItem);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscriptions.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This dismisses the fetch dialog before reporting the failure. Nothing is
                        // printed on this path.
                        dismissFetchDialog();
                        ApiError error = ApiError.from(TableOrderActivity.this, e);
                        if (!handleCommonError(error)) {
                            DialogHelper.createAlert(
                                    TableOrderActivity.this,
                                    null,
                                    error.getMessage() + "\nPlease try again",
                                    false,
                                    getString(R.string.general_dismiss),
                                    null
                            ).show();
                        }
                    }
                });
    }

    /**
     * Reads the sales number from the bundle, loads the sale and the local sale items together,
     * and merges them into one OrderItem. It then passes that item, the same bundle and the action
     * to handleReprintAction. A bundle without a sales number only shows a toast.
     */
    private void loadSalesAndPrint(final Bundle data, final String action) {
        String salesNo = data.getString("bundle_sales_no");
        if (salesNo == null) {
            Toast.makeText(
                    TableOrderActivity.this,
                    "Sales no cannot found",
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Single.zip emits only after both sources succeed, and a failure in either one goes
            // to onError, so no print happens then. Only the first stored SaleItem is attached,
            // and only when the local table holds any rows.
            Single.zip(
                    OrderApi.getSale(getCredential().getToken(), salesNo),
                    AppDatabase.getInstance().saleItemDao().getAll(),
                    new BiFunction<SaleDto, List<SaleItem>, OrderItem>() {
                        @Override
                        public OrderItem apply(
                                SaleDto sale,
                                List<SaleItem> saleItems
                        ) {
                            OrderItem item = SaleMapper.getInstance().map(sale);
                            if (saleItems.size() > 0) {
                                item.setSaleItem(saleItems.get(0));
                            }
                            return item;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<OrderItem>() {
                        @Override
                        public void onSuccess(OrderItem response) {
                            dismissLoadingDialog();
                            handleReprintAction(response, data, action);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            subscriptions.add(d);
                            // The loading dialog is shown at subscription, before the request
                            // runs, and both onSuccess and onError dismiss it.
                            showLoadingDialog(getString(R.string.general_loading));
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            ApiError error = ApiError.from(TableOrderActivity.this, e);
                            if (!handleCommonError(error)) {
                                DialogHelper.createAlert(
                                        TableOrderActivity.this,
                                        "An error occurred",
                                        "Cannot find particular sales\nPlease try again\n\n(" + error.getMessage() + ")",
                                        false,
                                        getString(R.string.general_close),
                                        null
                                ).show();
                            }
                        }
                    });
        }
    }

    /**
     * Decides how the pager starts. With no sales number, meaning a new order, the pager is built
     * at once with an empty cart. Otherwise it is built only after the sale loads. On the error
     * path only an alert is shown and setupViewPager is not called.
     */
    private void checkSalesHasItems(String salesNo) {
        if (salesNo == null) {
            setupViewPager(false);
        } else {
            Single.zip(
                    OrderApi.getSale(getCredential().getToken(), salesNo),
                    AppDatabase.getInstance().saleItemDao().getAll(),
                    new BiFunction<SaleDto, List<SaleItem>, OrderItem>() {
                        @Override
                        public OrderItem apply(
                                SaleDto sale,
                                List<SaleItem> saleItems
                        ) {
                            OrderItem item = SaleMapper.getInstance().map(sale);
                            if (saleItems.size() > 0) {
                                item.setSaleItem(saleItems.get(0));
                            }
                            return item;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<OrderItem>() {
                        @Override
                        public void onSuccess(OrderItem response) {
                            boolean hasItems = false;
                            // The loop stops at the first line flagged as in the cart. For
                            // example, lines flagged [false, true, false] give hasItems true after
                            // two checks, and a sale with no lines gives false.
                            for (OrderLineItem item : response.getLineItems()) {
                                if (item.isInCart()) {
                                    hasItems = true;
                                    break;
                                }
                            }
                            setupViewPager(hasItems);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            subscriptions.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ApiError error = ApiError.from(TableOrderActivity.this, e);
                            if (!handleCommonError(error)) {
                                DialogHelper.createAlert(
                                        TableOrderActivity.this,
                                        "An error occurred",
                                        "Cannot find particular sales\nPlease try again\n\n(" + error.getMessage() + ")",
                                        false,
                                        getString(R.string.general_close),
                                        null
                                ).show();
                            }
                        }
                    });
        }

    }

    /**
     * Hands all the launch-time order context to OrderPagerAdapter and links the tab layout to the
     * pager. contentTabLayout is set only here, so updateDetailsTab relies on this having run
     * first.
     */
    private void setupViewPager(boolean hasItemInCart) {
        OrderPagerAdapter viewPagerAdapter = new OrderPagerAdapter(
                getSupportFragmentManager(),
                this,
                accountId,
                storeId,
                areaName,
                tableName,
                salesNo,
                orderType,
                remark,
                salesStatus,
                orderSource,
                deliveryType,
                customSalesType,
                hasItemInCart,
                isFromSalesHistory
        );
        contentViewPager = findViewById(R.id.contentViewPager);
        contentViewPager.setAdapter(viewPagerAdapter);
        contentTabLayout = findViewById(R.id.contentTabLayout);
        contentTabLayout.setupWithViewPager(contentViewPager);
    }

    /**
     * Cancelling this dialog closes the whole activity. A choice made before any sale exists
     * changes only the local count and the badge. With a sales number, the choice goes to the
     * server through updatePax, and local state changes only after success.
     */
    private void showPaxDialog(final boolean fromResume) {
        new PaxDialog(
                this,
                paxNumber,
                fromResume,
                new PaxDialog.Listener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onPaxSelected(int pax) {
                        if (salesNo == null) {
                            paxNumber = pax;
                            setBadgeCount(TableOrderActivity.this, badgeIcon, String.valueOf(pax));
                        } else {
                            updatePax(pax);
                        }
                    }
                }
        ).show();
    }

    /**
     * Only the "Generic" print mode produces a receipt, and any other value falls through the
     * switch without printing. The print mode must not be null, because switching on a null String
     * throws NullPointerException.
     */
    private void printLiveOrder(final OrderItem item) {
        String printMode = session.getPrintMode();
        switch (printMode) {
            case "Generic":
                PrinterHelper.printReceipt(TableOrderActivity.this, item, null, null, true);
                break;
        }
    }

    /**
     * Turns the order's lines into PrintItems and sends a guest-check print request. The request
     * carries the order's sales number, allocation and pax, this activity's account, table and
     * order type, and the credential's name. An order with no lines shows a toast instead.
     */
    private void printGuestCheck(final OrderItem item) {
        String salesNo = String.valueOf(item.getSalesNo());
        String allocation = item.getAllocation();
        int pax = item.getPax();

        List<OrderLineItem> lineItems = item.getLineItems();
        if (lineItems.size() > 0) {
            List<PrintItem> printItems = toPrintItems(lineItems);
            OrderApi.printGuestCheck(
                    TableOrderActivity.this,
                    getCredential().getToken(),
                    salesNo,
                    accountId,
                    tableName,
                    printItems,
                    orderType,
                    getCredential().getName(),
                    null,
                    allocation,
                    false,
                    pax
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onComplete() {
                            dismissPrintDialog();
                            DialogHelper.createAlert(
                                    TableOrderActivity.this,
                                    getString(R.string.information_printer_print_guest_check),
                                    getString(R.string.information_printer_print_guest_check_success),
                                    true,
                                    getString(R.string.general_close),
                                    null
                            ).show();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            subscriptions.add(d);
                            // The print progress dialog appears at subscription, and both outcomes
                            // dismiss it before showing their alert.
                            showPrintProgressDialog(
                                    getString(R.string.information_printer_print_processing),
                                    getString(R.string.general_loading)
                            );
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissPrintDialog();
                            ApiError error = ApiError.from(TableOrderActivity.this, e);
                            if (!handleCommonError(error)) {
                                DialogHelper.createAlert(
                                        TableOrderActivity.this,
                                        getString(R.string.information_printer_print_guest_check_failed),
                                        "Please try again\n\n(" + error.getMessage() + ")",
                                        false,
                                        getString(R.string.general_dismiss),
                                        null
                                ).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(TableOrderActivity.this, "No item ordered at this moment", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Reuses the BadgeDrawable already held in the ic_badge layer when there is one, and otherwise
     * creates a new one. mutate() gives this LayerDrawable its own state before the layer is
     * replaced, so the count does not spread to other drawables loaded from the same resource. The
     * method is static so PaxUpdateCallback can call it with the activity's icon.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * All three show helpers use ProgressDialog.show with indeterminate true and cancelable false,
     * so the user cannot dismiss the dialog with back. Each flow must therefore call the matching
     * dismiss helper on success and on error.
     */
    private void showLoadingDialog(String message) {
        loadingDialog = ProgressDialog.show(
                this,
                null,
                message,
                true,
                false
        );
    }

    private void showPrintProgressDialog(String title, String message) {
        printDialog = ProgressDialog.show(
                this,
                title,
                message,
                true,
                false
        );
    }

    /**
     * Package-visible and final so that PaxUpdateCallback can show the dialog with its own title
     * while reusing the updateDialog field.
     */
    final void showUpdateProgressDialog(String title, String message) {
        updateDialog = ProgressDialog.show(
                this,
                title,
                message,
                true,
                false
        );
    }

    /**
     * Starts the screen with no sales number, pax, remark, status or source, so onCreate reads
     * null for those strings and 0 for pax. The screen then behaves as a new order: the pager is
     * built directly, and for dine-in orders onResume may prompt for pax.
     */
    public static void startForDelivery(Context context, String area, String table,
                                        OrderType orderType, String deliveryType, String customSalesType) {
        Intent intent = new Intent(context, TableOrderActivity.class);
        intent.putExtra("area_name_extra", area);
        intent.putExtra("table_name_extra", table);
        intent.putExtra("order_type_extra", orderType);
        intent.putExtra("delivery_type_extra", deliveryType);
        intent.putExtra("custom_sales_type_extra", customSalesType);
        context.startActivity(intent);
    }

    /**
     * Writes every extra that onCreate reads except the delivery type. The key strings here must
     * match those in onCreate exactly, or the values arrive as null, 0 or false.
     */
    public static void startFromSales(Context context, String area, String table, String salesNo,
                                      OrderType orderType, int pax, String remark, String salesStatus,
                                      String orderSource, String customSalesType, boolean isFromSalesHistory) {
        Intent intent = new Intent(context, TableOrderActivity.class);
        intent.putExtra("area_name_extra", area);
        intent.putExtra("table_name_extra", table);
        intent.putExtra("sales_no_extra", salesNo);
        intent.putExtra("order_type_extra", orderType);
        intent.putExtra("pax_number_extra", pax);
        intent.putExtra("remark_extra", remark);
        intent.putExtra("sales_status_extra", salesStatus);
        intent.putExtra("order_source_extra", orderSource);
        intent.putExtra("custom_sales_type_extra", customSalesType);
        intent.putExtra("is_from_sales_history_extra", isFromSalesHistory);
        context.startActivity(intent);
    }

    /**
     * Calls the superclass back handling directly, skipping this class's override, so the Keep and
     * Clear buttons can leave without bringing up the cart prompt again.
     */
    private void exitActivity() {
        super.onBackPressed();
    }

    /**
     * Maps each line and each of its modifiers one to one, turning numeric ids into strings and
     * passing quantity, price and remark through. For example, a line with two modifiers becomes
     * one PrintItem holding two PrintModifiers. An empty list gives an empty list.
     */
    private List<PrintItem> toPrintItems(List<OrderLineItem> items) {
        List<PrintItem> printItems = new ArrayList<>();

        for (OrderLineItem item : items) {
            List<PrintModifier> printModifiers = new ArrayList<>();
            for (OrderModifier m : item.getModifiers()) {
                printModifiers.add(
                        new PrintModifier(
                                String.valueOf(m.getModifierId()),
                                m.getModifierName(),
                                m.getQuantity(),
                                m.getPrice()
                        )
                );
            }

            printItems.add(
                    new PrintItem(
                            String.valueOf(item.getItemId()),
                            item.getItemName(),
                            item.getQuantity(),
                            item.getRemark(),
                            item.getPrice(),
                            printModifiers
                    )
            );
        }

        return printItems;
    }

    public int getPaxNumber() {
        return paxNumber;
    }

    /**
     * A null order shows a not-found alert. "action_print_guest_check" prints a guest check, and
     * "action_live_order_reprint" reprints a live order. Any other action string does nothing. For
     * a reprint, the order's sales type must be non-null, because toLowerCase is called on it.
     */
    public void handleReprintAction(OrderItem order, Bundle data, String action) {
        if (order == null) {
            DialogHelper.createAlert(
                    this,
                    "An error occurred",
                    "Cannot find particular sales\nPlease try again",
                    false,
                    getString(R.string.general_close),
                    null
            ).show();
        } else {
            switch (action) {
                case "action_print_guest_check":
                    printGuestCheck(order);
                    break;
                case "action_live_order_reprint":
                    // Self-delivery is matched ignoring spaces and case, so "Self Delivery" and
                    // "selfdelivery" both go through the rider lookup. The isEmpty check runs
                    // first, so a null provider never reaches replace.
                    if ("delivery".equals(order.getSalesType().toLowerCase())
                            && !TextUtils.isEmpty(order.getShippingProvider())
                            && "selfdelivery".equals(order.getShippingProvider().replace(" ", "").toLowerCase())
                    ) {
                        checkSelfDeliveryOrder(order);
                    } else {
                        printLiveOrder(order);
                    }
                    break;
            }
        }
    }

    public void setPaxNumber(int paxNumber) {
        this.paxNumber = paxNumber;
    }

    /**
     * Finds each tab whose text equals "DETAILS" and clears its custom view. When hasItems is
     * true, it installs view_custom_tab with the same title. The tab layout must already exist,
     * which means setupViewPager must have run.
     */
    public void updateDetailsTab(boolean hasItems) {
        CharSequence tabLabel = "DETAILS";
        for (int i = 0; i < contentTabLayout.getTabCount(); i++) {
            if (contentTabLayout.getTabAt(i).getText().equals(tabLabel)) {
                contentTabLayout.getTabAt(i).setCustomView(null);

                View tabView;
                if (hasItems) {
                    tabView = LayoutInflater
                            .from(this)
                            .inflate(R.layout.view_custom_tab, null);

                    TextView tabTitle = tabView.findViewById(R.id.tab_title);
                    tabTitle.setText(tabLabel);

                    contentTabLayout.getTabAt(i).setCustomView(tabView);
                }
            }
        }
    }

    /**
     * Sends the chosen pax together with the current sales number, table and order type.
     * PaxUpdateCallback then handles the progress dialog, the alerts, and applying the value
     * locally.
     */
    public void updatePax(int pax) {
        OrderApi.updateOrder(getCredential().getToken(), salesNo, tableName, orderType, pax)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PaxUpdateCallback(this, pax));
    }

    /**
     * Looks for cart items stored under this account, area and table. If there are any, it asks
     * whether to Keep them, which leaves with the cart intact, or Clear them, which empties that
     * cart and then leaves. The dialog is cancelable, so dismissing it keeps the user on this
     * screen.
     */
    @Override
    public void onBackPressed() {
        boolean hasOrderItemInCart = CartManager.getCartItems(
                session.getAccountId(),
                areaName,
                tableName
        ).size() > 0;
        if (hasOrderItemInCart) {
            DialogHelper.createChoiceDialog(
                    this,
                    "Remaining cart item(s) detected",
                    "Which action you want to perform before you leave?",
                    true,
                    "Keep",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitActivity();
                        }
                    },
                    "Clear",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CartManager.clearCart(
                                    session.getAccountId(),
                                    areaName,
                                    tableName
                            );
                            exitActivity();
                        }
                    }
            ).show();
        } else {
            exitActivity();
        }
    }

    /**
     * Throws when there are no extras, so the activity must be launched through startForDelivery
     * or startFromSales. accountId and storeId are read before checkSalesHasItems because
     * setupViewPager passes them to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_order);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new IllegalStateException("Use #start() method instead");
        } else {
            areaName = bundle.getString("area_name_extra");
            tableName = bundle.getString("table_name_extra");
            salesNo = bundle.getString("sales_no_extra");
            orderType = (OrderType) bundle.getSerializable("order_type_extra");
            remark = bundle.getString("remark_extra");
            paxNumber = bundle.getInt("pax_number_extra");
            salesStatus = bundle.getString("sales_status_extra");
            orderSource = bundle.getString("order_source_extra");
            deliveryType = bundle.getString("delivery_type_extra");
            customSalesType = bundle.getString("custom_sales_type_extra");
            isFromSalesHistory = bundle.getBoolean("is_from_sales_history_extra");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // tableName must be non-null here. An empty name gives the plain order title, and a
            // name such as "T5" gives the order title followed by " [T5]".
            if (tableName.isEmpty()) {
                getSupportActionBar().setTitle(getString(R.string.action_bar_title_order));
            } else {
                getSupportActionBar().setTitle(
                        getString(R.string.action_bar_title_order) + " [" + tableName + "]"
                );
            }
        }

        session = AppSettings.getInstance();
        accountId = session.getAccountId();
        storeId = session.getStoreId();

        checkSalesHasItems(salesNo);
    }

    /**
     * Hides every action first, then shows them by state. With no status and DINE_IN, only pax is
     * shown. With "open" and DINE_IN, pax, kitchen message, change table and guest check are
     * shown. Any other status with LIVE_ORDER shows reprint. A sales-history launch then hides
     * pax, kitchen message and change table again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_menu, menu);

        kitchenMessageItem = menu.findItem(R.id.action_message_kitchen);
        changeTableItem = menu.findItem(R.id.action_change_table);
        printGuestCheckItem = menu.findItem(R.id.action_print_guest_check);
        paxMenuItem = menu.findItem(R.id.action_pax);
        reprintReceiptItem = menu.findItem(R.id.action_reprint_receipt);
        // The cast requires the pax icon to be a LayerDrawable with an ic_badge layer. The badge
        // starts at the current paxNumber, for example "0" for a delivery launch.
        badgeIcon = (LayerDrawable) paxMenuItem.getIcon();
        setBadgeCount(this, badgeIcon, String.valueOf(paxNumber));
        paxMenuItem.setVisible(false);
        kitchenMessageItem.setVisible(false);
        changeTableItem.setVisible(false);
        printGuestCheckItem.setVisible(false);
        reprintReceiptItem.setVisible(false);

        if (salesStatus == null) {
            if (orderType == OrderType.DINE_IN) {
                paxMenuItem.setVisible(true);
            }
        } else {
            switch (salesStatus.toLowerCase()) {
                case "open":
                    if (orderType == OrderType.DINE_IN) {
                        paxMenuItem.setVisible(true);
                        kitchenMessageItem.setVisible(true);
                        changeTableItem.setVisible(true);
                        printGuestCheckItem.setVisible(true);
                    }
                    break;
                case "cancelled":
                case "completed":
                default:
                    if (orderType == OrderType.LIVE_ORDER) {
                        reprintReceiptItem.setVisible(true);
                    }
                    break;
            }
        }

        if (isFromSalesHistory) {
            paxMenuItem.setVisible(false);
            kitchenMessageItem.setVisible(false);
            changeTableItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here cancels every pending Rx chain, so no callback touches the activity after
        // it is destroyed.
        subscriptions.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String message;
        // Most branches return directly. Only the guest-check branch in non-local mode breaks out
        // to the shared message toast at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_pax:
                showPaxDialog(false);
                return true;
            case R.id.action_change_table:
                if (salesNo == null) {
                    Toast.makeText(
                            this.getBaseContext(),
                            getString(R.string.information_cart_update_order_table_no_sales),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    // The tables offered are those stored for this account. The choice goes to
                    // updateTable, while the area and current table are shown for context.
                    List<DiningTable> availableTables = TableRepository.getTables(session.getAccountId());
                    new ChangeTableDialog(
                            this,
                            areaName,
                            tableName,
                            availableTables,
                            new ChangeTableDialog.OnTableSelectedListener() {
                                @Override
                                public void onTableSelected(String tableName) {
                                    // This parameter hides the tableName field, so the chosen
                                    // table, not the current one, is sent.
                                    updateTable(tableName);
                                }
                            }
                    ).show();
                }
                return true;
            case R.id.action_message_kitchen:
                if (salesNo == null) {
                    Toast.makeText(
                            this.getBaseContext(),
                            getString(R.string.information_kitchen_message_no_sales),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {

                    final View popUp = getLayoutInflater().inflate(R.layout.dialog_view_kitchen_message, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(popUp);
                    builder.setTitle(R.string.kitchen_message_title);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    // SOFT_INPUT_ADJUST_RESIZE resizes the dialog when the keyboard opens, so the
                    // message field and buttons stay reachable.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    dialog.show();

                    final TextInputEditText etMessageKitchen = (TextInputEditText) popUp.findViewById(R.id.message_edit_text);
                    Button btn_send = (Button) popUp.findViewById(R.id.btn_send);
                    Button btn_cancel = (Button) popUp.findViewById(R.id.btn_cancel);

                    btn_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Non-empty text shows a toast and closes the dialog. Empty text keeps
                            // the dialog open and shows a prompt toast instead.
                            if (!TextUtils.isEmpty(etMessageKitchen.getText().toString())) {
                                Toast.makeText(
                                        getBaseContext(),
                                        R.string.kitchen_message_not_ready_description,
                                        Toast.LENGTH_SHORT
                                ).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(
                                        getBaseContext(),
                                                        getString(R.string.information_kitchen_message_empty),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                    });

                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
                return true;
            case R.id.action_print_guest_check:
                if (salesNo == null) {
                    Toast.makeText(
                            this.getBaseContext(),
                            "Please select table with sales no",
                            Toast.LENGTH_SHORT
                    ).show();
                    return true;
                } else if (!session.isLocalMode()) {
                    message = "This function only works with Local Mode";
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_sales_no", salesNo);
                    loadSalesAndPrint(
                            bundle,
                            "action_print_guest_check"
                    );
                    return true;
                }
                break;
            case R.id.action_reprint_receipt:
                // A reprint needs a LIVE_ORDER type, a sales number, and a print mode other than
                // "Disable". Each failing condition shows its own toast.
                if (OrderType.LIVE_ORDER == orderType) {
                    if (salesNo != null) {
                        if ("Disable".equals(session.getPrintMode())) {
                            message = "Please configure printing in setting first";
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("bundle_sales_no", salesNo);
                            loadSalesAndPrint(
                                    bundle,
                                    "action_live_order_reprint"
                            );
                        }
                        return true;
                    } else {
                        Toast.makeText(
                                this.getBaseContext(),
                                "Sales no cannot found",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } else {
                    message = "This function only works with LiveOrder";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a new dine-in order with the pax prompt enabled asks again each
        // time the screen returns to the foreground. session is set in onCreate, which runs before
        // this.
        if (salesStatus == null && OrderType.DINE_IN == orderType && session.isPaxPromptEnabled()) {
            showPaxDialog(true);
        }
    }

    @Override
    protected void onStop() {
        // Cancels queued requests tagged with this activity in the shared request queue and
        // dismisses all four progress dialogs, so none outlives the visible screen. The Rx chains
        // keep running until onDestroy.
        super.onStop();
        DependencyInjector
                .getInstance(this)
                .getRequestQueue()
                .cancelAll(this);

        dismissUpdateDialog();
        dismissPrintDialog();
        dismissLoadingDialog();
        dismissFetchDialog();
    }

    /**
     * Moves the order to newTable and keeps the current pax. On success, closing the alert
     * finishes the activity, and the local tableName field is never updated.
     */
    public void updateTable(String newTable) {
        OrderApi.updateOrder(getCredential().getToken(), salesNo, newTable, orderType, paxNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        dismissUpdateDialog();
                        DialogHelper.createAlert(
                                TableOrderActivity.this,
                                getString(R.string.information_cart_update_order_table),
                                getString(R.string.information_cart_update_order_table_success),
                                false,
                                getString(R.string.general_close),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                }
                        ).show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscriptions.add(d);
                        showUpdateProgressDialog(
                                getString(R.string.information_cart_update_order_table_processing),
                                getString(R.string.general_loading)
                        );
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissUpdateDialog();
                        ApiError error = ApiError.from(TableOrderActivity.this, e);
                        if (!handleCommonError(error)) {
                            DialogHelper.createAlert(
                                    TableOrderActivity.this,
                                    getString(R.string.information_cart_update_order_table_failed),
                                    "Please try again\n\n(" + error.getMessage() + ")",
                                    false,
                                    getString(R.string.general_close),
                                    null
                            ).show();
                        }
                    }
                });
    }
}
