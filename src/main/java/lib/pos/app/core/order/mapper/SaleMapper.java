/*
 * A stateless shared instance turns a SaleDto into an OrderItem, parsing its order, pick-up and
 * delivery times along the way.
 */
package lib.pos.app.core.order.mapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.pos.app.core.api.model.SaleDto;
import lib.pos.app.core.order.model.OrderItem;
import shared.platform.util.DateFormatter;

/**
 * Turns the back-end's sale into the screens' OrderItem, reading its times.
 */
public class SaleMapper {

    private static final SaleMapper INSTANCE = new SaleMapper();

    public static SaleMapper getInstance() {
        return INSTANCE;
    }

    public OrderItem map(SaleDto sale) {
        return new OrderItem(sale, parse(sale.orderTime), parse(sale.pickUpTime), parse(sale.deliveryTime));
    }

    /** An absent or unreadable time gives null. */
    private static Date parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // A new formatter is made for each call, since SimpleDateFormat is not thread-safe.
            // With no time zone set, the text is read in the device's default zone.
            return new SimpleDateFormat(DateFormatter.PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
