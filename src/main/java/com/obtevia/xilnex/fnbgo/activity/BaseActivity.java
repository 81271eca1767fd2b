package com.obtevia.xilnex.fnbgo.activity;

import androidx.appcompat.app.AppCompatActivity;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;

/**
 * The base of the signed-in screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** The signed-in user's session, or null. */
    public Session getCredential() {
        return SessionManager.getInstance().getSession();
    }
}
