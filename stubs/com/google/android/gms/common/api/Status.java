// Stand-in for Play services' Status (com.google.android.gms.common.api): a status code, with no
// resolution attached (the stand-in services never ask the user to fix anything).
package com.google.android.gms.common.api;

import android.app.Activity;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    /** There is never a resolution to start, so nothing is shown. */
    public void startResolutionForResult(Activity activity, int requestCode) {
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
