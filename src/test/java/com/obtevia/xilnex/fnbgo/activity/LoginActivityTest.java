/*
 * Covers the sign-in flow of LoginActivity and the setup and registration screens it routes to.
 * Unlike the other tests, setUp does not sign in; it only stores a licence key and setup step 1.
 * The typeAndLogin helper fills in the username and password, taps login and returns the
 * controller, so a test can end the lifecycle itself. A successful sign-in saves a session and
 * launches LicenseActivity for a result, and the refusal it returns clears the session again.
 * Other tests cover field errors, the unauthorised dialog, leaving during sign-in, the offline
 * message, routing on start from stored state, saving setup and a pending registration.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtevia.license.LicenseActivity;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.kit.core.base.session.SessionManager;
import lib.pos.app.core.settings.AppSettings;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TestBackend backend;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        settings = AppSettings.getInstance();
        settings.setLicenseKey("KEY-1");
        // With a licence key and setup step 1 stored, LoginActivity shows its form; clearing the
        // preferences, as startRoutesByStoredState does, sends it to setup instead.
        settings.setSetupStep(1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<LoginActivity> typeAndLogin(String username, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.account_username)).setText(username);
        ((EditText) activity.findViewById(R.id.account_password)).setText(password);
        activity.findViewById(R.id.account_login).performClick();
        return controller;
    }

    /** Signs in, then plays the licence screen's part and hands its answer back. */
    private void signInThroughRefusedLicence() {
        LoginActivity activity = typeAndLogin("cashier", "secret").get();
        // Sign-in is asynchronous, and the wait ends once LicenseActivity has been requested for a
        // result; by then the session is already saved with the user's display name.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent licenceIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LicenseActivity.class.getName(), licenceIntent.getComponent().getClassName());
        assertEquals("Amy Cashier", SessionManager.getInstance().getSession().getName());

        // The licence screen is built from the same intent and runs on its own; its result code
        // and data are then handed back to the login screen as if it had returned.
        Activity licence = Robolectric.buildActivity(LicenseActivity.class, licenceIntent).setup().get();
        shadowOf(activity).receiveResult(licenceIntent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());

        // The returned result counts as a refusal: a toast shows and the session is cleared, which
        // lets this helper run twice in one test.
        assertEquals("License not valid", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getSession());
    }

    @Test
    public void signsInOfflineAndOnlineButTheLicenceIsRefused() {
        settings.setOnline(false);
        signInThroughRefusedLicence();
        // Offline sign-in also stores the store id "4293" taken from the response.
        assertEquals("4293", settings.getStoreId());

        settings.setOnline(true);
        signInThroughRefusedLicence();
    }

    @Test
    public void emptyFieldsShowBothErrorsAndSendNothing() {
        // A password of one space counts as empty: both fields get errors, no activity is started
        // and the form stays visible.
        LoginActivity activity = typeAndLogin("", " ").get();

        assertNotNull(((EditText) activity.findViewById(R.id.account_username)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.account_password)).getError());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.content_container).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheUnauthorizedDialogWhoseDismissReopensTheApp() {
        settings.setOnline(true);
        LoginActivity activity = typeAndLogin("cashier", "wrong").get();
        // Online with a wrong password, the backend answers unauthorised and a dialog shows the
        // unauthorised message.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_unauthorized),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismiss handling, which restarts LoginActivity and
        // leaves no session.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionManager.getInstance().getSession());
    }

    @Test
    public void leavingDuringSignInShowsNothingOnTheClosedScreen() {
        settings.setOnline(true);
        // The first screen is destroyed while its request is still pending, and the second runs to
        // the end; exactly one shown dialog proves the first screen's response displayed nothing.
        typeAndLogin("cashier", "wrong").pause().stop().destroy();
        LoginActivity activity = typeAndLogin("cashier", "wrong").get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.content_container).getVisibility() == android.view.View.VISIBLE);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void offlineFailureShowsTheServersMessage() {
        settings.setOnline(false);
        // Offline, a failed sign-in shows the server's own message in the dialog.
        typeAndLogin("nobody", "secret");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("Invalid username or password",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void startRoutesByStoredState() {
        backend.signIn("cashier");
        // With a saved session, the screen goes straight to the licence check.
        LoginActivity withSession = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(shadowOf(withSession).getNextStartedActivityForResult());
        // Clearing the session lets the next cases route on other stored state.
        SessionManager.getInstance().clear();

        // A pending registration id sends the screen to the registration activity, and resetting
        // it afterwards keeps it out of the following cases.
        App.setPendingRegistration(RuntimeEnvironment.getApplication(), "R1");
        LoginActivity pending = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(XilnexAccountRegistrationActivity.class.getName(), shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
        App.setPendingRegistration(RuntimeEnvironment.getApplication(), null);

        // Clearing the settings preferences removes the licence key and setup step, so login opens
        // setup and finishes itself.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity notSetUp = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SetupActivity.class.getName(), shadowOf(notSetUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notSetUp.isFinishing());

        settings.setOnline(false);
        // In offline mode the form shows; its register button opens registration, and pressing
        // back opens setup.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form.findViewById(R.id.account_register).performClick();
        assertEquals(XilnexAccountRegistrationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.onBackPressed();
        assertEquals(SetupActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupSavesWhatSignInReads() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.setup_server_url)).setText("http://127.0.0.1:9");
        // Clicking the online switch leaves it off, as asserted below; saving then stores the URL,
        // the online flag and setup step 1, and opens login.
        activity.findViewById(R.id.setup_online).performClick();
        activity.findViewById(R.id.setup_save).performClick();

        assertEquals("http://127.0.0.1:9", settings.getServerUrl());
        assertFalse(settings.isOnline());
        assertEquals(1, settings.getSetupStep());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationIsSentAndKeptPending() {
        XilnexAccountRegistrationActivity activity = Robolectric.buildActivity(XilnexAccountRegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.registration_company)).setText("Noodle Bar");
        ((EditText) activity.findViewById(R.id.registration_name)).setText("Cid");
        ((EditText) activity.findViewById(R.id.registration_email)).setText("cid@example.com");
        activity.findViewById(R.id.registration_submit).performClick();
        // Submitting sends the registration to the backend, and the pending id is stored once the
        // backend accepts it.
        TestBackend.idleUntil(() -> App.getPendingRegistration(activity) != null);

        // The backend keeps registrations in its state, so the company that was sent can be read
        // back, and the status text names the pending id R1.
        assertEquals("Noodle Bar", backend.server.getState().getAsJsonArray("registrations").get(0)
                .getAsJsonObject().get("company").getAsString());
        assertEquals("Registration R1 is pending approval",
                ((TextView) activity.findViewById(R.id.registration_status)).getText().toString());
    }
}
