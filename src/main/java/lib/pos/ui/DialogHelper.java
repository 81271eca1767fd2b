/*
 * Returns alert dialog builders with a title, a message and one or two buttons, so the caller can
 * still adjust a builder before showing it.
 */
package lib.pos.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's alert dialogs; the caller shows them.
 */
public class DialogHelper {

    /**
     * With cancelable false, the back key and touches outside the dialog do not close it, so a
     * button must be pressed. A null listener leaves the button only dismissing the dialog.
     */
    public static AlertDialog.Builder createAlert(Context context, String title, String message, boolean cancelable,
                                                  String buttonText, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, listener);
    }

    public static AlertDialog.Builder createChoiceDialog(Context context, String title, String message, boolean cancelable,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createAlert(context, title, message, cancelable, positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);
    }
}
