/*
 * Shows the signed-in user's contacts in a RecyclerView, filled from the local contacts database
 * and refreshed from the server when a connection exists. onCreate reads the username and session
 * id from preferences. onCreateView loads the stored contacts at once and wires the add button,
 * item clicks and long clicks, then calls checkForNewContacts, which updates the database in the
 * background and reloads the list through getContactsFromDB. The add button offers either share
 * options or the search screen; a tap opens the contact's Timeline profile, and a long press asks
 * to delete the contact and then reloads the list. Navigation replaces the main container and adds
 * the change to the back stack.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.ShareOptions.ShareOptionsDialog;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * FRAGMENT Que é responsavel pela lista de contactos, bem como pelo botao de adicionar contactos,
 * que abre o dialog com opçoes, permitindo adicionar atraves de partilha, ou entao atraves da pesquisa
 */
public class FamilyAndFriendsList extends BratadexFragment {

    /**
     * Read once in onCreate with empty-string defaults and passed to every database and server
     * call made here.
     */
    private String sessionid, username;
    /**
     * Starts empty; each load replaces it with whatever the database returns, which may be null.
     */
    private ArrayList<ContactFF> contactArrayList = new ArrayList<>();
    private ContactFF_Adapter adapter;
    private ProgressBar progressBar;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Bratadex Profile - Contacts List");
        setHasOptionsMenu(true);
        username = SharedPreferencesHelper.getInstance(context).getString("username", "");
        sessionid = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
    }

    /**
     * Opens search only while online and otherwise shows an offline toast; the back stack entry
     * lets Back return to this list.
     */
    private void searchContact() {
        if (Utils.isInternetActive(getActivity())) {
            final FamilyAndFriends_Search f = new FamilyAndFriends_Search();
            FragmentTransaction transaction = mainFM.beginTransaction();
            transaction.replace(R.id.main_container, f);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Toast.makeText(getActivity(), R.string.ToastModeOfflineActive, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.family_and_friends_list, container, false);
        activity.setTitle(getString(R.string.LAB_MY_BRATADEX_CONTACTS));

        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.addContact);

        // A primary colour of pure white (see the RGB mask) gets the phone_number tint instead of
        // white; a seasonMode that is neither "summer" nor "winter" leaves the default tint.
        if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
            if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0x00ffffff).equals("ffffff")) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color_summer)));
            }
        } else if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("winter")) {
            if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order maps to the switch below: 0 opens share options, 1 opens search, and
                // 2 (Cancel) falls to default, so reordering items means changing the cases too.
                final ArrayList<CharSequence> items = new ArrayList<>();
                items.add(getString(R.string.LAB_INVITE_FRIENDS));
                items.add(getString(R.string.FFSU_ADDCONTACTTITLE));
                items.add(getString(R.string.LAB_CANCEL));

                final CharSequence[] array = items.toArray(new CharSequence[items.size()]);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showShareOptions();
                                break;
                            case 1:
                                searchContact();
                                break;
                            default:
                                break;
                        }
                    }
                });

                // let's create the dialog and show it
                AlertDialog confirmDialog = alertDialogBuilder.create();
                confirmDialog.show();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarFF);

        if (SharedPreferencesHelper.getInstance(context).getSP().getString("seasonMode", "winter").equals("winter")) {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.primary_color), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.primary_color_summer), PorterDuff.Mode.MULTIPLY);
        }
        // The bar stays visible until getContactsFromDB runs and hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Stored contacts are shown at once, and checkForNewContacts below replaces them when its
        // refresh finishes.
        contactArrayList = DataBaseHelperBratadexFF.getInstance(context).getMyContacts(username);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);  //Evitar alteraçoes no tamanho da recyclerview

        //Criaçao do adapter
        adapter = new ContactFF_Adapter(getActivity(), BratadexHeader.showHeader(context), false);
        adapter.changeData(contactArrayList);

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Opening a profile needs a connection; offline, only a toast is shown.
                if (Utils.isInternetActive(getActivity())) {
                    ContactFF contact;
                    // With the header row shown, adapter position 1 is the first contact, so the
                    // index moves down by one; the null check skips any position that yields no
                    // contact.
                    if (BratadexHeader.showHeader(context)) {
                        contact = adapter.getItemAtPosition(position - 1);
                    } else {
                        contact = adapter.getItemAtPosition(position);
                    }

                    if (contact != null) {
                        Bundle extras = new Bundle();
                        // Arguments for Timeline: flags for profile mode and for removing the
                        // add-contact button, plus the contact's username, latitude and longitude.
                        extras.putBoolean("shouldRemoveAddContactButton", true);
                        extras.putBoolean("isProfileView", true);
                        extras.putString("username", contact.getContactUsername());
                        extras.putDouble("userLat", contact.getLat());
                        extras.putDouble("userLon", contact.getLon());

                        Timeline t = new Timeline();
                        t.setArguments(extras);
                        FragmentTransaction transaction = mainFM.beginTransaction();
                        // Tagged "fragmentTimeline" so it can be found by that tag in the main
                        // fragment manager.
                        transaction.replace(R.id.main_container, t, "fragmentTimeline");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.SN_UNVAILABLE, Toast.LENGTH_LONG).show();
                }
            }
        });
        ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                // The header row shifts the adapter positions by one
                int itemPosition = BratadexHeader.showHeader(context) ? position - 1 : position;
                ContactFF contact = adapter.getItemAtPosition(itemPosition);
                // Without a contact at that position, no dialog opens and the press still returns
                // true.
                if (contact != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.ff_SearchDeleteContact_Question)).setTitle(getString(R.string.FFLV_DELETECONTACT));
                    builder.setPositiveButton(getString(R.string.FFSU_ALERTOKBUTTON), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs off the main thread; the list is then reloaded there.
                            new Thread(() -> {
                                UtilsFandF.deleteContact(username, sessionid, contact.getContactUsername(), activity);
                                activity.runOnUiThread(() -> {
                                    // Skipped when the fragment is not visible, since
                                    // getContactsFromDB touches the adapter, progress bar and
                                    // placeholder views.
                                    if (isVisible()) {
                                        getContactsFromDB();
                                    }
                                });
                            }).start();
                        }
                    });
                    // Cancelling only closes the dialog.
                    builder.setNegativeButton(getString(R.string.FFSU_ALERTBUTCANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
                    builder.show();
                    return true;
                }
                return true;
            }
        });

        mRecyclerView.setAdapter(adapter);

        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(llm);

        // Called last, after the adapter is attached, because the offline branch calls
        // getContactsFromDB at once and updates that adapter.
        checkForNewContacts();

        return view;
    }

    /**
     * Passes the username, the type "contacts" and result code 17 to the share dialog, which is
     * shown in this fragment's manager under the tag "shareOptionsDialog".
     */
    private void showShareOptions() {
        ShareOptionsDialog shareDialog = new ShareOptionsDialog();
        Bundle b = new Bundle();
        b.putString("username", username);
        b.putString("type", "contacts");
        b.putInt("ResultCode", 17);
        shareDialog.setArguments(b);
        shareDialog.show(getFragmentManager(), "shareOptionsDialog");
    }

    /**
     * Offline the list is only read again from the database.
     */
    public void checkForNewContacts() {
        // Online, the database is updated from the server on a background thread before the
        // reload; a JSONException is only printed, and the reload still happens because the task
        // always returns true.
        if (Utils.isInternetActive(getActivity())) {
            new AsyncTask<Integer, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Integer... params) {

                    try {
                        UtilsFandF.updateContactsDB(username, sessionid, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread; the reload is skipped when
                    // isFragmentActive is false, since the views may be gone.
                    if (isFragmentActive) {
                        getContactsFromDB();
                    }
                }
            }.execute();
        } else {
            getContactsFromDB();
        }
    }

    public void getContactsFromDB() {
        // The old list is emptied before the reference is swapped for a new query for the same
        // username.
        contactArrayList.clear();
        contactArrayList = DataBaseHelperBratadexFF.getInstance(context).getMyContacts(username);

        // A null or empty result empties the list and shows the empty-state placeholder. In both
        // cases the progress bar is hidden afterwards.
        if (contactArrayList != null && !contactArrayList.isEmpty()) {
            adapter.changeData(contactArrayList);
        } else {
            adapter.changeData(new ArrayList<ContactFF>());
            carregarPlaceHolderNoContacts();
        }
        progressBar.setVisibility(View.GONE);
    }

    private void carregarPlaceHolderNoContacts() {
        // Switches the root background to the empty-state image and shows two placeholder texts,
        // the second in semibold and the first in regular.
        final RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.backgroundFF);
        frame.setBackgroundResource(R.drawable.background_emptystate);

        TextView placeholder1 = (TextView) view.findViewById(R.id.placeholder_text_FF);
        TextView placeholder2 = (TextView) view.findViewById(R.id.placeholder_text1_FF);
        placeholder2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Semibold.ttf"));
        placeholder1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Regular.ttf"));

        placeholder1.setVisibility(View.VISIBLE);
        placeholder2.setVisibility(View.VISIBLE);
    }

}
