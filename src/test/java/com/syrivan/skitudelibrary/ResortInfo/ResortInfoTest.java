/*
 * Drives the app end to end under Robolectric against a local Backend. Each test launches the app
 * through AppHost, walks the first-run screens to the resort menu, taps tiles and rows, and checks
 * the fragment in main_container, toasts, dialogs, started intents and the requests the backend
 * received. The backend is started once per class and reset before each test, along with the
 * helper singletons. The static helpers are shared by the tests and idle the main looper for fixed
 * times after each click. atTheVillage must be called before resortMenu, because it seeds the
 * location the app sees.
 */
package com.syrivan.skitudelibrary.ResortInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.app.Activity;
import android.app.Fragment;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.ResortMenu;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuAdapter;
import com.syrivan.skitudelibrary.Maps.ResortMap;
import com.syrivan.skitudelibrary.Media.MediaDetail.MediaDetailViewpager;
import com.syrivan.skitudelibrary.POIs.POIDetails;
import com.syrivan.skitudelibrary.POIs.POIList;
import com.syrivan.skitudelibrary.POIs.POITabs;
import com.syrivan.skitudelibrary.Promos.PromoDetail;
import com.syrivan.skitudelibrary.Sos;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrivan.skitudelibrary.Meteo.ForecastActivity;
import com.syrivan.skitudelibrary.POIs.Instalations;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditions;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditionsDetail;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/**
 * The Robolectric runner supplies the Android framework, so the shadowOf calls below can reach the
 * shadows of the app, activities, dialogs and the LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ResortInfoTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the whole class; after this, freshInstall only resets it through
        // Backend.get().
        Backend.start().reset();
    }

    /** Each test starts as a fresh install: the helpers the app keeps in static fields would keep the former
     *  test's files. */
    @Before
    public void freshInstall() throws Exception {
        Backend.get().reset();
        // Each name is joined to the library's package at the forgetSingletons call, so a
        // misspelled entry makes Class.forName throw and fails every test in setup.
        for (String helper : Arrays.asList("Helpers.SharedPreferencesHelper", "Databases.DataBaseHelperAppData",
                "Databases.DataBaseHelperBratadexRTDATA", "Databases.DataBaseHelperBratadexPois_Dynamic",
                "Databases.DataBaseHelperStrings", "Databases.DataBaseHelperBratadexData", "Databases.DataBaseHelperFavResorts",
                "Databases.DataBaseHelperBratadexFF", "Databases.DataBaseHelperBratadexTracking")) {
            AppHost.forgetSingletons(Class.forName("com.syrivan.skitudelibrary." + helper));
        }
    }

    /** Starts the app as on a first run and returns the main activity showing the resort menu. */
    static Activity resortMenu() {
        Activity welcome = AppHost.launch();
        // The job runs right after launch, before any welcome screen is walked, so the menu built
        // later can show the downloaded tiles.
        AppHost.runSyncJob();
        // If the launch lands straight on the main activity, the welcome walk is skipped and only
        // the final check runs.
        if (welcome instanceof CoorpWelcomeActivity) {
            ViewPager pager = welcome.findViewById(R.id.welcome_pager);
            // The start button is clicked only after the pager reaches its last page; with 4 pages
            // this is index 3. The short idle lets the page change settle.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            AppHost.idleFor(100);
            welcome.findViewById(R.id.btnStartNow).performClick();
            // The click starts a new activity, and openStartedActivity hands it back in place of
            // the welcome one.
            welcome = AppHost.openStartedActivity();
            // An optional prompt with a textNO button may follow; if it does, it is declined and
            // the activity it starts is taken instead.
            if (welcome.findViewById(R.id.textNO) != null) {
                welcome.findViewById(R.id.textNO).performClick();
                welcome = AppHost.openStartedActivity();
            }
        }
        AppHost.idleFor(1000);
        // Checking here makes a failed start-up fail in this helper, not later inside a tile
        // lookup.
        assertEquals(ResortMenu.class, shown(welcome).getClass());
        return welcome;
    }

    static Fragment shown(Activity main) {
        // Clicks commit fragment transactions that are still pending; without this call,
        // findFragmentById would return the screen shown before the click.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the resort-menu tile with this label and returns the screen it shows. */
    static Fragment tap(Activity main, String tile) {
        RecyclerView grid = shown(main).getView().findViewById(R.id.my_recycler_view);
        CoorpResortMenuAdapter tiles = (CoorpResortMenuAdapter) grid.getAdapter();
        int at = 0;
        // the banner at the top carries a title too
        while (!tile.equals(tiles.getItemAtPosition(at).getTitle()) || tiles.getItemViewType(at) == 1) at++;
        // A view holder exists only for laid-out positions, so the list is scrolled to the tile
        // first. If the tile were far down, findViewHolderForAdapterPosition would otherwise
        // return null.
        grid.scrollToPosition(at);
        AppHost.idleFor(100);
        // The 500 ms idle lets the click queue its transaction, and shown() then runs it and
        // returns the new screen.
        grid.findViewHolderForAdapterPosition(at).itemView.performClick();
        AppHost.idleFor(500);
        return shown(main);
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(View root, String text) {
        // The text is also the assertion message, so a missing row shows which text was sought.
        View row = AppHost.withText(root, text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The climb above stops at the RecyclerView's direct child, the row itself, so the click
        // goes to the row and not to the text view inside it.
        row.performClick();
        AppHost.idleFor(500);
    }

    @Test
    public void resortMenuShowsTheSeasonTilesAndBannerAndItsPullToRefreshDownloadsTheData() {
        Activity main = resortMenu();
        RecyclerView grid = shown(main).getView().findViewById(R.id.my_recycler_view);
        CoorpResortMenuAdapter tiles = (CoorpResortMenuAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getItemCount(); i++) titles.add(tiles.getItemAtPosition(i).getTitle());
        // containsAll ignores order and extra tiles, so only the presence of these labels is
        // checked.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Promotions", "Snow report", "Slopes", "Weather",
                "Webcams", "Piste map", "Interactive map", "Services", "Videos")));
        assertFalse(titles.contains("Lifts"));
        // Child 0 of the grid is the banner row, and its pager holds a single page.
        ViewPager banner = grid.getChildAt(0).findViewById(R.id.pager);
        assertEquals(1, banner.getAdapter().getCount());

        // The start-up job may already have fetched this file, so the count after the pull is
        // compared with this baseline and not with zero.
        int before = Backend.get().received("/RTDATA_1.db.zip").size();
        SwipeRefreshLayout swipe = shown(main).getView().findViewById(R.id.swipe_refresh_layout);
        AppHost.pullDown(swipe);
        // The toast is read only once the refresh indicator is off.
        AppHost.waitFor("the refresh", () -> !swipe.isRefreshing());
        assertEquals(main.getString(R.string.MSG_DB_UPDATED), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.get().received("/RTDATA_1.db.zip").size() > before);

        AppHost.idleFor(100);
        // The banner pager is looked up again after the refresh, since the grid may have rebound
        // its first row.
        ViewPager top = grid.getChildAt(0).findViewById(R.id.pager);
        top.getChildAt(0).performClick();
        Fragment page = shown(main);
        assertEquals(WebviewGeneral.class, page.getClass());
        // Clicking the banner's first page opens a web page whose url comes from the fragment's
        // arguments.
        assertEquals("https://www.combloux.example/en/skipass", page.getArguments().getString("url"));
    }

    @Test
    public void installationsListEachTypeByZoneWithItsStateAndOpenTheSlopeOnTheMap() {
        Activity main = resortMenu();
        tap(main, "Slopes");
        // Tapping Slopes first asks which report to show, with the two resort areas as dialog
        // items.
        AlertDialog reports = ShadowAlertDialog.getLatestAlertDialog();
        // The items are CharSequences, so they are mapped through toString before being compared
        // with plain strings.
        assertEquals(Arrays.asList("Combloux", "Cross-country"), Arrays.asList(shadowOf(reports).getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        shadowOf(reports).clickOnItem(0);
        AppHost.idleFor(500);
        Fragment screen = shown(main);
        assertEquals(Instalations.class, screen.getClass());
        List<String> texts = AppHost.texts(screen.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Les Bouquetins", "La Princesse", "Partially open",
                "Télécabine de la Princesse", "Expected to open")));
        // Only the first report was chosen, so a cross-country loop must not be listed.
        assertFalse(texts.contains("Boucle du Haut Combloux"));
        RecyclerView list = find(screen.getView(), RecyclerView.class);
        rows(list); // once down the list, so that the rows are bound again on recycled views
        // The rows are read again after the first pass, and exactly two of them must carry a
        // Groomed state.
        assertEquals(2, rows(list).stream().filter(row -> row.contains("Groomed")).count());
        // rows leaves the list scrolled to its end, so it is scrolled back to bring the first
        // installation into view for tapRow.
        list.scrollToPosition(0);
        AppHost.idleFor(50);
        tapRow(screen.getView(), "Les Bouquetins");
        assertEquals(ResortMap.class, shown(main).getClass());
    }

    @Test
    public void weatherShowsEachDayAndTheFirstPartOfTheDayItHas() {
        Activity main = resortMenu();
        tap(main, "Weather");
        // The Weather tile starts a separate activity instead of swapping the fragment in the main
        // container.
        Activity forecast = AppHost.openStartedActivity();
        assertEquals(ForecastActivity.class, forecast.getClass());
        AppHost.waitFor("the forecast", () -> forecast.findViewById(R.id.sliding_tabs) != null);
        TabLayout today = forecast.findViewById(R.id.sliding_tabs);
        // Today offers two parts of the day, and the selected tab is tagged with the afternoon
        // string id.
        assertEquals(2, today.getTabCount());
        assertEquals(R.string.LAB_WEATHER_TOD_AFTERNOON, today.getTabAt(today.getSelectedTabPosition()).getTag());
        // Indexes 2 to 7 of the window's texts, in order, give the day, the sky and the two
        // temperatures.
        assertEquals(Arrays.asList("Today", "Partly sunny", "Max ", "4 ºC", "Min ", "-3 ºC"),
                AppHost.texts(forecast.getWindow().getDecorView()).subList(2, 8));
        forecast.finish();

        // commit writes the units synchronously, so the next forecast opened reads Fahrenheit and
        // imperial.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("preference_key_temperature_unit_system", "fahrenheit")
                .putString("preference_key_reference_unit_system", "imperial").commit();
        tap(main, "Weather");
        Activity imperial = AppHost.openStartedActivity();
        AppHost.waitFor("the forecast", () -> imperial.findViewById(R.id.sliding_tabs) != null);
        // The same forecast is converted and rounded: 4 ºC is 39.2 ºF, shown as 39, and -3 ºC is
        // 26.6 ºF, shown as 27.
        assertEquals(Arrays.asList("Today", "Partly sunny", "Max ", "39 ºF", "Min ", "27 ºF"),
                AppHost.texts(imperial.getWindow().getDecorView()).subList(2, 8));
    }

    @Test
    public void snowReportShowsTheConditionsAndOpensALongValueWithTheBottomBanner() {
        Activity main = resortMenu();
        Fragment screen = tap(main, "Snow report");
        assertEquals(ResortConditions.class, screen.getClass());
        List<String> texts = AppHost.texts(screen.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Resort status", "Open", "Snow at the base", "85 cm", "Powder")));
        View bottom = main.findViewById(R.id.bannerBottom);
        // On the conditions list, the activity's bottom ad banner is shown with one page.
        assertEquals(View.VISIBLE, bottom.getVisibility());
        ViewPager ads = main.findViewById(R.id.BannerPager);
        assertEquals(1, ads.getAdapter().getCount());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        // The piste report is the last row, so the list is scrolled to it before tapRow looks for
        // its text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idleFor(100);
        tapRow(screen.getView(), "Piste report");
        Fragment detail = shown(main);
        assertEquals(ResortConditionsDetail.class, detail.getClass());
        assertTrue(AppHost.texts(detail.getView()).contains("Fresh powder above 1500 m. La Combe stays closed for lack of snow at its foot."));
        // Opening the detail hides the bottom banner again.
        assertEquals(View.GONE, bottom.getVisibility());
    }

    /** The texts of each row of a list, in order. */
    static List<List<String>> rows(RecyclerView list) {
        // Only laid-out rows have view holders, so the list is scrolled to each position in turn.
        // It is left scrolled to the last one, and an empty adapter gives an empty list.
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.idleFor(50);
            rows.add(AppHost.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /** The first view of this type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself counts, children are searched in index order,
        // and null means no match.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A GPS fix at the village car park, as the device knows it when the app starts. */
    static void atTheVillage() {
        // Without the location permissions, the app could not read the fix that is set below.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.8962);
        here.setLongitude(6.6402);
        // The fix is stamped with the current time, so it reads as fresh and not as an old fix.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void poisListSortedByDistanceSearchAndOpenTheirDetail() {
        atTheVillage();
        Activity main = resortMenu();
        Fragment tabs = tap(main, "Interactive map");
        assertEquals(POITabs.class, tabs.getClass());
        RecyclerView list = tabs.getView().findViewById(R.id.poi_list_recyclerview);
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(list)) names.add(row.get(0));
        // The order follows the distance from the village fix, so the car park nearest to it comes
        // first.
        assertEquals(Arrays.asList("Parking du Haut Combloux", "Ski patrol", "Tourist office", "Snowshoe trail", "Restaurant Le Sommet"), names);

        ((POIList) tabs.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof POIList).findFirst().get()).onQueryTextChange("sommet");
        // The query is passed straight to the POIList child's onQueryTextChange, with no search
        // view involved, and the idle lets the filtered list rebind.
        AppHost.idleFor(300);
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, "Restaurant Le Sommet");
        Fragment detail = shown(main);
        assertEquals(POIDetails.class, detail.getClass());
        assertTrue(AppHost.texts(detail.getView()).contains("Restaurant Le Sommet"));
    }

    @Test
    public void servicesOpenOnTheListOfTheResortsShops() {
        Activity main = resortMenu();
        Fragment tabs = tap(main, "Services");
        // Services opens the tabs on page index 1 and not on the first page.
        assertEquals(1, tabs.getView().<ViewPager>findViewById(R.id.pager).getCurrentItem());
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(tabs.getView().findViewById(R.id.poi_list_recyclerview))) names.add(row.get(0));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Ski School Combloux", "Restaurant Le Sommet", "Sport Rental")));
    }

    @Test
    public void resortMapDrawsPistesLiftsAndPoisAndOpensWhatIsTapped() {
        Activity main = resortMenu();
        Fragment tabs = tap(main, "Interactive map");
        // A lambda cannot assign a local variable, so the map is caught in a one-element array.
        GoogleMap[] map = new GoogleMap[1];
        find(tabs.getView(), MapView.class).getMapAsync(m -> map[0] = m);
        // The assertion needs getMapAsync to have run its callback before returning; otherwise
        // map[0] would still be null here.
        assertEquals(7, map[0].getPolylines().size());
        // A click at this point on a piste shows its info window, with the piste state in the
        // title.
        map[0].performMapClick(new LatLng(45.8882, 6.6592));
        assertEquals("La Combe (Closed)", map[0].getInfoWindowMarker().getTitle());
        map[0].performInfoWindowClick();
        AppHost.idleFor(300);
        Fragment detail = shown(main);
        assertEquals(POIDetails.class, detail.getClass());
        assertTrue(AppHost.texts(detail.getView()).contains("La Combe"));
        // The detail of a piste has no go-to label, unlike the tourist office's detail below.
        assertFalse(AppHost.texts(detail.getView()).contains(main.getString(R.string.LAB_GOTO)));
        main.getFragmentManager().popBackStackImmediate();
        AppHost.idleFor(300);
        // Popping the detail rebuilds the map screen, so the map is fetched again from the new
        // MapView.
        find(shown(main).getView(), MapView.class).getMapAsync(m -> map[0] = m);
        Marker office = null;
        for (Marker m : map[0].getMarkers()) {
            // Doubles are compared exactly, so the marker must have been placed from these same
            // literal coordinates.
            if (m.getPosition().latitude == 45.8975 && m.getPosition().longitude == 6.6385) office = m;
        }
        assertNotNull(office);
        map[0].performMarkerClick(office);
        AppHost.idleFor(300);
        assertTrue(AppHost.texts(shown(main).getView()).containsAll(Arrays.asList("Tourist office", main.getString(R.string.LAB_GOTO))));
    }

    @Test
    public void webcamsOpenTheirPageAndVideosTheirLink() {
        Activity main = resortMenu();
        Fragment webcams = tap(main, "Webcams");
        tapRow(webcams.getView(), "Front de neige");
        Fragment viewer = shown(main);
        assertEquals(MediaDetailViewpager.class, viewer.getClass());
        ViewPager pages = find(viewer.getView(), ViewPager.class);
        // The viewer opens on the page of the tapped webcam, which is index 1 here.
        assertEquals(1, pages.getCurrentItem());
        // the webcam pages belong to the viewer, which still turns with the device
        assertNull(main.getFragmentManager().findFragmentById(pages.getId()));
        // The viewer leaves the orientation at FULL_SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
        // Two pops undo the viewer and then the webcams list, which brings back the menu for the
        // next tap.
        main.getFragmentManager().popBackStackImmediate();
        main.getFragmentManager().popBackStackImmediate();
        AppHost.idleFor(300);

        Fragment videos = tap(main, "Videos");
        assertEquals("Videos", main.getTitle().toString());
        View pearl = AppHost.withText(videos.getView(), "Combloux, the pearl of the Mont Blanc");
        while (!(pearl.getParent() instanceof RecyclerView)) pearl = (View) pearl.getParent();
        // The row of a video draws a play button with a background.
        assertNotNull(pearl.findViewById(R.id.playButton).getBackground());
        tapRow(videos.getView(), "Combloux, the pearl of the Mont Blanc");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Tapping a video hands its link to whatever app handles ACTION_VIEW.
        assertEquals("https://video.combloux.example/pearl", play.getDataString());
    }

    @Test
    public void promotionsOpenTheirDetail() {
        Activity main = resortMenu();
        Fragment promos = tap(main, "Promotions");
        ListView list = find(promos.getView(), ListView.class);
        // Clicks the first visible child at position 0 with id 0, which is the first promotion.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idleFor(300);
        Fragment detail = shown(main);
        assertEquals(PromoDetail.class, detail.getClass());
        assertTrue(AppHost.texts(detail.getView()).toString(), AppHost.texts(detail.getView()).contains("Show the coupon in the shop to get 20% off."));
    }

    @Test
    public void pisteMapDownloadsThePlanOnce() {
        Activity main = resortMenu();
        Fragment plan = tap(main, "Piste map");
        AppHost.waitFor("the plan", () -> !Backend.get().received("/plans/combloux_winter.jpg").isEmpty()
                && plan.getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        // The image is saved under the app's files directory, inside the folder named 1.
        assertTrue(new File(main.getFilesDir(), "1/combloux_winter.jpg").length() > 0);
        assertEquals(View.GONE, plan.getView().findViewById(R.id.placeholder_no_papermap).getVisibility());
    }

    @Test
    public void sosShowsThePositionAndDialsTheResortsPhones() {
        atTheVillage();
        Activity main = resortMenu();
        // The bmb button opens a menu, and the SOS entry in it is reached by its label.
        main.findViewById(R.id.bmb).performClick();
        View sosButton = AppHost.withText(main.getWindow().getDecorView(), "SOS");
        while (!sosButton.isClickable()) sosButton = (View) sosButton.getParent();
        sosButton.performClick();
        AppHost.idleFor(300);
        Fragment sos = shown(main);
        assertEquals(Sos.class, sos.getClass());
        // The village fix is shown in degrees, minutes and seconds: 0.8962° is 53.772', which is
        // 53' and 46.32''. Likewise, 0.6402° gives 38' and 24.72''.
        assertTrue(AppHost.texts(sos.getView()).containsAll(Arrays.asList("45° 53' 46.32''", "6° 38' 24.72''",
                "Tourist office", "+33 4 50 58 60 49")));
        sos.getView().findViewById(R.id.button_callSos).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving only the resort number that is
        // dialled.
        assertEquals("+33 4 50 58 65 20", dial.getData().getSchemeSpecificPart());
    }
}
