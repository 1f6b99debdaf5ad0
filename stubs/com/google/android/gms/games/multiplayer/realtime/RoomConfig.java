// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the games services' room configuration.
 */
public class RoomConfig {
    final RoomUpdateListener mUpdateListener;
    RoomStatusUpdateListener mStatusListener;
    RealTimeMessageReceivedListener mMessageListener;
    String mInvitationId;
    final List<String> mInvitees = new ArrayList<>();
    Bundle mAutoMatchCriteria;

    private RoomConfig(RoomUpdateListener listener) {
        mUpdateListener = listener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    /**
     * The exclusive bit mask is dropped in this stub, unlike the games services, which also put it
     * into the criteria under Multiplayer.EXTRA_EXCLUSIVE_BIT_MASK.
     */
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
        return criteria;
    }

    public static class Builder {
        private final RoomConfig mConfig;

        Builder(RoomConfig config) {
            mConfig = config;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mConfig.mInvitationId = invitationId;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mConfig.mMessageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mConfig.mStatusListener = listener;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            if (playerIds != null) mConfig.mInvitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            mConfig.mAutoMatchCriteria = criteria;
            return this;
        }

        public RoomConfig build() {
            return mConfig;
        }
    }
}
