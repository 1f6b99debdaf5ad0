// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games services' players API. It also registers every local player, so that
 * invitations can find them by id.
 */
public class Players {
    private static final Map<String, Player> sPlayers = new HashMap<>();

    /**
     * Creates the next local player, "Player 1", "Player 2", ...
     */
    public static Player newPlayer() {
        Player player = new Player(sPlayers.size() + 1);
        sPlayers.put(player.getPlayerId(), player);
        return player;
    }

    public static Player find(String playerId) {
        return sPlayers.get(playerId);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.getPlayer().getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getPlayer();
    }
}
