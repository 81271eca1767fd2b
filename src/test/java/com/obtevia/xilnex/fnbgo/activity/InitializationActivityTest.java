/*
 * Checks the start-up screen InitializationActivity against a TestBackend signed in as "cashier".
 * A normal start loads the menu into ProductRepository and then finishes into MainActivity. A
 * token the backend refuses instead clears the session and opens LoginActivity, while an
 * unreachable backend keeps the activity open behind a dialog offering to try again.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shared.platform.pos.ordering.data.ProductRepository;
import testsupport.TestBackend;
import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;

@RunWith(RobolectricTestRunner.class)
public class InitializationActivityTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loadsTheMenuThenOpensHome() {
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the activity finishes, the loaded menu can be read from the repository.
        assertEquals("Market Fish", ProductRepository.getProduct("P3").getName());
    }

    @Test
    public void anExpiredSessionGoesBackToSignIn() {
        // Saving a token the backend refuses makes the start-up load fail as unauthorised.
        Session session = SessionManager.getInstance().getSession();
        session.setToken("expired");
        SessionManager.getInstance().save(session);

        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A null session shows that the refused token also signed the user out.
        assertEquals(null, SessionManager.getInstance().getSession());
    }

    @Test
    public void unreachableBackEndOffersToTryAgain() {
        // Stopping the backend before launch makes the load fail without any response.
        backend.stop();
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
