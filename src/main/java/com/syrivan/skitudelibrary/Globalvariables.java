/*
 * Holds app-wide state as static fields: URLs and links, screen metrics, navigation endpoints,
 * leader details, UI flags and several shared collections. Each field has a static getter and
 * setter, so any code in the process reads whatever the last writer stored and nothing is kept per
 * instance. Before its setter runs, a field holds its declared default: an empty string, null,
 * zero or false, depending on the declaration. Collection and object getters return the stored
 * reference itself, so changes made through it are seen by every other caller. Only
 * getArrayLocationsTracker, resetLeaderDistance and onCreate do more than read or assign one
 * field.
 */
package com.syrivan.skitudelibrary;

import android.location.Location;

import com.syrivan.skitudelibrary.Media.MediaItem;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Every field and accessor is static. The public constructor and the instance method onCreate are
 * the only instance members, and onCreate writes the same shared static fields, so separate
 * instances never hold separate state.
 */
public class Globalvariables {

	/**
	 * Defaults to 0 until setCurrentTrackId runs. Nothing here checks or changes it between calls.
	 */
	private static long currentTrackId;
    /**
     * Starts false, so isShowTabs reports false until some caller sets it.
     */
    private static boolean showTabs = false;

	// Strings ending with "Summer" are used for summer sessions
	private static String shortUrl = "";
	/**
	 * Like most link fields in this block, it is initialised to the empty string rather than null.
	 * A getter called before its setter returns "", so a null check alone cannot tell whether the
	 * value was ever set.
	 */
	private static String welcome_video = "";
	/**
	 * Has no summer counterpart, unlike the paired fields around it, so code that picks a field by
	 * season has to handle this one on its own.
	 */
	private static String roadsStateUrl = ""; // summer doesn't have this string
	private static String descriptionUrl = "";
	private static String descriptionUrlSummer = "";
	private static String billetsCremallera = "";
	private static String vallenevadoPioneros = "";
	private static String avatarResort_url = "";
	private static String packNonStop = "";
	private static String bikeparkUrl = "";
	private static String snowConditionsUpdated = "";
    private static String summerConditionsUpdated = "";
    private static String trackTypeSelectedUpdated = "";
    private static String weatherDateUpdated = "";
	private static String forfaitsUrlSummer = "";
	/**
	 * Unlike the neighbouring link fields, the two news fields have no initialiser. getNewsUrl and
	 * getNewsSummerUrl return null, not "", until they are set.
	 */
	private static String newsUrl;
	private static String newsUrlSummer;
	private static String agendaLink = "";
	private static String agendaLinkSummer = "";
	private static String forfaitsUrl = "";
	private static String webUrl = "";
	private static String webSummerUrl = "";
	private static String bookingLink = "";
	/**
	 * Like the other fields marked summer-only, it has no winter twin. It starts as "".
	 */
	private static String bookingLinkOthersSummer = ""; // only for summer
	private static String bookingLinkSummer = "";
	private static String facebookAvatarUrl = "";
	private static String horarisCremalleraUrl = "";
	private static String urlGrooming = "";
	private static String reservationsUrlSummer = "";
	private static String reservationsUrl = "";
	private static String mapa3DUrl = "";
	private static String mapa3DUrlSummer = "";
	private static String worldCupUrl = "";
	private static String bateigSenderisme = "";
	private static String senderismeFamiliar = "";
	private static String npyshopforfaitsmultiplesummer = ""; // only for summer
	private static String shopUrl = "";
	private static String shopUrlSummer = "";
	private static String youtubePlaylist = "";
	private static String spotifyPlaylist = "";
	private static String slalomHomeUrl = "";
	private static String slalomAccesUrl = "";
	private static String gvFanaticAdvantagesUrl = "";
	private static String gvPlusAdvantagesUrl = "";
	private static String videosLink = "";
	private static String videosLinkSummer = "";
	private static String appUsageConditionsId = "";
	private static String bratadexUsageConditionsId = "";
    /**
     * Starts as ""; getConsentClause returns exactly what setConsentClause last stored.
     */
    private static String consentClause = "";

	private static String snowParkAstun = ""; // Only used for Astún
	/**
	 * Has no initialiser, so getResortName returns null until setResortName runs.
	 */
	private static String resortName;

	/**
	 * Both screen dimensions stay 0 until set. Code that divides by them or scales with them gets
	 * zero or fails if it runs before they are stored.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * An int that defaults to 0. The setter stores any value, including negatives, without a range
	 * check.
	 */
	private static int progressBarMax;
	/**
	 * Kept as a String, not a number, and null until setDeviceDensity runs.
	 */
	private static String deviceDensity;
	private static boolean openfromonpause;
	/**
	 * One of the few flags that starts true. onCreate does not reset it; only setFromMenuGeophoto
	 * changes it.
	 */
	private static boolean from_menu_geophoto = true;
	/**
	 * Defaults to 0. idResortsArray below is a plain String despite its name: it is stored and
	 * returned as given, with no parsing.
	 */
	private static int idResort;
	private static String idResortsArray;
	/**
	 * Starts false. setHasVirtualRaces writes it under a parameter named hasContests.
	 */
	private static boolean hasVirtualRaces;
	/**
	 * Origin and destination coordinates are separate doubles, each set on its own. A reader
	 * between two setter calls can see a new latitude paired with an old longitude, so write both
	 * coordinates of a point before reading them.
	 */
	private static double latdesti;
	private static double lonorigen;
	/**
	 * An int state value. onCreate sets it back to 0, and setEstatNavegacio stores any int
	 * unchecked.
	 */
	private static int estatNavegacio;
	private static double londesti;
	private static double latorigen;
	/**
	 * The two endpoint names start as "", unlike the example names below, which start as null.
	 */
	private static String namedesti = "";
	private static String nameorigen = "";
	/**
	 * Defaults to the string "distance". setRoutepriority accepts any string without checking it
	 * against a set of allowed values.
	 */
	private static String routepriority = "distance";
	/**
	 * The example coordinates default to 0.0 and the two example names to null, because none of
	 * them has an initialiser.
	 */
	private static double exampleSourceLat;
	private static double exampleSourceLon;
	private static String exampleSourceName;
	private static double exampleDestLat;
	private static double exampleDestLon;
	private static String exampleDestName;
	/**
	 * A LinkedHashMap, so iterating it returns keys in insertion order. It is null until
	 * setPoiFilter runs, and getPoiFilter returns the stored map itself.
	 */
	private static LinkedHashMap<String, Boolean> poiFilter;
	private static boolean bratadexDinsCorpos;
    /**
     * Starts true, unlike most flags in this class.
     */
    private static boolean considerOpeningState = true;
    /**
     * Starts at 0, and only setLastRtdataUpdate changes it.
     */
    private static long lastRtdataUpdate = 0;
    // already shown alert messages, so they are not shown twice
    private static HashMap<String, Long> alertMessageQueue = new HashMap<>();

    /**
     * Both navigator flags start false. The field isNavigatorDemo shares its name with its getter,
     * which Java allows because fields and methods have separate namespaces.
     */
    private static boolean navigatorDisclamerSeen = false;
	private static boolean isNavigatorDemo = false;

