// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play services' API client: one local player, connected or not.
 */
public class GoogleApiClient {
    private final Player mPlayer;
    private boolean mConnected;

    public GoogleApiClient(Player player) {
        mPlayer = player;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }
}
