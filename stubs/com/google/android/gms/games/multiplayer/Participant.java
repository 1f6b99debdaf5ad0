// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

/**
 * Stand-in for a room participant: a player under a room-wide id, with the listeners its room
 * config gave once it joined.
 */
public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private static int sNext;

    private final String mParticipantId;
    private final Player mPlayer;
    public RoomConfig mConfig;
    public int mStatus;

    public Participant(Player player, RoomConfig config, int status) {
        mParticipantId = "p" + ++sNext;
        mPlayer = player;
        mConfig = config;
        mStatus = status;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getDisplayName() {
        return mPlayer.getDisplayName();
    }

    public Player getPlayer() {
        return mPlayer;
    }
}