	/**
	 * Both start false and are independent. Setting one does not touch the other or the matching
	 * id strings.
	 */
	private static boolean mustShowAppUsageConditions;
	private static boolean mustShowBratadexUsageConditions;

	/**
	 * Both are null until their setters run. The getters hand back the stored list or JSON object
	 * itself.
	 */
	private static ArrayList<MediaItem> webcamArray;
	private static JSONObject object;
	
	// Resort leader distance information
	private static Location mLastLocation;
	/**
	 * The four leader strings start as "". resetLeaderDistance puts all four back to that value
	 * but leaves mLastLocation as it is.
	 */
	private static String leaderDistance = "";
	private static String leaderAvatarUrl = "";
	private static String leaderID = "";
	private static String leaderUsername = "";

	private static String aramon_forfait_link = "";

	/**
	 * An int tab index with no range check, 0 by default.
	 */
	private static int goToTab;
	private static boolean refreshProfile;
	/**
	 * The modal and promo flags start false and change only through their setters.
	 */
	private static boolean privacyTracksModalShowed = false;
    private static boolean openPromosOnLogin = false;

	private static String valdesquiAparcamiento = "";
	private static String valdesquiTarifas = "";

	/**
	 * Unlike the other list fields, it is created eagerly. getGeofenceList returns a non-null
	 * empty list until setGeofenceList replaces it, and null can be passed there.
	 */
	private static ArrayList<JSONObject> GeofenceList = new ArrayList<JSONObject> ();
	/**
	 * Null until setGalleryPhotos runs. welcomeSlides on the next line is also null until set.
	 */
	private static ArrayList<TimelineItem> galleryPhotos;
	private static ArrayList<CoorpWelcomeItem> welcomeSlides;
    private static ArrayList<LatLng> polylinesSegments;

	/**
	 * Starts false, while redirectAfterLogin starts as "". Each is set on its own.
	 */
	private static boolean redirectAfterLoginWithTabs;
	private static boolean modalShowed;
	private static String redirectAfterLogin = "";

	// Power saving mode
	private static boolean isInPowerSavingMode;
	/**
	 * The field name starts with an upper-case letter while the setter's parameter starts
	 * lower-case. That is why the setter can assign it without the class prefix.
	 */
	private static boolean PowerSavingModeAlertShowed;
    /**
     * Starts false until setExistActiveChallenges runs.
     */
    private static boolean existActiveChallenges = false;
	private static String aramonPromos = "";
	private static String MasellaCapdelBosc = "";
    private static String MasellaLatosa = "";
    private static String MasellaPla = "";
	private static String MeteoSpeikboden = "";
	private static String LesanglesBikeparkState = "";
	private static String ZonaTrineosAstun = "";
	private static String horariosAstun = "";
	private static String busAstun = "";

	/**
	 * These resort-specific strings all start as "". Each has its own getter and setter, and none
	 * is derived from another.
	 */
	private static String circuitoDeConduccionAstun = "";
	private static String astunaDondeComerAstun = "";
	private static String orsaPistaStatus = "";
	private static String orsaLiftsStatus = "";
	private static String orsaPistKarta = "";
	private static String orsaSparStatus = "";
	private static String orsaGrooming = "";
	private static String orsaVallatips = "";
	private static String orsaSkidskola = "";
	private static String orsaLangdSkidskola = "";
	private static String orsaAktiviteter = "";
	private static String orsaMatOchDryck = "";
	private static String orsaOppettider = "";
	private static String orsaBarnersGronklit = "";
	private static String orsa_rovdjurspark_summer = "";
	private static String orsa_entre_summer = "";
	private static String orsa_stolslift_summer = "";
	private static String orsa_activiteter = "";
	private static String orsa_barnens_gronklitt_summer = "";
	private static String orsa_mat_och_dryck_summer = "";
	private static String orsa_oppettider_summer = "";
	private static String orsa_kartor_summer = "";
	private static String allegheUpAllysFarm = "";
	private static String cerrocastor_kia = "";
	private static String cerrocastor_krundi = "";

	/**
	 * Starts as "". It is separate from urlGrooming above, and each has its own accessors.
	 */
	private static String groomingReport = "";
	private static String monterosaskiPapermap = "";

	/**
	 * Starts as "" until setInteractiveMap runs.
	 */
	private static String interactiveMap = "";
 	
 	// 0 = no connection;		    1 = bad connection;		    2 = good connection
 	public static enum ConnectionQuality {
		/**
		 * The constants are declared in the order of their codes, so ordinal() equals the stored
		 * value: NOCONNECTION 0, BAD 1, GOOD 2. Reordering them would break that equality.
		 */
		NOCONNECTION(0), BAD(1), GOOD(2);
 		
 		/**
 		 * Private to the enum but nested in this class, so only code inside Globalvariables can
 		 * read it directly. Each constant's constructor argument sets it once.
 		 */
 		private int value;
 		
 		/**
 		 * Enum constructors are implicitly private and run once per constant when the enum is
 		 * initialised.
 		 */
 		private ConnectionQuality(int value) {
 			this.value = value;
 		}
 	}
 	/**
 	 * Holds no constant until setConnectionQuality runs. getConnectionQuality can return null, and
 	 * a switch on that null throws NullPointerException.
 	 */
 	private static ConnectionQuality connectionQuality;

    /**
     * Created lazily by getArrayLocationsTracker instead of here.
     */
    private static ArrayList<LatLng> arrayLocationsTracker;

    /**
     * The flag starts false and the hash starts as "".
     */
    private static boolean mailValidated = false;
    private static String surveyMonkeyHash = "";

    /**
     * Reads the field hasNavigator. The word Winter appears only in the accessor names, and the
     * summer flag is a separate field.
     */
    public static boolean hasNavigatorWinter() {
        return hasNavigator;
    }

    /**
     * Writes only hasNavigator and leaves hasNavigatorSummer unchanged.
     */
    public static void setHasNavigatorWinter(boolean hasNavigator) {
        Globalvariables.hasNavigator = hasNavigator;
    }

    /**
     * Independent of the winter flag, so both, either or neither can be true.
     */
    public static boolean hasNavigatorSummer() {
        return hasNavigatorSummer;
    }

    public static void setHasNavigatorSummer(boolean hasNavigatorSummer) {
        Globalvariables.hasNavigatorSummer = hasNavigatorSummer;
    }

	/**
	 * Declared below the accessors that use them. This is legal because method bodies read static
	 * fields at call time, and class initialisation has set both to false before any call.
	 */
	private static boolean hasNavigator = false;
    private static boolean hasNavigatorSummer = false;

    /**
     * Reads the link field declared just below. It returns "" until the setter runs.
     */
    public static String getSkiSwitzerlandForfeitLink() {
        return skiSwitzerlandForfeitLink;
    }

    public static void setSkiSwitzerlandForfeitLink(String skiSwitzerlandForfeitLink) {
        Globalvariables.skiSwitzerlandForfeitLink = skiSwitzerlandForfeitLink;
    }

    // Skiswitzerland link to ski forfeits
    private static String skiSwitzerlandForfeitLink = "";


	/**
	 * An instance method that resets two shared static fields: openfromonpause to false and
	 * estatNavegacio to 0. Nothing else changes, and a Globalvariables instance is needed to call
	 * it.
	 */
	public void onCreate() {
		openfromonpause = false;
		estatNavegacio = 0;
	}

