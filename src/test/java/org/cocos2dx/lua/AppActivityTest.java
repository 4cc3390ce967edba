/*
 * Checks AppActivity's routing. An unknown bridge name gets result -1 and nothing is printed. A
 * cancelled Google sign-in, returned through onActivityResult, produces a single google_login
 * reply of -1 and leaves google_check_login at result 0.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AppActivityTest extends LuaSide {

    @Test
    public void unknownSdkNameGetsResultMinusOne() throws Exception {
        assertEquals(-1, new JSONObject(call("nosdk", "google_name", "{}")).getInt("result"));
        assertEquals(List.of(), lines());
    }

    @Test
    public void activityResultReachesTheGoogleBridge() throws Exception {
        call("google", "google_login", "{}");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This result reaches the Google bridge only because onActivityResult hands it on to every
        // bridge.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);

        List<JSONObject> login = replies("google_login");
        assertEquals(1, login.size());
        assertEquals(-1, login.get(0).getInt("result"));
        assertEquals("{\"result\":0,\"msg\": \"none\" }", call("google", "google_check_login", "{}"));
    }
}
