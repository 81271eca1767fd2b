/*
 * Collects company, name and email and posts them to /account/register without a token. On success
 * it stores the returned registrationId in the app preferences through App and swaps the form for
 * a pending message. The stored id is also read at creation, so reopening the screen after a
 * submit shows the pending message instead of the form. On failure ApiError turns the error into
 * text for the status line, and the form stays for another try.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.App;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.network.ApiService;

/**
 * Sends a new account's registration to the back-end and keeps it as pending until approved.
 */
public class XilnexAccountRegistrationActivity extends AppCompatActivity {

    /**
     * Shows either the pending message or an error message; showPending and the error callback
     * both write to it.
     */
    private TextView statusText;
    private View form;

    public static void start(Context context) {
        context.startActivity(new Intent(context, XilnexAccountRegistrationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        statusText = findViewById(R.id.registration_status);
        form = findViewById(R.id.registration_form);
        final EditText companyField = findViewById(R.id.registration_company);
        final EditText nameField = findViewById(R.id.registration_name);
        final EditText emailField = findViewById(R.id.registration_email);
        // A null id means nothing has been sent yet, so the form stays visible.
        showPending(App.getPendingRegistration(this));

        findViewById(R.id.registration_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject body = new JsonObject();
                body.addProperty("company", companyField.getText().toString().trim());
                body.addProperty("name", nameField.getText().toString().trim());
                body.addProperty("email", emailField.getText().toString().trim());
                // A null token sends the request without a session. The call runs on the io
                // scheduler, and its result comes back on the main thread, where the views may be
                // changed.
                ApiService.<JsonObject>post("/account/register", null, body, JsonObject.class)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject answer) {
                                // The id is saved before the view changes, so the pending state
                                // outlives this screen and shows again the next time it opens.
                                String id = answer.get("registrationId").getAsString();
                                App.setPendingRegistration(XilnexAccountRegistrationActivity.this, id);
                                showPending(id);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) {
                                statusText.setText(ApiError.from(XilnexAccountRegistrationActivity.this, error).getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Acts only for a non-null id and never shows the form again, so once a screen is pending it
     * stays pending.
     */
    private void showPending(String registrationId) {
        if (registrationId != null) {
            form.setVisibility(View.GONE);
            statusText.setText(getString(R.string.registration_pending, registrationId));
        }
    }
}
