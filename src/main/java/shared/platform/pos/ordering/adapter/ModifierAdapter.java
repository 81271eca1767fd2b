/*
 * Flattens a dynamic modifier's options into one list of rows, a bold header for each option
 * followed by a check box for each of its items. Two parallel lists are filled once in the
 * constructor. Taps change the caller's selected list in place, so that list is the shared record
 * of picked modifiers, and every bind reads its check state from it. isSelectionValid then tells
 * whether each option has reached its minimum.
 */
package shared.platform.pos.ordering.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.view.ModifierSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import shared.platform.pos.ordering.data.entity.CartModifier;
import shared.platform.pos.ordering.data.entity.ModifierItem;
import shared.platform.pos.ordering.data.entity.ModifierOption;

/**
 * A dynamic modifier's options, each a header with its items under it. Tapping an item picks it
 * into the cart item's modifiers, or takes it off when it is picked; an option takes no more
 * items than its maximum.
 */
public class ModifierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    /**
     * Parallel to rowItems: index i gives the option that row i belongs to, for header rows and
     * item rows alike.
     */
    private final List<ModifierOption> rowOptions = new ArrayList<>();
    /**
     * A null entry marks a header row. Options A with two items and B with one item give the rows
     * A, A1, A2, B, B1, five rows in all.
     */
    private final List<ModifierItem> rowItems = new ArrayList<>();
    private final List<ModifierOption> options;
    private final List<CartModifier> selected;
    private final ModifierSelector.ModifierSelectionListener listener;

    public ModifierAdapter(List<ModifierOption> options, List<CartModifier> selected,
                           ModifierSelector.ModifierSelectionListener listener) {
        this.options = options;
        this.selected = selected;
        this.listener = listener;
        for (ModifierOption option : options) {
            rowOptions.add(option);
            rowItems.add(null);
            for (ModifierItem item : option.getItems()) {
                rowOptions.add(option);
                rowItems.add(item);
            }
        }
    }

    /** True when every option has at least its minimum of items picked. */
    public boolean isSelectionValid() {
        for (ModifierOption option : options) {
            // An option with a minimum of 0 never fails here, even with nothing picked.
            if (count(option) < option.getMinSelection()) {
                return false;
            }
        }
        return true;
    }

    private int count(ModifierOption option) {
        int count = 0;
        for (CartModifier modifier : selected) {
            // Only the option id is compared, so every pick under the same option counts toward
            // its total, whatever its item id.
            if (option.getId().equals(modifier.getOptionId())) {
                count++;
            }
        }
        return count;
    }

    private CartModifier find(ModifierOption option, ModifierItem item) {
        for (CartModifier modifier : selected) {
            // Matching on both ids keeps an item id that appears under two options as two separate
            // picks.
            if (option.getId().equals(modifier.getOptionId()) && item.getId().equals(modifier.getId())) {
                return modifier;
            }
        }
        return null;
    }

    private void toggle(int position) {
        ModifierOption option = rowOptions.get(position);
        ModifierItem item = rowItems.get(position);
        CartModifier picked = find(option, item);
        if (picked != null) {
            selected.remove(picked);
            // The listener is told only when the last pick across all options goes, not when a
            // single option becomes empty.
            if (selected.isEmpty()) {
                listener.onSelectionCleared();
            }
        } else if (count(option) < option.getMaxSelection()) {
            selected.add(new CartModifier.Builder(item.getId(), item.getName(), option.getId(), item.getPrice())
                    .setAdjustment(item.getAdjustment())
                    .build());
        }
        // Every row is rebound, because one toggle can change the check of this row and also
        // whether the rest of its option can still be picked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header or item follows from the null marker laid down in the constructor.
        return rowItems.get(position) == null ? HEADER : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            TextView header = new TextView(parent.getContext());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            // setPadding takes pixels, so the space above and below a header does not scale with
            // screen density.
            header.setPadding(0, 24, 0, 8);
            return new RecyclerView.ViewHolder(header) {};
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new CheckBox(parent.getContext())) {};
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ModifierOption option = rowOptions.get(position);
        ModifierItem item = rowItems.get(position);
        // A header shows its option's range: title "Sauce" with minimum 1 and maximum 2 reads
        // "Sauce (1-2)".
        if (item == null) {
            ((TextView) holder.itemView).setText(String.format(Locale.US, "%s (%d-%d)",
                    option.getTitle(), option.getMinSelection(), option.getMaxSelection()));
        } else {
            CheckBox box = (CheckBox) holder.itemView;
            box.setText(String.format(Locale.US, "%s  %.2f", item.getName(), item.getPrice()));
            // The check comes from the selected list, not from the view, so a recycled box always
            // shows the current pick.
            box.setChecked(find(option, item) != null);
        }
    }

    @Override
    public int getItemCount() {
        return rowItems.size();
    }
}
