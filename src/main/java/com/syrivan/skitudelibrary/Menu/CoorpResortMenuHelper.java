/*
 * Builds the season-specific list of resort menu entries and opens whatever screen a chosen entry
 * stands for. getMainResortMenuList reads the enabled item ids from the real-time database and
 * returns CoorpResortMenuItem objects tagged with the integer ids declared below. Which ids it
 * keeps depends on the season, the legal_name resource, the booking links and the forecast flag.
 * When an entry is tapped, openSection switches on its id and calls one opener. Each opener does
 * one of three things: it replaces the fragment in R.id.main_container and pushes that change onto
 * the back stack; it launches an external browser, Custom Tab or activity; or it first shows an
 * AlertDialog of sub-choices. Several openers send a screen view through the shared analytics
 * tracker, and many read resort URLs from Globalvariables and the resort name from
 * SharedPreferencesHelper.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.StaticMapOnline;
import com.syrivan.skitudelibrary.Media.VideosGalleryList;
import com.syrivan.skitudelibrary.Media.WebcamsList;
import com.syrivan.skitudelibrary.Meteo.ForecastActivity;
import com.syrivan.skitudelibrary.Navigator.PreNavigator;
import com.syrivan.skitudelibrary.POIs.Instalations;
import com.syrivan.skitudelibrary.POIs.POITabs;
import com.syrivan.skitudelibrary.POIs.ResortInstalations;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.Promos.PromosList;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.Rankings;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditions;
import com.syrivan.skitudelibrary.Routes.RoutesList;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import java.util.ArrayList;

/**
 * Keeps the host's FragmentManager, Context, Activity and Resources so that the parameterless
 * openers and the dialog callbacks can reach them. The public openers that take their own fm and
 * context arguments use those instead, so the screen they act on is whatever the caller passes,
 * which need not match the stored fields. The fields are protected and the class is not final, so
 * a subclass can reach the same host objects and override individual openers.
 */
public class CoorpResortMenuHelper {
	/**
	 * Scratch list of dialog labels shared by openResortConditionsSectionMenu and
	 * openInstalationsSectionMenu. Each of them clears and refills it on every call, so it only
	 * reflects the last menu built. Its order must match the report list from which it was filled,
	 * because a tapped dialog index is mapped straight back into that report list.
	 */
	ArrayList<String> options = new ArrayList<>();
    /**
     * Read only by openWebWiewInApp, which serves openSection(int, ...) and the seasonal ORSA
     * cases. Those screens therefore always land in this manager's R.id.main_container, even when
     * openSection was called with a different FragmentManager.
     */
    protected FragmentManager mainFM;
    /**
     * Used by the parameterless openers: the four ORSA picker builders, openSection(int, ...) and
     * openBikeParkState. The two SIRDAL cases also use it to resolve their titles. The label
     * matching in openSection(int, ...) relies on this same context giving back the same strings
     * the pickers added.
     */
    protected Context context;
    /**
     * Parent for the AlertDialogs built by the ORSA pickers and the report menus, and the activity
     * ForecastActivity is started from. It is also the source of the default SharedPreferences,
     * the context for the seasonMode lookups and the host handed to the survey SDK.
     */
    protected Activity activity;
    /**
     * Derived from context in the constructor and read only by openLiftsSection for its title.
     */
    protected Resources res;

    /**
     * Menu item ids. The same numbers are looked up in the database's enabled-item list and used
     * as case labels in openSection, so each must stay unique and must equal the value stored for
     * its item. A duplicate case label fails to compile. The values are not contiguous: after 0 to
     * 92 they jump to 95, the 100s and onward up to 442, so a new id cannot be derived from a
     * count. BANNER_ID has no case in openSection, so tapping it only reaches the default log
     * line.
     */
    public static final int BANNER_ID = 0;
    public static final int FORFAITS_ID = 1;
    public static final int RESORT_CONDITIONS_ID = 2;
    public static final int INSTALATIONS_ID = 3;
    public static final int METEO_ID = 4;
    public static final int WEBCAMS_ID = 5;
    public static final int SOCIAL_NETWORKS_ID = 6;
    public static final int EVENTS_ID = 7;
    public static final int SLOPES_PAPER_MAP_ID = 8;
    public static final int POIS_ID = 9;
    public static final int PROMOS_ID = 10;
    public static final int SHOP_ID = 11;
    public static final int SERVICES_ID = 12;
    public static final int ROUTES_ID = 13;
    public static final int VIRTUAL_RACES_ID = 14;
    public static final int TIMELINE_ID = 15;
    public static final int LEADERBOARDS_ID = 16;
    public static final int MAP_3D_ID = 17;
    public static final int HOW_TO_GET_ID = 18;
    public static final int VIDEOS_ID = 19;
    public static final int ACTIVITIES_ID = 20;
    public static final int MAPRESORT_ID = 21;
    public static final int BOOKING_ID = 22;
    public static final int SPOTIFY_ID = 23;
    public static final int NAVIGATOR_ID = 24;
    public static final int ALPIFY_ID = 25;
    public static final int RESERVES_ID = 26;
    public static final int TICKETS_ID = 27;
    public static final int SNOW_PARK_ID = 28;
    public static final int BIKE_PARK_ID = 29;
    public static final int INTERACTUA_ID = 30;
    public static final int SLALOM_ID = 31;
    public static final int CREMALLERA_ID = 32;
    public static final int EXTERNAL_EVENTS_ID = 33;
    public static final int WEB_ID = 34;
    public static final int DESCRIPTION_ID = 35;
    public static final int CARRETERAS_ID = 36;
    public static final int CANTUR_ID = 37;
    public static final int MUNDIAL_ID = 38;
    public static final int GENERALI_ID = 39;
    public static final int BIKEPARK_PAPER_MAP_ID = 40;
    public static final int MOUNTAIN_PAPER_MAP_ID = 41;
    public static final int TRAIL_PAPER_MAP_ID = 42;
    public static final int RUNNING_PAPER_MAP_ID = 43;
    public static final int FORFAITS_SUMMER_ID = 44;
    public static final int RESERVES_SUMMER_ID = 45;
    public static final int LIFTS_ID = 46;
    public static final int ACTIVITIES_SUMMER_ID = 47;
    public static final int EVENTS_SUMMER_ID = 48;
    public static final int EXTERNAL_EVENTS_SUMMER_ID = 49;
    public static final int MULTIMEDIA_ID = 50;
    public static final int POIS_SUMMER_ID = 51;
    public static final int PROMOS_SUMMER_ID = 52;
    public static final int SHOP_SUMMER_ID = 53;
    public static final int SERVICES_SUMMER_ID = 54;
    public static final int ROUTES_SUMMER_ID = 55;
    public static final int VIRTUAL_RACES_SUMMER_ID = 56;
    public static final int TIMELINE_SUMMER_ID = 57;
    public static final int RANKINGS_SUMMER_ID = 58;
    public static final int MAP_3D_SUMMER_ID = 59;
    public static final int VIDEOS_SUMMER_ID = 60;
    public static final int MULTIMEDIA_SUMMER_ID = 61;
    public static final int WEB_SUMMER_ID = 62;
    public static final int DESCRIPTION_SUMMER_ID = 63;
    public static final int SUMMER_PAPER_MAP_ID = 64;
    public static final int SUMMER_HIKING_MAP_ID = 65;
    public static final int BIKE_PARK_INFO_SUMMER_ID = 66;
    public static final int BIKE_PARK_MAP_SUMMER_ID = 67;
    public static final int BIKE_PARK_ROUTES_SUMMER_ID = 68;
    public static final int BIKE_PARK_FACILITIES_SUMMER_ID = 69;
    public static final int TOURISTIC_CIRCUIT_ID = 70;
    public static final int TOUR_DE_FRANCE_ID = 71;
    public static final int TRAIL_ID = 72;
    /**
     * Declared out of numeric order. The value 95 is what both the database list and the
     * openSection case use.
     */
    public static final int BIKE_PARK_STATE = 95;
    public static final int INFO_PRACTIQUES = 73;
    public static final int PASS_MULTISITES = 74;
    public static final int ACTIVITIES_NPY_ID = 75;
    public static final int BIKE_PARK_ROUTES_SUMMER_NPY_ID = 76;
    public static final int WEBCAMS_SUMMER_ID = 77;
    public static final int INFOS_PRACTIQUES_HORAIRES_ID = 78;
    public static final int INFOS_PRACTIQUES_INFO_ID = 79;
    public static final int SENDERISME_FAMILIAR_ID = 80;
    public static final int MAPRESORT_ID_SUMMER = 81;
    public static final int BILLETS_CREMALLERA_ID = 82;
    public static final int BATEIG_SENDERISME_ID = 83;
    public static final int BOOKING_LINK_OTHERS_SUMMER_ID = 84;
    public static final int PACK_NON_STOP_ID = 85;
    public static final int BIKE_PARK_ROUTES_WALKING_ID = 86;
    public static final int BIKE_PARK_ROUTES_RUNNING_ID = 87;
    public static final int VIDEOS_LINK_SUMMER_ID = 88;
    public static final int METEO_FGC_ID = 89;
    public static final int INSTALATIONS_FGC_ID = 90;
    public static final int UBICAT_FGC_ID = 91;
    public static final int VIDEOS_LINK_ID = 92;
    /**
     * The ORSA ids below are declared out of numeric order, spanning 160 to 177. Only the numeric
     * value matters for the database lookup and the switch.
     */
    public static final int ORSA_LIFTSTATUS = 162;
    public static final int ORSA_PISTKARTA = 163;
    public static final int ORSA_PISTSTATUS = 161;
    public static final int ORSA_SPARPREPARERING = 167;
    public static final int ORSA_SPARSTATUS = 166;
    public static final int ORSA_LANGD = 165;
    public static final int ORSA_ALPINT = 160;
    public static final int ORSA_SKIDSKOLA_ALPINT = 171;
    public static final int ORSA_SKIDSKOLA_LANGD = 172;
    public static final int ORSA_BARNENS_GRONKLITT = 176;
    public static final int ORSA_OPPETTIDER = 175;
    public static final int ORSA_MAT_OCH_DRYCK = 174;
    public static final int ORSA_KARTOR = 177;
    public static final int ORSA_AKTIVITETER = 173;
    public static final int ORSA_VALLATIPS = 168;
    public static final int ORSA_SKIDSKOLA = 170;
    public static final int VALDESQUI_PARKING = 180;
    public static final int VALDESQUI_SKIPASS_RATES = 181;
    public static final int VALLENEVADO_INFO_ID = 100;
    public static final int VALLENEVADO_PIONEROS_ID = 101;
    public static final int DESCRIPTION_SKIPORTILLO_ID = 120;
    public static final int CERROCASTOR_NORMAS_FIS = 111;
    public static final int CERROCASTOR_INFO_ID = 110;
    public static final int CERROCASTOR_KIA_ID = 112;
    public static final int CERROCASTOR_KRUNDI_ID = 113;
    public static final int GOODYEAR_CHALLENGE = 150;
    public static final int ASTUN_ENCUESTA = 153;
    public static final int ASTUN_CIRCUITO_CONDUCCION = 154;
    public static final int ASTUN_A_DONDE_COMER = 155;
    public static final int ASTUN_SNOWPARK = 156;
    public static final int ASTUN_ZONA_TRINEOS = 157;
    public static final int ASTUN_BUS = 158;
    public static final int ASTUN_HORARIS = 159;
    public static final int ASTUN_TELESILLA_VERANO = 442;
    public static final int ALLEGHE_UP_ALLY_FARM_SUMMER_ID = 210;
    public static final int GROOMIG_ID = 121;
    public static final int PRALOGNAN_TIME_TABLES = 240;
    public static final int ALPE_CERMIS_CERMISKYLINE = 250;
    public static final int VALLNORD_CREUSSANS = 260;
    public static final int BOOK_ACTIVITIES = 261;
    public static final int SIRDAL_MOUNTAIN_CARTS = 220;
    public static final int SIRDAL_SUMMER_LIFT = 221;
    public static final int ORSA_LAB_ROVDJURSPARK = 230;
    public static final int ORSA_LAB_ENTRE = 232;
    public static final int ORSA_LAB_STOLSLIFT = 233;
    public static final int ORSA_LAB_AKTIVITETER = 234;
    public static final int ORSA_BILJETTER = 231;
    /**
     * Winter and summer news have separate ids, 300 and 301, each with its own opener and URL
     * getter.
     */
    public static final int NEWS_ID = 300;
    public static final int NEWS_ID_SUMMER = 301;
    /**
     * Brand-specific commerce ids, 130 to 147 here and 200 to 205 further down, are never placed
     * in the menu as themselves. getMainResortMenuList only tests whether they are present and
     * then adds the generic FORFAITS, RESERVES or SHOP item, or its summer twin. That is why
     * openSection has no cases for them.
     */
    public static final int SHOP_ESTIBER_ID = 130;
    public static final int SHOP_ESTIBER_SUMMER_ID = 131;
    public static final int FORFAITS_ESTIBER_ID = 132;
    public static final int FORFAITS_ESTIBER_SUMMER_ID = 133;
    public static final int RESERVES_ESTIBER_ID = 134;
    public static final int RESERVES_ESTIBER_SUMMER_ID = 135;
    public static final int SHOP_ESQUICOM_ID = 136;
    public static final int SHOP_ESQUICOM_SUMMER_ID = 137;
    public static final int FORFAITS_ESQUICOM_ID = 138;
    public static final int FORFAITS_ESQUICOM_SUMMER_ID = 139;
    public static final int RESERVES_ESQUICOM_ID = 140;
    public static final int RESERVES_ESQUICOM_SUMMER_ID = 141;
    public static final int SHOP_SKIFRANCE_ID = 142;
    public static final int SHOP_SKIFRANCE_SUMMER_ID = 143;
    public static final int FORFAITS_SKIFRANCE_ID = 144;
    public static final int FORFAITS_SKIFRANCE_SUMMER_ID = 145;
    public static final int RESERVES_SKIFRANCE_ID = 146;
    public static final int RESERVES_SKIFRANCE_SUMMER_ID = 147;
    public static final int SHOP_CHILE_ESQUI_ID = 200;
    public static final int SHOP_CHILE_ESQUI_SUMMER_ID = 201;
    public static final int FORFAITS_CHILE_ESQUI_ID = 202;
    public static final int FORFAITS_CHILE_ESQUI_SUMMER_ID = 203;
    public static final int RESERVES_CHILE_ESQUI_ID = 204;
    public static final int RESERVES_CHILE_ESQUI_SUMMER_ID = 205;
    /**
     * Unlike the brand block above, these six ids are added to the menu as themselves, and each
     * one has its own case in openSection.
     */
    public static final int SHOP_SKI_SWITZERLAND = 280;
    public static final int SHOP_SUMMER_SKI_SWITZERLAND = 281;
    public static final int FORFAITS_SKI_SWITZERLAND = 282;
    public static final int FORFAITS_SUMMER_SKI_SWITZERLAND = 283;
    public static final int RESERVATIONS_SKI_SWITZERLAND = 284;
    public static final int RESERVATIONS_SUMMER_SKI_SWITZERLAND = 285;
    /**
     * Survey ids for winter (290) and summer (291). Both open the survey SDK with the same hash
     * read from Globalvariables.
     */
    public static final int SURVEY_MONKEY = 290;
    public static final int SURVEY_MONKEY_SUMMER = 291;

