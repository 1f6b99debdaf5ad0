// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games;

/**
 * Stand-in for a Google Play games player: "Player N", a title and level 1.
 */
public class Player {
    private final String mPlayerId;
    private final String mDisplayName;

    Player(int number) {
        mPlayerId = "player" + number;
        mDisplayName = "Player " + number;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTitle() {
        return "Novice";
    }

    public LevelInfo getLevelInfo() {
        return new LevelInfo();
    }

    public static class LevelInfo {
        public Level getCurrentLevel() {
            return new Level();
        }
    }

    public static class Level {
        public int getLevelNumber() {
            return 1;
        }
    }
}
