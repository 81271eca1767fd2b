/*
 * Wraps a NumberPicker in an alert dialog. Done reports the picked value. Cancel, a back press or
 * an outside touch share one path, which reports only when fromResume is true. The dialog is built
 * once in the constructor and displayed by show().
 */
package lib.pos.app.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.obtevia.xilnex.fnbgo.R;

/**
 * Asks how many guests (pax) sit at the table, from 1 to 99. Cancelling reports to the listener
 * only when the dialog was opened as the screen resumed.
 */
public class PaxDialog {

    public interface Listener {
        void onCancel();

        void onPaxSelected(int pax);
    }

    private final AlertDialog dialog;

    public PaxDialog(Context context, int pax, boolean fromResume, Listener listener) {
        NumberPicker picker = new NumberPicker(context);
        picker.setId(R.id.pax_picker);
        picker.setMinValue(1);
        picker.setMaxValue(99);
        // A pax below 1, such as 0, starts the picker at 1.
        picker.setValue(Math.max(pax, 1));
        // Shared by the Cancel button and the cancel listener, so both ways out follow the same
        // fromResume rule.
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                if (fromResume) {
                    listener.onCancel();
                }
            }
        };
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.pax_dialog_title)
                .setView(picker)
                .setPositiveButton(R.string.general_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the value at the moment Done is pressed, after any scrolling.
                        listener.onPaxSelected(picker.getValue());
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel.run();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
