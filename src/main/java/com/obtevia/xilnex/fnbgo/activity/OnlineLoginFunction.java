/*
 * Given a login's SessionResponse, returns the profile request from ApiClient.fetchProfile as the
 * next Single, fitting a Single.flatMap step in the login chain.
 */
package com.obtevia.xilnex.fnbgo.activity;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import lib.kit.core.base.data.response.SessionResponse;
import lib.kit.core.base.network.api.ApiClient;
import lib.kit.core.base.network.request.LoginRequest;

/**
 * The online login's next step: continues with the profile for the login's response.
 */
class OnlineLoginFunction implements Function<SessionResponse, SingleSource<? extends SessionResponse>> {

    OnlineLoginFunction(LoginActivity activity, LoginRequest request) {
    }

    @Override
    public SingleSource<? extends SessionResponse> apply(SessionResponse response) {
        return ApiClient.fetchProfile(response);
    }
}