	/**
	 * Does nothing. Instances carry no state of their own.
	 */
	public Globalvariables(){}
	
	public static long getCurrentTrackId() {
		return currentTrackId;
	}

	public static void setCurrentTrackId(long currentTrackId) {
		Globalvariables.currentTrackId = currentTrackId;
	}

	public static boolean isShowTabs() {
		return showTabs;
	}

	public static void setShowTabs(boolean showTabs) {
		Globalvariables.showTabs = showTabs;
	}

	/**
	 * Returns the stored Location reference, null until set. Changes made to the returned object
	 * are seen by every other caller.
	 */
	public static Location getmLastLocation() {
		return mLastLocation;
	}

	public static void setmLastLocation(Location mLastLocation) {
		Globalvariables.mLastLocation = mLastLocation;
	}

	public static String getBikeparkUrl() {
		return bikeparkUrl;
	}

	public static void setBikeparkUrl(String bikeparkUrl) {
		Globalvariables.bikeparkUrl = bikeparkUrl;
	}

	public static String getPackNonStop() {
		return Globalvariables.packNonStop;
	}

	public static void setPackNonStop(String packNonStop) {
		Globalvariables.packNonStop = packNonStop;
	}

	public static String getForfaitsUrlSummer() {
		return forfaitsUrlSummer;
	}

	public static void setForfaitsUrlSummer(String forfaitsUrlSummer) {
		Globalvariables.forfaitsUrlSummer = forfaitsUrlSummer;
	}

	public static String getCerrocastor_kia() {
		return cerrocastor_kia;
	}

	public static void setCerrocastor_kia(String cerrocastor_kia) {
		Globalvariables.cerrocastor_kia = cerrocastor_kia;
	}

	public static String getReservationsUrlSummer() {
		return reservationsUrlSummer;
	}

	public static void setReservationsUrlSummer(String reservationsUrlSummer) {
		Globalvariables.reservationsUrlSummer = reservationsUrlSummer;
	}

	public static String getReservationsUrl() {
		return reservationsUrl;
	}

	public static void setReservationsUrl(String reservationsUrl) {
		Globalvariables.reservationsUrl = reservationsUrl;
	}

	public static String getRoadsStateUrl() {
		return roadsStateUrl;
	}

	public static void setRoadsStateUrl(String roadsStateUrl) {
		Globalvariables.roadsStateUrl = roadsStateUrl;
	}

	public static String getDescriptionUrlSummer() {
		return descriptionUrlSummer;
	}

	public static void setDescriptionUrlSummer(String descriptionUrlSummer) {
		Globalvariables.descriptionUrlSummer = descriptionUrlSummer;
	}

	public static String getBilletsCremallera() {
		return billetsCremallera;
	}

	public static void setBilletsCremallera(String billetsCremallera) {
		Globalvariables.billetsCremallera = billetsCremallera;
	}

	public static String getVallenevadoPioneros() {
		return vallenevadoPioneros;
	}

	public static void setVallenevadoPioneros(String vallenevadoPioneros) {
		Globalvariables.vallenevadoPioneros = vallenevadoPioneros;
	}

	public static String getUrlGrooming() {
		return urlGrooming;
	}

	public static void setUrlGrooming(String urlGrooming) {
		Globalvariables.urlGrooming = urlGrooming;
	}

	public static String getBateigSenderisme() {
		return bateigSenderisme;
	}

	public static void setBateigSenderisme(String bateigSenderisme) {
		Globalvariables.bateigSenderisme = bateigSenderisme;
	}

	/**
	 * Pairs with setGetForfaitsMultipleSummer below, even though the names do not match. Both use
	 * npyshopforfaitsmultiplesummer.
	 */
	public static String getForfaitsMultipleSummer() {
		return npyshopforfaitsmultiplesummer;
	}

	/**
	 * Writes the field read by getForfaitsMultipleSummer.
	 */
	public static void setGetForfaitsMultipleSummer(
			String npyshopforfaitsmultiplesummer) {

		Globalvariables.npyshopforfaitsmultiplesummer = npyshopforfaitsmultiplesummer;
	}

	public static String getDescriptionUrl() {
		return descriptionUrl;
	}

	public static void setDescriptionUrl(String descriptionUrl) {
		Globalvariables.descriptionUrl = descriptionUrl;
	}

	public static String getSenderismeFamiliar() {
		return senderismeFamiliar;
	}

	public static void setSenderismeFamiliar(String senderismeFamiliar) {
		Globalvariables.senderismeFamiliar = senderismeFamiliar;
	}

	public static String getWeatherDateUpdated() {
		return weatherDateUpdated;
	}

	public static void setWeatherDateUpdated(String weatherDateUpdated) {
		Globalvariables.weatherDateUpdated = weatherDateUpdated;
	}

    /**
     * Returns the flag as last set, false by default. It is not linked to appUsageConditionsId.
     */
    public static boolean isMustShowAppUsageConditions() {
		return mustShowAppUsageConditions;
	}

	public static void setMustShowAppUsageConditions(boolean mustShowAppUsageConditions) {
		Globalvariables.mustShowAppUsageConditions = mustShowAppUsageConditions;
	}

	public static boolean isMustShowBratadexUsageConditions() {
		return mustShowBratadexUsageConditions;
	}

	public static void setMustShowBratadexUsageConditions(boolean mustShowBratadexUsageConditions) {
		Globalvariables.mustShowBratadexUsageConditions = mustShowBratadexUsageConditions;
	}

	public static String getAppUsageConditionsId() {
		return appUsageConditionsId;
	}

	public static void setAppUsageConditionsId(String appUsageConditionsId) {
		Globalvariables.appUsageConditionsId = appUsageConditionsId;
	}

	public static String getBratadexUsageConditionsId() {
		return bratadexUsageConditionsId;
	}

	public static void setBratadexUsageConditionsId(String bratadexUsageConditionsId) {
		Globalvariables.bratadexUsageConditionsId = bratadexUsageConditionsId;
	}

	public static String getHorarisCremalleraUrl() {
		return horarisCremalleraUrl;
	}

	public static void setHorarisCremalleraUrl(String horarisCremalleraUrl) {
		Globalvariables.horarisCremalleraUrl = horarisCremalleraUrl;
	}

	public static String getAgendaLink() {
		return agendaLink;
	}

	public static void setAgendaLink(String agendaLink) {
		Globalvariables.agendaLink = agendaLink;
	}

	public static String getAgendaLinkSummer() {
		return agendaLinkSummer;
	}

	public static void setAgendaLinkSummer(String agendaLinkSummer) {
		Globalvariables.agendaLinkSummer = agendaLinkSummer;
	}

	/**
	 * Reads newsUrlSummer, which has no initialiser, so it may return null.
	 */
	public static String getNewsSummerUrl() {
		return newsUrlSummer;
	}

	/**
	 * The parameter is named urlNews, but this writes only the summer field; newsUrl is untouched.
	 */
	public static void setNewsSummerUrl(String urlNews) {
		Globalvariables.newsUrlSummer = urlNews;
	}

	public static String getNewsUrl() {
		return newsUrl;
	}

	/**
	 * Same parameter name as the summer setter above, but this writes newsUrl.
	 */
	public static void setNewsUrl(String urlNews) {
		Globalvariables.newsUrl = urlNews;
	}

