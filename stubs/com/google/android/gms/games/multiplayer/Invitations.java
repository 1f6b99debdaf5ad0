// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games services' invitations API: invitations wait per player until accepted,
 * and each goes to the listener that the player registered.
 */
public class Invitations {
    private static final Map<String, OnInvitationReceivedListener> sListeners = new HashMap<>();
    private static final Map<String, Invitation> sInvitations = new HashMap<>();
    private static final Map<String, String> sInvitees = new HashMap<>();

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        sListeners.put(client.getPlayer().getPlayerId(), listener);
    }

    /**
     * The inbox screen; the invitations it lists are in the extra "invitations".
     */
    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        ArrayList<Invitation> list = new ArrayList<>();
        for (Invitation invitation : sInvitations.values()) {
            if (sInvitees.get(invitation.getInvitationId()).equals(client.getPlayer().getPlayerId()))
                list.add(invitation);
        }
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS").putParcelableArrayListExtra("invitations", list);
    }

    public static void send(String playerId, final Invitation invitation) {
        sInvitations.put(invitation.getInvitationId(), invitation);
        sInvitees.put(invitation.getInvitationId(), playerId);
        final OnInvitationReceivedListener listener = sListeners.get(playerId);
        if (listener != null) {
            PendingResult.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInvitationReceived(invitation);
                }
            });
        }
    }

    /**
     * Takes the invitation out of the inbox once it is accepted.
     */
    public static Invitation take(String invitationId) {
        sInvitees.remove(invitationId);
        return sInvitations.remove(invitationId);
    }
}
