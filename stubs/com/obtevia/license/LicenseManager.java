/*
 * Stand-in for the maker's licence service, which can't be had here. It ALWAYS REFUSES: the
 * licence screen it launches answers with a result that is not valid, whatever the request.
 */
package com.obtevia.license;

import android.app.Activity;
import android.content.Intent;

import com.obtevia.license.request.LicenseRequest;

public class LicenseManager {

    static final String EXTRA_VALID = "license_valid";

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** Opens the licence screen; its answer comes back to the activity's onActivityResult. */
    public void launch(Activity activity, int requestCode, LicenseRequest request) {
        activity.startActivityForResult(new Intent(activity, LicenseActivity.class), requestCode);
    }

    /** The answer in the licence screen's result data, or null when there is none. */
    public LicenseResult getResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_VALID)) {
            return null;
        }
        return new LicenseResult(data.getBooleanExtra(EXTRA_VALID, false), null);
    }
}
