/*
 * Shows an introduction page for challenges and links onward to the challenge list. When the view
 * is created, it reads the page HTML from the local app-data database and renders it in a WebView.
 * If a page language is stored, the lookup is made in that language. The view also wires a close
 * button and a button that opens the challenge list, and it records in shared preferences that the
 * article was seen. setArticleId must be called before the view is created, because both the page
 * query and the preference key use articleId. JoinChallengeTask sends the ids in challengesIds to
 * the web service through joinChallenge on a background thread and shows a toast when the service
 * reports success.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeIntro extends BratadexFragment {
	private View view;

	private DataBaseHelperAppData bratadexAppData;

	private String description;

	private static final String TAG = "CHALLENGE_INTRO";

	private String lang;
	private String articleId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.challenge_intro, container, false);

		getActivity().setTitle(R.string.LAB_CHALLENGES);

		bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

		// The page lookup runs only when the pages table exists. Without that table the WebView is
		// left empty and only the buttons work.
		if (bratadexAppData.existTableInAppData("pages")) {

            String langQuery = QueryHelper.getPagesLangQuery();
            lang = DataBaseHelperAppData.getInstance(context).getPagesLang(langQuery, context);

            String query;

            // If getPagesLang gives a non-empty language, the query is limited to that language. A
            // null or empty result falls back to the language-independent query.
            if (lang != null && !lang.isEmpty()) {
                query = QueryHelper.getBratadexPagesDataWithLangQuery(articleId, lang);
            } else {
                query = QueryHelper.getBratadexPagesDataQuery(articleId);
            }

            description = DataBaseHelperAppData.getInstance(context).getPageInfo(query);

            // setWebView is only reached with non-empty HTML, so an empty or missing page never
            // loads a blank document.
            if (description != null && !description.isEmpty()) {
                setWebView();
            }
        }

		TextView seeChallengesBtn = view.findViewById(R.id.goto_challenges_button);
		TextView close_btn = view.findViewById(R.id.close_button);

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to previous fragment in back stack
				popBackStack();
			}
		});

		seeChallengesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The intro is popped before the new transaction. The list therefore replaces
				// whatever sat beneath the intro, and pressing back from the list skips the intro.
				popBackStack();

				FragmentTransaction ft = mainFM.beginTransaction();
				Fragment challengesFragment;
				String packageName = getActivity().getPackageName();

				// The two package names checked here get the tabbed view with resort id "0". Every
				// other app gets a single list scoped to the current resort in Globalvariables,
				// with the stored resort name added to the title.
				if (packageName.equals("com.syrivan.Bratadex")
						|| packageName.equals("com.syrivan.ChileEsqui")) {
                    Bundle args = new Bundle();
                    args.putString("idResort", String.valueOf(0));
                    args.putString("title", getString(R.string.LAB_CHALLENGES));
                    challengesFragment = new TabsChallenges();
					challengesFragment.setArguments(args);
					ft.replace(R.id.main_container, challengesFragment, "fragmentChallenges");

					ft.addToBackStack(null);
					ft.commit();
				} else {
					Bundle args = new Bundle();

					// When no resort name is stored, the default "" leaves the title as the label
					// followed by a trailing space.
					String title = getString(R.string.LAB_CHALLENGES_TITLE) + " "
							+ SharedPreferencesHelper.getInstance(context).getString("nameResort", "");

					args.putString("title", title);
					args.putString("userName", "");
					args.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
					args.putString("screenName", "Gamification - Challenge List");

					challengesFragment = new Challenges();
					challengesFragment.setArguments(args);

					ft.replace(R.id.main_container, challengesFragment, "fragmentChallenges");

					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});

		// This runs on every view creation, so the article counts as viewed even if the user
		// closes the page at once.
		updateSharePreferences();

		return view;
	}

	private void updateSharePreferences() {
		//mark this challenges info article as viewed
		SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getEditor();
		// articleId itself is the preference key, and the value is simply true.
		editor.putBoolean(articleId, true);
		editor.commit();
	}

	List<Integer> challengesIds;

	/**
	 * Reads the id_challenge column from every row in cursor order. A cursor with no rows yields
	 * an empty list.
	 */
	private List<Integer> consultarChallenges(Cursor cur) {
		List<Integer> challenges = new ArrayList<Integer>();

		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				int idChallenge = cur.getInt(cur.getColumnIndex("id_challenge"));
				challenges.add(idChallenge);
			} while (cur.moveToNext());
		}

		return challenges;
	}

	private void setWebView() {

		WebView web = view.findViewById(R.id.webView);
		WebSettings webSettings = web.getSettings();

		// JavaScript is enabled so scripts inside the stored HTML can run.
		webSettings.setJavaScriptEnabled(true);
		// Together with the wide viewport on the next line, the page is laid out at its own width
		// and zoomed out to fit the screen. Pinch zoom stays available, but the on-screen zoom
		// buttons are hidden.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}
		});

		// loadDataWithBaseURL takes the HTML as is, so no percent-encoding is needed.
		web.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

	}

	class JoinChallengeTask extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The result stays false when the fragment is detached, when challengesIds is null or
			// empty, or when joinChallenge throws.
			boolean isSuccess = false;

			Activity myActivity = getActivity();

			if (myActivity != null && (challengesIds != null) && (!challengesIds.isEmpty())) {

				String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
				try {

					// List.toString gives "[1, 2, 3]". Stripping the brackets and spaces turns it
					// into "1,2,3", which is sent as a single parameter.
					String challengeIds = challengesIds.toString().replace("[", "").replace("]", "")
							.replace(" ", "");

					isSuccess = joinChallenge(username, challengeIds, "join", myActivity.getApplicationContext());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			super.onPostExecute(success);
			if (success) {
				// show toast saying this
				Toast.makeText(getActivity().getApplicationContext(), R.string.LAB_CHALLENGE_ALL_JOINED_ALERT,
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Connects to webservice to join challenge
	 * 
	 * @param username
	 * @param challenge_id
	 * @param action
	 * @param context
	 * @return true if request response JSON contains success, false on any other
	 *         case
	 * @throws JSONException
	 */
	protected boolean joinChallenge(String username, String challenge_id, String action, Context context)
			throws JSONException {
		// The result stays false unless the response carries result "success".
		boolean joinResult = false;

		ContentValues urlParameters = new ContentValues();
		urlParameters.put("username", username);
		urlParameters.put("challenge_id", challenge_id);
		urlParameters.put("action", "join");

		//logged user username is sent base64-encoded
		String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
		if (!userLogged.isEmpty()) {
			// NO_WRAP keeps the Base64 text on one line with no trailing newline. getBytes uses
			// the platform default charset.
			urlParameters.put("userlogged", Base64.encodeToString(userLogged.getBytes(), Base64.NO_WRAP));
		}

		String url = "http://data.resort-app.example/challenges/inputChallenges.php?";
		JSONObject jRes = HTTPFunctions.makePostUrlRequestJsonObject(url, urlParameters, context, false);

		String res = "";
		if (jRes != null) {
			try {
				// If "result" is absent, the exception is logged and res stays "". The method then
				// returns false without logging either outcome.
				res = jRes.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only "success" returns true. "fail" is logged, and any other value is silently
			// treated as a failure.
			if (res.equals("success")) {
				joinResult = true;
				Log.i(TAG, "JSON response is SUCCESS");
			} else if (res.equals("fail")) {
				Log.i(TAG, "JSON response is FAIL");
			}
		}

		return joinResult;
	}

    /**
     * Must be called before the fragment's view is created, since onCreateView and
     * updateSharePreferences both read articleId.
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
