/*
 * Plays a one-device game under Robolectric from the board reveal, through a selection, a capture
 * and the prince's escape, to the win dialog and back to the menu with one interstitial shown. A
 * second test checks that a stop and restart keep the same activity on the game screen with its
 * turn.
 */
package ru.brivivan.tavlei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.brivivan.tavlei.dialog.GameExitDialog;
import ru.brivivan.tavlei.fragment.GameFragment;
import ru.brivivan.tavlei.fragment.MainMenuFragment;

/**
 * Job 2: a game on one device from the reveal to the win dialog and back to the menu; job 17.
 */
public class TrainingTest extends AppTest {

    @Test
    public void oneDeviceGameEndsWithPrinceEscape() {
        TavleiPlayActivity a = launch().get();
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        click(a, R.id.button_one_device);
        idleFor(4000);

        GridLayout grid = a.findViewById(R.id.grid);
        // 81 cells make the 9 by 9 grid; all must be visible once the 4000 ms reveal ends.
        for (int i = 0; i < 81; i++) assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
        ViewGroup board = (ViewGroup) grid.getParent();
        // The board's parent holds the grid plus 25 piece views; the capture below drops this to
        // 24.
        assertEquals(1 + 25, board.getChildCount());
        assertEquals("Нападающие: ваш ход", text(a, R.id.textView));

        // Tapping the attacker at (3,0) marks (3,2) as a move cell while corner (0,0) keeps its
        // gate background; tapping it again clears the selection before play starts.
        cell(a, 3, 0).performClick();
        assertEquals(R.drawable.grid_item_background_move, shadowOf(cell(a, 3, 2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.grid_gate_background, shadowOf(cell(a, 0, 0).getBackground()).getCreatedFromResId());
        cell(a, 3, 0).performClick();

        play(a, a, 0, 1);
        assertEquals("Защитники: ваш ход", text(a, R.id.textView));
        play(a, a, 1, 4);
        assertTrue(text(a, R.id.textView).startsWith("Захвачены нападающие"));
        assertEquals(1 + 24, board.getChildCount());

        play(a, a, 4, ESCAPE.length);
        idleFor(3000);
        DialogFragment win = (DialogFragment) fragment(a, BaseActivity.DIALOG_FR_WIN);
        assertEquals("Победили защитники", text(win));

        // Cancelling the win dialog must return to the menu and show the interstitial exactly
        // once.
        win.getDialog().cancel();
        idle();
        assertTrue(screen(a) instanceof MainMenuFragment);
        assertEquals(1, a.interstitial.getShownCount());
    }

    /**
     * Job 17: after a stop, a one-device game keeps its board and its state.
     */
    @Test
    public void oneDeviceGameSurvivesAStop() {
        ActivityController<TavleiPlayActivity> c = launch();
        TavleiPlayActivity a = c.get();
        close(a, BaseActivity.DIALOG_FR_SHOW_RULES);
        click(a, R.id.button_one_device);
        idleFor(4000);
        play(a, a, 0, 1);

        // The activity is stopped and restarted, not recreated. The same instance must still show
        // the game on the defenders' turn, and back must still ask before leaving.
        c.pause().stop().restart().start().resume();
        idle();
        assertTrue(screen(a) instanceof GameFragment);
        assertEquals("Защитники: ваш ход", text(a, R.id.textView));
        a.onBackPressed();
        idle();
        assertTrue(fragment(a, BaseActivity.DIALOG_FR_EXIT) instanceof GameExitDialog);
    }
}
