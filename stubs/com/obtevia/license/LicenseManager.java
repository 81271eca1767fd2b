/*
 * Stand-in for the maker's licence service, which can't be had here. It ALWAYS REFUSES: the
 * licence screen it launches answers, and every result it is handed reads as not valid.
 */
package com.obtevia.license;

import android.app.Activity;
import android.content.Intent;

import com.obtevia.license.request.LicenseRequest;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** Opens the licence screen; its answer comes back to the activity's onActivityResult. */
    public void launch(Activity activity, int requestCode, LicenseRequest request) {
        activity.startActivityForResult(new Intent(activity, LicenseActivity.class), requestCode);
    }

    /** The licence screen's answer: not valid, whatever the result data carries. */
    public LicenseResult getResult(Intent data) {
        return new LicenseResult(false, null);
    }
}
