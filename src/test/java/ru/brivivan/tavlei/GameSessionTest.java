/*
 * Robolectric tests of a running network game between two launched activities from invitedGame,
 * with index 0 on the attackers' side and 1 on the defenders'. They cover Back with confirmation,
 * an abrupt stop, turn timeouts answered yes or no or left open, surrender, and incoming real-time
 * messages. Each checks both screens, usually the menu on the side that leaves and an info dialog
 * on the other. Timeouts are reached by advancing the main looper's clock.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.brivivan.tavlei.NetworkGameTest.invitedGame;

import android.support.v4.app.Fragment;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import ru.brivivan.tavlei.dialog.GameExitDialog;
import ru.brivivan.tavlei.fragment.GameFragment;
import ru.brivivan.tavlei.fragment.MainMenuFragment;

/**
 * Jobs 3, 7, 8 and 17: leaving, the turn timer, surrender and resume, in a network game.
 */
public class GameSessionTest extends AppTest {
    /**
     * The turn clock restarts at 01:00, so advancing by one extra second runs past a full turn.
     */
    private static final long MINUTE = 61000;

    @Test
    public void backAsksFirstAndTellsTheOpponent() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        TavleiPlayActivity me = game[0].get();
        TavleiPlayActivity opponent = game[1].get();

        me.onBackPressed();
        idle();
        Fragment exit = fragment(me, BaseActivity.DIALOG_FR_EXIT);
        assertTrue(exit instanceof GameExitDialog);
        click(exit, R.id.button1);
        assertTrue(screen(me) instanceof MainMenuFragment);

        Fragment info = fragment(opponent, BaseActivity.DIALOG_FR_INFO);
        assertEquals("Соперник вышел из игры", text(info));
        click(info, R.id.imageButton);
        assertTrue(screen(opponent) instanceof MainMenuFragment);
    }

    @Test
    public void stoppingMidGameSendsSuddenExitAndReturnsToMenu() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        // Stopping the activity mid-game sends the sudden-exit notice. Restarting it then lands on
        // the menu, not back in the game.
        game[0].pause().stop();
        idle();
        assertEquals("Соперник внезапно покинул игру", text(fragment(game[1].get(), BaseActivity.DIALOG_FR_INFO)));

        game[0].restart().start().resume();
        idle();
        assertTrue(screen(game[0].get()) instanceof MainMenuFragment);
    }

    /**
     * In a zone half an hour off UTC the clock still shows whole minutes.
     */
    @Test
    public void ownTimeoutContinueRestartsBothClocks() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is offset from UTC by half an hour. The zone is restored in finally, so later
        // tests keep the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityController<TavleiPlayActivity>[] game = invitedGame();
            TavleiPlayActivity att = game[0].get();
            TavleiPlayActivity def = game[1].get();
            idleFor(MINUTE);
            Fragment mine = fragment(att, BaseActivity.DIALOG_FR_SLOWS);
            assertEquals("Время вышло. Продолжить?", text(mine));
            assertEquals("Ожидание хода соперника", text(fragment(def, BaseActivity.DIALOG_FR_SLOWS)));

            // Continuing on the attackers' side restarts both clocks and closes the defenders'
            // waiting dialog.
            click(mine, R.id.imageButton);
            assertEquals("01:00", text(att, R.id.textView3));
            assertEquals("01:00", text(def, R.id.textView3));
            assertNull(fragment(def, BaseActivity.DIALOG_FR_SLOWS));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ownTimeoutNoLeavesTheGame() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        idleFor(MINUTE);
        // imageButton2 declines. The declining side goes to the menu, and the other is told the
        // opponent left.
        click(fragment(game[0].get(), BaseActivity.DIALOG_FR_SLOWS), R.id.imageButton2);
        assertTrue(screen(game[0].get()) instanceof MainMenuFragment);
        assertEquals("Соперник вышел из игры", text(fragment(game[1].get(), BaseActivity.DIALOG_FR_INFO)));
    }

    @Test
    public void opponentTimeoutOffersExit() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        idleFor(MINUTE);
        // The waiting side can also quit from its own timeout dialog, with the same result
        // mirrored.
        click(fragment(game[1].get(), BaseActivity.DIALOG_FR_SLOWS), R.id.imageButton2);
        assertTrue(screen(game[1].get()) instanceof MainMenuFragment);
        assertEquals("Соперник вышел из игры", text(fragment(game[0].get(), BaseActivity.DIALOG_FR_INFO)));
    }

    @Test
    public void timeoutDialogLeftOpenEndsTheGame() throws Exception {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        final TavleiPlayActivity att = game[0].get();
        final TavleiPlayActivity def = game[1].get();
        idleFor(MINUTE);
        // Thirty real seconds pass with both timeout dialogs unanswered before the test polls for
        // the lost-connection notice on each side.
        Thread.sleep(30000);
        await(() -> fragment(att, BaseActivity.DIALOG_FR_INFO) != null && fragment(def, BaseActivity.DIALOG_FR_INFO) != null);
        assertEquals("Связь с соперником потеряна", text(fragment(att, BaseActivity.DIALOG_FR_INFO)));
        assertEquals("Связь с соперником потеряна", text(fragment(def, BaseActivity.DIALOG_FR_INFO)));
        assertNull(fragment(att, BaseActivity.DIALOG_FR_SLOWS));
    }

    @Test
    public void surrenderTellsTheOpponentAndAddsAchievements() throws Exception {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        final TavleiPlayActivity me = game[0].get();
        // R.id.button on the game screen opens the surrender dialog, and its button1 is the yes
        // handled by SurrenderDialog.
        click(me, R.id.button);
        click(fragment(me, BaseActivity.DIALOG_FR_SURRENDER), R.id.button1);
        assertTrue(screen(me) instanceof MainMenuFragment);
        assertEquals("Соперник сдался", text(fragment(game[1].get(), BaseActivity.DIALOG_FR_INFO)));
        // The surrendering player's achievements are recorded off the main thread, so the test
        // polls: achievement_1 with 0 and achievement_2 with 1.
        await(() -> me.getAchiv().containsKey("achievement_2"));
        assertEquals(Integer.valueOf(0), me.getAchiv().get("achievement_1"));
        assertEquals(Integer.valueOf(1), me.getAchiv().get("achievement_2"));
    }

    @Test
    public void shortMessagesAreDroppedAndMovesApplied() {
        ActivityController<TavleiPlayActivity>[] game = invitedGame();
        TavleiPlayActivity def = game[1].get();
        // A one-byte message is too short to be a move and is dropped without any info dialog.
        def.onRealTimeMessageReceived(new RealTimeMessage("p0", new byte[]{88}));
        idle();
        assertNull(fragment(def, BaseActivity.DIALOG_FR_INFO));

        // A five-byte message is applied as the attackers' move. After the move animation the
        // defenders' screen shows its own turn.
        def.onRealTimeMessageReceived(new RealTimeMessage("p0", new byte[]{77, 8, 3, 8, 1}));
        idleFor(1500);
        assertEquals("Ваш ход", text(def, R.id.textView));
        assertTrue(screen(def) instanceof GameFragment);
    }
}
