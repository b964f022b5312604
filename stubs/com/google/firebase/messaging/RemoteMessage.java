// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging): a push message
// with its data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return new HashMap<>(data);
    }
}
