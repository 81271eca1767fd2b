/*
 * Shows each category name in a plain TextView cell. A tap passes the tapped view and its adapter
 * position to OnCategoryClickListener, which must look up the category itself. setItems swaps the
 * list reference and redraws; a null list shows no cells.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.view.category.OnCategoryClickListener;

import java.util.List;

import app.data.product.ProductCategory;

/**
 * The menu's categories, one name a cell.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.Holder> {

    /**
     * Held by reference, not copied; setItems replaces it.
     */
    private List<ProductCategory> items;
    private final OnCategoryClickListener listener;

    public ProductCategoryAdapter(List<ProductCategory> items, OnCategoryClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ProductCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is a bare TextView made in code with no layout file, padded 24 px on every
        // side.
        final Holder holder = new Holder(new TextView(parent.getContext()));
        holder.itemView.setPadding(24, 24, 24, 24);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it matches the holder's current binding
                // rather than its first one.
                listener.onCategoryClick(view, holder.getAdapterPosition());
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