    /**
     * Stores the host objects. context must be non-null because its Resources are fetched right
     * away; fm and activity are stored without checks, so every opener that uses the fields
     * depends on the caller passing live objects.
     */
    public CoorpResortMenuHelper(Context context, FragmentManager fm, Activity activity){
        this.mainFM = fm;
        this.context = context;
        this.activity = activity;
        this.res = context.getResources();
    }

    /**
     * Convenience overload that builds the menu from the database list alone, with
     * activateAllOptions false.
     */
    public ArrayList<CoorpResortMenuItem> getMainResortMenuList(String resortType, boolean hasForecasts, Resources res, Context context){
        return getMainResortMenuList(resortType, hasForecasts, res, context, false);
    }

    /**
     * Builds the menu for one season, appending items in the fixed order of the checks below. Each
     * gate passes when its id is in the database list or when activateAllOptions is set.
     * activateAllOptions does not override the legal_name checks, the social-network and web
     * exclusions, or the bike-park submenu entries. The res and context arguments shadow the
     * fields of the same names, so the caller decides which resources and package are used for
     * icons and strings.
     */
    public ArrayList<CoorpResortMenuItem> getMainResortMenuList(String resortType, boolean hasForecasts, Resources res, Context context, boolean activateAllOptions){
        ArrayList<CoorpResortMenuItem> list = new ArrayList<CoorpResortMenuItem>();

        // When forecasts exist, the banner is the first item in the list. Like the survey items,
        // it uses the constructor without a trailing number.
        if(hasForecasts){
            list.add(new CoorpResortMenuItem(BANNER_ID, res.getIdentifier("icon_home_snow_forecast", "drawable", context.getPackageName()),  res.getString(R.string.LAB_SNOW_NEWSLETTER)));
        }

        // An id missing from the enabled list hides its entry, unless activateAllOptions is set.
        DataBaseHelperBratadexRTDATA dbHelper = DataBaseHelperBratadexRTDATA.getInstance(context);
        ArrayList<Integer> itemsArray = dbHelper.getResortItemsArray(context);
        //The Bratadex app without booking links still shows the timeline
        boolean hasBookingLink = !Globalvariables.getBookingLink().equals("");
        boolean hasBookingLinkSummer = !Globalvariables.getBookingLinkSummer().equals("");
        // bratadexVersion is true only for the "Bratadex" app type when neither season has a booking
        // link. In that case the timeline is still offered.
        boolean bratadexVersion = false;
        if(context.getString(R.string.app_type).equals("Bratadex") && !hasBookingLinkSummer && !hasBookingLink){
            bratadexVersion = true;
        }

        // Only the exact, case-sensitive string "winter" picks this branch; "Winter" or any other
        // value builds the summer menu instead.
        if(resortType.equals("winter")){
            // When legal_name matches none of the five names listed, the generic pass, booking and
            // shop items are gated by their own ids. For those five names, the else branch gates
            // the same three generic items on brand-specific ids instead.
            if(!res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Esqui.com") &&
                    !res.getString(R.string.legal_name).equals("Ski France") &&
                    !res.getString(R.string.legal_name).equals("Chile Esquí") && !res.getString(R.string.legal_name).equals("Ski Switzerland")) {

                // Example: with an enabled list of [1, 27] and activateAllOptions false, only the
                // FORFAITS item is added here, with trailing number 10; RESERVES and SHOP are
                // skipped.
                if (itemsArray.contains(FORFAITS_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(FORFAITS_ID, res.getIdentifier("icon_home_forfets", "drawable", context.getPackageName()), res.getString(R.string.LAB_FORFAITS), 10));
                }
                if (itemsArray.contains(RESERVES_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(RESERVES_ID, res.getIdentifier("icon_home_reserves", "drawable", context.getPackageName()), res.getString(R.string.LAB_BOOKINGS), 20));
                }
                if (itemsArray.contains(SHOP_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SHOP_ID, res.getIdentifier("icon_home_shop", "drawable", context.getPackageName()), res.getString(R.string.LAB_SHOP), 30));
                }
            }else{
                // Any one of the four brand pass ids enables the single generic FORFAITS_ID item.
                // A tap therefore goes through openSection's FORFAITS_ID case and getForfaitsUrl,
                // whichever brand id was present. The Ski Switzerland ids are not tested here;
                // they get their own items further down.
                if (itemsArray.contains(FORFAITS_ESTIBER_ID) || itemsArray.contains(FORFAITS_ESQUICOM_ID) || itemsArray.contains(FORFAITS_SKIFRANCE_ID) || itemsArray.contains(FORFAITS_CHILE_ESQUI_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(FORFAITS_ID, res.getIdentifier("icon_home_forfets", "drawable", context.getPackageName()), res.getString(R.string.LAB_FORFAITS), 10));
                }
                // Same pattern for bookings: the item is added as RESERVES_ID, so
                // openReservesSection handles it.
                if (itemsArray.contains(RESERVES_ESTIBER_ID) || itemsArray.contains(RESERVES_ESQUICOM_ID) || itemsArray.contains(RESERVES_SKIFRANCE_ID) || itemsArray.contains(RESERVES_CHILE_ESQUI_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(RESERVES_ID, res.getIdentifier("icon_home_reserves", "drawable", context.getPackageName()), res.getString(R.string.LAB_BOOKINGS), 20));
                }
                // Same pattern for the shop: the item is added as SHOP_ID, so openShopSection and
                // getShopUrl handle it.
                if (itemsArray.contains(SHOP_ESTIBER_ID) || itemsArray.contains(SHOP_ESQUICOM_ID) || itemsArray.contains(SHOP_SKIFRANCE_ID) || itemsArray.contains(SHOP_CHILE_ESQUI_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SHOP_ID, res.getIdentifier("icon_home_shop", "drawable", context.getPackageName()), res.getString(R.string.LAB_SHOP), 30));
                }
            }
            // From here on the gates apply to every legal name, except for the social-network and
            // web checks below.
            if(itemsArray.contains(PROMOS_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(PROMOS_ID, res.getIdentifier("icon_home_promos", "drawable", context.getPackageName()), res.getString(R.string.LAB_PROMOTIONS), 40));
            }
            if(itemsArray.contains(RESORT_CONDITIONS_ID) || activateAllOptions) {
                // Resort conditions reuse the forecast icon and label of the banner, but they open
                // through openResortConditionsSectionMenu and may show a report picker first.
                list.add(new CoorpResortMenuItem(RESORT_CONDITIONS_ID, res.getIdentifier("icon_home_snow_forecast", "drawable", context.getPackageName()), res.getString(R.string.LAB_SNOW_NEWSLETTER), 50));
            }
            if(itemsArray.contains(INSTALATIONS_ID) || activateAllOptions) {
                // Installations open through openInstalationsSectionMenu, which may show a report
                // picker before the list.
                list.add(new CoorpResortMenuItem(INSTALATIONS_ID, res.getIdentifier("icon_home_slopes_state", "drawable", context.getPackageName()), res.getString(R.string.LAB_SLOPES), 60));
            }
            if(itemsArray.contains(METEO_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(METEO_ID, res.getIdentifier("icon_home_meteo", "drawable", context.getPackageName()), res.getString(R.string.LAB_WEATHER), 70));
            }
            if(itemsArray.contains(WEBCAMS_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(WEBCAMS_ID, res.getIdentifier("icon_home_webcams", "drawable", context.getPackageName()),res.getString(R.string.LAB_WEBCAMS), 80));
            }
            // This check lists four of the five names tested above. The one left out can still
            // show the social networks item when its id is enabled.
            if(!res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Esqui.com")&&
                    !res.getString(R.string.legal_name).equals("Ski France") &&
                    !res.getString(R.string.legal_name).equals("Chile Esquí")) {
                if (itemsArray.contains(SOCIAL_NETWORKS_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SOCIAL_NETWORKS_ID, res.getIdentifier("icon_home_social_media", "drawable", context.getPackageName()), res.getString(R.string.LAB_SOCIALNETWORKS), 90));
                }
            }

            // News and events both carry 100 and external events 110. Items are appended in this
            // code order whatever those numbers are.
            if(itemsArray.contains(NEWS_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(NEWS_ID, res.getIdentifier("icon_home_news", "drawable", context.getPackageName()),res.getString(R.string.LAB_NEWS), 100));
            }

            // EVENTS_ID and EXTERNAL_EVENTS_ID share the same label and icon. The first opens an
            // in-app web view and the second opens a Custom Tab, so both can appear side by side
            // with the same title.
            if(itemsArray.contains(EVENTS_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(EVENTS_ID, res.getIdentifier("icon_home_agenda", "drawable", context.getPackageName()),res.getString(R.string.LAB_EVENTOS), 100));
            }

            if(itemsArray.contains(EXTERNAL_EVENTS_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(EXTERNAL_EVENTS_ID, res.getIdentifier("icon_home_agenda", "drawable", context.getPackageName()),res.getString(R.string.LAB_EVENTOS), 110));
            }

            if(itemsArray.contains(SLOPES_PAPER_MAP_ID) || activateAllOptions) {
                // The paper map opens StaticMapOnline with the key "wintermap".
                list.add(new CoorpResortMenuItem(SLOPES_PAPER_MAP_ID, res.getIdentifier("icon_home_map","drawable", context.getPackageName()), res.getString(R.string.LAB_PAPERMAP), 120));
            }
            if(itemsArray.contains(MAP_3D_ID) || activateAllOptions) {
                // The 3D map opens in an external app via an implicit view intent rather than in a
                // fragment.
                list.add(new CoorpResortMenuItem(MAP_3D_ID, res.getIdentifier("icon_home_3_d", "drawable", context.getPackageName()), res.getString(R.string.LAB_3DMAP), 130));
            }
            if(itemsArray.contains(ROUTES_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(ROUTES_ID, res.getIdentifier("icon_home_routes", "drawable", context.getPackageName()), res.getString(R.string.LAB_RUTES), 140));
            }
            if(itemsArray.contains(VIRTUAL_RACES_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(VIRTUAL_RACES_ID, res.getIdentifier("icon_home_timedroute", "drawable", context.getPackageName()), res.getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT), 150));
            }
            if(itemsArray.contains(ACTIVITIES_ID) || activateAllOptions) {
                // Activities open POITabs filtered to activities, with this item's title.
                list.add(new CoorpResortMenuItem(ACTIVITIES_ID, res.getIdentifier("icon_home_activities", "drawable", context.getPackageName()), res.getString(R.string.LAB_ACTIVITIES), 160));
            }
            if(itemsArray.contains(POIS_ID) || activateAllOptions) {
                // POIS_ID opens POITabs with only a title, unlike the services and activities
                // items, which pass filters.
                list.add(new CoorpResortMenuItem(POIS_ID, res.getIdentifier("icon_home_pois", "drawable", context.getPackageName()), res.getString(R.string.LAB_INTERACTIVE_MAP), 170));
            }
            if(itemsArray.contains(SERVICES_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(SERVICES_ID, res.getIdentifier("icon_home_establiments", "drawable", context.getPackageName()), res.getString(R.string.LAB_SERVICES), 180));
            }
            // The timeline needs TIMELINE_ID plus either a winter booking link or the Bratadex-only
            // build. activateAllOptions bypasses both conditions.
            if((itemsArray.contains(TIMELINE_ID) && (hasBookingLink || bratadexVersion)) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(TIMELINE_ID, res.getIdentifier("icon_home_timeline", "drawable", context.getPackageName()), res.getString(R.string.LAB_TITLE_TIMELINE), 190));
            }
            if(itemsArray.contains(LEADERBOARDS_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(LEADERBOARDS_ID, res.getIdentifier("icon_home_rankings", "drawable", context.getPackageName()), res.getString(R.string.LAB_LEADERBOARDS), 200));
            }
            if(itemsArray.contains(HOW_TO_GET_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(HOW_TO_GET_ID, res.getIdentifier("icon_home_how_to_get", "drawable", context.getPackageName()), res.getString(R.string.LAB_GET_DIRECTIONS), 210));
            }
            if(itemsArray.contains(VIDEOS_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(VIDEOS_ID, res.getIdentifier("icon_home_videos", "drawable", context.getPackageName()), res.getString(R.string.LAB_VIDEOS), 220));
            }
            if(itemsArray.contains(MULTIMEDIA_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(MULTIMEDIA_ID, res.getIdentifier("icon_home_multimedia", "drawable", context.getPackageName()), res.getString(R.string.LAB_MEDIA), 230));
            }
            // Only three names are excluded here, so the web item can still appear for two of the
            // legal names that the top block diverts.
            if (!res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Esqui.com") &&
                    !res.getString(R.string.legal_name).equals("Ski France")) {
                if (itemsArray.contains(WEB_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(WEB_ID, res.getIdentifier("icon_home_web", "drawable", context.getPackageName()), res.getString(R.string.LAB_RESORT_WEB), 240));
                }
            }
            // The description item uses the stored resort name as its title rather than a string
            // resource; when nothing is stored under "nameResort", the title is empty.
            if(itemsArray.contains(DESCRIPTION_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(DESCRIPTION_ID, res.getIdentifier("icon_home_info", "drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            // The three Ski Switzerland items below sit outside every legal_name check, so
            // activateAllOptions adds them for every brand. All three carry 250, the same number
            // as the description item.
            if(itemsArray.contains(FORFAITS_SKI_SWITZERLAND) || activateAllOptions){
                list.add(new CoorpResortMenuItem(FORFAITS_SKI_SWITZERLAND, res.getIdentifier("icon_home_forfets","drawable", context.getPackageName()), res.getString(R.string.LAB_FORFAITS), 250));
            }

            if(itemsArray.contains(RESERVATIONS_SKI_SWITZERLAND) || activateAllOptions){
                // The reservation and shop items reuse the summer info icon and take the resort
                // name as their title.
                list.add(new CoorpResortMenuItem(RESERVATIONS_SKI_SWITZERLAND, res.getIdentifier("icon_home_info_summer","drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(SHOP_SKI_SWITZERLAND) || activateAllOptions){
                list.add(new CoorpResortMenuItem(SHOP_SKI_SWITZERLAND, res.getIdentifier("icon_home_info_summer","drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(SURVEY_MONKEY) || activateAllOptions){
                // The survey item uses the constructor without a trailing number, like the banner.
                list.add(new CoorpResortMenuItem(SURVEY_MONKEY, res.getIdentifier("icon_home_monkey_survey","drawable", context.getPackageName()), res.getString(R.string.LAB_SATISFACTION_SURVEY)));
            }

        }else{ //Summer Menu
            // Summer repeats the winter commerce split, but this check tests four names instead of
            // five. The legal name left out keeps the generic summer ids gated on their own
            // values.
            if(!res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Esqui.com")&&
                    !res.getString(R.string.legal_name).equals("Ski France") &&
                    !res.getString(R.string.legal_name).equals("Chile Esquí")) {
                if (itemsArray.contains(FORFAITS_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(FORFAITS_SUMMER_ID, res.getIdentifier("icon_home_forfets_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_FORFAITS_SUMMER), 10));
                }
                if (itemsArray.contains(RESERVES_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(RESERVES_SUMMER_ID, res.getIdentifier("icon_home_reserves_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_BOOKINGS), 20));
                }
                if (itemsArray.contains(SHOP_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SHOP_SUMMER_ID, res.getIdentifier("icon_home_shop_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_SHOP), 30));
                }
            }else{
                // As in winter, any one of the brand-specific summer pass ids adds the generic
                // FORFAITS_SUMMER_ID item, which openSection sends to openForfaitsSummerSection.
                if (itemsArray.contains(FORFAITS_ESTIBER_SUMMER_ID) || itemsArray.contains(FORFAITS_ESQUICOM_SUMMER_ID) || itemsArray.contains(FORFAITS_SKIFRANCE_SUMMER_ID) || itemsArray.contains(FORFAITS_CHILE_ESQUI_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(FORFAITS_SUMMER_ID, res.getIdentifier("icon_home_forfets_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_FORFAITS_SUMMER), 10));
                }
                if (itemsArray.contains(RESERVES_ESTIBER_SUMMER_ID) || itemsArray.contains(RESERVES_ESQUICOM_SUMMER_ID) || itemsArray.contains(RESERVES_SKIFRANCE_SUMMER_ID) || itemsArray.contains(RESERVES_CHILE_ESQUI_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(RESERVES_SUMMER_ID, res.getIdentifier("icon_home_reserves_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_BOOKINGS), 20));
                }
                if (itemsArray.contains(SHOP_ESTIBER_SUMMER_ID) || itemsArray.contains(SHOP_ESQUICOM_SUMMER_ID) || itemsArray.contains(SHOP_SKIFRANCE_SUMMER_ID) || itemsArray.contains(SHOP_CHILE_ESQUI_SUMMER_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SHOP_SUMMER_ID, res.getIdentifier("icon_home_shop_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_SHOP), 30));
                }
            }
            if(itemsArray.contains(PROMOS_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(PROMOS_SUMMER_ID, res.getIdentifier("icon_home_promos_summer","drawable", context.getPackageName()), res.getString(R.string.LAB_PROMOTIONS), 40));
            }
            // The bike park entry carries a submenu. Its children are gated only on the database
            // list, so activateAllOptions on its own yields a bike park item with an empty
            // submenu. Example: with ids 29, 66 and 68 enabled, the submenu holds the information
            // entry and then the routes entry, in that order.
            if(itemsArray.contains(BIKE_PARK_ID) || activateAllOptions) {
                ArrayList<CoorpResortMenuItem> subMenu = new ArrayList<CoorpResortMenuItem>();
                if(itemsArray.contains(BIKE_PARK_INFO_SUMMER_ID)) {
                    // Submenu entries pass 0 as the icon argument and no trailing number.
                    subMenu.add(new CoorpResortMenuItem(BIKE_PARK_INFO_SUMMER_ID, 0, res.getString(R.string.LAB_INFORMATION)));
                }
                if(itemsArray.contains(BIKE_PARK_MAP_SUMMER_ID)){
                    subMenu.add(new CoorpResortMenuItem(BIKE_PARK_MAP_SUMMER_ID, 0, res.getString(R.string.LAB_BIKEPARK_MAP)));
                }
                if(itemsArray.contains(BIKE_PARK_ROUTES_SUMMER_ID)) {
                    subMenu.add(new CoorpResortMenuItem(BIKE_PARK_ROUTES_SUMMER_ID, 0, res.getString(R.string.LAB_RUTES)));
                }
                if(itemsArray.contains(BIKE_PARK_FACILITIES_SUMMER_ID)) {
                    subMenu.add(new CoorpResortMenuItem(BIKE_PARK_FACILITIES_SUMMER_ID, 0, res.getString(R.string.LAB_OPENING_STATE)));
                }
                // openSubmenu later reads the subMenu list handed in here. The bike park item is
                // appended before lifts even though it carries 60 and lifts carries 50.
                list.add(new CoorpResortMenuItem(BIKE_PARK_ID, res.getIdentifier("icon_home_bikepark_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_BIKEPARK), true, subMenu, 60));
            }
            if(itemsArray.contains(LIFTS_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(LIFTS_ID, res.getIdentifier("icon_home_lifts_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_LIFTS), 50));
            }
            if(itemsArray.contains(METEO_ID) || activateAllOptions) {
                // Summer reuses METEO_ID, SOCIAL_NETWORKS_ID and HOW_TO_GET_ID from winter and
                // only swaps the icon, so each of those ids has one case in openSection for both
                // seasons.
                list.add(new CoorpResortMenuItem(METEO_ID, res.getIdentifier("icon_home_meteo_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_WEATHER), 70));
            }
            if(itemsArray.contains(WEBCAMS_SUMMER_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(WEBCAMS_SUMMER_ID, res.getIdentifier("icon_home_webcams_summer", "drawable", context.getPackageName()),res.getString(R.string.LAB_WEBCAMS), 80));
            }
            if(!res.getString(R.string.legal_name).equals("Estiber") && !res.getString(R.string.legal_name).equals("Esqui.com") &&
                    !res.getString(R.string.legal_name).equals("Ski France") &&
                    !res.getString(R.string.legal_name).equals("Chile Esquí")) {
                if (itemsArray.contains(SOCIAL_NETWORKS_ID) || activateAllOptions) {
                    list.add(new CoorpResortMenuItem(SOCIAL_NETWORKS_ID, res.getIdentifier("icon_home_social_media_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_SOCIALNETWORKS), 90));
                }
            }

            if(itemsArray.contains(NEWS_ID_SUMMER) || activateAllOptions){
                // Summer news has its own id and routes to openNewsSummerSection, which reads the
                // summer news URL.
                list.add(new CoorpResortMenuItem(NEWS_ID_SUMMER, res.getIdentifier("icon_home_news_summer", "drawable", context.getPackageName()),res.getString(R.string.LAB_NEWS), 100));
            }

            if(itemsArray.contains(EVENTS_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(EVENTS_SUMMER_ID, res.getIdentifier("icon_home_agenda_summer", "drawable", context.getPackageName()),res.getString(R.string.LAB_EVENTOS), 100));
            }

            if(itemsArray.contains(EXTERNAL_EVENTS_SUMMER_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(EXTERNAL_EVENTS_SUMMER_ID, res.getIdentifier("icon_home_agenda_summer", "drawable", context.getPackageName()),res.getString(R.string.LAB_EVENTOS), 110));
            }

            if(itemsArray.contains(SUMMER_PAPER_MAP_ID) || activateAllOptions) {
                // The summer map and hiking map items both carry 120. They open StaticMapOnline
                // with the keys "summermap" and "hikingmap".
                list.add(new CoorpResortMenuItem(SUMMER_PAPER_MAP_ID,res.getIdentifier("icon_home_map_summer","drawable", context.getPackageName()), res.getString(R.string.LAB_RESORT_PLAN), 120));
            }

            if(itemsArray.contains(SUMMER_HIKING_MAP_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(SUMMER_HIKING_MAP_ID,res.getIdentifier("icon_home_hikingmap_summer","drawable", context.getPackageName()), res.getString(R.string.LAB_HIKING_MAP), 120));
            }

            if(itemsArray.contains(MAP_3D_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(MAP_3D_SUMMER_ID, res.getIdentifier("icon_home_3_d_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_3DMAP), 130));
            }
            if(itemsArray.contains(ROUTES_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(ROUTES_SUMMER_ID, res.getIdentifier("icon_home_routes_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_RUTES), 140));
            }
            if(itemsArray.contains(VIRTUAL_RACES_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(VIRTUAL_RACES_SUMMER_ID, res.getIdentifier("icon_home_timedroute_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT), 150));
            }
            if(itemsArray.contains(ACTIVITIES_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(ACTIVITIES_SUMMER_ID, res.getIdentifier("icon_home_activities_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_ACTIVITIES), 160));
            }
            if(itemsArray.contains(POIS_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(POIS_SUMMER_ID, res.getIdentifier("icon_home_pois_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_INTERACTIVE_MAP), 170));
            }
            if(itemsArray.contains(SERVICES_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(SERVICES_SUMMER_ID, res.getIdentifier("icon_home_establiments_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_SERVICES), 180));
            }

            // The summer timeline follows the winter rule but checks the summer booking link.
            // bratadexVersion needs both links empty, so a winter link with no summer link keeps
            // this item hidden. Example: winter link set, summer link empty, app type matching:
            // bratadexVersion is false and hasBookingLinkSummer is false, so the item is skipped.
            if((itemsArray.contains(TIMELINE_SUMMER_ID) && (hasBookingLinkSummer || bratadexVersion)) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(TIMELINE_SUMMER_ID, res.getIdentifier("icon_home_timeline_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_TITLE_TIMELINE), 190));
            }
            if(itemsArray.contains(RANKINGS_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(RANKINGS_SUMMER_ID, res.getIdentifier("icon_home_rankings_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_LEADERBOARDS), 200));
            }
            if(itemsArray.contains(HOW_TO_GET_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(HOW_TO_GET_ID, res.getIdentifier("icon_home_how_to_get_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_GET_DIRECTIONS), 210));
            }
            if(itemsArray.contains(VIDEOS_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(VIDEOS_SUMMER_ID, res.getIdentifier("icon_home_videos_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_VIDEOS), 220));
            }
            if(itemsArray.contains(MULTIMEDIA_SUMMER_ID) || activateAllOptions) {
                list.add(new CoorpResortMenuItem(MULTIMEDIA_SUMMER_ID, res.getIdentifier("icon_home_multimedia_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_MEDIA), 230));
            }
            if(itemsArray.contains(WEB_SUMMER_ID) || activateAllOptions){
                list.add(new CoorpResortMenuItem(WEB_SUMMER_ID, res.getIdentifier("icon_home_web_summer", "drawable", context.getPackageName()), res.getString(R.string.LAB_RESORT_WEB), 240));
            }
            if(itemsArray.contains(DESCRIPTION_SUMMER_ID) || activateAllOptions) {
                // The summer description takes the resort name as its title and opens the summer
                // description URL.
                list.add(new CoorpResortMenuItem(DESCRIPTION_SUMMER_ID, res.getIdentifier("icon_home_info_summer", "drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(FORFAITS_SUMMER_SKI_SWITZERLAND) || activateAllOptions){
                // The summer Ski Switzerland pass item takes the resort name as its title, while
                // its winter counterpart uses the LAB_FORFAITS label.
                list.add(new CoorpResortMenuItem(FORFAITS_SUMMER_SKI_SWITZERLAND, res.getIdentifier("icon_home_forfets_summer","drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(RESERVATIONS_SUMMER_SKI_SWITZERLAND) || activateAllOptions){
                list.add(new CoorpResortMenuItem(RESERVATIONS_SUMMER_SKI_SWITZERLAND, res.getIdentifier("icon_home_info_summer","drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(SHOP_SUMMER_SKI_SWITZERLAND) || activateAllOptions){
                list.add(new CoorpResortMenuItem(SHOP_SUMMER_SKI_SWITZERLAND, res.getIdentifier("icon_home_info_summer","drawable", context.getPackageName()), SharedPreferencesHelper.getInstance(context).getString("nameResort", ""), 250));
            }

            if(itemsArray.contains(SURVEY_MONKEY_SUMMER) || activateAllOptions){
                list.add(new CoorpResortMenuItem(SURVEY_MONKEY_SUMMER, res.getIdentifier("icon_home_monkey_survey","drawable", context.getPackageName()), res.getString(R.string.LAB_SATISFACTION_SURVEY)));
            }

        }
        // A fresh list is built on every call, so callers may change it without affecting later
        // calls.
        return list;
    }

    /**
     * Sets the tracker's screen name, which the tracker keeps for later hits sent through it. It
     * then sends one screen view with custom dimension 1 set to the stored resort name ("-" when
     * none is stored) and dimension 2 set to the current language code.
     */
    protected static void sendScreenNameToAnalytics(String screenName, Context context) {
        Tracker mTracker = BratadexApplication.getInstance().getTracker();
        mTracker.setScreenName(screenName);
        String nameResort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
        String currentLang = Utils.getLang(context);
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, nameResort).setCustomDimension(2, currentLang).build());
    }

    /**
     * Same hit as the two-argument version, with a third custom dimension holding the given
     * scheme.
     */
    protected static void sendScreenNameToAnalytics(String screenName, String scheme, Context context) {
        Tracker mTracker = BratadexApplication.getInstance().getTracker();
        mTracker.setScreenName(screenName);
        String nameResort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
        String currentLang = Utils.getLang(context);
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, nameResort).setCustomDimension(2, currentLang).
        setCustomDimension(3, scheme).build());
    }

    /**
     * Sends a single event hit. Unlike the screen helpers, it adds no custom dimensions and does
     * not change the tracker's screen name.
     */
    protected static void sendEventToAnalytics(String category, String action, String label){
        Tracker mTracker = BratadexApplication.getInstance().getTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Shows a list dialog whose tapped index picks the timeline (0), rankings (1) or timed routes
     * (2), so the labels passed in must follow that order. openInteractuaSection passes either two
     * or three labels, so index 2 can only be tapped when the three-label array is shown.
     */
    public void showInteractuaDialog(CharSequence[] items, final FragmentManager fm, final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                FragmentTransaction ft = fm.beginTransaction();
                if (which == 0) {
                    //Timeline
                    if (Utils.isInternetActive(context)) {
                        // Same arguments as openTimelineSection, except that filterActive is not
                        // set and the media and tracks preferences are left unchanged.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isProfileView", false);
                        bundle.putString("type", "others");
                        bundle.putString("title", context.getResources().getString(R.string.LAB_TITLE_TIMELINE));
                        bundle.putBoolean("specificResort", true);
                        final Timeline fragment = new Timeline();
                        fragment.setArguments(bundle);
                        ft.replace(R.id.main_container, fragment, "fragmentTimelineProfile");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                    }
                }
                else if (which == 1) {
                    //Rankings
                    if (Utils.isInternetActive(context)) {
                        // Rankings are filtered to the current resort id, passed as a string, and
                        // to the stored username, which is empty when none is saved.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("filterWithResortId", true);
                        bundle.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
                        bundle.putString("username", SharedPreferencesHelper.getInstance(context).getString("username", ""));
                        final Rankings rankings = new Rankings();
                        rankings.setArguments(bundle);
                        ft.replace(R.id.main_container, rankings, "fragmentRankings");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                    }
                }
                else if (which == 2) {
                    //time challenges
                    Bundle b = new Bundle();
                    // Timed routes skip the connectivity check, like openVirtualRacesSection,
                    // which builds the same bundle. The title is the short label, a space and the
                    // resort name, and the types value keeps its surrounding single quotes.
                    b.putString("title", context.getResources().getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT_TITLE) + " " + SharedPreferencesHelper.getInstance(context).getString("nameResort", ""));
                    b.putString("userName", "");
                    b.putString("types", "'skimo'");
                    b.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
                    String screenName = "Gamification - Timed routes List";
                    b.putString("screenName", screenName);
                    Challenges fragment = new Challenges();
                    fragment.setArguments(b);
                    ft.replace(R.id.main_container, fragment, "fragmentChallenges");
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the analytics screen first, then shows a Page fragment for a fixed reference string.
     */
    public void openGeneraliSection(FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String screenName = "Generali";
        sendScreenNameToAnalytics(screenName, context);
        bundle.putString("title", "Generali");
        bundle.putString("reference", "sierranevada-generali");
        final Page fragment = new Page();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragGenerali");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Screen view first, then the URL from Globalvariables goes to Utils.startChromeActivity;
     * openPackNonStop below follows the same two steps.
     */
    public void openCerrocastorKIA(Context context){
        sendScreenNameToAnalytics("Content - Kia", context);
        Utils.startChromeActivity(Globalvariables.getCerrocastor_kia(), context);
    }

    public void openPackNonStop(Context context){
        sendScreenNameToAnalytics("External - Non Stop", context);
        Utils.startChromeActivity(Globalvariables.getPackNonStop(), context);
    }

    /**
     * General form of the URL pattern that many openSection cases use: screenName labels the
     * analytics hit and the URL goes to Utils.startChromeActivity.
     */
    public void startChromeActivity(Context context, String url, String screenName){
        sendScreenNameToAnalytics(screenName, context);
        Utils.startChromeActivity(url, context);
    }

    /**
     * Unlike the URL openers, this shows the grooming URL inside WebviewGeneral. It sends no hit
     * itself and passes screenName in the bundle instead.
     */
    public void openGroomigSection(String title, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String link = Globalvariables.getUrlGrooming();
        bundle.putString("title", title);
        String screenName = "Content - Grooming";
        bundle.putString("screenName", screenName);
        bundle.putString("url", link);
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentGrooming");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Gathers the labels of the alpine links that are set. The dialog appears only when at least
     * two are available; with zero or one, the method returns without opening anything. A tap is
     * resolved in openSection(int, ...) by comparing the label text.
     */
    public void openOrsaAlpintSection(){
        // choices is final so the click listener can read it, and its order is the dialog's index
        // order.
        final ArrayList<String> choices = new ArrayList<>();
        final CharSequence[] items;
        if(!Globalvariables.getOrsaPistaStatus().isEmpty()){
            choices.add(context.getString(R.string.ORSA_PISTSTATUS));
        }

        if(!Globalvariables.getOrsaLiftsStatus().equals("")){
            choices.add(context.getString(R.string.ORSA_LIFTSTATUS));
        }

        if(!Globalvariables.getOrsaPistKarta().equals("")){
            choices.add(context.getString(R.string.ORSA_PISTKARTA));
        }

        if(choices.size() > 1) {
            // toArray with a correctly sized array fills and returns that array, so its indexes
            // line up with choices.
            items = choices.toArray(new CharSequence[choices.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openSection(which, choices);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Same shape as the alpine picker, using the two summer ticket links; both must be non-empty
     * for the dialog to appear.
     */
    public void openBiljetterSection(){
        final ArrayList<String> choices = new ArrayList<>();
        final CharSequence[] items;
        if(!Globalvariables.getOrsaEntreSummer().isEmpty()){
            choices.add(context.getString(R.string.ORSA_LAB_ENTRE));
        }

        if(!Globalvariables.getOrsaStolsliftSummer().equals("")){
            choices.add(context.getString(R.string.ORSA_LAB_STOLSLIFT));
        }
        if(choices.size() > 1) {
            items = choices.toArray(new CharSequence[choices.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openSection(which, choices);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Three cross-country links; any two of them being set is enough to show the dialog.
     */
    public void openOrsaLangdSection(){
        final ArrayList<String> choices = new ArrayList<>();
        final CharSequence[] items;
        if(!Globalvariables.getOrsaSparStatus().isEmpty()){
            choices.add(context.getString(R.string.ORSA_SPARSTATUS));
        }

        if(!Globalvariables.getOrsaGrooming().equals("")){
            choices.add(context.getString(R.string.ORSA_SPARPREPARERING));
        }

        if(!Globalvariables.getOrsaVallatips().equals("")){
            choices.add(context.getString(R.string.ORSA_VALLATIPS));
        }
        if(choices.size() > 1) {
            items = choices.toArray(new CharSequence[choices.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openSection(which, choices);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Two school links, labelled with the ORSA_ALPINT and ORSA_LANGD strings. openSection(int,
     * ...) maps those labels to the two school URLs, so both must be set for the dialog to appear.
     */
    public void openOrsaSkidskolaSection(){
        final ArrayList<String> choices = new ArrayList<>();
        final CharSequence[] items;
        if(!Globalvariables.getOrsaSkidskola().isEmpty()){
            choices.add(context.getString(R.string.ORSA_ALPINT));
        }

        if(!Globalvariables.getOrsaLangdSkidskola().equals("")){
            choices.add(context.getString(R.string.ORSA_LANGD));
        }
        if(choices.size() > 1) {
            items = choices.toArray(new CharSequence[choices.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openSection(which, choices);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Maps the tapped index back to its label, then compares that label with each known string
     * resource in turn and opens the first matching URL in WebviewGeneral through mainFM. Matching
     * is done on text, so if two of these resources resolved to the same text the earlier branch
     * would always win. A label that matches none opens nothing.
     */
    private void openSection(int which, ArrayList<String> choices) {
        final String item = choices.get(which);
        if(item.equals(context.getString(R.string.ORSA_PISTSTATUS))){
            openWebWiewInApp(Globalvariables.getOrsaPistaStatus(), item, "Content - orsa_piststatus");
        }else if(item.equals(context.getString(R.string.ORSA_LIFTSTATUS))){
            openWebWiewInApp(Globalvariables.getOrsaLiftsStatus(), item, "Content - orsa_liftstatus");
        }else if(item.equals(context.getString(R.string.ORSA_PISTKARTA))){
            openWebWiewInApp(Globalvariables.getOrsaPistKarta(), item, "Content - orsa_pistakarta");
        }else if(item.equals(context.getString(R.string.ORSA_SPARSTATUS))){
            openWebWiewInApp(Globalvariables.getOrsaSparStatus(), item, "Content - orsa_sparstatus");
        }else if(item.equals(context.getString(R.string.ORSA_SPARPREPARERING))){
            openWebWiewInApp(Globalvariables.getOrsaGrooming(), item, "Content - orsa_grooming");
        } else if(item.equals(context.getString(R.string.ORSA_VALLATIPS))){
            openWebWiewInApp(Globalvariables.getOrsaVallatips(), item, "Content - orsa_vallatips");
        } else if(item.equals(context.getString(R.string.ORSA_ALPINT))){
            openWebWiewInApp(Globalvariables.getOrsaSkidskola(), item, "Content - orsa_skidskola");
        } else if(item.equals(context.getString(R.string.ORSA_LANGD))){
            openWebWiewInApp(Globalvariables.getOrsaLangdSkidskola(), item, "Content - orsa_langdskidskola");
        }else if(item.equals(context.getString(R.string.ORSA_LAB_ENTRE))){
            openWebWiewInApp(Globalvariables.getOrsaEntreSummer(), item, "Content - orsa_entre_summer ");
        }else if(item.equals(context.getString(R.string.ORSA_LAB_STOLSLIFT))){
            openWebWiewInApp(Globalvariables.getOrsaStolsliftSummer(), item, "Content - orsa_stolslift_summer");
        }
    }

    /**
     * In-app WebviewGeneral with the screen name placed in the bundle, the same shape as
     * openGroomigSection.
     */
    public void openPioneros(String title, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String link = Globalvariables.getVallenevadoPioneros();
        bundle.putString("title", title);
        String screenName = "Content - Pioneros";
        bundle.putString("screenName", screenName);
        bundle.putString("url", link);
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentPioneros");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Builds a Custom Tab with the primary-colour toolbar, the default share item and slide
     * animations in both directions, then launches the world cup URL. It sends its hit without
     * checking connectivity, whereas openCremalleraSection checks first.
     */
    public void openMundialSection(Context context){
        sendScreenNameToAnalytics("Content - Campeonato FIS", context);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color));
        builder.addDefaultShareMenuItem();
        builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(Globalvariables.getWorldCupUrl()));
    }

    /**
     * The analytics hit and the tab only happen when online; offline shows a long toast instead.
     */
    public void openCremalleraSection(Context context) {
        if (Utils.isInternetActive(context)) {
            sendScreenNameToAnalytics("External - Horaris cremallera", context);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color));
            builder.addDefaultShareMenuItem();
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(Globalvariables.getHorarisCremalleraUrl()));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The winter and summer pass openers send the same screen name, so analytics cannot tell their
     * taps apart.
     */
    public void openForfaitsSection(String title, FragmentManager fm, Context context){
        sendScreenNameToAnalytics("External - Forfets", context);
        Utils.startChromeActivity(Globalvariables.getForfaitsUrl(), context);
    }

    public void openForfaitsSummerSection(String title, FragmentManager fm, Context context){
        sendScreenNameToAnalytics("External - Forfets", context);
        Utils.startChromeActivity(Globalvariables.getForfaitsUrlSummer(), context);
    }

    public void openMultisitesPass(Context context){
        sendScreenNameToAnalytics("External - Forfets Multiple", context);
        Utils.startChromeActivity(Globalvariables.getForfaitsMultipleSummer(), context);
    }

    /**
     * Opens ResortInstalations with type "bikepark" and no title argument.
     */
    public void openRoutesSummerNPY(String title, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("type", "bikepark");
        final ResortInstalations fragment = new ResortInstalations();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Each snow report scheme is turned into display text, and a picker appears only when more
     * than one exists. Example: reports ["a", "b"] give two labels, and tapping index 1 passes "b"
     * as the filter. With zero or one report, the filter is the empty string, even when that
     * single report exists.
     */
    public void openResortConditionsSectionMenu(final FragmentManager fm, final CoorpResortMenuItem menuItem, final Context context){
        DataBaseHelperBratadexRTDATA dbHelperBratadexRTData = DataBaseHelperBratadexRTDATA.getInstance(context);
        final ArrayList<String> arraySnowReports = dbHelperBratadexRTData.getSnowReports();
        options.clear();
        for(String scheme : arraySnowReports){
            // Each scheme key is turned into display text through the strings database, keeping
            // the same order as arraySnowReports.
            String title = DataBaseHelperStrings.getInstance(context).getString(context, scheme);
            options.add(title);
        }

        if(options.size() > 1) {
            CharSequence[] items = options.toArray(new CharSequence[options.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openResortConditionsSection(fm, menuItem, arraySnowReports.get(which));
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            openResortConditionsSection(fm, menuItem, "");
        }
    }

    /**
     * Shows ResortConditions titled after the menu item and filtered by the report type; an empty
     * type is passed through unchanged.
     */
    public void openResortConditionsSection(FragmentManager fm, CoorpResortMenuItem menuItem, String snowReportType){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", menuItem.getTitle());
        bundle.putString("filter", snowReportType);
        final ResortConditions fragment = new ResortConditions();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortConditions");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same flow as the conditions menu, but using installation reports and ending in
     * openInstalationsSection.
     */
    public void openInstalationsSectionMenu(final CoorpResortMenuItem menuItem, final FragmentManager fm, final Context context){
        DataBaseHelperBratadexRTDATA dbHelperBratadexRTData = DataBaseHelperBratadexRTDATA.getInstance(context);
        final ArrayList<String> arrayInstalationsReports = dbHelperBratadexRTData.getInstalationsReports();
        options.clear();
        for(String scheme : arrayInstalationsReports){
            String title = DataBaseHelperStrings.getInstance(context).getString(context, scheme);
            options.add(title);
        }

        if(options.size() > 1) {
            CharSequence[] items = options.toArray(new CharSequence[options.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    openInstalationsSection(menuItem, fm, context, arrayInstalationsReports.get(which));
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            openInstalationsSection(menuItem, fm, context, "");
        }
    }

    /**
     * Asks the database for the tabs of the given report type. Exactly one tab opens
     * ResortInstalations for that single type; zero or several open the tabbed Instalations
     * screen. Both branches use the tag "fragmentResortInstalations", so a lookup by that tag
     * finds whichever was shown last. Example: tabs ["lift"] open ResortInstalations with type
     * "lift".
     */
    public void openInstalationsSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context, String reportType){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        ArrayList<String> types = new ArrayList<String>();
        DataBaseHelperBratadexRTDATA dbHelperBratadexRTData = DataBaseHelperBratadexRTDATA.getInstance(context);
        types = dbHelperBratadexRTData.getInstalationsTabs(reportType, context);
        if(types.size() == 1){
            Bundle b = new Bundle();
            b.putString("type", types.get(0));
            b.putString("report_type", reportType);
            final ResortInstalations fragment = new ResortInstalations();
            fragment.setArguments(b);
            ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
            ft.addToBackStack(null);
            ft.commit();
        }else{
            bundle.putString("title", menuItem.getTitle());
            bundle.putString("reportFilter", reportType);
            final Instalations fragment = new Instalations();
            fragment.setArguments(bundle);
            ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Lifts always open ResortInstalations for the type "lift". The title comes from the res
     * field, not from the context argument.
     */
    public void openLiftsSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("type", "lift");
        bundle.putString("title", res.getString(R.string.LAB_LIFTS));
        final ResortInstalations fragment = new ResortInstalations();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Starts ForecastActivity from the stored activity with the item's title as FORECAST_TITLE.
     * overridePendingTransition(0, 0), called right after startActivity, suppresses the switch
     * animation.
     */
    public void openMeteoSection(CoorpResortMenuItem menuItem, FragmentManager fm){
		Intent forecast = new Intent(activity, ForecastActivity.class);
        forecast.putExtra("FORECAST_TITLE", menuItem.getTitle());
		activity.startActivity(forecast);
		activity.overridePendingTransition(0, 0);
    }

    public void openWebcamsSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        // Connectivity is checked before any transaction begins, and WebcamsList receives the
        // title through its factory method.
        if (Utils.isInternetActive(context)) {
            FragmentTransaction ft = fm.beginTransaction();
			final WebcamsList fragment = WebcamsList.newInstance(menuItem.getTitle());
            ft.replace(R.id.main_container, fragment, "fragmentWebcamsList");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(context, R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }

    public void openSocialNetworksSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String currentLang = Utils.getLang(context);
        // The social feed URL is built from the language and resort id, then decorated with the
        // common Bratadex query parameters.
        String url = "https://www.snowapp.example/"+currentLang+"/default/webview/social/id_resort/"+Globalvariables.getIdResort();
        url = HTTPFunctions.getUrlWithMainBratadexParams(url, context);
        // Example: language "en" and resort id 12 give a path ending in
        // /en/default/webview/social/id_resort/12, before the shared parameters are appended.
        bundle.putString("title", menuItem.getTitle());
        String screenName = "Real Time - Social Media List";
        bundle.putString("screenName", screenName);
        bundle.putString("url", url);
        final WebviewGeneral webviewGeneral = new WebviewGeneral();
        webviewGeneral.setArguments(bundle);
        ft.replace(R.id.main_container, webviewGeneral, "fragmentSocialNetworks");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same URL pattern as the social section with events in the path. It also passes
     * screenNameDetail alongside the list screen name.
     */
    public void openEventsSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String currentLang = Utils.getLang(context);
        String url = "https://www.snowapp.example/"+currentLang+"/default/webview/events/id_resort/"+Globalvariables.getIdResort();
        url = HTTPFunctions.getUrlWithMainBratadexParams(url, context);
        bundle.putString("title", menuItem.getTitle());
        String screenName = "Real Time - Event List";
        bundle.putString("screenName", screenName);
        bundle.putString("url", url);
        bundle.putString("screenNameDetail", "Real Time - Event Detail");
        final WebviewGeneral webviewGeneral = new WebviewGeneral();
        webviewGeneral.setArguments(bundle);
        ft.replace(R.id.main_container, webviewGeneral, "fragmentAgenda");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The news link comes from Globalvariables and is decorated with the shared query parameters,
     * with openInApp set true. Its tag fragmentSocialNetworks is shared with the social and FGC
     * weather sections, so a lookup by that tag can return any of them.
     */
    public void openNewsSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String link = Globalvariables.getNewsUrl();
        link = HTTPFunctions.getUrlWithMainBratadexParams(link, context);
        bundle.putString("title", menuItem.getTitle());
        bundle.putString("screenName", "Content - News");
        boolean openInApp = true;
        bundle.putBoolean("openInApp", openInApp);
        bundle.putString("url", link);
        final WebviewGeneral webviewGeneral = new WebviewGeneral();
        webviewGeneral.setArguments(bundle);
        ft.replace(R.id.main_container, webviewGeneral, "fragmentSocialNetworks");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Summer version of openNewsSection that reads getNewsSummerUrl instead.
     */
    public void openNewsSummerSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String link = Globalvariables.getNewsSummerUrl();
        link = HTTPFunctions.getUrlWithMainBratadexParams(link, context);
        bundle.putString("title", menuItem.getTitle());
        bundle.putString("screenName", "Content - News");
        boolean openInApp = true;
        bundle.putBoolean("openInApp", openInApp);
        bundle.putString("url", link);
        final WebviewGeneral webviewGeneral = new WebviewGeneral();
        webviewGeneral.setArguments(bundle);
        ft.replace(R.id.main_container, webviewGeneral, "fragmentSocialNetworks");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Custom Tab for the winter agenda link when online, otherwise a long toast; no analytics hit
     * is sent.
     */
    public void openExternalEventsSection(Context context){
        if (Utils.isInternetActive(context)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color));
            builder.addDefaultShareMenuItem();
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(Globalvariables.getAgendaLink()));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Summer version of the agenda tab, reading getAgendaLinkSummer.
     */
    public void openExternalEventsSummerSection(Context context){
        if (Utils.isInternetActive(context)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color));
            builder.addDefaultShareMenuItem();
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(Globalvariables.getAgendaLinkSummer()));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each paper-map opener passes a fixed key to StaticMapOnline together with the item title:
     * "wintermap", "summermap", "hikingmap", "bikepark", "mountainpark", "trailmap" or
     * "runningmap".
     */
    public void openSlopesPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "wintermap";
        String url = argument;
        bundle.putString("key", url);
        bundle.putString("title", menuItem.getTitle());
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentSlopesPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openSummerPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "summermap";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentSummerPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shares the tag fragmentSummerPaperMap with the summer map opener, so a lookup by that tag
     * returns whichever of the two was shown last.
     */
    public void openSummerHikingMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "hikingmap";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentSummerPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openBikeParkPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "bikepark";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentBikeParkPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openMountainPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "mountainpark";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentMountainParkPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openTrailPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "trailmap";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentTrailPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRunningPaperMapSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String argument = "runningmap";

        bundle.putString("title", menuItem.getTitle());
        String url = argument;

        bundle.putString("key", url);
        final StaticMapOnline fragment = new StaticMapOnline();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentRunningPaperMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens POITabs with only a title, whereas the services and activities openers pass filter
     * arguments to the same fragment.
     */
    public void openPoisSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", menuItem.getTitle());
        final POITabs fragment = new POITabs();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentPois");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Promos take no title, and the same opener serves PROMOS_ID and PROMOS_SUMMER_ID.
     */
    public void openPromosSection(FragmentManager fm){
        final PromosList mfragment = new PromosList();
        FragmentTransaction ftn = fm.beginTransaction();
        ftn.replace(R.id.main_container, mfragment, "fragmentPromos");
        ftn.addToBackStack(null);
        ftn.commit();
    }

    public void openShopSection(String title, Context context){
        sendScreenNameToAnalytics("External - Resort Shop", context);
        Utils.startChromeActivity(Globalvariables.getShopUrl(), context);
    }

    public void openShopSummerSection(String title, Context context){
        sendScreenNameToAnalytics("External - Resort Shop", context);
        Utils.startChromeActivity(Globalvariables.getShopUrlSummer(), context);
    }

    public void openSenderismeFamiliar(Context context){
        sendScreenNameToAnalytics("External - Senderisme familiar", context);
        Utils.startChromeActivity(Globalvariables.getSenderismeFamiliar(), context);
    }

    /**
     * Sets filterShops to true, with selectedTab and position both 1. The same opener serves
     * winter and summer services.
     */
    public void openServicesSection(CoorpResortMenuItem menuItem, FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundles = new Bundle();
        bundles.putBoolean("filterShops", true);
        bundles.putInt("selectedTab", 1);
        bundles.putInt("position", 1);
        bundles.putString("title", menuItem.getTitle());
        final POITabs fragment = new POITabs();
        fragment.setArguments(bundles);
        ft.replace(R.id.main_container, fragment, "fragmentShops");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The four route openers differ only in the type string ("no-bikepark", "bikepark", "walking"
     * or "running"), and all use the tag fragmentRoutesList.
     */
    public void openRoutesSection(FragmentManager fm){
        Bundle bundleRoutesList = new Bundle();
        bundleRoutesList.putString("type", "no-bikepark");
        FragmentTransaction ft = fm.beginTransaction();
        RoutesList fragment = new RoutesList();
        fragment.setArguments(bundleRoutesList);
        ft.replace(R.id.main_container, fragment, "fragmentRoutesList");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRoutesBikeTrialSection(FragmentManager fm){
        Bundle bundleRoutesList = new Bundle();
        bundleRoutesList.putString("type", "bikepark");
        FragmentTransaction ft = fm.beginTransaction();
        RoutesList fragment = new RoutesList();
        fragment.setArguments(bundleRoutesList);
        ft.replace(R.id.main_container, fragment, "fragmentRoutesList");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRoutesWalkingSection(FragmentManager fm){
        Bundle bundleRoutesList = new Bundle();
        bundleRoutesList.putString("type", "walking");
        FragmentTransaction ft = fm.beginTransaction();
        RoutesList fragment = new RoutesList();
        fragment.setArguments(bundleRoutesList);
        ft.replace(R.id.main_container, fragment, "fragmentRoutesList");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRoutesRunningSection(FragmentManager fm){
        Bundle bundleRoutesList = new Bundle();
        bundleRoutesList.putString("type", "running");
        FragmentTransaction ft = fm.beginTransaction();
        RoutesList fragment = new RoutesList();
        fragment.setArguments(bundleRoutesList);
        ft.replace(R.id.main_container, fragment, "fragmentRoutesList");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same bundle as the timed-routes branch of showInteractuaDialog.
     */
    public void openVirtualRacesSection(FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        b.putString("title", context.getResources().getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT_TITLE) + " " + SharedPreferencesHelper.getInstance(context).getString("nameResort", ""));
        b.putString("userName", "");
        b.putString("types", "'skimo'");
        b.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
        String screenName = "Gamification - Timed routes List";
        b.putString("screenName", screenName);
        final Challenges fragment = new Challenges();
        fragment.setArguments(b);
        ft.replace(R.id.main_container, fragment, "fragmentChallenges");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Needs connectivity. Before showing the timeline, it writes true to the "media" and "tracks"
     * keys of the default shared preferences with apply(), which saves in the background. Any
     * earlier values under those keys are therefore replaced on every visit.
     */
    public void openTimelineSection(FragmentManager fm, Context context){
        if (Utils.isInternetActive(context)) {
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isProfileView", false);
            bundle.putString("type", "others");
            bundle.putString("title", context.getResources().getString(R.string.LAB_TITLE_TIMELINE));
            bundle.putBoolean("specificResort", true);
            bundle.putBoolean("filterActive", true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putBoolean("media", true);
            editor.putBoolean("tracks", true);
            editor.apply();
            final Timeline fragment = new Timeline();
            fragment.setArguments(bundle);
            ft.replace(R.id.main_container, fragment, "fragmentTimelineProfile");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Online only; the bundle matches the rankings branch of showInteractuaDialog.
     */
    public void openLeaderBoardsSection(FragmentManager fm, Context context){
        if (Utils.isInternetActive(context)) {
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("filterWithResortId", true);
            bundle.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
            bundle.putString("username", SharedPreferencesHelper.getInstance(context).getString("username", ""));
            final Rankings fragment = new Rankings();
            fragment.setArguments(bundle);
            ft.replace(R.id.main_container, fragment, "fragmentRankings");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the 3D map URL with an implicit ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException when no installed app can handle it.
     */
    public void open3DMapSection(String title, Context context){
        sendScreenNameToAnalytics("Content - Mapa 3D", context);
        String link = Globalvariables.getMapa3DUrl();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }

    public void open3DMapSectionSummer(Context context){
        sendScreenNameToAnalytics("Content - Mapa 3D Summer", context);
        String link = Globalvariables.getMapa3DUrlSummer();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }

    /**
     * Reads the resort coordinates as strings from SharedPreferencesHelper and parses them with
     * Double.valueOf, with "0.0" as the default for each.
     */
    public void openHowToGetSection(Context context){
        SharedPreferencesHelper sharedPreferenceHelper = SharedPreferencesHelper.getInstance(context);
        double latResort = Double.valueOf(sharedPreferenceHelper.getString("resortLat", "0.0"));
        double lngResort = Double.valueOf(sharedPreferenceHelper.getString("resortLng", "0.0"));
        // A value of zero on either coordinate counts as unset, because the defaults parse to
        // exactly 0. Example: "42.5" and "1.5" give coord "42.5,1.5" and the navigation URI
        // google.navigation:q=42.5,1.5.
        if(latResort != 0.0 && lngResort != 0){
            String coord = latResort + "," + lngResort;
            if (Utils.isGoogleMapsInstalled(context)){
                Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coord));
                // FLAG_ACTIVITY_NEW_TASK lets the navigation intent start even when context is not
                // an Activity.
                locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(locationIntent);
            }else{
                // Without Google Maps installed, the user is sent to its store listing through a
                // market URI rather than to another map.
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(storeIntent);
            }
        }else{
            Toast.makeText(context, R.string.SN_UNVAILABLE, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The summer and winter video links both send the same screen name and open in an external app
     * through an implicit view intent.
     */
    public void openVideosLinkSummer(Context context) {
        sendScreenNameToAnalytics("Content - Videos", context);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(Globalvariables.getVideosLinkSummer()));
        context.startActivity(browserIntent);
    }

    public void openVideosLink(Context context) {
        sendScreenNameToAnalytics("Content - Videos", context);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(Globalvariables.getVideosLink()));
        context.startActivity(browserIntent);
    }

    /**
     * Used for the videos ids and both multimedia ids; the title is the only argument passed.
     */
    public void openVideosSection(String title, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        final VideosGalleryList mfragment = new VideosGalleryList();
        Bundle b = new Bundle();
        b.putString("title", title);
        mfragment.setArguments(b);
        ft.replace(R.id.main_container, mfragment, "fragmentVideos");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Uses the context field for the analytics hit and the activity field for the browser launch.
     */
    public void openBikeParkState(){
        sendScreenNameToAnalytics("Content - Bike Park Conditions", context);
        Utils.startChromeActivity(Globalvariables.getLesanglesBikeparkState(), activity);
    }

    /**
     * The title key is written twice, and the later putString with the given title replaces the
     * LAB_ACTIVITIES text, so the caller's title is what POITabs receives.
     */
    public void openActivitiesSection(FragmentManager fm, Context context, String title){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundles = new Bundle();
        bundles.putBoolean("filterPois", false);
        bundles.putString("title", context.getResources().getString(R.string.LAB_ACTIVITIES));
        bundles.putBoolean("filterActivities", true);
        bundles.putInt("selectedTab", 1);
        bundles.putBoolean("filterSlopes", false);
        bundles.putInt("position", 1);
        bundles.putInt("consulta", 5);
        bundles.putString("title", title);
        final POITabs fragment = new POITabs();
        fragment.setArguments(bundles);
        ft.replace(R.id.main_container, fragment, "fragmentActivities");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openMapResortSection(){}

    public void openMapResortSectionSummer(){}

    public void openPoisSection(){}

    public void openSlalomForMotionSection(){}

    public void openBitlletsCremallera(Context context){
        sendScreenNameToAnalytics("External - Cremallera combinats", context);
        Utils.startChromeActivity(Globalvariables.getBilletsCremallera(), context);
    }

    public void openBateigSenderisme(Context context){
        sendScreenNameToAnalytics("External - Bateig senderisme", context);
        Utils.startChromeActivity(Globalvariables.getBateigSenderisme(), context);
    }

    public void openBookingOthersSection(Context context){
        sendScreenNameToAnalytics("External - Other Bookings", context);
        Utils.startChromeActivity(Globalvariables.getBookingLinkOthersSummer(), context);
    }

    public void openBookingSection(){

    }

    /**
     * No analytics and no connectivity check; the playlist URL opens through an implicit view
     * intent.
     */
    public void openSpotifySection(Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(Globalvariables.getSpotifyPlaylist()));
        context.startActivity(browserIntent);
    }

    /**
     * PreNavigator is shown without arguments.
     */
    public void openNavigatorSection(FragmentManager fm){
        FragmentTransaction ft = fm.beginTransaction();
        PreNavigator mfragment = new PreNavigator();
        ft.replace(R.id.main_container, mfragment, "fragmentPreNavigator");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openAlpifySection(){
    }

    /**
     * The winter and summer reservation openers send the same screen name and differ only in the
     * URL getter.
     */
    public void openReservesSection(String title, Context context){
        sendScreenNameToAnalytics("External - Reservations", context);
        Utils.startChromeActivity(Globalvariables.getReservationsUrl(), context);
    }

    public void openReservesSummerSection(String title, Context context){
        sendScreenNameToAnalytics("External - Reservations", context);
        Utils.startChromeActivity(Globalvariables.getReservationsUrlSummer(), context);
    }

    public void openTicketsSection(){}
    public void openSnowParkSection(){}

    /**
     * Shows a Page fragment for a reference string, with the caller choosing the title, tag and
     * screen name. The mainFM parameter shadows the field of the same name, so the caller's
     * manager is used. Several openSection cases build the reference by appending the resort id;
     * for example, id 7 gives "npy-infos-pratiques-7".
     */
    public void openArticleOffline(String section, String reference, String fragmentTag, String screenName, FragmentManager mainFM){
        FragmentTransaction ft = mainFM.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("reference", reference);
        bundle.putString("title", section);
        bundle.putString("screenName", screenName);
        Page fragment = new Page();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, fragmentTag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Facilities list filtered to both the "bikepark" and "lift" types through a serializable
     * ArrayList. The title is always LAB_FACILITIES, whatever the item's title is.
     */
    public void openBikeParkSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundles = new Bundle();
        bundles.putString("title", context.getResources().getString(R.string.LAB_FACILITIES));
        ArrayList<String> types = new ArrayList<String>();
        types.add("bikepark");
        types.add("lift");
        bundles.putSerializable("filter", types);
        final Instalations fragment = new Instalations();
        fragment.setArguments(bundles);
        ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The reference is "info_bikepark_" followed by the resort id; for example, id 7 gives
     * "info_bikepark_7".
     */
    public void openBikeParkInfoSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        sendScreenNameToAnalytics("Bike Park Info/Conditions", context);
        bundle.putString("title", menuItem.getTitle());
        bundle.putString("reference", "info_bikepark_"+Globalvariables.getIdResort());
        Page fragment = new Page();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fraginfoBikepark");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Chooses three labels when virtual races exist and two otherwise. showInteractuaDialog maps
     * indexes 0, 1 and 2 to timeline, rankings and timed routes, so the label order here must
     * match that mapping.
     */
    public void openInteractuaSection(final Context context, final FragmentManager fm){
        final Resources res = context.getResources();
        final CharSequence[] winter_items = { res.getString(R.string.LAB_TITLE_TIMELINE),
                res.getString(R.string.LAB_PROFILE_ICON_LEADERBOARDS),
                res.getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT)};
        final CharSequence[] summer_items = { res.getString(R.string.LAB_TITLE_TIMELINE),
                res.getString(R.string.LAB_PROFILE_ICON_LEADERBOARDS)};
        if(Globalvariables.isHasVirtualRaces()) {
            showInteractuaDialog(winter_items, fm, context);
        }else{
            showInteractuaDialog(summer_items, fm, context);
        }
    }

    /**
     * The resort web page opens in WebviewGeneral with the URL from Globalvariables; WEB_ID and
     * WEB_SUMMER_ID both land here.
     */
    public void openWebSection(FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", context.getString(R.string.LAB_RESORT_WEB));
        bundle.putString("screenName", "Content - Resort Web");
        bundle.putString("url", Globalvariables.getWebUrl());
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortWeb");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Always targets the manager given at construction, because it uses the mainFM field. Every
     * in-app ORSA link goes through here with openInApp set true and the tag fragmentResortWeb,
     * which it shares with openWebSection.
     */
    public void openWebWiewInApp(String url, String title, String screenName) {
        FragmentTransaction ft = mainFM.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("screenName", screenName);
        bundle.putString("url", url);
        bundle.putBoolean("openInApp", true);
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortWeb");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Titled with the stored resort name; the winter and summer description openers differ only in
     * the URL getter.
     */
    public void openDescriptionSection(FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", SharedPreferencesHelper.getInstance(context).getString("nameResort", ""));
        String screenName = "Content - Resort Description";
        bundle.putString("screenName", screenName);
        bundle.putString("url", Globalvariables.getDescriptionUrl());
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortDescription");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openDescriptionSummerSection(FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("title", SharedPreferencesHelper.getInstance(context).getString("nameResort", ""));
        String screenName = "Content - Resort Description";
        bundle.putString("screenName", screenName);
        bundle.putString("url", Globalvariables.getDescriptionUrlSummer());
        final WebviewGeneral fragment = new WebviewGeneral();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "fragmentResortDescription");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the roads-state URL in an external app after sending the analytics hit.
     */
    public void openCarreterasSection(Context context){
        sendScreenNameToAnalytics("Content - Estado de las carreteras", context);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globalvariables.getRoadsStateUrl()));
        context.startActivity(browserIntent);
    }

    /**
     * Unlike the other Page openers, it also passes a database key, "appData", together with the
     * fixed reference.
     */
    public void openCanturSection(FragmentManager fm, Context contex){
        Bundle bundles;
        bundles = new Bundle();
        bundles.putString("title", contex.getResources().getString(R.string.ALTO_CAMPOO_LAB_CANTUR));
        bundles.putString("reference", "altocampoo-cantur");
        bundles.putString("database", "appData");
        final Page fragment = new Page();
        fragment.setArguments(bundles);
        FragmentTransaction ft2 = fm.beginTransaction();
        ft2.replace(R.id.main_container, fragment, "fragmentMoreInfo");
        ft2.addToBackStack(null);
        ft2.commit();
    }

    /**
     * Reads seasonMode (default "winter") through the activity field. Only the exact value
     * "summer" selects the summer reference; any other value selects the winter one.
     */
    public void openOrsaKartor(FragmentManager fm, Context context){
        Bundle bundles;
        bundles = new Bundle();
        bundles.putString("title", context.getResources().getString(R.string.ORSA_KARTOR));
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(activity);
        if(sharedPreferencesHelper.getString("seasonMode", "winter").equals("summer")) {
            bundles.putString("reference", "orsa_kartor_summer");
        }else{
            bundles.putString("reference", "orsa_kartor");
        }
        String screenName = "Content - Resort Plan";
        bundles.putString("screenName", screenName);
        final Page fragment = new Page();
        fragment.setArguments(bundles);
        FragmentTransaction ft2 = fm.beginTransaction();
        ft2.replace(R.id.main_container, fragment, "fragmentMoreInfo");
        ft2.addToBackStack(null);
        ft2.commit();
    }


    /**
     * Builds its URL directly, with the language both in the path and in a lang query, and without
     * the shared parameters that the social and events URLs get. Example: language "es" and resort
     * id 3 give a path /es/webview/fgc/meteo?resort=3&lang=es. It reuses the social screen name
     * and tag.
     */
    public void openMeteoFGCSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        String currentLang = Utils.getLang(context);
        String url = "http://www.snowapp.example/"+currentLang+"/webview/fgc/meteo?resort="+Globalvariables.getIdResort()+"&lang="+Utils.getLang(context);
        bundle.putString("title", menuItem.getTitle());
        String screenName = "Real Time - Social Media List";
        bundle.putString("screenName", screenName);
        bundle.putString("url", url);
        final WebviewGeneral webviewGeneral = new WebviewGeneral();
        webviewGeneral.setArguments(bundle);
        ft.replace(R.id.main_container, webviewGeneral, "fragmentSocialNetworks");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Two fixed choices: index 0 shows ResortConditions with an empty filter, and index 1 shows
     * Instalations filtered to slopes and lifts. Each branch begins its own transaction inside the
     * click handler, so nothing is left open when neither matches.
     */
    public void openInstalationsFGCSection(final CoorpResortMenuItem menuItem, final FragmentManager fm, final Context context){
        final Resources res = context.getResources();
        CharSequence[] items;
        items = new CharSequence[] {
                res.getString(R.string.LAB_SNOW_NEWSLETTER),
                res.getString(R.string.LAB_SLOPES_LIFTS)};


        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", res.getString(R.string.LAB_SNOW_NEWSLETTER));
                    bundle.putString("filter", "");
                    final ResortConditions fragment = new ResortConditions();
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_container, fragment, "fragmentResortConditions");
                    ft.addToBackStack(null);
                    ft.commit();
                }else if (which == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", res.getString(R.string.LAB_SLOPES_LIFTS));
                    ArrayList<String> types = new ArrayList<String>();
                    types.add("slope");
                    types.add("lift");
                    bundle.putSerializable("filter", types);
                    final Instalations fragment = new Instalations();
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_container, fragment, "fragmentResortInstalations");
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        android.support.v7.app.AlertDialog alert = builderSingle.create();
        alert.show();
    }

    /**
     * Four fixed choices. A transaction begins on every tap, but only the map (0) and POI (2)
     * branches commit it. Index 1 opens the 3D map URL, and index 3 hands over to
     * openHowToGetSection. The map here gets no title, and POITabs gets no arguments.
     */
    public void openUbicatFGCSection(CoorpResortMenuItem menuItem, final FragmentManager fm, final Context context){
        final Resources res = context.getResources();
        CharSequence[] items;
        items = new CharSequence[] {
                res.getString(R.string.SN_labPaperMap),
                res.getString(R.string.LAB_MENU_3DMAP),
                res.getString(R.string.FGC_LAB_POIS),
                res.getString(R.string.LAB_GET_DIRECTIONS)};


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                FragmentTransaction ft = fm.beginTransaction();
                if (which == 0) {
                    String argument = "wintermap";
                    String url = argument;
                    bundle.putString("key", url);
                    StaticMapOnline fragment = new StaticMapOnline();
                    fragment.setArguments(bundle);
                    ft.replace(R.id.main_container, fragment, "fragmentStaticMapOnline");
                    ft.addToBackStack(null);
                    ft.commit();
                }else if (which == 1) {
                    String screenName = "Content - Mapa 3D";
                    sendScreenNameToAnalytics(screenName, context);
                    String link = Globalvariables.getMapa3DUrl();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    context.startActivity(browserIntent);
                }else if (which == 2) {
                    final POITabs fragment = new POITabs();
                    ft.replace(R.id.main_container, fragment, "fragmentPois");
                    ft.addToBackStack(null);
                    ft.commit();
                }else if (which == 3) {
                    openHowToGetSection(context);
                }

            }
        });
        AlertDialog alert = builderSingle.create();
        alert.show();

    }

    /**
     * Lower-cases the whole string, splits it on single spaces, upper-cases the first character of
     * each piece and appends a space after every piece. Example: "hello WORLD" becomes "Hello
     * World " with a trailing space.
     */
    public String capitalizeString(String s){
        String[] strArray = s.toLowerCase().split(" ");
        StringBuilder builder = new StringBuilder();
        for (String str : strArray) {
            String cap = str.substring(0, 1).toUpperCase() + str.substring(1);
            builder.append(cap + " ");
        }
        return builder.toString();
    }

    /**
     * With exactly one submenu entry, it opens that entry directly. For any other size, including
     * zero, it lists the titles in an adapter-backed dialog and maps the tapped position back into
     * submenuList, so the two share the same order.
     */
    public void openSubmenu(CoorpResortMenuItem coorpResortMenuItem, final FragmentManager fm, final Context context) {
        final ArrayList<CoorpResortMenuItem> submenuList = coorpResortMenuItem.subMenu;
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        if(submenuList.size() != 1) {
            for (CoorpResortMenuItem menuItem : submenuList) {
                arrayAdapter.add(menuItem.getTitle());
            }

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CoorpResortMenuItem menuItem = submenuList.get(which);
                    openSection(menuItem, fm, context);
                }
            });

            AlertDialog alert = builderSingle.create();
            alert.show();
        }else{
            CoorpResortMenuItem subItem = submenuList.get(0);
            openSection(subItem, fm, context);
        }
    }

    /**
     * Central dispatch: switches on the item id and calls one opener per id. Winter and summer
     * twins often share an opener, as with the timeline, rankings, routes, POIs, services, videos
     * and web items. Ids with no case, such as BANNER_ID or the brand-specific commerce ids, fall
     * to the default branch and only log.
     */
    public void openSection(CoorpResortMenuItem menuItem, FragmentManager fm, Context context){
        Log.i("General", "Item Id: " + menuItem.getId());
        switch(menuItem.getId()){
            case BILLETS_CREMALLERA_ID:
                openBitlletsCremallera(context);
                break;
            case BATEIG_SENDERISME_ID:
                openBateigSenderisme(context);
                break;
            case INFOS_PRACTIQUES_HORAIRES_ID:
                // The reference is a fixed prefix plus the resort id. INFO_PRACTIQUES below builds
                // the same reference under a different tag.
                openArticleOffline(menuItem.getTitle(), "npy-horaires-tarifs-remontes-"+Globalvariables.getIdResort(),
                        "HorairesInfoPractiques", "", fm);
                break;

            case INFOS_PRACTIQUES_INFO_ID:
                openArticleOffline(menuItem.getTitle(), "npy-infos-pratiques-"+Globalvariables.getIdResort(),
                        "InfoInfosPractiques", "", fm);
                break;

            case SENDERISME_FAMILIAR_ID:
                openSenderismeFamiliar(context);
                break;

            case CARRETERAS_ID:
                openCarreterasSection(context);
                break;

            case CANTUR_ID:
                openCanturSection(fm, context);
                break;

            case DESCRIPTION_ID:
                openDescriptionSection(fm, context);
                break;

            case DESCRIPTION_SUMMER_ID:
                openDescriptionSummerSection(fm, context);
                break;

            case FORFAITS_ID:
                openForfaitsSection(menuItem.getTitle(), fm, context);
                break;

            case MULTIMEDIA_ID:
                openVideosSection(menuItem.getTitle(), fm, context);
                break;

            case FORFAITS_SUMMER_ID:
                openForfaitsSummerSection(menuItem.getTitle(), fm, context);
                break;

            case RESORT_CONDITIONS_ID:
                // Conditions and installations go through their menu methods, which may show a
                // report picker first.
                openResortConditionsSectionMenu(fm, menuItem, context);
                break;

            case SHOP_ID:
                openShopSection(menuItem.getTitle(), context);
                break;

            case SHOP_SUMMER_ID:
                openShopSummerSection(menuItem.getTitle(), context);
                break;

            case PROMOS_SUMMER_ID:
                openPromosSection(fm);
                break;

            case INSTALATIONS_ID:
                openInstalationsSectionMenu(menuItem, fm, context);
                break;

            case LIFTS_ID:
                openLiftsSection(menuItem, fm, context);
                break;

            case METEO_ID:
                Log.i("General", "Item Id: " + menuItem.getId());
                openMeteoSection(menuItem, fm);
                break;

            case WEBCAMS_SUMMER_ID:
                // WEBCAMS_ID and WEBCAMS_SUMMER_ID share one opener and one online check.
                openWebcamsSection(menuItem, fm, context);
                break;

            case WEBCAMS_ID:
                openWebcamsSection(menuItem, fm, context);
                break;

            case SOCIAL_NETWORKS_ID:
                openSocialNetworksSection(menuItem, fm, context);
                break;

            case EXTERNAL_EVENTS_ID:
                openExternalEventsSection(context);
                break;

            case NEWS_ID:
                openNewsSection(menuItem, fm, context);
                break;

            case NEWS_ID_SUMMER:
                openNewsSummerSection(menuItem, fm, context);
                break;

            case EVENTS_ID:
                openEventsSection(menuItem, fm, context);
                break;

            case EVENTS_SUMMER_ID:
                // Summer events reuse the winter events opener, so both load the same events URL
                // for the current resort.
                openEventsSection(menuItem, fm, context);
                break;

            case EXTERNAL_EVENTS_SUMMER_ID:
                openExternalEventsSummerSection(context);
                break;


            case PROMOS_ID:
                openPromosSection(fm);
                break;

            case SLOPES_PAPER_MAP_ID:
                openSlopesPaperMapSection(menuItem, fm);
                break;

            case SUMMER_PAPER_MAP_ID:
                openSummerPaperMapSection(menuItem, fm);
                break;

            case SUMMER_HIKING_MAP_ID:
                openSummerHikingMapSection(menuItem, fm);
                break;

            case BIKEPARK_PAPER_MAP_ID:
                openBikeParkPaperMapSection(menuItem, fm);
                break;

            case MAPRESORT_ID:
                openMapResortSection();
                break;

            case MAPRESORT_ID_SUMMER:
                openMapResortSectionSummer();
                break;

            case MOUNTAIN_PAPER_MAP_ID:
                openMountainPaperMapSection(menuItem, fm);
                break;

            case TRAIL_PAPER_MAP_ID:
                openTrailPaperMapSection(menuItem, fm);
                break;

            case RUNNING_PAPER_MAP_ID:
                openRunningPaperMapSection(menuItem, fm);
                break;

            case POIS_ID:
                openPoisSection(menuItem, fm);
                break;

            case POIS_SUMMER_ID:
                openPoisSection(menuItem, fm);
                break;

            case SERVICES_ID:
                openServicesSection(menuItem, fm);
                break;
            case SERVICES_SUMMER_ID:
                openServicesSection(menuItem, fm);
                break;

            case ROUTES_ID:
                openRoutesSection(fm);
                break;

            case ROUTES_SUMMER_ID:
                openRoutesSection(fm);
                break;

            case INTERACTUA_ID:
                openInteractuaSection(context, fm);
                break;

            case VIRTUAL_RACES_ID:
                openVirtualRacesSection(fm, context);
                break;

            case VIRTUAL_RACES_SUMMER_ID:
                openVirtualRacesSection(fm, context);
                break;

            case TIMELINE_ID:
                openTimelineSection(fm, context);
                break;

            case TIMELINE_SUMMER_ID:
                openTimelineSection(fm, context);
                break;

            case WEB_ID:
                openWebSection(fm, context);
                break;

            case WEB_SUMMER_ID:
                openWebSection(fm, context);
                break;

            case LEADERBOARDS_ID:
                openLeaderBoardsSection(fm, context);
                break;

            case RANKINGS_SUMMER_ID:
                openLeaderBoardsSection(fm, context);
                break;

            case MAP_3D_ID:
                open3DMapSection(menuItem.getTitle(), context);
                break;

            case MAP_3D_SUMMER_ID:
                open3DMapSectionSummer(context);
                break;

            case HOW_TO_GET_ID:
                openHowToGetSection(context);
                break;

            case VIDEOS_ID:
                openVideosSection(menuItem.getTitle(), fm, context);
                break;

            case VIDEOS_SUMMER_ID:
                openVideosSection(menuItem.getTitle(), fm, context);
                break;

            case ACTIVITIES_ID:
                openActivitiesSection(fm, context, menuItem.getTitle());
                break;

            case ACTIVITIES_SUMMER_ID:
                openActivitiesSection(fm, context, menuItem.getTitle());
                break;

            case DESCRIPTION_SKIPORTILLO_ID:
                // These cases use openArticleOffline with fixed references. VALLENEVADO_INFO_ID
                // and CERROCASTOR_INFO_ID pass a literal title instead of the item's title.
                openArticleOffline(menuItem.getTitle(), "skiportillo-resort-description", "SkiPortilloInfo",
                        "Content - Resort Description", fm);
                break;

            case VALLENEVADO_INFO_ID:
                openArticleOffline("Valle Nevado", "vallenevado-info", "ValleNevadoInfo",
                        "Content - Resort Description", fm);
                break;

            case VALLENEVADO_PIONEROS_ID:
                openPioneros(menuItem.getTitle(), fm);
                break;

            case CERROCASTOR_INFO_ID:
                openArticleOffline("Cerro Castor", "cerrocastor-info", "CerroCastorInfo",
                        "Content - Resort Description", fm);
                break;

            case CERROCASTOR_NORMAS_FIS:
                openArticleOffline(menuItem.getTitle(), "cerrocastor-normasconducta", "CerroCastorNormasFIS",
                        "Content - Normas de Conducta FIS", fm);
                break;

            case GENERALI_ID:
                openGeneraliSection(fm, context);
                break;

            case INFO_PRACTIQUES:
                openArticleOffline(menuItem.getTitle(), "npy-infos-pratiques-"+Globalvariables.getIdResort(),
                        "InfoPractiques", "", fm);
                break;

            case PASS_MULTISITES:
                openMultisitesPass(context);
                break;

            case ACTIVITIES_NPY_ID:
                openArticleOffline(menuItem.getTitle(), "npy-activites-"+Globalvariables.getIdResort(),
                        "ActivitiesSummer", "", fm);
                break;

            case TOUR_DE_FRANCE_ID:
                openArticleOffline(menuItem.getTitle(), "npy-tour-France-2017-703",
                        "TourDeFrance", "", fm);
                break;

            case BIKE_PARK_ROUTES_SUMMER_NPY_ID:
                openRoutesSummerNPY(menuItem.getTitle(), fm, context);
                break;

            case BIKE_PARK_ID:
                openBikeParkSection(menuItem, fm, context);
                break;

            case BIKE_PARK_INFO_SUMMER_ID:
                openBikeParkInfoSection(menuItem, fm, context);
                break;

            case BIKE_PARK_MAP_SUMMER_ID:
                openBikeParkPaperMapSection(menuItem, fm);
                break;

            case BIKE_PARK_ROUTES_SUMMER_ID:
                openRoutesBikeTrialSection(fm);
                break;

            case BIKE_PARK_ROUTES_RUNNING_ID:
                openRoutesRunningSection(fm);
                break;

            case BIKE_PARK_ROUTES_WALKING_ID:
                openRoutesWalkingSection(fm);
                break;

            case BIKE_PARK_FACILITIES_SUMMER_ID:
                openBikeParkSection(menuItem, fm, context);
                break;

            case BIKE_PARK_STATE:
                openBikeParkState();
                break;

            case ALPIFY_ID:
                openAlpifySection();
                break;

            case NAVIGATOR_ID:
                openNavigatorSection(fm);
                break;

            case SPOTIFY_ID:
                openSpotifySection(context);
                break;

            case BOOKING_ID:
                openBookingSection();
                break;

            case RESERVES_ID:
                openReservesSection(menuItem.getTitle(), context);
                break;

            case RESERVES_SUMMER_ID:
                openReservesSummerSection(menuItem.getTitle(), context);
                break;

            case TICKETS_ID:
                openTicketsSection();
                break;

            case SNOW_PARK_ID:
                openSnowParkSection();
                break;

            case SLALOM_ID:
                openSlalomForMotionSection();
                break;

            case CREMALLERA_ID:
                openCremalleraSection(context);
                break;

            case MUNDIAL_ID:
                openMundialSection(context);
                break;

            case MULTIMEDIA_SUMMER_ID:
                openVideosSection(menuItem.getTitle(), fm, context);
                break;

            case BOOKING_LINK_OTHERS_SUMMER_ID:
                openBookingOthersSection(context);
                break;

            case PACK_NON_STOP_ID:
                openPackNonStop(context);
                break;

            case VIDEOS_LINK_SUMMER_ID:
                openVideosLinkSummer(context);
                break;

            case VIDEOS_LINK_ID:
                openVideosLink(context);
                break;

            case METEO_FGC_ID:
                openMeteoFGCSection(menuItem, fm, context);
                break;

            case INSTALATIONS_FGC_ID:
                openInstalationsFGCSection(menuItem, fm, context);
                break;

            case UBICAT_FGC_ID:
                openUbicatFGCSection(menuItem, fm, context);
                break;

            case ASTUN_ENCUESTA:
                // Each of the ASTUN cases goes through startChromeActivity with its own URL getter
                // and a fixed screen name.
                startChromeActivity(context, Globalvariables.getAstunEncuesta(),"Content - Encuesta");
                break;

            case ASTUN_CIRCUITO_CONDUCCION:
                startChromeActivity(context, Globalvariables.getCircuitoDeConduccionAstun(), "Content - Circuito de conducción");
                break;

            case ASTUN_A_DONDE_COMER:
                startChromeActivity(context, Globalvariables.getaDondeComerAstun(), "Content - Donde comer");
                break;

            case ASTUN_SNOWPARK:
                startChromeActivity(context, Globalvariables.getSnowParkAstun(), "Content - Snowpark");
                break;

            case ASTUN_ZONA_TRINEOS:
                startChromeActivity(context, Globalvariables.getZonaTrineosAstun(), "Content - Zona de trineos");
                break;

            case ASTUN_BUS:
                startChromeActivity(context, Globalvariables.getBusAstun(), "Content - BUSES");
                break;

            case ASTUN_HORARIS:
                startChromeActivity(context, Globalvariables.getHorariosAstun(), "Content - Horarios");
                break;

            case ASTUN_TELESILLA_VERANO:
                startChromeActivity(context, Globalvariables.getAstunTelesillaVerano(), "Content - Telesilla de verano");
                break;

            case CERROCASTOR_KIA_ID:
                openCerrocastorKIA(context);
                break;

            case CERROCASTOR_KRUNDI_ID:
                startChromeActivity(context, Globalvariables.getCerroCastorKrundi(), "Content - Krundi");
                break;

            case GROOMIG_ID:
                openGroomigSection(menuItem.getTitle(), fm);
                break;

            case ORSA_BARNENS_GRONKLITT:
                // The seasonal ORSA cases read seasonMode from the activity's preferences on every
                // tap. Only "summer" picks the summer URL; any other value, including a missing
                // one, picks the winter URL.
                if(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
                    openWebWiewInApp(Globalvariables.getOrsaBarnensGronklittSummer(), menuItem.getTitle(), "Content - orsa_barnens_gronklitt_summer");
                }else {
                    openWebWiewInApp(Globalvariables.getOrsaBarnersGronklit(), menuItem.getTitle(), "Content - orsa_barnens_gronklitt");
                }
                break;

            case ORSA_OPPETTIDER:
                if(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
                    // Both branches send the same screen name, so analytics cannot tell the summer
                    // and winter opening-hours views apart.
                    openWebWiewInApp(Globalvariables.getOrsaOppettiderSummer(), menuItem.getTitle(), "Content - orsa_oppettider");
                }else {
                    openWebWiewInApp(Globalvariables.getOrsaOppettider(), menuItem.getTitle(), "Content - orsa_oppettider");
                }
                break;

            case ORSA_AKTIVITETER:
                openWebWiewInApp(Globalvariables.getOrsaAktiviteter(), menuItem.getTitle(), "Content - orsa_aktiviteter");
                break;

            case ORSA_MAT_OCH_DRYCK:
                if(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
                    openWebWiewInApp(Globalvariables.getOrsaMatOchDryckSummer(), menuItem.getTitle(), "Content - orsa_mat_och_dryck_summer");
                }else {
                    openWebWiewInApp(Globalvariables.getOrsaMatOchDryck(), menuItem.getTitle(), "Content - orsa_mat_och_dryck");
                }
                break;

            case ORSA_SKIDSKOLA:
                // These three ids open a picker that appears only when at least two of its links
                // are set.
                openOrsaSkidskolaSection();
                break;

            case ORSA_ALPINT:
                openOrsaAlpintSection();
                break;

            case ORSA_LANGD:
                openOrsaLangdSection();
                break;

            case ORSA_KARTOR:
                openOrsaKartor(fm, context);
                break;

            case VALDESQUI_PARKING:
                startChromeActivity(context, Globalvariables.getValdesquiAparcamiento(), "Content - Reserva de Parking");
                break;

            case VALDESQUI_SKIPASS_RATES:
                startChromeActivity(context, Globalvariables.getValdesquiTarifas(), "Content - Tarifas");
                break;

            case BOOK_ACTIVITIES:
                // BOOK_ACTIVITIES opens the generic shop URL, the same one openShopSection uses.
                startChromeActivity(context, Globalvariables.getShopUrl(), "Content - Compra Creussans");
                break;

            case GOODYEAR_CHALLENGE:
                openArticleOffline(menuItem.getTitle(), "aramon-challenges-goodyear",
                        "GoodYearChallanges", "", fm);
                break;

            case ALPE_CERMIS_CERMISKYLINE:
                startChromeActivity(context, Globalvariables.getAlpeCermisFerrataSkyline(), "Content - Cermiskyline");
                break;

            case ALLEGHE_UP_ALLY_FARM_SUMMER_ID:
                startChromeActivity(context, Globalvariables.getAllegheUpAllysFarm(), "Content - Ally Farm");
                break;

            case PRALOGNAN_TIME_TABLES:
                startChromeActivity(context, Globalvariables.getPralognanTimeTables(), "Content - Time tables");
                break;

            case VALLNORD_CREUSSANS:
                startChromeActivity(context, Globalvariables.getVallnordCreussans(), "Content - Compra Creussans");
                break;

            case SIRDAL_MOUNTAIN_CARTS:
                // The titles come from this.context rather than from the context argument.
                openArticleOffline(this.context.getString(R.string.SIRDAL_LAB_MOUNTAIN_CARTS), "mountain_carts_sirdal",
                        "SirdalMountainCarts", "Content - Sirdal mountain carts", fm);
                break;

            case SIRDAL_SUMMER_LIFT:
                openArticleOffline(this.context.getString(R.string.SIRDAL_LAB_SUMMER_LIFT), "summer_lift_sirdal",
                        "SirdalSummerLifts", "Content - Sirdal summer lift", fm);
                break;

            case ORSA_LAB_ENTRE:
                openWebWiewInApp(Globalvariables.getOrsaEntreSummer(), menuItem.getTitle(), "Content - orsa_entre_summer");
                break;

            case ORSA_LAB_STOLSLIFT:
                openWebWiewInApp(Globalvariables.getOrsaStolsliftSummer(), menuItem.getTitle(), "Content - orsa_stolslift_summer");
                break;

            case ORSA_LAB_AKTIVITETER:
                openWebWiewInApp(Globalvariables.getOrsaAktiviteter(), menuItem.getTitle(), "Content - orsa_activiteter");
                break;

            case ORSA_LAB_ROVDJURSPARK:
                openWebWiewInApp(Globalvariables.getOrsaRovdjursparkSummer(), menuItem.getTitle(), "Content - orsa_rovdjurspark_summer");
                break;

            case ORSA_BILJETTER:
                openBiljetterSection();
                break;

            case SURVEY_MONKEY_SUMMER:
                // Falls back to a fixed hash when the stored one is null or empty. It then calls
                // onStart with the resort name plus " MS" and 0, and right away starts the
                // feedback activity for a result with request code 0.
                SurveyMonkey surveyMonkey = new SurveyMonkey();

                String myHash = Globalvariables.getSurveyMonkeyHash();
                if(myHash == null || myHash.equals("")){
                    myHash = "SURVEY_HASH_PLACEHOLDER";
                }

                surveyMonkey.onStart(activity, Globalvariables.getResortName() + " MS", 0, myHash);
                surveyMonkey.startSMFeedbackActivityForResult(activity, 0, myHash);
                break;

            case SURVEY_MONKEY:
                // Winter survey case; it makes the same calls as the summer case.
                SurveyMonkey surveyMonkey2 = new SurveyMonkey();

                String mySMHash = Globalvariables.getSurveyMonkeyHash();
                if(mySMHash == null || mySMHash.equals("")){
                    mySMHash = "SURVEY_HASH_PLACEHOLDER";
                }

                surveyMonkey2.onStart(activity, Globalvariables.getResortName() + " MS", 0, mySMHash);
                surveyMonkey2.startSMFeedbackActivityForResult(activity, 0, mySMHash);
                break;

            case FORFAITS_SKI_SWITZERLAND:
                // The Ski Switzerland cases all go through startChromeActivity. Several reuse
                // generic getters (getReservationsUrl, getForfaitsUrlSummer,
                // getReservationsUrlSummer, getShopUrlSummer, getBookActivities), so changing
                // those generic URLs also changes these entries.
                startChromeActivity(context, Globalvariables.getSkiSwitzerlandForfeitLink(), "Content - Ski Switzerland Forfeit");
                break;

            case RESERVATIONS_SKI_SWITZERLAND:
                startChromeActivity(context, Globalvariables.getReservationsUrl(), "Content - Ski Switzerland Forfeit");
                break;

            case FORFAITS_SUMMER_SKI_SWITZERLAND:
                startChromeActivity(context, Globalvariables.getForfaitsUrlSummer(), "Content - Ski Switzerland Forfeit Summer");
                break;

            case RESERVATIONS_SUMMER_SKI_SWITZERLAND:
                startChromeActivity(context, Globalvariables.getReservationsUrlSummer(), "Content - Compra Creussans");
                break;

            case SHOP_SKI_SWITZERLAND:
                startChromeActivity(context, Globalvariables.getShopUrlSummer(), "Content - Compra Creussans");
                break;

            case SHOP_SUMMER_SKI_SWITZERLAND:
                startChromeActivity(context, Globalvariables.getBookActivities(), "Content - Compra Creussans");
                break;

            default:
                // Unknown ids only log, and no screen opens.
                Log.i("General", "Item Id: default");
                break;
        }
    }
}
