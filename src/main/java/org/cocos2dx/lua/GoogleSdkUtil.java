/*
 * Connects string-named calls from the native game layer to Google Play Billing, AdMob
 * interstitial and rewarded ads, Google Play Games sign-in, achievements and leaderboards, and
 * Firebase Analytics. DoCallFuncByJni dispatches on the function name and at once returns a small
 * JSON string that usually only confirms dispatch. Most real outcomes arrive later as JSON
 * messages sent back under the same function name through DoRespCallCppFunc, DoRespPurchaseFunc or
 * DoShowProductInfoCallBack. The constructor stores the instance in the static ins, which most SDK
 * callbacks use, and it also sets up both ads and the sign-in client. Purchases need a fixed
 * order: CheckIap builds the billing client, ShowProductInfo fills the SKU cache, and only then
 * can PurchaseItem find a product, whose result returns through onPurchasesUpdated and
 * handlePurchase.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the billing client's PurchasesUpdatedListener in CheckIap, so every
 * finished, cancelled or failed purchase flow ends up in onPurchasesUpdated.
 */
public class GoogleSdkUtil extends ThirdSdkUtil implements PurchasesUpdatedListener {

    /**
     * Assigned in the constructor. Anonymous SDK callbacks reach the live instance through this
     * field, so constructing a second instance sends any later callback that goes through ins to
     * the newer object.
     */
    public static GoogleSdkUtil ins = null;

    /**
     * Ad unit ids read when each ad object is created. The constructor already creates both ads,
     * so any change to these must be made before construction or followed by a FUNC_INIT_* call.
     */
    public static String INTERSTIAL_ADID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String VIDEO_ADID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Function names the native side passes to DoCallFuncByJni; the same names tag the
     * asynchronous replies, so native code matches a reply to its request by this string.
     */
    public static String FUNC_CHECK_IAP = "google_check_iap";
    public static String FUNC_SHOW_PRODUCT_INFO = "google_show_product_info";
    public static String FUNC_PURCHASE_ITEM = "google_purchase_item";
    public static String FUNC_ON_EVENT = "google_onevent";

    public static String FUNC_CAN_SHOW_VIDEO_AD = "google_can_show_video";
    public static String FUNC_SHOW_VIDEO_AD = "google_show_video";
    public static String FUNC_SHOW_INTERSTITIAL_AD = "google_show_interstitial";
    public static String FUNC_CAN_SHOW_INTERSTITIAL = "google_can_show_interstitial";
    public static String FUNC_SDK_NAME = "google_name";

    public static String FUNC_INIT_VIDEO_AD = "google_init_video";
    public static String FUNC_INIT_INTERSTITIAL_AD = "google_init_interstitial";
    public static String FUNC_ERROR_INFO = "google_error_info";
    public static String FUNC_CHECK_LOGIN = "google_check_login";
    public static String FUNC_LOGIN = "google_login";
    public static String FUNC_LOGOUT = "google_logout";
    public static String FUNC_UNLOCK_ACHIEVEMENT = "google_unlock_achievement";
    public static String FUNC_SHOW_ACHIEVEMENT = "google_show_achievement";
    public static String FUNC_SUBMIT_SCORE = "google_submit_score";
    public static String FUNC_SHOW_LEADERBOARD = "google_show_leaderboard";

    private static final String TAG = "GoogleSdkUtil";
    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to RC_SIGN_IN, so
     * results from the achievement and leaderboard screens are ignored.
     */
    private static final int RC_SIGN_IN = 999001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    private BillingClient billingClient;
    /**
     * SKU details from the latest successful product query. PurchaseItem can buy only products
     * found here, so it stays empty until ShowProductInfo has succeeded once.
     */
    private List<SkuDetails> mSkuDetailsList = null;
    private List<String> mLastProductIds = null;
    /**
     * Product id of the most recent handlePurchase call. The consume listener reads it when it
     * fires, not when it was created.
     */
    private String mProductId = null;
    public RewardedAd rewardedAd = null;
    public InterstitialAd mInterstitialAd = null;
    /**
     * Set only by the rewarded-ad load callbacks through SetCanShowVideoAd, and read by
     * FUNC_CAN_SHOW_VIDEO_AD; showing or closing an ad does not reset it.
     */
    public boolean mCanShowVideoAd = false;
    public String mLoadVideoAdMsg = "";

