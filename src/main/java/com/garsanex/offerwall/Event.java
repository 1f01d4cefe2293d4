/*
 * Queues analytics events in SharedPreferences and uploads them to the server. AddEvent appends a
 * JSON object to the stored array and sends the whole array at once, while a Timer task resends
 * whatever is still stored every ten minutes. A send clears the store only when the server answers
 * with text containing "hash" and the store still matches what was sent. The sending happens on a
 * new thread per attempt, so several uploads of the same array can overlap.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Event {
	private Context context = null;
	private static JSONArray events = new JSONArray();
	private Timer timer = null;
	
	private class SendEventTimerTask extends TimerTask {
		/**
		 * Reads the store on the Timer thread; an empty string means nothing is pending, and a
		 * malformed stored value is silently skipped.
		 */
		public void run() {
			try {
				// only what is stored is still unacknowledged
				String stored = context.getSharedPreferences(Const.EVENTS_FILE, Context.MODE_PRIVATE).getString(Const.EVENTS_LIST, "");
				if (!stored.equals("")) sendEvents(new JSONArray(stored));
			} catch (JSONException e) {}
		}
	}
	
	/**
	 * Starts the resend timer; appID, secret_Key and guID are not used here because RequestParams
	 * already holds them.
	 */
	public Event(Context ctx, String appID, String secret_Key, String guID) {		
		context = ctx;
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new SendEventTimerTask(), Const.SENDEVENT_DELAY, Const.SENDEVENT_PERIOD);
		} 
	}
	
	/**
	 * Seeds the shared array from previously stored events, e.g.
	 * "[{\"eventId\":\"0\",\"level\":\"5\"}]"; invalid JSON throws before the timer starts.
	 */
	public Event(Context ctx, String ev) throws JSONException {
		context = ctx;
		events = new JSONArray(ev);
		
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new SendEventTimerTask(), Const.SENDEVENT_DELAY, Const.SENDEVENT_PERIOD);
		} 
	}
	
	private void sendEvents(final JSONArray ev) throws JSONException {
		if(ev != null && !ev.equals(""))
		{		
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					
					try{
					
						// Every request starts with the signed device parameters, then adds
						// action=events and the URL-encoded array as "items".
						String eventURLParams = RequestParams.getURLParams();
						
			            eventURLParams += ('&') + Const.ACTION + '=' + "events" + '&' + "items=" + RequestParams.encode(ev.toString());			            
			            Log.i("OFFER", "URLParams: " + eventURLParams);
			            
						// Blocks this worker thread for up to the 15 s and 30 s limits passed
						// here; a null result leaves the store untouched for the next timer run.
						String response = URLConnect.connectToURLGet(Const.BASE_URL,eventURLParams, 15000, 30000);
						
						if(response != null){
							SharedPreferences settings = context.getSharedPreferences(Const.EVENTS_FILE, Context.MODE_PRIVATE);
							// events added since this send stay stored for the next one
							if(response.contains(Const.HASH_NAME) && settings.getString(Const.EVENTS_LIST, "").equals(ev.toString())){
							    SharedPreferences.Editor editor = settings.edit();
							    // clear() empties the whole events preferences file, not just
							    // EVENTS_LIST.
							    editor.clear();
							    editor.commit();
							}
						}
												
					} catch (Exception e) {
						Log.e("OFFEREvents", "Sending events failed");
					}
				}
			});			
			thread.start();						
		}
	}
	
	/**
	 * Reloads the stored array first so that events added from other instances or earlier runs are
	 * kept; the new event is stored before the send starts, so it survives a failed upload.
	 */
	public void AddEvent(String action, Hashtable<String,String> params) throws JSONException {
		JSONObject ev = new JSONObject();
		
		SharedPreferences settings = context.getSharedPreferences(Const.EVENTS_FILE, Context.MODE_PRIVATE);
        String evString = settings.getString(Const.EVENTS_LIST, "");
        
        if(evString.equals("")){
        	events = new JSONArray();
        }else{
        	events = new JSONArray(evString);
        }
				
		ev.put("eventId", action);
		
		if(params != null){
			Set<Map.Entry<String, String>> mappings = params.entrySet();  
			for (Map.Entry<String,String> mapping : mappings)   
			{  
				// Parameters become top-level fields beside "eventId", so a parameter named
				// "eventId" would replace the action code.
				ev.put(mapping.getKey(), mapping.getValue());
			}  
		}
		
		events.put(ev);
		
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString(Const.EVENTS_LIST, events.toString());
	    editor.commit();
		
		try {
			sendEvents(events);
		} catch (JSONException e) {}
	}
}
