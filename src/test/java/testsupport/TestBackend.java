/*
 * Each instance owns at most one BackendServer: the constructor either starts one on a loopback
 * port the OS picks, or, when backend.url is set, starts none and only stores that address in
 * AppSettings. signIn and sale read the started server's in-memory state, so they work only when
 * backend.url is unset. idleUntil is static and needs no server; it drives Robolectric's main
 * looper while a test waits for work the app posted there.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import lib.pos.app.core.settings.AppSettings;
import server.BackendServer;

/**
 * Starts the back-end stand-in on a free loopback port, points the app's server setting at it,
 * and signs a seeded user in. With -Dbackend.url=... the app talks to that running stand-in instead.
 */
public class TestBackend {

    public final BackendServer server;

    public TestBackend() throws Exception {
        String url = System.getProperty("backend.url");
        server = url == null ? new BackendServer(0) : null;
        if (server != null) {
            server.start();
        }
        // When backend.url is given, that text is stored exactly as passed. Otherwise the URL is
        // built from the loopback host and the bound port.
        AppSettings.getInstance().setServerUrl(url != null ? url : "http://127.0.0.1:" + server.getPort());
    }

    /** Saves a session for the seeded user, with a token the stand-in accepts. */
    public Session signIn(String username) {
        // find gives null for a username the seed lacks, and the get calls below then throw
        // NullPointerException. The name must therefore be a seeded user.
        JsonObject user = BackendServer.find(server.getState().getAsJsonArray("users"), "username", username);
        Session session = new Session();
        session.setUserId(user.get("userId").getAsString());
        session.setName(user.get("name").getAsString());
        session.setAccountId(user.get("accountId").getAsString());
        // issueToken records the token in the server's own maps, so requests the app later sends
        // with it pass Call.user instead of getting 401.
        session.setToken(server.issueToken(username));
        SessionManager.getInstance().save(session);
        return session;
    }

    /** The stand-in's sale with that number, as it holds it now. */
    public JsonObject sale(String salesNo) {
        // This returns the object held in the server's state itself, not a copy, so it reflects
        // later changes the app makes. It is null when no sale has that number.
        return BackendServer.find(server.getState().getAsJsonArray("sales"), "salesNo", salesNo);
    }

    public void stop() {
        if (server != null) {
            // A null server means backend.url was set and nothing was started here.
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // This runs the tasks now queued on Robolectric's main looper, so results the app
            // posted there can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets other threads progress between checks; an interrupt ends the wait
                // as a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
