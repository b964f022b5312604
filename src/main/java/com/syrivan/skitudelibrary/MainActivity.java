/*
 * Runs the app's main screen: a toolbar, a five-entry bottom navigation bar, a radial actions
 * menu, an optional rotating banner strip and a single content area, main_container, where the
 * screens are swapped in. onCreate reads launch counters and preferences to pick at most one
 * startup dialog, sets the tab-order flags, builds the starting back stack from the launching
 * intent, and then sets up toolbar, season theme and bottom bar in that order, because each later
 * step reads fields the earlier ones set. A back stack listener keeps the toolbar, tabs and banner
 * layout in step with how deep the user has navigated. Push messages are fetched in background
 * tasks on resume and shown as dialogs. EventBus subscribers update the upload bar and the resort
 * tab title.
 */
package com.syrivan.skitudelibrary;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.syrivan.skitudelibrary.AdsBratadex.AdsBratadex;
import com.syrivan.skitudelibrary.BackgroundTasks.PushObject;
import com.syrivan.skitudelibrary.BackgroundTasks.UpdateContactsTask;
import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.BannerWidget.ScreenSlidePagerAdapter;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Challenges.TabsChallenges;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs;
import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriendsList;
import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Menu.ResortMenuListener;
import com.syrivan.skitudelibrary.Navigator.PreNavigator;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.Profile.MyBratadex.WelcomeMyBratadex;
import com.syrivan.skitudelibrary.Profile.Privacy.ProfileSettingsPrivacy;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.Profile.UserData.ProfileSettingsUserData;
import com.syrivan.skitudelibrary.Promos.PromosList;
import com.syrivan.skitudelibrary.Resorts.ResortList;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Routes.RoutesList;
import com.syrivan.skitudelibrary.Settings.AppMenuConfigItem;
import com.syrivan.skitudelibrary.Settings.Settings;
import com.syrivan.skitudelibrary.Timeline.MultiTimeline;
import com.syrivan.skitudelibrary.Timeline.TimeLineFilter;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.UploadEvents;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;
import com.syrivan.skitudelibrary.Welcome.utils.UtilsNewWelcomeBratadex;
import com.facebook.CallbackManager;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListenerAdapter;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.Util;
import com.wooplr.spotlight.SpotlightView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces through which fragments and helpers reach the activity:
 * resort selection, logout, ads, resort menu, challenge opening, webview open and close, social
 * login and the contacts task. Most navigation replaces main_container. Pushes that call
 * addToBackStack can be undone with back or the up arrow, while tab switches clear the stack first
 * so each tab starts at its root.
 */
public class MainActivity extends BratadexActivity implements UpdateContactsTask.UpdateContactsTaskCallbacks, BratadexApplication.ApplicationLifecycleCallbacks, ResortList.OnResortSelectedListener, ProfileSettingsFilter.OnLogoutCallback, AdsBratadex, ResortMenuListener, Page.ChallangeListener, WebViewCallback, WelcomeMyBratadex.FacebookLoginMyBratadexListener  {

    /**
     * Delay between automatic banner page turns. The pager listener also uses it to restart the
     * countdown whenever the pager scrolls.
     */
    protected static final int MILLISECONDS_PER_PAGE = 4000;
    //Facebook
    CallbackManager mManager;

    /**
     * Holds a color resource id, not a resolved color. onCreate sets the default id and
     * configureBottomBar swaps in the summer id, so every use goes through ContextCompat.getColor
     * or an API that takes a resource id.
     */
    protected int primary_color;

    /**
     * Radial actions menu that the middle tab opens. configureActionsButton adds its buttons and
     * picks its layout.
     */
    protected BoomMenuButton bmb;
    protected AHBottomNavigation bottomBar;
    protected Toolbar mToolbar;
    protected ActionBar actionBar;
    protected ActionMenuView appMenuView;
    /**
     * recTracker is the marker that blinks over the bottom bar while the tracking service is
     * running.
     */
    protected ImageView resortLogo, selectResortButton, recTracker;
    protected TextView resortNameTitle;
    /**
     * Set by OnOpenResortMenu and cleared by OnCloseResortMenu, in multi-station apps only.
     */
    protected boolean openResortMenu = false;
    protected boolean resortsSelectorTutorialShowed = false;
    /**
     * While true, the toolbar home item no longer pops the back stack and falls through to the
     * menu checks and super. onOpenWebview and onCloseWebview toggle it.
     */
    protected boolean isShowingWebview = false;

    /**
     * Back stack depth seen at the last stack change; it decides between root and pushed toolbar
     * layouts.
     */
    protected int backStackEntryCount;

    /**
     * Bottom bar index of the resort tab: 3 when isBratadexApp is true, 0 otherwise. Every place
     * that writes the resort name onto a tab, or selects the resort tab, uses this index.
     */
    protected int positionOfResortTab;

    //Animation
    Handler timerHandler;
    /**
     * Blink loop for recTracker. initAnimationTracking rebuilds it, and it is removed when the
     * tabs hide, at the root, or on destroy.
     */
    Runnable timerRunnable;
    /**
     * Current phase of the blink: false means the next tick fades recTracker in, true means it
     * fades it out.
     */
    protected boolean colorChanged;

    /**
     * Tag used to find the retained contacts task, so a fresh start does not add a second one.
     */
    private static final String TAG_UPDATECONTACTS_TASK_FRAGMENT = "fragmentUpdateContactsTask";
    /**
     * Only carried across recreation, saved and restored under STATE_DBUPDATE_TEXT.
     */
    private String lastDataUpdate;
    private static final String STATE_DBUPDATE_TEXT = "last_update";
    /**
     * Full-screen backdrop shown behind the actions menu while it is open.
     */
    private ImageView backgroundActionsButton;
    /**
     * Set by configureBottomBanner once at least one banner exists. The back stack handler reads
     * it to move the banner strip between its root and pushed positions.
     */
    private boolean hasBottomBanner = false;
    /**
     * Self-reposting auto-scroll task for the banner pager. It stays null until
     * handleAutoScrolling creates it, and that null check keeps only one chain of posts running.
     */
    protected Runnable runnableCode = null;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper and may touch views.
     */
    protected Handler bannerScrollHandler = new Handler();
    /**
     * Toolbar menu pages keyed by menu item id, loaded in onCreate from the pages_actionbar table.
     * onOptionsItemSelected looks clicked ids up here.
     */
    private Map<Integer, com.syrivan.skitudelibrary.Settings.AppMenuConfigItem> appMenuConfigItemArrayList;
    /**
     * Used as both the id and the sort order of the settings entry. onOptionsItemSelected checks
     * this id before the page map, so a page whose id is 100 would open settings.
     */
    private static final int APP_MENU_SETTINGS_ITEM_CODE = 100;
    /**
     * Non-null once onCreateOptionsMenu has filled the toolbar menu. That check keeps later calls
     * from adding the items a second time.
     */
    protected Menu appMenu;

    /**
     * True when the legal_name resource matches a fixed value. It selects the tab order, the
     * resort tab index and the profile as the first screen, so it must be set before
     * setInitialNavigationStack runs.
     */
    boolean isBratadexApp;

    /**
     * True when app_type matches a fixed value and neither season has a booking link. In that case
     * the second tab opens the multi timeline instead of the filtered one.
     */
    boolean isDestinationAppWithoutShop = false;

    /**
     * Derived in onCreate from whether the winter and summer booking links are non-empty.
     * addSecondTab, the tab listener and openShop depend on the same links, so these must be set
     * before configureBottomBar.
     */
    private boolean hasShopWinter = false;
    private boolean hasShopSummer = false;

