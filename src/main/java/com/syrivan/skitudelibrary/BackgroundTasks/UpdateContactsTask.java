package com.syrivan.skitudelibrary.BackgroundTasks;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Headless fragment, retained across configuration changes, that refreshes the local contacts
 * database and fetches the contact requests waiting for the logged-in user. The host activity gets
 * the waiting usernames through UpdateContactsTaskCallbacks.
 */
public class UpdateContactsTask extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface UpdateContactsTaskCallbacks {
        void onPreExecuteUpdateContacts();

        void onPostExecuteUpdateContacts(ArrayList<String> list);

        void onCancelledUpdateContacts();
    }

    private UpdateContactsTaskCallbacks mCallbacks;
    private ContactsTask mTask;

    public UpdateContactsTask() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callbacks still gets its contacts refreshed.
        if (activity instanceof UpdateContactsTaskCallbacks) {
            mCallbacks = (UpdateContactsTaskCallbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept alive across recreations of the activity, so the request runs only once.
        setRetainInstance(true);

        // Started in onCreate, which runs once for a retained fragment, so a recreated activity
        // does not start a second request.
        mTask = new ContactsTask();
        mTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive while no activity is attached are dropped. The next activity gets
        // the callbacks again through onAttach.
        mCallbacks = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            // Passing false does not interrupt a request already on the wire. onCancelled then
            // runs instead of onPostExecute.
            mTask.cancel(false);
        }
    }

    private class ContactsTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private String username;
        private String sessionid;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute(), called from onCreate after onAttach, so
            // the activity is attached here.
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
            username = prefs.getString("username", "");
            sessionid = prefs.getString("sessionid", "");
            if (mCallbacks != null) {
                mCallbacks.onPreExecuteUpdateContacts();
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> waiting = new ArrayList<>();
            // May be null on this background thread if the fragment was detached in the meantime.
            Activity activity = getActivity();
            // Contacts only exist for a logged-in user, and the server is only asked when online.
            if (activity == null || username.isEmpty() || !Utils.isInternetActive(activity)) {
                return waiting;
            }
            try {
                UtilsFandF.updateContactsDB(username, sessionid, activity.getApplicationContext());
                // Checked between the two requests, so a cancelled task skips the second one.
                if (isCancelled()) {
                    return waiting;
                }
                // getWaitingContacts hands back a list it shares with later calls, so it is copied.
                waiting.addAll(UtilsFandF.getWaitingContacts(username, sessionid, activity.getApplicationContext()));
            } catch (JSONException e) {
                // A JSON error still returns the list, which is empty when the first request
                // failed. The host cannot tell this from "no requests waiting".
                e.printStackTrace();
            }
            return waiting;
        }

        @Override
        protected void onPostExecute(ArrayList<String> waiting) {
            // With no activity attached, the result is lost.
            if (mCallbacks != null) {
                mCallbacks.onPostExecuteUpdateContacts(waiting);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCallbacks != null) {
                mCallbacks.onCancelledUpdateContacts();
            }
        }
    }
}
