/* Stand-in for the TalkingData SDK: keeps its set-up and writes each event to standard output. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public final class TalkingDataSDK {
    private static String appId;
    private static String channel;

    private TalkingDataSDK() {}

    public static void init(Context context, String appId, String channel, String custom) {
        TalkingDataSDK.appId = appId;
        TalkingDataSDK.channel = channel;
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        System.out.println("talkingdata onEvent " + eventId + " " + params + " (" + appId + "/" + channel + ")");
    }
}
