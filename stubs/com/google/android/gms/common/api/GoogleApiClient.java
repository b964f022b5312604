// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api). connect()
// posts onConnected to the main looper, as the real client answers later; the stand-in services
// are always reachable, so connection never fails. disconnect() drops the location listeners
// registered through this client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * addApi ignores its argument here, while the Play services builder keeps each API and its build()
 * throws when none was added.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<>(builder.callbacks);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        List<Runnable> cleanups = new ArrayList<>(onDisconnect);
        onDisconnect.clear();
        for (Runnable cleanup : cleanups) {
            cleanup.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Used by the stand-in location API: the client's context, and what to undo on disconnect. */
    public Context getContext() {
        return context;
    }

    public void addDisconnectAction(Runnable action) {
        onDisconnect.add(action);
    }

    public void removeDisconnectAction(Runnable action) {
        onDisconnect.remove(action);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped here and never called, while Play services keeps it and calls it
         * when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
