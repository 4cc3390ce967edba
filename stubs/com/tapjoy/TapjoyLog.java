/* Stand-in for Tapjoy's log: Android's log. */
package com.tapjoy;

import android.util.Log;

public final class TapjoyLog {
    private TapjoyLog() {}

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
