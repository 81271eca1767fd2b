/*
 * Robolectric tests of CustomerDetailsFragment against a local TestBackend; each test edits the
 * backend's JSON state before opening the fragment. open starts a themed host activity and adds
 * the fragment synchronously for one sales number. The tests then wait with TestBackend.idleUntil
 * until the loaded data appears, and read views by id. Every test gets a fresh backend signed in
 * as a cashier, and the backend is stopped afterwards.
 */
package app.order.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import lib.pos.app.core.api.model.OrderType;
import lib.pos.app.core.settings.AppSettings;
import server.BackendServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the views the fragment inflates can
            // resolve the app's styles.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private TestBackend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void open(String salesNo) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment before returning, so its views exist when open ends, though
        // the sale may still be loading. The arguments fix location "L1", area "Online", no table
        // and the live order type; only the sales number changes between tests.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CustomerDetailsFragment.newInstance("L1", "Online", null, OrderType.LIVE_ORDER, salesNo))
                .commitNow();
    }

    private View view(int id) {
        return host.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Opens the sale and waits until its rider status panel has its title. */
    private void openDelivery(String salesNo) {
        open(salesNo);
        // The rider status text stays empty until the sale and its shipment have loaded, so a
        // non-empty title marks the end of loading.
        TestBackend.idleUntil(() -> text(R.id.delivery_rider_status_text).length() > 0);
    }

    @Test
    public void deliveryShowsCustomerAddressAndConfirmedRider() {
        openDelivery("S1002");

        assertEquals("S1002", text(R.id.sales_no_text));
        assertEquals("Chris Tan", text(R.id.customer_name_text));
        // The address parts come out one per line, joined with line breaks.
        assertEquals("12 Jalan Mawar\nTaman Sri\nPetaling Jaya\n47300", text(R.id.shipping_address_text));
        assertEquals("QuickShip", text(R.id.shipping_provider_text));
        assertEquals("Rider confirmed", text(R.id.delivery_rider_status_text));
        assertEquals("Tracking No:\nTRK-88001", text(R.id.shipping_provider_description));
        assertEquals("RM 36.80", text(R.id.total_price_text));
        // A sale without a shipping remark hides the whole remark container.
        assertEquals(View.GONE, view(R.id.shipping_remark_container).getVisibility());
    }

    @Test
    public void cancelledShippingIsRejected() {
        // Changes the server's state before opening, so the fragment loads the shipment already
        // cancelled.
        BackendServer.find(backend.server.getState().getAsJsonArray("shipments"), "trackingNo", "TRK-88001")
                .addProperty("status", "Cancel");

        openDelivery("S1002");

        assertEquals("Delivery rejected", text(R.id.delivery_rider_status_text));
    }

    @Test
    public void bookedWithoutRiderIsStillSearching() {
        JsonObject shipment = BackendServer.find(backend.server.getState().getAsJsonArray("shipments"), "trackingNo", "TRK-88001");
        shipment.addProperty("status", "Success");
        // A Success status with the rider name removed is what separates "still searching" from
        // "Rider confirmed".
        shipment.remove("riderName");

        openDelivery("S1002");

        assertEquals("Searching for a rider", text(R.id.delivery_rider_status_text));
    }

    @Test
    public void deliveryWithoutTrackingNumberShowsPending() {
        // With the sale's tracking number removed, the provider description falls back to its
        // pending text.
        backend.sale("S1002").remove("trackingNumber");

        openDelivery("S1002");

        assertEquals("No tracking number yet", text(R.id.shipping_provider_description));
    }

    @Test
    public void takeAwayShowsOnlyItsPanels() {
        open("S1003");
        // Waits on the details container instead of the rider title, because a take-away sale
        // never fills the rider title.
        TestBackend.idleUntil(() -> view(R.id.customer_details_container).getVisibility() == View.VISIBLE);

        assertEquals("Dana Lee", text(R.id.customer_name_text));
        assertEquals("2024-05-01 13:40:00", text(R.id.pick_up_time_text));
        assertEquals(View.GONE, view(R.id.customer_email_container).getVisibility());
        assertEquals(View.GONE, view(R.id.shipping_provider_container).getVisibility());
        assertEquals(View.GONE, view(R.id.shipping_address_container).getVisibility());
        assertEquals(View.GONE, view(R.id.delivery_time_container).getVisibility());
    }

    @Test
    public void emailTapOpensMailWithTheOrderSubject() {
        // The store settings are filled from the backend's store object before the fragment opens,
        // so they are already set when the email tap is handled.
        AppSettings.getInstance().setStore(backend.server.getState().getAsJsonObject("store"));
        openDelivery("S1002");

        view(R.id.customer_email_container).performClick();

        // Robolectric records the activity the click started; it must be a send-to mail intent
        // carrying the customer's address and the order subject.
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("chris@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[ORDER ON 2024-05-01] : [ORDER NO: S1002]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void changingTheProviderSavesItAndReloads() {
        openDelivery("S1002");

        view(R.id.shipping_provider_description_container).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView providers = (ListView) content.getChildAt(0);
        int cityRider = 0;
        // The test does not assume the providers' order; it finds the index of "CityRider" by
        // scanning the list.
        while (!"CityRider".equals(providers.getItemAtPosition(cityRider))) {
            cityRider++;
        }
        // The index serves as both position and id, and the view can be null because the click is
        // triggered directly on the list.
        providers.performItemClick(null, cityRider, cityRider);

        // Waiting for the label to change shows that the fragment reloaded after saving.
        TestBackend.idleUntil(() -> "CityRider".equals(text(R.id.shipping_provider_text)));
        // Checks that the save reached the backend's state, not only the screen.
        assertEquals("CityRider", backend.sale("S1002").get("shippingProvider").getAsString());
        // After the change this sale has no tracking number, so the pending text shows.
        assertEquals("No tracking number yet", text(R.id.shipping_provider_description));
    }

    @Test
    public void loadErrorShowsRetryAndRetryLoadsTheSameSale() {
        // S9999 does not exist in the backend, so the load fails and the retry view appears.
        open("S9999");
        TestBackend.idleUntil(() -> view(R.id.error_retry_view).getVisibility() == View.VISIBLE);

        // A deep copy of S1003 renamed to S9999 makes that sales number loadable, so a successful
        // retry proves the fragment asked for S9999 again.
        JsonObject copy = backend.sale("S1003").deepCopy();
        copy.addProperty("salesNo", "S9999");
        backend.server.getState().getAsJsonArray("sales").add(copy);
        view(R.id.error_retry_view).performClick();

        TestBackend.idleUntil(() -> view(R.id.customer_details_container).getVisibility() == View.VISIBLE);
        // Once the retry succeeds, the error view is hidden again.
        assertEquals(View.GONE, view(R.id.error_retry_view).getVisibility());
    }
}
