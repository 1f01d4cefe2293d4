/*
 * Single public entry point of the offer wall. prepare must run first: it stores a new instance,
 * which initialises RequestParams and, if asked, resumes sending events left in storage. The
 * instance then forwards offer-list requests to OfferList with its secret key and turns the
 * sendEvent helpers into Event.AddEvent calls. The Event object is static and created lazily, so
 * all instances share one queue.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONException;

	public final class OfferManager {

	    /**
	     * Null until prepare succeeds, and set back to null if construction throws a
	     * JSONException.
	     */
	    private static OfferManager offerManagerInstance = null;
	    private static Event events = null;

	    private Context context;
	    private String appID;
	    private String secretKey;
	    private String guid = "";

	    private OfferList offerList = null;

	    private OfferManager(Context applicationContext, String app_ID, String secret_Key, String guID, boolean startEventsSending) throws JSONException {
	        context = applicationContext;
	        appID = app_ID;
	        secretKey = secret_Key;
	        guid = guID;
	        
	        offerList = new OfferList();

			/* Initialize request params singleton */
	        RequestParams.prepare(applicationContext, app_ID, secretKey, guid);
	        
	        // A stored list is resumed only when no Event exists yet; with an empty store the
	        // Event is created later by the first sendEvent.
	        if(startEventsSending){
	        	SharedPreferences settings = context.getSharedPreferences(Const.EVENTS_FILE, Context.MODE_PRIVATE);
	        	String evList = settings.getString(Const.EVENTS_LIST, "");
	        	if(events == null && !evList.equals(""))
	        		events = new Event(context, evList);
	        }
	    }

	    public static OfferManager getOfferManagerInstance() {
	        return offerManagerInstance;
	    }

	    /**
	     * Same as the five-argument form with an empty guid, which getURLParams then leaves out of
	     * requests.
	     */
	    public static void prepare(Context applicationContext, String app_ID, String secret_Key, boolean startEventsSending) {
	        prepare(applicationContext,app_ID,secret_Key,"",startEventsSending);
	    }
	    
	    public static void prepare(Context applicationContext, String app_ID, String secret_Key, String guID, boolean startEventsSending) {
	        try {
	            offerManagerInstance = new OfferManager(applicationContext,app_ID,secret_Key,guID,startEventsSending);
	        } catch (JSONException e) {
	            offerManagerInstance = null;
				e.printStackTrace();
	        }
	    }

	    public void getOfferList(OfferListNotifier notifier) {
	    	offerList.getOfferList(notifier,null,secretKey);
	    }

	    public void getOfferList(Hashtable<String,String> params, OfferListNotifier notifier) {
	        offerList.getOfferList(notifier,params,secretKey);
	    }
	    
	    /**
	     * Creating the Event here also starts its resend timer; invalid parameters are logged
	     * rather than thrown to the game.
	     */
	    public void sendEvent(String action, Hashtable<String,String> params) {	    	
	    	if(events == null)
	    		events = new Event(context, appID, secretKey, guid);
        
        try {
			events.AddEvent(action, params);
		} catch (JSONException e) {
			Log.e("EVENT", "Bad params");
		}		    	
	    }    
	    
		public void sendEventLevelUp(Integer level) {
			Hashtable<String,String> params = new Hashtable<String,String>();
			
			params.put("level", level.toString());
			
			sendEvent(Const.OFFEREVENT_LEVELUP, params);
		}
	    
		public void sendEventEffective() {
			sendEvent(Const.OFFEREVENT_EFFECTIVE, null);
		}
	    
		public void sendEventTutorialPassed() {
			sendEvent(Const.OFFEREVENT_TUTORIALPASSED, null);
		}
	    
		/**
		 * The amount is sent as Double.toString, e.g. 9.99 becomes "summa"="9.99" and 5.0 becomes
		 * "5.0".
		 */
		public void sendEventPayment(Double sum) {
			Hashtable<String,String> params = new Hashtable<String,String>();
			
			params.put("summa", sum.toString());
			
			sendEvent(Const.OFFEREVENT_PAYMENT, params);
		}
	}
