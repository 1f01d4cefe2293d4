/*
 * Fetches the offer list and pending money transactions from the server on a background thread and
 * hands the parsed results to an OfferListNotifier. getOfferList builds the signed request string,
 * then the worker thread downloads the reply and passes it to buildResponse. That method splits
 * the reply into a hash and a JSON body, checks the hash against an MD5 of the body plus the
 * secret key, and parses the "offer" and "money" arrays. The request string and the notifier are
 * static, so a second call replaces them for any request still running.
 */
package com.garsanex.offerwall;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferList {
    public static String offerURLParams;
    private static OfferListNotifier offerListNotifier = null;
    private ArrayList<OfferObj> offerObjList;
    private ArrayList<TransactionObj> transactionObjList;
    
    /**
     * Expects "hash=<value>&json=<body>": splitting on "&js" gives ["hash=<value>", "on=<body>"],
     * and substring(3) drops "on=". Any other shape, or a body that itself contains "&js", yields
     * null.
     */
    private static Map<String, String> getQueryMap(String query)
    {   	
        String[] params = query.split("&js");
        if (params.length != 2) return null;
        Map<String, String> map = new HashMap<String, String>();
        String param = params[0].split("=")[0];
        if (!param.equals(Const.HASH_NAME)) return null;
        String value = params[0].split("=")[1];
        map.put(param, value);
        param = params[1].split("=")[0];
        if (!param.equals("on")) return null;
        value = params[1].substring(3);
        map.put(param, value);

        return map;
    }

    /**
     * Both lists are recreated on each call, so a failed parse never exposes offers from an
     * earlier response.
     */
    private boolean buildResponse(String resp, final String secret_Key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        boolean gotResponse = false;
        offerObjList = new ArrayList<OfferObj>();
        transactionObjList = new ArrayList<TransactionObj>();

        Map<String, String> map = getQueryMap(resp);
        if (map != null) {
        
        String hash = map.get(Const.HASH_NAME);
        String jsonString = map.get("on");
        
        if (!hash.equals("") && !jsonString.equals("")) {
        
        // Accepts the body only if its MD5 with the secret key appended equals the hash sent
        // beside it; on mismatch both values are logged for comparison.
        if (hash.equals(Hash.MD5(jsonString+secret_Key))) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonString);
        		JSONArray offerJSON = jsonObj.getJSONArray("offer");
        		JSONArray transactionsJSON = jsonObj.getJSONArray("money");
        		
        		Log.v("OFFER", "Offers count: " + offerJSON.length());
        		for (int i=0; i<offerJSON.length(); i++) {
        			OfferObj offerObj = new OfferObj();
        			// terms, windowTitle and buttonText are optional: if one is missing the rest
        			// of this block is skipped and the remaining fields keep their "" defaults.
        			try {
        				offerObj.terms = offerJSON.getJSONObject(i).getString("terms").replaceAll("&amp;", "&");
                    	offerObj.windowTitle = offerJSON.getJSONObject(i).getString("windowTitle").replaceAll("&amp;", "&");
                    	offerObj.buttonText = offerJSON.getJSONObject(i).getString("buttonText").replaceAll("&amp;", "&");
					} catch (Exception e) {}
        			
                	offerObj.cost = offerJSON.getJSONObject(i).getString("cost").replaceAll("&amp;", "&");
                	offerObj.name = offerJSON.getJSONObject(i).getString("name").replaceAll("&amp;", "&");
	            	offerObj.appURL = offerJSON.getJSONObject(i).getString("appURL");
	            	offerObj.iconURL = offerJSON.getJSONObject(i).getString("iconURL");
	            	offerObj.description = offerJSON.getJSONObject(i).getString("description").replaceAll("&amp;", "&");	            	
	            	
	            	// Numbers may arrive as JSON ints or as strings such as "50"; the fallback
	            	// parses the string, and a non-numeric value throws out of the loop, failing
	            	// the whole response.
	            	try{
	            		 offerObj.amount = offerJSON.getJSONObject(i).getInt("amount");
	            	} catch (Exception e) {
	            		offerObj.amount = Integer.parseInt(offerJSON.getJSONObject(i).getString("amount"));
	            	}
	            	
	            	try{
	            		 offerObj.maxTimesToDisplay = offerJSON.getJSONObject(i).getInt("maxTimesToDisplay");
	            	} catch (Exception e) {
	            		offerObj.maxTimesToDisplay = Integer.parseInt(offerJSON.getJSONObject(i).getString("maxTimesToDisplay"));
	            	}
	            	
	            	offerObj.maxTimesToDisplay = offerJSON.getJSONObject(i).getInt("maxTimesToDisplay");
	            	
                    offerObjList.add(offerObj);
                }
        		
        		Log.v("OFFER", "Transactions count: " + transactionsJSON.length());
                // Each transaction needs transactionId, gameId and money; a missing field aborts
                // the parse and the response is reported as failed.
                for (int j=0; j<transactionsJSON.length(); j++) {
                	TransactionObj transactionObj = new TransactionObj();
                	transactionObj.transactionId = transactionsJSON.getJSONObject(j).getString("transactionId");
                	transactionObj.gameId = transactionsJSON.getJSONObject(j).getString("gameId");
                	
                	try{
           		     transactionObj.money = transactionsJSON.getJSONObject(j).getInt("money");
	            	} catch (Exception e) {
	            		transactionObj.money = Integer.parseInt(transactionsJSON.getJSONObject(j).getString("money"));
	            	}
                	
                	transactionObjList.add(transactionObj);
                }
        		
        		gotResponse = true;
        	} catch (Exception e) {
        		gotResponse = false;    	
        	}
        } else {
            gotResponse = false;
            Log.e("HASH_SERV", hash);
            Log.e("HASH_PHONE", Hash.MD5(jsonString+secret_Key));
        }
        }
        }

        // Success and failure are both reported to the notifier here, so the worker thread adds
        // its own failure report only when the download returns null or an exception escapes
        // buildResponse.
        if (gotResponse) {
            offerListNotifier.getOfferListResponse(offerObjList,transactionObjList);
            return true;
        } else {
            offerListNotifier.getOfferListResponseFailed("Bad response from server");
            return true;
        }
    }

    /**
     * Returns at once; the notifier is called later from the worker thread, not from the caller's
     * thread.
     */
    public void getOfferList(OfferListNotifier notifier, Hashtable<String,String> params, final String secretKey) {
        offerListNotifier = notifier;
        
        offerURLParams = RequestParams.getURLParams();
        
        offerURLParams += ('&') + Const.ACTION + '=' + "offer";
        
        if(params != null){
	        Set<Map.Entry<String, String>> mappings = params.entrySet();  
			for (Map.Entry<String,String> mapping : mappings)   
			{  
				// Each extra parameter is sent as param[key]=value with both parts encoded, e.g.
				// key "lvl", value "3" gives "&param%5Blvl%5D=3"… rather, URLEncoder leaves "lvl"
				// alone and the brackets stay literal, giving "&param[lvl]=3".
				offerURLParams += ('&') + "param[" + RequestParams.encode(mapping.getKey()) + "]=" + RequestParams.encode(mapping.getValue());
			}  
        }
        		            
        Log.i("OFFER", "URLParams: " + offerURLParams);
        
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
				boolean failed = true;

				String response = URLConnect.connectToURLGet(Const.BASE_URL, offerURLParams,
						15000, 30000);
				if (response != null) {
					try {
						failed = !buildResponse(response, secretKey);
					} catch (Exception e) {}
				}
				if (failed) {
					offerListNotifier.getOfferListResponseFailed("Error retrieving offers list from the server.");
				}
			}
		});			
		thread.start();						
    }

}
