/*
 * Stand-in for the maker's licence screen, which can't be had here: it refuses every request by
 * answering RESULT_OK with a result that is not valid, and closes.
 */
package com.obtevia.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(LicenseManager.EXTRA_VALID, false));
        finish();
    }
}
