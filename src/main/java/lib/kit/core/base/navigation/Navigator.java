/*
 * Restarts navigation at the launcher activity and clears the activities above it. The new-task
 * flag lets it be called from any context, not only an activity.
 */
package lib.kit.core.base.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app afresh at its launcher screen.
 */
public class Navigator {

    public static void open(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
