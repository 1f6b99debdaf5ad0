// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the games services' invitation listener.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
