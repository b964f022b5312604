/*
 * Shows a swipeable, full-screen gallery of the photos held in the shared Globalvariables gallery
 * list, opening at the position passed in the arguments, and offers map, report and privacy
 * actions from the options menu. onCreateView copies the argument bundle into fields and sizes the
 * pager from the gallery list. Each swipe copies the selected TimelineItem's values back into
 * those same fields through selectPhoto, so the privacy calls act on the photo being shown.
 * Privacy is two round trips: setPrivacy fetches the current setting and the photo id,
 * showPrivacityDialog lets the user choose, and setPrivacity posts the choice.
 */
package com.syrivan.skitudelibrary.Images;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v13.app.ActivityCompat;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Maps.ResortMap;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenSlidePagerFragment extends BratadexFragment {

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    /**
     * Page count returned by the adapter's getCount; stays 0 when there are no arguments or the
     * gallery list is null, which leaves the pager empty.
     */
    public int NUM_PAGES ;
    /**
     * Bitmap of the photo that was opened, taken from the "IMAGE" argument and not replaced on
     * swipe; reportImage recycles it and sets it to null after starting the email chooser.
     */
    Bitmap bitmapImage;
    String location;
    private ShareActionProvider mShareActionProvider;
    String imageUrl = "";
    String imageThumbUrl = "";
    /**
     * 0 means the id is not known yet, in which case setPrivacy identifies the photo by imageUrl
     * and then stores the id the server returns.
     */
    int photoId = 0;
    Bundle bundle;
    private String idResortPhoto;
    String shareUrl = "";
    boolean shouldLoadImageFromUrl = true;
    String title;
    String date;
    String username;
    /**
     * Privacy level; 0 and 1 are shown as "only me" and any other value as "all".
     */
    int privacity;
    int selectedInitialPosition;
    /**
     * True when the username saved in shared preferences equals the photo owner's username; it
     * hides the report item and enables the privacy item.
     */
    boolean isOwnFoto;
    JSONObject object;
    JSONArray response;
    ImageView profilePicture;
    MenuItem shareItem;
    public ScreenSlidePagerFragment() {
        date = "";
        object = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super so the flag is already in place when the base class's onCreate
        // runs.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        bundle = getArguments();
        if(bundle != null) {
            imageUrl = bundle.getString("imageUrl");
            imageThumbUrl = bundle.getString("thumb");
            // An empty thumbnail falls back to the full image URL, while a null thumbnail stays
            // null.
            if(imageThumbUrl !=null && imageThumbUrl.equals("")){
                imageThumbUrl = imageUrl;
            }
            photoId = getArguments().getInt("id");
            username = bundle.getString("username");
            shareUrl = bundle.getString("shareUrl");
            shouldLoadImageFromUrl = bundle.getBoolean("shouldLoadImageFromUrl", false);
            idResortPhoto = bundle.getString("idResort");
            privacity = bundle.getInt("privacity");
            selectedInitialPosition = bundle.getInt("selectedPosition");
            // With no logged-in user the stored name defaults to "", so a photo is only treated as
            // the user's own when its username is also "".
            if(SharedPreferencesHelper.getInstance(context).getString("username", "").equals(username)){
                isOwnFoto = true;
            }else {
                isOwnFoto = false;
            }
            // Reset on every view creation so the page count follows the gallery list's current
            // size.
            NUM_PAGES = 0;
            if(Globalvariables.getGalleryPhotos() != null){
                NUM_PAGES = Globalvariables.getGalleryPhotos().size();
            }
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_slide_page, container, false);

        mPager = (ViewPager) rootView.findViewById(R.id.pager);

        // The pager adapter, which provides the pages to the view pager widget.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        // The adapter must be set before setCurrentItem, and ViewPager clamps a start position
        // beyond the page count to the last page.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(selectedInitialPosition);
        // The listener is added after setCurrentItem, so the first page does not trigger
        // selectPhoto; its values come from the arguments read above instead.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPhoto(position);
            }
        });

        sendScreenNameToAnalytics("Bratadex Profile - Geophoto Detail");

        if(bundle != null) {
            // These values belong to the photo that was opened and are not updated when the user
            // swipes to another page.
            bitmapImage = bundle.getParcelable("IMAGE");
            location = bundle.getString("location","");
            date = bundle.getString("date", "");
        }


        Utils.setFontToViewOpenSansRegular(context, rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.geophoto_detail_options, menu);

        // Users cannot report their own photos.
        if(isOwnFoto == true){
            MenuItem item = menu.findItem(R.id.action_report);
            item.setVisible(false);
        }
        // Privacy can only be changed on one's own photo, and only when the arguments carried a
        // non-empty shareUrl.
        if(isOwnFoto == true && shareUrl != null && !shareUrl.isEmpty()){
            menu.findItem(R.id.action_privacy).setVisible(true);
        }else {
            menu.findItem(R.id.action_privacy).setVisible(false);
        }

        MenuItem item = menu.findItem(R.id.action_view_on_map);
        // A latitude of exactly 0, which is also the default when the argument is absent, is
        // treated as "no location" and hides the map action.
        double lat = getArguments().getDouble("lat");
        if(lat == 0){
            item.setVisible(false);
        }

    }
    /**
     * Each of the three handled items returns true to consume the click; any other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        // Handle item selection
        if(menuItem.getItemId() == R.id.action_view_on_map)
        {
            showImageOnMap();
            return true;
        }
        if(menuItem.getItemId() == R.id.action_report)
        {
            reportImage();
            return true;
        }
        if(menuItem.getItemId() == R.id.action_privacy)
        {
            setPrivacy();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * First step of the privacy flow: asks the server for the photo's current privacy on a
     * background task, then opens the choice dialog; without a connection it shows a toast and
     * nothing else.
     */
    public void setPrivacy(){
        if(Utils.isInternetActive(getActivity())) {
            new AsyncTask<Integer, Integer, JSONObject>() {
                ProgressDialog dialogCarrega;

                protected void onPreExecute() {
                    dialogCarrega = new ProgressDialog();
                    // A progress dialog is shown on the main fragment manager until the response
                    // arrives.
                    dialogCarrega.show(mainFM, "fragment_edit_name");
                }

                protected JSONObject doInBackground(Integer... urls) {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    ContentValues values = new ContentValues();
                    // The photo is identified by id when known, otherwise by its image URL, so the
                    // server can resolve the id for setPrivacity.
                    if(photoId!=0)
                        values.put("photo_id", photoId);
                    else
                        values.put("image", imageUrl);

                    String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                    // The logged-in username is sent Base64-encoded with NO_WRAP so no line break
                    // is added, and it is left out entirely when nobody is logged in.
                    if(!username.isEmpty()){
                        values.put("userlogged", Base64.encodeToString( username.getBytes(), Base64.NO_WRAP));
                    }

                    return HTTPFunctions.makePostUrlRequestJsonObject("https://data.slopeapp.example/users/getPrivacity.php", values, getActivity(), false);
                }

                protected void onPostExecute(final JSONObject objectAnswer) {
                    // The response is ignored once the fragment is no longer active, so no dialog
                    // or toast is shown on a detached screen.
                    if (isFragmentActive) {
                        if (dialogCarrega != null && dialogCarrega.isAdded()) {
                            dialogCarrega.dismissAllowingStateLoss();
                        }

                        // On "success" the dialog shows the server's current value (for example 1
                        // is shown as "only me"), and the returned id is saved for the later
                        // update call.
                        if (objectAnswer.optString("result").equals("success")) {
                            showPrivacityDialog(objectAnswer.optInt("privacity"));
                            photoId = objectAnswer.optInt("id");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        }else{
            Toast.makeText(getActivity(), getString(R.string.GUA_INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens ResortMap in place of this screen using the thumbnail, latitude and longitude from the
     * original arguments, so it always shows the photo that was opened, even after swiping.
     */
    public void showImageOnMap(){

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "Bratadex Profile - Geophoto Detail");
        bundle.putString("geophotoUrl", getArguments().getString("thumb"));
        bundle.putDouble("lat", getArguments().getDouble("lat"));
        bundle.putDouble("lon", getArguments().getDouble("lon"));
        if (bitmapImage != null && !bitmapImage.isRecycled()) {
            // A 200x200 copy scaled without filtering is passed instead of the full bitmap to keep
            // the argument bundle small.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapImage, 200, 200, false);
            bundle.putParcelable("image",bitmap);
        }

        ResortMap mapDetail = new ResortMap();
        mapDetail.setArguments(bundle);
        FragmentTransaction addFragment;
        addFragment = mainFM.beginTransaction();
        // Added to the back stack so Back returns to the gallery.
        addFragment.replace(R.id.main_container, mapDetail, "mapDetailFragment");
        addFragment.addToBackStack(null);
        addFragment.commit();
    }

    /**
     * Shows the current level (0 or 1 as "only me", for example 2 as "all"); the positive button
     * saves 2 and the negative button saves 0 through setPrivacity.
     */
    public void showPrivacityDialog(int privacity){
        int privacyText = R.string.LAB_PRIVACY_ALL;
        if(privacity == 0 || privacity == 1){
            privacyText = R.string.LAB_PRIVACY_ONLY_ME;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(R.string.LAB_PRIVACY_PHOTO)
                .setMessage(getString(R.string.LAB_PRIVACY_SETTINGS_TITLE_STATUS) + ": "+ getString(privacyText))
                .setPositiveButton(R.string.LAB_PRIVACY_ALL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setPrivacity(2);
                    }
                })
                .setNegativeButton(R.string.LAB_PRIVACY_ONLY_ME, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setPrivacity(0);
                    }
                });
        alertDialog.show();
    }
    public void reportImage(){
        // Because && binds tighter than ||, a null bitmap takes this branch on any API level, and
        // so does a missing storage permission on Android 6.0 or later; the permission is
        // requested with request code 3 and nothing is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsHelper.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,context) == false || bitmapImage == null) {
            Log.i("Permissions", "Storage Permision NO OK");
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }else{
            // The image is written to the root of external storage, which is why the write
            // permission is checked above.
            File imagePath = Environment.getExternalStorageDirectory();

            try {
                if (!imagePath.exists()) {
                    imagePath.mkdir();
                }

                // createTempFile places a generated unique part between the prefix and the suffix,
                // so repeated reports do not overwrite each other.
                File file = File.createTempFile(
                        "report.png",  /* prefix */
                        ".jpg",         /* suffix */
                        imagePath      /* directory */
                );

                FileOutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 has no effect.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();


                Uri bmpUri = Uri.fromFile(file);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "usersupport@slopeapp.example", null));
                // The subject combines the reporting user, the report label, the photo owner in
                // parentheses and the thumbnail URL.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, SharedPreferencesHelper.getInstance(context).getString("username", "") + " , " + context.getResources().getString(R.string.LAB_REPORT_IMAGE)
                        + "(" + username + "): " + imageThumbUrl);
                emailIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.LAB_EMAIL)));
                // The bitmap is freed only after the chooser has been started, because the file
                // has already been written.
                bitmapImage.recycle();
                bitmapImage = null;

            } catch (Exception e) {
                // Any I/O or intent failure is only logged, and the user gets no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step of the privacy flow: posts the chosen level for photoId, which setPrivacy filled
     * in, and confirms the change with a toast that uses the same 0/1 "only me" mapping as the
     * dialog.
     */
    public void setPrivacity(final int privacity){
        if(Utils.isInternetActive(getActivity())) {
            new AsyncTask<Integer, Integer, JSONObject>() {
                ProgressDialog dialogCarrega;

                protected void onPreExecute() {
                    dialogCarrega = new ProgressDialog();
                    dialogCarrega.show(mainFM, "fragment_edit_name");
                }

                protected JSONObject doInBackground(Integer... urls) {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    ContentValues values = new ContentValues();
                    values.put("privacity", privacity);
                    // Sent as-is; if setPrivacy never got a successful response this is still the
                    // id from the arguments or the last swipe.
                    values.put("photo_id", photoId);
                    String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                    if(!username.isEmpty()){
                        values.put("userlogged", Base64.encodeToString( username.getBytes(), Base64.NO_WRAP));
                    }

                    return HTTPFunctions.makePostUrlRequestJsonObject("https://data.slopeapp.example/users/updatePrivacity.php", values, getActivity(), false);
                }

                protected void onPostExecute(final JSONObject objectAnswer) {
                    if (isFragmentActive) {
                        if (dialogCarrega != null && dialogCarrega.isAdded()) {
                            dialogCarrega.dismissAllowingStateLoss();
                        }

                        if (objectAnswer.optString("result").equals("success")) {
                            int privacyText = R.string.LAB_PRIVACY_ALL;
                            if(privacity == 0 || privacity == 1){
                                privacyText = R.string.LAB_PRIVACY_ONLY_ME;
                            }
                            Toast.makeText(getActivity(), getString(R.string.LAB_PRIVACY_CHANGED) + " " + getString(privacyText), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_UNEXPECTED), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        }else{
            Toast.makeText(getActivity(), getString(R.string.GUA_INTERNET_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the fragment's fields in step with the page being shown, so later privacy calls and
     * newly built pages use the selected photo's data; positions outside a null or shorter gallery
     * list are ignored.
     */
    private void selectPhoto(int position) {
        if (Globalvariables.getGalleryPhotos() == null || position >= Globalvariables.getGalleryPhotos().size()) {
            return;
        }
        TimelineItem item = (TimelineItem) Globalvariables.getGalleryPhotos().get(position);
        // Local photos are addressed by their content URI and remote ones by their thumbnail URL,
        // and the same value is used for both the image and the thumbnail.
        imageUrl = item.isLocal() ? item.getImageUri().toString() : item.getActivityThumbnail().toString();
        imageThumbUrl = imageUrl;
        date = item.getDate();
        username = item.getUserName();
        photoId = item.getId();
        idResortPhoto = Integer.toString(item.getResort_id());
        privacity = item.getPrivacy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pager adapter that builds an {@link ImageSlideFragment} for each gallery photo.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the page for one position, starting from the fragment's current field values as
         * defaults and replacing them with the gallery item at that position whenever the list has
         * one.
         */
        @Override
        public Fragment getItem(int position) {
            ImageSlideFragment imageSlideFragment = new ImageSlideFragment();
            String imageUrl = ScreenSlidePagerFragment.this.imageUrl;
            String imageThumbUrl = ScreenSlidePagerFragment.this.imageThumbUrl;
            String date = ScreenSlidePagerFragment.this.date;
            String username = ScreenSlidePagerFragment.this.username;
            int photoId = ScreenSlidePagerFragment.this.photoId;
            String idResortPhoto = ScreenSlidePagerFragment.this.idResortPhoto;
            int privacity = ScreenSlidePagerFragment.this.privacity;

            Bundle bundle = new Bundle();

            if(Globalvariables.getGalleryPhotos() != null && position < Globalvariables.getGalleryPhotos().size()) {
                TimelineItem item = (TimelineItem) Globalvariables.getGalleryPhotos().get(position);
                if (item.isLocal()) {
                    imageUrl = item.getImageUri().toString();
                    imageThumbUrl = item.getImageUri().toString();
                    date = item.getDate();
                    username = item.getUserName();
                    photoId = item.getId();
                    idResortPhoto = Integer.toString(item.getResort_id());
                    privacity = item.getPrivacy();

                }else{
                    imageUrl = item.getActivityThumbnail().toString();
                    imageThumbUrl = item.getActivityThumbnail().toString();
                    date = item.getDate();
                    username = item.getUserName();
                    photoId = item.getId();
                    idResortPhoto = Integer.toString(item.getResort_id());
                    privacity = item.getPrivacy();
                }

                // The location label prefers the resort name and falls back to the city, treating
                // null, "" and the literal text "null" as missing; for example resort "Vall" gives
                // "Vall, <timeline date>", and if neither is usable no location is put in the
                // bundle.
                String resort = item.getResortName();
                String city = item.getCity();
                String timestamp = DateAndTimeHelper.getDateTimeline(item.getTimestamp(), activity);
                if(resort != null && !resort.equals("null") && !resort.isEmpty()) {
                    bundle.putString("location", resort + ", " + timestamp);
                }else if(city != null && !city.equals("null") && !city.isEmpty()) {
                    bundle.putString("location", city + ", " + timestamp);
                }
            }

            bundle.putString("imageUrl", imageUrl);
            bundle.putString("imageThumbUrl", imageThumbUrl);
            bundle.putString("date", date);
            bundle.putString("username", username);
            bundle.putInt("photoId", photoId);
            // shareUrl, title and isOwnFoto are fragment-wide values, so every page gets the same
            // ones whichever photo it shows.
            bundle.putString("shareUrl", shareUrl);
            bundle.putString("idResortPhoto", idResortPhoto);
            bundle.putString("title", title);
            bundle.putBoolean("isOwnFoto", isOwnFoto);
            bundle.putInt("privacity", privacity);

            // A result receiver from the caller's arguments is passed on to each page together
            // with result code 17, and only when one was provided.
            DetachableResultReceiver receiver = getArguments().getParcelable("receiver");
            if(receiver != null) {
                bundle.putParcelable("receiver", receiver);
                bundle.putInt("ResultCode", 17);
            }

            imageSlideFragment.setArguments(bundle);

            return imageSlideFragment;
        }

        @Override
        public int getCount() {
            // Fixed when the view is created, so changes to the gallery list later are not picked
            // up until the view is recreated.
            return NUM_PAGES;
        }

        @Override
        public Parcelable saveState() {
            // With the saved fragment states removed, pages are rebuilt by getItem after a restore
            // and always get fresh arguments.
            Bundle bundle = (Bundle)super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }
    }
}
