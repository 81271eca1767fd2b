/*
 * Stand-in for the maker's licence screen, which can't be had here: it answers RESULT_OK with no
 * data and closes; LicenseManager reads every result as not valid.
 */
package com.obtevia.license;

import android.app.Activity;
import android.os.Bundle;

public class LicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
