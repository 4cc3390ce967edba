/*
 * Routes named calls that arrive as JSON strings through DoCallFuncByJni either to a TalkingData
 * event report or to opening a URL in a viewing activity, and answers each call with a JSON result
 * string. Constructing an instance stores it in the static ins field and initializes the SDK, so
 * construction must come before any dispatch.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class TalkDataSdkUtil extends ThirdSdkUtil {

	/**
	 * Holds the most recently constructed instance and stays null until the constructor runs.
	 */
	public static TalkDataSdkUtil ins;

    public static String FUNC_ON_EVENT = "talkdata_on_event";
    public static String FUNC_OPEN_URL = "talkdata_open_url";



    public TalkDataSdkUtil(AppActivity context) {
    	super(context);
    	ins = this;
    	// Init failures are printed rather than thrown, so the object is still built and ins is
    	// still set.
    	try {

            Init();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public String DoCallFuncByJni(String funcName, String jsonStr) {
       
    	if (funcName.equals(FUNC_ON_EVENT)) {
            try {
                
                JSONObject json = new JSONObject(jsonStr);
                
                onEvent(json);

            } catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":-1,\"msg\": " + JSONObject.quote(e.toString()) + " }";
            }

            // Result -1 is returned when parsing fails; a failed SDK call is only printed.
            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if (funcName.equals(FUNC_OPEN_URL)) {
        	try {                
                JSONObject json = new JSONObject(jsonStr);                
                // openWeb rethrows its errors, so a failure to start the activity gives result -1,
                // unlike a failed onEvent.
                openWeb(json);

            } catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":-1,\"msg\": " + JSONObject.quote(e.toString()) + " }";
            }

            return "{\"result\":0,\"msg\": \"none\" }";
        }
        
        // A name matching neither constant falls through to this error result.
        return "{\"result\":-1,\"msg\": \"unknow func\" }";
    }

    @Override
    public void Init() {
        TalkingDataSDK.init(GetContext(), "YOUR_TALKINGDATA_APP_ID", "google_magic_tower", "magic_tower");
    }

    public void onEvent(JSONObject dataJson){
        // TreeMap hands the parameters to the SDK in sorted key order.
        Map<String, Object> paramMap = new TreeMap<String, Object>();
        
        try{
            String eventID = dataJson.optString("eventId");
            
            Iterator<String> jsonKeys = dataJson.keys();

            // every key except "eventId" becomes an event parameter
            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                if (!key.equals("eventId")) {

                     // optString turns values that are not strings into text, so
                     // {"eventId":"win","floor":3} reports event "win" with floor "3", and a
                     // missing eventId becomes "".
                     String value = dataJson.optString(key, "");

                    paramMap.put(key, value);
                }
            }

            TalkingDataSDK.onEvent(GetContext(), eventID, paramMap);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }

    public void openWeb(JSONObject dataJson){
        try{
            final String url = dataJson.optString("url");
            Intent it = new Intent();  
            it.setAction(Intent.ACTION_VIEW);  
            it.setData(Uri.parse(url));  
            // startActivity throws if no activity can handle the parsed URI, and that error
            // reaches the caller.
            GetContext().startActivity(it); 
        }
        catch(Throwable e){
            e.printStackTrace();
            throw e;
        }
    }



	@Override
	public String getName() {
		return "talkdata";
	}

}
