/*
 * Stand-in for the Tapjoy SDK: connect answers later, on the main thread; one virtual currency
 * whose balance is kept in memory; events are written to standard output.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private static final String CURRENCY = "coins";

    private static boolean connected = false;
    private static int balance = 0;
    private static int reportedBalance = 0;
    private static TJEarnedCurrencyListener earnedListener;

    private Tapjoy() {}

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Succeeds for any non-empty key; Tapjoy checks the key with its servers.
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    /**
     * This and the next three do nothing in this stub; Tapjoy uses them for debug logging and to
     * track the app's activity.
     */
    public static void setDebugEnabled(boolean enabled) {}

    public static void setActivity(Activity activity) {}

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedListener = listener;
    }

    /** Reports the balance; where it rose since the last report, the earned-currency listener hears by how much. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        // Answers at once from memory; Tapjoy fetches the balance from its servers and answers
        // later.
        int earned = balance - reportedBalance;
        reportedBalance = balance;
        listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
        if (earned > 0 && earnedListener != null) {
            earnedListener.onEarnedCurrency(CURRENCY, earned);
        }
    }

    public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        balance += amount;
        listener.onAwardCurrencyResponse(CURRENCY, balance);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (amount > balance) {
            listener.onSpendCurrencyResponseFailure("Balance too low: " + balance + " " + CURRENCY + ", " + amount + " asked");
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }

    public static String getSupportURL() {
        return connected ? "https://www.tapjoy.com/support" : null;
    }

    public static void trackEvent(String name) {
        System.out.println("tapjoy trackEvent " + name);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2) {
        System.out.println("tapjoy trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2,
                                  String valueName, long value) {
        System.out.println("tapjoy trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2
                + " " + valueName + " " + value);
    }
}
