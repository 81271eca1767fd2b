/*
 * Opens PaymentSummaryActivity with a table name, paid amount and sales total as intent extras,
 * and checks the amounts and title it shows, its exit to MainActivity, and that back does not
 * leave.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obtevia.xilnex.fnbgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import lib.pos.app.core.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PaymentSummaryActivityTest {

    /**
     * The currency is committed synchronously to the app preferences before setup, so the activity
     * can read it when it formats amounts.
     */
    private ActivityController<PaymentSummaryActivity> open(String tableName, double paid, double total) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(AppSettings.KEY_CURRENCY, "USD").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentSummaryActivity.class)
                .putExtra("table_name_extra", tableName)
                .putExtra("paid_amount_extra", paid)
                .putExtra("sales_total_extra", total);
        return Robolectric.buildActivity(PaymentSummaryActivity.class, intent).setup();
    }

    @Test
    public void showsPaidAndChangeThenEndsAtHome() {
        PaymentSummaryActivity activity = open("T1", 50.00, 42.30).get();

        assertEquals("USD 50.00", ((TextView) activity.findViewById(R.id.paid_amount_text)).getText().toString());
        // The change is paid minus total: 50.00 - 42.30 = 7.70, shown with two decimals after the
        // currency code.
        assertEquals("USD 7.70", ((TextView) activity.findViewById(R.id.change_text)).getText().toString());
        // The title puts the table name in brackets.
        assertEquals("Payment [T1]", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.btn_end_payment).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takeawayWithoutTableNameHasThePlainTitle() {
        // With no table name the title has no brackets.
        PaymentSummaryActivity activity = open(null, 20, 20).get();

        assertEquals("Payment", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backStaysWithItsToast() {
        PaymentSummaryActivity activity = open("T1", 10, 10).get();

        // Back is refused; the activity stays open and shows a toast pointing to the dismiss
        // button.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals("Please click the dismiss button", ShadowToast.getTextOfLatestToast());
    }
}
