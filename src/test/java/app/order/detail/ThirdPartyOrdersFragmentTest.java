/*
 * Runs MainActivity, whose home screen lists third-party orders, against a TestBackend signed in
 * as "cashier". The open helper keeps the ActivityController so tearDown can pause, stop and
 * destroy the activity before the backend stops. The shownRefs helper waits for an exact item
 * count, lays out the list and reads each row's order reference. The tests cover the default list,
 * the completed filter chosen in a dialog and saved in AppSettings, the empty and failed states,
 * and menu items that start other activities.
 */
package app.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyOrdersFragmentTest {

    private TestBackend backend;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The controller is null when a test never opened the activity; otherwise the activity
            // runs to destroy before the backend stops.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static List<String> shownRefs(MainActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.third_party_order_recycler_view);
        // The wait is for an exact count, which both waits for the asynchronous load and fixes how
        // many rows are expected.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> refs = new ArrayList<>();
        // Only laid-out children are read, so the result lists the rows in the order they appear
        // on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            refs.add(((TextView) list.getChildAt(i).findViewById(R.id.order_ref_text)).getText().toString());
        }
        return refs;
    }

    @Test
    public void homeListsTheLiveOrdersOfTheLastAndNextTwoHours() {
        MainActivity activity = open();

        // "L-1002" comes before "L-1001", and the sync text later begins "Showing orders from" to
        // describe the range shown.
        assertEquals(List.of("L-1002", "L-1001"), shownRefs(activity, 2));
        TestBackend.idleUntil(() -> ((TextView) activity.findViewById(R.id.sync_info_text)).getText().toString().startsWith("Showing orders from"));
    }

    @Test
    public void completedFilterFromTheDialogNarrowsTheList() {
        MainActivity activity = open();
        shownRefs(activity, 2);

        activity.findViewById(R.id.filter_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the completed filter and confirming saves the filter in AppSettings and reloads
        // the list, leaving only "L-1001".
        dialog.findViewById(R.id.completed_filter_check).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(AppSettings.getInstance().isCompletedFilterEnabled());
        assertEquals(List.of("L-1001"), shownRefs(activity, 1));
    }

    @Test
    public void noOrdersInRangeShowsThePlaceholder() {
        // Replacing the backend's orders with an empty array yields an empty result: the error
        // panel shows a placeholder message and keeps retry INVISIBLE rather than GONE.
        backend.server.getState().add("orders", new JsonArray());
        MainActivity activity = open();

        TextView message = activity.findViewById(R.id.error_message_text);
        TestBackend.idleUntil(() -> activity.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        assertEquals("No Orders from 3rdParty", message.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.error_retry_button).getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorPanelWithRetry() {
        // Stopping the backend before the activity opens makes the load fail, which shows the
        // error panel with a visible retry button.
        backend.stop();
        MainActivity activity = open();

        View retry = activity.findViewById(R.id.error_retry_button);
        TestBackend.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.error_message_text)).getText().toString().startsWith("Error getting orders"));
    }

    @Test
    public void homeMenuOpensPreOrdersAndOutOfStock() {
        MainActivity activity = open();

        // Each menu item starts its activity, and the started class is compared by its full name
        // as a string.
        shadowOf(activity).clickMenuItem(R.id.action_pre_orders);
        assertEquals("com.obtevia.xilnex.fnbgo.activity.PreOrderListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_out_of_stock);

        assertEquals("com.obtevia.xilnex.fnbgo.activity.OutOfStockActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
