// Stand-in for the SurveyMonkey SDK's SurveyMonkey (com.surveymonkey.surveymonkeyandroidsdk).
// onStart keeps the app name (the stand-in never prompts on its own); the feedback screen is the
// survey's web page, opened for a result with the request code given.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SurveyMonkey {

    private static final String SURVEY_URL = "https://www.surveymonkey.com/r/";

    private String appName;

    public void onStart(Activity activity, String appName, int requestCode, String surveyHash) {
        this.appName = appName;
    }

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(SURVEY_URL + Uri.encode(surveyHash))), requestCode);
    }
}
