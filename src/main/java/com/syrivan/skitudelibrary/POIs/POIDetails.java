/*
 * Shows the detail screen for one point of interest held in the poi field, which a caller must set
 * through setItemPoi before the view is first created. On the first onCreateView the layout is
 * inflated, flags are read from the arguments, and the screen is built in three steps: navigator
 * origin and destination buttons, then the call, web, map and directions buttons, then the icon,
 * title, image and description line. The built view is kept in the view field, so later calls
 * reuse it without adding the buttons again. Each button click either starts the dialer or
 * replaces the main container with another fragment and pushes that change onto the back stack.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Maps.ResortMap;
import com.syrivan.skitudelibrary.Navigator.PreNavigator;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class POIDetails extends BratadexFragment {

    /**
     * Rows are appended here in the order they are built: origin, destination, call, web, map,
     * directions.
     */
    protected LinearLayout contenidor;
    /**
     * Root view kept across onCreateView calls; while it is non-null the layout and its buttons
     * are not rebuilt.
     */
    protected View view;

    /**
     * When null, the POI buttons and texts are not set, though the navigator buttons are still
     * added and their clicks return at once.
     */
    private InstalationItem poi;

    /**
     * Read from the showOnMap argument, which defaults to true when the key is absent; with no
     * arguments bundle at all it keeps the field default false.
     */
    protected boolean showOnMap;
    protected boolean accessFromNavigatorMap;
    /**
     * Gates the directions button, so setShowHowToGet only has an effect if it is called before
     * the view is first built.
     */
    protected boolean showHowToGet = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this check the buttons would be appended a second time whenever the view is
        // requested again, for example on returning from the back stack.
        if (view == null) {
            view = inflater.inflate(R.layout.poidetails, container, false);
            contenidor = view.findViewById(R.id.listview_container);
            Bundle args = getArguments();
            if (args != null) {
                showOnMap = args.getBoolean("showOnMap", true);
                accessFromNavigatorMap = args.getBoolean("accessFromNavigatorMap", false);
            }
            // Navigator buttons go first so they sit above the POI buttons in the container.
            setNavigationButtons();
            inflateButtons();
            setNameAndType();
        }
        // The font is applied on every call, including to the reused view.
        Utils.setFontToViewOpenSansRegular(context, view);
        return view;
    }

    private void setNavigationButtons() {
        // EXTREURE'N INFORMACIÓ DE PREFERENCES
        SharedPreferencesHelper cachedNavigatorData = SharedPreferencesHelper.getInstance(context);
        // && binds tighter than ||, so this is true when winter navigation exists and the stored
        // season is winter, or summer navigation exists and it is summer; a missing seasonMode
        // counts as winter.
        Boolean hasNavigatorMode = Globalvariables.hasNavigatorWinter() && cachedNavigatorData.getString("seasonMode", "winter").equals("winter") ||
                Globalvariables.hasNavigatorSummer() && cachedNavigatorData.getString("seasonMode", "winter").equals("summer");
        //EXISTEIX NAVEGADOR?
        if (hasNavigatorMode) {
            // BOTO ORIGEN
            LayoutInflater inflaterSelectStart = getActivity().getLayoutInflater();
            ViewGroup containerSelectStart = null;
            // With a null root, inflate returns the row itself, unattached, so it can be added to
            // the container below.
            View itemViewSelectStart = inflaterSelectStart.inflate(R.layout.button_poi_detail, containerSelectStart);
            TextView number2 = (TextView) itemViewSelectStart.findViewById(R.id.button_text);
            number2.setText(R.string.BUT_NAVIGATOR_SELECT_START);
            number2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_origin, 0, 0, 0);
            itemViewSelectStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unnamed POI is labelled by its type, so the navigator still gets a name
                    // for the origin.
                    if (poi == null) return;
                    Globalvariables.setLatorigen(poi.getLat());
                    Globalvariables.setLonorigen(poi.getLon());
                    String name = poi.getName();
                    if (name == null || name.isEmpty())
                        name = poi.getType();
                    Globalvariables.setNameOrigen(name);
                    clearBackStack();
                    FragmentTransaction transaction = mainFM.beginTransaction();
                    PreNavigator preNavigatorFragment = new PreNavigator();
                    transaction.replace(R.id.main_container, preNavigatorFragment, "fragmentPreNavigator");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            // The origin button is left out when the navigation state is 2, and the destination
            // button below when it is 1; any other state shows both.
            if (Globalvariables.getEstatNavegacio() != 2) {
                contenidor.addView(itemViewSelectStart);
            }
            // BOTO DESTÍ
            LayoutInflater inflaterSelectEnd = getActivity().getLayoutInflater();
            ViewGroup containerSelectEnd = null;
            View itemViewSelectEnd = inflaterSelectEnd.inflate(R.layout.button_poi_detail, containerSelectEnd);
            TextView number3 = (TextView) itemViewSelectEnd.findViewById(R.id.button_text);
            number3.setText(R.string.BUT_NAVIGATOR_SELECT_END);
            number3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_destination, 0, 0, 0);
            itemViewSelectEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poi == null) return;
                    Globalvariables.setLatdesti(poi.getLat());
                    Globalvariables.setLondesti(poi.getLon());
                    String name = poi.getName();
                    if (name == null || name.isEmpty())
                        name = poi.getType();
                    Globalvariables.setNameDesti(name);
                    clearBackStack();
                    FragmentTransaction transaction = mainFM.beginTransaction();
                    PreNavigator preNavigatorFragment = new PreNavigator();
                    transaction.replace(R.id.main_container, preNavigatorFragment, "fragmentPreNavigator");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            if (Globalvariables.getEstatNavegacio() != 1) {
                contenidor.addView(itemViewSelectEnd);
            }
        }
    }


    protected void inflateButtons() {
        if (poi != null) {
            // The call button appears only for a non-empty phone; the label shows the number
            // trimmed, while the dial URI uses it as stored.
            if (poi.getTelf() != null && !poi.getTelf().isEmpty()) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup container = null;
                View itemView = inflater.inflate(R.layout.button_poi_detail, container);
                TextView number2 = (TextView) itemView.findViewById(R.id.button_text);
                number2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_call, 0, 0, 0);
                number2.setText(getString(R.string.LAB_POI_DESC_PHONE) + " (" + poi.getTelf().trim() + ")");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call; if no app handles it, the ActivityNotFoundException
                            // is caught and a toast is shown.
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + poi.getTelf()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.rss_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                contenidor.addView(itemView);
            }
            // URL ?
            if (poi.getUrl_info() != null && !poi.getUrl_info().isEmpty()) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup container = null;
                View itemView = inflater.inflate(R.layout.button_poi_detail, container);
                TextView number3 = (TextView) itemView.findViewById(R.id.button_text);
                number3.setText(R.string.LAB_WEB);
                number3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_web, 0, 0, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundleWebviewGeneral = new Bundle();
                        // The web fragment receives the POI's info URL and an empty title.
                        bundleWebviewGeneral.putString("url", poi.getUrl_info());
                        bundleWebviewGeneral.putString("title", "");
                        WebviewGeneral webviewGeneralFragment = new WebviewGeneral();
                        webviewGeneralFragment.setArguments(bundleWebviewGeneral);
                        FragmentTransaction transaction = mainFM.beginTransaction();
                        transaction.replace(R.id.main_container, webviewGeneralFragment, "frag_WebviewGeneral");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
                contenidor.addView(itemView);
            }
            if (showOnMap) {
                // No map button for items without a type or with a lift or piste icon.
                if (poi.getType() != null && !"lift".equals(poi.getTypeIcon()) && !"piste".equals(poi.getTypeIcon())) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    ViewGroup container = null;
                    View itemView = inflater.inflate(R.layout.button_poi_detail, container);
                    TextView number2 = (TextView) itemView.findViewById(R.id.button_text);
                    number2.setText(R.string.LB_VIEW_ON_MAP);
                    number2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_placetomap, 0, 0, 0);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click with either coordinate exactly 0 does nothing, so the map
                            // opens only for items with both coordinates set.
                            if (poi.getLat() != 0 && poi.getLon() != 0) {
                                Bundle bundle = new Bundle();
                                bundle.putDouble("lat", poi.getLat());
                                bundle.putDouble("lon", poi.getLon());
                                bundle.putString("screenName", "Data - POI Detail");
                                ResortMap fragmentDetailMap = new ResortMap();
                                fragmentDetailMap.setArguments(bundle);
                                FragmentTransaction transaction = mainFM.beginTransaction();
                                transaction.replace(R.id.main_container, fragmentDetailMap, "fragmentMapDetail");
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    });
                    contenidor.addView(itemView);
                }
            }
            // Needs a non-zero latitude, a type, an icon other than lift or piste, and
            // showHowToGet; the longitude is not checked here.
            if (poi.getLat() != 0 && poi.getType() != null && !"lift".equals(poi.getTypeIcon()) && !"piste".equals(poi.getTypeIcon()) && showHowToGet) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup container = null;
                View itemView = inflater.inflate(R.layout.button_poi_detail, container);
                TextView number2 = (TextView) itemView.findViewById(R.id.button_text);
                number2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_list_howtoget, 0, 0, 0);
                number2.setText(R.string.LAB_GOTO);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coordinates are read from poi at click time, not when the button was
                        // built.
                        startHowToGet(poi.getLat(), poi.getLon());
                    }
                });
                contenidor.addView(itemView);
            }
        }
    }

    public void setNameAndType() {
        if (poi != null) {
            // POSEM L'ICONA DE TIPUS AL COSTAT DEL TYPE_ENTRY
            TextView type = view.findViewById(R.id.type_entry);
            // The icon beside the type line depends on typeIcon: null or activity gives the
            // generic icon, lift the chair-lift icon, slope or piste a difficulty drawable, and
            // any other value a drawable named after it.
            String typeIcon = poi.getTypeIcon();
            if (typeIcon == null) {
                type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poi_generic, 0, 0, 0);
            } else if (typeIcon.equals("lift")) {
                type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poi_chair_lift, 0, 0, 0);
            } else if (typeIcon.equals("slope") || typeIcon.equals("piste")) {
                // The drawable is looked up by name, so a letter code of b looks for poi_pistab;
                // getIdentifier returns 0 when no such drawable exists, and the plain poi_piste
                // icon is used instead.
                int r = getResources().getIdentifier("poi_pista" + poi.getDifficultyLetterCode(), "drawable", getActivity().getPackageName());
                if (r == 0) r = getResources().getIdentifier("poi_piste", "drawable", getActivity().getPackageName());
                type.setCompoundDrawablesWithIntrinsicBounds(r, 0, 0, 0);
            } else if (typeIcon.equals("activity")) {
                type.setText((getString(R.string.LAB_ACTIVITY)));
                type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poi_generic, 0, 0, 0);
            } else {
                // For example, a typeIcon of bar looks for poi_bar and falls back to the generic
                // icon when no such drawable exists.
                int r = getResources().getIdentifier("poi_" + typeIcon, "drawable", getActivity().getPackageName());
                if (r != 0)
                    type.setCompoundDrawablesWithIntrinsicBounds(r, 0, 0, 0);
                else
                    type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poi_generic, 0, 0, 0);
            }
            // POSEM EL TITOL
            TextView name = (TextView) view.findViewById(R.id.name_entry);
            String namePoi = poi.getName();
            // A null or empty name hides the title view instead of leaving a blank line.
            if (namePoi != null && !namePoi.isEmpty()) {
                name.setText(namePoi);
            } else {
                name.setVisibility(View.GONE);
            }

            // POSEM LA IMATGE
            String imageurl = poi.getUrl_image();
            ImageView poiImage = (ImageView) view.findViewById(R.id.poi_image);
            // The same default image is shown while loading and when the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.resourse_defaultpoiimage)
                    .error(R.drawable.resourse_defaultpoiimage);
            // A non-empty URL is loaded from the network; a null URL loads the default drawable
            // directly.
            if (imageurl != null && !imageurl.isEmpty())
                Glide.with(this).load(imageurl).apply(options).into(poiImage);
            else if (imageurl == null)
                Glide.with(this).load(R.drawable.resourse_defaultpoiimage).apply(options).into(poiImage);

            // The line starts as the type. If a difficulty text exists, it is lower-cased, put
            // into the difficulty template and given an upper-case first letter: a difficulty of
            // Red with a template of %s slope gives Red slope.
            String desc = poi.getType();
            int key = poi.getDifficultyTextKey();
            if(key != 0) {
                String difficulty = res.getString(key);
                if(!difficulty.isEmpty()) {
                    difficulty = difficulty.toLowerCase();
                    String textToAdd = getString(R.string.LAB_SLOPE_DIFFICULTY_ANDROID);
                    textToAdd = String.format(textToAdd, difficulty);
                    String  firstLetter = textToAdd.charAt(0) + "";
                    firstLetter = firstLetter.toUpperCase();
                    firstLetter += textToAdd.substring(1);
                    desc = firstLetter;
                }
            }
            // The trimmed distance is appended after the AT_DISTANCE word only when it is present.
            if (poi.getDistanceText() == null || poi.getDistanceText().isEmpty())
                type.setText(desc);
            else {
                type.setText(desc + " " + getString(R.string.AT_DISTANCE) + " " + poi.getDistanceText().trim());
            }


        }
    }

    public InstalationItem getItemPoi() {
        return poi;
    }

    /**
     * Must be called before the view is created; after that, the kept view is not refreshed from
     * the new item.
     */
    public void setItemPoi(InstalationItem itemPoi) {
        this.poi = itemPoi;
    }

    public boolean isShowHowToGet() {
        return showHowToGet;
    }

    public void setShowHowToGet(boolean showHowToGet) {
        this.showHowToGet = showHowToGet;
    }
}
