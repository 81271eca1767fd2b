/*
 * Shows one order's customer details and bill amounts and, for delivery orders with an outside
 * shipping provider, a live rider status. onCreate reads and checks the bundle that newInstance
 * builds. onViewCreated finds the views and calls loadOrderDetails, which zips the remote sale
 * with the first locally stored sale item on an IO thread and hands the result to
 * DetailsLoadObserver on the main thread. That observer calls bindOrder, which picks a bind method
 * from the sale type string and fills the amount panel. The delivery binder may start
 * loadShippingStatus, whose result showRiderStatus turns into a title, color and description. The
 * order field is set inside the zip function and read by the click handlers, and every
 * subscription sits in disposables until onDestroy.
 */
package app.order.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.TableOrderActivity;
import com.obtevia.xilnex.fnbgo.app.AppConfig;
import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;
import com.obtevia.xilnex.fnbgo.view.ErrorRetryView;

import shared.platform.util.DateFormatter;
import lib.pos.network.DependencyInjector;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.api.model.SaleDto;
import ext.kit.food.app.data.model.SalesInfo;
import ext.kit.food.app.data.model.ShippingInfo;
import ext.kit.food.app.dialog.ShippingProviderDialog;
import lib.pos.app.core.order.mapper.SaleMapper;
import ext.kit.food.app.domain.model.DeliveryStatus;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.app.core.settings.AppSettings;
import lib.pos.app.core.local.room.entity.SaleItem;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each subscription adds its handle here in its onSubscribe callback, so the single call in onDestroy covers
     * both the order load and the shipping-status load.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read from the arguments in onCreate and used only there, to require a table id for DINE_IN.
     * The layout is chosen from the loaded sale's type string, not from this value.
     */
    private OrderType orderType;
    /**
     * Assigned inside the zip function in loadOrderDetails, off the main thread, and stays null
     * until the first load returns. The email and contact handlers check for null for that reason.
     */
    private OrderItem order;
    /**
     * Its business date, when non-null, goes into the email subject and the prefilled message text
     * in onClick.
     */
    private AppSettings storeConfig;
    /**
     * Prefix for every amount in bindAmounts, separated from the number by one space.
     */
    private String currencyCode;
    /**
     * Set in onCreate, which throws when it is empty. onViewCreated loads this number, and
     * RetryListener reloads it through the observer's copy.
     */
    private String salesNo;

    /**
     * Package-private, like salesDetailContainer, loaderView and errorRetryView, so
     * DetailsLoadObserver can switch the loading, content and error states directly.
     */
    LinearLayout customerDetailsContainer;
    private CardView nameContainer;
    private TextView nameText;
    private CardView contactContainer;
    private TextView contactText;
    private CardView emailContainer;
    private TextView emailText;

    private CardView pickUpTimeContainer;
    private TextView pickUpTimeText;

    private CardView shippingRemarkContainer;
    private TextView shippingRemarkText;

    private CardView deliveryTimeContainer;
    private TextView deliveryTimeText;

    private CardView shippingProviderContainer;
    private TextView shippingProviderText;

    /**
     * Shimmer over the provider description while loadShippingStatus runs. It is started in that
     * call's onSubscribe and stopped on either outcome.
     */
    private ShimmerFrameLayout descriptionShimmerLayout;
    private LinearLayout shippingProviderDescriptionContainer;
    private TextView shippingProviderDescriptionText;

    /**
     * Shimmer over the rider status title. It follows the same start and stop points as
     * descriptionShimmerLayout.
     */
    private ShimmerFrameLayout shimmerFrameLayout;
    private MaterialCardView riderStatusContainer;
    private TextView riderStatusText;

    private CardView shippingStatusContainer;
    private TextView shippingStatusText;

    private CardView addressContainer;
    private TextView addressText;

    LinearLayout salesDetailContainer;
    private TextView salesNoText;
    private TextView subTotalText;
    private TextView taxAmountText;
    private TextView serviceChargeText;
    private TextView deliveryChargeText;
    private TextView roundingAmountText;
    private TextView totalPriceText;

    ProgressBar loaderView;
    ErrorRetryView errorRetryView;

    @Override
    public void onStop() {
        super.onStop();
        DependencyInjector.getInstance(context).getRegistry().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view creation, so every amount bound afterwards uses this code.
        currencyCode = AppConfig.getCurrency(context);
        storeConfig = AppSettings.getInstance();

        // Initialize View
        // Order panel
        customerDetailsContainer = view.findViewById(R.id.customer_details_container);
        nameContainer = view.findViewById(R.id.customer_name_container);
        contactContainer = view.findViewById(R.id.customer_contact_container);
        emailContainer = view.findViewById(R.id.customer_email_container);
        pickUpTimeContainer = view.findViewById(R.id.pick_up_time_container);
        shippingRemarkContainer = view.findViewById(R.id.shipping_remark_container);
        deliveryTimeContainer = view.findViewById(R.id.delivery_time_container);
        shippingProviderContainer = view.findViewById(R.id.shipping_provider_container);
        shippingStatusContainer = view.findViewById(R.id.shipping_status_container);
        addressContainer = view.findViewById(R.id.shipping_address_container);
        shimmerFrameLayout = view.findViewById(R.id.delivery_rider_status_shimmer_layout);
        riderStatusContainer = view.findViewById(R.id.delivery_rider_status_container);
        riderStatusText = view.findViewById(R.id.delivery_rider_status_text);
        nameText = view.findViewById(R.id.customer_name_text);
        contactText = view.findViewById(R.id.customer_contact_text);
        emailText = view.findViewById(R.id.customer_email_text);
        TextView pickUpTimeLabel = view.findViewById(R.id.pick_up_time_label);
        pickUpTimeText = view.findViewById(R.id.pick_up_time_text);
        shippingRemarkText = view.findViewById(R.id.shipping_remark_text);
        deliveryTimeText = view.findViewById(R.id.delivery_time_text);
        shippingProviderText = view.findViewById(R.id.shipping_provider_text);
        shippingProviderDescriptionText = view.findViewById(R.id.shipping_provider_description);
        descriptionShimmerLayout = view.findViewById(R.id.shipping_provider_description_shimmer_layout);
        shippingProviderDescriptionContainer = view.findViewById(R.id.shipping_provider_description_container);
        shippingStatusText = view.findViewById(R.id.shipping_status_text);
        addressText = view.findViewById(R.id.shipping_address_text);
        // Transaction panel
        salesDetailContainer = view.findViewById(R.id.sales_detail_container);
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

        // Only the contact and email cards get listeners here. The provider description area gets
        // its listener later, in showRiderStatusView, once a shipping status has loaded.
        contactContainer.setOnClickListener(this);
        emailContainer.setOnClickListener(this);

        loaderView = view.findViewById(R.id.loader_view);
        // Starts hidden. DetailsLoadObserver.onSubscribe shows it as soon as the load subscribes.
        loaderView.setVisibility(View.GONE);
        errorRetryView = view.findViewById(R.id.error_retry_view);

        // hide error retry and load the order
        errorRetryView.hide();
        // salesNo is the value onCreate read and required to be non-empty.
        loadOrderDetails(salesNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get data from arguments
        if (getArguments() == null) {
            throw new NullPointerException("Bundle cannot be null");
        }

        String locationId = getArguments().getString("locId");
        String areaName = getArguments().getString("areaName");
        String tableId = getArguments().getString("tableId");
        salesNo = getArguments().getString("salesNo");
        // getSerializable returns null when the key is missing, which passes every check below
        // because null never equals DINE_IN.
        orderType = (OrderType) getArguments().getSerializable("orderType");

        // validate data
        if (TextUtils.isEmpty(locationId)
                || TextUtils.isEmpty(areaName)
                || TextUtils.isEmpty(salesNo)) {
            throw new IllegalStateException("'locationId', 'areaName' and 'salesNo' cannot be empty or null");
        }

        // Only dine-in needs a table. Other order types pass with a null or empty tableId, as
        // newInstance allows.
        if (orderType == OrderType.DINE_IN && TextUtils.isEmpty(tableId)) {
            throw new IllegalStateException("'tableId' cannot be empty or null");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_customer_details, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear any subscriptions
        disposables.dispose();
    }

    /**
     * Package-private and final so RetryListener can call it with the stored sales number. zip
     * emits only when both the API sale and the local item list succeed. The first error from
     * either source goes to DetailsLoadObserver.onError, which may show the retry view. The work
     * runs on Schedulers.io and the result is delivered on the main thread.
     */
    final void loadOrderDetails(String salesNumber) {
        // combine the sale with the first locally stored sale item
        Single.zip(OrderApi.getSale(getSession().getToken(), salesNumber),
                AppDatabase.getInstance().saleItemDao().getAll(),
                new BiFunction<SaleDto, List<SaleItem>, OrderItem>() {
                    @Override
                    public OrderItem apply(SaleDto sale, List<SaleItem> saleItems) {
                        // Sets the field as well as returning the value, so the click handlers see
                        // the same order the views are bound to. Because this runs on the IO
                        // thread, the field changes before onSuccess binds it.
                        order = SaleMapper.getInstance().map(sale);
                        // An empty local table leaves the sale item unset. With several rows, only
                        // the row at index 0 is attached; nothing here compares it with
                        // salesNumber.
                        if (saleItems.size() > 0) {
                            order.setSaleItem(saleItems.get(0));
                        }
                        return order;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailsLoadObserver(this, salesNumber));
    }

    /**
     * Called from bindDeliveryDetails only for a provider other than self delivery that has a
     * tracking number. Both calls use the same tracking number, and zip builds one DeliveryStatus
     * only when both succeed. A failure of either call goes to onError.
     */
    private void loadShippingStatus(String trackingNumber) {
        // combine sales with shipping info and load
        Single.zip(OrderApi.getSalesInfo(getSession().getToken(), trackingNumber),
                OrderApi.getShippingInfo(getSession().getToken(), trackingNumber),
                new BiFunction<SalesInfo, ShippingInfo, DeliveryStatus>() {
                    @Override
                    public DeliveryStatus apply(SalesInfo salesInfo, ShippingInfo shippingInfo) {
                        return new DeliveryStatus(salesInfo, shippingInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<DeliveryStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the handle lets onDestroy cancel this call. Both shimmers then
                        // run until success or error stops them.
                        disposables.add(d);
                        shimmerFrameLayout.startShimmer();
                        descriptionShimmerLayout.startShimmer();
                    }

                    @Override
                    public void onSuccess(DeliveryStatus deliveryStatus) {
                        // show rider status
                        showRiderStatus(deliveryStatus);
                    }

                    @Override
                    public void onError(Throwable e) {
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.hideShimmer();
                        descriptionShimmerLayout.stopShimmer();
                        descriptionShimmerLayout.hideShimmer();
                        ApiError error = ApiError.from(context, e);
                        String message = "Something went wrong, please try again";
                        message += "\n" + error.getMessage();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Turns the status string into a title, color and description. 'Pickup', 'Delivered', and
     * 'Success' with a confirmed rider share the confirmed title, completed color and tracking
     * text. 'Success' without a rider shows the pending search title and text. 'Cancel' and any
     * other string fall to the failed branch and set isFailed. Matching is case-sensitive, so
     * 'pickup' counts as failed, and getStatus() must not be null because a string switch on null
     * throws.
     */
    private void showRiderStatus(DeliveryStatus deliveryStatus) {
        String title;
        String statusDescription;
        int statusColor;
        boolean isFailed = false;

        switch (deliveryStatus.getStatus()) {
            case "Pickup": {
                title = context.getString(R.string.information_delivery_status_rider_confirmed_label);
                statusColor = context.getResources().getColor(R.color.deliveryRiderStatusColorCompleted);
                // With tracking number T1, the description reads 'Tracking No:' on one line and
                // 'T1' on the next.
                statusDescription = String.format(Locale.US, "Tracking No:\n%s", deliveryStatus.getTrackingNo());
                break;
            }
            // Where default sits among the cases does not matter: 'Delivered' and 'Success' are
            // still matched by exact value, and only unmatched strings reach this branch.
            case "Cancel":
            default: {
                title = context.getString(R.string.information_delivery_status_rejected_label);
                statusColor = context.getResources().getColor(R.color.deliveryRiderStatusColorFailed);
                statusDescription = context.getString(R.string.information_delivery_status_rejected_description_label);
                isFailed = true;
                break;
            }
            case "Delivered": {
                title = context.getString(R.string.information_delivery_status_rider_confirmed_label);
                statusColor = context.getResources().getColor(R.color.deliveryRiderStatusColorCompleted);
                statusDescription = String.format(Locale.US, "Tracking No:\n%s", deliveryStatus.getTrackingNo());
                break;
            }
            case "Success": {
                // check if rider is confirmed then show success else show search for rider
                if (deliveryStatus.isRiderConfirmed()) {
                    title = context.getString(R.string.information_delivery_status_rider_confirmed_label);
                    statusColor = context.getResources().getColor(R.color.deliveryRiderStatusColorCompleted);
                    statusDescription = String.format(Locale.US, "Tracking No:\n%s", deliveryStatus.getTrackingNo());
                } else {
                    title = context.getString(R.string.information_delivery_status_search_for_rider_label);
                    statusColor = context.getResources().getColor(R.color.deliveryRiderStatusColorPending);
                    statusDescription = context.getString(R.string.information_delivery_status_search_for_rider_description_label);
                }
                break;
            }
        }

        showRiderStatusView(isFailed, title, statusColor, statusDescription);
    }

    /**
     * Ends the loading state in the order the views need. It stops and hides both shimmers, then
     * makes the description area tappable, so onClick can open ShippingProviderDialog. When the
     * host is TableOrderActivity, isFailed goes to updateDetailsTab; with any other host that step
     * is skipped.
     */
    private void showRiderStatusView(boolean isFailed, String title, int statusColor, String statusDescription) {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.hideShimmer();
        descriptionShimmerLayout.stopShimmer();
        descriptionShimmerLayout.hideShimmer();
        shippingProviderDescriptionContainer.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof TableOrderActivity) {
            ((TableOrderActivity) activity).updateDetailsTab(isFailed);
        }

        riderStatusText.setText(title);
        // The status color fills the title's background, not its text.
        riderStatusText.setBackgroundColor(statusColor);
        shippingProviderDescriptionText.setText(statusDescription);
    }

    /**
     * Runs after DetailsLoadObserver.onSuccess has hidden the loader. Both panels become visible before
     * they are filled.
     */
    final void bindOrder(OrderItem order) {
        // show customer details
        customerDetailsContainer.setVisibility(View.VISIBLE);
        bindOrderType(order);
        salesDetailContainer.setVisibility(View.VISIBLE);
        // set bill amounts
        bindAmounts(order);
    }

    /**
     * Uses the loaded order's type string, not the orderType argument from the bundle. It is
     * lowercased first, so 'Delivery' and 'DELIVERY' both pick delivery. 'dine in' and any unknown
     * type get the basic layout. getSalesType() must not be null. Each bind method sets all nine
     * customer containers to VISIBLE or GONE, so rebinding never leaves a panel from a previous
     * order type.
     */
    private void bindOrderType(OrderItem order) {
        switch (order.getSalesType().toLowerCase()) {
            case "delivery": {
                bindDeliveryDetails(order);
                break;
            }
            case "drive thru": {
                bindDriveThruDetails(order);
                break;
            }
            case "take away": {
                bindTakeAwayDetails(order);
                break;
            }
            case "dine in":
            default: {
                bindBasicDetails(order);
                break;
            }
        }
    }

    /**
     * Fills all six rows of the transaction panel whatever the order type; nothing here hides a
     * zero amount. Each amount is formatted with Locale.US and two decimals, so the decimal mark
     * is always a dot. For example, code C with a subtotal of 3.456 gives 'C 3.46', and 0 gives 'C
     * 0.00'.
     */
    private void bindAmounts(OrderItem order) {
        // The sales number, as plain text rather than an amount.
        salesNoText.setText(String.valueOf(order.getSalesNo()));
        subTotalText.setText(String.format(Locale.US, "%s %.2f", currencyCode, order.getSubTotal()));
        taxAmountText.setText(String.format(Locale.US, "%s %.2f",
                currencyCode, order.getTaxAmount()));
        serviceChargeText.setText(String.format(Locale.US, "%s %.2f",
                currencyCode, order.getServiceCharge()));
        roundingAmountText.setText(String.format(Locale.US, "%s %.2f",
                currencyCode, order.getRoundingAmount()));
        deliveryChargeText.setText(String.format(Locale.US, "%s %.2f",
                currencyCode, order.getDeliveryCharge()));
        totalPriceText.setText(String.format(Locale.US, "%s %.2f",
                currencyCode, order.getTotalPrice()));
    }

    /**
     * Fills the delivery layout with customer fields, pick-up and delivery windows, provider and
     * rider status, shipping status and a joined address. Each part shows only when its value is
     * non-empty, or non-null for dates and shipping info. The shipping remark is always hidden
     * here. getCustomer() must not be null. The SimpleDateFormat objects are made per call and use
     * the default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private void bindDeliveryDetails(OrderItem order) {
        // hide shipping remark
        shippingRemarkContainer.setVisibility(View.GONE);
        // set or hide name
        if (TextUtils.isEmpty(order.getCustomer().getCustomerName())) {
            nameContainer.setVisibility(View.GONE);
        } else {
            nameContainer.setVisibility(View.VISIBLE);
            nameText.setText(order.getCustomer().getCustomerName());
        }

        // set or hide contact
        if (TextUtils.isEmpty(order.getCustomer().getCustomerContact())) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            contactText.setText(order.getCustomer().getCustomerContact());
        }

        // set or hide email
        if (TextUtils.isEmpty(order.getCustomer().getCustomerEmail())) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(order.getCustomer().getCustomerEmail());
        }

        // set or hide start date
        if (order.getPickUpTime() == null) {
            pickUpTimeContainer.setVisibility(View.GONE);
        } else {
            pickUpTimeContainer.setVisibility(View.VISIBLE);
            Date endTime = order.getPickUpTime();
            if (endTime != null) {
                Calendar endDateTime = Calendar.getInstance();
                endDateTime.setTime(endTime);
                // The window ends 30 minutes after the stored time. Calendar carries into the next
                // hour or day, so 11:45 PM gives 12:15 AM.
                endDateTime.add(Calendar.MINUTE, 30);
                endTime = endDateTime.getTime();
            }
            // Date on the first line, start and end times on the second. A pick-up at 02:15 PM
            // shows '02:15 PM - 02:45 PM'. The 'hh' pattern is a 12-hour clock with a leading
            // zero.
            pickUpTimeText.setText(
                    String.format(Locale.US, "%s\n%s - %s",
                            new SimpleDateFormat("dd-MM-yyyy").format(order.getPickUpTime()),
                            new SimpleDateFormat("hh:mm a").format(order.getPickUpTime()),
                            new SimpleDateFormat("hh:mm a").format(endTime))
            );
        }

        // set or hide end date
        if (order.getDeliveryTime() == null) {
            deliveryTimeContainer.setVisibility(View.GONE);
        } else {
            deliveryTimeContainer.setVisibility(View.VISIBLE);
            Date endTime = order.getDeliveryTime();
            if (endTime != null) {
                Calendar endDateTime = Calendar.getInstance();
                endDateTime.setTime(endTime);
                // The delivery time gets the same 30-minute window as the pick-up time above.
                endDateTime.add(Calendar.MINUTE, 30);
                endTime = endDateTime.getTime();
            }
            deliveryTimeText.setText(
                    String.format(Locale.US, "%s\n%s - %s",
                            new SimpleDateFormat("dd-MM-yyyy").format(order.getDeliveryTime()),
                            new SimpleDateFormat("hh:mm a").format(order.getDeliveryTime()),
                            new SimpleDateFormat("hh:mm a").format(endTime))
            );
        }

        // set or hide shipping provider and its details
        if (TextUtils.isEmpty(order.getShippingProvider())) {
            shippingProviderContainer.setVisibility(View.GONE);
        } else {
            shippingProviderContainer.setVisibility(View.VISIBLE);

            // Compared after lowercasing, so 'SelfDelivery' and 'SELFDELIVERY' both match. Self
            // delivery hides the rider status and description and starts no shipping lookup.
            if ("selfdelivery".equals(order.getShippingProvider().toLowerCase())) {
                riderStatusContainer.setVisibility(View.GONE);
                shippingProviderDescriptionContainer.setVisibility(View.GONE);

                shippingProviderText.setText(order.getShippingProvider());
            } else {
                riderStatusContainer.setVisibility(View.VISIBLE);
                shippingProviderDescriptionContainer.setVisibility(View.VISIBLE);

                shippingProviderText.setText(TextUtils.isEmpty(order.getShippingProvider())
                        ? "Shipping Provider"
                        : order.getShippingProvider());

                // With a tracking number, the rider status comes from the remote load. The
                // shimmers keep running until that load finishes.
                if (!TextUtils.isEmpty(order.getTrackingNumber())) {
                    // load shipping info
                    loadShippingStatus(order.getTrackingNumber());
                } else {
                    // Without a tracking number, the host tab is flagged as failed, and the rider
                    // area shows the pending title and color with the empty-tracking text. This
                    // branch adds no click listener to the description area.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof TableOrderActivity) {
                        ((TableOrderActivity) activity).updateDetailsTab(true);
                    }

                    riderStatusText.setText(context.getString(R.string.information_delivery_status_search_for_rider_label));
                    riderStatusText.setBackgroundColor(context.getResources().getColor(R.color.deliveryRiderStatusColorPending));
                    shippingProviderDescriptionText.setText(context.getString(R.string.information_delivery_status_tracking_number_empty_label));

                }
            }

        }

        // set or hide shipping status
        if (TextUtils.isEmpty(order.getShippingStatus())) {
            shippingStatusContainer.setVisibility(View.GONE);
        } else {
            shippingStatusContainer.setVisibility(View.VISIBLE);
            shippingStatusText.setText(order.getShippingStatus());
        }

        // set or hide shipping address
        if (order.getShippingInfo() == null) {
            addressContainer.setVisibility(View.GONE);
        } else {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(order.getShippingInfo().getAddressLine1())) {
                builder.append(order.getShippingInfo().getAddressLine1());
            }

            if (!TextUtils.isEmpty(order.getShippingInfo().getAddressLine2())) {
                if (builder.length() != 0) builder.append("\n");
                builder.append(order.getShippingInfo().getAddressLine2());
            }

            if (!TextUtils.isEmpty(order.getShippingInfo().getAddressLine3())) {
                if (builder.length() != 0) builder.append("\n");
                builder.append(order.getShippingInfo().getAddressLine3());
            }

            if (!TextUtils.isEmpty(order.getShippingInfo().getCity())) {
                if (builder.length() != 0) builder.append("\n");
                builder.append(order.getShippingInfo().getCity());
            }

            if (!TextUtils.isEmpty(order.getShippingInfo().getPostcode())) {
                if (builder.length() != 0) builder.append("\n");
                builder.append(order.getShippingInfo().getPostcode());
            }

            // Shipping info whose parts are all empty hides the card instead of showing a blank
            // one.
            if (builder.toString().isEmpty()) {
                addressContainer.setVisibility(View.GONE);
            } else {
                addressContainer.setVisibility(View.VISIBLE);
                addressText.setText(builder.toString());
            }
        }
    }

    /**
     * Used for dine-in and for any sale type bindOrderType does not recognise. It hides the six
     * schedule and shipping containers and shows only the name, contact and email that are
     * non-empty.
     */
    private void bindBasicDetails(OrderItem order) {
        // hide pick up time
        pickUpTimeContainer.setVisibility(View.GONE);

        // hide shipping remark
        shippingRemarkContainer.setVisibility(View.GONE);

        // hide delivery time
        deliveryTimeContainer.setVisibility(View.GONE);

        // hide shipping provider
        shippingProviderContainer.setVisibility(View.GONE);

        // hide shipping status
        shippingStatusContainer.setVisibility(View.GONE);

        // hide address
        addressContainer.setVisibility(View.GONE);

        // set or hide name
        if (TextUtils.isEmpty(order.getCustomer().getCustomerName())) {
            nameContainer.setVisibility(View.GONE);
        } else {
            nameContainer.setVisibility(View.VISIBLE);
            nameText.setText(order.getCustomer().getCustomerName());
        }

        // set or hide contact
        if (TextUtils.isEmpty(order.getCustomer().getCustomerContact())) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            contactText.setText(order.getCustomer().getCustomerContact());
        }

        // set or hide email
        if (TextUtils.isEmpty(order.getCustomer().getCustomerEmail())) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(order.getCustomer().getCustomerEmail());
        }
    }

    /**
     * The only layout that can show the shipping remark. The pick-up time is a single value from
     * DateFormatter, with no 30-minute window as in delivery.
     */
    private void bindDriveThruDetails(OrderItem order) {
        // hide end date
        deliveryTimeContainer.setVisibility(View.GONE);

        // hide shipping provider
        shippingProviderContainer.setVisibility(View.GONE);

        // hide shipping status
        shippingStatusContainer.setVisibility(View.GONE);

        // hide address
        addressContainer.setVisibility(View.GONE);

        // set or hide name
        if (TextUtils.isEmpty(order.getCustomer().getCustomerName())) {
            nameContainer.setVisibility(View.GONE);
        } else {
            nameContainer.setVisibility(View.VISIBLE);
            nameText.setText(order.getCustomer().getCustomerName());
        }

        // set or hide contact
        if (TextUtils.isEmpty(order.getCustomer().getCustomerContact())) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            contactText.setText(order.getCustomer().getCustomerContact());
        }

        // set or hide email
        if (TextUtils.isEmpty(order.getCustomer().getCustomerEmail())) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(order.getCustomer().getCustomerEmail());
        }

        // set or hide start date
        if (order.getPickUpTime() == null) {
            pickUpTimeContainer.setVisibility(View.GONE);
        } else {
            pickUpTimeContainer.setVisibility(View.VISIBLE);
            pickUpTimeText.setText(
                    DateFormatter.format(order.getPickUpTime())
            );
        }

        // set or hide shipping remark
        if (TextUtils.isEmpty(order.getShippingRemark())) {
            shippingRemarkContainer.setVisibility(View.GONE);
        } else {
            shippingRemarkContainer.setVisibility(View.VISIBLE);
            shippingRemarkText.setText(
                    order.getShippingRemark()
            );
        }
    }

    /**
     * Same as drive-thru except that the shipping remark is hidden. Customer fields plus a single
     * pick-up time formatted by DateFormatter.
     */
    private void bindTakeAwayDetails(OrderItem order) {
        // hide shipping remark
        shippingRemarkContainer.setVisibility(View.GONE);

        // hide end date
        deliveryTimeContainer.setVisibility(View.GONE);

        // hide shipping provider
        shippingProviderContainer.setVisibility(View.GONE);

        // hide shipping status
        shippingStatusContainer.setVisibility(View.GONE);

        // hide address
        addressContainer.setVisibility(View.GONE);

        // set or hide name
        if (TextUtils.isEmpty(order.getCustomer().getCustomerName())) {
            nameContainer.setVisibility(View.GONE);
        } else {
            nameContainer.setVisibility(View.VISIBLE);
            nameText.setText(order.getCustomer().getCustomerName());
        }

        // set or hide contact
        if (TextUtils.isEmpty(order.getCustomer().getCustomerContact())) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            contactText.setText(order.getCustomer().getCustomerContact());
        }

        // set or hide email
        if (TextUtils.isEmpty(order.getCustomer().getCustomerEmail())) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(order.getCustomer().getCustomerEmail());
        }

        // set or hide start date
        if (order.getPickUpTime() == null) {
            pickUpTimeContainer.setVisibility(View.GONE);
        } else {
            pickUpTimeContainer.setVisibility(View.VISIBLE);
            pickUpTimeText.setText(
                    DateFormatter.format(order.getPickUpTime())
            );
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shipping_provider_description_container: {
                // Gets the current session and the loaded order. When the provider changes,
                // detaching and reattaching destroys and rebuilds this fragment's view, so
                // onViewCreated reloads the order and, for delivery, the shipping status.
                Dialog dialog = new ShippingProviderDialog(context, getSession(), order, new ShippingProviderDialog.OnProviderChangedListener() {
                    @Override
                    public void onProviderChanged() {
                        // refresh fragment
                        if (getFragmentManager() != null) {
                            // Skipped when getFragmentManager() returns null. The two transactions on this fragment
                            // are committed separately and in this order.
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.detach(CustomerDetailsFragment.this);
                            fragmentTransaction.commit();

                            FragmentTransaction refreshTransaction = getFragmentManager().beginTransaction();
                            refreshTransaction.attach(CustomerDetailsFragment.this);
                            refreshTransaction.commit();
                        }
                    }
                });

                dialog.show();
                break;
            }
            case R.id.customer_email_container: {
                if (order != null && order.getCustomer().getCustomerEmail() != null) {
                    String[] TO = new String[]{order.getCustomer().getCustomerEmail()};

                    // ACTION_SENDTO with a bare mailto: URI limits matching apps to those that
                    // handle mailto links. The recipient goes in EXTRA_EMAIL as a one-element
                    // array.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                    // The subject is added only when both the business date and the sales number
                    // exist; otherwise the email opens with no subject.
                    if (storeConfig.getBusinessDate() != null && order.getSalesNo() != null) {
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                String.format(Locale.US, "[ORDER ON %s] : [ORDER NO: %s]",
                                        storeConfig.getBusinessDate(), order.getSalesNo()));
                    }

                    startActivity(emailIntent);
                }
                break;
            }
            case R.id.customer_contact_container: {
                if (order != null && order.getCustomer().getCustomerContact() != null) {
                    // The labels are also the switch keys in the choice handler, so renaming one
                    // means changing its case label too.
                    String[] options = {"Call", "Whatsapp Message"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    // set the title
                    builder.setTitle("Pick an action");

                    // cancellable dialog
                    builder.setCancelable(true);

                    // add the options
                    builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {

                        // The 'which' argument contains the index position of the selected item
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (options[which]) {
                                case "Call": {
                                    dialog.dismiss();
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", order.getCustomer().getCustomerContact(), null));

                                    startActivity(intent);
                                    break;
                                }
                                case "Whatsapp Message": {
                                    dialog.dismiss();

                                    String number = order.getCustomer().getCustomerContact();
                                    // Only '-', '+' and spaces are removed, so '+1 23-45 6'
                                    // becomes '123456'. Other characters, such as parentheses,
                                    // stay in the link path.
                                    number = number.replace("-", "");
                                    number = number.replace("+", "");
                                    number = number.replace(" ", "");

                                    Intent waIntent = new Intent(Intent.ACTION_VIEW);
                                    // URLEncoder.encode declares UnsupportedEncodingException, and
                                    // startActivity throws when no activity in the named package
                                    // handles the link. Both are caught and only printed, so the
                                    // tap then has no visible result.
                                    try {
                                        StringBuilder uri = new StringBuilder();
                                        uri.append("https://wa.me/" + number);

                                        // The prefilled text is added only when both the business
                                        // date and the sales number exist. URLEncoder turns spaces
                                        // into '+' and brackets into percent escapes.
                                        if (storeConfig.getBusinessDate() != null && order.getSalesNo() != null) {
                                            uri.append("?text=");
                                            uri.append(URLEncoder.encode(
                                                    String.format(Locale.US, "[ORDER ON %s] : [ORDER NO: %s]",
                                                            storeConfig.getBusinessDate(), order.getSalesNo()), "UTF-8")
                                            );
                                        }

                                        // setPackage restricts the intent to that package, so the
                                        // link is not offered to a browser.
                                        waIntent.setPackage("com.whatsapp");
                                        waIntent.setData(Uri.parse(uri.toString()));

                                        startActivity(waIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                    });

                    // create the dialog and show it
                    Dialog dialog = builder.create();
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Argument keys must match the ones onCreate reads. tId may be null unless dish is DINE_IN, in which
     * case onCreate rejects an empty value.
     */
    public static CustomerDetailsFragment newInstance(String loc_id, String area_name, String tId, OrderType dish, String sNo) {
        CustomerDetailsFragment fragment = new CustomerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("locId", loc_id);
        args.putString("areaName", area_name);
        args.putString("tableId", tId);
        args.putSerializable("orderType", dish);
        args.putString("salesNo", sNo);
        fragment.setArguments(args);

        return fragment;
    }

}
