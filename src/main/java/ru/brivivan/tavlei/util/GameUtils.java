/*
 * Returns, for distances 1 to 4, the cells whose Chebyshev distance from (4,4) equals that
 * distance. Each list is built by a row-by-row scan, so it is ordered by y, then x.
 */
package ru.brivivan.tavlei.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import ru.brivivan.tavlei.game.GameHelper;

/**
 * The board's cells in four groups for the reveal: the rings at distance 1, 2, 3 and 4 around the
 * throne (4,4).
 */
public final class GameUtils {
    public static List<Point> getListCell1() {
        return getRing(1);
    }

    public static List<Point> getListCell2() {
        return getRing(2);
    }

    public static List<Point> getListCell3() {
        return getRing(3);
    }

    public static List<Point> getListCell4() {
        return getRing(4);
    }

    private static List<Point> getRing(int distance) {
        List<Point> points = new ArrayList<>();
        for (int y = 0; y < GameHelper.COUNT_SIDE_CELL; y++) {
            for (int x = 0; x < GameHelper.COUNT_SIDE_CELL; x++) {
                // With a 9-cell side, ring d has 8d cells: 8 for d=1, and 32 for d=4, which is the
                // whole board edge.
                if (Math.max(Math.abs(x - 4), Math.abs(y - 4)) == distance) points.add(new Point(x, y));
            }
        }
        return points;
    }
}
