/*
 * Static helpers that talk to the challenges server and show the dialog that follows joining a
 * challenge. getUserJoinedChallenge and joinChallenge both post the given username plus, when one
 * is stored, the Base64 form of the logged-in username; they differ in endpoint and in whether the
 * reply is read. The two dialog methods build an AlertDialog whose positive button, if kept, swaps
 * a fragment into main_container and adds it to the back stack. For skimo challenges that path may
 * first run ChangeResortTask and open the route map from its callback.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Images.BratadexGallery;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper Class for functions shared by Challenges
 *
 */
public class ChallengesHelper {

    /**
     * Checks if the given user is in a Challenge
     */
    public static boolean getUserJoinedChallenge(String user, String challenge, Context context){
        // Stays false unless a matching id is found, and once set it also ends the search loop
        // early.
        boolean userChallenge=false;
        JSONObject json=null;
        JSONArray userChallenges=null;

        ContentValues post_values=new ContentValues();
        post_values.put("username", user);

        // Read from SharedPreferencesHelper, not from the default preferences used for gender
        // further down. An empty value means no one is logged in, and the userlogged field is then
        // left out of the post.
        String user_logged= SharedPreferencesHelper.getInstance(context).getString("username","");

        if(!user_logged.isEmpty()){
            // NO_WRAP keeps the encoded value on one line, with no trailing newline inside the
            // posted field.
            post_values.put("userlogged", Base64.encodeToString(user_logged.getBytes(),Base64.NO_WRAP));
        }

        // The parsed reply is returned directly, so this method waits for the request to finish
        // before going on.
        json= HTTPFunctions.makePostUrlRequestJsonObject("https://data.resortapp.example/challenges/listChallenges.php?", post_values,context,false);

        // A null reply is treated the same as not having joined.
        if(json==null) return false;

        try {
            // If the key is missing, the exception is caught and userChallenges stays null, so the
            // method returns false.
            userChallenges= json.getJSONArray("challenge");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(userChallenges!=null && userChallenges.length()!=0){
            Log.i("PushAndroid", "userChallenges: " + userChallenges);
            for(int i=0;userChallenge==false && i< userChallenges.length();i++){
                try {
                    userChallenges.getJSONObject(i).getString("id");
                    // Ids are compared as strings. For challenge "12" and a list
                    // [{"id":"7"},{"id":"12"}], the first entry fails, the second sets true and
                    // the loop stops. "012" would not match "12". An entry without an id is logged
                    // and skipped.
                    if (userChallenges.getJSONObject(i).getString("id").equals(challenge) )   userChallenge=true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return userChallenge;
    }

    /**
     * Joins current user into a Challenge
     */
    public static void joinChallenge(String user, String challenge_id, String action, Context context) throws JSONException {

        //send the challenge action to the server
        ContentValues post_values=new ContentValues();
        // Same request shape as getUserJoinedChallenge, plus the challenge id and the action. The
        // reply is discarded, so nothing about it reaches the caller.
        post_values.put("username", user);
        post_values.put("challenge_id", challenge_id);
        post_values.put("action", action);

        String user_logged= SharedPreferencesHelper.getInstance(context).getString("username","");

        if(!user_logged.isEmpty()){
            post_values.put("userlogged", Base64.encodeToString(user_logged.getBytes(),Base64.NO_WRAP));
        }

        HTTPFunctions.makePostUrlRequestJsonObject("https://data.resortapp.example/challenges/inputChallenges.php?", post_values, context,false);
    }

    /**
     * Shows different messages depending on the Challenge joined
     */
    public static void showJoinMessage(final BratadexFragment fragment, final FragmentManager fragmentManager, final Context context, final ChallengeItem challengeItem, boolean preserveJoinButton){
        String buttonMessage=null;
        String message;
        String type;
        DialogInterface.OnClickListener messageAction=null;

        // Every type starts from the joined label followed by the quoted title and a trailing
        // space; the branches below only append to this.
        message= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT)+" \""+challengeItem.getTitle()+"\". ";
        // getType must not return null, since equals is called on it. A type other than the four
        // handled below keeps only the base message and gets no action.
        type= challengeItem.getType();

        // skimo and tracking share the tracker text and button label but open different screens.
        if(type.equals("skimo")){
            message+= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_TRACKER);
            buttonMessage= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_BUTTON_TRACKER);
            messageAction= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //stop any tracking service that may be running
                    if(Utils.isMyServiceRunning(TrackingService.class, context)){
                        Intent intent = new Intent(context, TrackingService.class);
                        intent.putExtra("order", "stop");
                        context.startService(intent);
                    }

                    //IF GENDER IS NOT DEFINED, LAUNCH ALERT TO DEFINE GENDER
                    String gender=PreferenceManager.getDefaultSharedPreferences(context).getString(ProfileHelper.GENDER_PREF,"");
                    // An empty value and the localized undefined label both count as no gender. In
                    // that case the user is offered ProfileSettingsFilter and the map is not
                    // opened.
                    if( gender.isEmpty() || gender.equals(context.getString(R.string.LAB_GENDER_UNDEFINED))){
                        AlertDialog.Builder builder=new AlertDialog.Builder(context);
                        builder
                                .setTitle(context.getString(R.string.LAB_ATTENTION))
                                .setMessage(context.getString(R.string.ALERT_NO_GENDER))
                                .setCancelable(true)
                                .setPositiveButton(context.getString(R.string.LAB_ALERT_CONFIGURE), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProfileSettingsFilter settingsFragment= new ProfileSettingsFilter();
                                        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.main_container, settingsFragment,"fragmentProfileSettingsFilter");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                })
                                .show();
                        // Nothing below runs for this tap, so neither the resort change nor the
                        // route map happens.
                        return;
                    }

                    //IF GENDER IS OK, CHANGE RESORT AND LAUNCH MAP
                    ChangeResortTask.ChangeResortListener changeResortListener= new ChangeResortTask.ChangeResortListener(){
                        @Override
                        public void onChangeResort() {

                            // Arguments for RouteMap: center the map, layout B, the challenge id
                            // as a string, the challenge activity as route type, and its title.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("mustCenterMap", true);
                            bundle.putString("layout_type", "B");
                            bundle.putString("challengeId", String.valueOf(challengeItem.getId()));
                            bundle.putString("routeType",challengeItem.getActivity());
                            bundle.putString("title",String.valueOf(challengeItem.getTitle()));

                            RouteMap routeMap = new RouteMap();
                            routeMap.setArguments(bundle);

                            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, routeMap,"fragmentRutes");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    };

                    // When the challenge belongs to the resort already loaded, the map opens at
                    // once. Otherwise ChangeResortTask loads that resort first and calls the same
                    // listener when done, skipping it if the fragment is no longer active.
                    if (challengeItem.getIdResort() == Globalvariables.getIdResort()) {
                        changeResortListener.onChangeResort();
                    } else {
                        // The fragment parameter is used only here, as the owner whose activity
                        // hosts the task's progress dialog.
                        new ChangeResortTask(fragment, changeResortListener, challengeItem.getIdResort()).execute();
                    }
                }
            };
        }
        else if(type.equals("tracking")){
            message+= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_TRACKER);
            buttonMessage= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_BUTTON_TRACKER);
            messageAction= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker tracker = new Tracker();

                    FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, tracker,"fragmentTracker");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            };
        }
        else if(type.equals("geophotos")){
            message+= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_GEOPHOTO);
            buttonMessage= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_BUTTON_GEOPHOTO);
            messageAction= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Bundle bundle = new Bundle();
                    // Opens the gallery on the user's own profile.
                    bundle.putBoolean("isOwnProfile", true);

                    BratadexGallery galleryFragment = new BratadexGallery();
                    galleryFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, galleryFragment,"fragmentBratadexGallery");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            };
        }
        else if(type.equals("mixed")){
            // mixed adds text but sets no action, so its dialog always ends up with a single OK
            // button.
            message+= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT_MIXED);
        }

        AlertDialog.Builder joinChallengeBuilder= new AlertDialog.Builder(context);
        joinChallengeBuilder.setMessage(message);
        // With no action, or when the caller passes preserveJoinButton false, OK only closes the
        // dialog. Otherwise the type's button runs the action and the maybe-later button just
        // dismisses it.
        if(messageAction==null || preserveJoinButton==false){
            joinChallengeBuilder.setPositiveButton(R.string.LAB_OK, null);
        }
        else{
            joinChallengeBuilder.setPositiveButton(buttonMessage,messageAction);
            joinChallengeBuilder.setNegativeButton(R.string.LAB_MAYBE_LATER, null);
        }
        joinChallengeBuilder.show();
    }

    /**
     * Shows a simple join message whose button opens the Challenge detail.
     */
    public static void showSimpleJoinMessage(final FragmentManager fragmentManager, final Context context, final ChallengeItem challengeItem, boolean preserveJoinButton){

        // The action button keeps the OK label here, so both branches below show the same text and
        // differ only in what the tap does.
        String buttonMessage=context.getString(R.string.LAB_OK);
        String message;
        DialogInterface.OnClickListener messageAction=null;

        message= context.getString(R.string.LAB_CHALLENGE_JOINED_ALERT)+" \""+challengeItem.getTitle()+"\". ";

        // messageAction is never null here, so preserveJoinButton alone decides whether OK opens
        // the challenge detail.
        messageAction= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChallengeDetail challengeDetail=new ChallengeDetail();
                challengeDetail.setChallenge(challengeItem);

                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                // Added without a tag, unlike the fragments opened by showJoinMessage.
                fragmentTransaction.replace(R.id.main_container, challengeDetail);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        };


        AlertDialog.Builder joinChallengeBuilder= new AlertDialog.Builder(context);
        joinChallengeBuilder.setMessage(message);
        if(messageAction==null || preserveJoinButton==false){
            joinChallengeBuilder.setPositiveButton(R.string.LAB_OK, null);
        }
        else{
            // This variant has no negative button.
            joinChallengeBuilder.setPositiveButton(buttonMessage,messageAction);
        }
        joinChallengeBuilder.show();
    }
}
