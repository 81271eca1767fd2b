/*
 * Exercises the sale detail screen by adding SalesDetailFragment2 to a BaseActivity, against a
 * TestBackend signed in as "cashier". The open helper builds the fragment for a sales number,
 * order type, table and history flag; together these decide which action buttons show. The tests
 * follow an open sale through PaymentActivity to PaymentSummaryActivity, void a sale from history
 * through the reason dialog, recover from a missing sale by retrying, and print a bill. Backend
 * state is read and edited directly through backend.sale and backend.server.getState().
 */
package app.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.BaseActivity;
import com.obtevia.xilnex.fnbgo.activity.PaymentActivity;
import com.obtevia.xilnex.fnbgo.activity.PaymentSummaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import device.ReceiptPrinter;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;
import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
public class SalesDetailFragment2Test {

    private TestBackend backend;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
        // A new host activity is created before each test, so every test's fragment has a host of
        // its own.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View open(String salesNo, OrderType orderType, String tableId, boolean fromHistory) {
        // The first three arguments are the same for every test; the table, order type, sales
        // number and history flag come from the caller.
        SalesDetailFragment2 fragment = SalesDetailFragment2.newInstance("L1", "Main Hall", "Hall", tableId, orderType, salesNo, fromHistory);
        // commitNow makes getView non-null on return, but the sale itself still loads
        // asynchronously.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void paysAnOpenSaleThroughPaymentAndShowsTheChange() {
        View root = open("S1001", OrderType.DINE_IN, "T1", false);
        // The total text changing to "RM 44.10" marks the end of loading, which is why the wait
        // uses it rather than a loader flag.
        TestBackend.idleUntil(() -> text(root, R.id.total_price_text).equals("RM 44.10"));
        assertEquals("S1001", text(root, R.id.sales_no_text));
        RecyclerView lines = root.findViewById(R.id.ordered_list_recycler_view);
        // Laying out at 1000 by 2000 binds the rows so that getChildAt(0) returns the first
        // ordered line.
        lines.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1000, 2000);
        assertEquals("Nasi Lemak", text(lines.getChildAt(0), R.id.item_name_text));
        // For an open dine-in sale not reached from history, payment is offered, void is hidden
        // and printing is disabled.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_payment).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_void_sale).getVisibility());
        assertFalse(root.findViewById(R.id.btn_print).isEnabled());

        root.findViewById(R.id.btn_payment).performClick();
        // Payment is started by intent, and the test builds PaymentActivity from that same intent
        // so the activity receives the sale's extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        // The pay button enables only once the payment screen has loaded the sale.
        TestBackend.idleUntil(() -> payment.findViewById(R.id.btn_pay).isEnabled());

        EditText paid = payment.findViewById(R.id.paid_amount_edit_text);
        // 40 is below the 44.10 total, so pay sets an error on the field and the backend sale
        // stays "Open".
        paid.setText("40");
        payment.findViewById(R.id.btn_pay).performClick();
        assertNotNull(paid.getError());
        assertEquals("Open", backend.sale("S1001").get("status").getAsString());

        // 50 covers the total, so paying completes the sale, records 50.0 as paid and finishes the
        // payment screen.
        paid.setText("50");
        payment.findViewById(R.id.btn_pay).performClick();
        TestBackend.idleUntil(payment::isFinishing);
        assertEquals("Completed", backend.sale("S1001").get("status").getAsString());
        assertEquals(50.0, backend.sale("S1001").get("paidAmount").getAsDouble(), 0.001);

        // The summary started by payment shows change of 50.00 - 44.10 = 5.90.
        PaymentSummaryActivity summary = Robolectric.buildActivity(PaymentSummaryActivity.class,
                shadowOf(payment).getNextStartedActivity()).setup().get();
        assertEquals("RM 5.90", ((TextView) summary.findViewById(R.id.change_text)).getText().toString());
    }

    @Test
    public void voidFromHistoryNeedsAReasonAndCancelsTheSale() {
        // With a null order type and table and fromHistory true, the payment button stays hidden
        // once the button container appears, while void remains available.
        View root = open("S1003", null, null, true);
        TestBackend.idleUntil(() -> root.findViewById(R.id.button_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.btn_payment).getVisibility());

        root.findViewById(R.id.btn_void_sale).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.void_reason_edit_text);
        // Confirming with an empty reason sets an error on the reason field and keeps the dialog
        // open.
        dialog.findViewById(R.id.btn_void_confirm).performClick();
        assertNotNull(reason.getError());
        assertTrue(dialog.isShowing());

        reason.setText("Wrong order");
        dialog.findViewById(R.id.btn_void_confirm).performClick();
        // With a reason entered, the void reaches the backend and a confirmation AlertDialog
        // appears; the sale then holds status Cancelled, the reason and voidedBy "U1".
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Cancelled", backend.sale("S1003").get("status").getAsString());
        assertEquals("Wrong order", backend.sale("S1003").get("voidReason").getAsString());
        assertEquals("U1", backend.sale("S1003").get("voidedBy").getAsString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the confirmation finishes the host activity.
        TestBackend.idleUntil(host::isFinishing);
    }

    @Test
    public void missingSaleShowsRetryAndRetryLoadsAgain() {
        // S9999 is not on the backend, so the load fails; the retry view shows and the detail
        // container stays hidden.
        View root = open("S9999", OrderType.DINE_IN, "T9", false);
        View retry = root.findViewById(R.id.error_retry_view);
        TestBackend.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.sales_detail_container).getVisibility());

        // Adds a copy of S1004 under the number S9999 to the backend's sales, so the retry
        // succeeds only if it asks for the same sales number again.
        JsonObject copy = backend.sale("S1004").deepCopy();
        copy.addProperty("salesNo", "S9999");
        backend.server.getState().getAsJsonArray("sales").add(copy);
        retry.performClick();
        // The copy totals 23.20, and once it loads both the retry view and the action buttons are
        // hidden.
        TestBackend.idleUntil(() -> text(root, R.id.total_price_text).equals("RM 23.20"));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.button_container).getVisibility());
    }

    @Test
    public void genericPrintModePrintsTheBillOnTheReceiptPrinter() {
        // The backend's store object is stored in AppSettings before the screen opens, which sets
        // the print mode this test expects.
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
        // Appends S1003's first package line to S1001, so the bill has a package line with its
        // nested item.
        backend.sale("S1001").getAsJsonArray("packageSalesDetails").add(backend.sale("S1003").getAsJsonArray("packageSalesDetails").get(0));
        View root = open("S1001", OrderType.DINE_IN, "T1", false);
        TestBackend.idleUntil(() -> text(root, R.id.total_price_text).equals("RM 44.10"));

        // The bill is read as the last string the ReceiptPrinter recorded after the print click.
        root.findViewById(R.id.btn_print).performClick();
        List<String> printed = ReceiptPrinter.getInstance().getPrinted();
        String bill = printed.get(printed.size() - 1);
        // Expected layout: a header, the sales number and the table, then each line as quantity x
        // name price, with modifiers under "  + ", package items indented under their package, and
        // the total at the end.
        assertTrue(bill, bill.startsWith("BILL\nSales No: S1001\nTable: T1\n2 x Nasi Lemak 24.00\n  + Extra Egg 2.00\n"));
        assertTrue(bill, bill.contains("2 x Iced Lemon Tea 12.00\n  1 x Set A Drink 6.00\nSub Total"));
        assertTrue(bill, bill.endsWith("Total: RM 44.10\n"));
    }
}
