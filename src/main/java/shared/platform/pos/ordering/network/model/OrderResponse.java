/*
 * getOrders returns the field unchanged, so callers must handle a null list.
 */
package shared.platform.pos.ordering.network.model;

import java.util.List;

/**
 * The back-end's answer to an orders query; the orders are absent when none match.
 */
public class OrderResponse {

    private List<ThirdPartyOrder> orders;

    public List<ThirdPartyOrder> getOrders() {
        return orders;
    }
}
