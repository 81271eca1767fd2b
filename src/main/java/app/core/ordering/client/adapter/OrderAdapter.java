/*
 * Binds each third-party OrderItem to an inflated row of three texts. The first is the reference,
 * the second joins platform, order type and status with " · ", and the third is the order date as
 * given. setItems turns null into an empty list, so items is never null and getItemCount needs no
 * check. The field is protected, so subclasses can read the rows shown.
 */
package app.core.ordering.client.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;

import java.util.ArrayList;
import java.util.List;

import shared.platform.pos.ordering.presentation.model.OrderItem;

/**
 * The rows of the third-party order list: reference, platform, type, status and time.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

    protected List<OrderItem> items = new ArrayList<>();

    public OrderAdapter(List<OrderItem> items) {
        setItems(items);
    }

    /** Shows these rows; null shows none. */
    public void setItems(List<OrderItem> items) {
        // A non-null list is kept as passed, not copied.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OrderItem item = items.get(position);
        holder.refText.setText(item.getOrderRef());
        // The three values are joined by string concatenation, so a null value shows as the text
        // "null".
        holder.infoText.setText(item.getPlatform() + " · " + item.getOrderType() + " · " + item.getStatus());
        holder.dateText.setText(item.getOrderDate());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Public holder with public fields, so code outside this adapter can reach a row's views.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView refText;
        public final TextView infoText;
        public final TextView dateText;

        Holder(View view) {
            super(view);
            refText = view.findViewById(R.id.order_ref_text);
            infoText = view.findViewById(R.id.order_info_text);
            dateText = view.findViewById(R.id.order_date_text);
        }
    }
}
