// Stand-in for BaseGameUtils, which is not available here (see README.md).
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Players;

/**
 * Stand-in for BaseGameUtils' game helper: it owns one client with one local player. Sign-in
 * always succeeds and is reported on the main looper.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient mClient = new GoogleApiClient(Players.newPlayer());
    private GameHelperListener mListener;
    private boolean mConnectOnStart = true;
    private int mRequestedClients;
    private boolean mDebugLog;

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void setRequestedClients(int clients) {
        mRequestedClients = clients;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void onStart() {
        if (mConnectOnStart) connect();
    }

    public void onStop() {
        mClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        connect();
    }

    public void signOut() {
        mConnectOnStart = false;
        mClient.disconnect();
    }

    /**
     * No sign-in here is started from an invitation's notification.
     */
    public String getInvitationId() {
        return null;
    }

    private void connect() {
        if (mClient.isConnected()) return;
        mClient.connect();
        PendingResult.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSignInSucceeded();
            }
        });
    }
}
