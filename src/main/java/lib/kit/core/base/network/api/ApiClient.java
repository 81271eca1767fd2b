/*
 * Wraps the sign-in endpoints as Singles. login and authenticate post the credentials without a
 * token. fetchProfile and sync take the token from an earlier SessionResponse, so they must follow
 * a successful first step. fetchProfile also stores the profile's store object in AppSettings when
 * it succeeds.
 */
package lib.kit.core.base.network.api;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import lib.kit.core.base.data.response.SessionResponse;
import lib.kit.core.base.network.request.LoginRequest;
import lib.pos.app.core.settings.AppSettings;
import lib.pos.network.ApiService;

/**
 * The sign-in calls to the back-end.
 */
public class ApiClient {

    /** Online sign-in: checks the password and answers with a token. */
    public static Single<SessionResponse> login(LoginRequest request) {
        return ApiService.post("/auth/login", null, request, SessionResponse.class);
    }

    /** Offline sign-in's first step: checks the password and answers with a token. */
    public static Single<SessionResponse> authenticate(LoginRequest request) {
        return ApiService.post("/auth/authenticate", null, request, SessionResponse.class);
    }

    /** The user and the store behind the response's token; keeps the store in the settings. */
    public static Single<SessionResponse> fetchProfile(SessionResponse response) {
        return ApiService.<SessionResponse>get("/auth/profile", response.getToken(), SessionResponse.class)
                .doOnSuccess(new Consumer<SessionResponse>() {
                    @Override
                    public void accept(SessionResponse profile) {
                        // Runs before subscribers receive the profile, so the store is already in
                        // the settings when they act on it. A failed call leaves the previous
                        // store in place.
                        AppSettings.getInstance().setStore(profile.getStore());
                    }
                });
    }

    /** The user behind the response's token, as the back-end holds it now. */
    public static Single<SessionResponse> sync(SessionResponse response) {
        // Posts with no body, so the token alone tells the back-end which user to sync.
        return ApiService.post("/auth/sync", response.getToken(), null, SessionResponse.class);
    }
}
