/*
 * Shows a product's dynamic modifiers as a list of radio buttons, one per ModifierGroup, each
 * labelled with its name and price. A tap only reports the tapped group to the listener. The
 * checked row changes only when setSelected is called, which rebinds every row so the old check
 * clears and the new one appears.
 */
package shared.platform.pos.ordering.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.view.DynamicModifierView;

import java.util.List;
import java.util.Locale;

import shared.platform.pos.ordering.data.entity.ModifierGroup;

/**
 * A product's dynamic modifiers with their prices, the selected one checked. A tap tells the
 * listener, which selects it.
 */
public class DynamicModifierAdapter extends RecyclerView.Adapter<DynamicModifierAdapter.Holder> {

    private final List<ModifierGroup> modifierGroups;
    private final DynamicModifierView.DynamicModifierListener listener;
    /**
     * Compared by reference in onBindViewHolder, so it must be the same instance as an entry of
     * modifierGroups. Null leaves every row unchecked.
     */
    private ModifierGroup selected;

    public DynamicModifierAdapter(List<ModifierGroup> modifierGroups, DynamicModifierView.DynamicModifierListener listener) {
        this.modifierGroups = modifierGroups;
        this.listener = listener;
    }

    public void setSelected(ModifierGroup modifierGroup) {
        selected = modifierGroup;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(new RadioButton(parent.getContext()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read when the tap happens, not when the holder is created,
                // so a reused holder reports the group it is bound to now.
                listener.onModifierSelected(modifierGroups.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ModifierGroup modifierGroup = modifierGroups.get(position);
        RadioButton button = (RadioButton) holder.itemView;
        // Locale.US keeps a dot as the decimal separator. A group named "Large" with price 3.5
        // shows as "Large  3.50".
        button.setText(String.format(Locale.US, "%s  %.2f", modifierGroup.getName(), modifierGroup.getPrice()));
        button.setChecked(modifierGroup == selected);
    }

    @Override
    public int getItemCount() {
        return modifierGroups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(RadioButton view) {
            super(view);
        }
    }
}
