/*
 * Shows a resort's paper map as a zoomable image. The URL and filename are looked up in the local
 * database by the "key" argument, and the file is cached under the app's files directory in a
 * folder named after the current resort id. A background task reuses the cached file or downloads
 * it, and a placeholder empty state is shown when no data is found or the download fails.
 */
package com.syrivan.skitudelibrary.Images;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

public class StaticMapOnline extends BratadexFragment {

    View view;
    private SubsamplingScaleImageView mapImageview;
    Bundle bundle;
    private ProgressBar progressBar;
    private TextView placeholder;
    String title;

    public StaticMapOnline() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        if(bundle != null) {
            // Falls back to the default paper-map label when no title was passed; with no
            // arguments at all the title stays null.
            title = bundle.getString("title", getString(R.string.SN_labPaperMap));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept between onCreateView calls, so returning from the back stack
        // reuses the loaded map without another lookup or download, while the activity title is
        // still set each time.
        if(view == null) {
            view = inflater.inflate(R.layout.staticmaponline, container, false);
            sendScreenNameToAnalytics("Content - Resort Plan");

            mapImageview = (SubsamplingScaleImageView) view.findViewById(R.id.paper_map_image);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            placeholder = (TextView) view.findViewById(R.id.placeholder_no_papermap);
            // The lookup result is read as the image URL at index 0 and the filename at index 1.
            ArrayList<String> data = DataBaseHelperBratadexRTDATA.getInstance(context).getPaperMapDataWithKey(bundle.getString("key",""));
            if (data.size() > 0) {
                String imageUrl = data.get(0);
                String filename = data.get(1);
                // Both the URL and the filename must be non-empty for a download to start;
                // otherwise the empty state is shown.
                if (imageUrl != null && !imageUrl.isEmpty() && filename!=null &&!filename.isEmpty()) {
                    DownloadMap downLoadMap = new DownloadMap();
                    downLoadMap.url = imageUrl;
                    downLoadMap.filename = filename;
                    downLoadMap.execute();
                }else{
                    showPlaceholder();
                }
            }else{
                showPlaceholder();
            }
        }
        activity.setTitle(title);
        return view;
    }

    /**
     * Fetches the map file on a background thread; url and filename must be set before execute,
     * and mapPath is filled in doInBackground for use in onPostExecute.
     */
    private class DownloadMap extends AsyncTask<Void, Void, Boolean> {

        public String url;
        public String filename;
        private String mapPath;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String filesDirPath = ""+activity.getFilesDir();
            // For example, a files directory "/f", resort id 12 and filename "m.png" give the
            // folder "/f/12" and the map path "/f/12/m.png".
            String resortDirPath = filesDirPath + "/" + Globalvariables.getIdResort();
            File resortDir = new File(resortDirPath);
            if(!resortDir.exists()){
                resortDir.mkdir();
            }
            String dirPath = resortDirPath + "/";
            mapPath = dirPath+filename;
            File mapFile = new File(mapPath);
            boolean fileExists = mapFile.exists();
            if(fileExists){
              // A file that is already cached is shown without any network access.
              return true;
            }else{
                // Remove any previously stored map of this resort before downloading the new one
                if (resortDir.isDirectory())
                {
                    String[] children = resortDir.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(resortDir, children[i]).delete();
                    }
                }

                // The result is the helper's success flag, so a failed download leads to the
                // placeholder.
                return HTTPFunctions.makeGetUrlRequestWriteFile(url, filename, dirPath);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressBar.setVisibility(View.INVISIBLE);

            if(success){
                // The absolute map path is turned into a file URI for the subsampling view.
                mapImageview.setImage(ImageSource.uri("file:///"+mapPath));
                // Center-crop as the minimum scale means the map fills the view even when zoomed
                // all the way out.
                mapImageview.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            }else{
                showPlaceholder();
            }
        }
    }

    /**
     * Shows the "no paper map" text and swaps the content frame's background for the empty-state
     * drawable.
     */
    private void showPlaceholder(){
        placeholder.setVisibility(View.VISIBLE);
        view.findViewById(R.id.content_frame).setBackgroundResource(R.drawable.background_emptystate);
    }
}
