package lib.pos.app.core.api.service;

import android.net.Uri;

import io.reactivex.Single;
import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import lib.pos.network.ApiService;
import shared.platform.pos.ordering.network.model.OrderResponse;

/**
 * The back-end's sale and order calls.
 */
public class OrderApi {

    /** The live orders of a location in a date range; empty filters match every order. */
    public static Single<OrderResponse> fetchOrders(String locationId, String from, String to, String orderType,
                                                    String status, String channel, String platform, boolean latestFirst) {
        return ApiService.get(ordersPath(from, to, locationId, status, channel, "", orderType, platform, latestFirst),
                token(), OrderResponse.class);
    }

    /** The orders a channel's store took for a location in a date range. */
    public static Single<OrderResponse> getThirdPartyOrders(String token, String from, String to, String locationId,
                                                            String status, String channel, String storeId, boolean latestFirst) {
        return ApiService.get(ordersPath(from, to, locationId, status, channel, storeId, "", "", latestFirst),
                token, OrderResponse.class);
    }

    private static String ordersPath(String from, String to, String locationId, String status, String channel,
                                     String storeId, String orderType, String platform, boolean latestFirst) {
        return "/orders?from=" + enc(from) + "&to=" + enc(to)
                + "&locationId=" + enc(locationId) + "&status=" + enc(status)
                + "&channel=" + enc(channel) + "&storeId=" + enc(storeId)
                + "&orderType=" + enc(orderType) + "&platform=" + enc(platform)
                + "&latestFirst=" + latestFirst;
    }

    /** The signed-in user's token; none when signed out, which the back-end refuses. */
    private static String token() {
        Session session = SessionManager.getInstance().getSession();
        return session == null ? null : session.getToken();
    }

    private static String enc(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
