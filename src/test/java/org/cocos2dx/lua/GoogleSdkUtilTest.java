/*
 * Drives the Google bridge through AppActivity.DoCallFuncByJni the way the Lua side does, using
 * LuaSide's call, lines and replies helpers. Each test checks the direct answer string, the
 * replies printed once the looper has run, or both. The tests cover the fixed answers, billing
 * against the stub BillingClient and its products.json, Firebase events, rewarded and interstitial
 * ads, and Games sign-in, achievements and leaderboards. Some tests change static state: the
 * stub's paid flag and the ad unit ids. These are restored in finally blocks, so later tests start
 * from the defaults.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class GoogleSdkUtilTest extends LuaSide {

    private String google(String func, String params) {
        return call("google", func, params);
    }

    /**
     * Connects billing and loads gold_100 and key_pack into the bridge. It then discards the
     * printed lines, so a test reads only the replies to its own calls; a purchase needs this
     * query first.
     */
    private void queryProducts() throws Exception {
        google("google_check_iap", "{}");
        google("google_show_product_info", "{\"list_id\":[\"gold_100\",\"key_pack\"]}");
        lines();
    }

    @Test
    public void nameErrorInfoAndUnknownFunc() {
        // Compared as exact strings, spaces included, so any change to how the bridge formats
        // these answers fails here.
        assertEquals("{\"result\":0,\"name\": \"google\" }", google("google_name", "{}"));
        assertEquals("{\"result\":0,\"msg\": \"\" }", google("google_error_info", "{}"));
        assertEquals("{\"result\":-1,\"msg\": \"unknow func\" }", google("google_nothing", "{}"));
    }

    @Test
    public void checkIapConnects() throws Exception {
        // The direct answer only acknowledges the call; the connection's outcome arrives as a
        // printed reply once call has drained the looper.
        assertEquals(NONE, google("google_check_iap", "{}"));
        assertEquals(0, replies("google_check_iap").get(0).getInt("result"));
    }

    @Test
    public void productInfoListsTheKnownIdsOnlyAndNoIdsIsAnError() throws Exception {
        google("google_check_iap", "{}");
        // nope is not in products.json, so only key_pack is listed, under key "1", its index in
        // list_id, with its currency read from products.json.
        google("google_show_product_info", "{\"list_id\":[\"nope\",\"key_pack\"]}");
        JSONObject info = replies("google_show_product_info").get(0);
        assertEquals(0, info.getInt("result"));
        JSONObject listInfo = info.getJSONObject("list_info");
        assertEquals(1, listInfo.length());
        assertEquals("key_pack", listInfo.getJSONObject("1").getString("id"));
        assertEquals("USD", listInfo.getJSONObject("1").getString("currency"));

        // With no list_id the reply is -1 and has no list_info at all, not even an empty one.
        google("google_show_product_info", "{}");
        JSONObject none = replies("google_show_product_info").get(0);
        assertEquals(-1, none.getInt("result"));
        assertFalse(none.has("list_info"));
    }

    @Test
    public void purchaseOfAProductNeverQueriedOrUnpaidFails() throws Exception {
        google("google_check_iap", "{}");
        // The bridge has no product details for gold_100 yet, so the purchase fails with msg
        // skuDetails==null and echoes the id back.
        assertEquals(NONE, google("google_purchase_item", "{\"id\":\"gold_100\"}"));
        JSONObject unknown = replies("google_purchase_item").get(0);
        assertEquals("skuDetails==null", unknown.getString("msg"));
        assertEquals("gold_100", unknown.getString("id"));

        // Once the product is known, the stub's unpaid purchase flow answers USER_CANCELED, and
        // the bridge reports that code's name with result -1.
        queryProducts();
        google("google_purchase_item", "{\"id\":\"gold_100\"}");
        JSONObject unpaid = replies("google_purchase_item").get(0);
        assertEquals(-1, unpaid.getInt("result"));
        assertEquals("USER_CANCELED", unpaid.getString("msg"));
    }

    @Test
    public void paidPurchaseIsHandledAndConsumedUnderItsOwnId() throws Exception {
        // Reflection is needed because paid is a package-private static of the stub in another
        // package. The finally block resets it because it is shared by every later test.
        Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            queryProducts();
            // Buys both products in turn, so a reply carrying the other product's id would be
            // caught.
            for (String id : new String[] {"gold_100", "key_pack"}) {
                google("google_purchase_item", "{\"id\":\"" + id + "\"}");
                List<JSONObject> steps = replies("google_purchase_item");
                // Exactly two replies are expected per purchase: handlePurchase, then consume,
                // both carrying the bought id.
                assertEquals(2, steps.size());
                assertEquals("handlePurchase", steps.get(0).getString("step"));
                assertEquals(id, steps.get(0).getString("id"));
                assertEquals("consume", steps.get(1).getString("step"));
                assertEquals(id, steps.get(1).getString("id"));
            }
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void onEventLogsToFirebase() {
        // The event's map holds every key of params, eventId included, as the expected log line
        // shows.
        assertEquals(NONE, google("google_onevent", "{\"eventId\":\"level_up\",\"level\":\"3\"}"));
        assertEquals(List.of("firebase logEvent level_up {eventId=level_up, level=3}"), lines());
    }

    @Test
    public void rewardedVideoShowsRewardsAndReloads() throws Exception {
        // The rewarded ad already loaded during LuaSide's setup, so it can be shown at once.
        assertEquals("{\"result\":0,\"flag\": \"true\" }", google("google_can_show_video", "{}"));
        google("google_show_video", "{}");
        List<String> steps = lines();
        // Expected order: opened (1), reward earned (0), closed (1), then the reload reported
        // under google_can_show_video.
        assertEquals("google_show_video {\"result\":1,\"step\":\"onRewardedAdOpened\"}", steps.get(0));
        assertEquals("google_show_video {\"result\":0,\"step\":\"onUserEarnedReward\"}", steps.get(1));
        assertEquals("google_show_video {\"result\":1,\"step\":\"onRewardedAdClosed\"}", steps.get(2));
        assertEquals("google_can_show_video {\"result\":0,\"msg\":\"onRewardedAdLoaded\"}", steps.get(3));
    }

    @Test
    public void rewardedVideoClosedBeforeTheRewardStillReloads() throws Exception {
        // Replaces the ad with one that opens and closes without ever granting the reward, to
        // check that closing alone still reloads the ad.
        GoogleSdkUtil.ins.rewardedAd = new RewardedAd(activity, GoogleSdkUtil.VIDEO_ADID) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show(Activity activity, RewardedAdCallback callback) {
                callback.onRewardedAdOpened();
                callback.onRewardedAdClosed();
            }
        };
        google("google_show_video", "{}");
        assertEquals(List.of(
                "google_show_video {\"result\":1,\"step\":\"onRewardedAdOpened\"}",
                "google_show_video {\"result\":1,\"step\":\"onRewardedAdClosed\"}",
                "google_can_show_video {\"result\":0,\"msg\":\"onRewardedAdLoaded\"}"), lines());
    }

    @Test
    public void videoAdFailsToLoadForAnEmptyAdUnitId() throws Exception {
        String adUnitId = GoogleSdkUtil.VIDEO_ADID;
        // An empty ad unit id makes the load fail. The id is static, so it is put back in finally
        // even when the call throws.
        GoogleSdkUtil.VIDEO_ADID = "";
        try {
            assertEquals(NONE, google("google_init_video", "{}"));
        } finally {
            GoogleSdkUtil.VIDEO_ADID = adUnitId;
        }
        // The failed load is reported as -1 under google_can_show_video, and can_show then answers
        // flag false with a non-empty message.
        assertEquals(-1, replies("google_can_show_video").get(0).getInt("result"));
        JSONObject flag = new JSONObject(google("google_can_show_video", "{}"));
        assertEquals("false", flag.getString("flag"));
        assertFalse(flag.getString("msg").isEmpty());
        // Showing with no loaded ad replies with a fixed message instead of starting anything.
        google("google_show_video", "{}");
        assertEquals("The rewarded ad wasn't loaded yet.", replies("google_show_video").get(0).getString("msg"));
    }

    @Test
    public void interstitialShowsAndReloadsWhenClosed() {
        // The interstitial loaded during setup, so its flag is already true.
        assertEquals("{\"result\":0,\"flag\": \"true\" }", google("google_can_show_interstitial", "{}"));
        google("google_show_interstitial", "{}");
        // Expected order: opened (0), closed (1), DoShowInterstitial (1), then the reload answered
        // by onAdLoaded.
        assertEquals(List.of(
                "google_show_interstitial {\"result\":0,\"step\":\"onAdOpened\"}",
                "google_show_interstitial {\"result\":1,\"step\":\"onAdClosed\"}",
                "google_show_interstitial {\"result\":1,\"step\":\"DoShowInterstitial\"}",
                "google_show_interstitial {\"result\":1,\"step\":\"onAdLoaded\"}"), lines());
    }

    @Test
    public void interstitialFailsToLoadForAnEmptyAdUnitId() throws Exception {
        String adUnitId = GoogleSdkUtil.INTERSTIAL_ADID;
        // Same pattern as the video test: an empty id, restored in finally because it is static.
        GoogleSdkUtil.INTERSTIAL_ADID = "";
        try {
            google("google_init_interstitial", "{}");
        } finally {
            GoogleSdkUtil.INTERSTIAL_ADID = adUnitId;
        }
        assertEquals(-1, replies("google_can_show_interstitial").get(0).getInt("result"));
        assertEquals("false", new JSONObject(google("google_can_show_interstitial", "{}")).getString("flag"));
    }

    @Test
    public void signedInPlayerUsesAchievementsAndLeaderboardsThenLogsOut() throws Exception {
        google("google_login", "{}");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sign-in result carries displayName and email extras, which the login reply returns
        // as msg and mail.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("displayName", "Ann").putExtra("email", "ann@example.com"));
        JSONObject login = replies("google_login").get(0);
        assertEquals(0, login.getInt("result"));
        assertEquals("Ann", login.getString("msg"));
        assertEquals("ann@example.com", login.getString("mail"));
        // A signed-in player makes google_check_login answer result 1.
        assertEquals("{\"result\":1,\"msg\": \"none\" }", google("google_check_login", "{}"));

        google("google_unlock_achievement", "{\"id\":\"first_floor\"}");
        // Called directly on the bridge instance, not through call; it is expected to increment by
        // 1.
        GoogleSdkUtil.ins.IncrementAchievement(new JSONObject("{\"id\":\"first_floor\"}"));
        google("google_submit_score", "{\"id\":\"floors\",\"score\":7}");
        List<String> lines = lines();
        assertTrue(lines.contains("games unlock first_floor"));
        assertTrue(lines.contains("games increment first_floor 1"));
        assertTrue(lines.contains("games submitScore floors 7"));

        // Both screens are started for a result. The leaderboard screen's intent carries the
        // requested id as its leaderboardId extra.
        google("google_show_achievement", "{}");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        google("google_show_leaderboard", "{\"id\":\"floors\"}");
        assertEquals("floors",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));

        // After logout, google_check_login falls back to result 0.
        google("google_logout", "{}");
        assertEquals("{\"result\":0,\"msg\": \"none\" }", google("google_check_login", "{}"));
    }

    @Test
    public void leaderboardBeforeSignInFails() throws Exception {
        // Logging out first guarantees that no player is signed in. The first reply is a trace
        // message and the second is the -1 failure, and no screen is started.
        google("google_logout", "{}");
        google("google_show_leaderboard", "{\"id\":\"floors\"}");
        List<JSONObject> replies = replies("google_show_leaderboard");
        assertEquals("java showLeaderboard", replies.get(0).getString("msg"));
        assertEquals(-1, replies.get(1).getInt("result"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void submitScoreWithoutAScoreFails() throws Exception {
        // With no score in params, the reply's message names the missing key.
        google("google_submit_score", "{\"id\":\"floors\"}");
        assertTrue(replies("google_submit_score").get(0).getString("msg").contains("score"));
    }
}
