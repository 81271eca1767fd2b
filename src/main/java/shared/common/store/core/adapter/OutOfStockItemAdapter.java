/*
 * Shows a list of OutOfStockItem rows, using view type 0 for headers and 1 for items and
 * modifiers. Row holders report user actions to the callback: a check-box click, a tap on the rule
 * count and each quantity edit. After a check-box click the whole list is rebound, so the rows
 * show the current state of the shared items.
 */
package shared.common.store.core.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.view.ItemSelectionListener;

import java.util.List;

import shared.common.store.core.entity.stock.OutOfStockItem;

/**
 * The out-of-stock list: header rows, and rows with a check box (in stock), a quantity and the
 * count of timed rules.
 */
public class OutOfStockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final ItemSelectionListener.ItemSelectionCallback callback;
    /**
     * The caller's list itself is kept, not a copy, so changes the callback makes to its items
     * appear on the next bind.
     */
    private List<OutOfStockItem> items;

    public OutOfStockItemAdapter(Context context, List<OutOfStockItem> items,
                                 ItemSelectionListener.ItemSelectionCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.callback = callback;
    }

    public void setItems(List<OutOfStockItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == OutOfStockItem.Type.HEADER ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header layout's root must be a TextView, because binding casts itemView to one.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_out_of_stock_header, parent, false)) { };
        }
        return new RowHolder(inflater.inflate(R.layout.item_out_of_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OutOfStockItem item = items.get(position);
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bind(item);
        } else {
            ((TextView) holder.itemView).setText(item.getName());
        }
    }

    class RowHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final CheckBox check;
        final EditText quantity;
        final TextView rules;
        OutOfStockItem item;

        RowHolder(View view) {
            super(view);
            check = view.findViewById(R.id.oos_item_check);
            quantity = view.findViewById(R.id.oos_item_quantity);
            rules = view.findViewById(R.id.oos_item_rules);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it gives the row's current
                    // place in the list.
                    callback.onItemChecked(item, getAdapterPosition());
                    // Rebinds every row rather than only this one, so whatever the callback
                    // changed is shown.
                    notifyDataSetChanged();
                }
            });
            rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRulesClicked(item);
                }
            });
            quantity.addTextChangedListener(this);
        }

        void bind(OutOfStockItem item) {
            // item is cleared while the fields are filled. The text set on quantity then fires
            // afterTextChanged with no item to report, so it is not taken for a user edit. item is
            // set back at the end.
            this.item = null;
            check.setText(item.getName());
            check.setChecked(item.isChecked());
            quantity.setText(String.valueOf(item.getQuantity()));
            // The count is passed twice: first to pick the plural form, then as the number shown
            // in the text.
            rules.setText(itemView.getResources().getQuantityString(R.plurals.out_of_stock_rule_count,
                    item.getRuleCount(), item.getRuleCount()));
            // Hidden when there are no rules, so only rows that have rules offer the tap.
            rules.setVisibility(item.getRuleCount() > 0 ? View.VISIBLE : View.GONE);
            this.item = item;
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (item != null) {
                String digits = text.toString().trim();
                // The trimmed text becomes the new quantity, and an emptied field counts as 0: "
                // 12 " reports 12, and "" reports 0.
                callback.onQuantityChanged(item, digits.isEmpty() ? 0 : Integer.parseInt(digits));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
