/*
 * Drives GameHelper directly on the fragment_main layout inside a bare Activity, tapping grid
 * cells as a player would and checking where units end up. board() starts a game whose listener
 * records only the end of the game in mEnd, then idles so the start finishes before any tap. tap
 * turns (x, y) into the child index y * 9 + x and idles 1500 ms after each click so that each move
 * settles.
 */
package ru.brivivan.tavlei.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.brivivan.tavlei.R;

/**
 * The move rules of the board on one device, attackers first.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    private GameHelper mHelper;
    private GridLayout mGrid;
    /**
     * Stays empty unless endGame fires; noLegalMoveEndsTheGame reads it.
     */
    private String mEnd = "";

    @Before
    public void board() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_main, null);
        activity.setContentView(root);
        mGrid = (GridLayout) root.findViewById(R.id.grid);
        mHelper = new GameHelper(activity);
        mHelper.setGrid(mGrid);
        mHelper.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        mHelper.startGame(false, true, new GameHelper.OnMoveResult() {
            @Override
            public void capture(boolean pIsAttakers, boolean pIsNextAttacker) {
            }

            @Override
            public void nextStep(boolean pIsAttack, boolean isFirst) {
            }

            @Override
            public void endGame(boolean isWinAttackers, boolean isPrinceOnThrone, int pCountStep, boolean isLastMove) {
                // An attacker win after one move with no move left gives "attackers win after 1,
                // no move left".
                mEnd = (isWinAttackers ? "attackers" : "defenders") + " win after " + pCountStep
                        + (isLastMove ? ", no move left" : "");
            }

            @Override
            public void endInit() {
            }

            @Override
            public void step(boolean isAttakers, int pStartX, int pStartY, int pFinishX, int pFinishY) {
            }
        });
        // The 3000 ms idle lets the game start before the first tap.
        idle(3000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(int x, int y) {
        // Cells run row by row, so (3, 5) is child 5 * 9 + 3 = 48.
        mGrid.getChildAt(y * 9 + x).performClick();
        idle(1500);
    }

    @Test
    public void piecesSlideUntilBlockedAndOnlyThePrinceEntersThroneAndCorners() {
        Unit attacker = mHelper.getAttakers().get(0);
        // Selecting the attacker at (3,0), then tapping the corner (0,0) and the off-line cell
        // (3,5), must leave it in place; (1,0) along its row is accepted.
        tap(3, 0);
        tap(0, 0);
        tap(3, 5);
        assertEquals(new Point(3, 0), attacker.getPoint());
        tap(1, 0);
        assertEquals(new Point(1, 0), attacker.getPoint());

        Unit prince = mHelper.getDefenders().get(0);
        // A defender at (3,4) moves out to (3,1) and an attacker answers. This clears the path for
        // the prince to leave the throne at (4,4) for (3,4).
        tap(3, 4);
        tap(3, 1);
        tap(8, 3);
        tap(8, 1);
        tap(4, 4);
        tap(3, 4);
        assertEquals(new Point(3, 4), prince.getPoint());
        tap(8, 1);
        tap(8, 2);

        // An ordinary defender at (4,5) may not step onto the empty throne, but the prince may
        // return to it.
        Unit defender = mHelper.getDefenders().get(6);
        tap(4, 5);
        tap(4, 4);
        assertEquals(new Point(4, 5), defender.getPoint());
        tap(3, 4);
        tap(4, 4);
        assertEquals(new Point(4, 4), prince.getPoint());
    }

    /**
     * API 15 moves without animation; an opponent's move must still free its cell.
     */
    @Test
    public void opponentMoveWithoutAnimationFreesItsCell() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is 15 only while board() runs and is restored in finally, so the rest of the
        // test sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            board();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // step applies the (3,4) to (3,1) move as an opponent's move instead of a tap; afterwards
        // (3,4) must be free for the prince.
        mHelper.step(3, 4, 3, 1);
        idle(1500);
        tap(8, 3);
        tap(8, 1);

        Unit prince = mHelper.getDefenders().get(0);
        tap(4, 4);
        tap(3, 4);
        assertEquals(new Point(3, 4), prince.getPoint());
    }

    @Test
    public void noLegalMoveEndsTheGame() {
        // With the defenders' list emptied, the defenders have no move after the attacker's single
        // move, so the game ends with an attacker win after 1 step.
        mHelper.getDefenders().clear();
        tap(8, 3);
        tap(8, 1);
        idle(2000);
        assertEquals("attackers win after 1, no move left", mEnd);
    }
}
