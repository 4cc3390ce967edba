/*
 * Bridges game-side calls to the Tapjoy SDK: DoCallFuncByJni matches a command string against the
 * FUNC_* constants and starts a connect, placement, currency, support page or event action,
 * answering at once with a small JSON result. Results that arrive later come from SDK callbacks,
 * which report back through DoRespCallCppFunc, keyed by the same FUNC_* string or by a placement
 * name. Placements are requested under FUNC_* names, so their getName() matches a command key.
 * Callbacks reach state through the static ins, which the constructor sets before connecting. Init
 * must succeed, setting mIsConnect, before placements or currency calls can do useful work.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TapjoyUtil extends ThirdSdkUtil implements TJGetCurrencyBalanceListener, TJPlacementListener, TJPlacementVideoListener {


    /**
     * Last constructed instance. Every SDK callback, including those in anonymous listeners, uses
     * ins rather than its enclosing object, so a newer instance takes over all reporting.
     */
    public static TapjoyUtil ins;
    /**
     * Command keys matched by DoCallFuncByJni and used as the func argument of DoRespCallCppFunc.
     * The video, example and offers keys also serve as placement names, so placement.getName() in
     * the shared callbacks yields the matching key.
     */
    public static String FUNC_NAME = "tapjoy_name";
    public static String FUNC_INIT = "tapjoy_init";
    public static String FUNC_CHECK_INIT = "tapjoy_check_init";
    public static String FUNC_SHOW_VIDEO = "tapjoy_show_video";
    public static String FUNC_EXAMPLE_SHOW = "tapjoy_show_example";
    public static String FUNC_SHOW_OFFERS = "tapjoy_show_offers";
    public static String FUNC_SPEND_AMOUNT = "tapjoy_spend_amount";
    public static String FUNC_REWARD_AMOUNT = "tapjoy_reward_amount";
    public static String FUNC_SHOW_WEBPAGE = "tapjoy_show_webpage";
    public static String FUNC_ON_EVENT = "tapjoy_on_event";

    /**
     * Written only by the connect listener in Init; false until onConnectSuccess runs and again
     * after onConnectFailure.
     */
    boolean mIsConnect = false;
    /**
     * Each show call replaces these placements with fresh ones; the field keeps the newest request
     * reachable while it loads.
     */
    private TJPlacement directPlayPlacement = null;
    private TJPlacement examplePlacement = null;

    private TJPlacement offerwallPlacement;
    /**
     * Raised by showVideo and lowered in onContentReady once content is shown.
     */
    boolean mIsAutoPlayVideo = false;

    /**
     * When true, Init adds the logging flag and onConnectSuccess turns on SDK debug mode.
     */
    boolean mIsDebug = false;

    public TapjoyUtil(AppActivity activity) {
        super(activity);
        // Assigned before Init so the connect listener, which reads ins, finds this instance.
        ins = this;

        try {
            Init();
        } catch (Exception e) {
            e.printStackTrace();

            // Connect errors are shown on screen and swallowed, so construction always completes.
            Toast.makeText(GetContext(), "e:" + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public String getName() {
        return "tapjoy";
    }

    @Override
    public String DoCallFuncByJni(String func, String params) {
        // Each known branch returns result 0 even when its SDK call throws. Only an unknown
        // func, FUNC_CHECK_INIT before connecting, or params that are not JSON text return -1.
        if(func.equals(FUNC_INIT)) {
            try {
                Init();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Returns before the connection is known, because connect reports through its
            // listener; callers poll FUNC_CHECK_INIT for the outcome.
            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_NAME))
        {
            // The name comes from getName(), so the reply is {"result":0,"name": "tapjoy" }.
            return "{\"result\":0,\"name\": \""+getName()+"\" }";
        }
        else if(func.equals(FUNC_CHECK_INIT))
        {
            // Reflects the latest connect callback, so it reads false while a connect is still
            // pending.
            if(mIsConnect)
            {
                return "{\"result\":0,\"flag\": \"true\" }";
            }
            else
            {
                return "{\"result\":-1,\"flag\": \"false\",\"msg\":\"none\" }";
            }
        }
        else if(func.equals(FUNC_SHOW_VIDEO))
        {
            try {
                // Only starts the request; progress is reported later by the placement and video
                // callbacks under FUNC_SHOW_VIDEO.
                showVideo();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Toast.makeText(GetContext(), "e:" + e.toString(), Toast.LENGTH_SHORT).show();

            }

            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_SHOW_OFFERS))
        {
            try {
                callShowOffers();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Toast.makeText(GetContext(), "e:" + e.toString(), Toast.LENGTH_SHORT).show();

            }

            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_EXAMPLE_SHOW))
        {
            try {
                showExample();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_SPEND_AMOUNT))
        {
            try {
                // params must be JSON text. A parse error is answered with result -1.
                JSONObject json = new JSONObject(params);
                callSpendCurrency(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                // quote escapes the exception text so the reply stays valid JSON.
                return "{\"result\":-1,\"msg\": " + JSONObject.quote(e.toString()) + " }";
            }

            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_REWARD_AMOUNT))
        {
            try {
                JSONObject json = new JSONObject(params);
                callAwardCurrency(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                return "{\"result\":-1,\"msg\": " + JSONObject.quote(e.toString()) + " }";
            }
            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_SHOW_WEBPAGE))
        {
            // Unlike the other branches this call has no try block, so an exception from starting
            // the activity propagates to the caller instead of becoming a result code.
            showSupportWebPage();
            return "{\"result\":0,\"msg\": \"none\" }";
        }
        else if(func.equals(FUNC_ON_EVENT))
        {
            try {
                JSONObject json = new JSONObject(params);
                onEvent(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                return "{\"result\":-1,\"msg\": " + JSONObject.quote(e.toString()) + " }";
            }
            return "{\"result\":0,\"msg\": \"none\" }";
        }




        // Reached for any func not matched above, including null-free but unknown strings.
        return "{\"result\":-1,\"msg\": \"unknow func\" }";
    }

    @Override
    public void Init() {

        // Option flags passed to connect; the string values "true" enable each option.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        if(mIsDebug) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }

        connectFlags.put("TJC_OPTION_ALLOW_LEGACY_ID_FALLBACK", "true");
        connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");

        // Connect runs asynchronously; its listener is the only place mIsConnect changes.
        Tapjoy.connect(GetContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                ins.mIsConnect = true;
                if(ins.mIsDebug) {
                    Tapjoy.setDebugEnabled(true);
                }
            }

            @Override
            public void onConnectFailure() {
                ins.mIsConnect = false;
            }
        });
    }

    @Override
    public void onStart() {

        //Start Session
        try {
            // Session start and stop follow the activity lifecycle; failures are printed and
            // ignored so lifecycle callbacks never throw.
            Tapjoy.onActivityStart(GetContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            Tapjoy.onActivityStop(GetContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVideo(){

        // Set before the request so the flag is already raised when onContentReady clears it.
        mIsAutoPlayVideo = true;
        // Set the activity context for Tapjoy ads
        Tapjoy.setActivity(GetContext());

        // This object is the placement listener, so request, content and click events go to the
        // shared callbacks below and report under the placement name.
        directPlayPlacement = Tapjoy.getPlacement(FUNC_SHOW_VIDEO, this);
        // The anonymous video listener reports each step with key "step" and the step name as
        // value, plus a balance fetch on completion whose answer arrives in
        // onGetCurrencyBalanceResponse.
        directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {

                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO,1,"","step","onVideoStart");

            }

            @Override
            public void onVideoError(TJPlacement placement, String error) {

                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO,-1,error,"step","onVideoError");

            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                //获取奖励点数
                Tapjoy.getCurrencyBalance(ins);

                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO,1,"","step","onVideoComplete");

            }
        });
        // Content is shown automatically: when it loads, onContentReady calls showContent.
        directPlayPlacement.requestContent();

        // Only one earned-currency listener is active, so whichever of showVideo or callShowOffers
        // ran last decides the func key used. Each earned amount is spent right away through
        // DoSpendCurrency.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO,1,"You've just earned " + amount + " "+currencyName,"step","onEarnedCurrency");

                //扣除点数
                ins.DoSpendCurrency(amount);



            }
        });



    }

    private void DoSpendCurrency(int amount){
        // Reports through FUNC_SPEND_AMOUNT: code 0 with the currency name on success, where the
        // new balance is not passed on, and code -1 with the error text on failure.
        Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
            @Override
            public void onSpendCurrencyResponse(String currencyName, int balance) {

                //回调到游戏层
                ins.DoRespCallCppFunc(FUNC_SPEND_AMOUNT,0,currencyName,"currencyName",currencyName);

            }

            @Override
            public void onSpendCurrencyResponseFailure(String error) {

                //回调到游戏层
                ins.DoRespCallCppFunc(FUNC_SPEND_AMOUNT,-1,error,null,null);

            }
        });
    }

    public void showBalance(){
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {

            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
            }
        });
    }

    public void showExample(){

        // Set the activity context for Tapjoy ads
        Tapjoy.setActivity(GetContext());

        // Same flow as showVideo under the example name, but no earned-currency listener is set
        // and mIsAutoPlayVideo is not raised.
        examplePlacement = Tapjoy.getPlacement(FUNC_EXAMPLE_SHOW, this);
        examplePlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {

                ins.DoRespCallCppFunc(FUNC_EXAMPLE_SHOW,1,"","step","onVideoStart");

            }

            @Override
            public void onVideoError(TJPlacement placement, String error) {

                ins.DoRespCallCppFunc(FUNC_EXAMPLE_SHOW,-1,error,"step","onVideoError");

            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                //获取奖励点数
                Tapjoy.getCurrencyBalance(ins);

                ins.DoRespCallCppFunc(FUNC_EXAMPLE_SHOW,1,"","step","onVideoComplete");

            }
        });
        examplePlacement.requestContent();
    }



    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {

        // Every balance fetched with ins as listener is reported under FUNC_SHOW_VIDEO, even after
        // offerwall or example placements, as currencyName:balance, for example coins:120.
        DoRespCallCppFunc(FUNC_SHOW_VIDEO,1,currencyName+":"+balance,null,null);



    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {

    }


    @Override
    public void onRequestSuccess(TJPlacement placement) {


        // A request can succeed with nothing to show; that case is reported as code -1 so the
        // caller does not wait for content.
        if (!placement.isContentAvailable()) {

            ins.DoRespCallCppFunc(placement.getName(),-1,"No content available",null,null);

        } else {
            ins.DoRespCallCppFunc(placement.getName(),1,"onRequestSuccess "+placement.getName(),null,null);

        }


    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        // The TJError detail is not included; only the placement name reaches the caller.
        ins.DoRespCallCppFunc(placement.getName(),-1,"onRequestFailure "+placement.getName(),null,null);
    }

    @Override
    public void onContentReady(TJPlacement placement) {

        // Reported before showing, then the content is shown at once, so request and display form
        // one step for the caller.
        ins.DoRespCallCppFunc(placement.getName(),1,"onContentReady "+placement.getName(),null,null);
        ins.mIsAutoPlayVideo = false;
        placement.showContent();


    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

    }

    @Override
    public void onClick(TJPlacement placement) {
        // Logs only; a click is not reported to the game side.
        TapjoyLog.i("tapjoy","onClick for direct play placement " + placement.getName());
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        ins.DoRespCallCppFunc(placement.getName(),1,"onContentShow "+placement.getName(),null,null);
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        // Dismiss uses code 0, like the final currency results, while in-progress steps use 1. A
        // balance fetch follows, so onGetCurrencyBalanceResponse fires after each dismissal.
        ins.DoRespCallCppFunc(placement.getName(),0,"onContentDismiss"+placement.getName(),null,null);

        //获取奖励点数
        Tapjoy.getCurrencyBalance(ins);

    }

    @Override
    public void onVideoStart(TJPlacement placement) {

        ins.DoRespCallCppFunc(placement.getName(),1,"onVideoStart "+placement.getName(),null,null);

    }

    @Override
    public void onVideoError(TJPlacement placement, String message) {
        // The message is appended straight after the placement name with no separator.
        ins.DoRespCallCppFunc(placement.getName(),-1,"onVideoError "+placement.getName() + message,null,null);
    }

    @Override
    public void onVideoComplete(TJPlacement placement) {
        ins.DoRespCallCppFunc(placement.getName(),1,"onVideoComplete "+placement.getName(),null,null);

        //获取奖励点数
        Tapjoy.getCurrencyBalance(ins);
    }

    private void callSpendCurrency(JSONObject params)
    {
        try {

            // A missing or non-numeric amount becomes 0, so the spend request is still sent with
            // amount 0.
            int amount = params.optInt("amount", 0);

            DoSpendCurrency(amount);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void callAwardCurrency(JSONObject params)
    {
        int amount = 0;

        try {

            // As with spending, a missing amount yields 0 and the award request is still sent.
            amount = params.optInt("amount", 0);



        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //增加APP记录的玩家点数
        Tapjoy.awardCurrency(amount, new TJAwardCurrencyListener() {
            // Success reports code 0 with the currency name; failure reports -1 with no message,
            // so the error text is not passed on.
            @Override
            public void onAwardCurrencyResponse(final String currencyName, final int balance) {
                ins.DoRespCallCppFunc(FUNC_REWARD_AMOUNT,0,currencyName,"currencyName",currencyName);
            }

            @Override
            public void onAwardCurrencyResponseFailure(final String error) {
                ins.DoRespCallCppFunc(FUNC_REWARD_AMOUNT,-1,null,null,null);
            }
        });
    }

    private void callShowOffers() {
        // Set the activity context for Tapjoy ads
        Tapjoy.setActivity(GetContext());

        // The offerwall uses its own listener, so its events always report under FUNC_SHOW_OFFERS,
        // while video events go to this object's shared video callbacks via setVideoListener.
        offerwallPlacement = Tapjoy.getPlacement(FUNC_SHOW_OFFERS, new TJPlacementListener() {


            @Override
            public void onRequestSuccess(TJPlacement placement) {

                if (!placement.isContentAvailable()) {

                    ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,-1,"No content available",null,null);

                } else {
                    ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,"onRequestSuccess",null,null);

                }

            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {

                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,-1,placement.getName()+" onRequestFailure " + error.message,null,null);
            }

            @Override
            public void onContentReady(TJPlacement placement) {

                // Shown before the ready report, the reverse of the shared onContentReady.
                placement.showContent();

                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,placement.getName()+" onContentReady ",null,null);

            }

            @Override
            public void onContentShow(TJPlacement placement) {

                TapjoyLog.i("tapjoy","onContentShow for placement " + placement.getName());
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,placement.getName()+" onContentShow ",null,null);

            }

            @Override
            public void onContentDismiss(TJPlacement placement) {

                TapjoyLog.i("tapjoy","onContentDismiss for placement " + placement.getName());
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,0,placement.getName()+" onContentDismiss ",null,null);

            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,placement.getName()+" onPurchaseRequest ",null,null);
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,placement.getName()+" onRewardRequest ",null,null);
            }

            @Override
            public void onClick(TJPlacement placement) {
                TapjoyLog.i("tapjoy","onClick for placement " + placement.getName());
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,placement.getName()+" onClick ",null,null);
            }

        });

        // Video callbacks for the offerwall use the shared handlers, which report under the
        // placement name.
        offerwallPlacement.setVideoListener(this);
        offerwallPlacement.requestContent();

        // Replaces any listener set by showVideo, so later earnings report under FUNC_SHOW_OFFERS
        // and are spent at once.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(final String currencyName, final int amount) {
                ins.DoRespCallCppFunc(FUNC_SHOW_OFFERS,1,"You've just earned " + amount + " "+currencyName,"step","onEarnedCurrency");

                //扣除点数
                ins.DoSpendCurrency(amount);

            }
        });
    }

    private void showSupportWebPage()
    {
        String supportURL = Tapjoy.getSupportURL();
        // With no support URL nothing happens and the command still returns result 0.
        if (supportURL != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportURL));
            // Starts a viewer for the URL from the stored context.
            GetContext().startActivity(intent);

        }
    }

    public void onEvent(JSONObject params)
    {
        try {

            // 获取 eventId
            String eventId = params.optString("eventId");

            // 获取 key-value 对
            Iterator<String> keys = params.keys();
            // Holds keys and values alternately, so entry 2n is a key and 2n+1 its value.
            List<String> paramsList = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // 排除 eventId 键
                if (!key.equals("eventId")) {
                    // Non-string values are turned into their string form by optString.
                    String value = params.optString(key, "");
                    paramsList.add(key);
                    paramsList.add(value);
                }
            }

            // Number of key-value pairs, not counting eventId.
            int count = paramsList.size() / 2;

            if(count <= 0)
            {
                // No extra pairs: the event is tracked by id alone.
                Tapjoy.trackEvent(eventId);
            } else if (count == 1)
            {
                // One pair: for example {"eventId":"win","stage":"3"} gives trackEvent with the
                // id, "stage", "3" and an empty third string.
                Tapjoy.trackEvent(eventId, paramsList.get(0), paramsList.get(1), "");
            } else if (count >= 2)
            {
                // Two or more pairs: only the first two, in the order keys() returned them, are
                // sent; any further pairs are dropped.
                Tapjoy.trackEvent(eventId, paramsList.get(0), paramsList.get(1), paramsList.get(2), paramsList.get(3), 4L);
            }
            else
            {
                Tapjoy.trackEvent(eventId);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
