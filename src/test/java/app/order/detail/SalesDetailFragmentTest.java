/*
 * Checks the live-order sale detail screen, SalesDetailFragment, opened with order type LIVE_ORDER
 * and no table; the tests read its views through the fragment's fields. The open helper waits
 * until the fragment's loader hides, so each test starts after the sale has loaded or failed. A
 * status change goes through SaleStatusDialog, a list of steps picked by position, followed by an
 * AlertDialog, and a void goes through VoidSaleDialog. Backend state is read back afterwards to
 * prove which requests were sent.
 */
package app.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.order.dialog.SaleStatusDialog;
import app.order.dialog.VoidSaleDialog;
import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SalesDetailFragmentTest {

    private TestBackend backend;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SalesDetailFragment open(String salesNo) {
        // Each call builds a new BaseActivity and keeps it in a field, so the void test can wait
        // for it to finish.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SalesDetailFragment fragment = SalesDetailFragment.newInstance("L1", "Online", "Live", null, OrderType.LIVE_ORDER, salesNo, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The loader hides on failure as well as on success, and the retry test depends on that.
        TestBackend.idleUntil(() -> fragment.loaderView.getVisibility() == View.GONE);
        return fragment;
    }

    private static Button statusButton(SalesDetailFragment fragment) {
        return fragment.getView().findViewById(R.id.btn_change_status);
    }

    /** Opens the status dialog and taps the step at the position. */
    private static void pickStep(SalesDetailFragment fragment, int position) {
        statusButton(fragment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaleStatusDialog);
        // The first child of the dialog's content view is taken as the ListView of steps, and the
        // click passes the position as both position and id.
        ListView steps = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        steps.performItemClick(null, position, position);
    }

    private static AlertDialog awaitAlert() {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void completedDeliveryAtCollectShowsDelivering() {
        SalesDetailFragment fragment = open("S1002");

        // S1002 is stored at step "Collect", and the button reads "Delivering", the label the test
        // name ties to a completed delivery at that step.
        assertEquals("Status : Delivering", statusButton(fragment).getText().toString());
        // For this sale, two ordered lines show, the actions are visible, remarks are hidden and
        // void is disabled.
        assertEquals(2, fragment.orderedListView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.buttonContainer.getVisibility());
        assertEquals(View.GONE, fragment.remarksContainer.getVisibility());
        assertFalse(fragment.getView().findViewById(R.id.btn_void_sale).isEnabled());
    }

    @Test
    public void changedStatusReachesTheBackEndAndShowsAfterReload() {
        SalesDetailFragment fragment = open("S1002");

        // Position 4 is the Delivered step, and the backend step has already changed when the
        // confirmation alert appears.
        pickStep(fragment, 4);
        AlertDialog done = awaitAlert();
        assertEquals("Delivered", backend.sale("S1002").get("step").getAsString());

        // Accepting the alert reloads the sale, after which the button shows the new step.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> statusButton(fragment).getText().toString().equals("Status : Delivered"));
    }

    @Test
    public void pickingTheCurrentStepSendsNothing() {
        SalesDetailFragment fragment = open("S1002");

        // Position 3 is the current step, so no request is sent: the status dialog stays the
        // latest dialog and the backend never records stepChangedBy.
        pickStep(fragment, 3);

        assertTrue(ShadowDialog.getLatestDialog() instanceof SaleStatusDialog);
        assertFalse(backend.sale("S1002").has("stepChangedBy"));
    }

    @Test
    public void refusedStatusChangeShowsTheFailure() {
        SalesDetailFragment fragment = open("S1002");
        // Marking the sale Cancelled on the backend after it loaded makes the step change refused;
        // an alert shows and the step stays "Collect".
        backend.sale("S1002").addProperty("status", "Cancelled");

        pickStep(fragment, 1);

        assertTrue(awaitAlert().isShowing());
        assertEquals("Collect", backend.sale("S1002").get("step").getAsString());
    }

    @Test
    public void cancelledSaleHidesTheActions() {
        SalesDetailFragment fragment = open("S1004");

        // A cancelled sale hides the whole action container.
        assertEquals(View.GONE, fragment.buttonContainer.getVisibility());
    }

    @Test
    public void failedLoadRetriesTheSameSale() {
        // S2001 does not exist, so the load ends on the retry view.
        SalesDetailFragment fragment = open("S2001");
        assertEquals(View.VISIBLE, fragment.errorRetryView.getVisibility());

        // A copy of S1004 stored as S2001 lets the retry succeed only if it requests the same
        // sales number.
        JsonObject copy = backend.sale("S1004").deepCopy();
        copy.addProperty("salesNo", "S2001");
        backend.server.getState().getAsJsonArray("sales").add(copy);
        fragment.errorRetryView.performClick();

        TestBackend.idleUntil(() -> fragment.errorRetryView.getVisibility() == View.GONE
                && fragment.orderedListView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void voidWithPermissionCancelsTheSaleAndCloses() {
        // The backend's store settings are saved before the screen opens; per the test name, this
        // is what grants the void.
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
        SalesDetailFragment fragment = open("S1002");

        fragment.getView().findViewById(R.id.btn_void_sale).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VoidSaleDialog);
        ((EditText) dialog.findViewById(R.id.void_reason_edit_text)).setText("Wrong order");
        dialog.findViewById(R.id.btn_void_confirm).performClick();

        // Accepting the confirmation leaves S1002 Cancelled with voidLocationId "Online", the
        // second argument that open passes, and finishes the activity.
        awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Cancelled", backend.sale("S1002").get("status").getAsString());
        assertEquals("Online", backend.sale("S1002").get("voidLocationId").getAsString());
        TestBackend.idleUntil(activity::isFinishing);
    }
}
