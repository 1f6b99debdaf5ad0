/*
 * Tests Rules.rule on 9 by 9 boards drawn as strings. board() builds the Cell grid and the
 * attacker and defender lists, and rule() calls Rules for the piece that has just moved to (x, y)
 * and turns its callback into a short text. The tests cover captures between two pieces, against
 * the throne and against a corner. They also cover taking the prince on, beside and away from the
 * throne, and the prince's escape, with one Rules instance reused within each test.
 */
package ru.brivivan.tavlei.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture and escape rules, on boards drawn as rows y = 0..8: A attacker, D defender, K prince.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * One empty row of nine cells.
     */
    private static final String E = ".........";
    /**
     * Reused across rule calls within a test, so the last test can check that nothing carries over
     * between calls.
     */
    private final Rules mRules = new Rules();
    private Cell[][] mField;
    private List<Unit> mAttakers;
    private List<Unit> mDefenders;

    private void board(String... rows) {
        mField = new Cell[9][9];
        mAttakers = new ArrayList<>();
        mDefenders = new ArrayList<>();
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // The field is indexed [x][y] while each string is a row y, so rows[y].charAt(x)
                // fills column x of row y.
                mField[x][y] = new Cell();
                char c = rows[y].charAt(x);
                if (c == '.') continue;
                mField[x][y].setType(GameHelper.TypeCell.CELL_UNIT);
                Unit unit = new Unit(c == 'A' ? GameHelper.TypeUnit.UNIT_ATTAKERS
                        : c == 'K' ? GameHelper.TypeUnit.UNIT_PRINCE : GameHelper.TypeUnit.UNIT_DEFENDERS, null);
                unit.setPoint(new Point(x, y));
                (c == 'A' ? mAttakers : mDefenders).add(unit);
            }
        }
        // As on the board during a game: the throne keeps its type under the prince.
        mField[4][4].setType(GameHelper.TypeCell.CELL_THRONE);
    }

    /**
     * Runs the rules for the piece that has just come to (x, y) and tells the one result.
     */
    private String rule(int x, int y) {
        final StringBuilder result = new StringBuilder();
        Unit mover = null;
        // (x, y) must hold a piece, or mover stays null. Defenders are searched after attackers,
        // so a defender on that square would be the one chosen.
        for (Unit u : mAttakers) if (u.getPoint().equals(x, y)) mover = u;
        for (Unit u : mDefenders) if (u.getPoint().equals(x, y)) mover = u;
        mRules.rule(mField, mAttakers, mDefenders, mover.getPoint(), mover.getType(), new Rules.OnRulesResult() {
            @Override
            public void nextStep() {
                result.append("next");
            }

            @Override
            public void capture(boolean isDefendersTurn, List<Point> capturedPoints) {
                result.append(isDefendersTurn ? "defenders take" : "attackers take");
                // Points are printed as x,y, so the piece at column 3, row 1 reads "3,1".
                for (Point p : capturedPoints) result.append(' ').append(p.x).append(',').append(p.y);
            }

            @Override
            public void endGame(boolean isVikingWin, boolean isPrinceOnThrone) {
                result.append(isVikingWin ? "prince taken" : "prince escaped").append(isPrinceOnThrone ? " on throne" : "");
            }
        });
        return result.toString();
    }

    @Test
    public void twoSidedCapture() {
        // The A moved to (2,1) closes the D at (3,1) against the A at (4,1). On row 6, the D at
        // (2,6) takes the A at (3,6) against the prince at (4,6), so the prince counts as a
        // defender in captures.
        board(E, "..ADA....", E, E, E, E, "..DAK....", E, E);
        assertEquals("attackers take 3,1", rule(2, 1));
        assertEquals("defenders take 3,6", rule(2, 6));
        // With a second D behind instead of an A, nothing is taken.
        board(E, "..ADD....", E, E, E, E, E, E, E);
        assertEquals("next", rule(2, 1));
    }

    @Test
    public void captureAgainstTheThroneOnlyWhileEmptyForAttackers() {
        // The empty throne at (4,4) serves as the attackers' far side. With the prince on it, it
        // does not, yet the defenders still capture against the occupied throne.
        board(E, E, E, E, "..AD.....", E, E, E, E);
        assertEquals("attackers take 3,4", rule(2, 4));
        board(E, E, E, E, "..ADK....", E, E, E, E);
        assertEquals("next", rule(2, 4));
        board(E, E, E, E, "..DAK....", E, E, E, E);
        assertEquals("defenders take 3,4", rule(2, 4));
    }

    @Test
    public void captureAgainstACorner() {
        // Corner (0,0) acts as an enemy square for both sides, and a prince beside it is taken by
        // a single attacker.
        board(".DA......", "A........", "D........", E, E, E, E, E, E);
        assertEquals("attackers take 1,0", rule(2, 0));
        assertEquals("defenders take 0,1", rule(0, 2));
        board(".KA......", E, E, E, E, E, E, E, E);
        assertEquals("prince taken", rule(2, 0));
    }

    @Test
    public void princeOnBesideAndAwayFromTheThrone() {
        // On the throne the prince needs attackers on all four sides: three gives "next", and the
        // fourth at (4,5) takes it on throne.
        board(E, E, E, "....A....", "...AKA...", E, E, E, E);
        assertEquals("next", rule(5, 4));
        board(E, E, E, "....A....", "...AKA...", "....A....", E, E, E);
        assertEquals("prince taken on throne", rule(4, 5));

        // Beside the throne at (4,5), the throne closes the fourth side, so three attackers are
        // enough.
        board(E, E, E, E, E, "...AKA...", E, E, E);
        assertEquals("next", rule(5, 5));
        board(E, E, E, E, E, "...AKA...", "....A....", E, E);
        assertEquals("prince taken", rule(4, 6));

        // Away from the throne, two attackers on opposite sides take the prince.
        board(E, E, ".AKA.....", E, E, E, E, E, E);
        assertEquals("prince taken", rule(3, 2));
    }

    @Test
    public void princeEscapesToACornerAndTheThroneFlagIsReadOnce() {
        // After a capture on the throne, a prince at corner (8,8) reports a plain escape, without
        // the on-throne flag.
        board(E, E, E, "....A....", "...AKA...", "....A....", E, E, "........K");
        assertEquals("prince taken on throne", rule(4, 5));
        assertEquals("prince escaped", rule(8, 8));

        // After the prince is taken, an ordinary capture on the same Rules instance is still
        // reported as a capture.
        board(E, E, ".AKA.....", E, E, E, E, E, "..ADA....");
        assertEquals("prince taken", rule(3, 2));
        assertEquals("attackers take 3,8", rule(2, 8));
    }
}
