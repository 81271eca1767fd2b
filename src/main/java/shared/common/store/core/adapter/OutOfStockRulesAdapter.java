/*
 * Lists the given rules, one TextView line each, filled from a format string with the days, the
 * start and end times and the quantity.
 */
package shared.common.store.core.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;

import java.util.List;

import shared.common.store.core.data.model.RuleRecord;

/**
 * An item's timed rules, a line each: when the rule holds and its quantity.
 */
public class OutOfStockRulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RuleRecord> rules;

    public OutOfStockRulesAdapter(List<RuleRecord> rules) {
        // The list is kept as given and must not be null, since getItemCount reads its size.
        this.rules = rules;
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_out_of_stock_rule, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RuleRecord rule = rules.get(position);
        // When both dates are null the rule repeats daily and shows as "Every day". Otherwise the
        // line shows the start date, "to" and the end date, as the back-end wrote them.
        String days = rule.getStartDate() == null && rule.getEndDate() == null ? "Every day"
                : rule.getStartDate() + " to " + rule.getEndDate();
        ((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.out_of_stock_rule_line,
                days, rule.getStartTime(), rule.getEndTime(), rule.getQuantity()));
    }
}
