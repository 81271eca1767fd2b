/*
 * Tests TableOrderActivity, the sale screen, against TestBackend. It covers tabs and toolbar items
 * for dine-in and live orders, pax and table changes, guest check and receipt printing, and the
 * back prompt for a cart. open() launches it through startFromSales from a throwaway caller, so
 * the intent is built as the sales screens build it. It then waits for the tabs and toolbar menu,
 * which menu(), select(), dialog() and click() then drive. CartManager is reached statically, so
 * tearDown clears the T1 cart between tests.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.xilnex.fnbgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.ReceiptPrinter;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.settings.AppSettings;
import server.BackendServer;
import shared.platform.pos.ordering.data.CartManager;
import shared.platform.pos.ordering.data.entity.CartItem;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TableOrderActivityTest {

    private TestBackend backend;
    /**
     * Set by open(); menu() and select() read it, so they work only after a sale is opened.
     */
    private TableOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
    }

    @After
    public void tearDown() {
        CartManager.clearCart("A100", "Main Hall", "T1");
        backend.stop();
    }

    /** Opens the sale as the sales screens do and waits for its tabs. */
    private TabLayout open(String area, String table, String salesNo, OrderType type, int pax, String status) {
        // create() is enough for the caller, which only has to record the started intent.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        TableOrderActivity.startFromSales(caller, area, table, salesNo, type, pax, "", status, null, null, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(TableOrderActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.contentTabLayout);
        // Tabs and menu items both arrive after setup, so the wait covers both.
        TestBackend.idleUntil(() -> tabs.getTabCount() > 0 && menu().size() > 0);
        return tabs;
    }

    private TabLayout openDineIn() {
        return open("Main Hall", "T1", "S1001", OrderType.DINE_IN, 2, "Open");
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Calls onOptionsItemSelected directly rather than clicking the toolbar.
     */
    private void select(int itemId) {
        activity.onOptionsItemSelected(menu().findItem(itemId));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the request's progress dialog has given way to its answer's alert. */
    private static boolean alertShown() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog;
    }

    /** Clicks the latest dialog's button; the dialog runs its listener from the main looper. */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openDineInSaleShowsItsTabsMenuItemsAndOpensAProductForTheTable() {
        TabLayout tabs = openDineIn();

        // A dine-in sale shows MENU, ORDER and DETAILS. The pax, kitchen message, change table and
        // guest check items are visible, and reprint is hidden.
        assertEquals(3, tabs.getTabCount());
        assertEquals("MENU", tabs.getTabAt(0).getText());
        assertEquals("ORDER", tabs.getTabAt(1).getText());
        assertEquals("DETAILS", tabs.getTabAt(2).getText());
        assertTrue(menu().findItem(R.id.action_pax).isVisible());
        assertTrue(menu().findItem(R.id.action_message_kitchen).isVisible());
        assertTrue(menu().findItem(R.id.action_change_table).isVisible());
        assertTrue(menu().findItem(R.id.action_print_guest_check).isVisible());
        assertFalse(menu().findItem(R.id.action_reprint_receipt).isVisible());

        RecyclerView products = activity.findViewById(R.id.product_item_recycler_view);
        TestBackend.idleUntil(() -> products.getChildCount() > 0);
        // Tapping the first product starts ProductItemActivity with the sale's location, area and
        // table as extras.
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A100", started.getStringExtra("locationId"));
        assertEquals("Main Hall", started.getStringExtra("areaName"));
        assertEquals("T1", started.getStringExtra("tableId"));
    }

    @Test
    public void paxChangeUpdatesTheSaleAndThePaxOnlyAfterTheSuccessDialog() {
        openDineIn();
        select(R.id.action_pax);
        ((NumberPicker) dialog().findViewById(R.id.pax_picker)).setValue(5);
        click(AlertDialog.BUTTON_POSITIVE);

        // The server already holds pax 5 when the result alert shows. The activity keeps 2 until
        // that alert's positive button is clicked.
        TestBackend.idleUntil(() -> backend.sale("S1001").get("pax").getAsInt() == 5 && alertShown());
        assertEquals(2, activity.getPaxNumber());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, activity.getPaxNumber());
    }

    @Test
    public void changeTableListsTheAccountsOtherTablesAndMovesTheSale() {
        // Initialization loads the account's tables.
        InitializationActivity init = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        TestBackend.idleUntil(() -> init.isFinishing());

        openDineIn();
        select(R.id.action_change_table);
        // The dialog lists 2 tables as "area - table"; index 1 is picked through the list's own
        // item click.
        ListView tables = dialog().getListView();
        assertEquals(2, tables.getCount());
        assertEquals("Patio - P1", tables.getItemAtPosition(1));
        tables.performItemClick(null, 1, 1);

        // The wait covers both the server moving the sale to P1 and the result alert. Confirming
        // it finishes the activity.
        TestBackend.idleUntil(() -> "P1".equals(backend.sale("S1001").get("tableName").getAsString()) && alertShown());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestCheckPrintsTheSaleLinesOnlyInLocalMode() {
        JsonObject store = backend.server.getState().getAsJsonObject("store");
        // With localMode false the guest check is refused with a toast and nothing is printed.
        store.addProperty("localMode", false);
        AppSettings.getInstance().setStore(store);
        openDineIn();
        // The array is read once and then polled, so this relies on the server appending to this
        // same JsonArray.
        JsonArray checks = backend.server.getState().getAsJsonArray("guestChecks");
        select(R.id.action_print_guest_check);
        assertEquals("This function only works with Local Mode", ShadowToast.getTextOfLatestToast());

        store.addProperty("localMode", true);
        AppSettings.getInstance().setStore(store);
        select(R.id.action_print_guest_check);
        TestBackend.idleUntil(() -> checks.size() == 1);
        JsonObject check = checks.get(0).getAsJsonObject();
        // The check carries the sale's pax of 2, the signed-in user's name and two lines. The
        // first line is Nasi Lemak with Extra Egg.
        assertEquals(2, check.get("pax").getAsInt());
        assertEquals("Amy Cashier", check.get("userName").getAsString());
        JsonArray items = check.getAsJsonArray("items");
        assertEquals(2, items.size());
        JsonObject first = items.get(0).getAsJsonObject();
        assertEquals("Nasi Lemak", first.get("itemName").getAsString());
        JsonObject modifier = first.getAsJsonArray("modifiers").get(0).getAsJsonObject();
        assertEquals("Extra Egg", modifier.get("modifierName").getAsString());
    }

    @Test
    public void reprintOfASelfDeliveryLiveOrderPrintsItsRider() {
        backend.sale("S1002").addProperty("shippingProvider", "Self Delivery");
        // The count before printing makes get(printed) the first receipt printed by this test.
        int printed = ReceiptPrinter.getInstance().getPrinted().size();
        TabLayout tabs = open("live order", "Online", "S1002", OrderType.LIVE_ORDER, 1, "Completed");
        // A completed live order has two tabs, hides pax and shows reprint.
        assertEquals(2, tabs.getTabCount());
        assertFalse(menu().findItem(R.id.action_pax).isVisible());
        assertTrue(menu().findItem(R.id.action_reprint_receipt).isVisible());

        select(R.id.action_reprint_receipt);
        TestBackend.idleUntil(() -> ReceiptPrinter.getInstance().getPrinted().size() > printed);
        String receipt = ReceiptPrinter.getInstance().getPrinted().get(printed);
        // Passing the receipt as the message shows its text if the check fails.
        assertTrue(receipt, receipt.contains("Sales No: S1002") && receipt.contains("Rider: Faiz Rider"));
    }

    @Test
    public void aRejectedDeliveryMarksTheDetailsTab() {
        // Setting the shipment TRK-88001 to "Cancel" makes the DETAILS tab get a custom view while
        // its text stays "DETAILS".
        BackendServer.find(backend.server.getState().getAsJsonArray("shipments"), "trackingNo", "TRK-88001")
                .addProperty("status", "Cancel");
        TabLayout tabs = open("live order", "Online", "S1002", OrderType.LIVE_ORDER, 1, "Completed");

        TestBackend.idleUntil(() -> tabs.getTabAt(1).getCustomView() != null);
        assertEquals("DETAILS", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void backWithACartItemOffersKeepAndClearAndClearEmptiesTheCart() {
        openDineIn();
        // The item goes straight into the table's cart, so back finds an unsent item and asks to
        // keep or clear. The negative button empties the cart and finishes the activity.
        CartManager.add(new CartItem.Builder("A100", "Main Hall", "T1", "P2").build());

        activity.onBackPressed();
        assertEquals("Keep", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(CartManager.getCartItems("A100", "Main Hall", "T1").isEmpty());
        assertTrue(activity.isFinishing());
    }
}
