// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher): what the
// running job is told about itself.
package com.firebase.jobdispatcher;

public final class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
