// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games services' leaderboards API: the best score of each player on each board
 * is kept in memory. Boards whose id ends in "_min" rank the smaller score first.
 */
public class Leaderboards {
    private static final Map<String, Long> sBest = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String key = client.getPlayer().getPlayerId() + "/" + leaderboardId;
        Long best = sBest.get(key);
        boolean lowFirst = leaderboardId.endsWith("_min");
        if (best == null || (lowFirst ? score < best : score > best)) sBest.put(key, score);
    }

    /**
     * The player's best score on the board, or null when none was submitted.
     */
    public Long getBestScore(GoogleApiClient client, String leaderboardId) {
        return sBest.get(client.getPlayer().getPlayerId() + "/" + leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
