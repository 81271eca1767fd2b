/*
 * Part of the back-end stand-in (see BackendServer): sign-in, profile and sync.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AccountRoutes {

    static void register(BackendServer backend) {
        backend.route("POST", "/auth/login", call -> signIn(backend, call));
        backend.route("POST", "/auth/authenticate", call -> signIn(backend, call));
        BackendServer.Handler profile = call -> profile(backend, call.user(), call);
        backend.route("GET", "/auth/profile", profile);
        backend.route("POST", "/auth/sync", profile);
        backend.route("POST", "/account/register", call -> register(backend, call));
    }

    /** Checks the password and issues a fresh token. */
    private static Object signIn(BackendServer backend, BackendServer.Call call) {
        JsonObject user = BackendServer.find(backend.state.getAsJsonArray("users"), "username", call.param("username"));
        if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
            throw new BackendServer.HttpError(401, "Invalid username or password");
        }
        String token = backend.issueToken(user.get("username").getAsString());
        JsonObject answer = backend.issued.get(token).deepCopy();
        answer.addProperty("success", true);
        answer.addProperty("token", token);
        return answer;
    }

    /** The user behind the token and the store, with what the token was issued with echoed back. */
    private static JsonObject profile(BackendServer backend, JsonObject user, BackendServer.Call call) {
        JsonObject answer = backend.issued.get(call.token).deepCopy();
        answer.addProperty("success", true);
        answer.addProperty("token", call.token);
        for (String field : new String[]{"userId", "name", "email", "accountId", "company", "role"}) {
            answer.add(field, user.get(field));
        }
        answer.add("store", backend.state.getAsJsonObject("store"));
        return answer;
    }

    /** Keeps a new account's registration as pending; every field is needed. */
    private static Object register(BackendServer backend, BackendServer.Call call) {
        JsonObject registration = new JsonObject();
        for (String field : new String[]{"company", "name", "email"}) {
            String value = call.param(field);
            if (value == null || value.isEmpty()) {
                throw new BackendServer.HttpError(400, "The " + field + " is required");
            }
            registration.addProperty(field, value);
        }
        JsonArray registrations = backend.state.getAsJsonArray("registrations");
        registration.addProperty("registrationId", "R" + (registrations.size() + 1));
        registration.addProperty("status", "pending");
        registrations.add(registration);
        return registration;
    }
}
