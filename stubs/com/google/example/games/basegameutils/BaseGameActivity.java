// Stand-in for BaseGameUtils, which is not available here (see README.md).
package com.google.example.games.basegameutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for BaseGameUtils' base activity: a support FragmentActivity whose game helper is made
 * on first use and follows the activity's start and stop.
 */
public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {
    private GameHelper mHelper;

    public GameHelper getGameHelper() {
        if (mHelper == null) mHelper = new GameHelper();
        return mHelper;
    }

    protected void setRequestedClients(int clients) {
        getGameHelper().setRequestedClients(clients);
    }

    protected void enableDebugLog(boolean enabled) {
        getGameHelper().enableDebugLog(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper().setup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGameHelper().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getGameHelper().onStop();
    }

    protected GoogleApiClient getApiClient() {
        return getGameHelper().getApiClient();
    }

    protected void beginUserInitiatedSignIn() {
        getGameHelper().beginUserInitiatedSignIn();
    }

    protected void signOut() {
        getGameHelper().signOut();
    }

    protected String getInvitationId() {
        return getGameHelper().getInvitationId();
    }
}
