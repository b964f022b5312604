/*
 * Shows a searchable list of users and lets the user send a contact request to one of them. The
 * layout, list and tap handling are built once and cached in the view field. Text typed into the
 * action-bar search box goes to the adapter's filter. A tap on a row checks the local contacts
 * database and asks for confirmation. addContact then posts the request on a background thread and
 * reports the server's answer in a dialog. The click handler, the filter and the close button all
 * work through the single adapter field, which exists only once onCreateView has run.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAndFriends_Search extends BratadexFragment implements android.support.v7.widget.SearchView.OnQueryTextListener {

	/**
	 * Cached root view: because onCreateView returns it whenever it is non-null, inflation,
	 * adapter creation and listener wiring happen only on the first call.
	 */
	View view;
	
	/**
	 * Replaced on every tap by the adapter's filtered list before it is indexed, so tap positions
	 * are resolved against the rows currently shown.
	 */
	private ArrayList<ContactFF> searchContactsList = new ArrayList<ContactFF>();
	/**
	 * Null until onCreateView has run, which is why onQueryTextChange checks it before filtering.
	 */
	ContactFF_Adapter adapter;
	private RecyclerView searchRecyclerView;



/**
 * #################################    ONCREATEVIEW    ####################################
 * ############################################################################
 */
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Later calls skip this block and return the same view with its existing adapter.
		if (view == null) {
			view = inflater.inflate(R.layout.familyandfriends_search, container, false);
			
			sendScreenNameToAnalytics("Slopetracker Profile - Contacts Search");

			activity.setTitle(getString(R.string.ff_SearchAddContact));


			searchRecyclerView = (RecyclerView) view.findViewById(R.id.searchRecyclerView);
			searchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
			searchRecyclerView.setHasFixedSize(true);			
			// Header visibility is read here and again in the click handler, and both reads must
			// agree for positions to line up.
			adapter = new ContactFF_Adapter(getActivity(), BratadexHeader.showHeader(context), true);
			searchRecyclerView.setAdapter(adapter);

			ItemClickSupport.addTo(searchRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

                @Override
                public void onItemClicked(RecyclerView recyclerView, final int position, View v) {

					// With a header, adapter position 0 is the header row, so list indexes shift
					// by one: tapping position 3 gives index 2, and tapping the header gives -1.
					int correctedPosition = BratadexHeader.showHeader(context)?  position-1: position;

                    // A negative index means the header was tapped, so nothing happens.
                    if (correctedPosition >= 0){
                        // Take the contact from the filtered list so the position matches what is shown
                        searchContactsList = adapter.getSearchContactsListFiltered();

                        String unameadd = searchContactsList.get(correctedPosition).getContactUsername();

                        // Only the local database is checked here. The server gives its own
                        // verdict in addContact, which can also report an existing contact.
                        boolean youcontact = DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(unameadd);

                        // A final copy is needed because the dialog's anonymous listener captures
                        // it.
                        final String contactToAdd = unameadd;
                        if (youcontact == false){

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.FFSU_ADDCONTACTMESSAGE)+
                                    " "+contactToAdd+"?")
                                    .setTitle(getString(R.string.FFSU_ADDCONTACTTITLE))
                                    .setPositiveButton(R.string.FFSU_ALERTBUTSEND, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The request is sent only from the positive button.
                                            // Cancel just dismisses the dialog.
                                            addContact(contactToAdd);
                                        }
                                    })
                                    .setNegativeButton(R.string.FFSU_ALERTBUTCANCEL, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();
                        }else{

                            // The user is already a contact, so only an informational dialog is
                            // shown and nothing is sent.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.FFSU_ALERTRESPONSEALREADYCONTACTS))
                                    .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                            builder.show();
                        }
                    }
                }


            });
		}
		
		return view;
	}

	/**
	 * #################################    SEARCHVIEW ACTIONBAR    ####################################
	 * ############################################################################
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The inflated menu must contain an item with id search whose action view is a support
		// SearchView, or the cast below fails.
		inflater.inflate(R.menu.search_actionbar, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		// Routes text changes to onQueryTextChange below, which drives the list filtering.
		searchView.setOnQueryTextListener(this);
		

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(activity.getComponentName()));
		searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
		
		
		
		
		// Replacing the close button's listener replaces its default behaviour, so this handler
		// empties the adapter and the query text itself.
		ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn); 
		 // Set on click listener
		closeButton.setOnClickListener(new View.OnClickListener() {             


		public void onClick(View v) {

		adapter.clear();
		// Passing false keeps the empty query from being submitted.
		searchView.setQuery("", false);
		 

		}        
		});

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Returning false leaves submit handling to the SearchView. Results come only from
		// filtering on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		if (adapter != null) {
			// Android's Filter runs the filtering on a worker thread and publishes the results on
			// the UI thread, so the list updates shortly after each keystroke.
			adapter.getFilter().filter(newText);
		}

		return false;

	}

	/**
	 * #################################    UTILITY FUNCTIONS    #############################################
	 * ############################################################################
	 */

	protected void addContact(final String usernametoadd) {
				
		// doInBackground runs the network call on a worker thread and onPostExecute shows the
		// outcome on the UI thread. The Integer parameters are not read.
		AsyncTask<Integer, Integer, String > task = new AsyncTask<Integer, Integer, String >() {

			@Override
			protected String doInBackground(Integer... arg0) {

				String urlStr = "https://data.slopetracker.example/ff/addContact.php?";
				// Both values fall back to an empty string when nothing is stored, and are sent as
				// they are.
				String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
				String sessionid = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
				String outPut = "";

				// Send the request to the server
				ContentValues dataToSend = new ContentValues();
				dataToSend.put("username", username);
				dataToSend.put("sessionid", sessionid);
				dataToSend.put("unamecontact", usernametoadd);
								

				// A null result, meaning no usable JSON came back, is turned into "error" below.
				JSONObject json = HTTPFunctions.makePostUrlRequestJsonObject(urlStr, dataToSend, getActivity(), false);

				if (json != null) {
					String result = "";
					String msg = "";
					try {
						// Both keys must be present. If either is missing, the task returns
						// "error".
						result = json.getString("result");	
						msg = json.getString("message");

					} catch (JSONException e) {
						e.printStackTrace();
						return "error";
					}

					// The task yields "success" or the server's message. For example, a failure
					// whose message is "alredycontacts" leads to the already-contacts dialog, and
					// any other message is shown verbatim.
					if (result.equals("success"))
						outPut = result;  
					else 
						outPut = msg; 					
				} else {
					outPut = "error";
				}


				return outPut;
			}

			@Override
			protected void onPostExecute(String result) {
				// The screen may have been left while the request ran.
				if (!isAdded()) return;

				// Results are matched as exact strings against the two values handled below.
				// Everything else falls into the error dialog.
				if (result != null && result.equals("success")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.FFSU_RESPONSEADDCONTACTMESSAGE_OK))
					.setTitle(getString(R.string.ALERT_OK))
					.setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					builder.show();

				} else if (result != null && result.equals("alredycontacts")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.FFSU_ALERTRESPONSEALREADYCONTACTS))
					.setTitle(getString(R.string.ALERT_ERR))
					.setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					builder.show();
				}  else {						
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Shows the raw text, such as "error" or whatever message the server sent.
					builder.setMessage(result)
					.setTitle(getString(R.string.ALERT_ERR))
					.setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					builder.show();						
				}


			}



		};
		// Called with an empty array because doInBackground takes its inputs from the enclosing
		// method's final parameter and the shared preferences.
		task.execute(new Integer[] {} );

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Hides the soft keyboard of the window that owns the given token. Flag 0 requests no special
	 * hide behaviour.
	 */
	public static void closeKeyboard(Context c, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}



}
