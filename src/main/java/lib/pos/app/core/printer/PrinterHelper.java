/*
 * Both public calls build the same text through layout; only the title differs, plus a rider line
 * on receipts. They then pass the text to print, which binds the printer service first when
 * needed. layout writes the header, each line with its modifiers, the package lines, and then six
 * amount lines in a fixed order.
 */
package lib.pos.app.core.printer;

import android.content.Context;
import android.text.TextUtils;

import com.obtevia.xilnex.fnbgo.app.AppConfig;
import com.obtevia.xilnex.fnbgo.service.ServiceUtils;

import java.util.Locale;

import lib.pos.app.core.order.model.OrderItem;
import lib.pos.app.core.order.model.OrderLineItem;
import lib.pos.app.core.order.model.OrderModifier;

/**
 * Lays a sale out as text and prints it on the receipt printer that ServiceUtils binds.
 */
public class PrinterHelper {

    /** The bill handed to the table before payment. */
    public static void printBill(Context context, OrderItem sale) {
        print(context, layout(context, "BILL", sale).toString());
    }

    /**
     * The receipt of a sale, with its rider when it has one. The payment method and paid amount
     * are part of the call's form; its only caller has neither.
     */
    public static void printReceipt(Context context, OrderItem sale, String paymentMethod, Double paidAmount,
                                    boolean reprint) {
        StringBuilder text = layout(context, reprint ? "RECEIPT (REPRINT)" : "RECEIPT", sale);
        // TextUtils.isEmpty covers both a null and an empty rider, and the rider line goes after
        // the totals.
        if (!TextUtils.isEmpty(sale.getRider())) {
            text.append("Rider: ").append(sale.getRider()).append('\n');
        }
        print(context, text.toString());
    }

    /** Binds the printer first when no screen has bound it yet. */
    private static void print(Context context, String text) {
        // Binds only when no printer is held, so a binding made by a screen is reused.
        if (ServiceUtils.getPrinter() == null) {
            ServiceUtils.bind(context);
        }
        ServiceUtils.getPrinter().print(text);
    }

    private static StringBuilder layout(Context context, String title, OrderItem sale) {
        // Read once per layout and repeated on every amount line.
        String currency = AppConfig.getCurrency(context);
        StringBuilder text = new StringBuilder(title).append('\n');
        text.append("Sales No: ").append(sale.getSalesNo()).append('\n');
        // Left out when the table name is null or empty.
        if (!TextUtils.isEmpty(sale.getTableName())) {
            text.append("Table: ").append(sale.getTableName()).append('\n');
        }
        for (OrderLineItem line : sale.getLineItems()) {
            // Prints the line total: quantity 2 at 4.50 gives "2 x Latte 9.00". Locale.US keeps
            // '.' as the decimal mark whatever the device's language.
            text.append(String.format(Locale.US, "%d x %s %.2f\n", line.getQuantity(), line.getItemName(),
                    line.getQuantity() * line.getPrice()));
            for (OrderModifier modifier : line.getModifiers()) {
                // A modifier's total is its own quantity times price, not scaled by the line's
                // quantity: 2 at 0.50 prints "  + Extra shot 1.00".
                text.append(String.format(Locale.US, "  + %s %.2f\n", modifier.getModifierName(),
                        modifier.getQuantity() * modifier.getPrice()));
            }
        }
        // Package lines follow, indented, as the sale's details screen lists them.
        for (OrderLineItem line : sale.getPackageSalesDetails()) {
            // Package lines' modifiers are not printed.
            text.append(String.format(Locale.US, "  %d x %s %.2f\n", line.getQuantity(), line.getItemName(),
                    line.getQuantity() * line.getPrice()));
        }
        // All six amounts print even when zero, so a sale with no delivery still shows a Delivery
        // line at 0.00.
        amount(text, currency, "Sub Total", sale.getSubTotal());
        amount(text, currency, "Tax", sale.getTaxAmount());
        amount(text, currency, "Service Charge", sale.getServiceCharge());
        amount(text, currency, "Delivery", sale.getDeliveryCharge());
        amount(text, currency, "Rounding", sale.getRoundingAmount());
        amount(text, currency, "Total", sale.getTotalPrice());
        return text;
    }

    private static void amount(StringBuilder text, String currency, String label, double value) {
        text.append(String.format(Locale.US, "%s: %s %.2f\n", label, currency, value));
    }
}
