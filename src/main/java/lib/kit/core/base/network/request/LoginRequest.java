/*
 * Immutable credentials with no getters, passed as the body of the sign-in posts.
 */
package lib.kit.core.base.network.request;

/**
 * The username and password that sign a user in.
 */
public class LoginRequest {

    private final String username;
    private final String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
