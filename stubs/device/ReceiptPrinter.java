/*
 * Stand-in for the store's receipt printer, a device that can't be had here: it keeps every
 * printed receipt in memory, in order, so that a screen or a test can read what came out.
 */
package device;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPrinter {

    private static final ReceiptPrinter INSTANCE = new ReceiptPrinter();

    private final List<String> printed = new ArrayList<>();

    public static ReceiptPrinter getInstance() {
        return INSTANCE;
    }

    public synchronized void print(String receipt) {
        printed.add(receipt);
    }

    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }
}
