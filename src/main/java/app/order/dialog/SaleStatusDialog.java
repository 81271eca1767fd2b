/*
 * Shows five step labels in a single-choice list, each at the same index as its step code in
 * STEPS. The sale's current step code is looked up in STEPS to check its row. A tapped row's index
 * maps back to a code, which goes to the listener after the dialog closes.
 */
package app.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obtevia.xilnex.fnbgo.R;

import java.util.Arrays;

import lib.pos.app.core.order.model.OrderItem;

/**
 * Lists an order's steps with the sale's current one checked; tapping a step closes the dialog
 * and hands the step to the listener.
 */
public class SaleStatusDialog extends Dialog {

    public interface Listener {
        void onStatusSelected(String status);
    }

    /**
     * Codes sit at the same indexes as the labels below; both arrays must keep the same length and
     * order.
     */
    private static final String[] STEPS = {"Order", "Start", "PickUp", "Collect", "Delivered"};

    public SaleStatusDialog(Context context, OrderItem sale, Listener listener) {
        super(context);
        setTitle(R.string.sale_status_dialog_title);

        // Only the fourth label varies, compared ignoring case: "Delivery" gives "Delivering", and
        // any other type, null included, gives "Collected".
        String collect = "delivery".equalsIgnoreCase(sale.getSalesType()) ? "Delivering" : "Collected";
        String[] labels = {"Order Received", "Preparing", "Ready Pickup", collect, "Delivered"};

        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        // indexOf returns -1 for a null or unknown step, and then no row is checked.
        int current = Arrays.asList(STEPS).indexOf(sale.getStep());
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the code; for example, tapping the third row
                // reports "PickUp".
                dismiss();
                listener.onStatusSelected(STEPS[position]);
            }
        });
        setContentView(list);
    }
}
