package lib.pos.app.core.api.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ext.kit.food.app.data.model.SalesInfo;
import ext.kit.food.app.data.model.ShippingInfo;
import io.reactivex.Completable;
import io.reactivex.Single;
import lib.pos.app.core.api.model.SaleDto;
import lib.pos.network.ApiService;

/**
 * The back-end's sale and order calls.
 */
public class OrderApi {

    public static Single<SaleDto> getSale(String token, String salesNo) {
        return ApiService.get("/sales/get?salesNo=" + encode(salesNo), token, SaleDto.class);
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
        body.put("paidAmount", paidAmount);
        return ApiService.send("/sales/pay", token, body);
    }

    /** The delivery booking behind a tracking number. */
    public static Single<SalesInfo> getSalesInfo(String token, String trackingNo) {
        return ApiService.get("/delivery/sales-info?trackingNo=" + encode(trackingNo), token, SalesInfo.class);
    }

    /** The provider's shipping state for a tracking number. */
    public static Single<ShippingInfo> getShippingInfo(String token, String trackingNo) {
        return ApiService.get("/delivery/shipping-info?trackingNo=" + encode(trackingNo), token, ShippingInfo.class);
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
