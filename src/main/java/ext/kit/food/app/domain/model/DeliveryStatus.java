/*
 * Pairs a SalesInfo with a ShippingInfo to answer the panel's questions. The status and the rider
 * come from the shipping side, and the tracking number comes from the booking.
 */
package ext.kit.food.app.domain.model;

import android.text.TextUtils;

import ext.kit.food.app.data.model.SalesInfo;
import ext.kit.food.app.data.model.ShippingInfo;

/**
 * A delivery's booking and shipping state together, as the rider status panel shows them.
 */
public class DeliveryStatus {

    /**
     * Both parts must be non-null, because each getter reads one of them without a check.
     */
    private final SalesInfo salesInfo;
    private final ShippingInfo shippingInfo;

    public DeliveryStatus(SalesInfo salesInfo, ShippingInfo shippingInfo) {
        this.salesInfo = salesInfo;
        this.shippingInfo = shippingInfo;
    }

    /** The shipping state: "Success" (booked), "Pickup", "Delivered" or "Cancel". */
    public String getStatus() {
        return shippingInfo.getStatus();
    }

    public String getTrackingNo() {
        return salesInfo.getTrackingNo();
    }

    /** True once a rider has taken the delivery. */
    public boolean isRiderConfirmed() {
        // TextUtils.isEmpty treats a null name and an empty name alike as no rider.
        return !TextUtils.isEmpty(shippingInfo.getRiderName());
    }
}
