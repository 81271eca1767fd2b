/*
 * Shows each product name in a plain TextView cell and passes the tapped Product itself to
 * OnProductClickListener. The list is held by reference and replaced by setItems; null gives zero
 * cells.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.view.product.OnProductClickListener;

import java.util.List;

import shared.platform.pos.ordering.data.entity.Product;

/**
 * Menu products, one name a cell; no items shows an empty grid.
 */
public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.Holder> {

    private List<Product> items;
    private final OnProductClickListener listener;

    public ProductItemAdapter(List<Product> items, OnProductClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<Product> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(new TextView(parent.getContext()));
        // The cell is a bare TextView made in code, with more vertical padding (48 px) than
        // horizontal (24 px).
        holder.itemView.setPadding(24, 48, 24, 48);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product is looked up in the current list at tap time, so after setItems a
                // tap reports the new list's product at that position.
                listener.onProductClick(items.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
