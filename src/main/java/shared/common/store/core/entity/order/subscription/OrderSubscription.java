/*
 * Immutable: all six fields are final and set only by the constructor, and the class has no
 * accessors or other methods.
 */
package shared.common.store.core.entity.order.subscription;

/**
 * A store's subscription to an order's updates, delivered to a device by its message token.
 */
public class OrderSubscription {

    private final String orderId;
    private final String storeId;
    private final String sourceId;
    private final String eventType;
    private final String messageToken;
    private final boolean notified;

    public OrderSubscription(String orderId, String storeId, String sourceId, String eventType,
                             String messageToken, boolean notified) {
        this.orderId = orderId;
        this.storeId = storeId;
        this.sourceId = sourceId;
        this.eventType = eventType;
        this.messageToken = messageToken;
        this.notified = notified;
    }
}
