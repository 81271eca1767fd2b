/*
 * Signs a user in and hands the resulting session to a license check before the app is
 * initialised. On start, a stored session goes straight to license activation; otherwise the form
 * is shown, or the user is redirected to registration or setup. A login runs online or offline
 * depending on the settings, and both chains run on a background thread and report on the main
 * thread. A successful response is saved as the shared session, and its token launches the license
 * screen with request code 10001. onActivityResult then either stores the license key and moves to
 * initialization, or clears the session and shows the form again.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.obtevia.license.LicenseManager;
import com.obtevia.license.LicenseResult;
import com.obtevia.license.request.LicenseRequest;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.App;
import com.obtevia.xilnex.fnbgo.service.ServiceUtils;

import lib.pos.ui.DialogHelper;
import lib.kit.ui.LoadingHelper;
import lib.kit.core.base.network.request.LoginRequest;
import lib.kit.core.base.network.api.ApiClient;
import lib.pos.app.core.api.service.ApiError;
import lib.kit.core.base.session.model.Session;
import lib.kit.core.base.session.SessionManager;
import lib.pos.app.core.settings.AppSettings;
import lib.kit.core.base.data.response.SessionResponse;
import lib.kit.core.base.navigation.Navigator;

import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    // UI references.
    private TextInputEditText usernameField;
    private TextInputEditText passwordField;
    private ProgressBar progressBar;
    private LinearLayout contentContainer;

    private Button loginButton;
    private Button registerButton;

    /**
     * Settings singleton read for online mode, the license key and the setup step; together these
     * decide the login path and whether checkSession redirects to setup.
     */
    private AppSettings configStore;

    // The login chains in flight; disposed with the screen so no answer reaches it after that.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.action_bar_title_login));
        }

        ServiceUtils.bind(this);
        configStore = AppSettings.getInstance();

        ImageView logo = findViewById(R.id.login_logo);
        logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo_xilnex));
        loginButton = (Button) findViewById(R.id.account_login);
        loginButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.account_register);
        registerButton.setOnClickListener(this);

        // Set up the login form.
        usernameField = (TextInputEditText) findViewById(R.id.account_username);
        passwordField = (TextInputEditText) findViewById(R.id.account_password);
        progressBar = (ProgressBar) findViewById(R.id.loadingIcon);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);

        // The form stays hidden until checkSession decides what to do; when a session already
        // exists it is never shown, because the license screen is launched instead.
        showProgress();
        checkSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any chain still running is cancelled here, so its callbacks never touch views of a
        // destroyed screen; a disposable added after this point is disposed at once by
        // CompositeDisposable.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so it also leads to the setup
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a stored session, the form is skipped and that session's token goes to license
     * activation. Without one, the form is shown and a pending registration takes priority.
     * Otherwise, online mode with an empty license key or setup step 0 replaces this screen with
     * setup. In offline mode, or online with a key and a nonzero step, the user stays on the form.
     */
    private void checkSession() {
        Session session = SessionManager.getInstance().getSession();
        if (session != null) {
            activateLicense(session.getToken());
        } else {
            showForm();
            if (App.getPendingRegistration(this) != null)
                XilnexAccountRegistrationActivity.start(this);
            else if (configStore.isOnline()
                    && (TextUtils.isEmpty(configStore.getLicenseKey()) || configStore.getSetupStep() == 0)) {
                startActivity(new Intent(this, SetupActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back does not simply close the screen: the setup screen is launched and this activity
        // finishes.
        SetupActivity.launch(this);
        finish();
    }

    private void showForm() {
        contentContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The keyboard is hidden for either button before the action runs.
        LoadingHelper.hideKeyboard(this);
        if (viewId == loginButton.getId())
            attemptLogin();
        else if (viewId == registerButton.getId())
            XilnexAccountRegistrationActivity.start(this);
    }

    /**
     * Both fields are always checked so both errors can show at once; because password is checked
     * last, it takes focus when both are empty. For example, username "" and password "x" sets
     * only the username error, focuses that field and returns false.
     */
    private boolean validateCredentials(String username, String password) {
        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.account_username_invalid));
            focusView = usernameField;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.account_password_invalid));
            focusView = passwordField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (validateCredentials(username, password)) {
            showProgress();
            // The same credentials go to a different chain depending on the online setting; both
            // end in the same session save and license step.
            if (configStore.isOnline()) {
                loginOnline(username, password);
            } else {
                loginOffline(username, password);
            }
        }
    }

    /**
     * Does nothing when no session is stored; otherwise it writes the key onto the stored session
     * and saves it back.
     */
    private void saveLicenseKey(String key) {
        Session session = SessionManager.getInstance().getSession();
        if (session == null) {
            return;
        }
        session.setLicenseKey(key);
        SessionManager.getInstance().save(session);
    }

    /**
     * Returns false and stores nothing for a null or unsuccessful response. Otherwise it builds a
     * fresh Session from the response fields and returns the result of save. No license key is set
     * here; saveLicenseKey adds it after the license check passes.
     */
    private boolean saveSession(SessionResponse response) {

        if (response == null || !response.isSuccess())
            return false;

        Session session = new Session();
        session.setUserId(response.getUserId());
        session.setName(response.getName());
        session.setEmail(response.getEmail());
        session.setAccountId(response.getAccountId());
        session.setCompany(response.getCompany());
        session.setRole(response.getRole());
        session.setToken(response.getToken());
        session.setRefreshToken(response.getRefreshToken());
        session.setExpiry(response.getExpiry());
        return SessionManager.getInstance().save(session);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress() {
        // INVISIBLE rather than GONE keeps the form's space in the layout while the progress bar
        // shows.
        contentContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * The login response and the original request both go to OnlineLoginFunction, whose single
     * result reaches the observer below; network work runs on the io scheduler and callbacks run
     * on the main thread.
     */
    private void loginOnline(final String username, final String password) {

        final LoginRequest loginRequest = new LoginRequest(username, password);

        ApiClient.login(loginRequest)
                .flatMap(new OnlineLoginFunction(this, loginRequest))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SessionResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onDestroy can cancel the chain; progress is shown again in
                        // case this callback arrives apart from attemptLogin.
                        disposables.add(d);
                        showProgress();
                    }

                    @Override
                    public void onSuccess(SessionResponse response) {
                        // The form is restored before the outcome is handled; on success it stays
                        // visible behind the license screen that activateLicense launches.
                        showForm();
                        // License activation needs both a successful save and a readable session,
                        // because the token is read back from the stored session rather than from
                        // the response.
                        if (saveSession(response) && SessionManager.getInstance().getSession() != null)
                            activateLicense(SessionManager.getInstance().getSession().getToken());
                        else
                            DialogHelper.createAlert(LoginActivity.this, "Error", "Save user session failed, please try again",
                                    false, LoginActivity.this.getString(R.string.general_dismiss), null).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showForm();
                        ApiError apiError = ApiError.from(LoginActivity.this, throwable);
                        AlertDialog.Builder builder;
                        // An unauthorized error gets a dialog whose dismiss button calls
                        // Navigator.open; every other error shows its message with a plain
                        // dismiss.
                        if (apiError.getType() == ApiError.Type.UNAUTHORIZED) {
                            builder = DialogHelper.createAlert(LoginActivity.this, null,
                                    LoginActivity.this.getString(R.string.error_unauthorized),
                                    false, LoginActivity.this.getString(R.string.general_dismiss),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Navigator.open(LoginActivity.this);
                                        }
                                    }
                            );
                        } else {
                            builder = DialogHelper.createAlert(LoginActivity.this, null,
                                    apiError.getMessage(), false, LoginActivity.this.getString(R.string.general_dismiss), null);
                        }
                        builder.show();
                    }
                });
    }

    /**
     * Runs three steps in order: authenticate, then fetchProfile with that response, then sync
     * with the profile response. A failure at any step skips the rest and lands in onError;
     * success is handled exactly as in loginOnline.
     */
    private void loginOffline(final String username, final String password) {

        ApiClient.authenticate(new LoginRequest(username, password))
                .flatMap(new Function<SessionResponse, SingleSource<? extends SessionResponse>>() {
                    @Override
                    public SingleSource<? extends SessionResponse> apply(SessionResponse response) {

                        return ApiClient.fetchProfile(response)
                                .flatMap(new Function<SessionResponse, SingleSource<? extends SessionResponse>>() {
                                    @Override
                                    public SingleSource<? extends SessionResponse> apply(SessionResponse response) {
                                        return ApiClient.sync(response);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SessionResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        showProgress();
                    }

                    @Override
                    public void onSuccess(SessionResponse response) {
                        showForm();
                        if (saveSession(response) && SessionManager.getInstance().getSession() != null)
                            activateLicense(SessionManager.getInstance().getSession().getToken());
                        else
                            DialogHelper.createAlert(LoginActivity.this, "Error", "Save user session failed, please try again",
                                    false, LoginActivity.this.getString(R.string.general_dismiss), null).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showForm();
                        ApiError apiError = ApiError.from(LoginActivity.this, throwable);
                        // Unlike the online path, every offline error, unauthorized included,
                        // shows only its message.
                        DialogHelper.createAlert(LoginActivity.this, null, apiError.getMessage(), false,
                                LoginActivity.this.getString(R.string.general_dismiss), null).show();
                    }
                });
    }

    /**
     * Request code 10001 is the value onActivityResult matches to recognise the license screen's
     * answer.
     */
    private void activateLicense(String token) {
        LicenseRequest request = new LicenseRequest("YOUR_LICENSE_APP_KEY", token);
        LicenseManager.getInstance().launch(this, 10001, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the license request is handled here; any other request code goes to the superclass.
        if (requestCode == 10001) {

            if (resultCode == Activity.RESULT_OK) {
                LicenseResult result = LicenseManager.getInstance().getResult(data);
                // A valid result stores its key on the session, opens initialization and finishes;
                // the return skips the session clear below.
                if (result != null && result.isValid()) {
                    saveLicenseKey(result.getLicenseKey());
                    InitializationActivity.start(LoginActivity.this);
                    LoginActivity.this.finish();
                    return;
                } else if (result != null) {
                    showForm();
                    Toast.makeText(this, "License not valid", Toast.LENGTH_SHORT).show();
                } else {
                    showForm();
                    Toast.makeText(this, "LicenseValidity not valid", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the license screen also returns to the form and clears the session.
                showForm();
            } else {
                // Any other result code leaves the session and the views unchanged.
                return;
            }
            // Reached after an invalid, missing or cancelled license. The session is cleared so
            // that checkSession on the next start shows the form instead of retrying activation
            // with this token.
            SessionManager.getInstance().clear();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
