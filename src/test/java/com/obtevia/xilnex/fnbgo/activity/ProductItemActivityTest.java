/*
 * Exercises ProductItemActivity, which adds a product to a table's cart or edits a cart line. It
 * covers mandatory modifier checks, open price, remark and keypad quantity, the stored CartItem,
 * and reopening from the cart. setUp loads ProductRepository with a cashier token, waits for it,
 * and builds a plain host Activity. Tests start the screen through its static starters from host,
 * and next() builds it from the intent the host recorded. setWholeGroup edits the server menu and
 * reloads the repository, so later opens see the change.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.fnbgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.kit.core.base.session.SessionManager;
import server.BackendServer;
import shared.platform.pos.ordering.data.CartManager;
import shared.platform.pos.ordering.data.ProductRepository;
import shared.platform.pos.ordering.data.entity.CartItem;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProductItemActivityTest {

    private TestBackend backend;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        ProductRepository.load(backend.signIn("cashier").getToken()).subscribe();
        // The wait on P7 marks the repository load as done before any test opens a product.
        TestBackend.idleUntil(() -> ProductRepository.getProduct("P7") != null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ProductItemActivity next() {
        // getNextStartedActivity takes the recorded intent off the host, so each start must be
        // followed by exactly one next().
        return Robolectric.buildActivity(ProductItemActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Measuring and laying out a 1600 square attaches enough rows for
     * findViewHolderForAdapterPosition to return a holder for the position asked.
     */
    private static View modifierRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        int spec = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 1600, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void openPriceItemWaitsForItsMandatoryOptionThenIsStoredAndEdited() {
        ProductItemActivity.startWithProduct(host, "A100", "Hall", "T8", "P3");
        ProductItemActivity activity = next();
        // P3 needs a mandatory option, so adding before choosing one only shows a toast and leaves
        // the screen open.
        view(activity, R.id.addToCartButton).performClick();
        assertEquals("Please select mandatory modifier(s)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Position 2 of the group list is the option that is stored as modifier I4. Then the price
        // 28.40, a remark and keypad 3 are entered.
        modifierRow(activity, R.id.modifierGroupRecyclerView, 2).performClick();
        view(activity, R.id.open_price_edit_text).setText("28.40");
        view(activity, R.id.remark_edit_text).setText("No chilli");
        view(activity, R.id.btn_num_3).performClick();
        view(activity, R.id.addToCartButton).performClick();
        assertTrue(activity.isFinishing());

        CartItem item = CartManager.getCartItems("A100", "Hall", "T8").get(0);
        assertEquals(28.4, item.getPrice(), 0.001);
        assertEquals(3, item.getQuantity(), 0);
        assertEquals("I4", item.getModifiers().get(0).getId());

        // Reopening from the cart line restores price, remark, quantity and the checked option,
        // and hides the back-to-summary button.
        ProductItemActivity.startWithCart(host, item.getId());
        ProductItemActivity edit = next();
        assertEquals("28.40", view(edit, R.id.open_price_edit_text).getText().toString());
        assertEquals("No chilli", view(edit, R.id.remark_edit_text).getText().toString());
        assertEquals(3, ((QuantitySelectorView) edit.findViewById(R.id.quantitySelectorView)).getCurrentValue(), 0);
        assertTrue(((CheckBox) modifierRow(edit, R.id.modifierGroupRecyclerView, 2)).isChecked());
        assertEquals(View.GONE, edit.findViewById(R.id.backToSummaryButton).getVisibility());
    }

    /** Gives P3 a second group, Whole, with no options, or takes it off again, and reloads the menu. */
    private void setWholeGroup(boolean onMenu) {
        // Removing index 1 relies on G8 being the second group, as appended by
        // setWholeGroup(true).
        JsonArray groups = BackendServer.find(backend.server.getState().getAsJsonArray("menuProducts"), "id", "P3")
                .getAsJsonArray("modifierGroups");
        if (onMenu) {
            // Gson's lenient parser accepts the unquoted names and values.
            groups.add(JsonParser.parseString("{id: G8, name: Whole, price: 45.0, openPrice: false, defaultValue: 0, options: []}"));
        } else {
            groups.remove(1);
        }
        ProductRepository.load(SessionManager.getInstance().getSession().getToken()).subscribe();
        // The reload is asynchronous; matching the group count with the server's confirms the new
        // menu is in.
        TestBackend.idleUntil(() -> ProductRepository.getProduct("P3").getModifierGroups().size() == groups.size());
    }

    @Test
    public void groupWithoutOptionsDropsTheOptionsBeforeItAndAGroupTakenOffTheMenuFallsBackToTheDefault() {
        setWholeGroup(true);
        ProductItemActivity.startWithProduct(host, "A100", "Hall", "T7", "P3");
        ProductItemActivity activity = next();
        // Dynamic row 1 is Whole. It has no options, so the label reads "- No modifier(s) - ". Row
        // 0 brings back the "Modifiers" label.
        modifierRow(activity, R.id.dynamicModifierRecyclerView, 1).performClick();
        assertEquals("- No modifier(s) - ", view(activity, R.id.modifierLabel).getText().toString());
        modifierRow(activity, R.id.dynamicModifierRecyclerView, 0).performClick();
        assertEquals("Modifiers", view(activity, R.id.modifierLabel).getText().toString());
        modifierRow(activity, R.id.dynamicModifierRecyclerView, 1).performClick();
        // Whole needs no option, so adding succeeds, storing G8 with an empty modifier list.
        view(activity, R.id.addToCartButton).performClick();
        assertTrue(activity.isFinishing());

        CartItem item = CartManager.getCartItems("A100", "Hall", "T7").get(0);
        assertEquals("G8", item.getModifierId());
        assertTrue(item.getModifiers().isEmpty());

        // With G8 off the menu, the cart line opens with 30.00 rather than G8's 45.0 and again
        // demands the mandatory option.
        setWholeGroup(false);
        ProductItemActivity.startWithCart(host, item.getId());
        ProductItemActivity edit = next();
        assertEquals("30.00", view(edit, R.id.open_price_edit_text).getText().toString());
        view(edit, R.id.addToCartButton).performClick();
        assertEquals("Please select mandatory modifier(s)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * These products show an alert as soon as the screen is set up. The message is matched by
     * prefix, and the positive button closes the screen asynchronously.
     */
    private void assertClosesWithDialog(String productId, String message) {
        ProductItemActivity.startWithProduct(host, "A100", "Hall", "T9", productId);
        ProductItemActivity activity = next();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(activity::isFinishing);
    }

    @Test
    public void productWithoutDynamicModifierShowsItsDialogAndCloses() {
        assertClosesWithDialog("P7", "This item has 0 dynamic modifier");
    }

    @Test
    public void optionWithMaximumBelowMinimumShowsItsDialogAndCloses() {
        assertClosesWithDialog("P6", "Sides contains maximum selection less than minimum selection");
    }
}
