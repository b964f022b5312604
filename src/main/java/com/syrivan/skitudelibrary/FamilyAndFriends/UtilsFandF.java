/*
 * Static helpers for the contacts backend: fetching pending contact requests, confirming and
 * deleting contacts, reloading the whole contact list into the local database, and posting the
 * user's location. Every call posts a form with username and sessionid. When a logged-in username
 * is stored in preferences, the form also carries it Base64-encoded as userlogged. Responses are
 * judged by their "result" field equalling "success", and only on success is the local contacts
 * database changed. confirmContact runs on its own AsyncTask, deleteContact relaxes StrictMode on
 * the calling thread, and the other helpers make their request directly on the caller's thread.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsFandF extends Activity {
	
	/**
	 * Static and shared: each getWaitingContacts call clears and refills this same list and
	 * returns it, so a list returned earlier changes on the next call.
	 */
	static ArrayList<String> WaitingContactsList = new ArrayList<String>();
	static ArrayList<String> ContactsList = new ArrayList<String>();
	
	// Get the Waiting contacts names
	public static ArrayList<String> getWaitingContacts(String username, String sessionid, Context context) throws JSONException {
		final Context c = context;
		// Cleared first so names from an earlier call never mix with the new response.
		WaitingContactsList.clear();
		
		final ContentValues dataToSend = new ContentValues();
		dataToSend.put("username", username);
		dataToSend.put("sessionid", sessionid);
		// Read from preferences apart from the username parameter, and added only when non-empty.
		// NO_WRAP keeps the encoded value on a single line without a trailing newline.
		final String LoggedUserPDT = SharedPreferencesHelper.getInstance(c).getString("username", "");
		if (!LoggedUserPDT.isEmpty())
			dataToSend.put("userlogged", Base64.encodeToString(LoggedUserPDT.getBytes(), Base64.NO_WRAP));
		
		String urlStr = "https://data.slopetracker.example/ff/getWaitingContacts.php?";
		
		// The request is made directly on the calling thread, and the method waits for its result
		// before reading it.
		JSONObject jsonWC= HTTPFunctions.makePostUrlRequestJsonObject(urlStr, dataToSend, c, false);
	    
	    Log.i("FF", "jsonWC: "+jsonWC);
	    
	    if (jsonWC != null) {
	    	
	    	String result = "";
		    // If "result" is missing, it stays empty, the success check fails and an empty list is
		    // returned.
		    try {
				result = jsonWC.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			if (result.equals("success")) {	
				
			 try {
				JSONArray contactsListArray = jsonWC.getJSONArray("contacts");
				for (int i = 0 ; i < contactsListArray.length() ; i++){
					
					try{
					// Each element is stored in its toString form, and an element that throws is
					// skipped while the rest are still read.
					String contactUsername = contactsListArray.get(i).toString();
					
				
					WaitingContactsList.add(contactUsername);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			 	} catch (JSONException e) {
			 		e.printStackTrace();
			 	}

			}
	    }
	    else {
			// A null response returns the list just cleared, so it is empty.
			return WaitingContactsList;
			    }
		return WaitingContactsList;
	}
	
	
	/**
	 * #################################   CONFIRM CONTACT ####################################
	 * ############################################################################
	 */
	public static void confirmContact(final String username, final String sessionid, final String unamecontactconfirm, final Context context) {
		final Context c = context;
	
		// The Boolean result is not read afterwards because there is no onPostExecute. Callers get
		// no signal of success, and the method returns before the server replies.
		AsyncTask<Integer, Integer, Boolean > task = new AsyncTask<Integer, Integer, Boolean >() {
			
			@Override
			protected Boolean doInBackground(Integer... params) {

				// Confirm the contact in the Backend Server DB
				String urlStrconfirm = "https://data.slopetracker.example/ff/confirmContact.php?";
	
				// With a null context nothing is sent, yet the task still returns true.
				if (context != null) {
					
				final ContentValues dataToSend = new ContentValues();
				dataToSend.put("username", username);
				dataToSend.put("sessionid", sessionid);
				dataToSend.put("unamecontactconfirm", unamecontactconfirm);
				final String LoggedUserPDT = SharedPreferencesHelper.getInstance(c).getString("username", "");
				if (!LoggedUserPDT.isEmpty())
					dataToSend.put("userlogged", Base64.encodeToString(LoggedUserPDT.getBytes(), Base64.NO_WRAP));
				
			
			JSONObject jsonCC= HTTPFunctions.makePostUrlRequestJsonObject(urlStrconfirm, dataToSend, c, false);
			
			if (jsonCC != null) {
				String result = "";
				try {
					result = jsonCC.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
					if (result.equals("success")) {	
						
						// Stores a minimal row with empty strings and zero position and
						// coordinates. A later updateContactsDB call rewrites the table with full
						// data.
						DataBaseHelperBratadexFF.getInstance(c).insertContactToDB("", unamecontactconfirm, username, "", "",  0,  0.000 , 0.000, 0.000);

					}
	
				}
	
				}
				// True whatever the server answered.
				return true;
			}// END DOINBACKGROUND
	
			};
			task.execute(new Integer[] {} );	
		
		}

	
	/**
	 * #################################   DELETE CONTACT ####################################
	 * ############################################################################
	 */
		public static boolean deleteContact(String username, String sessionid, String unamecontact, Context context) {
			boolean answer = false;
			final Context c = context;
			JSONObject jsonDC = null;

			// permitAll lets the network call below run on whatever thread calls this method,
			// including the main thread. The policy remains set on that thread after the method
			// returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 

			final ContentValues dataToSend = new ContentValues();
			dataToSend.put("username", username);
			dataToSend.put("sessionid", sessionid);
			dataToSend.put("unamecontact", unamecontact);
			final String LoggedUserPDT = SharedPreferencesHelper.getInstance(c).getString("username", "");
			if (!LoggedUserPDT.isEmpty())
				dataToSend.put("userlogged", Base64.encodeToString(LoggedUserPDT.getBytes(), Base64.NO_WRAP));
				

		// Delete the contact in the Backend Server DB
			String urlStrdel = "https://data.slopetracker.example/ff/deleteContact.php?";
			
			jsonDC = HTTPFunctions.makePostUrlRequestJsonObject(urlStrdel, dataToSend, c, false);
			
			if (jsonDC != null) {
				String result = "";
				try {
					result = jsonDC.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The local row is removed only after the server reports success. A null response
				// or any other result returns false and leaves the local database unchanged.
				if (result.equals("success")) {	
					
					Log.i("FF", "jsonDC ---SUCCESS---");
					DataBaseHelperBratadexFF.getInstance(c).deleteContactFromDB(unamecontact, username);
					
					answer = true;
				}else{
					answer = false;
				}
			}

		
			return answer;
			
		}
	

	
	
	public static JSONObject updateContactsDB(String username, String sessionid, Context context) throws JSONException {
		final Context c = context;
	    JSONObject jsonCL = null;
	    
		final ContentValues dataToSend = new ContentValues();
		dataToSend.put("username", username);
		dataToSend.put("sessionid", sessionid);
		final String LoggedUserPDT = SharedPreferencesHelper.getInstance(c).getString("username", "");
		if (!LoggedUserPDT.isEmpty())
		dataToSend.put("userlogged", Base64.encodeToString(LoggedUserPDT.getBytes(), Base64.NO_WRAP));
		
		String urlStr = "https://data.slopetracker.example/ff/getContactsWithPositionIncludeOffline.php?";
		
		jsonCL= HTTPFunctions.makePostUrlRequestJsonObject(urlStr, dataToSend, c, false);

		if (jsonCL != null) {
			

			String result = "";
			try {
				result = jsonCL.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
				// On any non-success result the response is returned untouched, and the local
				// table is kept as it was.
				if (result.equals("success")) {	
					JSONArray contactsListArray = null;
					try {
						contactsListArray = jsonCL.getJSONArray("contacts");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A missing contacts array also returns before the wipe, so local contacts
					// survive a malformed success response.
					if (contactsListArray == null)
						return jsonCL;

					// Wipe-then-insert keeps the local table an exact copy of the server's list
					// for this user.
					DataBaseHelperBratadexFF.getInstance(context).deleteAllContacts();


					for (int i = 0 ; i < contactsListArray.length() ; i++){
						// Each element must be a JSON object. getString on a missing key throws
						// JSONException, which this method passes to its caller.
						JSONObject contact =  (JSONObject) contactsListArray.get(i);
						String contactAvatarurl = contact.getString("avatarurl");
						String contactUsername = contact.getString("username");

						String contactTimestamp = contact.getString("timestamp");

						Double contactTimestampDbl;

						// Android's getString returns the text "null" for a JSON null, so both
						// that text and an empty string map to 0.0. A value such as "12.5" parses
						// to 12.5.
						if (contactTimestamp != null && !contactTimestamp.equals("null") && !contactTimestamp.isEmpty()){
							contactTimestampDbl = Double.parseDouble(contactTimestamp);
						}
						else
							contactTimestampDbl = 0.000;

						String contactLat = contact.getString("lat");

						Double contactLatDbl;

						// Latitude and longitude follow the same rule, so a missing coordinate
						// becomes 0.0.
						if (!contactLat.isEmpty() && !contactLat.equals("null") && contactLat != null)
							contactLatDbl = Double.parseDouble(contactLat);
						else
							contactLatDbl = 0.000;

						String contactLon = contact.getString("lon");

						Double contactLonDbl;

						if (!contactLon.isEmpty() && ! contactLon.equals("null") && contactLon != null)
							contactLonDbl = Double.parseDouble(contactLon);
						else
							contactLonDbl = 0.000;

						int positions = 0;

						// The position flag depends on latitude alone: a latitude of 46.2 gives 1,
						// and a missing latitude (0.0) gives 0. A contact at latitude exactly 0 is
						// therefore stored as having no position.
						if (contactLatDbl != 0.000)
							positions = 1;


						DataBaseHelperBratadexFF.getInstance(context).insertContactToDB(contactAvatarurl, contactUsername, username, contactAvatarurl, "",  positions,  contactLatDbl , contactLonDbl, contactTimestampDbl);
					}

				}

		}

		// Returns the parsed response, or null when none came back, so callers can inspect
		// "result" themselves.
		return jsonCL;
	}
	
	//
	////////////////////////  *************************   UPDATE LOCATION FUNCTION     //////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	
	public static void updateLocation(String username, String sessionid, double lat, double lon, final Context context) throws JSONException {
		final Context c = context;
		
 	   	// Get unix UTC Timestamp
		long unixTimestamp = System.currentTimeMillis() / 1000L;
		// Whole seconds since the epoch: integer division truncates, so 1,234,999 ms becomes 1234.
		String timeStamp = String.valueOf(unixTimestamp);
	    
	    // Coordinates are sent in Java's default double text form, for example 46.5 becomes
	    // "46.5".
	    String lati = String.valueOf(lat);
	    String longi = String.valueOf(lon);
	   
		final ContentValues dataToSend = new ContentValues();
		dataToSend.put("username", username);
		dataToSend.put("sessionid", sessionid);
		dataToSend.put("timestamp", timeStamp);
		dataToSend.put("newlat", lati);
		dataToSend.put("newlon", longi);
		final String LoggedUserPDT = SharedPreferencesHelper.getInstance(c).getString("username", "");
		if (!LoggedUserPDT.isEmpty())
			dataToSend.put("userlogged", Base64.encodeToString(LoggedUserPDT.getBytes(), Base64.NO_WRAP));
				
		
		String urlStrUL= "https://data.slopetracker.example/ff/updateLocation.php?";
		
	// The response is ignored, so a failed update goes unnoticed by the caller and the log line
	// below is written either way.
	HTTPFunctions.makePostUrlRequestJsonObject(urlStrUL, dataToSend, c, false);

	Log.i("F&F", "Updated Location");
		
	}
	
	

	
}
