/*
 * Drives OutOfStockActivity under Robolectric against an in-process TestBackend, checking how the
 * store's items and modifiers load, are switched in or out of stock, are searched, and are saved
 * as stock rules. Each test signs in and sets the store in setUp, then pickStoreMenu opens the
 * activity on the fnbgo source. The rows helper turns the list into compact strings so whole
 * screens can be compared with LOADED. Saving runs from a back press through a confirm dialog and
 * then a result dialog. The tests then read the server's stockRules JSON directly.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestBackend.idleUntil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.xilnex.fnbgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;

/**
 * The tall h1200dp screen lets all nine LOADED rows be laid out at once, because rows() and row()
 * only walk the RecyclerView's attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OutOfStockActivityTest {

    /**
     * The expected list after a load, in the format rows() builds. For example, "-Mee Goreng 5" is
     * an unchecked row with quantity 5, and "+Teh Tarik 0 2 rules" is a checked row whose rules
     * label is visible.
     */
    private static final List<String> LOADED = Arrays.asList("Items", "+Nasi Lemak 0", "+Nasi Lemak Large 0",
            "-Mee Goreng 5", "+Teh Tarik 0 2 rules", "+Teh Tarik Iced 0", "Modifiers", "+Extra Egg 0", "+Extra Sambal 0");

    /**
     * A fresh backend is built for each test; its server JSON state is both seeded and inspected
     * by the tests.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
        // The store comes from the same server state, so the activity asks for that store's items.
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Clicking the fnbgo source starts the load; the wait is only for the loader to hide, so this
     * also serves tests whose load ends in an error.
     */
    private OutOfStockActivity pickStoreMenu() {
        OutOfStockActivity activity = Robolectric.buildActivity(OutOfStockActivity.class).setup().get();
        activity.findViewById(R.id.source_fnbgo).performClick();
        idleUntil(() -> activity.loader.getVisibility() == View.GONE);
        return activity;
    }

    /** The list as shown: a header's text, or +/- (in stock or not), name, quantity and timed rules. */
    private static List<String> rows(OutOfStockActivity activity) {
        // Idling first lets pending adapter updates bind before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.findViewById(R.id.out_of_stock_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox check = row.findViewById(R.id.oos_item_check);
            // Header rows have no checkbox, so the row view itself is the header's TextView.
            if (check == null) {
                rows.add(((TextView) row).getText().toString());
            } else {
                TextView rules = row.findViewById(R.id.oos_item_rules);
                rows.add((check.isChecked() ? "+" : "-") + check.getText() + " "
                        + ((TextView) row.findViewById(R.id.oos_item_quantity)).getText()
                        + (rules.getVisibility() == View.VISIBLE ? " " + rules.getText() : ""));
            }
        }
        return rows;
    }

    /**
     * Matches the checkbox text exactly, so "Nasi Lemak" never picks "Nasi Lemak Large". The loop
     * has no end condition, so callers must pass a name that is on an attached row.
     */
    private static View row(OutOfStockActivity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.out_of_stock_recycler_view);
        for (int i = 0; ; i++) {
            CheckBox check = list.getChildAt(i).findViewById(R.id.oos_item_check);
            if (check != null && check.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
    }

    /**
     * The idle after the click lets the changed check state settle before the next read.
     */
    private static void toggle(OutOfStockActivity activity, String name) {
        row(activity, name).findViewById(R.id.oos_item_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The back press raises the confirm dialog only when there are pending changes. The confirm is
     * returned so callers can wait for a newer dialog.
     */
    private static Dialog apply(OutOfStockActivity activity) {
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void appliedChangesReachTheRegionsRulesAndTheNextLoad() {
        OutOfStockActivity activity = pickStoreMenu();
        assertEquals(LOADED, rows(activity));

        // Nasi Lemak goes from checked to unchecked with quantity 3, and Mee Goreng goes from
        // unchecked to checked.
        toggle(activity, "Nasi Lemak");
        ((EditText) row(activity, "Nasi Lemak").findViewById(R.id.oos_item_quantity)).setText("3");
        toggle(activity, "Mee Goreng");
        Dialog confirm = apply(activity);
        // Waits for an AlertDialog other than the confirm, which is the save's result. Its
        // positive button finishes the activity.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Rules are kept under store key "1". saveErrorShowsToastAndStays shows that re-checking
        // Mee Goreng uses rule R1 at index 0. Here R2 leads the list and the new I1 rule with
        // quantity 3 was appended at index 2.
        JsonArray rules = backend.server.getState().getAsJsonObject("stockRules").getAsJsonArray("1");
        assertEquals(3, rules.size());
        JsonObject added = rules.get(2).getAsJsonObject();
        assertEquals("I1", added.get("itemId").getAsString());
        assertEquals(3, added.get("quantity").getAsInt());
        assertEquals("R2", rules.get(0).getAsJsonObject().get("id").getAsString());
        // A new activity reloads from the server and shows the saved states; subList(1, 4) skips
        // the "Items" header.
        assertEquals(Arrays.asList("-Nasi Lemak 3", "+Nasi Lemak Large 0", "+Mee Goreng 0"),
                rows(pickStoreMenu()).subList(1, 4));
    }

    @Test
    public void timedRulesAreListedInTheRulesDialog() {
        OutOfStockActivity activity = pickStoreMenu();
        // Only rows with timed rules show the rules label; clicking it opens a dialog.
        row(activity, "Teh Tarik").findViewById(R.id.oos_item_rules).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.out_of_stock_x_rules_recyclerview);
        // The dialog's list fills asynchronously, so the test waits for both rules before reading
        // them.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Every day, 15:00:00 to 18:00:00, quantity 0", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("2030-01-01 to 2030-12-31, 00:00:00 to 23:59:59, quantity 2",
                ((TextView) list.getChildAt(1)).getText().toString());
        dialog.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchFiltersOnSubmitAndClearRestores() {
        OutOfStockActivity activity = pickStoreMenu();
        // A blank keyword is refused with a toast and does not filter the list.
        activity.onQueryTextSubmit("   ");
        assertEquals("Keyword too short", ShadowToast.getTextOfLatestToast());
        // Clicking the search action expands the view. The loop then climbs from the inner text
        // field to the enclosing SearchView, since only the text field is looked up by id.
        activity.findViewById(R.id.action_search).performClick();
        View search = activity.findViewById(R.id.search_src_text);
        while (!(search instanceof SearchView)) {
            search = (View) search.getParent();
        }
        ((SearchView) search).setQuery("pizza", true);
        assertEquals("No results found, please try again", ShadowToast.getTextOfLatestToast());

        ((SearchView) search).setQuery("TEH", true);
        // The upper-case "TEH" matches both Teh Tarik rows. The result gets a single search header
        // in place of the Items and Modifiers headers.
        assertEquals(Arrays.asList("Search keyword for 'TEH'", "+Teh Tarik 0 2 rules", "+Teh Tarik Iced 0"), rows(activity));
        // The clear action brings back the full loaded list.
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals(LOADED, rows(activity));
    }

    @Test
    public void leavesWithoutPromptWhenNothingOutOfStockChanged() {
        OutOfStockActivity activity = pickStoreMenu();
        // Two toggles return Extra Egg to its loaded state.
        toggle(activity, "Extra Egg");
        toggle(activity, "Extra Egg");
        ((EditText) row(activity, "Teh Tarik").findViewById(R.id.oos_item_quantity)).setText("4");

        // Changing only a quantity on a checked row counts as no change, so back finishes at once
        // with no dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadErrorShowsRetryWhichLoadsTheSameSourceAgain() {
        JsonObject items = backend.server.getState().getAsJsonObject("stockItems");
        // The "4293" entry is removed so the load fails; it is kept so it can be put back for the
        // retry.
        JsonObject store = items.remove("4293").getAsJsonObject();
        OutOfStockActivity activity = pickStoreMenu();
        assertEquals(View.VISIBLE, activity.errorRetryView.getVisibility());
        assertEquals(View.VISIBLE, activity.errorRetryView.getChildAt(0).getVisibility());
        assertEquals("No items for this store and source",
                ((TextView) activity.errorRetryView.getChildAt(0)).getText().toString());

        items.add("4293", store);
        // Clicking retry reloads the fnbgo source with no new source pick. The wait covers both
        // the error view and the loader hiding.
        activity.errorRetryView.performClick();
        idleUntil(() -> activity.errorRetryView.getVisibility() == View.GONE && activity.loader.getVisibility() == View.GONE);
        assertEquals(LOADED, rows(activity));
    }

    @Test
    public void saveErrorShowsToastAndStays() {
        OutOfStockActivity activity = pickStoreMenu();
        toggle(activity, "Mee Goreng");
        // Removing the first rule after the load means the save refers to a rule the server no
        // longer has.
        backend.server.getState().getAsJsonObject("stockRules").getAsJsonArray("1").remove(0);

        apply(activity);
        // The save answers asynchronously, so the test waits for any toast.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins a generic message and the server's error text with a newline, and the
        // activity stays open.
        assertEquals("Something went wrong, please try again\nRule R1 not found", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
