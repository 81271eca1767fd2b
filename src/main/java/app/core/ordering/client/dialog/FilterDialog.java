/*
 * An AlertDialog that copies the current filter settings from the AppSettings singleton into its
 * checkboxes, time fields and spinners, and writes them back on Apply. show attaches the Apply
 * handler after the dialog is displayed, so apply can reject bad times and return without closing.
 * Only when every check passes does apply save all the values, dismiss the dialog and then call
 * FilterListener.onFilterApplied.
 */
package app.core.ordering.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.obtevia.xilnex.fnbgo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.pos.app.core.settings.AppSettings;

/**
 * Edits the third-party order list's filters in the settings: completed only, a time of day
 * range instead of now +-2 hours, the order type and the platform.
 */
public class FilterDialog extends AlertDialog {

    public interface FilterListener {
        void onFilterApplied();
    }

    /**
     * The same 24-hour pattern formats the saved times and parses the typed ones, so the values
     * round-trip, for example "09:30".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private final AppSettings settings = AppSettings.getInstance();
    private final FilterListener listener;
    private final CheckBox completedCheck;
    private final CheckBox timeCheck;
    private final EditText startEdit;
    private final EditText endEdit;
    private final Spinner orderTypeSpinner;
    private final Spinner platformSpinner;

    public FilterDialog(Context context, FilterListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        completedCheck = view.findViewById(R.id.completed_filter_check);
        timeCheck = view.findViewById(R.id.time_filter_check);
        startEdit = view.findViewById(R.id.filter_start_time_edit);
        endEdit = view.findViewById(R.id.filter_end_time_edit);
        orderTypeSpinner = view.findViewById(R.id.order_type_filter_spinner);
        platformSpinner = view.findViewById(R.id.platform_filter_spinner);

        // Time fields are filled only when the time filter is on; otherwise they start empty.
        completedCheck.setChecked(settings.isCompletedFilterEnabled());
        timeCheck.setChecked(settings.isTimeFilterEnabled());
        if (settings.isTimeFilterEnabled()) {
            startEdit.setText(timeFormat.format(settings.getFilterStartTime()));
            endEdit.setText(timeFormat.format(settings.getFilterEndTime()));
        }
        // Spinners are matched on the text of their entries; see select.
        select(orderTypeSpinner, settings.getOrderTypeFilter());
        select(platformSpinner, settings.getPlatformFilter());

        setTitle(R.string.filter_title);
        setView(view);
        // Null listeners here; the real Apply handler is attached in show.
        setButton(BUTTON_POSITIVE, context.getString(R.string.general_apply), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.general_cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        // getButton returns the button only once the dialog is shown, so super.show() must run
        // first.
        super.show();
        // Set here so a wrong time keeps the dialog open.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        Date start = null;
        Date end = null;
        // Times are parsed only when the time filter is checked. Both fields are parsed even when
        // the first fails, so each field gets its own error mark.
        if (timeCheck.isChecked()) {
            start = parse(startEdit);
            end = parse(endEdit);
            if (start == null || end == null) {
                // Returning here saves nothing, and the dialog stays open for correction.
                return;
            }
        }
        settings.setCompletedFilterEnabled(completedCheck.isChecked());
        settings.setTimeFilterEnabled(timeCheck.isChecked());
        // start is non-null only when the time filter is checked and both times parsed; when the
        // filter is off, the previously saved times are kept.
        if (start != null) {
            settings.setFilterStartTime(start);
            settings.setFilterEndTime(end);
        }
        settings.setOrderTypeFilter(value(orderTypeSpinner));
        settings.setPlatformFilter(value(platformSpinner));
        // The dialog is dismissed before the listener hears of the change.
        dismiss();
        listener.onFilterApplied();
    }

    /** The time typed as HH:mm, or null with the field marked. */
    private Date parse(EditText edit) {
        try {
            // Surrounding spaces are trimmed before parsing; text that does not start with a time
            // raises ParseException.
            return timeFormat.parse(edit.getText().toString().trim());
        } catch (ParseException e) {
            edit.setError(getContext().getString(R.string.filter_time_error));
            return null;
        }
    }

    /** The first entry of each spinner stands for all, saved as empty. */
    private static String value(Spinner spinner) {
        // Position 0 (the "all" entry) or -1 (no selection) saves "". Any other position saves
        // that entry's text.
        return spinner.getSelectedItemPosition() <= 0 ? "" : spinner.getSelectedItem().toString();
    }

    /**
     * Starts at 1 so the "all" entry is never matched. An empty or unknown value leaves the
     * spinner's selection unchanged. With no break, the last of several matching entries wins.
     */
    private static void select(Spinner spinner, String value) {
        for (int i = 1; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
    }
}
