/*
 * Sorts a failure into one of four types and picks a message for the user. No connection or a
 * timeout counts as NETWORK. A Volley error that carries an HTTP response becomes UNAUTHORIZED on
 * 401 and SERVER otherwise, using the body's message when there is one. Anything else is UNKNOWN.
 */
package lib.pos.app.core.api.service;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A failed call to the back-end, as a message to show and a type to act on.
 */
public class ApiError {

    public enum Type {
        UNAUTHORIZED, NETWORK, SERVER, UNKNOWN
    }

    private final Type type;
    private final String message;

    private ApiError(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public static ApiError from(Context context, Throwable throwable) {
        // Checked before the response branch, so these two always map to NETWORK.
        if (throwable instanceof NoConnectionError || throwable instanceof TimeoutError) {
            return new ApiError(Type.NETWORK, "Unable to reach the server, please check the connection");
        }
        if (throwable instanceof VolleyError && ((VolleyError) throwable).networkResponse != null) {
            NetworkResponse response = ((VolleyError) throwable).networkResponse;
            String message = "Server error " + response.statusCode;
            try {
                // Any of these throws a RuntimeException, which keeps the fallback text: a body
                // that is not JSON, a body that is not an object, a null message, or missing data.
                // For example, an HTML 502 page gives "Server error 502".
                JsonObject body = JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8)).getAsJsonObject();
                if (body.has("message")) {
                    message = body.get("message").getAsString();
                }
            } catch (RuntimeException ignored) {
                // not a JSON body: keep the status line
            }
            return new ApiError(response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ? Type.UNAUTHORIZED : Type.SERVER, message);
        }
        // A null throwable, or one with no message, gets the generic text.
        String message = throwable == null ? null : throwable.getMessage();
        return new ApiError(Type.UNKNOWN, message == null ? "Something went wrong, please try again" : message);
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
