/*
 * Background task that switches the app to another resort and then hands control back through
 * ChangeResortListener. The constructor shows a progress dialog at once, and doInBackground
 * reloads the resort data and unzips two databases. onPostExecute then closes the dialog and calls
 * the listener only while the fragment is still active.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

public class ChangeResortTask extends AsyncTask<Void,Void,Void> {
    private BratadexFragment fragment;
    private ChangeResortListener delegate;
    private int idResort;
    private ProgressDialog progressBar;

    public interface ChangeResortListener{
        void onChangeResort();
    }

    public ChangeResortTask(BratadexFragment fragment, ChangeResortListener delegate, int idResort){
        this.fragment=fragment;
        this.idResort=idResort;
        this.delegate=delegate;
        // Shown in the constructor, so the dialog is up as soon as the task is created, even
        // before execute. The fragment must already be attached for getActivity and getString to
        // work.
        progressBar=ProgressDialog.show(fragment.getActivity(), "", fragment.getString(R.string.SN_WEBCAMS_LOADING));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog again only if it was closed between construction and execute.
        if(!progressBar.isShowing()) progressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Takes the application context from the dialog, so the database helpers are not handed
        // the activity.
        Context applicationContext = progressBar.getContext().getApplicationContext();

        //CHANGE RESORT DATA AND RESET RESORT GLOBALS
        DataBaseHelperBratadexData.getInstance(applicationContext).getResortDataAndResetResortGlobals(idResort, applicationContext, Globalvariables.getmLastLocation());

        //UNZIP DATABASES
        DataBaseHelperBratadexPois_Dynamic.getInstance(applicationContext).unzipDB(applicationContext);
        // Resort data and globals are replaced first, then both databases are unzipped; all of
        // this runs off the UI thread.
        DataBaseHelperBratadexRTDATA.getInstance(applicationContext).unzipDB(applicationContext);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if(progressBar.isShowing()) progressBar.dismiss();
        } catch (IllegalArgumentException e) {
            // The activity that showed the dialog was destroyed and its windows removed with it.
        }
        // If the fragment is gone the listener is not called.
        if(!fragment.isFragmentActive()) return;

        // delegate may be null, in which case the task only reloads data.
        if(delegate!=null)  delegate.onChangeResort();
    }
}
