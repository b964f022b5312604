/*
 * A process-wide publish/subscribe registry: observers register a NotificationRunnable under a
 * string name, and postNotification calls each one registered for that name with a JSONObject
 * payload. The single instance comes from defaultCenter, and every instance method synchronizes on
 * it, so registering, removing and posting from different threads never interleave. The
 * NOTIFICATION_* strings are ready-made names for upload and local-save events.
 */
package com.syrivan.skitudelibrary.Utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class NotificationCenter
{

    public static String NOTIFICATION_TRACK_UPLOAD = "NOTIFICATION_TRACK_UPLOAD";
    public static String NOTIFICATION_IMAGE_UPLOAD = "NOTIFICATION_IMAGE_UPLOAD";
    public static String NOTIFICATION_IMAGE_SAVED_LOCAL = "NOTIFICATION_IMAGE_SAVED_LOCAL";
    public static String NOTIFICATION_TRACK_SAVED_LOCAL  = "NOTIFICATION_TRACK_SAVED_LOCAL";

    private static NotificationCenter _instance = null;
    /**
     * Observer lists keyed by name. Duplicates are kept, so a runnable added twice runs twice per
     * post, and one removeObserver call drops only one occurrence.
     */
    private HashMap<String, ArrayList<NotificationRunnable>> registredObjects = new HashMap<String, ArrayList<NotificationRunnable>>();

    private NotificationCenter() {

    }

    /**
     * Creates the instance lazily on first use; the static lock stops two threads from each
     * creating one.
     */
    public static synchronized NotificationCenter defaultCenter() {
        if ( _instance == null ) {
            _instance = new NotificationCenter();
        }
        return _instance;
    }

    public synchronized void addObserver(String _name, NotificationRunnable _runnable) {
        ArrayList<NotificationRunnable> arr = registredObjects.get(_name);

        if ( arr == null ) {
            arr = new ArrayList<NotificationCenter.NotificationRunnable>();
            registredObjects.put(_name, arr);
        }

        arr.add(_runnable);
    }

    public synchronized void removeObserver(String _name, NotificationRunnable _runnable) {
        ArrayList<NotificationRunnable> arr = registredObjects.get(_name);

        if ( arr != null ) {
            arr.remove(_runnable);
        }

    }

    /**
     * Removes one occurrence of the runnable from every name's list; emptied lists stay in the
     * map.
     */
    public synchronized void removeObserver(NotificationRunnable _runnable) {

        Set<String> keys = registredObjects.keySet();
        for ( String key : keys) {
            ArrayList<NotificationRunnable> arr = registredObjects.get(key);

            if ( arr != null ) {
                arr.remove(_runnable);
            }
        }
    }

    /**
     * Observers run on the posting thread while the lock is held, over a copy of the list, so an
     * observer may add or remove observers for the same name. Exceptions thrown by an observer are
     * logged and do not stop the rest.
     */
    public synchronized void postNotification(String name, JSONObject data) {

        ArrayList<NotificationRunnable> arr = registredObjects.get(name);
        if ( arr != null ) {

            for (NotificationRunnable runnable : new ArrayList<>(arr))
            {
                try {
                    runnable.run(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Photos", "PostNotificationException: " + e);
                }

            }
        }
    }

    /**
     * Callback invoked with the data passed to postNotification, which may be null.
     */
    public static interface NotificationRunnable {
        public void run(JSONObject data);
    }

}
