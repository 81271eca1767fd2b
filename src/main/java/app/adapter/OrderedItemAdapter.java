/*
 * Flattens a sale's lines, package lines and modifiers into rows of three texts (name, quantity,
 * amount), and shows every row with one inflated layout. setItems rebuilds the row list from
 * scratch. setOrderInfo sets an optional header built from the location, table and time. Once a
 * header is set, every row moves down one position, and both getItemCount and onBindViewHolder
 * allow for that. Each amount is quantity times price, shown with two decimals.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lib.pos.app.core.order.model.OrderLineItem;
import lib.pos.app.core.order.model.OrderModifier;
import shared.platform.util.DateFormatter;

/**
 * The sold lines of a sale, one row each: the sale's lines, then its package lines, then the
 * modifiers; an order header row (location, table, time) comes first once it is set.
 */
public class OrderedItemAdapter extends RecyclerView.Adapter<OrderedItemAdapter.RowHolder> {

    /**
     * Each entry holds the name, quantity and amount text, in the order they are bound to the
     * three TextViews.
     */
    private final List<String[]> rows = new ArrayList<>();
    /**
     * Null until setOrderInfo runs. After that it is never null again, even when empty, so an
     * empty header row still takes position 0.
     */
    private String header;

    public OrderedItemAdapter(List<OrderLineItem> lineItems) {
        // Package lines and modifiers start out absent; a later setItems call replaces the whole
        // row list.
        setItems(lineItems, null, null);
    }

    public void setItems(List<OrderLineItem> lineItems, List<OrderLineItem> packageLineItems, List<OrderModifier> modifiers) {
        // Clearing first makes each call a replacement rather than an append; rows then follow in
        // the order lines, indented package lines, modifiers.
        rows.clear();
        addLines(lineItems, "");
        addLines(packageLineItems, "  ");
        if (modifiers != null) {
            for (OrderModifier modifier : modifiers) {
                // Modifier rows get a leading "+ ". For example, quantity 2 at price 1.5 shows
                // "3.00"; Locale.US keeps the dot as the decimal separator.
                rows.add(new String[]{"+ " + modifier.getModifierName(), String.valueOf(modifier.getQuantity()),
                        String.format(Locale.US, "%.2f", modifier.getQuantity() * modifier.getPrice())});
            }
        }
        notifyDataSetChanged();
    }

    public void setOrderInfo(String locationName, String tableName, Date orderTime) {
        StringBuilder text = new StringBuilder();
        // Null and empty parts are skipped, and " | " goes only between kept parts. For example,
        // location "Main", no table and a time gives "Main | " followed by the formatted time.
        for (String part : new String[]{locationName, tableName, orderTime == null ? null : DateFormatter.format(orderTime)}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() == 0 ? "" : " | ").append(part);
            }
        }
        // When every part is missing the header becomes "" rather than null, so an empty header
        // row still shows.
        header = text.toString();
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing; the indent is prefixed to each name so package lines stand apart
     * from sale lines.
     */
    private void addLines(List<OrderLineItem> lines, String indent) {
        if (lines != null) {
            for (OrderLineItem line : lines) {
                rows.add(new String[]{indent + line.getItemName(), String.valueOf(line.getQuantity()),
                        String.format(Locale.US, "%.2f", line.getQuantity() * line.getPrice())});
            }
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ordered_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // With a header, position 0 is the header row with blank quantity and amount, and position
        // p maps to rows.get(p - 1).
        String[] row = header == null ? rows.get(position)
                : position == 0 ? new String[]{header, "", ""} : rows.get(position - 1);
        holder.nameText.setText(row[0]);
        holder.quantityText.setText(row[1]);
        holder.amountText.setText(row[2]);
    }

    @Override
    public int getItemCount() {
        // The extra count is the header row, present only after setOrderInfo.
        return rows.size() + (header == null ? 0 : 1);
    }

    /**
     * Looks up the three TextViews once per inflated row so binding only sets text.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView quantityText;
        final TextView amountText;

        RowHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.item_name_text);
            quantityText = view.findViewById(R.id.item_quantity_text);
            amountText = view.findViewById(R.id.item_amount_text);
        }
    }
}
