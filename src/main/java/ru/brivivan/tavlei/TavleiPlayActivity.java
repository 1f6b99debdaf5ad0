/*
 * Hosts the Tavlei board game: the main-menu, game and wait fragments, the pop-up dialogs, and the
 * real-time link to a single online opponent through Google Play game services. Menu and fragment
 * callbacks move a private GameState between menu, online game, local game and waiting, and most
 * handlers branch on it. Moves and control events go out as fixed 5-byte messages built in one
 * shared buffer, and onRealTimeMessageReceived turns incoming ones into board moves, restarts or
 * info dialogs. onStop saves whether a game was running, and onResume reads that back once. VK and
 * Google sign-in callbacks only refresh the About dialog and the menu's sign-in button.
 */
package ru.brivivan.tavlei;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.torvotia.asne.core.SocialNetworkManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import ru.brivivan.tavlei.dialog.AboutDialog;
import ru.brivivan.tavlei.dialog.ErrorDialog;
import ru.brivivan.tavlei.dialog.GameExitDialog;
import ru.brivivan.tavlei.dialog.HelpDialog;
import ru.brivivan.tavlei.dialog.InfoDialog;
import ru.brivivan.tavlei.dialog.RulesDialog;
import ru.brivivan.tavlei.dialog.SurrenderDialog;
import ru.brivivan.tavlei.dialog.WinDialog;
import ru.brivivan.tavlei.fragment.GameFragment;
import ru.brivivan.tavlei.fragment.MainMenuFragment;
import ru.brivivan.tavlei.fragment.WaitFragment;
import ru.brivivan.tavlei.utils.SocialUtil;

