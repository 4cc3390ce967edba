/* Stand-in for AdMob's ad request. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The stand-in's own loader: later, on the main thread, a blank ad for an ad unit id, an error for none. */
    public static void load(String adUnitId, Consumer<LoadAdError> done) {
        new Handler(Looper.getMainLooper()).post(() -> done.accept(
                adUnitId == null || adUnitId.isEmpty()
                        ? new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id")
                        : null));
    }
}