	public static String getForfaitsUrl() {
		return forfaitsUrl;
	}

	public static void setForfaitsUrl(String forfaitsUrl) {
		Globalvariables.forfaitsUrl = forfaitsUrl;
	}

    public static String getSnowConditionsUpdated() {
        return snowConditionsUpdated;
    }

    public static void setSnowConditionsUpdated(String snowConditionsUpdated) {
        Globalvariables.snowConditionsUpdated = snowConditionsUpdated;
    }

    public static String getSummerConditionsUpdated() {
        return summerConditionsUpdated;
    }

    public static void setSummerConditionsUpdated(String summerConditionsUpdated) {
        Globalvariables.summerConditionsUpdated = summerConditionsUpdated;
    }

	public static String getSlalomHomeUrl() {
		return slalomHomeUrl;
	}

	public static void setSlalomHomeUrl(String slalomHomeUrl) {
		Globalvariables.slalomHomeUrl = slalomHomeUrl;
	}

	public static String getSlalomAccesUrl() {
		return slalomAccesUrl;
	}

	public static void setSlalomAccesUrl(String slalomAccesUrl) {
		Globalvariables.slalomAccesUrl = slalomAccesUrl;
	}

	public static String getGVFanaticsAdvantagesUrl() {
		return gvFanaticAdvantagesUrl;
	}

	public static void setGVFanaticsAdvantagesUrl(String gvFanaticAdvantagesUrl) {
		Globalvariables.gvFanaticAdvantagesUrl = gvFanaticAdvantagesUrl;
	}

	public static String getConsentClause() {
        return consentClause;
    }

    public static void setConsentClause(String consentClause) {
        Globalvariables.consentClause = consentClause;
    }

	public static String getGVPlusAdvantagesUrl() {
		return gvPlusAdvantagesUrl;
	}

	public static void setGVPlusAdvantagesUrl(String gvPlusAdvantagesUrl) {
		Globalvariables.gvPlusAdvantagesUrl = gvPlusAdvantagesUrl;
	}

	public static String getWebUrl() {
		return webUrl;
	}

	public static void setWebUrl(String webUrl) {
		Globalvariables.webUrl = webUrl;
	}

	public static String getWebSummerUrl() {
		return webSummerUrl;
	}

	/**
	 * The parameter is named webUrl, but the assignment targets webSummerUrl, so the winter URL is
	 * left unchanged.
	 */
	public static void setWebSummerUrl(String webUrl) {
		Globalvariables.webSummerUrl = webUrl;
	}

	public static String getWorldCupUrl() {
		return worldCupUrl;
	}

	public static void setWorldCupUrl(String worldCupUrl) {
		Globalvariables.worldCupUrl = worldCupUrl;
	}

	public static String getBookingLink() {
		return bookingLink;
	}

	public static void setBookingLink(String bookingLink) {
		Globalvariables.bookingLink = bookingLink;
	}

	public static String getBookingLinkSummer() {
		return bookingLinkSummer;
	}

	public static void setBookingLinkSummer(String bookingLinkSummer) {
		Globalvariables.bookingLinkSummer = bookingLinkSummer;
	}

	public static String getYoutubePlaylist() {
		return youtubePlaylist;
	}

	public static void setYoutubePlaylist(String youtubePlaylist) {
		Globalvariables.youtubePlaylist = youtubePlaylist;
	}

	public static String getVideosLink() {
		return videosLink;
	}

	public static void setVideosLink(String videosLink) {
		Globalvariables.videosLink = videosLink;
	}

	public static String getVideosLinkSummer() {
		return videosLinkSummer;
	}

	/**
	 * The parameter is named videosLink, yet only videosLinkSummer is written.
	 */
	public static void setVideosLinkSummer(String videosLink) {
		Globalvariables.videosLinkSummer = videosLink;
	}

	public static String getSpotifyPlaylist() {
		return spotifyPlaylist;
	}

	public static void setSpotifyPlaylist(String spotifyPlaylist) {
		Globalvariables.spotifyPlaylist = spotifyPlaylist;
	}

	/**
	 * Returns 0 until setScreenWidth runs. getScreenHeight below works the same way.
	 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		Globalvariables.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		Globalvariables.screenHeight = screenHeight;
	}

	public static String getShopUrl() {
		return shopUrl;
	}

	public static void setShopUrl(String shopUrl) {
		Globalvariables.shopUrl = shopUrl;
	}

	public static String getShopUrlSummer() {
		return shopUrlSummer;
	}

	/**
	 * The parameter is named shopUrl but the target is shopUrlSummer; shopUrl keeps its value.
	 */
	public static void setShopUrlSummer(String shopUrl) {
		Globalvariables.shopUrlSummer = shopUrl;
	}

	public static String getBookingLinkOthersSummer() {
		return bookingLinkOthersSummer;
	}

	public static void setBookingLinkOthersSummer(String bookingLinkOthersSummer) {
		Globalvariables.bookingLinkOthersSummer = bookingLinkOthersSummer;
	}

	public static String getMapa3DUrl() {
		return mapa3DUrl;
	}

	public static void setMapa3DUrl(String mapa3DUrl) {
		Globalvariables.mapa3DUrl = mapa3DUrl;
	}

	public static String getMapa3DUrlSummer() {
		return mapa3DUrlSummer;
	}

	public static void setMapa3DUrlSummer(String mapa3DUrlSummer) {
		Globalvariables.mapa3DUrlSummer = mapa3DUrlSummer;
	}

	/**
	 * Reads the same field as getopenfromonpause further down. Either setter pair changes what
	 * both getters return.
	 */
	public static boolean isOpenfromonpause() {
		return openfromonpause;
	}

	public static void setOpenfromonpause(boolean openfromonpause) {
		Globalvariables.openfromonpause = openfromonpause;
	}

	/**
	 * Whether this resort has virtual races.
	 */
	public static boolean isHasVirtualRaces() {
		return hasVirtualRaces;
	}

	/**
	 * Stores the hasContests argument into hasVirtualRaces.
	 */
	public static void setHasVirtualRaces(boolean hasContests) {
		Globalvariables.hasVirtualRaces = hasContests;
	}

	/**
	 * Where to redirect once login succeeds
	 */
	public static String getRedirectAfterLogin() {
		return redirectAfterLogin;
	}

	/**
	 * @param redirectAfterLogin where to redirect once login succeeds
	 */
	public static void setRedirectAfterLogin(String redirectAfterLogin) {
		// Stores any string, including null, without checks. The default is "".
		Globalvariables.redirectAfterLogin = redirectAfterLogin;
	}

	public static boolean isRedirectAfterLoginWithTabs() {
		return redirectAfterLoginWithTabs;
	}

	public static void setRedirectAfterLoginWithTabs(
			boolean redirectAfterLoginWithTabs) {
        Globalvariables.redirectAfterLoginWithTabs = redirectAfterLoginWithTabs;
    }

    /**
     * Returns 0 until set. No bounds are checked against an actual tab count.
     */
    public static int getGoToTab() {
        return goToTab;
    }

    public static void setGoToTab(int goToTab) {
        Globalvariables.goToTab = goToTab;
    }

    public static String getFacebookAvatarUrl() {
        return facebookAvatarUrl;
    }

