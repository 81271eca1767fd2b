/*
 * A dialog with a reason field and confirm and cancel buttons. Confirm trims the text. An empty
 * reason marks the field with an error and keeps the dialog open; otherwise the dialog closes and
 * the trimmed reason goes to the listener. Cancel only closes the dialog.
 */
package app.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obtevia.xilnex.fnbgo.R;

/**
 * Asks why a sale is voided; confirming needs a reason and hands it to the listener.
 */
public class VoidSaleDialog extends Dialog {

    public interface Listener {
        void onConfirm(String reason);
    }

    public VoidSaleDialog(Context context, Listener listener) {
        super(context);
        setTitle(R.string.void_sale_dialog_title);
        // The content must be set before findViewById can find the field and buttons.
        setContentView(R.layout.dialog_void_sale);
        final EditText reasonText = findViewById(R.id.void_reason_edit_text);
        findViewById(R.id.btn_void_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a reason of only spaces counts as empty.
                String reason = reasonText.getText().toString().trim();
                if (reason.isEmpty()) {
                    reasonText.setError(context.getString(R.string.void_sale_reason_required));
                } else {
                    dismiss();
                    listener.onConfirm(reason);
                }
            }
        });
        findViewById(R.id.btn_void_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
