/*
 * Base for the signed-in screens. On create and again on every resume it registers itself with
 * ApiService, so the most recently shown screen is the registered one. It also exposes the session
 * and a shared handler for unauthorized errors.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.network.ApiService;

/**
 * The base of the signed-in screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiService.setScreen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on resume makes a screen that is returned to the current one again
        // after another screen registered.
        ApiService.setScreen(this);
    }

    /** The signed-in user's session, or null. */
    public Session getCredential() {
        return SessionManager.getInstance().getSession();
    }

    /**
     * An unauthorized error ends the session and sends the user back to sign in; returns whether
     * the error was handled here.
     */
    public boolean handleCommonError(ApiError error) {
        // Only UNAUTHORIZED is handled; on false, the caller must show the error itself.
        if (error.getType() != ApiError.Type.UNAUTHORIZED) {
            return false;
        }
        // The session is cleared before sign-in opens. The flags start a fresh task, so back
        // cannot return to signed-in screens.
        SessionManager.getInstance().clear();
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        return true;
    }
}