    public static void setFacebookAvatarUrl(String facebookAvatarUrl) {
        Globalvariables.facebookAvatarUrl = facebookAvatarUrl;
    }

    /**
     * Returns the stored list itself, null until setWelcomeSlides runs.
     */
    public static ArrayList<CoorpWelcomeItem> getWelcomeSlides() {
        return welcomeSlides;
    }

    public static void setWelcomeSlides(ArrayList<CoorpWelcomeItem> welcomeSlides) {
        Globalvariables.welcomeSlides = welcomeSlides;
    }

    /**
     * Returns the shared list. An add or remove through it changes what every caller of this
     * getter sees.
     */
    public static ArrayList<JSONObject> getGeofenceList() {
        return GeofenceList;
    }

    public static void setGeofenceList(ArrayList<JSONObject> geofenceList) {
        // The parameter differs from the field only in case, so the unqualified name on the left
        // is the static field. The old list reference is dropped, and a null argument is stored as
        // null.
        GeofenceList = geofenceList;
    }

    public static boolean isOpenPromosOnLogin() {
        return openPromosOnLogin;
    }

    public static void setOpenPromosOnLogin(boolean openPromosOnLogin) {
        Globalvariables.openPromosOnLogin = openPromosOnLogin;
    }

    public static int getProgressBarMax() {
        return progressBarMax;
    }

    public static void setProgressBarMax(int progressBarMax) {
        Globalvariables.progressBarMax = progressBarMax;
    }

    public static String getDeviceDensity() {
        return deviceDensity;
    }

    public static void setDeviceDensity(String deviceDensity) {
        Globalvariables.deviceDensity = deviceDensity;
    }

    public static boolean isBratadexDinsCorpos() {
        return bratadexDinsCorpos;
    }

    public static void setBratadexDinsCorpos(boolean bratadexDinsCorpos) {
        Globalvariables.bratadexDinsCorpos = bratadexDinsCorpos;
    }

	/**
	 * Returns 0 after onCreate has run, until setEstatNavegacio changes it.
	 */
	public static int getEstatNavegacio() {
		return estatNavegacio;
	}
	
	public static void setEstatNavegacio(int estatnav) {
		Globalvariables.estatNavegacio = estatnav;
	}
	
	/**
	 * Returns true by default, since the field starts true.
	 */
	public static boolean getFromMenuGeophoto(){
		return from_menu_geophoto;
	}
	
	public static void setFromMenuGeophoto(boolean b){
		Globalvariables.from_menu_geophoto = b;
	}
	
	public static int getIdResort(){
		return Globalvariables.idResort;
	}
	
	public static void setIdResort(int id){
		Globalvariables.idResort = id;
	}

	public static String getResortName(){
		return Globalvariables.resortName;
	}

	public static void setResortName(String name){
		Globalvariables.resortName = name;
	}
	
	/**
	 * Returns the stored string as is, null until set.
	 */
	public static String getIdResortsArray(){
		return Globalvariables.idResortsArray;
	}
	
	public static void setIdResortsArray(String resorts){
		Globalvariables.idResortsArray = resorts;
	}
	
	/**
	 * Reads the same field as isOpenfromonpause. setopenfromonpause below writes the same field as
	 * setOpenfromonpause.
	 */
	public static boolean getopenfromonpause(){
		return Globalvariables.openfromonpause;
	}
	
	public static void setopenfromonpause(boolean onpause){
		Globalvariables.openfromonpause = onpause;
	}

    /**
     * Returns the stored map itself. Changing an entry through it changes the filter for all
     * readers.
     */
    public static LinkedHashMap<String, Boolean> getPoiFilter() {
        return poiFilter;
    }

    public static void setPoiFilter(LinkedHashMap<String, Boolean> poiFilter) {
        Globalvariables.poiFilter = poiFilter;
    }

    /**
     * Each coordinate getter returns 0.0 until its setter runs, and that default looks the same as
     * a real zero coordinate.
     */
    public static double getLatdesti() {
        return Globalvariables.latdesti;
    }

    public static void setLatdesti(double latdesti) {
        Globalvariables.latdesti = latdesti;
    }

    public static double getLondesti() {
        return Globalvariables.londesti;
    }

    public static void setLondesti(double londesti) {
    	Globalvariables.londesti = londesti;
    }

    public static double getLatorigen() {
        return Globalvariables.latorigen;
    }

    public static void setLatorigen(double latorigen) {
    	Globalvariables.latorigen = latorigen;
    }

    public static double getLonorigen() {
        return Globalvariables.lonorigen;
    }

    public static void setLonorigen(double lonorigen) {
    	Globalvariables.lonorigen = lonorigen;
    }
	
    
    public static String getNamedesti() {
        return Globalvariables.namedesti;
    }

    /**
     * Spelled with a capital D, unlike getNamedesti. The pair still shares one field.
     */
    public static void setNameDesti(String namedesti) {
    	Globalvariables.namedesti = namedesti;
    }
    
    public static String getNameorigen() {
        return Globalvariables.nameorigen;
    }

    public static void setNameOrigen(String nameorigen) {
    	Globalvariables.nameorigen = nameorigen;
    }
    
    /**
     * Returns "distance" until setRoutepriority stores another string.
     */
    public static String getRoutepriority() {
        return Globalvariables.routepriority;
    }

    public static void setRoutepriority(String routepriority) {
    	Globalvariables.routepriority = routepriority;
    }

    public static String getWelcome_video() {
        return Globalvariables.welcome_video;
    }

    public static void setWelcome_video(String welcome_video) {
    	Globalvariables.welcome_video = welcome_video;
    }

    
    public static String getAramonPromos() {
        return Globalvariables.aramonPromos;
    }

    public static void setAramonPromos(String aramonPromos) {
    	Globalvariables.aramonPromos = aramonPromos;
    }

    public static String getAvatarResort_url() {
        return avatarResort_url;
    }

    public static void setAvatarResort_url(String avatarResort_url) {
        Globalvariables.avatarResort_url = avatarResort_url;
    }

	/**
	 * Are there active challenges the user can join?
	 */
	public static boolean isExistActiveChallenges() {
		return existActiveChallenges;
	}

	public static void setExistActiveChallenges(boolean existChallenges) {
		Globalvariables.existActiveChallenges = existChallenges;
	}

	/**
	 * The example getters return 0.0 for coordinates and null for names until set.
	 */
	public static double getexampleSourceLat() {
		return Globalvariables.exampleSourceLat;
	}

	public static void setexampleSourceLat(double lat) {
		Globalvariables.exampleSourceLat = lat;
	}
	
	public static double getexampleDestLat() {
		return Globalvariables.exampleDestLat;
	}

	public static void setexampleDestLat(double lat) {
		Globalvariables.exampleDestLat = lat;
	}
	
	public static double getexampleSourceLon() {
		return Globalvariables.exampleSourceLon;
	}

	public static void setexampleSourceLon(double lon) {
		Globalvariables.exampleSourceLon = lon;
	}
	
	public static double getexampleDestLon() {
		return Globalvariables.exampleDestLon;
	}

	public static void setexampleDestLon(double lon) {
		Globalvariables.exampleDestLon = lon;
	}
	
	public static String getexampleSourceName() {
		return Globalvariables.exampleSourceName;
	}
	
