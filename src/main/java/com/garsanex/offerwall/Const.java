/*
 * Holds the constants shared by the offer-wall classes: the server base URL and protocol version,
 * the query-string keys that RequestParams uses to describe the device and app, the
 * SharedPreferences file and key names, the event codes sent through OfferManager, and the timing
 * of the periodic event resend in Event. The key strings are the exact names the server receives,
 * so changing one changes the request format.
 */
package com.garsanex.offerwall;

final class Const {
	/**
	 * The server address can be replaced at run time through the "offerwall.url" system property;
	 * the fallback already ends in "?" because callers append the query string directly.
	 */
	public static final String  BASE_URL							= System.getProperty("offerwall.url", "http://offer.sample-wall.example/di.php?");
    public static final String  OFFER_VERSION						= "4";
    
    public static final String  DEVICE_IMEI							= "udid";
    public static final String  DEVICE_IMSI							= "imsi";
    public static final String  DEVICE_NAME							= "devName";
    public static final String  DEVICE_TYPE							= "devType";
    /**
     * Receives RequestParams' devRoot value, "2" when isRoot reports true and "0" otherwise.
     */
    public static final String  DEVICE_IS_ROOT						= "flags";
    public static final String  DEVICE_OS							= "os";
    public static final String  DEVICE_COUNTRY_CODE					= "country";
    public static final String  DEVICE_LANGUAGE						= "lang";
    public static final String  OFFER_VERSION_NAME					= "offerVer";
    public static final String  APP_ID								= "appId";
    public static final String  APP_VERSION							= "appVer";

    public static final String  DEVICE_SCREEN_WIDTH        			= "scrWidth";
    public static final String  DEVICE_SCREEN_HEIGHT       			= "scrHeight";
    public static final String  DEVICE_SCREEN_DENSITY      			= "scrDensity";

    public static final String  RAND								= "rand";
    public static final String  HASH_NAME							= "hash";

    public static final String  ANDROID_ID							= "andID";
    
    public static final String  EMU_DEVICE_ID						= "emuDevID";
    
    /**
     * Preferences file where RequestParams reads the stored referrer and keeps its generated EMU
     * device ID between runs.
     */
    public static final String 	PREFERENCES							= "OfferWallPrefrences";
    public static final String 	REFERRER							= "Referrer";

    public static final String    ACTION			                = "action";
    
    public static final String    GUID			                    = "guid";
	
	public static final String  DEVICE_PLATFORM_TYPE				= "android";
	
	/**
	 * Event identifiers sent as "eventId"; level-up carries a "level" parameter and payment a
	 * "summa" parameter, as OfferManager builds them.
	 */
	public static final String  OFFEREVENT_LEVELUP					= "0";
	public static final String  OFFEREVENT_TUTORIALPASSED			= "1";
	public static final String  OFFEREVENT_PAYMENT					= "2";
	public static final String  OFFEREVENT_EFFECTIVE    			= "10";
	
	public static final String  OFFER_PREF							= "OfferPrefs";
	
	public static final String  EVENTS_LIST							= "EventsList";
	/**
	 * Preferences file holding the JSON array of events not yet acknowledged, under the
	 * EVENTS_LIST key.
	 */
	public static final String  EVENTS_FILE							= "OfferWallEvents";
	
    /**
     * First resend runs 15 s after an Event is created, then every 10 minutes, via the Timer in
     * Event.
     */
    public static final long    SENDEVENT_DELAY          			= 15000L; 		// 15 seconds
    public static final long    SENDEVENT_PERIOD          			= 600000L;		// 10 minutes  
}
