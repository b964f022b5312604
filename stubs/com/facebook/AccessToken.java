// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token of a signed-in account.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the token; the SDK also compares user id, permissions and expiry.
        return o instanceof AccessToken && token.equals(((AccessToken) o).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + "}";
    }
}