	public static void setexampleSourceName(String exampleSourceName) {
		Globalvariables.exampleSourceName = exampleSourceName;
	}
	
	public static String getexampleDestName() {
		return Globalvariables.exampleDestName;
	}
	
	public static void setexampleDestName(String exampleDestName) {
		Globalvariables.exampleDestName = exampleDestName;
	}

    /**
     * Returns true unless setConsiderOpeningState(false) has run.
     */
    public static boolean isConsiderOpeningState() {
        return considerOpeningState;
    }

    public static void setConsiderOpeningState(boolean considerOpeningState) {
        Globalvariables.considerOpeningState = considerOpeningState;
    }

    public static String getAramon_forfait_link() {
        return aramon_forfait_link;
    }

    public static void setAramon_forfait_link(String aramon_forfait_link) {
        Globalvariables.aramon_forfait_link = aramon_forfait_link;
    }

    /**
     * Returns 0 until a value is stored.
     */
    public static long getLastRtdataUpdate() {
        return lastRtdataUpdate;
    }

    public static void setLastRtdataUpdate(long lastRtdataUpdate) {
        Globalvariables.lastRtdataUpdate = lastRtdataUpdate;
    }

    /**
     * May return null, because the field starts without a constant.
     */
    public static ConnectionQuality getConnectionQuality() {
        return connectionQuality;
    }

    public static void setConnectionQuality(ConnectionQuality connectionQuality) {
        Globalvariables.connectionQuality = connectionQuality;
    }

    /**
     * Returns the live map, so entries put by one caller stay visible to every later caller for as
     * long as that map is stored.
     */
    public static HashMap<String, Long> getAlertMessageQueue() {
        return alertMessageQueue;
    }

    /**
     * Swaps in a whole map. Entries recorded in the old map are no longer seen unless the new map
     * holds them too.
     */
    public static void setAlertMessageQueue(HashMap<String, Long> alertMessageQueue) {
        Globalvariables.alertMessageQueue = alertMessageQueue;
    }

	/**
	 * Creates the list on first use, so this never returns null. With a null field, the first call
	 * stores a new empty list and returns it, and a second call returns that same list. After
	 * setArrayLocationsTracker(null), the next call creates a fresh empty list.
	 */
	public static ArrayList<LatLng> getArrayLocationsTracker() {
        if(arrayLocationsTracker == null)
            arrayLocationsTracker = new ArrayList<>();
        return arrayLocationsTracker;
    }

    /**
     * Accepts null. The getter then replaces it with a new empty list on its next call.
     */
    public static void setArrayLocationsTracker(ArrayList<LatLng> array) {
        Globalvariables.arrayLocationsTracker = array;
    }

    public static boolean isNavigatorDisclamerSeen() {
		return navigatorDisclamerSeen;
	}

	public static void setNavigatorDisclamerSeen(boolean navigatorDisclamerSeen) {
		Globalvariables.navigatorDisclamerSeen = navigatorDisclamerSeen;
	}

	/**
	 * The method shares its name with the field it reads, which Java allows.
	 */
	public static boolean isNavigatorDemo() {
		return isNavigatorDemo;
	}

	/**
	 * The setter name carries an extra Is compared with the getter, but both use the same field.
	 */
	public static void setIsNavigatorDemo(boolean navigatorDemo) {
		Globalvariables.isNavigatorDemo = navigatorDemo;
	}

	public static String getLeaderID() {
        return leaderID;
    }

    public static void setLeaderID(String leaderID) {
        Globalvariables.leaderID = leaderID;
    }

    public static String getLeaderUsername() {
        return leaderUsername;
    }

    public static void setLeaderUsername(String leaderUsername) {
        Globalvariables.leaderUsername = leaderUsername;
    }

    public static String getLeaderAvatarUrl() {
        return leaderAvatarUrl;
    }

    public static void setLeaderAvatarUrl(String leaderAvatarUrl) {
        Globalvariables.leaderAvatarUrl = leaderAvatarUrl;
    }

	public static String getLeaderDistance() {
		return leaderDistance;
	}

	/**
	 * Stores the string as given. The value is never parsed as a number here.
	 */
	public static void setLeaderDistance(String leaderDistance) {
		Globalvariables.leaderDistance = leaderDistance;
	}

	/**
	 * Clears the four leader strings back to "", their initial values. mLastLocation is left
	 * unchanged.
	 */
	public static void resetLeaderDistance() {
		leaderDistance = "";
		leaderAvatarUrl = "";
		leaderID = "";
		leaderUsername = "";
	}

	public static String getMasellaCapdelBosc() {
		return MasellaCapdelBosc;
	}

	/**
	 * Field and parameter differ only in the case of their first letter, so this unqualified
	 * assignment writes the static field.
	 */
	public static void setMasellaCapdelBosc(String masellaCapdelBosc) {
		MasellaCapdelBosc = masellaCapdelBosc;
	}

	public static String getMasellaLatosa() {
		return MasellaLatosa;
	}

	public static void setMasellaLatosa(String masellaLatosa) {
		MasellaLatosa = masellaLatosa;
	}

	public static String getMasellaPla() {
		return MasellaPla;
	}

	public static void setMasellaPla(String masellaPla) {
		MasellaPla = masellaPla;
	}

    /**
     * The getter name and the field name differ in spelling. This getter and the setter below
     * still read and write the same field.
     */
    public static String getaDondeComerAstun() {
        return astunaDondeComerAstun;
    }

    public static void setaDondeComerAstun(String astunaDondeComerAstun) {
        Globalvariables.astunaDondeComerAstun = astunaDondeComerAstun;
    }

    public static String getSnowParkAstun() {
        return Globalvariables.snowParkAstun;
    }

    public static void setSnowParkAstun(String snowParkAstun) {
        Globalvariables.snowParkAstun = snowParkAstun;
    }

    public static String getZonaTrineosAstun() {
        return ZonaTrineosAstun;
    }

    /**
     * Unqualified, as the parameter's lower-case first letter keeps it distinct from the field.
     */
    public static void setZonaTrineosAstun(String zonaTrineosAstun) {
        ZonaTrineosAstun = zonaTrineosAstun;
    }

    public static String getHorariosAstun() {
        return horariosAstun;
    }

    public static void setHorariosAstun(String horariosAstun) {
        Globalvariables.horariosAstun = horariosAstun;
    }

    public static String getBusAstun() {
        return busAstun;
    }

    public static void setBusAstun(String busAstun) {
        Globalvariables.busAstun = busAstun;
    }

    public static String getCircuitoDeConduccionAstun() {
        return circuitoDeConduccionAstun;
    }

    public static void setCircuitoDeConduccionAstun(
            String circuitoDeConduccionAstun) {
        Globalvariables.circuitoDeConduccionAstun = circuitoDeConduccionAstun;
    }

    public static String getMeteoSpeikboden() {
        return MeteoSpeikboden;
    }

    /**
     * Same case-difference pattern as the other setters that assign without the class prefix.
     */
    public static void setMeteoSpeikboden(String meteoSpeikboden) {
        MeteoSpeikboden = meteoSpeikboden;
    }

    public static String getOrsaPistaStatus() {
        return orsaPistaStatus;
    }

    public static void setOrsaPistaStatus(String orsaPistaStatus) {
        Globalvariables.orsaPistaStatus = orsaPistaStatus;
    }

