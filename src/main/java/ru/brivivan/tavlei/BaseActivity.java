/*
 * Runs the game's shared activity layer: Google Play Games sign-in, achievements, leaderboards and
 * real-time multiplayer rooms, plus an interstitial ad, the rate prompt and random background
 * music. Subclasses provide the screens through the abstract hooks, and this class drives the room
 * flow. That flow goes from choosing opponents or accepting an invitation, to create or join with
 * game vars reset and the screen kept awake, to the waiting room, and then to startGame or
 * leaveRoom. The room callbacks fill mRoomId, mParticipants and mMyId, and mRoomId is cleared
 * again on leave or disconnect. Achievement changes run on background threads, and the load after
 * sign-in also writes the achievement map.
 */
package ru.brivivan.tavlei;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameActivity;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.brivivan.tavlei.util.Logger;
import ru.brivivan.tavlei.utils.SocialUtil;

/**
 * Implements the invitation, room-update, message and room-status listeners itself, so every
 * RoomConfig built here passes this activity as its listener.
 */
public abstract class BaseActivity extends BaseGameActivity implements
        OnInvitationReceivedListener, RoomUpdateListener,
        RealTimeMessageReceivedListener, RoomStatusUpdateListener {

    /*Dialogs*/
    public static final String DIALOG_FR_SHOW_RULES = "dialog_show_rules";
    static final String DIALOG_FR_EXIT = "dialog_exit";
    static final String DIALOG_FR_SURRENDER = "dialog_surrender";
    static final String DIALOG_FR_ERROR = "dialog_error";
    static final String DIALOG_FR_WAIT = "dialog_wait";
    static final String DIALOG_FR_INFO = "dialog_info";
    static final String DIALOG_FR_WIN = "dialog_win";
    public static final String DIALOG_FR_ABOUT = "dialog_about";
    public static final String DIALOG_FR_SLOWS = "dialog_slows";
    static final String DIALOG_FR_HELP = "dialog_help";
    public static final String FONT_INTERFACE = "font.ttf";
    /*SOUND*/
    public static final int S1 = R.raw.s1;
    public static final int S2 = R.raw.s2;
    public static final int S3 = R.raw.s3;
    public static final int S4 = R.raw.s4;
    public static final String TAG_APP = "TAVLEI:";
    /*MULTIPLAYER*/
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_ACHIEVEMENTS = 10003;
    static final int RC_ALLLEADERBOARDS = 10004;
    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";
    /**
     * Passed to the waiting-room intent as the number of connected participants needed before it
     * lets the game start.
     */
    private static final int MIN_PLAYERS = 2;
    protected InterstitialAd interstitial;
    private String mIncomingInvitationId;
    //Состояние достигений
    private final Map<String, Integer> mAchiv = new ConcurrentHashMap<>();
    /**
     * Per-game multiplayer state; resetGameVars empties both before each create or join.
     */
    private final Map<String, Integer> mParticipantScore = new HashMap<>();
    private final Set<String> mFinishedParticipants = new HashSet<>();
    private boolean mIsSound;
    private SoundPool soundPool;
    private MediaPlayer mp;
    private int soundID;
    private static final int RC_SELECT_PLAYERS = 10000;
    private static final int RC_WAITING_ROOM = 10002;
    String mRoomId = null;
    // The room the waiting room shows; onStop must not leave it, so it is kept apart from mRoomId.
    private String mWaitingRoomId;
    List<Participant> mParticipants = null;
    String mMyId = null;
    /**
     * Set to true only when a select-players or invitation-inbox result comes back OK; every call
     * to onActivityResult first resets it to false.
     */
    boolean mIshandleSelectPlayersResult = false;
    // Are we currently in the process of quick-matching?
    boolean mIsAutoMatch = false;

    /**
     * Returns the live map itself, not a copy. The worker threads started by unlockAchievements
     * write to it, and so does the load callback; the ConcurrentHashMap serves both writers.
     */
    public Map<String, Integer> getAchiv() {
        return mAchiv;
    }

    /**
     * Work runs on a new thread, so callers return at once. The 'auto_post_achiv' preference
     * defaults to true; when it is on, each id is turned into its string key and passed to the
     * posting helper, and otherwise each achievement is incremented by one.
     */
    public void addAchievements(final int... resId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean autoPost = getSharedPreferences("opt", MODE_PRIVATE).getBoolean("auto_post_achiv", true);
                if (autoPost) {
                    for (int id : resId) addAchievementWithPost(getString(id));
                } else for (int id : resId) addAchievement(id);
            }
        }.start();
    }

    /**
     * When the API client is not connected, the increment is dropped without any retry or error.
     */
    private void addAchievement(int resId) {
        if (getApiClient().isConnected()) {
            Games.Achievements.increment(getApiClient(), getString(resId), 1);
        }
    }

    private void addAchievementWithPost(String key) {
        SocialUtil.addAchievementWithPost(this, getApiClient(), key);
    }

    /**
     * Uses the same preference switch as addAchievements, but unlocks each achievement instead of
     * incrementing it.
     */
    public void unlockAchievements(final int... resId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean autoPost = getSharedPreferences("opt", MODE_PRIVATE).getBoolean("auto_post_achiv", true);
                if (autoPost) {
                    for (int id : resId) unlockAchievementWithPost(getString(id));
                } else for (int id : resId) unlockAchievement(id);
            }
        }.start();
    }

    private void unlockAchievement(int resId) {
        if (getApiClient().isConnected()) {
            Games.Achievements.unlock(getApiClient(), getString(resId));
            // The local map keeps the states that loadAchv stores. Only this path updates the map;
            // the posting path leaves it unchanged.
            getAchiv().put(getString(resId), Achievement.STATE_UNLOCKED);
        }
    }

    private void unlockAchievementWithPost(String key) {
        SocialUtil.unlockAchievementWithPost(this, getApiClient(), key);
    }

    /**
     * Like the achievement calls, the score is submitted only while connected and is otherwise
     * discarded.
     */
    void submitScoreLeaderboards(int resId, long scores) {
        if (getApiClient().isConnected()) {
            Games.Leaderboards.submitScore(getApiClient(), getString(resId), scores);
        }
    }

    public void displayInterstitial() {
        // The noAds check comes first: when ads were off in onCreate, interstitial is never
        // created, and the short-circuit stops it from being read.
        if (!TavleiApp.noAds && interstitial.isLoaded()) interstitial.show();
    }

    @Override
    protected void onDestroy() {
        if (null != mp) mp.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The 'sign_in' flag is true after onSignInSucceeded and false after signOutClick. Its
        // default of false means a fresh install does not connect on start. These helper settings
        // are made before super.onCreate runs.
        getGameHelper().setConnectOnStart(getPreferences(MODE_PRIVATE).getBoolean("sign_in", false));
        // all game service clients
        setRequestedClients(15);
        enableDebugLog(true);
        super.onCreate(savedInstanceState);
        if (!TavleiApp.noAds) {
            // Create an ad.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // monitor() counts this launch. The next call shows the rate dialog only once the
        // install-day and launch-count thresholds set here are met, and it offers a later button
        // with a one-day reminder interval.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(7)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
        // Read here so that onStart, which runs after onCreate, knows whether initMusic should
        // play anything.
        mIsSound = getSharedPreferences("opt", MODE_PRIVATE).getBoolean("sound_opt", true);
    }

    void signOutClick() {
        signOut();
        // Clearing the flag keeps the next onCreate from connecting on start.
        getPreferences(MODE_PRIVATE).edit().putBoolean("sign_in", false).commit();
    }

    protected abstract void startGame(boolean multiplayer);

    protected abstract void switchToMainScreen();

    /*MULTIPLAYER*/

    // Opens the "Select players" UI for exactly one opponent.
    void startSelectOpponent() {
        mIsAutoMatch = false;
        showGameWait();
        // Both the minimum and the maximum are 1, so the picker demands exactly one opponent,
        // chosen or auto-matched.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 1);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Cleared on every result, so the flag reflects only the handler that runs below.
        mIshandleSelectPlayersResult = false;
        switch (request) {
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI -- ready to create the room
                handleSelectPlayersResult(response, data);
                break;
            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (response == Activity.RESULT_OK) {
                    // ready to start playing
                    startGame(true);
                } else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM || response == Activity.RESULT_CANCELED) {
                    // player indicated that they want to leave the room; before all peers connect
                    // mRoomId is still null, so the waiting room's id is used
                    if (mRoomId == null) mRoomId = mWaitingRoomId;
                    leaveRoom();
                }
                break;
            case RC_INVITATION_INBOX:
                handleInvitationInboxResult(response, data);
                break;
        }
        /*---Для шаринга---*/
        try {
            // Every activity result, whatever its request code, is also passed on to the sharing
            // fragment if it is attached. Any exception it throws is swallowed so that the game
            // flow is not broken.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
            if (fragment != null && fragment.isAdded())
                fragment.onActivityResult(request, response, data);
        } catch (Exception ignored) {
        }
        /*---Для шаринга---*/
    }

    void leaveRoom() {
        stopKeepingScreenOn();
        // mRoomId is set in onConnectedToRoom, or by a cancelled waiting room, and cleared here or
        // on disconnect. A null id means there is no room to leave.
        if (mRoomId != null) {
            // Leaving is asynchronous; onLeftRoom later calls leftRoom and then returns to the
            // main screen.
            Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            mRoomId = null;
        }
    }

    private void handleInvitationInboxResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            switchToMainScreen();
        } else {
            mIshandleSelectPlayersResult = true;
            showGameWait();
            // On RESULT_OK the inbox intent is expected to carry the chosen invitation in its
            // extras.
            Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
            acceptInviteToRoom(inv.getInvitationId());
        }
    }

    void acceptInviteToRoom(String invId) {
        // accept the invitation
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invId)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
        // prevent screen from sleeping during handshake
        showGameWait();
        keepScreenOn();
        // Clears the score state before joining so that a new match does not inherit results from
        // the last one; onJoinedRoom then gets the outcome.
        resetGameVars();
        Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
    }

    @Override
    public void onStop() {
        stopKeepingScreenOn();
        try {
            // The player is released but the field keeps its reference; onStart builds a new
            // player through initMusic.
            if (null != mp) mp.release();
        } catch (Exception ignored) {

        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        initMusic();
    }

    /**
     * When sound is on, one random track plays, and each time a track finishes, the listener
     * releases it and starts another random one. If MediaPlayer.create fails and returns null, the
     * exception that follows is caught and logged, and music simply stays off.
     */
    private void initMusic() {
        if (mIsSound) {
            try {
                setRandomMusic();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        Logger.debug("rand: onCompletion: ");
                        try {
                            // The finished player is released and the next random track plays on.
                            player.release();
                            setRandomMusic();
                            // setRandomMusic has replaced mp with a new player, so the same
                            // listener must be attached again to keep the chain going.
                            mp.setOnCompletionListener(this);
                            mp.start();
                        } catch (Exception e) {
                            Logger.debug("rand:  " + e);
                        }

                    }
                });
                mp.start();
            } catch (Exception e) {
                Logger.debug("rand: onCompletion: " + e);
            }
        }
    }

    /**
     * Math.random gives a value in [0, 1), split into four equal quarters; for example 0.6 falls
     * in [0.5, 0.75) and picks S3. The method reassigns mp without touching the previous player.
     */
    private void setRandomMusic() {
        double rand = Math.random();
        Logger.debug("rand: " + rand);
        if (rand >= 0 && rand < 0.25) {
            Logger.debug("rand: 1");
            mp = MediaPlayer.create(this, S1);
        } else if (rand >= 0.25 && rand < 0.5) {
            Logger.debug("rand: 2");
            mp = MediaPlayer.create(this, S2);
        } else if (rand >= 0.5 && rand < 0.75) {
            Logger.debug("rand: 3");
            mp = MediaPlayer.create(this, S3);
        } else {
            Logger.debug("rand: 4");
            mp = MediaPlayer.create(this, S4);
        }
    }

    private void handleSelectPlayersResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            // user canceled
            switchToMainScreen();
            return;
        }
        // get the invitee list
        mIshandleSelectPlayersResult = true;
        final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        // Both counts default to 0 when the picker adds no auto-match slots. For example, with one
        // slot left to auto-match, min=1 and max=1 and criteria are built; with only a named
        // invitee, both are 0 and the criteria stay null.
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        Bundle autoMatchCriteria = null;
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            // The exclusive bitmask of 0 puts no role restriction on auto-matched players.
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
        }
        // create the room
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        showGameWait();
        keepScreenOn();
        resetGameVars();
        // The result comes back through onRoomCreated.
        Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
    }

    /**
     * No other code in this class reads these two collections; they are cleared here so that
     * subclasses start each game empty.
     */
    void resetGameVars() {
        mParticipantScore.clear();
        mFinishedParticipants.clear();
    }

    @Override
    public void onSignInSucceeded() {
        // The flag is saved so that the next launch connects on start.
        getPreferences(MODE_PRIVATE).edit().putBoolean("sign_in", true).commit();
        Games.Invitations.registerInvitationListener(getApiClient(), this);
        // The helper's invitation id is set when the app was opened from an invitation, and the
        // room is joined at once in that case.
        if (getInvitationId() != null) acceptInviteToRoom(getInvitationId());
        loadAchv();
    }

    private void loadAchv() {
        // Passing true forces a fresh load from the server. The callback stores each achievement's
        // state under its id in the shared map.
        PendingResult<Achievements.LoadAchievementsResult> p = Games.Achievements.load(getApiClient(), true);
        p.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {

                for (Achievement a : loadAchievementsResult.getAchievements())
                    getAchiv().put(a.getAchievementId(), a.getState());
            }
        });
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // We got an invitation to play a game! So, store it in
        // mIncomingInvitationId
        // and show the popup on the screen.
        mIncomingInvitationId = invitation.getInvitationId();
        // Only the id is stored, and a toast names the inviter.
        Toast.makeText(this, invitation.getInviter().getDisplayName() + " " +
                getString(R.string.is_inviting_you), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Clears the stored id only when the removed invitation is the one that was stored; a null
        // on either side leaves it unchanged.
        if (mIncomingInvitationId != null && invitationId != null) {
            if (mIncomingInvitationId.equals(invitationId)) {
                mIncomingInvitationId = null;
            }
        }
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onRoomCreated(int code, Room room) {
        // On failure, the screen-on flag set before create or join is dropped as well, and no
        // waiting room opens.
        if (code != GamesStatusCodes.STATUS_OK) {
            showGameError();
            stopKeepingScreenOn();
            return;
        }
        showWaitingRoom(room);
    }

    void showWaitingRoom(Room room) {
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, MIN_PLAYERS);
        Logger.debug("showWaitingRoom, status " + room.getStatus());
        // Only a room that is still auto-matching when the waiting room opens marks this session
        // as a quick match.
        if (room.getStatus() == Room.ROOM_STATUS_AUTO_MATCHING) {
            mIsAutoMatch = true;
        }
        // Saved so that a cancelled waiting room can still leave this room even though
        // onConnectedToRoom never set mRoomId.
        mWaitingRoomId = room.getRoomId();
        startActivityForResult(i, RC_WAITING_ROOM);
    }

    @Override
    public void onJoinedRoom(int code, Room room) {
        if (code != GamesStatusCodes.STATUS_OK) {
            showGameError();
            stopKeepingScreenOn();
            return;
        }
        showWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // Order: the screen may sleep again, the subclass cleans up its game state, and then the
        // main screen is shown.
        stopKeepingScreenOn();
        leftRoom(statusCode, roomId);
        switchToMainScreen();
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // A connected room goes to the subclass; on failure, only the error screen is shown and
        // the room is not left here.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            showGameError();
        } else {
            updateRoom(room);
        }
    }

    protected abstract void showGameWait();

    protected abstract void showGameError();

    protected abstract void leftRoom(int statusCode, String roomId);

    protected abstract void updateRoom(Room room);

    @Override
    public void onRoomConnecting(Room room) {
        updateRoom(room);
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoom(room);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> strings) {
        updateRoom(room);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> strings) {
        updateRoom(room);
    }

    @Override
    public void onPeerJoined(Room room, List<String> strings) {
        updateRoom(room);
    }

    @Override
    public void onPeerLeft(Room room, List<String> strings) {
        updateRoom(room);
    }

    @Override
    public void onConnectedToRoom(Room room) {
        // set the room ID
        mRoomId = room.getRoomId();
        // get the my ID
        mParticipants = room.getParticipants();
        // The participant id inside the room differs from the player id, so the current player's
        // id is mapped through the room.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // With mRoomId null, a later leaveRoom skips the leave call.
        mRoomId = null;
    }

    @Override
    public void onP2PConnected(String s) {
    }

    @Override
    public void onP2PDisconnected(String s) {
    }

    @Override
    public void onPeersConnected(Room room, List<String> strings) {
        updateRoom(room);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> strings) {
        updateRoom(room);
    }

    void keepScreenOn() {
        // The flag is added before create or join and removed on failure, on leave, and in onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only the in-memory flag changes here; this method does not write 'sound_opt', and onCreate
     * reads only the stored value. Turning sound on starts a new random track, and turning it off
     * releases the current player.
     */
    public void changeSound(boolean isSound) {
        mIsSound = isSound;
        if (mIsSound) initMusic();
        else {
            try {
                if (null != mp) mp.release();
            } catch (Exception ignored) {
            }
        }
    }
}
