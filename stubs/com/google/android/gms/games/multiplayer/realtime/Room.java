// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a real-time room kept by the in-process relay.
 */
public class Room {
    public static final int ROOM_STATUS_INVITING = 0;
    public static final int ROOM_STATUS_AUTO_MATCHING = 1;
    public static final int ROOM_STATUS_ACTIVE = 3;

    private final String mRoomId;
    final List<Participant> mParticipants = new ArrayList<>();
    int mStatus;
    /**
     * Participants the room waits for before it connects.
     */
    final int mSize;

    Room(String roomId, int status, int size) {
        mRoomId = roomId;
        mStatus = status;
        mSize = size;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public int getStatus() {
        return mStatus;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(mParticipants);
    }

    public String getParticipantId(String playerId) {
        Participant p = find(playerId);
        return p == null ? null : p.getParticipantId();
    }

    Participant find(String playerId) {
        for (Participant p : mParticipants)
            if (p.getPlayer().getPlayerId().equals(playerId)) return p;
        return null;
    }
}
