// Stand-in for the Android support library's LocalBroadcastManager: broadcasts that stay inside
// the app. Each intent goes to every registered receiver whose IntentFilter matches it, called
// on the main looper with the application context.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler;
    private final ArrayList<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** One manager per application; a new application (a restarted app) gets a fresh one. */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // The support library keeps one manager for the process, made from the first context's
            // application context and never replaced; this stub replaces it whenever the
            // application context differs, and receivers registered on the old manager then get no
            // broadcasts sent through the new one.
            if (instance == null || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for each matching receiver; true when at least one matched. */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<Registration> matching = matching(intent);
        for (final Registration r : matching) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(r)) {
                        r.receiver.onReceive(appContext, intent);
                    }
                }
            });
        }
        return !matching.isEmpty();
    }

    private ArrayList<Registration> matching(Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        ArrayList<Registration> result = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    private boolean isRegistered(Registration r) {
        synchronized (registrations) {
            return registrations.contains(r);
        }
    }
}
