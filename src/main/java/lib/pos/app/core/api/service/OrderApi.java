/*
 * Builds the back-end's sale, delivery and order-list requests and hands them to ApiService. Reads
 * go through get, with their parameters encoded into the path and a class or type to read the
 * reply into. Changes go through send, with a map as the body. Every call takes a token except
 * fetchOrders, which reads it from the current session. Both order listings are built by
 * ordersPath, which always writes all nine parameters.
 */
package lib.pos.app.core.api.service;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ext.kit.food.app.data.model.SalesInfo;
import ext.kit.food.app.data.model.ShippingInfo;
import io.reactivex.Completable;
import io.reactivex.Single;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.api.model.PrintItem;
import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import lib.pos.app.core.api.model.SaleDto;
import lib.pos.network.ApiService;
import shared.platform.pos.ordering.network.model.OrderResponse;

/**
 * The back-end's sale and order calls.
 */
public class OrderApi {

    /**
     * Encodes the sales number so characters such as '&' or '/' cannot break the query.
     */
    public static Single<SaleDto> getSale(String token, String salesNo) {
        return ApiService.get("/sales/get?salesNo=" + Uri.encode(salesNo), token, SaleDto.class);
    }

    /** Moves the sale to the table and sets its pax. */
    public static Completable updateOrder(String token, String salesNo, String tableName, OrderType orderType,
                                          int pax) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        body.put("tableName", tableName);
        // The enum goes into the body as it is; ApiService decides how it is written.
        body.put("orderType", orderType);
        body.put("pax", pax);
        return ApiService.send("/sales/update-order", token, body);
    }

    /** Asks the back-end to print a guest check of the items for the sale's table. */
    public static Completable printGuestCheck(Context context, String token, String salesNo, String accountId,
                                              String tableName, List<PrintItem> items, OrderType orderType,
                                              String userName, String remark, String allocation, boolean reprint,
                                              int pax) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        body.put("accountId", accountId);
        body.put("tableName", tableName);
        // The list of PrintItem objects goes in whole, each with its own modifiers list, so the
        // body nests two levels deep.
        body.put("items", items);
        body.put("orderType", orderType);
        body.put("userName", userName);
        body.put("remark", remark);
        body.put("allocation", allocation);
        body.put("reprint", reprint);
        body.put("pax", pax);
        return ApiService.send("/sales/print-guest-check", token, body);
    }

    /** Cancels the sale, recording who voided it, where and why. */
    public static Completable voidSale(String token, String salesNo, String userId, String locationId, String reason,
                                       boolean liveOrder) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        body.put("userId", userId);
        body.put("locationId", locationId);
        body.put("reason", reason);
        body.put("liveOrder", liveOrder);
        return ApiService.send("/sales/void", token, body);
    }

    /** Moves the sale to another step of its order: Order, Start, PickUp, Collect or Delivered. */
    public static Completable changeStatus(String token, String salesNo, String step, boolean liveOrder) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        // The step is sent as given; nothing here checks it against the five named steps.
        body.put("step", step);
        body.put("liveOrder", liveOrder);
        return ApiService.send("/sales/change-step", token, body);
    }

    /** Asks the back-end to print the sale's bill on the store's printer. */
    public static Completable printBill(String token, String salesNo) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        return ApiService.send("/sales/print-bill", token, body);
    }

    /** Records a payment of the amount for the sale, which closes it. */
    public static Completable paySale(String token, String salesNo, double paidAmount) {
        Map<String, Object> body = new HashMap<>();
        body.put("salesNo", salesNo);
        // Sent as a double, with no rounding here.
        body.put("paidAmount", paidAmount);
        return ApiService.send("/sales/pay", token, body);
    }

    /** The delivery booking behind a tracking number. */
    public static Single<SalesInfo> getSalesInfo(String token, String trackingNo) {
        // Both delivery lookups encode the tracking number the same way and differ only in path
        // and reply type.
        return ApiService.get("/delivery/sales-info?trackingNo=" + Uri.encode(trackingNo), token, SalesInfo.class);
    }

    /** The provider's shipping state for a tracking number. */
    public static Single<ShippingInfo> getShippingInfo(String token, String trackingNo) {
        return ApiService.get("/delivery/shipping-info?trackingNo=" + Uri.encode(trackingNo), token, ShippingInfo.class);
    }

    /** The live orders of a location in a date range; empty filters match every order. */
    public static Single<OrderResponse> fetchOrders(String locationId, String from, String to, String orderType,
                                                    String status, String channel, String platform, boolean latestFirst) {
        // With no session, a null token is sent rather than the call failing here.
        Session session = SessionManager.getInstance().getSession();
        // storeId is always empty for this listing, while orderType and platform come from the
        // caller.
        return ApiService.get(ordersPath(from, to, locationId, status, channel, "", orderType, platform, latestFirst),
                session == null ? null : session.getToken(), OrderResponse.class);
    }

    /** The orders a channel's store took for a location in a date range. */
    public static Single<OrderResponse> getThirdPartyOrders(String token, String from, String to, String locationId,
                                                            String status, String channel, String storeId, boolean latestFirst) {
        // The mirror of fetchOrders: storeId is set, and orderType and platform stay empty.
        return ApiService.get(ordersPath(from, to, locationId, status, channel, storeId, "", "", latestFirst),
                token, OrderResponse.class);
    }

    private static String ordersPath(String from, String to, String locationId, String status, String channel,
                                     String storeId, String orderType, String platform, boolean latestFirst) {
        // Every parameter is written even when empty. For example, locationId "L1", a null status
        // and latestFirst true give "...&locationId=L1&status=&...&latestFirst=true".
        return "/orders?from=" + orEmpty(from) + "&to=" + orEmpty(to)
                + "&locationId=" + orEmpty(locationId) + "&status=" + orEmpty(status)
                + "&channel=" + orEmpty(channel) + "&storeId=" + orEmpty(storeId)
                + "&orderType=" + orEmpty(orderType) + "&platform=" + orEmpty(platform)
                + "&latestFirst=" + latestFirst;
    }

    /** The value encoded for a query; none as empty. */
    private static String orEmpty(String value) {
        // Null becomes empty and other text is percent-encoded, so "Main Hall" becomes
        // "Main%20Hall".
        return value == null ? "" : Uri.encode(value);
    }
}
