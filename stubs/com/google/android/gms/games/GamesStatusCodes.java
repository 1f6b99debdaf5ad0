// Stand-in for Google Play games services, which is not available here (see README.md).
package com.google.android.gms.games;

/**
 * Stand-in for the games services' status codes.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