    public static String getOrsaLiftsStatus() {
        return orsaLiftsStatus;
    }

    public static void setOrsaLiftsStatus(String orsaLiftsStatus) {
        Globalvariables.orsaLiftsStatus = orsaLiftsStatus;
    }

    public static String getOrsaPistKarta() {
        return orsaPistKarta;
    }

    public static void setOrsaPistKarta(String orsaPistKarta) {
        Globalvariables.orsaPistKarta = orsaPistKarta;
    }

    public static String getOrsaSparStatus() {
        return orsaSparStatus;
    }

    public static void setOrsaSparStatus(String orsaSparStatus) {
        Globalvariables.orsaSparStatus = orsaSparStatus;
    }

    public static String getOrsaGrooming() {
        return orsaGrooming;
    }

    public static void setOrsaGrooming(String orsaGrooming) {
        Globalvariables.orsaGrooming = orsaGrooming;
    }

    public static String getOrsaVallatips() {
        return orsaVallatips;
    }

    public static void setOrsaVallatips(String orsaVallatips) {
        Globalvariables.orsaVallatips = orsaVallatips;
    }

    public static String getOrsaSkidskola() {
        return orsaSkidskola;
    }

    public static void setOrsaSkidskola(String orsaSkidskola) {
        Globalvariables.orsaSkidskola = orsaSkidskola;
    }

    public static String getOrsaLangdSkidskola() {
        return orsaLangdSkidskola;
    }

    public static void setOrsaLangdSkidskola(String orsaLangdSkidskola) {
        Globalvariables.orsaLangdSkidskola = orsaLangdSkidskola;
    }

    public static String getOrsaAktiviteter() {
        return orsaAktiviteter;
    }

    public static void setOrsaAktiviteter(String orsaAktiviteter) {
        Globalvariables.orsaAktiviteter = orsaAktiviteter;
    }

    public static String getOrsaMatOchDryck() {
        return orsaMatOchDryck;
    }

    public static void setOrsaMatOchDryck(String orsaMatOchDryck) {
        Globalvariables.orsaMatOchDryck = orsaMatOchDryck;
    }

    public static String getOrsaOppettider() {
        return orsaOppettider;
    }

    public static void setOrsaOppettider(String orsaOppettider) {
        Globalvariables.orsaOppettider = orsaOppettider;
    }

    public static String getOrsaBarnersGronklit() {
        return orsaBarnersGronklit;
    }

    public static void setOrsaBarnersGronklit(String orsaBarnersGronklit) {
        Globalvariables.orsaBarnersGronklit = orsaBarnersGronklit;
    }

    public static String getOrsaRovdjursparkSummer() {
        return orsa_rovdjurspark_summer;
    }

    public static void setOrsaRovdjursparkSummer(String orsa_rovdjurspark_summer) {
        Globalvariables.orsa_rovdjurspark_summer = orsa_rovdjurspark_summer;
    }

    public static String getOrsaEntreSummer() {
        return orsa_entre_summer;
    }

    public static void setOrsaEntreSummer(String orsa_entre_summer) {
        Globalvariables.orsa_entre_summer = orsa_entre_summer;
    }

    public static String getOrsaStolsliftSummer() {
        return orsa_stolslift_summer;
    }

    public static void setOrsaStolsliftSummer(String orsa_stolslift_summer) {
        Globalvariables.orsa_stolslift_summer = orsa_stolslift_summer;
    }

    public static String getOrsaActiviteter() {
        return orsa_activiteter;
    }

    public static void setOrsaActiviteter(String orsa_activiteter) {
        Globalvariables.orsa_activiteter = orsa_activiteter;
    }

    public static String getOrsaBarnensGronklittSummer() {
        return orsa_barnens_gronklitt_summer;
    }

    public static void setOrsaBarnensGronklittSummer(String orsa_barnens_gronklitt_summer) {
        Globalvariables.orsa_barnens_gronklitt_summer = orsa_barnens_gronklitt_summer;
    }

    public static String getOrsaMatOchDryckSummer() {
        return orsa_mat_och_dryck_summer;
    }

    public static void setOrsaMatOchDryckSummer(String orsa_mat_och_dryck_summer) {
        Globalvariables.orsa_mat_och_dryck_summer = orsa_mat_och_dryck_summer;
    }

    public static String getOrsaOppettiderSummer() {
        return orsa_oppettider_summer;
    }

    public static void setOrsaOppettiderSummer(String orsa_oppettider_summer) {
        Globalvariables.orsa_oppettider_summer = orsa_oppettider_summer;
    }

    public static String getOrsaKartorSummer() {
        return orsa_kartor_summer;
    }

    public static void setOrsaKartorSummer(String orsa_kartor_summer) {
        Globalvariables.orsa_kartor_summer = orsa_kartor_summer;
    }

    /**
     * Returns "" until setInteractiveMap runs.
     */
    public static String getInteractiveMap() {
        return interactiveMap;
    }

    public static void setInteractiveMap(String interactiveMap) {
        Globalvariables.interactiveMap = interactiveMap;
    }

    /**
     * Its setter is further down, after two other accessor pairs. Both use valdesquiAparcamiento.
     */
    public static String getValdesquiAparcamiento() {
        return valdesquiAparcamiento;
    }

    public static String getAllegheUpAllysFarm() {
        return allegheUpAllysFarm;
    }

    public static void setAllegheUpAllysFarm(String allegheUpAllysFarm) {
        Globalvariables.allegheUpAllysFarm = allegheUpAllysFarm;
    }

    public static String getCerroCastorKrundi() {
        return cerrocastor_krundi;
    }

    public static void setCerroCastorKrundi(String cerrocastor_krundi) {
        Globalvariables.cerrocastor_krundi = cerrocastor_krundi;
    }

    /**
     * Writes the field read by getValdesquiAparcamiento a few methods above.
     */
    public static void setValdesquiAparcamiento(String valdesquiAparcamiento) {
		Globalvariables.valdesquiAparcamiento = valdesquiAparcamiento;
	}

	public static String getValdesquiTarifas() {
		return valdesquiTarifas;
	}

	public static void setValdesquiTarifas(String valdesquiTarifas) {
		Globalvariables.valdesquiTarifas = valdesquiTarifas;
	}

	public static String getMonterosaskiPapermap() {
		return monterosaskiPapermap;
	}

	public static void setMonterosaskiPapermap(String monterosaskiPapermap) {
		Globalvariables.monterosaskiPapermap = monterosaskiPapermap;
	}

	public static String getLesanglesBikeparkState() {
		return LesanglesBikeparkState;
	}

	public static void setLesanglesBikeparkState(String LesanglesBikeparkState) {
		// The parameter has the field's exact name, so the class prefix is what makes this write
		// the static field. Without it, the parameter would be assigned to itself.
		Globalvariables.LesanglesBikeparkState = LesanglesBikeparkState;
	}

	public static String getGroomingReport() {
		return groomingReport;
	}

	public static void setGroomingReport(String groomingReport) {
		Globalvariables.groomingReport = groomingReport;
	}

	/**
	 * The field's own name begins with is, which gives the getter its doubled prefix.
	 */
	public static boolean isIsInPowerSavingMode() {
		return isInPowerSavingMode;
	}