    public boolean mCanShowInterAd = false;
    public String mLoadInterAdMsg = "";
    /**
     * Collects the text of setup exceptions, each prefixed with a short label, and grows with each
     * failure; native code reads it through FUNC_ERROR_INFO.
     */
    public String mErrorInfo = "";
    /**
     * Last account passed to onConnected, compared by reference to detect a changed sign-in.
     */
    GoogleSignInAccount mSignedInAccount = null;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Gates showToast; it starts false, so load-failure toasts stay hidden unless it is switched
     * on.
     */
    public boolean mDebug = false;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Initialises analytics, both ad types and the games sign-in client in that order. A failure
     * in one step is recorded or reported and does not stop the ones after it.
     */
    public GoogleSdkUtil(AppActivity activity) {
        super(activity);
        // Must come first, because ad and billing callbacks created below reach this object only
        // through ins.
        GoogleSdkUtil.ins = this;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        } catch ( Exception e) {
            mErrorInfo +="fire_base_init"+e.toString();
        }
        // Passing false runs the ad setup directly on the constructor's thread instead of posting
        // it with runOnUiThread.
        InitInterstitialAd(false);
        InitVideoAd(false);
        try {
            InitGoogleGame();
        } catch (Exception e) {

        }

    }

    /**
     * Reports signed-in only when the last signed-in account holds every scope of the default
     * games sign-in options, so an account signed in with fewer scopes counts as signed out.
     */
    private boolean CheckLogin() {
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(GetContext()),
                signInOptions.getScopeArray())) {
            return true;
        }
        return false;
    }

    /**
     * Initialises Mobile Ads, creates a new InterstitialAd that replaces any earlier one, starts
     * loading it and attaches the listener that relays each ad event to native code. Any exception
     * is only appended to mErrorInfo, so no reply reaches native code in that case.
     */
    private void InitInterstitialAdOnMainUI() {
        try {
            MobileAds.initialize(GetContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            mInterstitialAd = new InterstitialAd(GetContext());
            mInterstitialAd.setAdUnitId(INTERSTIAL_ADID);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Load success is reported as a step of FUNC_SHOW_INTERSTITIAL_AD with result
                    // 1, while the can-show flag itself is read later through
                    // FUNC_CAN_SHOW_INTERSTITIAL.
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 1, null, "step", "onAdLoaded");
                    ins.mCanShowInterAd = true;
                    ins.mLoadInterAdMsg = "";
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    ins.mCanShowInterAd = false;
                    ins.showToast("INTER " + adError.getMessage() + "code" + adError.getCode());
                    ins.DoRespCallCppFunc(FUNC_CAN_SHOW_INTERSTITIAL, -1, "INTER " + adError.getMessage() + "code" + adError.getCode(), "onAdFailedToLoad", adError.getMessage());
                    ins.mLoadInterAdMsg = adError.getMessage();
                }

                @Override
                public void onAdOpened() {
                    // Opening is the only interstitial event reported with result 0; the other
                    // events use 1.
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 0, null, "step", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 1, null, "step", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 1, null, "step", "onAdClosed");
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 1, null, "step", "onAdClicked");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        } catch ( Exception e) {
            mErrorInfo +="Interstitial_init"+e.toString();
        }
    }

    /**
     * Only a different account object replaces mSignedInAccount and triggers onAccountChanged;
     * passing the same object again changes nothing.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }
    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
    }

    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
    }

    /**
     * Needs an "id" key naming the leaderboard. A missing key or any synchronous exception shows a
     * toast and reports -1 with an "e:" prefix; a failed intent task reports -1 with an "f:"
     * prefix.
     */
    private void showLeaderboard(JSONObject json) {
        try {
            String id = json.getString("id");
            Task<Intent> pendingResult =
                    Games.getLeaderboardsClient(GetContext(),
                            GoogleSignIn.getLastSignedInAccount(GetContext())).getLeaderboardIntent(id);

            pendingResult.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // Opens the leaderboard screen and then reports 0 with an empty message, which
                    // is the second reply for a successful call.
                    ins.GetContext().startActivityForResult(intent, RC_LEADERBOARD_UI);
                    ins.DoRespCallCppFunc(FUNC_SHOW_LEADERBOARD, 0, "", null, null);
                }
            });
            pendingResult.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    ins.DoRespCallCppFunc(FUNC_SHOW_LEADERBOARD, -1, "f:" + e.toString(), null, null);
                    Toast.makeText(ins.GetContext(), "showLeaderboard:"+"onFailure", Toast.LENGTH_SHORT).show();
                }
            });
            // Sent as soon as the listeners are attached, before the intent task finishes, so a 0
            // here only means the request was issued; the task's own reply follows.
            ins.DoRespCallCppFunc(FUNC_SHOW_LEADERBOARD, 0, "java showLeaderboard", null, null);
        } catch (Exception e) {
            Toast.makeText(ins.GetContext(), "Exception:" + e.toString(), Toast.LENGTH_SHORT).show();
            ins.DoRespCallCppFunc(FUNC_SHOW_LEADERBOARD, -1, "e:" + e.toString(), null, null);
        }
    }

    /**
     * Builds a new billing client on every call, replacing the previous one, and connects it. The
     * result is reported only asynchronously: 0 when setup returns OK, and -1 with the result text
     * and code on a failed setup or a later disconnect.
     */
    public void CheckIap() {
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(this.GetContext());
            // The Billing library refuses to build a client without pending-purchase support, so
            // this call is required before build().
            builder.enablePendingPurchases();
            builder.setListener(this);
            this.billingClient = builder.build();
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ins.DoRespCallCppFunc(FUNC_CHECK_IAP, 0, null, null, null);
                    } else {
                        ins.DoRespCallCppFunc(FUNC_CHECK_IAP, -1, billingResult.toString() + " code " + billingResult.getResponseCode(), null, null);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    ins.DoRespCallCppFunc(FUNC_CHECK_IAP, -1, "onBillingServiceDisconnected", null, null);
                }
            });
        } catch (Exception e) {
            DoRespCallCppFunc(FUNC_CHECK_IAP, -1, e.toString(), null, null);
        }

    }

    /**
     * Turns a product query result into one JSON reply on FUNC_SHOW_PRODUCT_INFO and, when the
     * list is non-null, replaces the SKU cache that PurchaseItem searches. A null list leaves the
     * old cache in place.
     */
    public void DoShowProductInfoCallBack(int response, String msg, List<SkuDetails> skuDetailsList) {
        JSONObject json = new JSONObject();
        String exp = null;
        try {
            if (skuDetailsList != null) {
                this.mSkuDetailsList = skuDetailsList;
                JSONObject jsonList = new JSONObject();
                int index = 0;
                while (index < skuDetailsList.size()) {

                    SkuDetails skuDetails = skuDetailsList.get(index);
                    JSONObject jsonSub = new JSONObject();
                    jsonSub.put("id", skuDetails.getSku());
                    jsonSub.put("name", skuDetails.getTitle());
                    jsonSub.put("desc", skuDetails.getDescription());
                    jsonSub.put("price", skuDetails.getPrice());
                    jsonSub.put("currency", skuDetails.getPriceCurrencyCode());
                    // The counter advances before use, so keys are 1-based: two SKUs produce
                    // list_info {"1": {...}, "2": {...}}, and an empty list produces an empty
                    // list_info object.
                    index++;
                    jsonList.put(index + "", jsonSub);
                }
                json.put("list_info", jsonList);
            }
            json.put("result", response);
            if (msg != null) {
                json.put("msg", msg);
            }
        } catch (Exception e) {
            exp = e.toString();
        }
        // A JSON error during building is added as "except" on whatever part of the reply was
        // already filled in, so native code still gets a reply.
        if (exp != null) {
            try {
                json.put("except", exp);
            } catch (Exception e) {

            }
        }
        this.DoCallCppFuncBy(FUNC_SHOW_PRODUCT_INFO, json.toString());
    }

    /**
     * Unlocks the achievement named by the "id" key for the last signed-in account; nothing is
     * reported back, and exceptions are dropped.
     */
    public void UnlockAchievement(final JSONObject json) {
        try {
            String id = json.getString("id");
            Games.getAchievementsClient(this.GetContext(), GoogleSignIn.getLastSignedInAccount(this.GetContext())).unlock(id);
        } catch (Exception e) {

        }
    }

    /**
     * Advances the achievement named by "id" by a single step, with no reply and with exceptions
     * dropped.
     */
    public void IncrementAchievement(final JSONObject json) {
        try {
            String id = json.getString("id");
            Games.getAchievementsClient(this.GetContext(), GoogleSignIn.getLastSignedInAccount(this.GetContext())).increment(id, 1);
        } catch (Exception e) {

        }
    }

    @Override
    public String getName() {
        return "google";
    }

    /**
     * Reports a "handlePurchase" step with result 0 for every purchase and then settles it. A
     * purchased item that is not yet acknowledged is consumed, so it can be bought again, and a
     * "consume" step follows when the consume call answers, whatever its result. A purchase that
     * is already acknowledged gets no second message.
     */
    public void handlePurchase(Purchase purchase) {
        String productId = purchase.getSku();

        mProductId = productId;
        ins.DoRespPurchaseFunc(ins.mProductId, 0, null, "step", "handlePurchase");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        ins.DoRespPurchaseFunc(ins.mProductId, 0, null, "step", "consume");
                    }
                };
                this.billingClient.consumeAsync(consumeParams, listener);
            }
        } else {
            this.DoRespPurchaseFunc(productId, 0, null, "step", "consume");
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                this.handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            this.DoRespPurchaseFunc(null, -1, "USER_CANCELED", null, null);
        } else {
            // Handle any other error codes.
            this.DoRespPurchaseFunc(null, -1, "UNKNOW_ERROR", null, null);
        }
    }

    /**
     * Shows the interstitial on the UI thread if it has loaded, otherwise reports -1. The trailing
     * result-1 step is sent by the calling thread, so it usually arrives before the show attempt's
     * own messages when the caller is off the UI thread; runOnUiThread runs the task at once when
     * the caller is already on the UI thread, which reverses that order.
     */
    public void DoShowInterstitial() {
        this.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, -1, "The interstitial wasn't loaded yet.", "step", "DoShowInterstitial");
                    }
                } catch ( Exception e) {
                    ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, -1, e.toString(), "step", "DoShowInterstitial");
                }
            }
        });
        ins.DoRespCallCppFunc(FUNC_SHOW_INTERSTITIAL_AD, 1, null, "step", "DoShowInterstitial");
    }

    /**
     * Shows the loaded rewarded ad on the UI thread, with a callback that reports each ad event on
     * FUNC_SHOW_VIDEO_AD. If the ad is not loaded, the reply is -1 with no step key.
     */
    public void DoShowVideoAd() {
        this.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, 1, null, "step", "onRewardedAdOpened");
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // Ad closed.
                                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, 1, null, "step", "onRewardedAdClosed");
                                // Replaces the shown ad with a newly created and loaded
                                // RewardedAd, so a later DoShowVideoAd has an ad to show.
                                ins.InitVideoAd(true);
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // User earned reward.
                                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, 0, null, "step", "onUserEarnedReward");
                            }

                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                // Ad failed to display
                                ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, -1, adError.toString(), "step", "onRewardedAdFailedToShow");
                            }
                        };
                        rewardedAd.show(ins.GetContext(), adCallback);
                    } else {
                        ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, -1, "The rewarded ad wasn't loaded yet.", null, null);
                    }
                } catch (Exception e) {
                    ins.DoRespCallCppFunc(FUNC_SHOW_VIDEO_AD, -1,  e.toString(), "step", "DoShowVideoAd");
                }

            }
        });


    }

    /**
     * Sends one purchase reply on FUNC_PURCHASE_ITEM. For example, ("gem_pack", 0, null, "step",
     * "consume") gives {"id":"gem_pack","result":0,"step":"consume"}. A null msg is left out, and
     * the extra pair is added only when both key and value are non-null.
     */
    public void DoRespPurchaseFunc(String productId, int result, String msg, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", productId);
            json.put("result", result);
            if (msg != null) {
                json.put("msg", msg);
            }
            if (key != null && value != null) {
                json.put(key, value);
            }
        } catch (Exception e) {

        }
        DoCallCppFuncBy(FUNC_PURCHASE_ITEM, json.toString());
    }

    /**
     * Reads "list_id" into a list of product ids and queries their in-app SKU details, with every
     * outcome reported through DoShowProductInfoCallBack. A null json, a missing or empty array,
     * or a failed parse all end in the -1 reply below.
     */
    public void ShowProductInfo(JSONObject json) {
        List<String> productIdList = new ArrayList<>();

        try {
            if (json != null) {
                JSONArray list = json.getJSONArray("list_id");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); ++i) {
                        productIdList.add(list.getString(i));
                    }
                }
            }

        } catch (Exception e) {

        }
        // Exits before any billing call, so an empty request never reaches the billing client.
        if (productIdList.size() <= 0) {
            ins.DoShowProductInfoCallBack(-1, "productIdList.size()<=0", null);
            return;
        }
        this.mLastProductIds = productIdList;
        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Only one-time in-app products are queried; subscription ids get no details and
            // cannot be bought through PurchaseItem.
            params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
            // If CheckIap has not run, billingClient is null, the call throws, and the catch below
            // reports -1 with the exception text.
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                ins.DoShowProductInfoCallBack(0, null, skuDetailsList);
                            } else {
                                ins.DoShowProductInfoCallBack(-1, billingResult.toString(), null);
                            }
                        }
                    });
        } catch (Exception e) {
            ins.DoShowProductInfoCallBack(-1, e.toString(), null);
        }
    }

    /**
     * Linear search of the cached SKU details by exact id match; it returns null when the cache is
     * empty, the id is null, or no entry matches.
     */
    public SkuDetails GetSkuDetailsBy(String productId) {
        SkuDetails found = null;
        if (mSkuDetailsList != null && productId != null) {
            int i = 0;
            while (i < mSkuDetailsList.size()) {
                SkuDetails skuDetails = mSkuDetailsList.get(i);
                if (skuDetails.getSku().equals(productId)) {
                    found = skuDetails;
                    break;
                }
                ++i;
            }
        }
        return found;
    }

    /**
     * Creates a new RewardedAd, replacing any earlier one, and starts loading it. Success sets the
     * can-show flag and clears the stored message; failure clears the flag and stores the error
     * message.
     */
    public void InitVideoAdOnMainUI() {
        try {
            rewardedAd = new RewardedAd(GetContext(),
                    VIDEO_ADID);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    ins.SetCanShowVideoAd(true, "onRewardedAdLoaded");
                    ins.mLoadVideoAdMsg = "";
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // Ad failed to load.
                    ins.SetCanShowVideoAd(false, adError.toString());
                    ins.showToast("LoadAdError:" + adError.getMessage() + "code:" + adError.getCode());
                    ins.DoRespCallCppFunc(FUNC_CAN_SHOW_VIDEO_AD, -1, adError.getMessage(), "onRewardedAdFailedToLoad", adError.getMessage());
                    ins.mLoadVideoAdMsg = adError.getMessage();
                }
            };
            rewardedAd.load(new AdRequest.Builder().build(), adLoadCallback);
        } catch ( Exception e) {
            mErrorInfo +="show_video_init"+e.toString();
            ins.SetCanShowVideoAd(false, e.toString());
        }
    }

    @Override
    public String DoCallFuncByJni(String func, String params) {
        if (func.equals(FUNC_CHECK_IAP)) {
            this.CheckIap();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_SHOW_PRODUCT_INFO)) {
            JSONObject json = null;
            // Strings of two characters or fewer, such as "{}", are treated as no parameters,
            // which makes ShowProductInfo send its empty-list -1 reply.
            if (params != null && params.length() > 2) {
                try {
                    json = new JSONObject(params);
                } catch (Exception e) {

                }
            }
            this.ShowProductInfo(json);
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_PURCHASE_ITEM)) {
            JSONObject json = null;
            try {
                // A parse failure leaves json null; PurchaseItem then finds no product and replies
                // -1 with a null id.
                json = new JSONObject(params);
            } catch (Exception e) {

            }
            this.PurchaseItem(json);
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_ON_EVENT)) {
            try {
                this.OnEvent(new JSONObject(params));
            } catch (Exception e) {

            }
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_CAN_SHOW_VIDEO_AD)) {
            // Answers from the flag set by the load callbacks. When not loaded, the stored message
            // is JSON-quoted, so an empty message yields "msg":"".
            if (this.mCanShowVideoAd) {
                return "{\"result\":0,\"flag\": \"true\" }";
            } else {
                return "{\"result\":-1,\"flag\": \"false\",\"msg\":" + JSONObject.quote(this.mLoadVideoAdMsg) + " }";
            }
        } else if (func.equals(FUNC_SHOW_VIDEO_AD)) {
            this.DoShowVideoAd();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_SHOW_INTERSTITIAL_AD)) {
            this.DoShowInterstitial();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_CAN_SHOW_INTERSTITIAL)) {
            if (this.mCanShowInterAd) {
                return "{\"result\":0,\"flag\": \"true\" }";
            } else {
                return "{\"result\":-1,\"flag\": \"false\",\"msg\":" + JSONObject.quote(this.mLoadInterAdMsg) + " }";
            }

        } else if (func.equals(FUNC_SDK_NAME)) {
            // The name is inserted without quoting, which works because getName returns plain
            // letters.
            return "{\"result\":0,\"name\": \"" + this.getName() + "\" }";
        } else if (func.equals(FUNC_INIT_VIDEO_AD)) {
            InitVideoAd(true);
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_INIT_INTERSTITIAL_AD)) {
            InitInterstitialAd(true);
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_ERROR_INFO)) {
            return "{\"result\":0,\"msg\": " + JSONObject.quote(this.mErrorInfo) + " }";
        } else if (func.equals(FUNC_CHECK_LOGIN)) {
            // This branch uses 1 for signed in and 0 for signed out, unlike the 0/-1 convention
            // used elsewhere.
            if (this.CheckLogin()) {
                return "{\"result\":1,\"msg\": \"none\" }";
            } else {
                return "{\"result\":0,\"msg\": \"none\" }";
            }

        } else if (func.equals(FUNC_LOGIN)) {
            this.startSignInIntent();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_LOGOUT)) {
            this.signOut();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_UNLOCK_ACHIEVEMENT)) {
            try {
                this.UnlockAchievement(new JSONObject(params));
            } catch (Exception e) {

            }
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_SHOW_ACHIEVEMENT)) {
            this.ShowAchievement();
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_SUBMIT_SCORE)) {
            try {
                this.SubmitScore(new JSONObject(params));
            } catch (Exception e) {

            }
            return "{\"result\":0,\"msg\": \"none\" }";
        } else if (func.equals(FUNC_SHOW_LEADERBOARD)) {
            try {
                this.showLeaderboard(new JSONObject(params));
            } catch (Exception e) {
                ins.DoRespCallCppFunc(FUNC_SHOW_LEADERBOARD, -1, "e:showLeaderboard" + e.toString(), null, null);
            }
            return "{\"result\":0,\"msg\": \"none\" }";
        }

        return "{\"result\":-1,\"msg\": \"unknow func\" }";

    }

    /**
     * With doUi true the setup is posted to the UI thread through ins; with false it runs on the
     * calling thread.
     */
    public void InitVideoAd(boolean doUi) {
        if(doUi){
            this.GetContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ins.InitVideoAdOnMainUI();
                }
            });

        }else {
            this.InitVideoAdOnMainUI();
        }

    }

    /**
     * Same threading choice as InitVideoAd, for the interstitial.
     */
    public void InitInterstitialAd(boolean doUi) {
        if(doUi) {
            this.GetContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ins.InitInterstitialAdOnMainUI();
                }
            });
        }else {
            this.InitInterstitialAdOnMainUI();
        }
    }

    /**
     * Stores the flag and reports it on FUNC_CAN_SHOW_VIDEO_AD, with 0 for available and -1 for
     * not available, passing msg along as the message.
     */
    public void SetCanShowVideoAd(boolean can, String msg) {
        this.mCanShowVideoAd = can;
        if (can) {
            this.DoRespCallCppFunc(FUNC_CAN_SHOW_VIDEO_AD, 0, msg, null, null);
        } else {
            this.DoRespCallCppFunc(FUNC_CAN_SHOW_VIDEO_AD, -1, msg, null, null);
        }
    }

    /**
     * Builds the sign-in client from the default games options. If this fails, the client stays
     * null, and startSignInIntent later lands in its catch block.
     */
    public void InitGoogleGame() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(GetContext(), gso);
        } catch (Exception e) {
            ins.DoRespCallCppFunc(FUNC_LOGIN, -1, "init e:" + e.toString(), "", "");
            Toast.makeText(this.GetContext(), "init e:" + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {

                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
                // Success sends result 0 with the display name as the message and the e-mail under
                // the "mail" key.
                DoRespCallCppFunc(FUNC_LOGIN, 0, account.getDisplayName(), "mail", account.getEmail());
            } catch (ApiException ex) {
                String result = ex.getMessage();
                // A null or empty exception message is replaced, so the reply, the dialog and the
                // toast always contain some text.
                if (result == null || result.isEmpty()) {
                    result = "unknow error";
                }
                DoRespCallCppFunc(FUNC_LOGIN, -1, "f:" + result, "", "");
                onDisconnected();
                new AlertDialog.Builder(this.GetContext()).setMessage(result)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
                Toast.makeText(this.GetContext(), "login e:" + ex.toString(), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Launches the sign-in screen; the outcome arrives in onActivityResult under RC_SIGN_IN, and
     * only launch errors are reported from here.
     */
    public void startSignInIntent() {
        try {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            this.GetContext().startActivityForResult(intent, RC_SIGN_IN);
        } catch (Exception e) {
            DoRespCallCppFunc(FUNC_LOGIN, -1, "e:" + e.toString(), "", "");
            Toast.makeText(this.GetContext(), "e:" + e.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Signs out through the sign-in client and then calls onDisconnected whether or not sign-out
     * succeeded. Native code gets no reply; a failure is shown only as a toast.
     */
    public void signOut() {
        Log.d(TAG, "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(this.GetContext(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {
                            Toast.makeText(ins.GetContext(), FUNC_LOGOUT + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        onDisconnected();
                    }
                });
    }

    /**
     * Looks up the "id" product in the SKU cache and starts the purchase flow. A missing id, a
     * null json or a product absent from the cache all produce the "skuDetails==null" -1 reply.
     */
    public void PurchaseItem(JSONObject json) {
        String productId = null;
        try {
            productId = json.getString("id");
        } catch (Exception e) {

        }
        SkuDetails skuDetails = this.GetSkuDetailsBy(productId);
        if (skuDetails == null) {
            this.DoRespPurchaseFunc(productId, -1, "skuDetails==null", null, null);
            return;
        }
        try {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams flowParams = builder.build();
            // The BillingResult returned by this call is not checked; the purchase outcome arrives
            // only through onPurchasesUpdated.
            this.billingClient.launchBillingFlow(this.GetContext(), flowParams);
        } catch (Exception e) {
            this.DoRespPurchaseFunc(productId, -1, e.toString(), null, null);
        }
    }

    /**
     * Opens the achievements screen for the last signed-in account. Success is not reported; a
     * failed task replies -1 with an "f:" prefix, and a synchronous exception replies -1 with
     * "e:".
     */
    public void ShowAchievement() {
        try {
            Games.getAchievementsClient(GetContext(), GoogleSignIn.getLastSignedInAccount(GetContext()))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ins.GetContext().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ins.DoRespCallCppFunc(FUNC_SHOW_ACHIEVEMENT, -1, "f:" + e.toString(), null, null);
                        }
                    });
        } catch (Exception e) {
            ins.DoRespCallCppFunc(FUNC_SHOW_ACHIEVEMENT, -1, "e:" + e.toString(), null, null);
        }

    }

    /**
     * Submits the integer "score" to the leaderboard named by "id". The 0 reply is sent right
     * after the request is issued, so it does not confirm that the score was stored; for id
     * "board1" and score 120, the message reads "SubmitScore done:board1 120".
     */
    public void SubmitScore(final JSONObject json) {
        try {
            String id = json.getString("id");
            int score = json.getInt("score");
            Games.getLeaderboardsClient(GetContext(), GoogleSignIn.getLastSignedInAccount(GetContext()))
                    .submitScore(id, score);
            ins.DoRespCallCppFunc(FUNC_SUBMIT_SCORE, 0, "SubmitScore done:" + id + " " + score, null, null);

        } catch (Exception e) {
            ins.DoRespCallCppFunc(FUNC_SUBMIT_SCORE, -1, "e:" + e.toString(), null, null);
        }
    }

    @Override
    public void OnEvent(final JSONObject json) {
        try {

            Bundle bundle = new Bundle();
            Iterator<String> iterator = json.keys();
            String eventId = "select_content";
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                bundle.putString(key, value);
                // The eventId entry is also kept as an ordinary bundle parameter, not removed.
                if (key.equals("eventId")) {
                    eventId = value;
                }

            }

            mFirebaseAnalytics.logEvent(eventId, bundle);

        } catch (Exception e) {

        }
    }

    /**
     * Toasts only when mDebug is true; callers may use it freely for diagnostics that release
     * builds hide.
     */
    public void showToast(String str) {
        if (mDebug) {
            Toast.makeText(ins.GetContext(), str, Toast.LENGTH_SHORT).show();
        }

    }
}
