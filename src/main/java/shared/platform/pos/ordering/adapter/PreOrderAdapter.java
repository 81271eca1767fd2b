/*
 * Binds pre-order rows from the list given to OrderAdapter, filling each holder's reference, place
 * and date texts. A tap passes the row's area, table, pax, reference, location and invoice number
 * to the activity that hosts the list. This happens only if that activity implements
 * OrderItemCallbacks.PreOrderClickListener; otherwise the tap does nothing.
 */
package shared.platform.pos.ordering.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.obtevia.xilnex.fnbgo.view.OrderItemCallbacks;

import java.util.List;

import app.core.ordering.client.adapter.OrderAdapter;
import shared.platform.pos.ordering.presentation.model.OrderItem;

/**
 * The rows of the pre-order list. A tapped row goes to the hosting screen when it is an
 * OrderItemCallbacks.PreOrderClickListener.
 */
public class PreOrderAdapter extends OrderAdapter {

    public PreOrderAdapter(List<OrderItem> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final OrderItem item = items.get(position);
        holder.refText.setText(item.getOrderRef());
        // Area "Patio", table "5" and pax 4 read "Patio 5 · 4 pax".
        holder.infoText.setText(item.getAreaName() + " " + item.getTableId() + " · " + item.getPax() + " pax");
        holder.dateText.setText(item.getOrderDate());
        // Set again on every bind, replacing the previous listener, so a reused row reports the
        // order it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getContext() instanceof OrderItemCallbacks.PreOrderClickListener) {
                    ((OrderItemCallbacks.PreOrderClickListener) view.getContext()).onOrderItemClick(view,
                            item.getAreaName(), item.getTableId(), item.getPax(), item.getOrderRef(),
                            item.getLocationId(), item.getInvoiceNumber());
                }
            }
        });
    }
}
