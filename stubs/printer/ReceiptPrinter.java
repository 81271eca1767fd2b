/*
 * Stand-in for the store's receipt printer, a device that can't be had here: it keeps every text
 * printed, in order, so a test can read what came out.
 */
package printer;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPrinter {

    private static final List<String> printed = new ArrayList<>();

    public static synchronized void print(String text) {
        printed.add(text);
    }

    /** Everything printed so far, oldest first. */
    public static synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }
}
