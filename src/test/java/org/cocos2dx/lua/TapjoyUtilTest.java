/*
 * Drives the Tapjoy bridge through the Lua-side helpers. It checks the bridge's name and init
 * state, currency award and spend, placements, the support page and event tracking. Most direct
 * answers are NONE; the outcomes come as replies printed under a function name once the looper has
 * been drained. Several checks compare whole lines, so the reply format, including spaces, is part
 * of what is tested.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class TapjoyUtilTest extends LuaSide {

    private String tapjoy(String func, String params) {
        return call("tapjoy", func, params);
    }

    @Test
    public void nameAndInit() {
        assertEquals("{\"result\":0,\"name\": \"tapjoy\" }", tapjoy("tapjoy_name", "{}"));
        assertEquals(NONE, tapjoy("tapjoy_init", "{}"));
        assertEquals("{\"result\":0,\"flag\": \"true\" }", tapjoy("tapjoy_check_init", "{}"));
    }

    @Test
    public void checkInitIsFalseUntilTheConnectAnswers() {
        // Built apart from the activity's own bridge, so its connect is still pending. The shared
        // bridge was already answered during setup's idle.
        TapjoyUtil tapjoy = new TapjoyUtil(activity);
        assertEquals("{\"result\":-1,\"flag\": \"false\",\"msg\":\"none\" }", tapjoy.DoCallFuncByJni("tapjoy_check_init", "{}"));
        idle();
        assertEquals("{\"result\":0,\"flag\": \"true\" }", tapjoy.DoCallFuncByJni("tapjoy_check_init", "{}"));
    }

    @Test
    public void awardThenVideoSpendsTheEarnedAmountAtOnce() throws Exception {
        // The awarded 10 is kept. Showing the video earns it and spends it straight away, which is
        // why a tapjoy_spend_amount reply appears among the video's lines.
        assertEquals(NONE, tapjoy("tapjoy_reward_amount", "{\"amount\":10}"));
        assertEquals(0, replies("tapjoy_reward_amount").get(0).getInt("result"));

        assertEquals(NONE, tapjoy("tapjoy_show_video", "{}"));
        List<String> lines = lines();
        assertTrue(lines.contains("tapjoy_show_video {\"result\":1,\"msg\":\"\",\"step\":\"onVideoStart\"}"));
        assertTrue(lines.contains("tapjoy_show_video {\"result\":1,\"msg\":\"You've just earned 10 coins\",\"step\":\"onEarnedCurrency\"}"));
        assertTrue(lines.contains("tapjoy_spend_amount {\"result\":0,\"msg\":\"coins\",\"currencyName\":\"coins\"}"));
        assertTrue(lines.contains("tapjoy_show_video {\"result\":0,\"msg\":\"onContentDismisstapjoy_show_video\"}"));
    }

    @Test
    public void spendLargerThanTheBalanceOrWithoutJsonFails() throws Exception {
        // A spend larger than the balance fails with a Balance too low message.
        assertEquals(NONE, tapjoy("tapjoy_spend_amount", "{\"amount\":1000000}"));
        JSONObject spend = replies("tapjoy_spend_amount").get(0);
        assertEquals(-1, spend.getInt("result"));
        assertTrue(spend.getString("msg").startsWith("Balance too low"));

        // Params that are not JSON fail in the direct answer itself, and no reply is printed
        // afterwards.
        assertEquals(-1, new JSONObject(tapjoy("tapjoy_spend_amount", "oops")).getInt("result"));
        assertEquals(List.of(), replies("tapjoy_spend_amount"));
    }

    @Test
    public void placementsShowTheirContent() throws Exception {
        tapjoy("tapjoy_show_example", "{}");
        List<String> example = lines();
        assertTrue(example.contains("tapjoy_show_example {\"result\":1,\"msg\":\"onContentReady tapjoy_show_example\"}"));
        assertTrue(example.contains("tapjoy_show_example {\"result\":1,\"msg\":\"\",\"step\":\"onVideoComplete\"}"));

        tapjoy("tapjoy_show_offers", "{}");
        // The exact order of the offers placement's messages; the trailing spaces are part of the
        // expected format.
        assertEquals(List.of("onRequestSuccess", "tapjoy_show_offers onContentReady ",
                "tapjoy_show_offers onContentShow ", "onVideoStart tapjoy_show_offers",
                "onVideoComplete tapjoy_show_offers", "tapjoy_show_offers onContentDismiss "),
                replies("tapjoy_show_offers").stream().map(reply -> reply.optString("msg")).toList());
    }

    @Test
    public void webpageOpensTheSupportPage() {
        assertEquals(NONE, tapjoy("tapjoy_show_webpage", "{}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the scheme is checked, so the page's exact address can change without breaking this
        // test.
        assertTrue(page.getDataString().startsWith("https://"));
    }

    @Test
    public void onEventTracksEventIdAndAtMostTwoPairs() {
        tapjoy("tapjoy_on_event", "{\"eventId\":\"e\"}");
        tapjoy("tapjoy_on_event", "{\"eventId\":\"e\",\"a\":\"1\"}");
        // With three pairs only a and b are tracked and c is left out; the expected line ends with
        // 4. With one pair, the line keeps a trailing space.
        tapjoy("tapjoy_on_event", "{\"eventId\":\"e\",\"a\":\"1\",\"b\":2,\"c\":\"3\"}");
        assertEquals(List.of("tapjoy trackEvent e", "tapjoy trackEvent e a 1 ", "tapjoy trackEvent e a 1 b 2 4"), lines());
    }
}
