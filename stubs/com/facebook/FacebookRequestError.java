// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook).
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorMessage: " + errorMessage + "}";
    }
}
