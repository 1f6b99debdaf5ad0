// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the games services' real-time multiplayer: an in-process relay between the players
 * of this process. Every answer comes on the main looper.
 */
public class RealTimeMultiplayer {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private static final Map<String, Room> sRooms = new HashMap<>();
    /**
     * The auto-match room that waits for its next player.
     */
    private static Room sAutoMatchRoom;
    private static int sNextToken;

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipants) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room", room.getRoomId()).putExtra("min_participants", minParticipants);
    }

    public void create(GoogleApiClient client, final RoomConfig config) {
        Bundle criteria = config.mAutoMatchCriteria;
        final Room room;
        // Unlike the real service, which matches through its servers, an auto-match create pairs
        // with the one room an earlier auto-match create left waiting in this process, whatever
        // its criteria. For example, a minimum of 1 gives a new room of size 1 + 0 + 1 = 2, and
        // the next auto-match create fills it, so connectWhenFull fires.
        if (criteria != null && sAutoMatchRoom != null) {
            room = sAutoMatchRoom;
            sAutoMatchRoom = null;
        } else {
            int size = 1 + config.mInvitees.size()
                    + (criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS));
            room = new Room("room" + (sRooms.size() + 1),
                    criteria == null ? Room.ROOM_STATUS_INVITING : Room.ROOM_STATUS_AUTO_MATCHING, size);
            sRooms.put(room.getRoomId(), room);
            if (criteria != null) sAutoMatchRoom = room;
        }
        Participant creator = new Participant(client.getPlayer(), config, Participant.STATUS_JOINED);
        room.mParticipants.add(creator);
        PendingResult.post(new Runnable() {
            @Override
            public void run() {
                config.mUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
            }
        });
        for (String playerId : config.mInvitees) {
            room.mParticipants.add(new Participant(Players.find(playerId), null, Participant.STATUS_INVITED));
            Invitations.send(playerId, new Invitation(room, creator));
        }
        connectWhenFull(room);
    }

    public void join(GoogleApiClient client, final RoomConfig config) {
        Invitation invitation = Invitations.take(config.mInvitationId);
        final Room room = invitation.getRoom();
        Participant me = room.find(client.getPlayer().getPlayerId());
        me.mConfig = config;
        me.mStatus = Participant.STATUS_JOINED;
        PendingResult.post(new Runnable() {
            @Override
            public void run() {
                config.mUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
            }
        });
        connectWhenFull(room);
    }

    /**
     * The leaver hears onLeftRoom only while its client is still connected.
     */
    public void leave(final GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final Room room = sRooms.get(roomId);
        final Participant me = room.find(client.getPlayer().getPlayerId());
        me.mStatus = Participant.STATUS_LEFT;
        if (sAutoMatchRoom == room) sAutoMatchRoom = null;
        PendingResult.post(new Runnable() {
            @Override
            public void run() {
                if (client.isConnected()) listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
        for (final Participant p : room.mParticipants) {
            if (p.getStatus() == Participant.STATUS_JOINED) {
                PendingResult.post(new Runnable() {
                    @Override
                    public void run() {
                        p.mConfig.mStatusListener.onPeerLeft(room, Collections.singletonList(me.getParticipantId()));
                    }
                });
            }
        }
    }

    /**
     * Hands a copy of the bytes to the recipient's message listener; returns the message token.
     */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data,
                                   String roomId, String recipientParticipantId) {
        // The callback is never called, while the real service reports each reliable message's
        // delivery to it. A recipient that has not joined gets nothing, and nothing is reported.
        Room room = sRooms.get(roomId);
        String sender = room.getParticipantId(client.getPlayer().getPlayerId());
        for (Participant p : room.mParticipants) {
            if (p.getParticipantId().equals(recipientParticipantId) && p.getStatus() == Participant.STATUS_JOINED) {
                final RealTimeMessageReceivedListener listener = p.mConfig.mMessageListener;
                final RealTimeMessage message = new RealTimeMessage(sender, Arrays.copyOf(data, data.length));
                PendingResult.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRealTimeMessageReceived(message);
                    }
                });
            }
        }
        return ++sNextToken;
    }

    /**
     * Once every participant has joined, each gets the connected-room callbacks with its peers.
     */
    private static void connectWhenFull(final Room room) {
        if (room.mParticipants.size() < room.mSize) return;
        for (Participant p : room.mParticipants)
            if (p.getStatus() != Participant.STATUS_JOINED) return;
        for (final Participant p : room.mParticipants) {
            final List<String> peers = new ArrayList<>();
            for (Participant other : room.mParticipants)
                if (other != p) peers.add(other.getParticipantId());
            PendingResult.post(new Runnable() {
                @Override
                public void run() {
                    room.mStatus = Room.ROOM_STATUS_ACTIVE;
                    p.mConfig.mStatusListener.onConnectedToRoom(room);
                    p.mConfig.mUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                    p.mConfig.mStatusListener.onPeersConnected(room, peers);
                }
            });
        }
    }
}
