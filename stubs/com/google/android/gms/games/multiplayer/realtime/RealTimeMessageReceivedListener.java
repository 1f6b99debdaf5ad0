// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the games services' message listener.
 */
public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
