// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.Player;

/**
 * Stand-in for one achievement of one player, as the games services load it.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final int mState;
    private final String mImageUrl;
    private final Player mPlayer;

    Achievement(String id, int state, String imageUrl, Player player) {
        mId = id;
        mState = state;
        mImageUrl = imageUrl;
        mPlayer = player;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getState() {
        return mState;
    }

    public String getName() {
        return mId;
    }

    public String getDescription() {
        return "Achievement " + mId;
    }

    public String getUnlockedImageUrl() {
        return mImageUrl;
    }

    public Player getPlayer() {
        return mPlayer;
    }
}
