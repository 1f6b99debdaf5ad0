// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the games services' multiplayer extras.
 */
public final class Multiplayer {
    public static final String EXTRA_INVITATION = "invitation";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