    /**
     * Registered in onCreate and removed in onDestroy. Each stack change re-derives the toolbar,
     * tabs and banner layout from the new depth.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    setMainActivityControlsDependingOnFragmentsBackStack();
                }
            };

    /**
     * Picks the second bottom tab by season: the shop when the current season has a booking link,
     * the timeline otherwise. seasonMode defaults to winter, so with no stored mode and a winter
     * link the shop is chosen. Example: summer mode with only a winter link gives the timeline.
     */
    protected void addSecondTab(int color) {
        AHBottomNavigationItem bottomNavigationItem = null;

        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter").equals("summer") && hasShopSummer) {
            bottomNavigationItem = new AHBottomNavigationItem(R.string.LAB_SHOP, R.drawable.icon_tab_shop, color);
        } else if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter").equals("winter") && hasShopWinter) {
            bottomNavigationItem = new AHBottomNavigationItem(R.string.LAB_SHOP, R.drawable.icon_tab_shop, color);
        } else {
            bottomNavigationItem = new AHBottomNavigationItem(R.string.LAB_TITLE_TIMELINE, R.drawable.icon_tab_timeline, color);
        }

        if(bottomNavigationItem != null) {
            // tabs_font_caps is a boolean held as a string resource. Boolean.parseBoolean accepts
            // "true" in any case, and anything else leaves the title as it is.
            if(Boolean.parseBoolean(getString(R.string.tabs_font_caps))) {
                bottomNavigationItem.setTitle(bottomNavigationItem.getTitle(this).toUpperCase());
            }
            bottomBar.addItem(bottomNavigationItem);
        }
    }

    /**
     * Builds the starting screens from the launching intent. An action picks the tracker, route
     * map or navigator. Otherwise the extras may name a start fragment or carry geofence data, and
     * with no extras a running tracking service opens the tracker. Both top-level branches call
     * goToFirstScreen first, so the root screen is committed before anything is pushed and back
     * returns to it.
     */
    public void setInitialNavigationStack(FragmentManager fm) {
        // This transaction comes from the manager passed in and serves the action branches and the
        // tracking case. The extras branch opens its own transaction from getFragmentManager().
        FragmentTransaction ft = fm.beginTransaction();

        if (getIntent().getAction() != null) {
            goToFirstScreen();
            String action = getIntent().getAction();
            // Same arguments as the running-service case further down, so both ways of reaching
            // the tracker open it the same way.
            if (action.equals("tracker")) {
                Bundle parameters = new Bundle();
                parameters.putBoolean("mustCenterMap", true);
                parameters.putString("layout_type", "A");

                Tracker tracker = new Tracker();
                tracker.setArguments(parameters);
                ft.replace(R.id.main_container, tracker, "fragmentTracker");
                ft.addToBackStack(null);
                ft.commit();
            } else if (action.equals("skimoRoute")) {
                Bundle parameters = new Bundle();
                parameters.putBoolean("mustCenterMap", false);
                parameters.putString("layout_type", "B");

                RouteMap routeMap = new RouteMap();
                routeMap.setArguments(parameters);
                ft.replace(R.id.main_container, routeMap, "fragmentRutes");
                ft.addToBackStack(null);
                ft.commit();
            } else if (action.equals("navigator")) {
                Bundle parameters = new Bundle();
                parameters.putBoolean("notification", true);
                PreNavigator preNavegador = new PreNavigator();
                preNavegador.setArguments(parameters);
                ft.replace(R.id.main_container, preNavegador, "fragmentNavigator");
                ft.addToBackStack(null);
                ft.commit();
            }

        }  else {
            goToFirstScreen();
            if (getIntent().getExtras() != null) {
                String fragmentToStart = getIntent().getExtras().getString("startFragment", "");
                // An empty startFragment skips this chain and goes to the geofence check in the
                // else branch.
                if (!fragmentToStart.isEmpty()) {
                    FragmentTransaction startFt = getFragmentManager().beginTransaction();

                    // Each known key pushes its screen above the root. An unknown key leaves only
                    // the root screen, because that transaction is never committed.
                    if (fragmentToStart.equals("ruta")) {
                        RoutesList rl = new RoutesList();
                        startFt.replace(R.id.main_container, rl, "fragmentRoutesList");
                        startFt.addToBackStack(null);
                        startFt.commit();
                    } else if (fragmentToStart.equals("rutescronometrades")) {
                        Bundle args = new Bundle();
                        args.putString("userName", "");
                        // The list is limited to the current resort and to the type written with
                        // its quotes, 'skimo', exactly as the tab and routes button also pass it.
                        args.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
                        args.putString("types", "'skimo'");
                        args.putString("title", getResources().getString(R.string.LAB_VDN_CURSA_VIRTUAL));

                        Challenges challenges = new Challenges();
                        challenges.setArguments(args);
                        startFt.replace(R.id.main_container, challenges, "fragmentChallenges");
                        startFt.addToBackStack(null);
                        startFt.commit();
                    } else if (fragmentToStart.equals("webview") || fragmentToStart.equals("store")) {
                        // store sets tab 1 as the pending tab, which configureBottomBar selects
                        // later and then resets. The store screen is not put on the back stack, so
                        // it sits as a tab root, while webview is pushed.
                        if (fragmentToStart.equals("store")) {
                            Globalvariables.setGoToTab(1);
                        }
                        String vwURL = getIntent().getExtras().getString("url", "");
                        // Only http and https links reach the webview. Anything else becomes an
                        // empty URL instead of being loaded.
                        if (!isWebUrl(vwURL)) {
                            vwURL = "";
                        }
                        Bundle args = new Bundle();
                        args.putString("url", vwURL);
                        args.putBoolean("openInApp", true);
                        WebviewGeneral wGeneral = new WebviewGeneral();
                        wGeneral.setArguments(args);

                        startFt.replace(R.id.main_container, wGeneral, "fragmentWebview");
                        if (fragmentToStart.equals("webview")) {
                            startFt.addToBackStack(null);
                        }
                        startFt.commit();
                    } else if (fragmentToStart.equals("challenges")) {
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            String urlParam = bundle.getString("urlParam");
                            // urlParam must be a decimal challenge id, since Integer.parseInt
                            // reads it. Nothing opens when the challenges table or the matching
                            // row is missing.
                            if(urlParam != null && !urlParam.isEmpty()) {
                                DataBaseHelperAppData dbBratadex = DataBaseHelperAppData.getInstance(getApplicationContext());
                                if(dbBratadex.existTableInAppData("bratadex_challenges")){
                                    ChallengeItem challengeItem =     dbBratadex.getPushChallenge(Integer.parseInt(urlParam), Utils.getLang(getApplicationContext()));
                                    if(challengeItem != null) {
                                        // The detail screen is pushed only after a background
                                        // check of whether the user has joined.
                                        openChallengeDetail(challengeItem.getId(), challengeItem);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // dadesGeofence is a JSON object with title, an optional url and a message
                    // stored under the key Utils.getLang returns. Example: {"title":"T","en":"M"}
                    // shows title T and message M when that key is en.
                    String geofenceData = getIntent().getExtras().getString("dadesGeofence", "");
                    if (!geofenceData.isEmpty()) {
                        try {
                            JSONObject objectGeofence = new JSONObject(geofenceData);
                            String geofenceTitle = objectGeofence.optString("title", "");
                            String geofenceMessage = objectGeofence.optString(Utils.getLang(getApplicationContext()), "");
                            final String url = objectGeofence.optString("url", "");
                            // With a URL, the dialog offers to open it in another app through
                            // ACTION_VIEW. Without one, showDialog displays only the title and the
                            // message. optString never returns null, so the null test cannot fire.
                            if (url != null && !url.isEmpty()) {
                                if (!url.equals("")) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                    alert.setTitle(geofenceTitle);
                                    alert.setMessage(geofenceMessage);
                                    // Not cancelable, so the user has to press one of the two
                                    // buttons to close it.
                                    alert.setCancelable(false);
                                    alert.setPositiveButton(getString(R.string.ALERT_BUTTON_VIEW_PUSH), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        }
                                    });
                                    alert.setNegativeButton(getString(R.string.ALERT_BUTTON_CLOSE_PUSH), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });

                                    alert.show();

                                }
                            } else {
                                showDialog(geofenceTitle, geofenceMessage);
                            }

                        } catch (JSONException e) {
                            // Malformed geofence JSON is only logged, and no dialog appears.
                            e.printStackTrace();
                        }
                    }
                }
            } else if (Utils.isMyServiceRunning(TrackingService.class, this.getApplicationContext())) {
                // No extras and a running tracking service: the tracker is pushed over the root
                // with the same arguments as the tracker action.
                Bundle parameters = new Bundle();
                parameters.putBoolean("mustCenterMap", true);
                parameters.putString("layout_type","A");

                Tracker tracker = new Tracker();
                tracker.setArguments(parameters);
                ft.replace(R.id.main_container, tracker, "fragmentTracker");
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    /**
     * Accepts only the http and https schemes, in any case. Examples: a link starting HTTPS:
     * passes, mailto: fails, and an empty string fails because Uri.parse gives it a null scheme
     * and equalsIgnoreCase(null) is false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Must run before checkAppSeasonMode and before any header refresh, because it assigns
     * mToolbar, actionBar and the header views those methods use. The action bar shows in portrait
     * and hides in landscape, which matches the fullscreen window onCreate sets for landscape.
     */
    public void configureToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            actionBar.show();
        } else {
            actionBar.hide();
        }

        resortLogo = (ImageView) findViewById(R.id.imageViewLogo);
        // The logo drawable is looked up by name in this package at run time. configureResortLogo
        // may then replace it with the summer logo.
        resortLogo.setImageResource(res.getIdentifier("bar_top_logo", "drawable", getPackageName()));
        resortNameTitle = (TextView) findViewById(R.id.resort_name_title);
        appMenuView = findViewById(R.id.amvMenu);
        selectResortButton = findViewById(R.id.resort_selector);
        recTracker = findViewById(R.id.rect_tracker);

        configureResortLogo();
        configureResortSelector();
    }

    /**
     * The tab order depends on isBratadexApp. The listener switch assumes index 1 is the second tab
     * and index 2 is actions, and the resort tab lands at positionOfResortTab (0 or 3).
     */
    protected void setTextTabs() {
        // All four fixed items take primary_color, so configureBottomBar must have set the
        // season's color id before calling this.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.LAB_TITLE_RESORT, R.drawable.icon_tab_home, primary_color);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.LAB_TITLE_ACTIONS, R.drawable.poi_selected_trans, primary_color);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.LAB_CHALLENGES, R.drawable.icon_tab_challenges, primary_color);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.LAB_MYSKITUDE, R.drawable.icon_tab_my_bratadex, primary_color);

        if(Boolean.parseBoolean(getString(R.string.tabs_font_caps))) {
            item1.setTitle(item1.getTitle(this).toUpperCase());
            item2.setTitle(item2.getTitle(this).toUpperCase());
            item3.setTitle(item3.getTitle(this).toUpperCase());
            item4.setTitle(item4.getTitle(this).toUpperCase());
        }

        // Bratadex order: profile, second tab, actions, resort, challenges. Other apps: resort,
        // second tab, actions, challenges, profile.
        if(isBratadexApp) {
            bottomBar.addItem(item4);
            addSecondTab(primary_color);
            bottomBar.addItem(item2);
            bottomBar.addItem(item1);
            bottomBar.addItem(item3);
        } else {
            bottomBar.addItem(item1);
            addSecondTab(primary_color);
            bottomBar.addItem(item2);
            bottomBar.addItem(item3);
            bottomBar.addItem(item4);
        }
    }

    /**
     * Sets the colors by season, builds the tabs, selects the pending tab, applies the font and
     * size, attaches the listener, renames the resort tab and builds the actions menu.
     * primary_color is changed here before setTextTabs, so new items already get the summer color
     * id.
     */
    public void configureBottomBar() {
        bottomBar = (AHBottomNavigation)findViewById(R.id.bottomBar);
        bmb = (BoomMenuButton)findViewById(R.id.bmb);

        int bottombarText = R.color.bottombar_text;
        int iconColor = R.color.main_tabs_icon_color;

        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter").equals("summer")) {
            primary_color = R.color.primary_color_summer;
            bottombarText = R.color.bottombar_text_summer;
            iconColor = R.color.main_tabs_icon_color_summer;
        }

        setTextTabs();
        bottomBar.setColored(true);

        // The pending tab is selected before the listener is attached, so this moves the highlight
        // without running onTabSelected. The value is then reset to 0, so a later start goes back
        // to the first tab.
        bottomBar.setCurrentItem(Globalvariables.getGoToTab());
        Globalvariables.setGoToTab(0);

        bottomBar.setAccentColor(ContextCompat.getColor(getApplicationContext(), iconColor));
        bottomBar.setInactiveColor(ContextCompat.getColor(getApplicationContext(), bottombarText));
        // An empty tabs_font_name keeps the default typeface. Otherwise the named file is loaded
        // from the fonts folder in assets.
        if(!res.getString(R.string.tabs_font_name).isEmpty()) {
            Typeface typeface = Typeface.createFromAsset(res.getAssets(), "fonts/"+res.getString(R.string.tabs_font_name));
            bottomBar.setTitleTypeface(typeface);
        }
        bottomBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // getDimension returns pixels. Dividing by density recovers dp, truncated to int, and
        // dpToPx converts that back for the bar. Example: a 12dp dimension at density 2.0 is 24px,
        // 24 / 2.0 = 12, and dpToPx(12) becomes the size of both the active and the inactive
        // title.
        float fontSize = getResources().getDimension(R.dimen.bottombar_text_size);
        int fontSizeConverted = (int) (fontSize / getResources().getDisplayMetrics().density);
        int fontSizeFinal = UnitConverter.dpToPx(fontSizeConverted, res);
        bottomBar.setTitleTextSize(fontSizeFinal, fontSizeFinal);

        bottomBar.setOnTabSelectedListener(getTabSelectedListener());

        // A multi-station app with a chosen resort relabels the resort tab, either with the home
        // label or with the saved resort name, upper-cased when caps are on.
        if(Globalvariables.getIdResort() != 0 && Boolean.parseBoolean(getString(R.string.isMultiStation))) {
            if (Boolean.parseBoolean(res.getString(R.string.hasHomeTitleInFirstTab))) {
                bottomBar.getItem(positionOfResortTab).setTitle(res.getString(R.string.LAB_HOME));
            } else {
                bottomBar.getItem(positionOfResortTab).setTitle(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", ""));
            }

            if(Boolean.parseBoolean(getString(R.string.tabs_font_caps))) {
                bottomBar.getItem(positionOfResortTab).setTitle(bottomBar.getItem(positionOfResortTab).getTitle(this).toUpperCase());
            }
        }

        configureActionsButton();
    }

    /**
     * Stores className as the redirect target before opening the login screen. After login,
     * goToFirstScreen hands it to goToRedirectFragment, which treats it as a fragment class name,
     * or as the openCamera token.
     */
    private void loginDialog(final String className) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(res.getString(R.string.LAB_ATTENTION));
        alert.setMessage(res.getString(R.string.SN_alrt_loginReqMessage));
        alert.setCancelable(true);
        alert.setPositiveButton(res.getString(R.string.LAB_ACCEPT), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Globalvariables.setRedirectAfterLogin(className);
                Utils.goToLoginWindow(res, MainActivity.this);
            }
        });
        alert.show();
    }

    /**
     * Adds the menu buttons in a fixed order: contacts, optional routes, SOS, camera, optional
     * navigator, tracker. numButtons counts them from 4 up to 6 and selects the matching piece and
     * button layout at the end, so adding or removing a builder also means updating that count.
     */
    protected void configureActionsButton() {
        int tagsFontColor = R.color.bottombar_text;
        backgroundActionsButton = findViewById(R.id.backgroundActionsButton);
        // The backdrop follows the menu: it shows as the boom opens and hides when it closes or
        // the background is tapped.
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onBoomWillShow() {
                backgroundActionsButton.setVisibility(View.VISIBLE);
                super.onBoomWillShow();
            }

            @Override
            public void onBackgroundClick() {
                backgroundActionsButton.setVisibility(View.GONE);
            }

            @Override
            public void onBoomWillHide() {
                backgroundActionsButton.setVisibility(View.GONE);
            }
        });

        // Summer mode changes the piece color used by every button built below.
        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter").equals("summer")) {
            tagsFontColor = R.color.bottombar_text_summer;
        }

        TextOutsideCircleButton.Builder builder1 = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.icon_actions_contactos_v_2)
                .normalText(getString(R.string.LAB_MY_BRATADEX_CONTACTS_TITLE))
                .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                .normalColor(Color.parseColor("#f7941c"))
                .pieceColorRes(tagsFontColor)
                .textSize(14)
                .rotateText(false)
                .normalTextColor(Color.WHITE)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        //When the boom-button corresponding this builder is clicked.
                        backgroundActionsButton.setVisibility(View.GONE);
                        // Contacts need a login. A user with at least one contact gets the tabbed
                        // view, one with none gets the plain contacts list.
                        String username = SharedPreferencesHelper.getInstance(MainActivity.this).getString("username", "");
                        if(!username.isEmpty()) {
                            DataBaseHelperBratadexFF db = DataBaseHelperBratadexFF.getInstance(MainActivity.this);

                            if(db.getMyContacts(username).size() > 0) {
                                FFTabs fragment = new FFTabs();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.main_container, fragment, "fragmentFFTabs");
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                FamilyAndFriendsList f = new FamilyAndFriendsList();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.main_container, f, "fragmentListContacts");
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        } else {
                            // Without a username, the tabs class name is saved so the screen opens
                            // after login.
                            loginDialog("com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs");
                        }
                    }
                });
        bmb.addBuilder(builder1);

        int numButtons = 4;
        // The routes button exists only in the Bratadex app or when virtual races are on.
        if(getResources().getString(R.string.legal_name).equals("Bratadex") || Globalvariables.isHasVirtualRaces()) {
            numButtons++;
            TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder()
                    .normalImageRes(R.drawable.icon_actions_rutascrono_v_2)
                    .normalText(getString(R.string.LAB_RUTES))
                    .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                    .normalColor(Color.parseColor("#ff704f"))
                    .pieceColorRes(tagsFontColor)
                    .textSize(14)
                    .rotateText(false)
                    .normalTextColor(Color.WHITE)
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            //When the boom-button corresponding this builder is clicked.
                            backgroundActionsButton.setVisibility(View.GONE);
                            // Unlike the deep-link path in setInitialNavigationStack, no idResort
                            // is passed here, so the list is not limited to the current resort by
                            // this argument.
                            Bundle args = new Bundle();
                            args.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES));
                            args.putString("userName", "");
                            args.putString("types", "'skimo'");

                            Challenges challenges = new Challenges();
                            challenges.setArguments(args);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.main_container, challenges, "fragmentChallenges");
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
            bmb.addBuilder(builder);
        }

        TextOutsideCircleButton.Builder builder2 = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.icon_actions_sos_v_2)
                .normalText(getString(R.string.textTitleApartatSos))
                .normalColor(Color.parseColor("#f3f3f3"))
                .pieceColorRes(tagsFontColor)
                .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                .textSize(14)
                .rotateText(false)
                .normalTextColor(Color.WHITE)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        //When the boom-button corresponding this builder is clicked.
                        backgroundActionsButton.setVisibility(View.GONE);

                        // SOS needs location services turned on. Otherwise showLocationDialog runs
                        // instead and nothing is pushed.
                        if(Connections.isLocationEnabled(MainActivity.this)) {
                            // sos_custom may name a fragment class that replaces the built-in Sos
                            // screen. An empty string keeps Sos.
                            String sos_custom = getApplicationContext().getString(R.string.sos_custom);
                            if(!sos_custom.equals("")) {
                                Fragment fragment = Fragment.instantiate(MainActivity.this, sos_custom);
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.main_container, fragment, "fragmentSos");
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                Sos sos = new Sos();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.main_container, sos, "fragmentSos");
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        } else {
                            showLocationDialog();
                        }
                    }
                });
        bmb.addBuilder(builder2);

        TextOutsideCircleButton.Builder builder3 = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.icon_actions_camara_v_2)
                .normalText(getString(R.string.LAB_CAMERA))
                .normalColor(Color.parseColor("#1c56ff"))
                .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                .pieceColorRes(tagsFontColor)
                .textSize(14)
                .rotateText(false)
                .normalTextColor(Color.WHITE)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        //When the boom-button corresponding this builder is clicked.
                        backgroundActionsButton.setVisibility(View.GONE);
                        // The camera needs a login. askStoragePermission(3) is the same call
                        // goToRedirectFragment makes for the openCamera token, so both paths start
                        // the camera the same way.
                        String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                        if(!username.isEmpty()) {
                            askStoragePermission(3);
                        } else {
                            loginDialog("openCamera");
                        }
                    }
                });
        bmb.addBuilder(builder3);


        // The navigator button appears when the navigator flag for the current season is set.
        // seasonMode defaults to winter here too.
        if((Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(this).getString("seasonMode","winter").equals("winter")) || (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(this).getString("seasonMode","winter").equals("summer"))) {
            numButtons++;
            TextOutsideCircleButton.Builder builder4 = new TextOutsideCircleButton.Builder()
                    .normalImageRes(R.drawable.icon_actions_navigator_v_2)
                    .normalText(getString(R.string.LAB_NAVIGATOR))
                    .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                    .normalColor(Color.parseColor("#aa51e5"))
                    .pieceColorRes(tagsFontColor)
                    .textSize(14)
                    .rotateText(false)
                    .normalTextColor(Color.WHITE)
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            //When the boom-button corresponding this builder is clicked.
                            backgroundActionsButton.setVisibility(View.GONE);

                            // Resort id 0 means no resort is chosen, so a toast asks for one
                            // instead of opening the navigator.
                            if(Globalvariables.getIdResort() == 0) {
                                Toast.makeText(MainActivity.this, getString(R.string.ALERT_RESORT_SELECT), Toast.LENGTH_SHORT).show();
                            } else {
                                PreNavigator p = new PreNavigator();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.main_container, p, "fragmentPreNavigator");
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    });
            bmb.addBuilder(builder4);
        }

        TextOutsideCircleButton.Builder builder5 = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.icon_actions_track_v_2)
                .normalText(getString(R.string.SN_TRACKER_TITLE))
                .normalColor(Color.parseColor("#22c064"))
                .pieceColorRes(tagsFontColor)
                .textSize(14)
                .rotateText(false)
                .imagePadding(new Rect(Util.dp2px(2), Util.dp2px(2), Util.dp2px(2), Util.dp2px(2)))
                .textGravity(Gravity.CENTER)
                .normalTextColor(Color.WHITE)
                .listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        //When the boom-button corresponding this builder is clicked.
                        backgroundActionsButton.setVisibility(View.GONE);
                        // The tracker also needs a login. Without one, its class name becomes the
                        // redirect target.
                        String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                        if(!username.isEmpty()) {
                            Tracker t = new Tracker();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.main_container, t, "fragmentTracker");
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            loginDialog("com.syrivan.skitudelibrary.TrackingActivities.Tracker");
                        }
                      }
                });
        bmb.addBuilder(builder5);

        // The menu button is 70dp tall with a 5dp bottom margin, centered at the bottom of its
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UnitConverter.dpToPx(70, res));
        layoutParams.setMargins(0, 0, 0, UnitConverter.dpToPx(5, res));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bmb.setLayoutParams(layoutParams);

        // Example: neither optional button gives 4 and the 4_2 layouts, one gives 5 and the 5_3
        // layouts, and both give 6 and the 6_3 layouts.
        if(numButtons == 4) {
            bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_4_2);
            bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_4_2);
        } else if(numButtons == 5) {
            bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_5_3);
            bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_5_3);
        } else {
            bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_6_3);
            bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_3);
        }
    }


    /**
     * Reselecting a tab does nothing, except the actions entry, which reopens the menu. On a new
     * selection the back stack is cleared first, then the tab's screen replaces main_container
     * without a back stack entry, so each tab starts from its own root.
     */
    protected AHBottomNavigation.OnTabSelectedListener getTabSelectedListener() {
        return new AHBottomNavigation.OnTabSelectedListener() {
        @Override
        public boolean onTabSelected(int position, boolean wasSelected) {
            String seasonMode = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter");

            if (!wasSelected) {
                // Clearing happens before the switch, so the actions entry also drops any pushed
                // screens before the menu opens.
                clearBackStack();

                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();

                switch (position) {
                    case 0:
                        goToFirstScreen();
                        break;
                    case 1:
                        // The second tab needs internet. Offline, only a toast appears, but true
                        // is still returned, so the tab becomes selected while the previous
                        // content stays.
                        if (Utils.isInternetActive(getApplicationContext())) {
                            // Two hard-coded package names open the shop URL from Globalvariables
                            // directly, without the version and platform parameters that openShop
                            // adds.
                            if (getPackageName().equals("com.syrivan.SierraNevada") || getPackageName().equals("com.bratadex.BoiTaull")) {
                                Bundle args = new Bundle();
                                args.putString("title", getString(R.string.LAB_SHOP));
                                args.putString("url", Globalvariables.getShopUrl());
                                args.putString("screenName", "External - Resort Shop");

                                WebviewGeneral wGeneral = new WebviewGeneral();
                                wGeneral.setArguments(args);
                                ft.replace(R.id.main_container, wGeneral, "fragmentStore");
                                ft.commit();
                            } else {
                                // Otherwise, a booking link for the current season opens the shop.
                                // Without one, the multi timeline is used for these app types, and
                                // the filtered timeline for all others.
                                if((seasonMode.equals("summer") && hasShopSummer) || (seasonMode.equals("winter") && hasShopWinter)) {
                                    openShop(ft);
                                } else {
                                    if(isBratadexApp || isDestinationAppWithoutShop) {
                                        MultiTimeline fragment = new MultiTimeline();
                                        ft.replace(R.id.main_container, fragment, "fragmentMultiTimeline");
                                        ft.commit();
                                    } else {
                                        openTimelineSection(manager,getApplicationContext());
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.GUA_INTERNET_REQUIRED), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // Returning false keeps the actions entry from being marked as the
                        // selected tab, and skips the header refresh below.
                        openActionsMenu();
                        return false;
                    case 3:
                        Bundle args = new Bundle();
                        args.putString("title", getString(R.string.LAB_CHALLENGES));
                        args.putString("userName", "");
                        args.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
                        // The resort id list is turned into a string and split on commas. Example:
                        // "4,9" becomes ["4","9"].
                        if(Boolean.parseBoolean(res.getString(R.string.isMultiStation))) {
                            args.putStringArray("idResortsArray", String.valueOf(Globalvariables.getIdResortsArray()).split(","));
                        }
                        args.putString("screenName", "Gamification - Challenge List");

                        Challenges challenges = new Challenges();
                        challenges.setArguments(args);
                        ft.replace(R.id.main_container, challenges, "fragmentChallenges");
                        ft.commit();
                        break;
                    case 4:
                        openProfile(ft);
                        break;
                }

                // The header follows the new tab. Only position 0 gets the logo or the resort
                // title, the rest get the plain title.
                refreshActionBar(position);
                return true;
            } else {
                if(position == 2) {
                    openActionsMenu();
                }
            }

            return false;
        }
    };
}

    /**
     * Turns the media and tracks filter preferences on before opening the timeline across all
     * resorts, so this timeline starts with both kinds of content shown. Offline, only a long
     * toast appears.
     */
    public void openTimelineSection(FragmentManager manager, Context context) {
        if (Utils.isInternetActive(context)) {
            FragmentTransaction ft = manager.beginTransaction();
            Bundle args = new Bundle();
            args.putBoolean("isProfileView", false);
            args.putString("type", "others");
            args.putString("title", context.getResources().getString(R.string.LAB_TITLE_TIMELINE));
            args.putBoolean("allResorts", true);
            args.putBoolean("filterActive", true);

            // Written with apply, so the write to disk happens in the background, but the
            // in-memory values are already set when the Timeline reads them.
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = defaultPreferences.edit();
            editor.putBoolean("media", true);
            editor.putBoolean("tracks", true);
            editor.apply();

            Timeline fragment = new Timeline();
            fragment.setArguments(args);
            ft.replace(R.id.main_container, fragment, "fragmentTimelineProfile");
            ft.commit();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the current season's booking link, adds the app version and platform as query
     * parameters, and opens the result in the in-app webview with a loading indicator. If the
     * season has no link, storeUrl ends up empty and nothing is committed.
     */
    protected void openShop(FragmentTransaction ft) {
        String storeUrl = Globalvariables.getBookingLinkSummer();

        String seasonMode = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","winter");

        // Summer with a summer link keeps storeUrl as read above. Every other case is decided in
        // the else branch, which uses the winter link in winter mode or clears the URL.
        if(seasonMode.equals("summer") && !storeUrl.equals("")) {

        } else {
            if(seasonMode.equals("winter") && !Globalvariables.getBookingLink().equals("")) {
                storeUrl = Globalvariables.getBookingLink();
            } else {
                storeUrl = "";
            }
        }

        if(!storeUrl.equals("")) {
            String appVersion = "";
            String appId = getPackageName();
            // If the package info cannot be found, appVersion stays empty and the parameter is
            // still added with no value.
            try {
                PackageInfo info = getPackageManager().getPackageInfo(appId,0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) { }

            String urlTemp = storeUrl;
            // Example: a link that already has a query such as ?a=1 gets
            // &app_version=v&platform=android, and one without a query gets
            // ?app_version=v&platform=android, where v is the package versionName.
            if(storeUrl.contains("?")) {
                urlTemp += "&app_version="+ appVersion +"&platform=android";
            } else {
                urlTemp += "?app_version="+ appVersion +"&platform=android";
            }

            Bundle args = new Bundle();
            args.putString("title", getString(R.string.LAB_SHOP));
            args.putString("url", urlTemp);
            args.putString("screenName", "External - Resort Shop");
            args.putBoolean("openInApp", true);
            args.putBoolean("showLoading", true);

            WebviewGeneral wGeneral = new WebviewGeneral();
            wGeneral.setArguments(args);
            ft.replace(R.id.main_container, wGeneral, "fragmentStore");
            ft.commit();

        }
    }

    /**
     * Opens the radial menu by simulating a click on its button, the same effect as the user
     * tapping it.
     */
    protected void openActionsMenu() {
        bmb.performClick();
    }

    /**
     * Opens the tabbed challenge view with resort id "0". Tab 3 in the listener instead opens the
     * plain list for the current resort.
     */
    protected void openChallenges(FragmentTransaction ft) {
        Bundle args = new Bundle();
        args.putString("idResort", String.valueOf(0));
        args.putString("title", getString(R.string.LAB_CHALLENGES));

        TabsChallenges fragment = new TabsChallenges();
        fragment.setArguments(args);
        ft.replace(R.id.main_container, fragment, "fragmentChallenges");
        ft.commit();
    }

    /**
     * Logged-out users get the welcome screen, logged-in users get the timeline in profile mode.
     * The caller owns ft, and it is committed here.
     */
    protected void openProfile(FragmentTransaction ft) {
        String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
        if(username.isEmpty()) {
            WelcomeMyBratadex welcome = new WelcomeMyBratadex();
            ft.replace(R.id.main_container, welcome, "fragmentWelcome");
            ft.commit();
        } else {
            Bundle args = new Bundle();
            args.putBoolean("isProfileView", true);
            Timeline fragment = new Timeline();
            fragment.setArguments(args);

            ft.replace(R.id.main_container, fragment, "fragmentTimelineProfile");
            ft.commit();

        }
    }

    /**
     * Shows the ads banner strip when the app database has at least one ads banner for the current
     * language. It sizes the pager from the screen width, and starts the indicator and auto-scroll
     * only for two or more banners.
     */
    protected void configureBottomBanner() {
        ArrayList<BannerItem> banners = new ArrayList<>();
        // Without a banners table, the list stays empty and the strip stays hidden.
        if (DataBaseHelperAppData.getInstance(this).existTableInAppData("banners")) {
            banners = DataBaseHelperAppData.getInstance(this).getBanners(Utils.getLang(getApplicationContext()), "ads");
        }

        if(banners != null && banners.size() > 0) {
            hasBottomBanner = true;
            RelativeLayout bannerBottom = (RelativeLayout) findViewById(R.id.bannerBottom);
            bannerBottom.setVisibility(View.VISIBLE);
            final ViewPager mPager = (ViewPager) findViewById(R.id.BannerPager);
            ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getApplicationContext(), banners, getFragmentManager());

            mPager.setAdapter(adapter);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Any scroll, manual or automatic, moves the next automatic turn a full
                    // MILLISECONDS_PER_PAGE into the future.
                    if(runnableCode != null && bannerScrollHandler != null) {
                        bannerScrollHandler.removeCallbacks(runnableCode);
                        bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

            // A single banner shows without the indicator and does not auto-scroll.
            if(banners.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setViewPager(mPager);
                handleAutoScrolling(mPager, banners.size());
            } else {
                indicator.setVisibility(View.GONE);
            }

            // Height is the screen width times bannerBottomHeightAspectRatio, parsed from a string
            // resource. Example: width 1080px with a ratio of 0.25 gives a 270px pager.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int deviceWidth = displaymetrics.widthPixels;
            int deviceHeight = (int) (deviceWidth * Float.valueOf(getApplicationContext().getString(R.string.bannerBottomHeightAspectRatio)));
            mPager.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, deviceHeight));
        }
    }

    /**
     * Starts the page-turning loop once, because runnableCode is created only while it is null.
     * Later calls leave the existing chain alone.
     */
    private void handleAutoScrolling(final ViewPager viewPager, final int numPage) {

        if (runnableCode == null) {
            runnableCode = new Runnable() {
                @Override
                public void run() {
                    // Wraps after the last page. Example: with 3 pages, from page 2 the next index
                    // is 3, which equals numPage and becomes 0.
                    int currentPage = viewPager.getCurrentItem() + 1;

                    if (currentPage == numPage) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage, true);
                    bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
                }
            };

            bannerScrollHandler.postDelayed(runnableCode, MILLISECONDS_PER_PAGE);
        }
    }

    /**
     * Uses the summer logo only when season checking is on, the mode is summer and the app has a
     * summer logo. In every other case the logo set by configureToolBar stays.
     */
    public void configureResortLogo() {
        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("check_season",false) && SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode", "winter").equals("summer") && Boolean.parseBoolean(getString(R.string.hasResortLogoSummer))) {
            resortLogo.setImageResource(res.getIdentifier("bar_top_logo_summer", "drawable", getPackageName()));
        }
    }

    /**
     * In multi-station apps, styles the resort selector button in the season color and decides
     * what tapping it opens: the resort list, the resort list limited by pais_id, or the
     * configured selector screen with the current resort reset.
     */
    public void configureResortSelector() {
        if (Boolean.parseBoolean(getString(R.string.isMultiStation))) {
            // Re-arms the selector tutorial each time this runs. OnOpenResortMenu shows it once
            // and clears the flag.
            SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("shouldShowResortSelectorTutorial", true);
            selectResortButton.setImageResource(R.drawable.ic_resort_selector);
            if(SharedPreferencesHelper.getInstance(MainActivity.this).getString("seasonMode","winter").equals("summer")) {
                selectResortButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.primary_color_summer));
            } else {
                selectResortButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, primary_color));
            }

            selectResortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These apps push the unfiltered resort list. Setting showTabs keeps the
                    // bottom bar visible over it.
                    if(getString(R.string.legal_name).equals("Bratadex")) {
                        Globalvariables.setShowTabs(true);
                        ResortList resortList = new ResortList();
                        FragmentTransaction ft =  getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, resortList, "fragmentPickerTabs")
                                .addToBackStack(null)
                                .commit();
                    } else {
                        // pais_id must be empty or a decimal integer, because Integer.parseInt
                        // reads it. A non-zero value is passed as paisId to limit the resort list.
                        if(!getString(R.string.pais_id).equals("") && Integer.parseInt(getString(R.string.pais_id)) != 0) {
                            Globalvariables.setShowTabs(true);
                            Bundle param = new Bundle();
                            param.putInt("paisId", Integer.parseInt(getString(R.string.pais_id)));
                            ResortList resortList = new ResortList();
                            resortList.setArguments(param);
                            FragmentTransaction ft =  getFragmentManager().beginTransaction();
                            ft.replace(R.id.main_container, resortList, "fragmentPickerTabs")
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            // With no pais_id, the resort is reset to none and the selector screen
                            // replaces the content as a root, with no back stack entry. The resort
                            // tab goes back to its generic label.
                            Globalvariables.setResortName("");
                            Globalvariables.setIdResort(0);

                            FragmentTransaction ft =  getFragmentManager().beginTransaction();
                            String fragmentToStart = res.getString(R.string.resort_selector);
                            // A fragment already registered under this tag is reused. Tags are
                            // "fragment" plus the class name, the same scheme goToFirstScreen and
                            // goToRedirectFragment use.
                            Fragment f = getFragmentManager().findFragmentByTag("fragment" + fragmentToStart);
                            if (f == null) {
                                f = Fragment.instantiate(getApplicationContext(), fragmentToStart);
                            }

                            ft.replace(R.id.main_container, f, "fragment" + fragmentToStart);
                            ft.commit();

                            refreshActionBar(0);
                            bottomBar.getItem(positionOfResortTab).setTitle(res.getString(R.string.LAB_TITLE_RESORT));
                            bottomBar.refresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles both the clicks routed from appMenuView and the system home button. The order
     * matters: a Tracker on screen may consume the event first, then home pops the stack, then the
     * settings id is checked, then the page map; anything left goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager manager = getFragmentManager();

        // The Tracker gets the first chance even for menu items, not only for home.
        Fragment currFrag =  manager.findFragmentById(R.id.main_container);
        if(currFrag instanceof Tracker && ((Tracker)currFrag).customOnBackPressed()) {
            return true;
        }

        if (!isShowingWebview && (item.getItemId() == android.R.id.home)) {
            // If the stack is already empty, popBackStackImmediate returns false and the id goes
            // on to the checks below.
            if (getFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }


        if(item.getItemId() == APP_MENU_SETTINGS_ITEM_CODE) {
            //Settings
            Settings settings = new Settings();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, settings, "fragmentSettings");
            ft.addToBackStack(null);
            ft.commit();
            return true;
        } else {
            // A page opens as a Page fragment on the back stack, with the item's reference, its
            // analytics screen name and the title shown in the menu.
            if(appMenuConfigItemArrayList.size() > 0) {
                if(appMenuConfigItemArrayList.get(item.getItemId()) != null) {
                    Bundle args = new Bundle();
                    args.putString("reference", appMenuConfigItemArrayList.get(item.getItemId()).getReference());
                    args.putString("screenName", appMenuConfigItemArrayList.get(item.getItemId()).getAnalyticsScreenName());
                    args.putString("title", item.getTitle().toString());

                    Page page = new Page();
                    page.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.main_container, page, "appMenuPage");
                    ft.addToBackStack(null);
                    ft.commit();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the menu inside appMenuView, not the activity's own menu, and only on the first call;
     * later calls return false. Clicks in that view are routed back into onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built once, into the toolbar's ActionMenuView.
        if(appMenu == null) {
            appMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });

            // With no configured pages, the menu is a single settings item with its own icon,
            // shown as an action when there is room.
            if(appMenuConfigItemArrayList.size() == 0) {
                appMenu = appMenuView.getMenu();
                MenuItem item = appMenu.add(Menu.NONE, APP_MENU_SETTINGS_ITEM_CODE, 100, R.string.LAB_APP_SETTINGS);
                item.setIcon(R.drawable.ic_settings);
                item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                return super.onCreateOptionsMenu(appMenu);
            } else {
                HashMap<String, String> auxSelectedFragments = new HashMap<>();

                DataBaseHelperStrings dbStrings = DataBaseHelperStrings.getInstance(getApplicationContext());
                // Page titles are keys resolved through the localized strings loaded here. The
                // empty map passed in adds no selection.
                HashMap<String, String> allStrings = dbStrings.getBratadexStrings(getApplicationContext(), auxSelectedFragments);

                //Overflow Icon
                Drawable overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_settings);
                // With pages configured, the settings icon becomes the overflow icon. Items added
                // without show-as-action flags go into that overflow.
                appMenuView.setOverflowIcon(overflowIcon);

                appMenu = appMenuView.getMenu();
                for (Map.Entry<Integer, AppMenuConfigItem> entry : appMenuConfigItemArrayList.entrySet()) {
                    AppMenuConfigItem appMenuConfigItem = entry.getValue();

                    String title = DataBaseHelperStrings.getStringWitKeyOtherwiseReturnKey(appMenuConfigItem.getTitle(), allStrings);
                    int internalOrder = appMenuConfigItem.getInternalOrder();

                    // Each page's internal order is used as both its item id and its sort
                    // position. Settings is added last, at order 100.
                    appMenu.add(Menu.NONE, internalOrder, internalOrder, title);
                }
                appMenu.add(Menu.NONE, APP_MENU_SETTINGS_ITEM_CODE, 100, R.string.LAB_APP_SETTINGS);

                return super.onCreateOptionsMenu(appMenu);
            }
        }
        return false;
    }

    /**
     * Runs the startup order described for the class. The fragment stack and the version, flags,
     * contacts and avatar work are rebuilt only when savedInstanceState is null. Views and tabs
     * are set up on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set. Landscape runs
        // fullscreen with no title.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The density bucket is stored before the layout is inflated.
        setDeviceDensity();
        setContentView(R.layout.main_activity);

        //Facebook
        mManager = CallbackManager.Factory.create();

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
        // openCount is read from the default preferences and is not changed here. It decides which
        // dialog, if any, appears on this launch.
        int openCount   = defaultPreferences.getInt("openCount", 0);

        // Every third launch (3, 6, 9 and so on), a logged-in user whose address is not yet
        // validated gets the validation dialog. Each startup dialog sets isModalShowed and the
        // later checks test it, so at most one of them shows per creation.
        if(!username.isEmpty() && openCount != 0 && openCount % 3 == 0 && !Globalvariables.isMailValidated() && !Globalvariables.isModalShowed()) {
            Globalvariables.setModalShowed(true);
            DialogValidateMail dialog = new DialogValidateMail();
            Bundle args = new Bundle();

            String packageName = getPackageName();
            try {
                // The dialog gets the package versionName, or "-" if the package info cannot be
                // found.
                args.putString("app_version", getPackageManager().getPackageInfo(packageName, 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                args.putString("app_version", "-");
            }

            args.putString("lang",Utils.getLang(MainActivity.this));
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "validateMail");
        }

        // Launches 4, 10 and 20 offer geofencing while that preference is off, unless a dialog has
        // already taken this launch. Example: on launch 6 the validation dialog may take the slot,
        // while launch 4 is never a multiple of 3, so nothing above can take it.
        if(openCount != 0 && !Globalvariables.isModalShowed() && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_geofencing", false) && (openCount == 4 || openCount == 10 || openCount == 20)) {
            Globalvariables.setModalShowed(true);
            DialogGeofences dialogGeofences = new DialogGeofences();
            dialogGeofences.show(getFragmentManager(), "dialoggGeofences");
        }

        // Launch 2 asks for a season mode when season checking is on. From launch 3 onward, a
        // database season not seen before is remembered and, if it differs from the user's current
        // mode, shows the same dialog.
        if(openCount == 2 && SharedPreferencesHelper.getInstance(this).getBoolean("check_season", false) && !Globalvariables.isModalShowed()) {
            Globalvariables.setModalShowed(true);
            DialogChangeMode dialogChangeMode = new DialogChangeMode();
            dialogChangeMode.show(getFragmentManager(), "dialogChangeMode");
        } else if(SharedPreferencesHelper.getInstance(this).getBoolean("check_season", false) && openCount > 1) {
            String seasonMode = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("db_seasonMode","winter");
            String modeReminder = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("modeReminder","");
            // modeReminder keeps the last database season seen, so each new season prompts once.
            // It is updated even when another dialog has already taken the launch.
            if((modeReminder.isEmpty()) || (!modeReminder.equals(seasonMode))){
                SharedPreferences.Editor seasonModeEditor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                seasonModeEditor.putString("modeReminder", seasonMode);
                seasonModeEditor.apply();
                if(!seasonMode.equals(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode", "")) && !Globalvariables.isModalShowed()) {
                    Globalvariables.setModalShowed(true);
                    DialogChangeMode dialogChangeMode = new DialogChangeMode();
                    dialogChangeMode.show(getFragmentManager(), "dialogChangeMode");
                }
            }
        }

        // isBratadexApp decides the tab order in setTextTabs. It also decides where the resort tab
        // sits: index 3 when the resort tab comes fourth, index 0 otherwise.
        isBratadexApp = getString(R.string.legal_name).equals("Bratadex");

        if(isBratadexApp) {
            positionOfResortTab = 3;
        } else {
            positionOfResortTab = 0;
        }

        // Default color id. configureBottomBar replaces it in summer.
        primary_color = R.color.primary_color;

        // Loaded before the toolbar menu is built, since onCreateOptionsMenu and
        // onOptionsItemSelected both read it.
        appMenuConfigItemArrayList = DataBaseHelperAppData.getInstance(getApplicationContext()).getAppConfigItems("SELECT * FROM pages_actionbar");

        // savedInstanceState is null only on a fresh start. On recreation the fragment manager
        // restores the screens itself, so the stack is not rebuilt.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();

            // Needs isBratadexApp, set above, because goToFirstScreen reads it.
            setInitialNavigationStack(fm);

            // Check to see if we have retained the worker fragment.
            UpdateContactsTask contactsTaskFragment =
                    (UpdateContactsTask) fm.findFragmentByTag(TAG_UPDATECONTACTS_TASK_FRAGMENT);
            // If not retained (or first time running), we need to start it running.
            if (contactsTaskFragment == null) {
                contactsTaskFragment = new UpdateContactsTask();
                // Tell it who it is working with.
                fm.beginTransaction().add(contactsTaskFragment, TAG_UPDATECONTACTS_TASK_FRAGMENT).commit();
            }

            // The version check, app flags, application callbacks and avatar download run on a
            // fresh start only.
            checkAppVersion();

            DataBaseHelperAppData database_bratadex = DataBaseHelperAppData.getInstance(getApplicationContext());
            database_bratadex.getAppFlags(getApplicationContext());

            // Registers this activity so onAppDBDownloaded can run the force-update check.
            BratadexApplication.getInstance().setApplicationCallbacks(this);

            // The avatar is fetched from the backend only when no social avatar URL is known.
            if(Globalvariables.getFacebookAvatarUrl().isEmpty()) {
                downloadAvatarFromServer();
            }
        } else {
            lastDataUpdate = savedInstanceState.getString(STATE_DBUPDATE_TEXT);
        }

        hasShopWinter = !Globalvariables.getBookingLink().equals("");
        hasShopSummer = !Globalvariables.getBookingLinkSummer().equals("");

        isDestinationAppWithoutShop = getString(R.string.app_type).equals("Bratadex") && !hasShopSummer && !hasShopWinter;
        // The order matters: toolbar views first, then the season theme on that toolbar, then the
        // bottom bar, which reads the shop flags and the season color, then the unit defaults.
        configureToolBar();
        checkAppSeasonMode();
        configureBottomBar();
        checkAppReferenceSystemMode();

        // Also called once directly, because the listener fires only on later stack changes.
        getFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
        setMainActivityControlsDependingOnFragmentsBackStack();

        // Shown once: the flag is cleared right after. showSeasonModal does nothing in this class,
        // and a subclass may override it.
        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("check_season", false) && SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("shouldShowSeasonModal", true)) {
            showSeasonModal();
            SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("shouldShowSeasonModal", false);
        }
    }

    /**
     * Hook called from onCreate when the season modal is due. It has no body here.
     */
    protected void showSeasonModal() {

    }

    /**
     * Sets the toolbar, tabs and banner for the current depth. At the root: no up arrow, the
     * header of the selected tab, tabs visible. In a pushed screen: up arrow, plain title, and
     * tabs only when Globalvariables.isShowTabs allows them.
     */
    public void setMainActivityControlsDependingOnFragmentsBackStack() {
        backStackEntryCount = getFragmentManager().getBackStackEntryCount();

        // At the root, the blink is stopped and then restarted below if tracking is still running,
        // so only one loop is left.
        if (backStackEntryCount == 0) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                refreshActionBar(bottomBar.getCurrentItem());

                if (timerRunnable != null) {
                    timerHandler.removeCallbacks(timerRunnable);
                }
                recTracker.setVisibility(View.GONE);
            }

            if (bottomBar != null) {
                bmb.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);

                if (Utils.isMyServiceRunning(TrackingService.class, this.getApplicationContext())) {
                    initAnimationTracking();
                }
                bottomBar.restoreBottomNavigation(false);

                // At the root, the banner sits above the bottom bar and the content fills the
                // space between the toolbar and the banner.
                if (hasBottomBanner) {
                    LinearLayout main_content = (LinearLayout) findViewById(R.id.main_container);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ABOVE, R.id.bannerBottom);
                    params.addRule(RelativeLayout.BELOW, R.id.app_bar);
                    main_content.setLayoutParams(params);

                    RelativeLayout bannerBottomLayout = (RelativeLayout) findViewById(R.id.bannerBottom);
                    RelativeLayout.LayoutParams paramsBottomBanner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsBottomBanner.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsBottomBanner.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
                    bannerBottomLayout.setLayoutParams(paramsBottomBanner);
                }
            }
        } else {
            // A pushed screen resets the toolbar insets to zero and shows the default title.
            actionBar.setDisplayShowTitleEnabled(true);
            mToolbar.setContentInsetsAbsolute(0, 0);

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            if(bottomBar != null){
                // Hiding the tabs also stops the blink, because its marker sits over the hidden
                // bar.
                if (!Globalvariables.isShowTabs()) {
                    bottomBar.setVisibility(View.GONE);
                    bmb.setVisibility(View.GONE);
                    bmb.setVisibility(View.GONE);

                    if (timerRunnable != null) {
                        timerHandler.removeCallbacks(timerRunnable);
                    }
                } else {
                    if(Utils.isMyServiceRunning(TrackingService.class, this.getApplicationContext())) {
                        initAnimationTracking();
                    }
                }

                // With the tabs hidden below it, the banner strip drops to the bottom edge of the
                // parent.
                if(hasBottomBanner) {
                    RelativeLayout bannerBottomLayout = (RelativeLayout) findViewById(R.id.bannerBottom);
                    RelativeLayout.LayoutParams paramsBottomBanner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsBottomBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    bannerBottomLayout.setLayoutParams(paramsBottomBanner);
                }
            }

            setNormalActionBar();
        }
    }

    /**
     * Position 0 removes the left inset and shows the resort title when a multi-station app has a
     * resort, or the logo otherwise. Every other position gets a 16dp left inset and the plain
     * title.
     */
    public void refreshActionBar(int position) {
        mToolbar.setVisibility(View.VISIBLE);
        if(position == 0) {
            mToolbar.setContentInsetsAbsolute(0, 0);

            if(Globalvariables.getIdResort() == 0) {
                setLogoActionBar();
            } else {
                if(Globalvariables.getIdResort() != 0 && Boolean.parseBoolean(getString(R.string.isMultiStation))) {
                    setMiddleTitleActionBar(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", ""), R.color.white);
                } else {
                    setLogoActionBar();
                }
            }
        } else {
            mToolbar.setContentInsetsAbsolute(UnitConverter.dpToPx(16, res), 0);
            setNormalActionBar();
        }
    }

    /**
     * color is a color resource id. The name is bold in that color and uses the semibold font
     * bundled in assets.
     */
    public void setMiddleTitleActionBar(String subtitle, int color) {
        actionBar.setDisplayShowTitleEnabled(false);

        appMenuView.setVisibility(View.VISIBLE);
        resortLogo.setVisibility(View.GONE);
        resortNameTitle.setVisibility(View.VISIBLE);

        // Names longer than 21 characters are cut. Example: a 30-character name keeps its first
        // 21.
        if (subtitle.length() > 21) {
            subtitle = subtitle.substring(0, 21);
        }
        SpannableString spanText = new SpannableString(subtitle);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resortNameTitle.setText(spanText);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        resortNameTitle.setTypeface(typeface);
    }

    /**
     * Logo header with the page menu visible and the default title hidden.
     */
    public void setLogoActionBar() {
        actionBar.setDisplayShowTitleEnabled(false);

        resortLogo.setVisibility(View.VISIBLE);
        resortNameTitle.setVisibility(View.GONE);
        appMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Plain title header. The page menu is INVISIBLE rather than GONE, so its space stays reserved
     * in the toolbar.
     */
    public void setNormalActionBar() {
        resortNameTitle.setVisibility(View.GONE);
        appMenuView.setVisibility(View.INVISIBLE);
        resortLogo.setVisibility(View.GONE);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Clears the redirect before acting on it, so it runs at most once. The openCamera token asks
     * for storage permission with code 3. Any other value is a fragment class name, reused by its
     * tag when already present.
     */
    public void goToRedirectFragment() {
        String fragmentToStart = Globalvariables.getRedirectAfterLogin();
        Globalvariables.setRedirectAfterLogin("");
        if (fragmentToStart.equals("openCamera")) {
            askStoragePermission(3);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment f = getFragmentManager().findFragmentByTag("fragment" + fragmentToStart);
            if (f == null) {
                f = Fragment.instantiate(this, fragmentToStart);
            }

            ft.replace(R.id.main_container, f, "fragment" + fragmentToStart);
            // Pushed on the back stack unless the redirect was marked to open as a tab screen.
            if(!Globalvariables.isRedirectAfterLoginWithTabs()) {
                ft.addToBackStack(null);
                Globalvariables.setRedirectAfterLoginWithTabs(false);
            }
            ft.commit();
        }
    }

    /**
     * Bratadex always starts at the profile. Other apps use the configured first screen, or the
     * resort selector when a multi-station app has no resort yet.
     */
    public void goToFirstScreen() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Read before anything else, because goToRedirectFragment clears it.
        String redirectTo = Globalvariables.getRedirectAfterLogin();

        if(isBratadexApp) {
            openProfile(ft);
        } else {
            String fragmentToStart = res.getString(R.string.first_screen);
            if (Boolean.parseBoolean(res.getString(R.string.isMultiStation)) && Globalvariables.getIdResort() == 0) {
                fragmentToStart = res.getString(R.string.resort_selector);
            }

            //Remove back stack
            int backStackCount = getFragmentManager().getBackStackEntryCount();
            // popBackStack is asynchronous. Each call queues one pop, so the loop queues one per
            // entry counted before it started.
            for(int i=0; i<backStackCount; i++) {
                getFragmentManager().popBackStack();
            }

            // The same tag scheme as goToRedirectFragment, so an existing root fragment is reused.
            Fragment f = getFragmentManager().findFragmentByTag("fragment" + fragmentToStart);
            if (f == null) {
                f = Fragment.instantiate(this, fragmentToStart);
            }

            ft.replace(R.id.main_container, f, "fragment" + fragmentToStart);
            ft.commit();

            //After login, check for previous redirect to be done
            if (redirectTo != null && !redirectTo.equals("") && !SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "").isEmpty()) {
                // Runs only for a logged-in user. Otherwise the else branch drops the redirect, so
                // nothing opens later by surprise.
                goToRedirectFragment();
            } else {
                Globalvariables.setRedirectAfterLogin("");
            }
        }
    }

    /**
     * Shows the upload progress bar under the toolbar, in summer colors when that mode is set.
     * Elevation 0 removes the toolbar shadow while the bar shows, and hideUploadSubBar puts 4
     * back.
     */
    public void showUploadSubBar() {
        findViewById(R.id.subBar).setVisibility(View.VISIBLE);
        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","").equals("summer")) {
            findViewById(R.id.subBar).setBackgroundColor(getResources().getColor(R.color.primary_color_summer));
            ((TextView)(findViewById(R.id.upload_text))).setTextColor(getResources().getColor(R.color.secondary_accent_color_summer));
            ((ProgressBar) findViewById(R.id.progressBarUpload)).setIndeterminateTintList(ContextCompat.getColorStateList(this, R.color.secondary_accent_color_summer));
        }
        // More than 10 queued tasks adds the long-wait note. Example: 11 tasks show it, 10 do not.
        if(UploadQueue.getInstance().getTasks() > 10) {
            ((TextView)(findViewById(R.id.upload_text))).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT) +". "+getString(R.string.LAB_UPLOADING_USER_CONTENT_LONG_WAIT));
        } else {
            ((TextView)(findViewById(R.id.upload_text))).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT));
        }

        // Action bar elevation can only be set from API 21 on, and the action bar may be missing.
        if (Build.VERSION.SDK_INT >= 21 && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    public void hideUploadSubBar() {
        findViewById(R.id.subBar).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 21 && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(4);
        }
    }

    /**
     * A pool size of 0 means no uploads are left, so the bar hides. Any other size shows it.
     */
    @Subscribe
    public void UploadBarController(UploadEvents.SendThreadPoolSize event) {
        if (event.getThreadPoolSize() == 0) {
            hideUploadSubBar();
        } else {
            showUploadSubBar();
        }
    }

    /**
     * Runs on the main thread, because it builds dialogs. The event's result picks the success or
     * the error dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnValidationEmailSended(EventBusEvents.ValidationEmailSended event) {
        if(event.getResult()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(res.getString(R.string.LAB_RESEND_VALIDATION_EMAIL_OK_TITLE));
            alert.setMessage(res.getString(R.string.LAB_RESEND_VALIDATION_EMAIL_OK_MESSAGE));
            alert.setCancelable(false);
            alert.setPositiveButton(res.getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            });
            alert.show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.ALERT_ERR));
            alert.setMessage(getString(R.string.LAB_RESEND_VALIDATION_EMAIL_ERROR_MESSAGE));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            });
            alert.show();
        }
    }

    /**
     * Writes the new resort name into the activity title, the position-0 header and the resort tab
     * label.
     */
    @Subscribe
    public void OnResortChanged(EventBusEvents.ResortChanged event) {
        String title = event.getResortName();
        setTitle(title);
        refreshActionBar(0);
        bottomBar.getItem(positionOfResortTab).setTitle(title);
        bottomBar.refresh();
    }

    /**
     * Puts the generic label from the event back on the resort tab.
     */
    @Subscribe
    public void OnResetResort(EventBusEvents.ResetResort event) {
        String titleWithoutResort = event.getTitleWithoutResort();
        bottomBar.getItem(positionOfResortTab).setTitle(titleWithoutResort);
        bottomBar.refresh();
    }

    /**
     * Matches the upload bar to the current queue size each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(UploadQueue.getInstance().getTasks() == 0) {
            hideUploadSubBar();
        } else {
            showUploadSubBar();
        }
    }

    /**
     * Stops both repeating runnables and the back stack listener, and marks the app inactive;
     * onResume sets isAppActive back to true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        if (runnableCode != null) {
            bannerScrollHandler.removeCallbacks(runnableCode);
        }

        getFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("isAppActive", false);
    }

    /**
     * Saves the current state of this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DBUPDATE_TEXT, lastDataUpdate);
    }

    /**
     * Asks the user to confirm or reject each pending contact request.
     */
    @Override
    public void onPostExecuteUpdateContacts(ArrayList<String> list) {
        // A null list shows nothing. Each name gets its own dialog.
        if (list != null) {
            for(int i=0; i<list.size();i++) {
                final String name = list.get(i);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(name)
                        .setTitle(getString(R.string.FF_CONFIRMUSER))
                        .setPositiveButton(R.string.ff_WC_OK,
                                new DialogInterface.OnClickListener() {
                                    // Accepting confirms the contact with the stored username and
                                    // session, then shows a short confirmation.
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        //Confirm as contact
                                        UtilsFandF.confirmContact(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""), SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", ""), name,
                                                getApplicationContext());

                                        AlertDialog.Builder alertDialogEndBuilder = new AlertDialog.Builder(
                                                MainActivity.this);
                                        alertDialogEndBuilder
                                                .setMessage(R.string.FFMW_MSGCONFIRMOK)
                                                .setTitle(getString(R.string.ALERT_OK))
                                                .setPositiveButton(
                                                        R.string.ff_WC_OK,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {
                                                                // Nothing here
                                                            }
                                                        });

                                        alertDialogEndBuilder.show();

                                    }
                                })
                        .setNegativeButton(R.string.ff_WC_REJECT,
                                new DialogInterface.OnClickListener() {
                                    // Rejecting deletes the request with the same credentials,
                                    // then shows a confirmation.
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        //Reject as contact
                                        UtilsFandF.deleteContact(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""), SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", ""), name,
                                                getApplicationContext());

                                        AlertDialog.Builder alertDialogEndBuilder = new AlertDialog.Builder(
                                                MainActivity.this);
                                        alertDialogEndBuilder
                                                .setMessage(R.string.FFMW_MSGREJECTOK)
                                                .setTitle(getString(R.string.ALERT_OK))
                                                .setPositiveButton(
                                                        R.string.ff_WC_OK,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {
                                                                // Nothing here
                                                            }
                                                        });

                                        alertDialogEndBuilder.show();
                                    }
                                });
                alertDialogBuilder.show();
            }
        }

    }

    @Override
    public void onCancelledUpdateContacts() {

    }

    @Override
    public void onPreExecuteUpdateContacts() {
    }

    /**
     * Passes straight on to the base activity.
     */
    @Override
    public void askPermissionsAndChangeProfilePicture() {
        super.askPermissionsAndChangeProfilePicture();
    }

    /**
     * Only these fragment types are asked first; when customOnBackPressed returns false, the
     * default back handling pops the stack or closes the activity. When the current fragment is
     * none of these types, back does nothing here.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().findFragmentById(R.id.main_container) instanceof BratadexFragment) {
            if (!((BratadexFragment) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileSettingsFilter) {
            if (!((ProfileSettingsFilter) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof Settings) {
            if(!((Settings) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileSettingsPrivacy) {
            if(!((ProfileSettingsPrivacy) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileSettingsUserData) {
            if(!((ProfileSettingsUserData) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        }  else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof AppInfo) {
            if(!((AppInfo) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof TimeLineFilter) {
            if(!((TimeLineFilter) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        } else if (getFragmentManager().findFragmentById(R.id.main_container) instanceof Tracker) {
            if(!((Tracker) getFragmentManager().findFragmentById(R.id.main_container)).customOnBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Maps screen density to three asset buckets. Low, medium and high use hdpi, xhigh uses xhdpi,
     * and both xxhigh and xxxhigh use xxhdpi.
     */
    protected void setDeviceDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                Globalvariables.setDeviceDensity("hdpi");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Globalvariables.setDeviceDensity("hdpi");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Globalvariables.setDeviceDensity("hdpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Globalvariables.setDeviceDensity("xhdpi");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Globalvariables.setDeviceDensity("xxhdpi");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Globalvariables.setDeviceDensity("xxhdpi");
                break;
            // Unlisted densities split at 300 dpi. Example: 400 gives xhdpi and 280 gives hdpi.
            default:
                if (metrics.densityDpi >= 300) {
                    Globalvariables.setDeviceDensity("xhdpi");
                } else {
                    Globalvariables.setDeviceDensity("hdpi");
                }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * On every resume, marks the app active, fetches push messages when online and calls
     * addGeofences.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("isAppActive", true);

        if(Utils.isInternetActive(getApplicationContext())) {
            // getPushFromID returns true when it started its own fetch. That fetch falls back to
            // the unread list itself, so getPushMessages is called here only when it returned
            // false.
            if(!getPushFromID()) {
                getPushMessages();
            }
        }

        addGeofences();
    }

    /**
     * Called through the application lifecycle callbacks registered in onCreate.
     */
    @Override
    public void onAppDBDownloaded() {
        // check forceUpdate
        checkForceUpdate();
    }

    /**
     * In the background, asks the backend for the user's avatar file location and saves that file
     * to internal storage as avatar_ followed by the username and .jpg.
     */
    public void downloadAvatarFromServer() {
        if (Utils.isInternetActive(getApplicationContext())) {
            AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(Integer... position) {

                    ContentValues paramsComments = new ContentValues();
                    String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                    paramsComments.put("username", username);

                    // The response is used directly as the download location for the file write
                    // below.
                    String avatarFileName = HTTPFunctions.makePostUrlRequest("https://backend.example/users/getUserAvatar.php", paramsComments, getApplicationContext(), false);
                    HTTPFunctions.makeGetUrlRequestWriteFile(avatarFileName, "/avatar_"+SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "")+".jpg", StorageHelper.getInternalStorageDirectory(getApplicationContext()));
                    return avatarFileName;
                }

                @Override
                protected void onPostExecute(String idPushFromID) {

                }
            };
            asyncTask.execute();
        }
    }

    /**
     * When the newMessage flag is set, fetches the flagged push in the background and returns
     * true. Without the flag it does nothing and returns false.
     */
    protected boolean getPushFromID() {
        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("newMessage", false)) {

            // The flag is cleared before the fetch starts, so a second resume does not fetch the
            // same message again.
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
            editor.putBoolean("newMessage", false);
            editor.apply();

            AsyncTask<Integer, Integer, JSONArray> asyncTask = new AsyncTask<Integer, Integer, JSONArray>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected JSONArray doInBackground(Integer... position) {
                    String idPush = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("idPush", "");
                    ContentValues paramsComments = new ContentValues();
                    paramsComments.put("device_token", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", ""));
                    paramsComments.put("app_id", getPackageName());
                    paramsComments.put("resort_id", String.valueOf(Globalvariables.getIdResort()));
                    paramsComments.put("device_platform", "Android");

                    // idpush is sent only when a push id was stored.
                    if (!idPush.isEmpty()) {
                        Log.i("PushAndroid", "GetPushFromID: " + idPush);
                        paramsComments.put("idpush", idPush);
                    }

                    JSONArray array = new JSONArray();

                    try {
                        array = HTTPFunctions.makePostUrlRequestJsonArray("https://backend.example/push/getPushFromID.php?", paramsComments, getApplicationContext(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return array;
                }

                @Override
                protected void onPostExecute(JSONArray messages) {
                    super.onPostExecute(messages);

                    // isActivityAlive keeps dialogs from being built after the activity is gone. A
                    // null or empty result, including a failed request that leaves the empty
                    // array, falls back to the unread message list.
                    if (!isCancelled() && isActivityAlive) {
                        if (messages != null && messages.length() > 0) {
                            for (int i = 0; i < messages.length(); i++) {
                                try {
                                    showPushMessage(messages.getJSONObject(i));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // System notifications are cleared once the messages have been shown
                            // as dialogs.
                            clearNotifications();
                        } else {
                            getPushMessages();
                        }
                    }
                }


            };
            asyncTask.execute();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the unread messages for this device and app and shows each one as a dialog. A null
     * result does nothing, while an empty one still clears the notifications.
     */
    private void getPushMessages() {
        AsyncTask<Integer, Integer, JSONArray> asyncTask = new AsyncTask<Integer, Integer, JSONArray>() {
            String username;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Integer... position) {
                username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                ContentValues paramsComments = new ContentValues();

                paramsComments.put("device_token", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", ""));

                paramsComments.put("app_id", getPackageName());
                paramsComments.put("device_platform", "Android");

                JSONArray array = new JSONArray();

                try {
                    array = HTTPFunctions.makePostUrlRequestJsonArray("https://backend.example/push/getUnreadPushMessages.php?", paramsComments, getApplicationContext(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return array;
            }

            @Override
            protected void onPostExecute(JSONArray messages) {
                super.onPostExecute(messages);

                if (!isCancelled() && isActivityAlive && messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            showPushMessage(messages.getJSONObject(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    clearNotifications();
                }
            }


        };
        asyncTask.execute();
    }

    /**
     * Reads the type from element.option, the title, the body at aps.alert.body and an optional
     * url. A challenge opens its detail, a promo opens the promos list, and any other type shows
     * linkified text with an optional button to open the link. A missing field throws, is logged,
     * and no dialog appears.
     */
    public void showPushMessage(JSONObject msg) {
        try {
            final PushObject pushObject = new PushObject();
            JSONObject element = msg.getJSONObject("element");

            pushObject.setType(element.getString("option"));
            pushObject.setTitle(msg.getString("title"));
            pushObject.setMessage(msg.getJSONObject("aps").getJSONObject("alert").getString("body"));
            pushObject.setUrl(msg.optString("url", ""));

            // The push id is every digit in element's JSON text, joined together. Example: element
            // {"option":"promo","id":"17"} gives "17".
            pushObject.setIdPush(element.toString().replaceAll("\\D+",""));

            if (pushObject.getType().equals("challenge")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(pushObject.getTitle());
                alert.setPositiveButton(getString(R.string.LAB_GOTO_CHALLENGE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DataBaseHelperAppData db_bratadex = DataBaseHelperAppData.getInstance(getApplicationContext());
                        if(db_bratadex.existTableInAppData("bratadex_challenges")){
                            // The digit id is looked up in the challenges table. Nothing opens
                            // when the table or the row is missing.
                            ChallengeItem challengeItem =     db_bratadex.getPushChallenge(Integer.parseInt(pushObject.getIdPush()), Utils.getLang(getApplicationContext()));

                            if(challengeItem != null) {
                                int id = challengeItem.getId();
                                openChallengeDetailWithId(id, challengeItem);
                            }
                        }
                    }
                });

                alert.setNeutralButton(getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setMessage(pushObject.getMessage());
                alert.show();
            } else if(pushObject.getType().equals("promo")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(pushObject.getTitle());
                alert.setPositiveButton(getString(R.string.ALERT_BUTTON_VIEW_PUSH), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PromosList fragment = new PromosList();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, fragment, "fragmentPromos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

                alert.setNeutralButton(getString(R.string.ALERT_BUTTON_CLOSE_PUSH), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setMessage(pushObject.getMessage());
                alert.show();
            } else {
                final String url = pushObject.getUrl();
                // The message is placed in its own TextView so the links found in it are
                // clickable.
                TextView messageText = new TextView(this);
                SpannableString pushMessage = new SpannableString(pushObject.getMessage());
                Linkify.addLinks(pushMessage, Linkify.ALL);
                messageText.setText(pushMessage);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setPadding(30, 10, 10, 10);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(pushObject.getTitle());
                // With a URL, the user can open it in another app or close the dialog. Without
                // one, only OK is offered.
                if(!url.equals("")) {
                    alert.setPositiveButton(getString(R.string.ALERT_BUTTON_VIEW_PUSH), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.ALERT_BUTTON_CLOSE_PUSH), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                } else {
                    alert.setNeutralButton(getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                }

                alert.setView(messageText);
                alert.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notifications this app has posted. A RuntimeException is only logged.
     */
    protected void clearNotifications() {
        try {
            Context context = getApplicationContext();
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
            mNotificationManager.cancelAll();
        } catch (RuntimeException e) {
            Log.i("PushAndroid", "RuntimeException:  " + e);
        }
    }

    /**
     * Entry point that subclasses may override. Here it passes straight to
     * openChallengeDetailWithId.
     */
    protected void openChallengeDetail(int idChallenge, final ChallengeItem challengeItem) {
        openChallengeDetailWithId(idChallenge, challengeItem);
    }

    /**
     * Checks in the background whether the logged-in user has joined the challenge, stores the
     * answer on item and then pushes ChallengeDetail.
     */
    @Override
    public void openChallengeDetailWithId(int idChallenge, final ChallengeItem item) {
        final int id = idChallenge;
        AsyncTask<Integer, Integer, Boolean> checkUserJoined = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Integer... integers) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");

                return isUserJoined(username, id, getApplicationContext());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Nothing is pushed if the activity is gone by the time the check finishes.
                if (isActivityAlive) {
                    boolean isUserJoined = result;
                    item.setUserJoined(isUserJoined);

                    ChallengeDetail challengeDetail = new ChallengeDetail();
                    challengeDetail.setChallenge(item);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // No tag is given, so this detail screen cannot be found with
                    // findFragmentByTag.
                    ft.replace(R.id.main_container, challengeDetail);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        };

        checkUserJoined.execute();
    }


    /**
     * Asks the backend for the user's challenge list and reports whether any returned id equals
     * id. Example: returned ids 5 and 12 with id 12 give true. A null response, or bad JSON before
     * a match, gives false.
     */
    protected boolean isUserJoined(String username, int id, Context context) {
        ContentValues params = new ContentValues();
        params.put("username", username);
        String userlogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!userlogged.isEmpty()) {
            // The stored username is also sent Base64 encoded, without line breaks, as userlogged.
            String encoded = Base64.encodeToString(userlogged.getBytes(), Base64.NO_WRAP);
            params.put("userlogged", encoded);
        }

        boolean isJoined = false;
        String challengeListURL = "https://backend.example/challenges/listChallenges.php?";
        JSONObject response = HTTPFunctions.makePostUrlRequestJsonObject(challengeListURL, params, context, false);

        if(response != null) {
            try {
                JSONArray array = response.getJSONArray("challenge");

                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Ids come back as strings and are parsed before being compared.
                        if (id == Integer.parseInt(array.getJSONObject(i).getString("id"))) {
                            isJoined = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isJoined;
    }

    public void checkAppReferenceSystemMode() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // An empty temperature unit preference is set to celsius in the editor.
        if(defaultSharedPreferences.getString("preference_key_temperature_unit_system", "").equals("")) {
            editor.putString("preference_key_temperature_unit_system", defaultSharedPreferences.getString("preference_key_temperature_unit_system", "celsius"));
        }
        // An empty reference unit preference is set to metric, and the editor is applied here.
        if(defaultSharedPreferences.getString("preference_key_reference_unit_system", "").equals("")) {
            editor.putString("preference_key_reference_unit_system", defaultSharedPreferences.getString("preference_key_reference_unit_system", "metric"));

            editor.apply();
        }
    }

    /**
     * With season checking on, applies the summer or winter theme and colors the toolbar to match.
     * Must follow configureToolBar, because it colors mToolbar.
     */
    public void checkAppSeasonMode() {
        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("check_season",false)) {
            if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","").equals("summer")) {
                setTheme(R.style.SummerTheme);
                mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_color_summer));
            } else {
                setTheme(R.style.WinterTheme);
                mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), primary_color));
            }
        } else {
            // Take the season mode from the database, winter by default
            SharedPreferencesHelper.getInstance(getApplicationContext()).putString("seasonMode",SharedPreferencesHelper.getInstance(getApplicationContext()).getString("db_seasonMode","winter"));
        }

        // From Lollipop on, the status bar takes the theme's colorPrimaryDark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorDark = getAttributeColor(R.attr.colorPrimaryDark);
            getWindow().setStatusBarColor(colorDark);
        }
    }

    /**
     * Spotlights view with a heading and a subheading. usageId identifies this tutorial to the
     * spotlight library. A null view shows nothing.
     */
    public void showTutorial(View view, String id, String title, String subTitle) {
        if(view != null) {
            new SpotlightView.Builder(this)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(true)
                    .performClick(true)
                    .fadeinTextDuration(400)
                    .headingTvColor(Color.parseColor("#ffffff"))
                    .headingTvSize(32)
                    .headingTvText(title)
                    .subHeadingTvColor(Color.parseColor("#cccccc"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText(subTitle)
                    .maskColor(Color.parseColor("#bf000000"))
                    .target(view)
                    .lineAnimDuration(400)
                    .lineAndArcColor(Color.parseColor("#ffffff"))
                    .dismissOnTouch(true)
                    .enableDismissAfterShown(true)
                    .usageId(id)
                    .show();
        }
    }

    /**
     * Called when a resort is picked from the list.
     */
    @Override
    public void onResortSelected() {
        moveToTabAndSetNameResort();
    }

    /**
     * Selects the resort tab and writes the saved resort name on it.
     */
    public void moveToTabAndSetNameResort() {
        bottomBar.setCurrentItem(positionOfResortTab);
        bottomBar.getItem(positionOfResortTab).setTitle(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", ""));
        bottomBar.refresh();
    }

    /**
     * In multi-station apps, shows the selector button while the resort menu is open.
     */
    @Override
    public void OnOpenResortMenu() {
        if (Boolean.parseBoolean(getString(R.string.isMultiStation))) {
            openResortMenu = true;
            selectResortButton.setVisibility(View.VISIBLE);

            // The tutorial shows once after configureResortSelector has re-armed the flag.
            if(SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("shouldShowResortSelectorTutorial", false)) {
                showTutorial(selectResortButton, "pickerTutorial", getString(R.string.LAB_SEARCH_RESORTS), getString(R.string.LAB_TUTORIAL_CHANGE_RESORT));
                SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("shouldShowResortSelectorTutorial", false);
            }
        }
    }

    @Override
    public void OnCloseResortMenu() {
        if (Boolean.parseBoolean(getString(R.string.isMultiStation))) {
            openResortMenu = false;
            selectResortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the user out on the backend when online, then clears the stored credentials either way.
     */
    @Override
    public void logoutUser() {
        if(Utils.isInternetActive(MainActivity.this)) {
            AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
                String sessionId, mUsername, packageName;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // onPreExecute runs on the calling thread inside execute, so the session id
                    // and username are read here before the stored values are cleared below.
                    sessionId = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", "");
                    mUsername = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");

                    packageName = getPackageName();
                }

                @Override
                protected String doInBackground(Integer... integers) {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    ContentValues params = new ContentValues();
                    params.put("username", mUsername);
                    params.put("sessionid", sessionId);
                    params.put("AppId", packageName);

                    String logoutUserURL = "https://backend.example/users/logoutUser.php";
                    String result = HTTPFunctions.makePostUrlRequest(logoutUserURL, params, MainActivity.this, false);

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {

                }
            };

            asyncTask.execute();
        }

        // commit writes synchronously, so the credentials are gone before any navigation starts.
        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
        editor.putString("username", null);
        editor.putString("sessionid", null);
        editor.putString("pass", null);
        editor.putString("fullname", null);
        editor.commit();

        // Apps that require a login go to the logout activity and finish this one. The others
        // return to the first screen.
        if(Boolean.parseBoolean(res.getString(R.string.requiredLogin))) {
            startActivity(Utils.goToLogoutWindowActivity(res, MainActivity.this));
            finish();
        } else {
            onLogout();
        }
    }

    /**
     * Rebuilds the root screen, then selects and refreshes the resort tab.
     */
    public void onLogout() {
        goToFirstScreen();

        bottomBar.setCurrentItem(positionOfResortTab);
        bottomBar.refresh();
    }

    /**
     * The banner strip is built only when asked for through this ads callback.
     */
    @Override
    public void showAdsBratadex() {
        configureBottomBanner();
    }

    /**
     * Hides the banner strip.
     */
    @Override
    public void removeAdsSktiude() {
        RelativeLayout bannerBottom = (RelativeLayout) findViewById(R.id.bannerBottom);
        bannerBottom.setVisibility(View.GONE);
    }

    /**
     * Lets the home item skip popping the back stack while a webview is shown.
     */
    @Override
    public void onOpenWebview() {
        isShowingWebview = true;
    }

    @Override
    public void onCloseWebview() {
        isShowingWebview = false;
    }


    /**
     * The Handler is created once and reused, so removeCallbacks reaches the runnable posted by
     * an earlier call. The marker spans one fifth of the screen width, which
     * matches one of the five tabs.
     */
    public void initAnimationTracking() {
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        if (timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int getWidth = metrics.widthPixels;
        // The marker is one fifth of the screen wide. Example: a 1080px screen gives a 216px
        // marker, 56dp tall, centered at the bottom over the middle slot.
        int iconWidth = getWidth / 5;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, UnitConverter.dpToPx(56, res));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        recTracker.setLayoutParams(params);

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each 1000 ms tick switches between a 500 ms fade-in and a 500 ms fade-out.
                if (!colorChanged) {
                    colorChanged = true;
                    fadeInAndShowImage(recTracker);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        recTracker.setElevation(100);
                    }
                } else {
                    fadeOutAndHideImage(recTracker);
                    colorChanged = false;
                }

                bottomBar.refresh();
                // Reposts itself, so only removeCallbacks stops the loop.
                timerHandler.postDelayed(this, 1000);
            }
        };
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Setting GONE at the end keeps the view hidden once the alpha animation stops applying.
     */
    private void fadeOutAndHideImage(final ImageView img) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeOut);
    }

    /**
     * The view becomes VISIBLE only when the fade-in ends.
     */
    private void fadeInAndShowImage(final ImageView img) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(500);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeIn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the Facebook callback manager so that the login started by
        // fbLoginMyBratadex can complete.
        mManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes mManager so that onActivityResult can hand the login result back to it.
     */
    @Override
    public void fbLoginMyBratadex() {
        UtilsNewWelcomeBratadex.fbLogin(this, mManager, false);
    }
}
