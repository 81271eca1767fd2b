/*
 * Mirrors the sign-in answers as fields read only through getters. One class serves login,
 * authenticate, profile and sync, so a field that a given answer lacks stays at its default: null,
 * false or zero.
 */
package lib.kit.core.base.data.response;

import com.google.gson.JsonObject;

/**
 * The back-end's answer to a sign-in step: the token, the user and, with the profile, the store.
 */
public class SessionResponse {

    /**
     * Stays false unless the answer sets it.
     */
    private boolean success;
    private String userId;
    private String name;
    private String email;
    private String accountId;
    private String company;
    private String role;
    private String token;
    private String refreshToken;
    private long expiry;
    private JsonObject store;

    public boolean isSuccess() {
        return success;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCompany() {
        return company;
    }

    public String getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * Filled from the profile answer; ApiClient.fetchProfile copies it into AppSettings.
     */
    public JsonObject getStore() {
        return store;
    }
}
