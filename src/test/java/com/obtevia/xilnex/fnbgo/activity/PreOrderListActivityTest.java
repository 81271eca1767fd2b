/*
 * Opens PreOrderListActivity against TestBackend and checks which pre-orders it lists and in what
 * order, its empty state, and the intent a tapped row sends to TableOrderActivity, including that
 * the opened sale shows its tabs. The controller is a field so tearDown can pause, stop and
 * destroy the activity before stopping the backend. Every test must therefore set it.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.obtevia.xilnex.fnbgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PreOrderListActivityTest {

    private TestBackend backend;
    private ActivityController<PreOrderListActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Waits for the adapter to hold count orders. An explicit exact measure and layout then
     * attaches the row views so ref() can read them by child index.
     */
    private RecyclerView openList(int count) {
        controller = Robolectric.buildActivity(PreOrderListActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.pre_order_list_recycler_view);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String ref(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.order_ref_text)).getText().toString();
    }

    @Test
    public void showsTheComingWeeksPreOrdersOfBothChannelsByodFirst() {
        // The seed dates L-1001 today, and L-1002 is not completed.
        RecyclerView list = openList(2);

        assertEquals("B-2001", ref(list, 0));
        assertEquals("L-1003", ref(list, 1));
    }

    @Test
    public void noPreOrdersShowsNoItemWithRetry() {
        // Replacing the seeded orders with an empty array leaves nothing to list.
        backend.server.getState().add("orders", new JsonArray());
        controller = Robolectric.buildActivity(PreOrderListActivity.class).setup();
        View noItem = controller.get().findViewById(R.id.error_retry_view);

        TestBackend.idleUntil(() -> noItem.getVisibility() == View.VISIBLE);
        // The no-item text is the first child of the error_retry_view group.
        assertEquals(controller.get().getString(R.string.information_pre_order_no_item),
                ((TextView) ((android.view.ViewGroup) noItem).getChildAt(0)).getText().toString());
    }

    @Test
    public void tappedPreOrderOpensItsLiveSale() {
        RecyclerView list = openList(2);

        // Row 0 is the B-2001 order. Its sale number, table, pax, reference and invoice travel as
        // extras, with the reference carried in remark_extra.
        list.getChildAt(0).performClick();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.obtevia.xilnex.fnbgo.activity.TableOrderActivity", started.getComponent().getClassName());
        assertEquals("live order", started.getStringExtra("area_name_extra"));
        assertEquals("Patio", started.getStringExtra("table_name_extra"));
        assertEquals("S3004", started.getStringExtra("sales_no_extra"));
        assertEquals("LIVE_ORDER", started.getSerializableExtra("order_type_extra").toString());
        assertEquals(3, started.getIntExtra("pax_number_extra", 0));
        assertEquals("B-2001", started.getStringExtra("remark_extra"));
        assertEquals("4293", started.getStringExtra("sales_status_extra"));
        assertEquals("INV-2001", started.getStringExtra("order_source_extra"));

        // The sale built from that intent shows only ORDER and DETAILS tabs, with no MENU tab.
        TableOrderActivity sale = Robolectric.buildActivity(TableOrderActivity.class, started).setup().get();
        TabLayout tabs = sale.findViewById(R.id.contentTabLayout);
        TestBackend.idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("ORDER", tabs.getTabAt(0).getText().toString());
        assertEquals("DETAILS", tabs.getTabAt(1).getText().toString());
    }
}
