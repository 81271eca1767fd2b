/*
 * Exposes only the tracking number, which DeliveryStatus reads.
 */
package ext.kit.food.app.data.model;

/**
 * The delivery booking the back-end holds for a tracking number.
 */
public class SalesInfo {

    private String trackingNo;

    public String getTrackingNo() {
        return trackingNo;
    }
}
