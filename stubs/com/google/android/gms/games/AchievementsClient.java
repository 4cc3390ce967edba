/* Stand-in for Play Games' achievements client: writes each change to standard output. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only prints; Play Games records the unlock for the player.
     */
    public void unlock(String id) {
        System.out.println("games unlock " + id);
    }

    public void increment(String id, int numSteps) {
        System.out.println("games increment " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.screen(account, new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