public class TavleiPlayActivity extends BaseActivityPurchase
        implements MainMenuFragment.Listener, GameFragment.Listener,
        WinDialog.DismissDialogListener, GameExitDialog.ExitDialogListener,
        SurrenderDialog.SurrenderDialogListener, InfoDialog.InfoDialogListener,
        RulesDialog.RulesDialogListener {

    /**
     * One outgoing buffer shared by every send. Each sender writes the type into byte 0, plus
     * payload into bytes 1 to 4 for moves and starts, and then calls sendMsg, so it must be filled
     * just before sending. Types that only set byte 0 carry whatever bytes 1 to 4 held last. The
     * full five bytes always go out because the receiver drops anything shorter.
     */
    private final byte[] mMsgBuf = new byte[5];
    /**
     * Delay in milliseconds before the game fragment is told to start, both for online starts and
     * for a local game.
     */
    private static final long DELAY_START = 500;
    /**
     * Message type codes carried in byte 0. They must stay distinct, because
     * onRealTimeMessageReceived tests buf[0] against each one in turn.
     */
    private static final byte MSG_MOVE = 77;
    private static final byte MSG_SLOW_EXIT = 76;
    private static final byte MSG_EXIT = 88;
    private static final byte MSG_REPEAT = 82;
    private static final byte MSG_START = 83;
    private static final byte MSG_FAIL_EXIT = 87;
    private static final byte MSG_SURRENDER = 70;

    /**
     * VK permissions requested again in onTokenExpired.
     */
    public static final String[] SCOPE = new String[]{
            "wall",
            "photos",
            "status",
            "nohttps"};

    /**
     * VK SDK callbacks. Apart from the captcha and expired-token cases, they only refresh the VK
     * text of the About dialog if it is open.
     */
    private final VKSdkListener mSdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // Starts authorization again with the same scope list rather than ending the session.
            VKSdk.authorize(SCOPE);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            setVKAboutText();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            setVKAboutText();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            setVKAboutText();
        }
    };

    /**
     * Reflects the last Google sign-in callback: true after onSignInSucceeded, false after
     * onSignInFailed, and false by default.
     */
    public boolean isSignIn() {
        return mSignIn;
    }

    /**
     * Does nothing unless a dialog tagged "dialog_about" is attached, so VK callbacks may arrive
     * at any time without an About dialog open.
     */
    private void setVKAboutText() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_about");
        if (fragment != null && fragment.isAdded())
            ((AboutDialog) fragment).setVKText();
    }

    /**
     * Same guard as setVKAboutText, but updates the Google sign-out part of the About dialog.
     */
    private void setGPAboutText() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_about");
        if (fragment != null && fragment.isAdded())
            ((AboutDialog) fragment).setGoogleSignOut();
    }

    /**
     * These are created once in onCreate and swapped into R.id.container by switchToFragment, so
     * each keeps its instance and listener across screen changes.
     */
    private MainMenuFragment mMainMenuFragment;
    private GameFragment mGameFragment;
    private WaitFragment mWaitFragment;

    /**
     * Animated background. It is paused while a game is shown and resumed on every fragment
     * switch.
     */
    private KenBurnsView mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // VKUIHelper is tied to this activity's lifecycle here and in onResume, onDestroy and
        // onActivityResult. The SDK is initialized before wakeUpSession is called at the end of
        // onCreate.
        VKUIHelper.onCreate(this);
        VKSdk.initialize(mSdkListener, "YOUR_VK_APP_ID");

        mBackground = (KenBurnsView) findViewById(R.id.kenburnsview);

        mMainMenuFragment = new MainMenuFragment();
        mGameFragment = new GameFragment();
        mWaitFragment = WaitFragment.newInstance();

        // Listeners are set before the first switch, so menu and game callbacks reach this
        // activity from the start.
        mMainMenuFragment.setListener(this);
        mGameFragment.setListener(this);
        switchToMainScreen();

        getWindow().getDecorView();
        VKSdk.wakeUpSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
        // onActivityResult sets this flag, and Android delivers it before onResume. Returning from
        // a Games UI screen therefore takes this branch and skips the saved-state restore below.
        if (mIsActivityResult) {
            mIsActivityResult = false;
            // While waiting for an opponent, a returned result that the base class is not handling
            // as a player selection sends the user back to the menu.
            if (mGameState == GameState.STATE_WAIT && !mIshandleSelectPlayersResult) {
                switchToMainScreen();
            }
        } else {
            // Reads the "network" flag written by onStop. True means an online game was
            // interrupted and cannot continue, so the menu is shown. False means a local game was
            // running, and its state is restored.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.contains("network")) {
                boolean network = preferences.getBoolean("network", false);
                if (network)
                    switchToMainScreen();
                else mGameState = GameState.STATE_GAME_ONE;
            }
            // Clears all private preferences, so a saved state is restored at most once.
            editor.clear().apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the wait screen cancels matchmaking. Any exception from leaveRoom is ignored
        // so the user still lands on the menu.
        if (mGameState == GameState.STATE_WAIT) {
            switchToMainScreen();
            mGameState = GameState.STATE_MENU;
            try {
                leaveRoom();
            } catch (Exception e) {
            }
        } else {
            // During an online or local game, Back asks for confirmation through GameExitDialog
            // instead of leaving. Any earlier copy is dismissed first so only one is shown.
            if (mGameState == GameState.STATE_GAME || mGameState == GameState.STATE_GAME_ONE) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_exit");
                if (prev != null) {
                    prev.dismiss();
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                GameExitDialog.newInstance().show(ft, "dialog_exit");
            } else
                super.onBackPressed(); // call superclass to handle it normally
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Records the interrupted mode for onResume: true for online, false for local, and removed
        // otherwise.
        if (mGameState == GameState.STATE_GAME) {
            editor.putBoolean("network", true);
        } else if (mGameState == GameState.STATE_GAME_ONE) {
            editor.putBoolean("network", false);
        } else
            editor.remove("network");
        editor.apply();
        // The state is reset before the exit message goes out. Because sendMsg does nothing unless
        // mMultiplayer is set, a local game sends nothing here.
        mGameState = GameState.STATE_MENU;
        mMsgBuf[0] = MSG_FAIL_EXIT;
        sendMsg();
        leaveRoom();
        super.onStop();
    }

    /**
     * Set on every activity result and consumed by the next onResume.
     */
    private boolean mIsActivityResult;

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        VKUIHelper.onActivityResult(this, requestCode, responseCode, intent);
        mIsActivityResult = true;
    }

    private boolean mSignIn;

    /**
     * Updates the menu button and About dialog before passing the failure on to the base class.
     */
    @Override
    public void onSignInFailed() {
        // Sign in has failed. So show the user the sign-in button.
        mMainMenuFragment.setShowSignInButton(true);
        mSignIn = false;
        setGPAboutText();
        super.onSignInFailed();
    }

    @Override
    public void onSignInSucceeded() {
        mMainMenuFragment.setShowSignInButton(false); // show sign-out button, hide the sign-in button
        mSignIn = true;
        setGPAboutText();
        super.onSignInSucceeded();
    }

    /**
     * Confirmed exit from a game: clears player names, returns to the menu, tells the opponent
     * with MSG_EXIT and leaves the room.
     */
    @Override
    public void onExitDialog() {
        mGameFragment.clearInfoNames();
        switchToMainScreen();
        mGameState = GameState.STATE_MENU;
        mMsgBuf[0] = MSG_EXIT;
        sendMsg();
        leaveRoom();
    }

    /**
     * Sends mMsgBuf reliably to each participant other than this player whose status is
     * STATUS_JOINED. It relies on mParticipants having been filled by updateRoom. Any exception
     * while sending is swallowed, so callers go on to leave the room or update the UI regardless.
     */
    private void sendMsg() {
        if (mMultiplayer) {
            try {
                for (Participant p : mParticipants) {
                    if (!p.getParticipantId().equals(mMyId)) {
                        if (p.getStatus() == Participant.STATUS_JOINED) {
                            Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, mMsgBuf,
                                    mRoomId, p.getParticipantId());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Confirmed surrender: the two achievements are added before the surrender message is sent and
     * the room is left.
     */
    @Override
    public void onSurrenderDialog() {
        mGameFragment.clearInfoNames();
        switchToMainScreen();
        mGameState = GameState.STATE_MENU;
        mMsgBuf[0] = MSG_SURRENDER;
        addAchievements(R.string.achievement_1, R.string.achievement_2);
        sendMsg();
        leaveRoom();
    }

    /**
     * STATE_GAME is an online game, STATE_GAME_ONE a local game on one device, and STATE_WAIT the
     * wait screen shown while matchmaking or browsing invitations.
     */
    private enum GameState {
        STATE_MENU, STATE_GAME, STATE_GAME_ONE, STATE_WAIT
    }

    private GameState mGameState = GameState.STATE_MENU;

    /*
     * GAME CALLBACKS: these are callbacks coming from the game fragment
     */

    @Override
    public void onWin(boolean isAttakers, int step) {
        // Scores count only in an online game and only when the winning side is this player's
        // side. The same step count goes to both the min and max leaderboard for that side. The
        // win dialog is shown in every mode and is told whether the game was local, which side won
        // and which side this player held.
        if (mGameState == GameState.STATE_GAME && isAttakers == mIsAttakers) {
            if (isAttakers) {
                submitScoreLeaderboards(R.string.leaderboard_atk_min, step);
                submitScoreLeaderboards(R.string.leaderboard_atk_max, step);
            } else {
                submitScoreLeaderboards(R.string.leaderboard_def_min, step);
                submitScoreLeaderboards(R.string.leaderboard_def_max, step);
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_win");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        WinDialog.newInstance(mGameState == GameState.STATE_GAME_ONE, isAttakers, mIsAttakers).show(ft, "dialog_win");
        // The state drops to menu after the dialog is queued, so later opponent messages such as
        // MSG_EXIT no longer open info dialogs.
        mGameState = GameState.STATE_MENU;
    }

    /**
     * Called for every move on the board. Only moves by this player's own side are sent; moves
     * that arrived from the network are not echoed back. Each coordinate is cast to a byte, so it
     * must fit in a signed byte to survive the trip.
     */
    @Override
    public void onStep(boolean isAttakersMotion, int x1, int y1, int x2, int y2) {
        if (isAttakersMotion == mIsAttakers) {
            mMsgBuf[0] = MSG_MOVE;
            mMsgBuf[1] = (byte) x1;
            mMsgBuf[2] = (byte) y1;
            mMsgBuf[3] = (byte) x2;
            mMsgBuf[4] = (byte) y2;
            sendMsg();
        }
    }

    /**
     * Asks for confirmation. The real surrender happens in onSurrenderDialog.
     */
    @Override
    public void onSurrender() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_surrender");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SurrenderDialog.newInstance().show(ft, "dialog_surrender");
    }

    /**
     * Ends the game because of slowness and sends MSG_SLOW_EXIT, which the opponent shows as an
     * info dialog while in STATE_GAME.
     */
    @Override
    public void onSlow() {
        mGameFragment.clearInfoNames();
        switchToMainScreen();
        mGameState = GameState.STATE_MENU;
        mMsgBuf[0] = MSG_SLOW_EXIT;
        sendMsg();
        leaveRoom();
    }

    /**
     * Sends only the type byte. The opponent calls repeat on its game fragment if it is still in
     * an online game.
     */
    @Override
    public void onRepeat() {
        mMsgBuf[0] = MSG_REPEAT;
        sendMsg();
    }

    @Override
    public void onSlowExit(boolean flag) {
        // With flag true the game screen stays and an info dialog reports the lost connection.
        // With flag false the player goes straight back to the menu. Both paths send MSG_SLOW_EXIT
        // and leave the room.
        if (flag) {
            mGameState = GameState.STATE_MENU;
            mMsgBuf[0] = MSG_SLOW_EXIT;
            sendMsg();
            leaveRoom();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InfoDialog.newInstance(getString(R.string.connect_opponent_lost), false).show(ft, "dialog_info");
        } else {
            mGameFragment.clearInfoNames();
            switchToMainScreen();
            mGameState = GameState.STATE_MENU;
            mMsgBuf[0] = MSG_SLOW_EXIT;
            sendMsg();
            leaveRoom();
        }
    }

    /**
     * After the win dialog closes, the game screen is cleared and an interstitial is shown.
     */
    @Override
    public void onFinishDialog() {
        mGameFragment.clearInfoNames();
        switchToMainScreen();
        displayInterstitial();
    }

    /**
     * Closing the opponent-left info dialog leaves the room as well, since the receive handlers
     * only show that dialog.
     */
    @Override
    public void onExitInfoDialog() {
        switchToMainScreen();
        mGameState = GameState.STATE_MENU;
        leaveRoom();
        displayInterstitial();
    }

    /**
     * True when this player plays the attacking side. It is compared with the side reported by
     * onWin and onStep.
     */
    private boolean mIsAttakers = false;

    /**
     * Handles a real time message received from the Google Play game services.
     *
     * @param rtm the message that is received.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        byte[] buf = rtm.getMessageData();
        // Every protocol message is exactly five bytes. Null or shorter data is ignored rather
        // than read out of range.
        if (buf == null || buf.length < mMsgBuf.length)
            return;

        // MSG_START is acted on by the room joiner in invitation games and by every player in
        // auto-match. The sender puts 'A' in byte 1 when it attacks, and the receiver attacks only
        // on 'D', so the two players always take opposite sides. Example: the server draws
        // mIsAttakers = true, sends 'A', and the peer sets mIsAttakers = false.
        if (!mIsCreateMan && buf[0] == MSG_START) {
            mIsAttakers = buf[1] == 'D';
            for (Participant p : mParticipants)
                if (!p.getParticipantId().equals(mMyId)) {
                    mGameFragment.startGame(Games.Players.getCurrentPlayer(getApiClient()).getDisplayName(),
                            p.getDisplayName(), mIsAttakers);
                    break;
                }
        }
        if (mIsAutoMatch && buf[0] == MSG_START) {
            mIsAttakers = buf[1] == 'D';
            for (Participant p : mParticipants)
                if (!p.getParticipantId().equals(mMyId)) {
                    mGameFragment.startGame(Games.Players.getCurrentPlayer(getApiClient()).getDisplayName(),
                            p.getDisplayName(), mIsAttakers);
                    break;
                }
        }
        // Exit-type messages only matter during an online game. exitAllDialog first closes any
        // open dialog so the info dialog is the only one on screen.
        if (buf[0] == MSG_SLOW_EXIT && mGameState == GameState.STATE_GAME) {
            exitAllDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InfoDialog.newInstance(getString(R.string.opponent_out_play)).show(ft, "dialog_info");
        }
        if (buf[0] == MSG_REPEAT && mGameState == GameState.STATE_GAME) {
            if (mGameFragment != null && mGameFragment.isAdded())
                mGameFragment.repeat();
        }
        // Moves are applied regardless of state, but only while the game fragment is attached.
        if (buf[0] == MSG_MOVE) {
            if (mGameFragment != null && mGameFragment.isAdded())
                mGameFragment.setNetworkStep(buf[1], buf[2], buf[3], buf[4]);
        }
        if (buf[0] == MSG_EXIT && mGameState == GameState.STATE_GAME) {
            exitAllDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InfoDialog.newInstance(getString(R.string.opponent_out_play)).show(ft, "dialog_info");
        }
        if (buf[0] == MSG_SURRENDER && mGameState == GameState.STATE_GAME) {
            exitAllDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InfoDialog.newInstance(getString(R.string.opponent_surrendered)).show(ft, "dialog_info");
        }

        if (buf[0] == MSG_FAIL_EXIT && mGameState == GameState.STATE_GAME) {
            exitAllDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InfoDialog.newInstance(getString(R.string.opponent_suddenly_left_game)).show(ft, "dialog_info");
        }
    }

    /**
     * Dismisses every dialog this activity opens, looked up by tag, and removes them in one
     * transaction. A tag with nothing attached is skipped.
     */
    private void exitAllDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_slows");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_error");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_about");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_exit");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_help");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_info");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_surrender");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_wait");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_win");
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null).commit();
    }

    /**
     * Returns true only when no participant ID sorts before this player's own ID; the own ID
     * compares as 0 and does not count. The lowest ID therefore decides. Example: with IDs "p_1"
     * and "p_2", only the "p_1" device is the server.
     */
    private boolean isServer() {
        for (Participant p : mParticipants)
            if (p.getParticipantId().compareTo(mMyId) < 0)
                return false;
        return true;
    }

    /**
     * Exactly one side sends MSG_START: the server in auto-match and the room creator in
     * invitation games. The other side returns and waits for the message in
     * onRealTimeMessageReceived.
     */
    void broadcastStartGame() {

        if (mIsAutoMatch) {
            if (isServer()) {
                // Auto-match picks the side here. Invitation games use the side drawn in
                // onRoomCreated. All four payload bytes hold the same letter, but the receiver
                // reads only byte 1.
                mIsAttakers = Math.random() > 0.5;
                if (mIsAttakers) {
                    mMsgBuf[0] = MSG_START;
                    mMsgBuf[1] = 'A';
                    mMsgBuf[2] = 'A';
                    mMsgBuf[3] = 'A';
                    mMsgBuf[4] = 'A';
                } else {
                    mMsgBuf[0] = MSG_START;
                    mMsgBuf[1] = 'D';
                    mMsgBuf[2] = 'D';
                    mMsgBuf[3] = 'D';
                    mMsgBuf[4] = 'D';
                }
                // The local fragment starts after DELAY_START through a one-shot Handler. Only the
                // first other participant names the opponent.
                for (final Participant p : mParticipants) {
                    if (!p.getParticipantId().equals(mMyId)) {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                mGameFragment.startGame(Games.Players.getCurrentPlayer(getApiClient()).getDisplayName(),
                                        p.getDisplayName(), mIsAttakers);
                            }
                        }.sendEmptyMessageDelayed(0, DELAY_START);
                        break;
                    }
                }
                // The start message is sent right away, so the peer may start before this device
                // does.
                sendMsg();
            } else {
                return;
            }
        } else {
            if (mIsCreateMan) {
                if (mIsAttakers) {
                    mMsgBuf[0] = MSG_START;
                    mMsgBuf[1] = 'A';
                    mMsgBuf[2] = 'A';
                    mMsgBuf[3] = 'A';
                    mMsgBuf[4] = 'A';
                } else {
                    mMsgBuf[0] = MSG_START;
                    mMsgBuf[1] = 'D';
                    mMsgBuf[2] = 'D';
                    mMsgBuf[3] = 'D';
                    mMsgBuf[4] = 'D';
                }
                for (final Participant p : mParticipants) {
                    if (!p.getParticipantId().equals(mMyId)) {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                mGameFragment.startGame(Games.Players.getCurrentPlayer(getApiClient()).getDisplayName(),
                                        p.getDisplayName(), mIsAttakers);
                            }
                        }.sendEmptyMessageDelayed(0, DELAY_START);
                        break;
                    }
                }
                sendMsg();
            } else
                return;
        }
    }

    /**
     * Any room exit, requested or not, ends on the main menu.
     */
    @Override
    protected void leftRoom(int statusCode, String roomId) {
        // we have left the room; return to main screen.
        switchToMainScreen();
    }

    /**
     * Keeps the participant list current for sendMsg, isServer and the opponent's display name. A
     * null room keeps the previous list.
     */
    @Override
    protected void updateRoom(Room room) {
        if (room != null) {
            mParticipants = room.getParticipants();
        }
    }

    /**
     * The creator flag and side are set before the base class handles the room, so
     * broadcastStartGame sees them when the game starts.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        mIsCreateMan = true;
        mIsAttakers = Math.random() > 0.5;
        super.onRoomCreated(statusCode, room);
    }

    private boolean mIsCreateMan;

    /**
     * A joiner never sends MSG_START in invitation games and takes its side from the creator's
     * message.
     */
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        mIsCreateMan = false;
        super.onJoinedRoom(statusCode, room);

    }

    /**
     * switchToFragment resumes the background, so it must run before mBackground.pause, or the
     * animation would keep playing under the board.
     */
    @Override
    protected void startGame(boolean multiplayer) {
        mMultiplayer = multiplayer;
        mGameState = GameState.STATE_GAME;
        switchToFragment(mGameFragment);
        broadcastStartGame();
        mBackground.pause();
        SocialUtil.enableStatus(this, mMainMenuFragment.mSocialNetworkManager);
    }

    /**
     * Entering STATE_WAIT makes Back cancel matchmaking and lets onResume return to the menu after
     * a cancelled selection.
     */
    @Override
    protected void showGameWait() {
        mGameState = GameState.STATE_WAIT;
        switchToFragment(mWaitFragment);
    }

    /**
     * Replaces any earlier error dialog, shows a new one and returns to the menu underneath it.
     */
    @Override
    protected void showGameError() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_error");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ErrorDialog.newInstance().show(ft, "dialog_error");
        switchToMainScreen();
    }

    @Override
    protected void switchToMainScreen() {
        // Turns the social status off whenever the menu is shown. startGame and local play turn it
        // back on.
        SocialUtil.disableStatus(this);
        switchToFragment(mMainMenuFragment);
    }

    /**
     * Always resumes the background; callers that show the board pause it afterwards. The commit
     * is asynchronous, so the new fragment may not be attached when this returns.
     */
    void switchToFragment(Fragment newFrag) {
        mBackground.resume();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFrag, newFrag.getTag()).commit();
    }

    /**
     * Set by startGame. sendMsg sends nothing while it is false.
     */
    private boolean mMultiplayer;

    /*
     * MAIN MENU CALLBACKS: these are callbacks coming from the main menu fragment
     */
    @Override
    public void onStartGameRequested(boolean oneMode) {
        // A local game starts on the board without a room, and startTwo runs after DELAY_START.
        // Any other choice opens opponent selection in the base class.
        if (oneMode) {
            switchToFragment(mGameFragment);
            mGameState = GameState.STATE_GAME_ONE;
            mBackground.pause();
            SocialUtil.enableStatus(this, mMainMenuFragment.mSocialNetworkManager);
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mGameFragment.startTwo();
                }
            }.sendEmptyMessageDelayed(0, DELAY_START);
        } else {
            startSelectOpponent();
        }
    }

    @Override
    public void onShowAchievementsRequested() {
        // Any exception from building or starting the achievements screen is ignored. The
        // leaderboards call below has no such guard.
        try {
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_ACHIEVEMENTS);
        } catch (Exception e) {

        }
    }

    @Override
    public void onShowLeaderboardsRequested() {
        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                RC_ALLLEADERBOARDS);
    }

    @Override
    public void onSignInButtonClicked() {
        // start the sign-in flow
        beginUserInitiatedSignIn();
    }

    @Override
    public void onSignOutButtonClicked() {
        // The sign-in button is shown at once rather than waiting for a sign-in callback.
        signOutClick();
        mMainMenuFragment.setShowSignInButton(true);
    }

    /**
     * The wait screen is shown before the inbox opens. Clearing mIsAutoMatch makes
     * broadcastStartGame use the creator and joiner rule for an accepted invitation.
     */
    @Override
    public void onShowInvites() {
        showGameWait();
        mIsAutoMatch = false;
        Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        startActivityForResult(intent, RC_INVITATION_INBOX);
    }

    /**
     * Each dialog opener removes any earlier fragment with the same tag before showing a new one,
     * so one copy stays attached.
     */
    @Override
    public void onInfoClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_help");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        HelpDialog.newInstance().show(ft, "dialog_help");
    }

    @Override
    public void onAboutClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_about");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AboutDialog.newInstance().show(ft, "dialog_about");
    }

    @TargetApi(16)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * These helpers pass calls from the dialogs straight to the main-menu fragment, which must
     * already exist from onCreate.
     */
    public void stopHelpAnimation() {
        mMainMenuFragment.stopHelpAnimation();

    }

    public void socialLogout(int id) {
        mMainMenuFragment.socialLogout(id);
    }

    public void clickAboutFB() {
        mMainMenuFragment.clickAboutFB();
    }

    public void clickAboutTW() {
        mMainMenuFragment.clickAboutTW();
    }

    public boolean isTW() {
        return mMainMenuFragment.isTW();
    }

    public boolean isFB() {
        return mMainMenuFragment.isFB();
    }

    /**
     * Returns the menu fragment's social network manager field as is; it is not created here.
     */
    public SocialNetworkManager getSocialNetworks() {
        return mMainMenuFragment.mSocialNetworkManager;
    }

    /**
     * Rules open the same HelpDialog under the same tag as onInfoClicked.
     */
    @Override
    public void onShowRules() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_help");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        HelpDialog.newInstance().show(ft, "dialog_help");
    }
}
