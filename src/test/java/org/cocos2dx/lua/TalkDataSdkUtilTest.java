/*
 * Checks the TalkingData bridge: an event is logged with its parameters, and open_url starts a
 * VIEW intent for the given URL.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

public class TalkDataSdkUtilTest extends LuaSide {

    @Test
    public void onEventSendsTheParametersSortedAsStrings() {
        // The values are flattened to strings and sorted by key: the number 2 prints as 2, the
        // nested object as its JSON text, and eventId stays out of the map.
        assertEquals(NONE,
                call("talkdata", "talkdata_on_event", "{\"eventId\":\"buy\",\"z\":\"1\",\"a\":2,\"m\":{\"n\":true}}"));
        assertEquals(List.of("talkingdata onEvent buy {a=2, m={\"n\":true}, z=1} (YOUR_TALKINGDATA_APP_ID/google_magic_tower)"), lines());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        call("talkdata", "talkdata_open_url", "{\"url\":\"https://example.com/help\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }
}
