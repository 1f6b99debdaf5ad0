package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the games services' invitation listener.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
