/*
 * Two values that callers send to the back-end in update and print requests.
 */
package lib.pos.app.core.api.model;

/**
 * The kind of order a screen works on: a table's dine-in order or a live (online) order.
 */
public enum OrderType {
    DINE_IN, LIVE_ORDER
}
