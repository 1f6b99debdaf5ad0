// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games;

/**
 * Stand-in for the result codes of the games services' screens.
 */
public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;
}
