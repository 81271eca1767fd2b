/*
 * Holds static UI helpers. hideKeyboard asks the input method manager to close the soft keyboard
 * for the focused view's window.
 */
package lib.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers for screens that are busy loading.
 */
public class LoadingHelper {

    /** Hides the soft keyboard from the focused view, if there is one. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