	public static void setIsInPowerSavingMode(boolean isInPowerSavingMode) {
		Globalvariables.isInPowerSavingMode = isInPowerSavingMode;
	}

	public static boolean isPowerSavingModeAlertShowed() {
		return PowerSavingModeAlertShowed;
	}

	public static void setPowerSavingModeAlertShowed(boolean powerSavingModeAlertShowed) {
		// Unqualified, because the field starts upper-case and the parameter lower-case.
		PowerSavingModeAlertShowed = powerSavingModeAlertShowed;
	}

	public static String getAstunEncuesta() {
		return astunEncuesta;
	}

	public static void setAstunEncuesta(String astunEncuesta) {
		Globalvariables.astunEncuesta = astunEncuesta;
	}

	/**
	 * Declared after its accessors, yet class initialisation sets it to "" before any of them can
	 * be called. The same holds for the link fields declared further down in this style.
	 */
	private static String astunEncuesta = "";

	public static String getAstunTelesillaVerano() {
		return astunTelesillaVerano;
	}

	public static void setAstunTelesillaVerano(String url) {
		Globalvariables.astunTelesillaVerano = url;
	}

	private static String astunTelesillaVerano = "";

	public static String getSavoiePaperMaps() {
		return savoiePaperMaps;
	}

	public static void setSavoiePaperMaps(String savoiePaperMaps) {
		Globalvariables.savoiePaperMaps = savoiePaperMaps;
	}

	private static String savoiePaperMaps = "";

	public static String getSilverStarPaperMaps() {
		return silverStarPaperMaps;
	}

	public static void setSilverStarPaperMaps(String silverStarPaperMaps) {
		Globalvariables.silverStarPaperMaps = silverStarPaperMaps;
	}

	private static String silverStarPaperMaps = "";

	/**
	 * Returns the stored JSONObject, null until set. Changes made through it are shared.
	 */
	public static JSONObject getObject() {
		return object;
	}

	public static void setObject(JSONObject object) {
		Globalvariables.object = object;
	}

	public static String getTrackTypeSelectedUpdated() {
		return trackTypeSelectedUpdated;
	}

	public static void setTrackTypeSelectedUpdated(String trackTypeSelectedUpdated) {
		Globalvariables.trackTypeSelectedUpdated = trackTypeSelectedUpdated;
	}

	/**
	 * Defaults to 0 until setSelectedPositionTimeline runs.
	 */
	private static int selectedPositionTimeline; // keeps the selected timeline position
	public static int getSelectedPositionTimeline() {
		return selectedPositionTimeline;
	}

	public static void setSelectedPositionTimeline(int selectedPositionTimeline) {
		Globalvariables.selectedPositionTimeline = selectedPositionTimeline;
	}

    /**
     * Starts false. The flag changes only through setRefreshProfile.
     */
    public static boolean isRefreshProfile() {
        return refreshProfile;
    }

    public static void setRefreshProfile(boolean refreshProfile) {
        Globalvariables.refreshProfile = refreshProfile;
    }

	/**
	 * Returns the stored list, null until set, not a copy.
	 */
	public static ArrayList<MediaItem> getWebcamArray() {
		return webcamArray;
	}

	public static void setWebcamArray(ArrayList<MediaItem> webcamArray) {
		Globalvariables.webcamArray = webcamArray;
	}

	/**
	 * Starts false until setHasCustomWelcomes runs.
	 */
	private static boolean hasCustomWelcomes = false;

	public static boolean isHasCustomWelcomes() {
		return hasCustomWelcomes;
	}

	public static void setHasCustomWelcomes(boolean hasCustomWelcomes) {
		Globalvariables.hasCustomWelcomes = hasCustomWelcomes;
	}

	/**
	 * Returns "" until setShortUrl runs.
	 */
	public static String getShortUrl() {
		return shortUrl;
	}

	public static void setShortUrl(String shortUrl) {
		Globalvariables.shortUrl = shortUrl;
	}

    /**
     * Returns the stored list itself, null until setGalleryPhotos runs.
     */
    public static ArrayList<TimelineItem> getGalleryPhotos() {
        return galleryPhotos;
    }

    public static void setGalleryPhotos(ArrayList<TimelineItem> galleryPhotos) {
		Globalvariables.galleryPhotos = galleryPhotos;
	}

	/**
	 * Starts false. It is separate from privacyTracksModalShowed, and each has its own setter.
	 */
	public static boolean isModalShowed() {
		return modalShowed;
	}

	public static void setModalShowed(boolean modalShowed) {
		Globalvariables.modalShowed = modalShowed;
	}

    /**
     * Returns false until setMailValidated(true) runs.
     */
    public static boolean isMailValidated() {
        return mailValidated;
    }

    public static void setMailValidated(boolean mailValidated) {
        Globalvariables.mailValidated = mailValidated;
    }

    public static boolean isPrivacyTracksModalShowed() {
        return privacyTracksModalShowed;
    }

    public static void setPrivacyTracksModalShowed(boolean privacyTracksModalShowed) {
        Globalvariables.privacyTracksModalShowed = privacyTracksModalShowed;
    }

	/**
	 * Reads a field declared below its setter, initialised to "".
	 */
	public static String getSirdalMountainCarts() {
		return sirdalMountainCarts;
	}

    public static void setSirdalMountainCarts(String sirdalMountainCarts) {
        Globalvariables.sirdalMountainCarts = sirdalMountainCarts;
    }

    private static String sirdalMountainCarts = "";

    public static String getSirdalSummerLift() {
        return sirdalSummerLift;
    }

    public static void setSirdalSummerLift(String sirdalSummerLift) {
        Globalvariables.sirdalSummerLift = sirdalSummerLift;
    }

    private static String sirdalSummerLift = "";

    public static String getPralognanTimeTables() {
        return pralognanTimeTables;
    }

    public static void setPralognanTimeTables(String pralognanTimeTables) {
        Globalvariables.pralognanTimeTables = pralognanTimeTables;
    }

    private static String pralognanTimeTables = "";

    public static String getAlpeCermisFerrataSkyline() {
        return alpeCermisFerrataSkyline;
    }

    public static void setAlpeCermisFerrataSkyline(String alpeCermisFerrataSkyline) {
        Globalvariables.alpeCermisFerrataSkyline = alpeCermisFerrataSkyline;
    }

    /**
     * Like the other late-declared link fields, it starts as "" and has only a plain getter and
     * setter.
     */
    private static String alpeCermisFerrataSkyline = ""; 

    public static String getVallnordCreussans() {
        return vallnordCreussans;
    }

    public static void setVallnordCreussans(String vallnordCreussans) {
        Globalvariables.vallnordCreussans = vallnordCreussans;
    }

    private static String vallnordCreussans = "";

    /**
     * Returns "" until setBookActivities runs.
     */
    public static String getBookActivities() {
        return bookActivities;
    }

    public static void setBookActivities(String bookActivities) {
        Globalvariables.bookActivities = bookActivities;
    }

    private static String bookActivities = "";

	/**
	 * Returns the stored hash string, "" until set, without transforming it.
	 */
	public static String getSurveyMonkeyHash() {
		return surveyMonkeyHash;
	}

	public static void setSurveyMonkeyHash(String surveyMonkeyHash) {
		Globalvariables.surveyMonkeyHash = surveyMonkeyHash;
	}

}
