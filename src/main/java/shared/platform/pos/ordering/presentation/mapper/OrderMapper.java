/*
 * A stateless mapper shared through one static instance, so concurrent callers need no locking.
 */
package shared.platform.pos.ordering.presentation.mapper;

import java.util.ArrayList;
import java.util.List;

import shared.platform.pos.ordering.network.model.ThirdPartyOrder;
import shared.platform.pos.ordering.presentation.model.OrderItem;

/**
 * Turns the back-end's orders into list rows, keeping their order.
 */
public class OrderMapper {

    private static final OrderMapper INSTANCE = new OrderMapper();

    public static OrderMapper getInstance() {
        return INSTANCE;
    }

    /**
     * Each order becomes one row at the same position. An empty list gives an empty list, and a
     * null list throws from the loop.
     */
    public List<OrderItem> mapToOrderItems(List<ThirdPartyOrder> orders) {
        List<OrderItem> items = new ArrayList<>();
        for (ThirdPartyOrder order : orders) {
            // The arguments follow OrderItem's constructor order exactly. Its nine String
            // parameters mean a swap would still compile and silently put values in the wrong
            // fields.
            items.add(new OrderItem(order.getOrderRef(), order.getInvoiceNumber(), order.getOrderDate(),
                    order.getStatus(), order.getOrderType(), order.getPlatform(), order.getLocationId(),
                    order.getAreaName(), order.getTableId(), order.getPax()));
        }
        return items;
    }
}
