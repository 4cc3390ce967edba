/* Stand-in for Play Games' leaderboards client: writes each score to standard output. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only prints; Play Games records the score on the leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
        System.out.println("games submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.screen(account, new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("leaderboardId", leaderboardId));
    }
}
