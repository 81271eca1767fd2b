/*
 * Keeps the ReceiptPrinter singleton in a static field once bind runs, so screens can fetch it
 * through getPrinter.
 */
package com.obtevia.xilnex.fnbgo.service;

import android.content.Context;

import device.ReceiptPrinter;

/**
 * Binds the store's receipt printer for the screens that print.
 */
public class ServiceUtils {

    private static ReceiptPrinter printer;

    /**
     * The context is not used.
     */
    public static void bind(Context context) {
        printer = ReceiptPrinter.getInstance();
    }

    /** The bound printer, or null before bind. */
    public static ReceiptPrinter getPrinter() {
        return printer;
    }
}
