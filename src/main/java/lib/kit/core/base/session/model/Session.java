/*
 * A plain bean holding the user's identity, tokens, expiry and licence key. Only user id, name,
 * account id and token can be read back in code, while every field goes into the JSON that
 * SessionManager stores.
 */
package lib.kit.core.base.session.model;

/**
 * The signed-in user, saved by SessionManager as JSON; the fields without a getter are kept for
 * what is saved.
 */
public class Session {

    private String userId;
    private String name;
    private String email;
    private String accountId;
    private String company;
    private String role;
    /**
     * The token that authenticated calls send, such as ShippingProviderDialog's provider post.
     */
    private String token;
    private String refreshToken;
    /**
     * Zero until set.
     */
    private long expiry;
    /**
     * SessionResponse has no matching field, so this value is set apart from the sign-in answer.
     */
    private String licenseKey;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
