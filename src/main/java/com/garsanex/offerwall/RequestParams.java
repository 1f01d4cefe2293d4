/*
 * Gathers device and app details once, in static fields, and turns them into the signed query
 * string that starts every offer and event request. prepare stores the app ID, secret key and
 * guid, then constructs the object, whose init fills the device fields from the package manager,
 * Build, Locale, the telephony service, preferences and display metrics. getURLParams reads those
 * fields on each call, picks a fresh random number and appends an MD5 hash over the app and device
 * values, the secret and that number.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

final class RequestParams {
		
	private static Context context = null;
	private static String andID = "";
	private static String devIMEI = "";
	private static String devIMSI = "";

	private static RequestParams requestParams = null;
	
	private static String devModel = "";
	/**
	 * Computed once when the class loads; with isRoot returning false this is always "0".
	 */
	private static String devRoot = isRoot() ? "2" : "0";
	
	private static String devPlatform = "";
	private static String devOS = "";
	private static String devCountryCode = "";
	private static String devLanguage = "";
	private static String appID = "";
	private static String appVersion = "";
	private static String secretKey = "";
	private static String devScreenDensity = "";
	private static String devScreenWidth = "";
	private static String devScreenHeight = "";
	
	private static String referralURL = "";
	
	private static String guid = "";
	
	/**
	 * Any exception in this block leaves the remaining fields at their earlier values, which is
	 * why getURLParams checks the screen fields for emptiness.
	 */
	private void init()
	{   
		final PackageManager packageManager = context.getPackageManager();
		
		try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
			devPlatform = Const.DEVICE_PLATFORM_TYPE;
			devModel = Build.MODEL;
			devOS = Build.VERSION.SDK;
			devCountryCode = Locale.getDefault().getCountry();
			devLanguage=Locale.getDefault().getLanguage();
			andID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				devIMEI = mTelephonyMgr.getDeviceId();
				devIMSI = mTelephonyMgr.getSubscriberId();
			}
			catch (Exception e) {
				devIMEI = "0";
				devIMSI = "0";
			}
			
			// Telephony may return null, e.g. without a SIM, so "0" marks a missing value for the
			// fallback below.
			if (devIMEI == null) devIMEI = "0";
            if (devIMSI == null) devIMSI = "0";

            SharedPreferences settings = context.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
            String tempReferralURL = settings.getString(Const.REFERRER, null);
            if (tempReferralURL != null && !tempReferralURL.equals("")) {
            	referralURL = tempReferralURL;
            }
                        
			try{
			// An empty, all-zero or "0" IMEI is replaced by "EMU" plus 12 random characters, kept
			// in preferences so the same ID is reused on later runs.
			if ((devIMEI.length() == 0) || (devIMEI.equals("000000000000000"))||(devIMEI.equals("0")))
			{
				StringBuffer buf = new StringBuffer();
				buf.append("EMU");
				// Если в настройках хранится старое значение, то используем его, а если его нет генерим новое и сохраняем
			
				String devId = settings.getString(Const.EMU_DEVICE_ID, null);
				if (devId == null || devId.equals("")) {
					String constantChars = "1234567890abcdefghijklmnopqrstuvw"; 					
					int outputSize = 12; 			
	 		
					for (int i = 0; i < outputSize; i++) { 
						// Math.random()*100 gives 0 to 99, and %30 maps it to index 0 to 29, e.g.
						// 0.537 gives 53, then 23, which is 'n'.
						buf.append(constantChars.charAt((int) (Math.random() * 100) % 30));
					}
					devIMEI = buf.toString().toLowerCase();
				
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(Const.EMU_DEVICE_ID, devIMEI);
					editor.commit();
				}
				else {
					devIMEI = devId;
				}							
			}
			}catch(Exception e){devIMEI = "0";}
			
			// Get devices display's parameters 
		    DisplayMetrics metrics = new DisplayMetrics(); 
		    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(metrics); 
            devScreenWidth = "" + metrics.widthPixels;
            devScreenHeight = "" + metrics.heightPixels;
            devScreenDensity = "" + metrics.densityDpi;
		} catch (Exception e) {}
	}
	
	/**
     * Generates hash.   
     * @param long rand
     * @return String hashString
	 */
	private static String getHash(long rand)
	{
		String hashString = "";
		
		try{
		// Fields are joined with ':' in a fixed order that the server must repeat to check the
		// hash, e.g. "app:1.0:US:...:secret:123456789".
		hashString += appID + ":" + appVersion + ":" + devCountryCode + ":";
		hashString += andID + ":" + devLanguage + ":" + devModel + ":";
		hashString += devOS + ":" + devPlatform + ":" + devRoot + ":";
		hashString += secretKey;
		hashString += ":" + rand;

        hashString = Hash.MD5(hashString);
		}catch(Exception e){}
		
		return hashString;
	}
	
    /**
     * Generate device root flag. (stubbed)  
	 */
	private static boolean isRoot() {
	    return false;
	}
	
	public static RequestParams getRequestParamsInstance() {
        return requestParams;
    }
	
    /**
     * Must be called before the constructor runs, since init and getHash read appID, secretKey and
     * guid from the static fields set here.
     */
    public static void prepare(Context applicationContext, String app_ID, String secret_Key, String guID) {
    	appID = app_ID;
    	secretKey = secret_Key;
    	guid = guID;
    	
        requestParams = new RequestParams(applicationContext);
    }
	
	/**
     * Constructor. Collects device parameters used in request URLs.
     * @param Context applicationContext reference on base application context
	 */
	public RequestParams(Context applicationContext)
	{
		context = applicationContext;
		init();
	}
	
	/**
     * URL-encodes a parameter value (null gives "null").
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
     * Method to get generated params.
	 */
	public static String getURLParams()
	{
		String urlParams = "";

		urlParams += Const.DEVICE_IMEI + "=" + encode(devIMEI) + "&";
		urlParams += Const.ANDROID_ID + "=" + encode(andID) + "&";
		urlParams += Const.DEVICE_IMSI + "=" + encode(devIMSI) + "&";
		urlParams += Const.DEVICE_NAME + "=" + encode(devModel) + "&";
		// devPlatform and devRoot come from constants with no special characters, so they are
		// appended without encoding.
		urlParams += Const.DEVICE_TYPE + "=" + devPlatform + "&";
		urlParams += Const.DEVICE_IS_ROOT + "=" + devRoot + "&";
		urlParams += Const.DEVICE_OS + "=" + encode(devOS) + "&";
		urlParams += Const.DEVICE_COUNTRY_CODE + "=" + encode(devCountryCode) + "&";
		urlParams += Const.DEVICE_LANGUAGE + "=" + encode(devLanguage) + "&";
        urlParams += Const.OFFER_VERSION_NAME + "=" + Const.OFFER_VERSION + "&";
		urlParams += Const.APP_ID + "=" + encode(appID) + "&";
		urlParams += Const.APP_VERSION + "=" + encode(appVersion);
		
		 try{
        	if(guid != null && !guid.equals(""))
        		urlParams += "&" + Const.GUID + "=" + encode(guid);
        }catch(Exception e){}
        
        // Ensures a separator before the optional screen block and the rand and hash pairs, even
        // when the screen block is skipped.
        urlParams += "&";        	
        if (devScreenDensity.length() > 0 && devScreenHeight.length() > 0 && devScreenWidth.length() > 0) {
        	urlParams += Const.DEVICE_SCREEN_DENSITY + "=" + devScreenDensity + "&";
        	urlParams += Const.DEVICE_SCREEN_HEIGHT + "=" + devScreenHeight + "&";
        	urlParams += Const.DEVICE_SCREEN_WIDTH + "=" + devScreenWidth + "&";
        }

		int minValue = 100000000;
        int maxValue = 999999999;
        // Gives a nine-digit value from 100000000 up to just below 999999999; the same number is
        // sent as "rand" so the server can rebuild the hash.
        int randomValue = (int)((Math.random()*(maxValue-minValue))+minValue);
        String hashString = getHash(randomValue);

        if (!referralURL.equals("")) {
            // The stored referrer is appended as it was saved, without encoding, so it must
            // already be a valid query fragment.
            urlParams += referralURL + "&";
        }


        urlParams += Const.RAND + "=" + randomValue + "&";
		urlParams += Const.HASH_NAME + "=" + hashString;
		
		return urlParams;
	}

}
