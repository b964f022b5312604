/*
 * Lets the user name the track whose id is held in Globalvariables, choose its activity type and
 * privacy, and then either save or discard it. onCreate reads the type and layout from the intent
 * extras, styles the screen by the stored season mode and wires every listener. Saving writes the
 * name, the type, the privacy code and a date-based default name to the tracking database. It then
 * resets the current id to 0 and remembers the chosen type. Discarding deletes the track on a
 * background task, and the type dialog reports back through onValuesSet.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class SaveTrackActivity extends BratadexActivity implements TrackTypesDialog.TypeTrackSelectedCallback{


    // View elements
    MyEditText editTextNameTrack;
    TextView trackTypeText;
    /**
     * Layout name that travels with the track type; set from the extras or the type dialog and
     * stored in preferences on save.
     */
    String layoutType;
    // Strings
    String defaultNametrack;
    /**
     * Activity type key, first taken from the intent extras and replaced whenever the type dialog
     * reports a selection.
     */
    String trackTypeSelected;

    /**
     * Only decides the starting privacy; later dialog choices change privacy and leave this flag
     * alone.
     */
    boolean private_track = false;

    /**
     * Privacy code handed to saveCurrentTrack: "2" goes with the all-users label and "0" with the
     * only-me label, matching the text shown in privacy_value.
     */
    String privacy = "2";

    TextView privacy_value;
    protected Toolbar mToolbar;
    protected ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_track);

        setTitle("");
        sendScreenNameToAnalytics("Tools - Tracker Set Track Name");

        // TRACKER
        Tracker mTracker = ((BratadexApplication) getApplication()).getTracker();
        mTracker.setScreenName("Tools - Tracker Set Track Name");

        String nameResort =  SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", "-");
        String lang = Utils.getLang(getApplicationContext());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1,nameResort)
                .setCustomDimension(2,lang)
                .build());

        // APP BAR
        mToolbar = (Toolbar) findViewById(R.id.app_bar);

        // An empty default means any value other than "summer", including a missing key, gets the
        // winter theme and toolbar color.
        String seasonMode =  SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode", "");

        if (seasonMode.equals("summer")){
            setTheme(R.style.SummerTheme);
            mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_color_summer));
        }
        else{
            setTheme(R.style.WinterTheme);
            mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_color));
        }

        setSupportActionBar(mToolbar);

        actionBar = getSupportActionBar();

        // The action bar is shown only in portrait and hidden in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            actionBar.show();

        }
        else {

            actionBar.hide();
        }


        actionBar.setDisplayShowTitleEnabled(true);
        mToolbar.setContentInsetsAbsolute(0,0);

        // Window.setStatusBarColor exists from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getAttributeColor(R.attr.colorPrimaryDark));
        }


        TextView text = (TextView) findViewById(R.id.title);

        // Unlike the lookup above, this one defaults to "winter". A stored value that is neither
        // "summer" nor "winter" skips both branches and leaves the title color unchanged.
        String modeSeason = SharedPreferencesHelper.getInstance(this).getString("seasonMode","winter");

        // Use black title text when the toolbar color is white
        if(modeSeason.equals("summer")){

            // Masking drops the alpha byte, so 0xFFFFFFFF & 0x00FFFFFF = 0xFFFFFF gives "ffffff".
            // Any white primary color, whatever its alpha, switches the title to black.
            if (Integer.toHexString(ContextCompat.getColor(this, R.color.primary_color_summer) & 0x00ffffff).equals("ffffff")){
                text.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }

        else if (modeSeason.equals("winter")){

            if (Integer.toHexString(ContextCompat.getColor(this, R.color.primary_color) & 0x00ffffff).equals("ffffff")){

                text.setTextColor(ContextCompat.getColor(this, R.color.black));
            }

        }


        // The launching intent must carry extras with "trackTypeSelected" and "layoutType"; both
        // fields are read straight from them here.
        Bundle extra = getIntent().getExtras();

        trackTypeSelected = extra.getString("trackTypeSelected");
        layoutType = extra.getString("layoutType");
        editTextNameTrack = (MyEditText) findViewById(R.id.editTextNameTrack);

        Typeface openSansRegular = Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Regular.ttf" );

        editTextNameTrack.setTypeface(openSansRegular);

        TextView editIcon = ((TextView) findViewById(R.id.editAnnotation));

        editIcon.setTypeface(openSansRegular);
        // ENABLE DISABLE EDIT TEXT

        if (SharedPreferencesHelper.getInstance(this).getString("seasonMode","winter").equals("summer")){

            editIcon.setTextColor(ContextCompat.getColor(this, R.color.primary_color_summer));

        }

        // Tapping the edit icon makes the name field clickable and focusable, puts the cursor
        // after the existing text and forces the soft keyboard open.
        editIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editTextNameTrack.setClickable(true);
                editTextNameTrack.setFocusable(true);
                editTextNameTrack.setFocusableInTouchMode(true);
                editTextNameTrack.setCursorVisible(true);
                editTextNameTrack.requestFocus();
                editTextNameTrack.setSelection(editTextNameTrack.getText().length());
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Computed once when the screen is created, with format code 5 and the current time. It is
        // saved next to the typed name rather than replacing it.
        defaultNametrack = DateAndTimeHelper.getFormattedDate(new Date(System.currentTimeMillis()), 5, getApplicationContext());

        trackTypeText = (TextView) findViewById(R.id.text_track_type);
        trackTypeText.setTypeface(openSansRegular);
        trackTypeText.setText(Utils.getTrackTypeTranslated(trackTypeSelected,getResources(),getPackageName()));
        // The type label and the drop-down arrow both open the same dialog. setInterface registers
        // this activity so the selection arrives in onValuesSet.
        trackTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackTypesDialog dialog = new TrackTypesDialog();
                dialog.show(getFragmentManager(), "trackTypesDialogFragment2");
                // To communicate with Dialog Fragment
                dialog.setInterface(SaveTrackActivity.this);

            }
        });

        ImageView dropDown = ((ImageView) findViewById(R.id.image_drop_down));

        dropDown.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackTypesDialog dialog = new TrackTypesDialog();
                dialog.show(getFragmentManager(), "trackTypesDialogFragment2");
                // To communicate with Dialog Fragment
                dialog.setInterface(SaveTrackActivity.this);

            }
        });

        TextView textActivity = ((TextView) findViewById(R.id.text_activity));
        textActivity.setTypeface(openSansRegular);

        TextView text_privacy = ((TextView) findViewById(R.id.text_privacy));
        text_privacy.setTypeface(openSansRegular);

        TextView LAB_NAME = ((TextView) findViewById(R.id.LAB_NAME));
        LAB_NAME.setTypeface(openSansRegular);


        privacy_value = (TextView) findViewById(R.id.privacy_value);
        privacy_value.setTypeface(openSansRegular);

        // The default when the preference was never set is false, which starts the track as
        // visible to all ("2").
        private_track =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF,false);

        if (private_track){
            privacy_value.setText(getString(R.string.LAB_PRIVACY_ONLY_ME));
            privacy = "0";

        } else{
            privacy_value.setText(getString(R.string.LAB_PRIVACY_ALL));
            privacy = "2";

        }


        // Both the privacy text and its arrow open the same two-choice dialog.
        privacy_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPrivacityDialog();
            }
        });


        ImageView dropDownPrivacity = ((ImageView) findViewById(R.id.image_drop_down2));

        dropDownPrivacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPrivacityDialog();
            }
        });

        Button saveDataTrack = (Button) findViewById(R.id.buttonSaveDataTrack);
        saveDataTrack.setTypeface(openSansRegular);

        if (SharedPreferencesHelper.getInstance(this).getString("seasonMode","winter").equals("summer")){

            saveDataTrack.setBackgroundResource(R.drawable.selector_green_rounded);
        }

        // CLICK
        saveDataTrack.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onClick(View v) {

                // The typed text is passed as is, even when empty; defaultNametrack is always sent
                // alongside it.
                String nameTrack = editTextNameTrack.getText().toString();

                DataBaseHelperBratadexTracking db = DataBaseHelperBratadexTracking.getInstance(getApplicationContext());

                // Saves against the id currently in Globalvariables, so this must run before the
                // id is reset below.
                db.saveCurrentTrack(getApplicationContext(), Globalvariables.getCurrentTrackId(), defaultNametrack, trackTypeSelected, privacy, nameTrack);

                // Clearing the id to 0 after saving means no later code still sees this track as
                // the current one.
                Globalvariables.setCurrentTrackId(0L);

                SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                // Remembers the chosen type and its layout under fixed keys; apply writes them
                // asynchronously.
                editor.putString("userLastActivity",trackTypeSelected);
                editor.putString("userLastActivityLayoutType",layoutType);
                editor.apply();


                // Ends the screen here because onBackPressed is ignored, so save and discard are
                // the only ways out.
                finish();

                // GO BACK

            }

        });


    }


    /**
     * The positive button sets the all-users privacy ("2") and the negative button sets only-me
     * ("0"). Dismissing the dialog without a choice leaves both the label and the code unchanged.
     */
    public void showPrivacityDialog(){


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SaveTrackActivity.this);

        dialogBuilder.setTitle(R.string.LAB_PRIVACY_TRACK).setPositiveButton(R.string.LAB_PRIVACY_ALL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacy_value.setText(getString(R.string.LAB_PRIVACY_ALL));

                privacy = "2";
            }
        }).setNegativeButton(R.string.LAB_PRIVACY_ONLY_ME, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacy_value.setText(getString(R.string.LAB_PRIVACY_ONLY_ME));

                privacy = "0";
            }
        });

        dialogBuilder.show();
    }



    /**
     * Only the delete_track item is handled here; it asks for confirmation first, and Cancel does
     * nothing. Any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete_track) {

            AlertDialog.Builder builderDialog = new AlertDialog.Builder(SaveTrackActivity.this);
            builderDialog.setTitle(getString(R.string.LAB_DISCARD_TITLE));
            builderDialog.setMessage(getString(R.string.LAB_DISCARD_MESSAGE));
            builderDialog.setCancelable(true);

            builderDialog.setPositiveButton(getString(R.string.LAB_YES),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTrack();
                        }
                    })

                    .setNegativeButton(getString(R.string.LAB_CANCEL),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

            builderDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog on the main thread, deletes the current track and resets its id off
     * the main thread, then closes the dialog and finishes the screen.
     */
    private void deleteTrack(){

        new AsyncTask<Integer,Integer,Boolean>() {
            ProgressDialog dialogCarrega;

            @Override
            protected void onPreExecute() {

                FragmentManager fm = SaveTrackActivity.this.getFragmentManager();

                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(fm, "fragment_edit_name");
            }

            @Override
            protected Boolean doInBackground(Integer... integer) {

                DataBaseHelperBratadexTracking db = DataBaseHelperBratadexTracking.getInstance(getApplicationContext());
                // Runs on a worker thread. The id is read before it is reset to 0, so the delete
                // targets the track that was current when the task started.
                db.deleteCurrentTrack(Globalvariables.getCurrentTrackId());
                Globalvariables.setCurrentTrackId(0L);

                // The result is always true, and onPostExecute does not look at it.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (dialogCarrega != null) {
                    // dismissAllowingStateLoss avoids the exception that a plain dismiss raises if
                    // the activity state has already been saved by the time the task ends.
                    dialogCarrega.dismissAllowingStateLoss();
                }



                finish();



            }
        }.execute();
    }



    @Override
    public void onPause() {

        super.onPause();

        // Hides the keyboard that the edit icon may have forced open, using the name field's
        // window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextNameTrack.getWindowToken(), 0);

    }

    @Override
    public void onBackPressed(){
        // Back navigation is disabled; the track has to be saved or discarded
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu that holds the delete_track item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save_track_menu, menu);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Keeps the current type and layout, which the dialog may have changed since the intent
        // extras were read.
        outState.putString("trackTypeSelected",trackTypeSelected);
        outState.putString("layoutType",layoutType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // When the saved state has no type key, the default depends on the season: "ski" in winter
        // and "walking" otherwise. layoutType has no fallback and may be null.
        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter").equals("winter")){
            trackTypeSelected = savedInstanceState.getString("trackTypeSelected","ski");
            layoutType = savedInstanceState.getString("layoutType");
        }
        else{
            trackTypeSelected = savedInstanceState.getString("trackTypeSelected","walking");
            layoutType = savedInstanceState.getString("layoutType");
        }
    }

    /**
     * Called by TrackTypesDialog with the picked route. It updates the type, the translated label
     * and the layout together, so the layout stored on save matches the type.
     */
    @Override
    public void onValuesSet(ItemTypeRoute route) {

        trackTypeSelected = route.getType();
        trackTypeText.setText(Utils.getTrackTypeTranslated(trackTypeSelected,getResources(),getPackageName()));
        layoutType = route.getLayout();
    }
}
