/*
 * Shows the saved server address, licence key and online flag in three fields. On save it writes
 * them back to the shared AppSettings, trimming the two text values, and records setup step 1. It
 * then opens LoginActivity and finishes itself.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obtevia.xilnex.fnbgo.R;

import lib.pos.app.core.settings.AppSettings;

/**
 * Saves what sign-in reads: the server address, the licence key and the online mode.
 */
public class SetupActivity extends AppCompatActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SetupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        final AppSettings settings = AppSettings.getInstance();
        final EditText serverField = findViewById(R.id.setup_server_url);
        final EditText licenseField = findViewById(R.id.setup_license_key);
        final CheckBox onlineBox = findViewById(R.id.setup_online);
        // The fields start with the saved values, so saving without edits keeps those values.
        serverField.setText(settings.getServerUrl());
        licenseField.setText(settings.getLicenseKey());
        onlineBox.setChecked(settings.isOnline());

        findViewById(R.id.setup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops stray spaces around pasted values. An empty field is saved as an
                // empty string rather than keeping the old value.
                settings.setServerUrl(serverField.getText().toString().trim());
                settings.setLicenseKey(licenseField.getText().toString().trim());
                settings.setOnline(onlineBox.isChecked());
                // Records setup step 1 before sign-in opens.
                settings.setSetupStep(1);
                LoginActivity.start(SetupActivity.this);
                // finish removes this screen from the back stack, so pressing Back on the sign-in
                // screen does not come back here.
                finish();
            }
        });
    }
}
